/*
 * Reads the default context of a session. The one ATOMIC "session" argument is validated with
 * validateIsSession, and SessionService.getSessionDefaultContext supplies the result.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.SessionService;

public class GetSessionContextConstruct extends AbstractCmisConstruct {

    private final SessionService cmisService;

    /**
     * Creates a new GetSessionContext construct with service access.
     * @param cmisService inject service class
     */
    @Inject
    public GetSessionContextConstruct(SessionService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext constructContext) {
        // The argument has no default, so the declaration requires the caller to pass a session.
        return new ConstructProcessor(
                this::process,
                new Argument("session", ATOMIC)
        );
    }

    private MetaExpression process(MetaExpression sessionExpression) {
        validateIsSession(sessionExpression, "session");

        // The service is called directly, not through processOperation, and is only reached after
        // validateIsSession has run.
        return cmisService.getSessionDefaultContext(sessionExpression);
    }

}
