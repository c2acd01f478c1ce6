package nl.quatevo.xill.plugins.cmis.services;

import nl.quatevo.xill.api.components.MetaExpression;

/**
 * A service for requesting CMIS type definitions.
 */
public interface TypeService {

    /**
     * True only for exact, case-sensitive matches in the fixed list of standard cmis names.
     */
    boolean isStandardProperty(String name);

    /**
     * Get the definition of a requested cmis type.
     * @param sessionExpression the session.
     * @param cmisTypeId the type id.
     * @return the type definition meta expression.
     */
    MetaExpression getTypeDefinition(MetaExpression sessionExpression, MetaExpression cmisTypeId);


}
