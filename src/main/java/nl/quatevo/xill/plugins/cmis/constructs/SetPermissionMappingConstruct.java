/*
 * Maps a native permission name to a target permission for a session. All three ATOMIC arguments
 * are checked, first the session's validity and then that both permissions are non-empty, and
 * AuthService.setPermissionMapping produces the result.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.AuthService;

public class SetPermissionMappingConstruct extends AbstractCmisConstruct {

    private final AuthService cmisService;

    /**
     * Creates a new SetPermissionMapping construct with service access.
     * @param cmisService inject service class
     */
    @Inject
    public SetPermissionMappingConstruct(AuthService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext constructContext) {
        // Arguments bind in the order session, nativePermission, targetPermission; none has a
        // default.
        return new ConstructProcessor(
                this::process,
                new Argument("session", ATOMIC),
                new Argument("nativePermission", ATOMIC),
                new Argument("targetPermission", ATOMIC)
        );
    }

    private MetaExpression process(MetaExpression session, MetaExpression nativePermission, MetaExpression targetPermission) {
        validateIsSession(session, "session");
        validateIsNotEmpty(nativePermission, "nativePermission");
        validateIsNotEmpty(targetPermission, "targetPermission");

        // The service is called directly rather than through processOperation, and only after all
        // three checks above.
        return cmisService.setPermissionMapping(session, nativePermission, targetPermission);
    }

}
