/*
 * Drives constructs into failure and checks the exception type, its cause and a fragment of its
 * message. Refusals raised while the operation runs go through assertRefusedInOperation. Others,
 * such as an unknown session setting, are expected as a bare InvalidUserInputException. The last
 * test starts a local HTTP server that answers 503, to count the requests a failing session open
 * makes.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.fromValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.errors.InvalidUserInputException;
import nl.quatevo.xill.api.errors.OperationFailedException;

import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisServiceUnavailableException;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * The user's mistakes that the code checks, and remote failures. A mistake found inside processOperation reaches the
 * robot as an OperationFailedException caused by the InvalidUserInputException.
 */
public class ErrorPathsTest extends CmisServerTestBase {

    /**
     * Demands the exact cause class, so a subclass of InvalidUserInputException would fail. The
     * message is used as the failure text, so changed wording shows what came back.
     */
    private static void assertRefusedInOperation(ThrowingRunnable call, String reason) {
        OperationFailedException e = assertThrows(OperationFailedException.class, call);
        assertEquals(InvalidUserInputException.class, e.getCause().getClass());
        assertTrue(e.getMessage(), e.getMessage().contains(reason));
    }

    @Test
    public void userMistakesChecked() {
        // The webservices binding is refused during the operation, so it arrives wrapped. In
        // OfflineConstructsTest, soap arrives as a bare InvalidUserInputException instead.
        assertRefusedInOperation(() -> call(OpenSessionConstruct.class, fromValue("webservices"), fromValue(SERVER + "services11"),
                fromValue("admin"), fromValue("admin"), fromValue("A1")), "binding not supported");
        LinkedHashMap<String, MetaExpression> unknown = new LinkedHashMap<>();
        unknown.put("NO_SUCH_SETTING", fromValue("x"));
        // Expected unwrapped, so this key check happens outside processOperation.
        assertThrows(InvalidUserInputException.class, () -> call(SetSessionContextConstruct.class, session, fromValue(unknown)));
        assertRefusedInOperation(() -> call(CreateFolderConstruct.class, session, fromValue(folderId),
                properties("cmis:folder", "f", "no:such", "x")), "is unknown to the Type Service");
        assertRefusedInOperation(() -> call(GetTypeDefinitionConstruct.class, session, fromValue("no:such")), "the requested typeId does not exist");
    }

    @Test
    public void newVersionMistakesChecked() {
        // A folder id given as the previous version is refused, since only a cmis:document
        // descendant can take a new version.
        assertRefusedInOperation(() -> newVersion(fromValue(folderId), properties("cmis:document", "d"), "major", "v2"),
                "The previous version must be a cmis:document descendant");
        String documentId = createDocument(folderId, "VersionableType", "doc", "v1");
        // A valid previous version with the state checkedout is still refused; the other tests
        // pass major.
        assertRefusedInOperation(() -> newVersion(fromValue(documentId), properties("VersionableType", "doc"), "checkedout", "v2"),
                "only MAJOR and MINOR versioning states are possible");
    }

    @Test
    public void remoteFailureNamesTheOperation() {
        // The id does not exist, so the server's CmisObjectNotFoundException is kept as the cause
        // and the message names the operation that failed.
        OperationFailedException e = assertThrows(OperationFailedException.class, () -> object("no-such-object"));

        assertTrue(e.getMessage(), e.getMessage().contains("request object by id from remote CMIS service"));
        assertEquals(CmisObjectNotFoundException.class, e.getCause().getClass());
    }

    @Test
    public void unavailableServiceRetriedUpToMaxRepeats() throws IOException {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back later with
        // getAddress().getPort().
        HttpServer unavailable = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        unavailable.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Each request is counted before the reply; -1 sends 503 with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        unavailable.start();
        try {
            OperationFailedException e = assertThrows(OperationFailedException.class, () -> call(OpenSessionConstruct.class, fromValue("browser"),
                    fromValue("http://127.0.0.1:" + unavailable.getAddress().getPort() + "/"), fromValue("admin"), fromValue("admin"), fromValue("A1")));

            assertEquals(CmisServiceUnavailableException.class, e.getCause().getClass());
            // One first attempt plus MAX_REPEATS retries; were MAX_REPEATS 2, three requests would
            // be expected.
            assertEquals(1 + AbstractCmisConstruct.MAX_REPEATS, requests.get());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server bound to its
            // port.
            unavailable.stop(0);
        }
    }
}
