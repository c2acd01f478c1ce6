package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectNavigationService;

/**
 * Fetches one object by repository path from the remote CMIS service. Use GetObjectByIdConstruct
 * to look it up by id.
 */
public class GetObjectByPathConstruct extends AbstractCmisConstruct {

    private final ObjectNavigationService cmisService;

    @Inject
    public GetObjectByPathConstruct(ObjectNavigationService service) {
        cmisService = service;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext context) {
        return new ConstructProcessor(this::process, //Process
                new Argument("session", ATOMIC),
                new Argument("path", ATOMIC)
        );
    }

    /**
     * Get the object with given path from the remote CMIS service.
     * Arguments: session, path.
     *
     * @param sessionExpression the session to use for connecting
     * @param pathExpression the path to the object to get.
     */
    private MetaExpression process(MetaExpression sessionExpression, MetaExpression pathExpression) {
        // Both checks precede the remote call, so a bad session or empty path fails locally.
        validateIsSession(sessionExpression, "session");
        validateIsNotEmpty(pathExpression, "path");

        return processOperation(() -> cmisService.getObjectByPath(sessionExpression, pathExpression), //Process
                "request object by path from remote CMIS service" //Message
        );
    }
}
