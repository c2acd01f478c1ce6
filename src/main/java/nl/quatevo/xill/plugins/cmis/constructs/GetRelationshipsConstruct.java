package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectNavigationService;

/**
 * Get relations of the given object from the service
 */
public class GetRelationshipsConstruct extends AbstractCmisConstruct {

    private final ObjectNavigationService cmisService;

    @Inject
    public GetRelationshipsConstruct(ObjectNavigationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext context) {
        return new ConstructProcessor(this::process, //Process
                new Argument("cmisObject", OBJECT)
        );
    }

    /**
     * The object is validated as a CMIS object before the service is called, so other values fail
     * without contacting the service.
     */
    private MetaExpression process(MetaExpression cmisObjectExpression) {
        validateIsCmisObject(cmisObjectExpression, "cmisObject");

        // The object expression is passed unchanged to ObjectNavigationService.getRelations,
        // together with a description of the operation.
        return processOperation(() -> cmisService.getRelations(cmisObjectExpression), //Process
                "request relations from remote CMIS service"); //Message
    }
}
