/*
 * Tests the constructs that open, inspect, configure and close a CMIS session, using the shared
 * session and folder that CmisServerTestBase provides. Each test drives constructs through call
 * and reads their results back with field.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.NULL;
import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.fromValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.LinkedHashMap;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.plugins.cmis.data.CmisSessionMeta;

import org.junit.Test;

public class SessionConstructsTest extends CmisServerTestBase {

    @Test
    public void openSessionWithAtomPubTakesTheFirstRepositoryAndCloses() {
        // No repository is named when opening the session, yet the test expects the session's
        // repository id to be "A1".
        MetaExpression atomSession = call(OpenSessionConstruct.class, fromValue("atompub"), fromValue(SERVER + "atom11"), fromValue("admin"), fromValue("admin"));

        assertEquals("A1", CmisSessionMeta.extractSession(atomSession).getRepositoryInfo().getId());
        // Fetching the known folder by id through the new session shows that the session can read
        // from the server before it is closed.
        assertEquals(folderName, field(call(GetObjectByIdConstruct.class, atomSession, fromValue(folderId)), "cmis:name"));
        // NULL is a single instance, so assertSame checks that closing returns that exact null
        // value.
        assertSame(NULL, call(CloseSessionConstruct.class, atomSession));
    }

    @Test
    public void getRepositoryInfo() {
        MetaExpression info = call(GetRepositoryInfoConstruct.class, session);

        assertEquals(ROOT_FOLDER_ID, field(info, "rootFolderId"));
        assertEquals("CMIS_1_1", field(info, "cmisVersion"));
    }

    @Test
    public void setSessionContextIsReadBackByGetSessionContext() {
        // A LinkedHashMap is needed because only that type of map is turned into an OBJECT
        // expression by fromValue.
        LinkedHashMap<String, MetaExpression> settings = new LinkedHashMap<>();
        settings.put("maxItemsPerPage", fromValue(7));
        settings.put("NEW_VERSION_STRATEGY", fromValue("TWO_STEPS"));

        assertSame(NULL, call(SetSessionContextConstruct.class, session, fromValue(settings)));
        MetaExpression context = call(GetSessionContextConstruct.class, session);

        // The setting was given as the number 7 but is read back as the text "7".
        assertEquals("7", field(context, "maxItemsPerPage"));
        assertEquals("TWO_STEPS", field(context, "NEW_VERSION_STRATEGY"));
        // OVERRIDE_ACL_INHERITANCE was never set, so its "INHERIT" value shows that setting a
        // context leaves other settings in place.
        assertEquals("INHERIT", field(context, "OVERRIDE_ACL_INHERITANCE"));
    }

    @Test
    public void getSessionGivesTheSessionOfAnObject() {
        MetaExpression objectSession = call(GetSessionConstruct.class, object(folderId));

        // assertSame on the extracted session metadata proves that the object's session is the
        // very same instance as the test's session, not a copy.
        assertSame(CmisSessionMeta.extractMeta(session), CmisSessionMeta.extractMeta(objectSession));
    }

    @Test
    public void refreshObjectShowsAChangeMadeElsewhere() {
        String documentId = createDocument(folderId, "cmis:document", "a.txt", "a");
        // The document expression is taken before the rename, so the refresh must fetch the new
        // name from the server.
        MetaExpression document = object(documentId);
        call(UpdatePropertiesConstruct.class, session, fromValue(documentId), properties("cmis:document", "b.txt"), fromValue(false));

        assertEquals("b.txt", field(call(RefreshObjectConstruct.class, document), "cmis:name"));
    }
}
