/*
 * Deletes a tree, identified by an object id, on a remote CMIS service. Five arguments are
 * declared, and every one except session and id has a default. process validates the session, the
 * id and the unfile option in that order, then passes all five expressions to
 * ObjectModificationService.deleteTree inside processOperation with a message that names the id.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationService;

public class DeleteTreeConstruct extends AbstractCmisConstruct {

    private final ObjectModificationService cmisService;

    @Inject
    public DeleteTreeConstruct(ObjectModificationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext ctx) {
        // A call giving only session and id passes true for deleteAllVersions, "delete" for
        // unfileOption and true for continueOnFailure.
        return new ConstructProcessor(this::process, //Process
                new Argument("session", ATOMIC),
                new Argument("cmisObjectId", ATOMIC),
                new Argument("deleteAllVersions", fromValue(true), ATOMIC),
                new Argument("unfileOption", fromValue("delete"), ATOMIC),
                new Argument("continueOnFailure", fromValue(true), ATOMIC)
        );
    }

    private MetaExpression process(MetaExpression sessionExpression,
                                   MetaExpression objectIdExpression,
                                   MetaExpression isDeleteAllVersionsExpression,
                                   MetaExpression unfileOptionExpression,
                                   MetaExpression isContinueOnFailureExpression) {
        validateIsSession(sessionExpression, "session");
        validateIsNotEmpty(objectIdExpression, "cmisObjectId");
        // The unfile option, including its default "delete", must be one of
        // ALLOWED_UNFILE_OPTIONS. The check runs before the remote call, so an invalid value fails
        // without contacting the service.
        validateIsInList(unfileOptionExpression, "unfileOption", ALLOWED_UNFILE_OPTIONS);
        // The two boolean flags are not validated here and reach the service as given.
        return processOperation(() -> cmisService.deleteTree(sessionExpression,
                        objectIdExpression,
                        isDeleteAllVersionsExpression,
                        unfileOptionExpression,
                        isContinueOnFailureExpression), //Process
                "delete tree of " + objectIdExpression.getStringValue() //Message
        );
    }
}
