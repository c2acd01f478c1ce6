/*
 * Fetches a type definition for a session and a type id. Both ATOMIC arguments are checked, then
 * TypeService.getTypeDefinition runs inside processOperation with a phrase describing the remote
 * request.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.TypeService;

public class GetTypeDefinitionConstruct extends AbstractCmisConstruct {

    /**
     * This construct holds a TypeService, unlike the session-based constructs, which hold a
     * SessionService.
     */
    private final TypeService cmisService;

    /**
     * Creates a new GetTypeDefinition construct with service access.
     * @param cmisService inject service class
     */
    @Inject
    public GetTypeDefinitionConstruct(TypeService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext constructContext) {
        // Arguments bind to the process parameters in this order: session first, then typeId;
        // neither has a default.
        return new ConstructProcessor(
                this::process,
                new Argument("session", ATOMIC),
                new Argument("typeId", ATOMIC)
        );
    }

    private MetaExpression process(MetaExpression sessionExpression, MetaExpression typeIdExpression) {
        validateIsSession(sessionExpression, "session");
        // typeId is checked with validateIsNotEmpty after the session, so both checks run before
        // any remote call is made.
        validateIsNotEmpty(typeIdExpression, "typeId");

        return processOperation(() -> cmisService.getTypeDefinition(sessionExpression, typeIdExpression),
                "request type definition from remote CMIS service");
    }

}
