/*
 * Creates an item under a given parent on a remote CMIS service from a session, a parent id, a
 * properties object and an optional list of ACEs. prepareProcess declares these arguments and
 * binds them to process. process validates the session and parent id, then hands all four
 * expressions to the injected ObjectModificationService inside processOperation, along with a
 * description of the operation.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationService;

public class CreateItemConstruct extends AbstractCmisConstruct {

    /**
     * Injected service that performs the creation; the construct keeps no other state.
     */
    private final ObjectModificationService cmisService;

    @Inject
    public CreateItemConstruct(ObjectModificationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext context) {
        // When the script omits aces, an empty list is passed in its place.
        return new ConstructProcessor(this::process, // todo assert is parent folder
                new Argument("session", ATOMIC),
                new Argument("parentId", ATOMIC),
                new Argument("properties", OBJECT),
                new Argument("aces", emptyList(), LIST)
        );
    }

    private MetaExpression process(MetaExpression sessionExpression,
                                   MetaExpression parentIdExpression,
                                   MetaExpression propertiesExpression,
                                   MetaExpression acesExpression) {
        // Validation runs before any remote call, so a bad session or an empty parent id fails
        // without contacting the service.
        validateIsSession(sessionExpression, "session");
        validateIsNotEmpty(parentIdExpression, "parentId");

        // The properties and aces expressions are passed on as given, without any check here.
        return processOperation(() -> cmisService.createItem(sessionExpression, parentIdExpression, propertiesExpression, acesExpression), //Process
                "create an Item on the remote CMIS service" //Message
        );
    }
}
