/*
 * Closes the CMIS session attached to the argument. Any exception from closing is wrapped in
 * OperationFailedException, and the construct returns NULL.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.api.errors.OperationFailedException;
import nl.quatevo.xill.plugins.cmis.data.CmisSessionMeta;

/**
 * This construct closes a CMIS session.
 * 
 * 
 *
 */
public class CloseSessionConstruct extends AbstractCmisConstruct {
    @Override
    public ConstructProcessor prepareProcess(ConstructContext context) {
        return new ConstructProcessor(this::process,
            new Argument(PARAM_SESSION, ATOMIC));
    }

    public MetaExpression process(final MetaExpression cmisSessionExpression) {        
        validateIsSession(cmisSessionExpression, PARAM_SESSION);
        
        // This is safe to call only after validateIsSession, which ensures the session meta is
        // present.
        CmisSessionMeta sessionMeta = CmisSessionMeta.extractMeta(cmisSessionExpression);

        try {
            // Exception is caught broadly because close may throw checked exceptions, and each one
            // is reported as an OperationFailedException naming the session.
            sessionMeta.close();
        } catch (Exception e) {
            throw new OperationFailedException("close session " + cmisSessionExpression.toString(), "exception during closing", e);
        }
        
        return NULL;
    }    
}
