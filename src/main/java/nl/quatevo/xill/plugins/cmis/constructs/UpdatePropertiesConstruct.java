/*
 * Updates properties of a CMIS object. Session, target object and properties are checked, then all
 * four values, including a refresh flag, go to ObjectModificationService.updateObject, which
 * returns the result.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import javax.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationService;

public class UpdatePropertiesConstruct extends AbstractCmisConstruct {

    private final ObjectModificationService cmisService;

    /**
     * Creates a new UpdateProperties construct with technical service access.
     *
     * @param cmisService inject service class
     */
    @Inject
    public UpdatePropertiesConstruct(ObjectModificationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(final ConstructContext constructContext) {
        // cmisObject accepts either ATOMIC or OBJECT values, and doRefresh defaults to true, so
        // omitting it passes true to the service.
        return new ConstructProcessor(
                this::process,
                new Argument("session", ATOMIC),
                new Argument("cmisObject", ATOMIC, OBJECT),
                new Argument("properties", OBJECT),
                new Argument("doRefresh", fromValue(true), ATOMIC)
        );
    }

    private MetaExpression process(MetaExpression sessionExpression, MetaExpression cmisTargetExpression, MetaExpression propertiesExpression,
                                   MetaExpression doRefreshExpression) {
        validateIsSession(sessionExpression, "session");
        // The target and the properties must both be non-empty; doRefresh is not checked.
        validateIsNotEmpty(cmisTargetExpression, "cmisObject");
        validateIsNotEmpty(propertiesExpression, "properties");

        // The service is called directly, not through processOperation, with the arguments in
        // their declared order.
        return cmisService.updateObject(sessionExpression, cmisTargetExpression, propertiesExpression, doRefreshExpression);
    }

}
