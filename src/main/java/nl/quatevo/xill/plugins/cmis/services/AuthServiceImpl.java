/*
 * Reads ACLs and permission mappings through the OpenCMIS session held in an expression's meta.
 * Both ACL methods fetch the ACL by object id through getAcl and convert it with
 * CmisXillBridge.toXillMap, using the session's own permission mapping that setPermissionMapping
 * fills. getAclAndDecorate also hands over the object's map to be decorated. getPermissionMapping
 * instead reports the repository's mapping.
 */
package nl.quatevo.xill.plugins.cmis.services;

import com.google.inject.Singleton;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import nl.quatevo.xill.api.components.ExpressionBuilderHelper;
import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.plugins.cmis.data.CmisObjectMeta;
import nl.quatevo.xill.plugins.cmis.data.CmisSessionMeta;

import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.commons.data.Acl;

/**
 * The implementation of the {@link AuthService}.
 */
@Singleton
public class AuthServiceImpl extends AbstractCmisService implements AuthService {

    @Override
    public MetaExpression getAclByObjectId(MetaExpression sessionExpression, MetaExpression objectIdExpression) {
        CmisSessionMeta sessionMeta = CmisSessionMeta.extractMeta(sessionExpression);
        // The object is given by its id string here, not as an object expression.
        Acl acl = getAcl(sessionMeta.getSession(), objectIdExpression.getStringValue());
        // Null as the third argument means there is no object map to decorate.
        return ExpressionBuilderHelper.fromValue(CmisXillBridge.toXillMap(acl, sessionMeta.getPermissionMapping(), null));
    }

    @Override
    @SuppressWarnings("unchecked")
    public MetaExpression getAclAndDecorate(MetaExpression cmisObjectExpression) {
        CmisObjectMeta objMeta = CmisObjectMeta.extractMeta(cmisObjectExpression);
        CmisSessionMeta sessionMeta = objMeta.getSessionMeta();
        // The id comes from the OpenCMIS object in the meta, not from the expression's map.
        Acl acl = getAcl(sessionMeta.getSession(), objMeta.getObject().getId());
        // The cast assumes the object expression's value is a LinkedHashMap.
        return ExpressionBuilderHelper.fromValue(CmisXillBridge.toXillMap(acl, sessionMeta.getPermissionMapping(),
                (LinkedHashMap<String, MetaExpression>) cmisObjectExpression.getValue()));
    }

    private Acl getAcl(Session session, String objectId) {
        // Passing false asks for all permissions, repository-specific ones included, not only the
        // basic ones.
        return session.getAcl(session.createObjectId(objectId), false);
    }

    @Override
    public MetaExpression getPermissionMapping(MetaExpression sessionExpression) {
        Session session = CmisSessionMeta.extractSession(sessionExpression);
        LinkedHashMap<String, MetaExpression> mapping = new LinkedHashMap<>();
        // The mapping comes from the repository's ACL capabilities, and each key maps to a LIST of
        // permission strings.
        session.getRepositoryInfo().getAclCapabilities().getPermissionMapping().forEach((key, permissionMapping) -> {
            List<MetaExpression> permissions = permissionMapping.getPermissions().stream()
                    .map(ExpressionBuilderHelper::fromValue)
                    .collect(Collectors.toList());
            mapping.put(key, ExpressionBuilderHelper.fromValue(permissions));
        });
        return ExpressionBuilderHelper.fromValue(mapping);
    }

    @Override
    public MetaExpression setPermissionMapping(MetaExpression sessionExpression, MetaExpression nativePermission, MetaExpression targetPermission) {
        CmisSessionMeta.extractMeta(sessionExpression).getPermissionMapping()
                .put(nativePermission.getStringValue(), targetPermission.getStringValue());
        return ExpressionBuilderHelper.NULL;
    }
}
