/*
 * Inserts content into a remote repository under a parent id. Eight arguments, several with
 * defaults, arrive as one array. Four of them are checked, and all eight go in order to
 * ObjectModificationService.insertDocument inside processOperation.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.ExpressionDataType;
import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.data.InsertDocumentCreateAs;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationService;

import org.apache.chemistry.opencmis.commons.enums.VersioningState;

public class InsertDocumentConstruct extends AbstractCmisConstruct {

    private final ObjectModificationService cmisService;

    /**
     * Creates a new InsertDocument construct with service access.
     * @param cmisService inject service class
     */
    @Inject
    public InsertDocumentConstruct(ObjectModificationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext constructContext) {
        // This order fixes the array indices used in process: 0 session, 1 parentId, 2 fileStream
        // (declared with an empty ExpressionDataType array), 3 properties, 4 aces (defaults to an
        // empty list), 5 versioningState (defaults to the value of VersioningState.MAJOR), 6
        // previousVersion (OBJECT or ATOMIC, defaults to NULL), 7 insertAs (defaults to the string
        // of InsertDocumentCreateAs.DOCUMENT). Reordering the arguments means updating every index
        // below.
        return new ConstructProcessor(
                this::process,
                new Argument("session", ATOMIC),
                new Argument("parentId", ATOMIC),
                new Argument("fileStream", new ExpressionDataType[0]),
                new Argument("properties", OBJECT),
                new Argument("aces", emptyList(), LIST),
                new Argument("versioningState",
                        fromValue(VersioningState.MAJOR.value()), ATOMIC),
                new Argument("previousVersion", NULL, OBJECT, ATOMIC),
                new Argument("insertAs",
                        fromValue(InsertDocumentCreateAs.DOCUMENT.toString()), ATOMIC)
        );
    }

    private MetaExpression process(MetaExpression[] args) {
        // Only indices 0, 1, 5 and 7 are checked; fileStream, properties, aces and previousVersion
        // pass to the service as given.
        validateIsSession(args[0], "session");
        validateIsNotEmpty(args[1], "parentId");
        validateIsInList(args[5], "versioningState", ALLOWED_VERSIONING_STATE_CODES);
        validateIsInList(args[7], "insertAs", ALLOWED_INSERT_DOCUMENT_AS);

        // All eight values keep their declared order in the service call, so args[2] through
        // args[6] must line up with insertDocument's parameters.
        return processOperation(() -> cmisService.insertDocument(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7]),
                "insert content in the remote CMIS service");
    }

}
