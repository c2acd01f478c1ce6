/*
 * Refreshes a CMIS object value with an optional timeout. The object is checked, then both values
 * go to SessionService.refreshObject inside processOperation.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.SessionService;

public class RefreshObjectConstruct extends AbstractCmisConstruct {

    private final SessionService cmisService;

    /**
     * Creates a new RefreshObject construct with service access.
     * @param cmisService inject service class
     */
    @Inject
    public RefreshObjectConstruct(SessionService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext constructContext) {
        // timeoutMillis defaults to NULL, so the service receives a NULL expression when the
        // caller gives no timeout.
        return new ConstructProcessor(
                this::process,
                new Argument("cmisDocument", OBJECT),
                new Argument("timeoutMillis", NULL, ATOMIC)
        );
    }

    /**
     * Only the object is validated; the timeout goes to the service without checks.
     */
    public MetaExpression process(MetaExpression cmisObjectExpression, MetaExpression timeoutExpression) {
        validateIsCmisObject(cmisObjectExpression, "cmisDocument");

        return processOperation(() -> cmisService.refreshObject(cmisObjectExpression, timeoutExpression),
                "refresh object");
    }

}
