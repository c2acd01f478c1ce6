/*
 * Turns an opened file stream plus a file name, length and MIME type into content stream info for
 * a CMIS document, through composeContentStreamInfo. The stream must carry an input stream, and
 * the name and content type must be non-empty. The result can be passed as the file stream
 * argument of the document creation construct.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationService;

/**
 * This construct composes the content stream info for a CMIS document from a file stream.
 * 
 * 
 */
public class ContentStreamConstruct extends AbstractCmisConstruct {
    
    private final ObjectModificationService cmisService;

    @Inject
    public ContentStreamConstruct(final ObjectModificationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(final ConstructContext context) {
        return new ConstructProcessor (this::process,
                                        new Argument(PARAM_FILE_STREAM, ATOMIC),
                                        new Argument(PARAM_FILE_NAME, ATOMIC),
                                        new Argument(PARAM_FILE_LENGTH, ATOMIC),
                                        new Argument(PARAM_FILE_CONTENT_TYPE, ATOMIC));
    }

    private MetaExpression process (final MetaExpression fileStreamExpression,
                    final MetaExpression fileNameExpression,
                    final MetaExpression fileLengthExpression,
                    final MetaExpression fileContentTypeExpression) {
        // This check relies on the argument's binary value. A plain string fails here before any
        // other argument is examined.
        validateHasInputStream(fileStreamExpression, PARAM_FILE_STREAM);
        validateIsNotEmpty(fileNameExpression, PARAM_FILE_NAME);
        // NB PARAM_FILE_LENGTH remains optional
        validateIsNotEmpty(fileContentTypeExpression, PARAM_FILE_CONTENT_TYPE);
        
        // The length goes through unvalidated, so the service decides how to handle an empty or
        // missing length.
        return cmisService.composeContentStreamInfo(fileStreamExpression, fileNameExpression, fileLengthExpression, fileContentTypeExpression); 
    }

}
