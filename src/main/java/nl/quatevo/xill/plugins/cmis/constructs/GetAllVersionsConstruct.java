/*
 * Requests all versions of a CMIS document given as an object expression. No session argument is
 * declared, so only the object is handed to ObjectNavigationService.getAllVersions inside
 * processOperation.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectNavigationService;

/**
 * This construct requests all versions of the given cmisObject from the remote CMIS service.
 */
public class GetAllVersionsConstruct extends AbstractCmisConstruct {

    private final ObjectNavigationService cmisService;

    @Inject
    public GetAllVersionsConstruct(final ObjectNavigationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(final ConstructContext context) {
        return new ConstructProcessor(this::process,
                new Argument("cmisDocument", OBJECT)
        );
    }

    public MetaExpression process(final MetaExpression cmisObjectExpression) {

        // The name "cmisDocument" matches the declared argument, so a validation error names the
        // argument the script actually passed.
        validateIsCmisObject(cmisObjectExpression, "cmisDocument");

        // This calls the single-argument overload, which is distinct from the session-and-id form
        // used for lookups by id.
        return processOperation(() -> cmisService.getAllVersions(cmisObjectExpression),
                "request object version from remote CMIS service using object");
    }
}
