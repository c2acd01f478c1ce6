package nl.quatevo.xill.plugins.cmis.data;

import java.util.LinkedHashMap;

import nl.quatevo.xill.api.components.ExpressionBuilderHelper;
import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.plugins.cmis.services.CmisXillBridge;

import org.apache.chemistry.opencmis.client.api.CmisObject;

/**
 * The metadata of a CMIS object expression: the OpenCMIS object and the meta of its session.
 */
public class CmisObjectMeta {
    private final CmisObject object;
    private final CmisSessionMeta sessionMeta;

    public CmisObjectMeta(CmisObject object, CmisSessionMeta sessionMeta) {
        this.object = object;
        this.sessionMeta = sessionMeta;
    }

    /**
     * @param object      the CMIS object
     * @param sessionMeta the meta of its session
     * @return an OBJECT expression of the object's map that carries its meta
     */
    public static MetaExpression createExpression(CmisObject object, CmisSessionMeta sessionMeta) {
        return new CmisObjectMeta(object, sessionMeta).createExpression(CmisXillBridge.toXillMap(object, sessionMeta));
    }

    /**
     * @param map the map to show
     * @return an OBJECT expression of the map that carries this meta
     */
    public MetaExpression createExpression(LinkedHashMap<String, MetaExpression> map) {
        MetaExpression expression = ExpressionBuilderHelper.fromValue(map);
        expression.storeMeta(this);
        return expression;
    }

    public static CmisObjectMeta extractMeta(MetaExpression expression) {
        return expression.getMeta(CmisObjectMeta.class);
    }

    public static CmisObject extract(MetaExpression expression) {
        return extractMeta(expression).getObject();
    }

    public CmisObject getObject() {
        return object;
    }

    public CmisSessionMeta getSessionMeta() {
        return sessionMeta;
    }
}
