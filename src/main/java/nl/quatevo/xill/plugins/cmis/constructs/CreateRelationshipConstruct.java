/*
 * Creates a relationship on a remote CMIS service from a session, an object of relation properties
 * and optional ACEs. process checks only the session, then passes the three expressions unchanged
 * to ObjectModificationService.createRelationship inside processOperation, with a description of
 * the operation.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationService;

public class CreateRelationshipConstruct extends AbstractCmisConstruct {

    /**
     * Public constant holding the name of the properties argument declared in prepareProcess.
     */
    public static final String PARAM_RELATION_PROPERTIES = "relationProperties";
    private final ObjectModificationService cmisService;

    @Inject
    public CreateRelationshipConstruct(ObjectModificationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext context) {
        // Unlike item creation, a missing aces argument defaults to NULL rather than an empty
        // list, so the service receives a NULL expression when no ACEs are given.
        return new ConstructProcessor(this::process,
                new Argument("session", ATOMIC),
                new Argument(PARAM_RELATION_PROPERTIES, OBJECT),
                new Argument("aces", NULL, LIST)
        );
    }

    private MetaExpression process(MetaExpression sessionExpression,
                                   MetaExpression propertiesExpression,
                                   MetaExpression acesExpression) {
        // Only the session is validated here; the relation properties reach the service unchecked.
        validateIsSession(sessionExpression, "session");
        return processOperation(() -> cmisService.createRelationship(sessionExpression, propertiesExpression, acesExpression), //Process
                "create relationship on remote CMIS service" //Message
        );
    }
}
