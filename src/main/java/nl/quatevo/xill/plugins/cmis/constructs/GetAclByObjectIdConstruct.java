package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.AuthService;

/**
 * Fetches the ACL of an object known only by id. Use GetAclConstruct when a CMIS object is already
 * in hand.
 */
public class GetAclByObjectIdConstruct extends AbstractCmisConstruct {

    private final AuthService cmisService;

    @Inject
    public GetAclByObjectIdConstruct(AuthService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext context) {
        return new ConstructProcessor(this::process, //Process
                new Argument("session", ATOMIC),
                new Argument("cmisObjectId", ATOMIC));
    }

    /**
     * Get the Access Control List (ACL) of the object with given id from the remote CMIS service.
     * Arguments: session, cmisObjectId.
     *
     * @param sessionExpression the session to use
     * @param cmisObjectIdExpression the id of the object to get the ACL for.
     */
    private MetaExpression process(MetaExpression sessionExpression,
                                   MetaExpression cmisObjectIdExpression) {
        // The session and a non-empty id are required, so the remote request is only attempted
        // with both present.
        validateIsSession(sessionExpression, "session");
        validateIsNotEmpty(cmisObjectIdExpression, "cmisObjectId");
        return processOperation(() -> cmisService.getAclByObjectId(sessionExpression, cmisObjectIdExpression), //Process
                "request ACL from remote CMIS service using id" //Message
        );
    }
}
