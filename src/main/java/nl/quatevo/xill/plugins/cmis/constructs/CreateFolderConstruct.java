/*
 * Creates a folder under an existing parent from a session, a parent id, properties and optional
 * ACEs. The folder is created through the service's createFolder, which is wrapped in
 * processOperation so that the shared retry rules apply to remote failures.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationService;

/**
 * This construct creates a new folder under an existing parent folder.
 * 
 * 
 */
public class CreateFolderConstruct extends AbstractCmisConstruct {
    
    private final ObjectModificationService cmisService;

    @Inject
    public CreateFolderConstruct(final ObjectModificationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(final ConstructContext context) {
        // The lambda passes the four evaluated arguments, in declaration order, to process.
        return new ConstructProcessor((sessionExpression,parentIdExpression,propertiesExpression,acesExpression) -> {
            return process(sessionExpression, parentIdExpression,propertiesExpression,acesExpression); 
        }, new Argument(PARAM_SESSION, ATOMIC), 
            new Argument(PARAM_PARENT_ID, ATOMIC),
            new Argument(PARAM_PROPERTIES,OBJECT),
            new Argument(PARAM_ACES, emptyList(), LIST));
    }

    /**
     * Only the session and parent id are validated. The properties and ACEs go to the service as
     * given, with ACEs defaulting to an empty list.
     */
    private MetaExpression process(final MetaExpression sessionExpression,final MetaExpression parentIdExpression,
                    final MetaExpression propertiesExpression, final MetaExpression acesExpression) {
        validateIsSession(sessionExpression, PARAM_SESSION);
        validateIsNotEmpty(parentIdExpression, PARAM_PARENT_ID);
        
        // If every retry fails, an OperationFailedException with this description reaches the
        // caller.
        return processOperation(()->{
            return cmisService.createFolder(sessionExpression, parentIdExpression,propertiesExpression,acesExpression); 
        }, "create a Folder on the remote CMIS service");
    }
        

}
