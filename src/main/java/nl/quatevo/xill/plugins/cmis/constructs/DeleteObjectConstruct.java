/*
 * Deletes one object, identified by id, on a remote CMIS service. prepareProcess declares a
 * session, the object id and a deleteAllVersions flag. process validates the session and the id,
 * then runs ObjectModificationService.deleteObject inside processOperation with a message that
 * names the id.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationService;

public class DeleteObjectConstruct extends AbstractCmisConstruct {

    private final ObjectModificationService cmisService;

    @Inject
    public DeleteObjectConstruct(ObjectModificationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext ctx) {
        // Omitting deleteAllVersions passes false, whereas the tree deletion construct defaults
        // the same flag to true.
        return new ConstructProcessor(this::process, //Process
                new Argument("session", ATOMIC),
                new Argument("cmisObjectId", ATOMIC),
                new Argument("deleteAllVersions", fromValue(false), ATOMIC)
        );
    }

    private MetaExpression process(MetaExpression sessionExpression,
                                   MetaExpression objectIdExpression,
                                   MetaExpression deleteAllVersionsExpression) {
        validateIsSession(sessionExpression, "session");
        validateIsNotEmpty(objectIdExpression, "cmisObjectId");
        // The message is built from the id's string value before processOperation runs, so the id
        // is already part of it when the deletion is attempted.
        return processOperation(() -> cmisService.deleteObject(sessionExpression, objectIdExpression, deleteAllVersionsExpression), //Process
                "delete object " + objectIdExpression.getStringValue() //Message
        );
    }
}
