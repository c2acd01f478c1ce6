/*
 * Builds a CMIS property set from an object type id, a name and a description by calling the
 * service's composeObjectProperties. The call is local composition with no session argument and no
 * retry wrapper. Only the type id must be non-empty, so the name and description may be blank.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationService;

/**
 * This construct composes the properties (object type id, name and description) for a CMIS object.
 * 
 * 
 */
public class ContentPropertiesConstruct extends AbstractCmisConstruct {
    public static final String PARAM_OBJECT_TYPE_ID = "objectTypeId";
    /**
     * This declaration hides the inherited PARAM_NAME, but both hold the same string, so the
     * argument name is unchanged.
     */
    public static final String PARAM_NAME = "name";
    public static final String PARAM_DESCRIPTION = "description";
    
    private final ObjectModificationService cmisService;

    @Inject
    public ContentPropertiesConstruct(final ObjectModificationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(final ConstructContext context) {
        return new ConstructProcessor (this::process,
                    new Argument(PARAM_OBJECT_TYPE_ID, ATOMIC),
                    new Argument(PARAM_NAME, ATOMIC),
                    new Argument(PARAM_DESCRIPTION, ATOMIC));

    }

    private MetaExpression process (final MetaExpression objectTypeIdExpression,
                    final MetaExpression nameExpression,
                    final MetaExpression descriptionExpression) {
        // The name and description are passed on without checks, so any emptiness rule for them
        // belongs to the service.
        validateIsNotEmpty(objectTypeIdExpression, PARAM_OBJECT_TYPE_ID);
        return cmisService.composeObjectProperties(objectTypeIdExpression,nameExpression, descriptionExpression); 
    }

}
