/*
 * Fetches the permission mapping of a remote CMIS service. The only argument is a session, which
 * is checked before AuthService.getPermissionMapping runs inside processOperation.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.AuthService;

public class GetPermissionMappingConstruct extends AbstractCmisConstruct {

    /**
     * Injected auth service that performs the request.
     */
    private final AuthService cmisService;

    @Inject
    public GetPermissionMappingConstruct(AuthService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext context) {
        return new ConstructProcessor(this::process, //Process
                new Argument("session", ATOMIC)
        );
    }

    /**
     * Get the permission mapping from the remote CMIS service.
     * Arguments: session.
     *
     * @param sessionExpression the session to use for connecting
     */
    private MetaExpression process(MetaExpression sessionExpression) {
        // A non-session value is rejected here, so the remote request is attempted only with a
        // validated session.
        validateIsSession(sessionExpression, "session");
        return processOperation(() -> cmisService.getPermissionMapping(sessionExpression), //Process
                "request permission mapping from remote CMIS service" //Message
        );
    }
}
