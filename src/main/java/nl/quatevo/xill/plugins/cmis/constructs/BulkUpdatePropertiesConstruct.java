/*
 * Updates many properties of one CMIS object in a single call, and can also add or remove
 * secondary type ids, through the injected ObjectModificationService. The construct checks only
 * the session and checks that the target and the properties are not empty. The call is made
 * directly, not through processOperation, so a remote failure is not retried here.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationService;

/**
 * This construct updates multiple properties and adds or removes secondary type ids.
 * 
 * 
 */
public class BulkUpdatePropertiesConstruct extends AbstractCmisConstruct {

    private final ObjectModificationService cmisService;

    @Inject
    public BulkUpdatePropertiesConstruct(final ObjectModificationService cmisService) {
        super();
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(final ConstructContext context) {
        // The target object may be of any type. The two secondary type id arguments default to
        // NULL and accept either a single value or a list.
        return new ConstructProcessor (this::process,
                    new Argument(PARAM_SESSION, ATOMIC),
                    new Argument(PARAM_CMIS_OBJECT),
                    new Argument(PARAM_PROPERTIES, OBJECT),
                    new Argument(PARAM_ADD_SECONDARY_TYPE_IDS, NULL, ATOMIC, LIST),
                    new Argument(PARAM_REMOVE_SECONDARY_TYPE_IDS, NULL, ATOMIC, LIST));       
    }

    private MetaExpression process (final MetaExpression sessionExpression,
                    final MetaExpression cmisTargetExpression,
                    final MetaExpression propertiesExpression,
                    final MetaExpression addSecondaryTypeIdsExpression,
                    final MetaExpression removeSecondaryTypeIdsExpression) {
        // The secondary type id arguments are not validated here and go to the service unchanged,
        // even when they are NULL.
        validateIsSession(sessionExpression, PARAM_SESSION);
        validateIsNotEmpty(cmisTargetExpression, PARAM_CMIS_OBJECT);
        validateIsNotEmpty(propertiesExpression, PARAM_PROPERTIES);
        return  cmisService.updateObjectBulk(sessionExpression, cmisTargetExpression, propertiesExpression,addSecondaryTypeIdsExpression,removeSecondaryTypeIdsExpression); 
    }

}
