/*
 * Applies settings to a session. An ATOMIC session and an OBJECT of context properties go to
 * SessionService.setSessionSettings once the session has been checked.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.SessionService;

public class SetSessionContextConstruct extends AbstractCmisConstruct {

    private final SessionService cmisService;

    /**
     * Creates a new SetSessionContext construct with service access.
     * @param cmisService inject service class
     */
    @Inject
    public SetSessionContextConstruct(SessionService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext constructContext) {
        // Neither argument has a default, so both must be supplied.
        return new ConstructProcessor(
                this::process,
                new Argument("session", ATOMIC),
                new Argument("sessionContextProperties", OBJECT)
        );
    }

    private MetaExpression process(MetaExpression sessionExpression, MetaExpression sessionCtxExpression) {
        // Only the session is validated; the properties object is passed on unchecked, which
        // leaves its contents to the service.
        validateIsSession(sessionExpression, "session");

        // The service is called directly, not through processOperation.
        return cmisService.setSessionSettings(sessionExpression, sessionCtxExpression);
    }

}
