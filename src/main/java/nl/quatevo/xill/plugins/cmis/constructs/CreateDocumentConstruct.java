/*
 * Creates a document under a parent folder from a session, content, properties, ACEs, a versioning
 * state and an optional previous version. After validating the session, parent id and versioning
 * state, it calls createDocument inside processOperation. Throttling, timeouts and similar remote
 * failures are therefore retried up to three times.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationService;

import org.apache.chemistry.opencmis.commons.enums.VersioningState;

/**
 * This construct creates a new DocumentObject in the CMIS repository
 * 
 * 
 */
public class CreateDocumentConstruct extends AbstractCmisConstruct {
    
    private final ObjectModificationService cmisService;

    @Inject
    public CreateDocumentConstruct(final ObjectModificationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(final ConstructContext context) {
        // Defaults: ACEs is an empty list, the versioning state is the MAJOR code, and the
        // previous version is NULL. The file stream argument has no type restriction.
        return new ConstructProcessor (this::process,
            new Argument(PARAM_SESSION, ATOMIC),
            new Argument(PARAM_PARENT_ID, ATOMIC),
            new Argument(PARAM_FILE_STREAM),
            new Argument(PARAM_PROPERTIES, OBJECT),
            new Argument(PARAM_ACES, emptyList(), LIST),
            new Argument(PARAM_VERSIONING_STATE, fromValue(VersioningState.MAJOR.value()), ATOMIC),
            new Argument(PARAM_PREVIOUS_VERSION, NULL, OBJECT, ATOMIC));
    }

    /**
     * The array indices follow the Argument order above: 0 session, 1 parent id, 2 file stream, 3
     * properties, 4 ACEs, 5 versioning state, 6 previous version.
     */
    private MetaExpression process(MetaExpression[] args) {
        validateIsSession(args[0], PARAM_SESSION);
        validateIsNotEmpty(args[1], PARAM_PARENT_ID);
        // OK if fileStream is null
        validateIsInList(args[5], PARAM_VERSIONING_STATE, ALLOWED_VERSIONING_STATE_CODES);
        
        // The whole createDocument call runs again on each retry, with the same argument
        // expressions.
        return processOperation(()->{
            return cmisService.createDocument(args[0], args[1], args[2], args[3], args[4], args[5], args[6]); 
        }, "create a Document on the remote CMIS service");
    }
}
