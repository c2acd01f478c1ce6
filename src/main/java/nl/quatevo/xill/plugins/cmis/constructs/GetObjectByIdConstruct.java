package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectNavigationService;

/**
 * Fetches one object by id from the remote CMIS service. Use GetObjectByPathConstruct to look it
 * up by path.
 */
public class GetObjectByIdConstruct extends AbstractCmisConstruct {

    private final ObjectNavigationService cmisService;

    @Inject
    public GetObjectByIdConstruct(ObjectNavigationService service) {
        cmisService = service;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext context) {
        return new ConstructProcessor(this::process, //Process
                new Argument("session", ATOMIC),
                new Argument("cmisObjectId", ATOMIC)
        );
    }

    /**
     * Get the object with given id from the remote CMIS service.
     * Arguments: session, cmisObjectId.
     *
     * @param sessionExpression the session to use for connecting
     * @param objectIdExpression the id of the object to get.
     */
    private MetaExpression process(MetaExpression sessionExpression, MetaExpression objectIdExpression) {
        // Both checks precede the remote call, so a bad session or blank id fails locally.
        validateIsSession(sessionExpression, "session");
        validateIsNotEmpty(objectIdExpression, "cmisObjectId");

        return processOperation(() -> cmisService.getObjectById(sessionExpression, objectIdExpression), //Process
                "request object by id from remote CMIS service"); //Message
    }
}
