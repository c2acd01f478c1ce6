/*
 * Opens a session on a remote CMIS service from a binding type, an interface URL, credentials, an
 * optional repository id and a timeout. The six arguments arrive as an array. The binding type is
 * checked against ALLOWED_BINDING_TYPE_CODES and the URL for emptiness, then
 * SessionService.openSession runs inside processOperation.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.SessionService;

public class OpenSessionConstruct extends AbstractCmisConstruct {

    /**
     * These public constants name the arguments. The same constants are used both in the
     * declaration and in validation, so the names used there stay consistent.
     */
    public static final String PARAM_CMIS_INTERFACE_URL = "cmisInterfaceUrl";
    public static final String PARAM_USER = "user";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_REPOSITORY_ID = "repositoryId";
    public static final String PARAM_TIMEOUT_MILLIS = "timeoutMillis";
    public static final String PARAM_CMIS_BINDING_TYPE = "cmisBindingType";
    private final SessionService cmisService;

    /**
     * Creates a new OpenSession construct with service access.
     * @param cmisService inject service class
     */
    @Inject
    public OpenSessionConstruct(SessionService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext constructContext) {
        // Index order for process: 0 binding type, 1 URL, 2 user, 3 password, 4 repository id
        // (defaults to NULL), 5 timeout (defaults to DEFAULT_HTTP_TIMEOUT_MILLIS).
        return new ConstructProcessor(
                this::process,
                new Argument(PARAM_CMIS_BINDING_TYPE, ATOMIC),
                new Argument(PARAM_CMIS_INTERFACE_URL, ATOMIC),
                new Argument(PARAM_USER, ATOMIC),
                new Argument(PARAM_PASSWORD, ATOMIC),
                new Argument(PARAM_REPOSITORY_ID, NULL, ATOMIC),
                new Argument(PARAM_TIMEOUT_MILLIS, fromValue(DEFAULT_HTTP_TIMEOUT_MILLIS), ATOMIC)
        );
    }

    private MetaExpression process(MetaExpression[] args) {
        validateIsInList(args[0], PARAM_CMIS_BINDING_TYPE, ALLOWED_BINDING_TYPE_CODES);
        // User, password, repository id and timeout are not checked here and go to the service as
        // given.
        validateIsNotEmpty(args[1], PARAM_CMIS_INTERFACE_URL);

        // The args are passed in their declared order, so openSession receives the binding type
        // first and the timeout last.
        return processOperation(() -> cmisService.openSession(args[0], args[1], args[2],
                args[3], args[4], args[5]),
                "open session on remote CMIS service");
    }

}
