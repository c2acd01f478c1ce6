package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.AuthService;

/**
 * Fetches the ACL for an already retrieved CMIS object. The object must carry enough to reach the
 * service, since no session argument is taken.
 */
public class GetAclConstruct extends AbstractCmisConstruct {

    private final AuthService cmisService;

    @Inject
    public GetAclConstruct(AuthService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext context) {
        return new ConstructProcessor(this::process, //Process
                new Argument("cmisObject", OBJECT)
        );
    }

    /**
     * Get the Access Control List (ACL) of the given object from the remote CMIS service.
     * Arguments: cmisObject.
     *
     * @param cmisObjectExpression the cmisObject to get the ACL for.
     */
    private MetaExpression process(MetaExpression cmisObjectExpression) {
        // This check runs before the remote call, so a map that is not a CMIS object fails
        // locally.
        validateIsCmisObject(cmisObjectExpression, "cmisObject");

        return processOperation(() -> cmisService.getAclAndDecorate(cmisObjectExpression), //Process
                "request ACL from remote CMIS service using object" //Message
        );
    }
}
