/*
 * Submits a query through a session. A select list, an optional where clause and a
 * fetchAllVersions flag go to ObjectNavigationService.queryObjects inside processOperation, after
 * the session and the select list are checked.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.services.ObjectNavigationService;

public class QueryConstruct extends AbstractCmisConstruct {

    private final ObjectNavigationService cmisService;

    /**
     * Creates a new Query construct with service access.
     * @param cmisService inject service class
     */
    @Inject
    public QueryConstruct(ObjectNavigationService cmisService) {
        this.cmisService = cmisService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext constructContext) {
        // where defaults to an empty string and fetchAllVersions to false, so a call giving only
        // session and selectList still yields four values.
        return new ConstructProcessor(
                this::process,
                new Argument("session", ATOMIC),
                new Argument("selectList", ATOMIC),
                new Argument("where", fromValue(""), ATOMIC),
                new Argument("fetchAllVersions", fromValue(false), ATOMIC)
        );
    }

    /**
     * Parameters bind by position, so typeIdExpression receives the selectList argument.
     */
    private MetaExpression process(MetaExpression sessionExpression, MetaExpression typeIdExpression,
                                   MetaExpression whereExpression, MetaExpression fetchAllVersions) {

        validateIsSession(sessionExpression, "session");
        // Only the select list must be non-empty; where and fetchAllVersions are passed on without
        // checks.
        validateIsNotEmpty(typeIdExpression, "selectList");
        return processOperation(
                () -> cmisService.queryObjects(sessionExpression, typeIdExpression, whereExpression, fetchAllVersions),
                "submit query to remote CMIS service");
    }

}
