package nl.quatevo.xill.plugins.cmis.services;

import nl.quatevo.xill.api.components.MetaExpression;

/**
 * A service for the access control lists of CMIS objects and the permission mapping of a session.
 */
public interface AuthService {

    /**
     * @param sessionExpression the session
     * @param objectIdExpression the id of the object
     * @return the object's ACL, as a list of ACE objects
     */
    MetaExpression getAclByObjectId(MetaExpression sessionExpression, MetaExpression objectIdExpression);

    /**
     * @param cmisObjectExpression the CMIS object, which gains the ACL under "acl"
     * @return the object's ACL, as a list of ACE objects
     */
    MetaExpression getAclAndDecorate(MetaExpression cmisObjectExpression);

    /**
     * @param sessionExpression the session
     * @return the repository's permission mapping: each key with the list of its permissions
     */
    MetaExpression getPermissionMapping(MetaExpression sessionExpression);

    /**
     * Shows a native permission under another name in the ACEs of this session's objects.
     *
     * @param sessionExpression the session
     * @param nativePermission the permission as the server names it
     * @param targetPermission the name to show
     * @return NULL
     */
    MetaExpression setPermissionMapping(MetaExpression sessionExpression, MetaExpression nativePermission, MetaExpression targetPermission);
}
