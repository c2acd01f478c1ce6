/*
 * Checks the ACL and permission-mapping constructs against a running server, using the base
 * class's call helper. It reads an object's ACL from an object expression or by id, reads the
 * repository's permission mapping, renames a permission for a session, and gives ACEs when a
 * folder is created. Each test takes the first ACE of a returned list and flattens it with ace. A
 * failure then shows the principal, the mapped permissions and the native permissions together.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.NULL;
import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.fromValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import nl.quatevo.xill.api.components.MetaExpression;

import org.junit.Test;

public class AuthConstructsTest extends CmisServerTestBase {

    /**
     * Joins the three fields with single spaces; list fields print in brackets. For the folder the
     * base class creates, this gives "anyone [cmis:all] [cmis:all]".
     */
    private static String ace(MetaExpression ace) {
        return field(ace, "principalId") + " " + field(ace, "permissions") + " " + field(ace, "nativePermissions");
    }

    @Test
    public void getAclDecoratesTheObject() {
        MetaExpression folder = object(folderId);

        MetaExpression acl = call(GetAclConstruct.class, folder);

        assertEquals("anyone [cmis:all] [cmis:all]", ace(list(acl).get(0)));
        // assertSame on the values proves the object expression was decorated under "acl" with the
        // very list the construct returned.
        assertSame(acl.getValue(), map(folder).get("acl").getValue());
    }

    @Test
    public void getAclByObjectId() {
        assertEquals("anyone [cmis:all] [cmis:all]", ace(list(call(GetAclByObjectIdConstruct.class, session, fromValue(folderId))).get(0)));
    }

    @Test
    public void getPermissionMapping() {
        MetaExpression mapping = call(GetPermissionMappingConstruct.class, session);

        assertEquals("[cmis:read]", field(mapping, "canGetProperties.Object"));
    }

    @Test
    public void setPermissionMappingRenamesPermissionsButNotNativeOnes() {
        // The mapping is held by the session, so the next read through the same session shows
        // "everything" under permissions while nativePermissions keeps cmis:all.
        assertSame(NULL, call(SetPermissionMappingConstruct.class, session, fromValue("cmis:all"), fromValue("everything")));

        assertEquals("anyone [everything] [cmis:all]", ace(list(call(GetAclByObjectIdConstruct.class, session, fromValue(folderId))).get(0)));
    }

    @Test
    public void acesGivenOnCreateOverrideTheInheritedAcl() {
        // Setting OVERRIDE_ACL_INHERITANCE to OVERRIDE in the session context lets the ACE given
        // on create replace what the subfolder would inherit; the size check of 1 proves no
        // "anyone" entry is left.
        LinkedHashMap<String, MetaExpression> override = new LinkedHashMap<>();
        override.put("OVERRIDE_ACL_INHERITANCE", fromValue("OVERRIDE"));
        call(SetSessionContextConstruct.class, session, fromValue(override));
        LinkedHashMap<String, MetaExpression> ace = new LinkedHashMap<>();
        ace.put("principalId", fromValue("admin"));
        ace.put("permissions", fromValue(Collections.singletonList(fromValue("cmis:all"))));

        // After the parent id and properties, the fourth argument is a LIST holding one ACE OBJECT
        // with a principalId and a LIST of permissions.
        String subfolderId = call(CreateFolderConstruct.class, session, fromValue(folderId), properties("cmis:folder", "private"),
                fromValue(Collections.singletonList(fromValue(ace)))).getStringValue();

        List<MetaExpression> acl = list(call(GetAclByObjectIdConstruct.class, session, fromValue(subfolderId)));
        assertEquals(1, acl.size());
        assertEquals("admin [cmis:all] [cmis:all]", ace(acl.get(0)));
    }
}
