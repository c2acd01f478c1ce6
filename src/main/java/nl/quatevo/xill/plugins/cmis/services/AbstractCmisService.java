package nl.quatevo.xill.plugins.cmis.services;

import java.util.List;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.plugins.cmis.data.CmisObjectMeta;
import nl.quatevo.xill.plugins.cmis.util.CmisUtils;

import org.apache.chemistry.opencmis.client.api.CmisObject;
import org.apache.chemistry.opencmis.client.api.Session;

/**
 * The base of the services: resolves the CMIS objects that the constructs are given.
 */
public abstract class AbstractCmisService {

    /**
     * @param session    the session to fetch an object by id with
     * @param expression a CMIS object expression, or the id of an object
     * @return the CMIS object
     */
    protected CmisObject insureObject(Session session, MetaExpression expression) {
        if (expression.hasMeta(CmisObjectMeta.class)) {
            return CmisObjectMeta.extract(expression);
        }
        return session.getObject(session.createObjectId(expression.getStringValue()));
    }

    /**
     * @param session    the session to fetch objects by id with
     * @param expression one CMIS object expression or id, or a LIST of them
     * @return the CMIS objects
     */
    protected List<CmisObject> insureObjectList(Session session, MetaExpression expression) {
        return CmisUtils.makeList(expression, e -> insureObject(session, e));
    }
}
