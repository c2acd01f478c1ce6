/*
 * Runs constructs through CmisServerTestBase.call without opening a session, since this class does
 * not extend the base and has no @Before. Each case passes one wrong argument. These are a String
 * where a stream belongs, a blank type, an unlisted binding, and a String in place of a session.
 * Each is expected as a bare InvalidUserInputException, raised before any server is called.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.NULL;
import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.fromValue;
import static nl.quatevo.xill.plugins.cmis.constructs.CmisServerTestBase.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import nl.quatevo.xill.api.errors.InvalidUserInputException;

import org.junit.Test;

/**
 * The constructs that need no server, created by Guice from CmisXillPlugin, and the user's mistakes that the
 * constructs catch before they call one.
 */
public class OfflineConstructsTest {
    @Test
    public void userMistakesAreRefused() {
        // The first argument of assertThrows is only the failure text, naming the mistake being
        // checked.
        assertThrows("without input stream", InvalidUserInputException.class,
                () -> call(ContentStreamConstruct.class, fromValue("not a stream"), fromValue("a.txt"), NULL, fromValue("text/plain")));
        assertThrows("empty parameter", InvalidUserInputException.class,
                () -> call(ContentPropertiesConstruct.class, fromValue(" "), fromValue("a"), fromValue("b")));
        assertThrows("not in the allowed list", InvalidUserInputException.class,
                () -> call(OpenSessionConstruct.class, fromValue("soap"), fromValue("http://127.0.0.1/"), fromValue("u"), fromValue("p")));
        InvalidUserInputException noSession = assertThrows(InvalidUserInputException.class,
                () -> call(CloseSessionConstruct.class, fromValue("no session")));
        // Only this case checks the message, to make sure the refusal is about the missing
        // session.
        assertEquals(true, noSession.getMessage().contains("should contain an CMIS session"));
    }
}
