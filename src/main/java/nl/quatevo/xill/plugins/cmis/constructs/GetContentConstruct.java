package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectNavigationService;

public class GetContentConstruct extends AbstractCmisConstruct {

    private final ObjectNavigationService cmisService;

    @Inject
    public GetContentConstruct(ObjectNavigationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext context) {
        // fileOffset and fileLength are optional and default to NULL. Without them the whole
        // stream is requested.
        return new ConstructProcessor(this::process, //Process
                new Argument("cmisDocument", OBJECT),
                new Argument("fileOffset", NULL, ATOMIC),
                new Argument("fileLength", NULL, ATOMIC)
                );
    }

    /**
     * Get the Content (Stream) of the object from the CMIS service.
     * Final implementation is in cmisService.getDocumentStream()
     * Arguments: cmisDocument, fileOffset (optional), fileLength (optional)
     * @param cmisDocumentExpression the document to get stream.
     * @param offsetExpression the starting offset to read.
     * @param lengthExpression the amount of bytes to read.
     */
    private MetaExpression process(MetaExpression cmisDocumentExpression, MetaExpression offsetExpression, MetaExpression lengthExpression) {
        // Only the document is validated. Offset and length are passed to getDocumentStream
        // unchecked, so range handling lives there.
        validateIsCmisObject(cmisDocumentExpression, "cmisDocument");
        return processOperation(() -> cmisService.getDocumentStream(cmisDocumentExpression, offsetExpression, lengthExpression), //Process
                "get content stream from remote CMIS service");
    }
}
