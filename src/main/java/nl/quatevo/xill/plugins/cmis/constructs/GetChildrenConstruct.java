/*
 * Lists the children of a CMIS folder given as an object expression. The folder is validated, then
 * ObjectNavigationService.getChildren runs inside processOperation.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectNavigationService;

public class GetChildrenConstruct extends AbstractCmisConstruct {

    /**
     * Injected navigation service, assigned once in the constructor.
     */
    private final ObjectNavigationService cmisService;

    @Inject
    public GetChildrenConstruct(ObjectNavigationService service) {
        cmisService = service;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext context) {
        return new ConstructProcessor(this::process, //Process
                new Argument("cmisFolder", OBJECT)
        );
    }

    /**
     * Get the children of given folder from the remote CMIS service.
     * Arguments: cmisFolder.
     * @param cmisObjectExpression the folder to get children from.
     */
    private MetaExpression process(MetaExpression cmisObjectExpression) {
        // This only checks that the argument is a CMIS object; nothing here checks that it is a
        // folder.
        validateIsCmisObject(cmisObjectExpression, "cmisFolder");

        return processOperation(() -> cmisService.getChildren(cmisObjectExpression), //Process
                "request children of Folder from remote CMIS service");
    }
}
