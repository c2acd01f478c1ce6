package nl.quatevo.xill.plugins.cmis.constructs;

import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.NULL;
import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.fromValue;
import static nl.quatevo.xill.plugins.cmis.constructs.CmisServerTestBase.call;
import static nl.quatevo.xill.plugins.cmis.constructs.CmisServerTestBase.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.util.Map;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.errors.InvalidUserInputException;
import nl.quatevo.xill.api.io.SimpleIOStream;

import org.junit.Test;

/**
 * The constructs that need no server, created by Guice from CmisXillPlugin, and the user's mistakes that the
 * constructs catch before they call one.
 */
public class OfflineConstructsTest {
    @Test
    public void contentPropertiesComposesTheBasicProperties() {
        Map<String, MetaExpression> properties = map(call(ContentPropertiesConstruct.class,
                fromValue("cmis:document"), fromValue("a.txt"), fromValue("a text")));

        assertEquals("{cmis:objectTypeId=cmis:document, cmis:name=a.txt, cmis:description=a text}", properties.toString());
    }

    @Test
    public void contentStreamComposesTheStreamInfo() {
        MetaExpression stream = fromValue(new SimpleIOStream(new ByteArrayInputStream(new byte[3]), "three bytes"));
        Map<String, MetaExpression> info = map(call(ContentStreamConstruct.class, stream, fromValue("a.bin"), fromValue(3), fromValue("application/octet-stream")));

        assertSame(stream, info.get("fileStream"));
        assertEquals("a.bin", info.get("cmis:contentStreamFileName").getStringValue());
        assertEquals(3, info.get("cmis:contentStreamLength").getNumberValue());
        assertEquals("application/octet-stream", info.get("cmis:contentStreamMimeType").getStringValue());
    }

    @Test
    public void userMistakesAreRefused() {
        assertThrows("without input stream", InvalidUserInputException.class,
                () -> call(ContentStreamConstruct.class, fromValue("not a stream"), fromValue("a.txt"), NULL, fromValue("text/plain")));
        assertThrows("empty parameter", InvalidUserInputException.class,
                () -> call(ContentPropertiesConstruct.class, fromValue(" "), fromValue("a"), fromValue("b")));
        assertThrows("not in the allowed list", InvalidUserInputException.class,
                () -> call(OpenSessionConstruct.class, fromValue("soap"), fromValue("http://127.0.0.1/"), fromValue("u"), fromValue("p")));
        InvalidUserInputException noSession = assertThrows(InvalidUserInputException.class,
                () -> call(CloseSessionConstruct.class, fromValue("no session")));
        assertEquals(true, noSession.getMessage().contains("should contain an CMIS session"));
    }
}
