/*
 * Requests all versions of the object with a given id from a remote CMIS service. process
 * validates the session and id, then calls ObjectNavigationService.getAllVersions with both
 * expressions inside processOperation.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectNavigationService;

/**
 * This construct requests all versions of the object with the given id from the remote CMIS service.
 */
public class GetAllVersionsByIdConstruct  extends AbstractCmisConstruct {

    private final ObjectNavigationService cmisService;

    @Inject
    public GetAllVersionsByIdConstruct(final ObjectNavigationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(final ConstructContext context) {
        return new ConstructProcessor(this::process,
                new Argument("session", ATOMIC),
                new Argument("cmisObjectId", ATOMIC)
        );
    }

    /**
     * The construct that takes a document object calls the one-argument getAllVersions overload;
     * this one passes a session and an id instead.
     */
    public MetaExpression process(final MetaExpression sessionExpression,
                                  final MetaExpression cmisObjectIdExpression) {

        validateIsSession(sessionExpression, "session");
        // An empty id is rejected before any remote request is made.
        validateIsNotEmpty(cmisObjectIdExpression, "cmisObjectId");

        return processOperation(() -> cmisService.getAllVersions(sessionExpression, cmisObjectIdExpression),
                "request object version from remote CMIS service using id");

    }
}
