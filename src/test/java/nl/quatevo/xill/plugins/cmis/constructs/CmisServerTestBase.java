/*
 * Lets the construct tests run a construct the way the host does, with helpers that build inputs
 * and unpack results. Before each test, openSessionAndFolder opens a browser-binding session as
 * admin on repository A1. It also creates a uniquely named folder under the root, and every helper
 * and test then relies on the session and ids it stores. Helpers such as createDocument and
 * newVersion chain the stream and properties helpers into one construct call and return the new
 * object's id as a String.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.emptyList;
import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.fromValue;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.components.MetaExpressionIterator;
import nl.quatevo.xill.api.construct.Construct;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.io.SimpleIOStream;
import nl.quatevo.xill.plugins.cmis.CmisXillPlugin;

import org.junit.Before;

/**
 * Runs the constructs as the host does, from the injector of CmisXillPlugin, against the OpenCMIS InMemory server
 * that cmis-server.sh starts on 127.0.0.1, port CMIS_PORT (default 8089). Each test works in a new folder.
 */
public abstract class CmisServerTestBase {
    /**
     * The binding path is appended to this base, so the session URL ends in /inmemory/browser.
     */
    protected static final String SERVER = "http://127.0.0.1:" + System.getenv().getOrDefault("CMIS_PORT", "8089") + "/inmemory/";
    /**
     * Id of the repository's root folder, the parent of each test's own folder.
     */
    protected static final String ROOT_FOLDER_ID = "100";
    /**
     * Static and final, so the plugin module is configured once and shared by every subclass in
     * the run.
     */
    private static final Injector INJECTOR = Guice.createInjector(new CmisXillPlugin());

    protected MetaExpression session;
    protected String folderName;
    protected String folderId;

    @Before
    public void openSessionAndFolder() {
        session = call(OpenSessionConstruct.class, fromValue("browser"), fromValue(SERVER + "browser"), fromValue("admin"), fromValue("admin"), fromValue("A1"));
        // A random UUID in the name keeps the folders of different tests and runs from clashing
        // under the root.
        folderName = "test-" + UUID.randomUUID();
        folderId = createFolder(ROOT_FOLDER_ID, folderName);
    }

    protected static MetaExpression call(Class<? extends Construct> construct, MetaExpression... arguments) {
        // Each call prepares a new process with a fresh ConstructContext and passes the arguments
        // by position, so they must follow the construct's parameter order. Any exception thrown
        // reaches the test unchanged.
        return INJECTOR.getInstance(construct).prepareProcess(new ConstructContext()).process(arguments);
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, MetaExpression> map(MetaExpression expression) {
        // Unchecked cast: throws ClassCastException when the expression holds no Map, for example
        // when a construct returned a LIST.
        return (Map<String, MetaExpression>) expression.getValue();
    }

    @SuppressWarnings("unchecked")
    protected static List<MetaExpression> list(MetaExpression expression) {
        // Unchecked cast: throws ClassCastException when the expression's value is not a List.
        return (List<MetaExpression>) expression.getValue();
    }

    protected static String field(MetaExpression object, String key) {
        // Throws NullPointerException when the key is absent; a LIST value gives its bracketed
        // string form.
        return map(object).get(key).getStringValue();
    }

    /** @return the cmis:name of each object that the iterator stored on the expression gives */
    protected static List<String> names(MetaExpression iteratorExpression) {
        // The iterator is read from the expression's meta, not its value, and is drained here, so
        // the same expression cannot be listed twice.
        Iterator<MetaExpression> iterator = iteratorExpression.getMeta(MetaExpressionIterator.class);
        List<String> names = new ArrayList<>();
        iterator.forEachRemaining(o -> names.add(field(o, "cmis:name")));
        return names;
    }

    /** @return an OBJECT of the type id, the name and further pairs of property id and String, Number or Boolean */
    protected static MetaExpression properties(String typeId, String name, Object... more) {
        LinkedHashMap<String, MetaExpression> properties = new LinkedHashMap<>();
        properties.put("cmis:objectTypeId", fromValue(typeId));
        properties.put("cmis:name", fromValue(name));
        // Reads more two at a time, so its length must be even; an odd count throws
        // ArrayIndexOutOfBoundsException at more[i + 1]. For example,
        // properties("cmis:relationship", "link", "cmis:sourceId", source) adds one extra entry.
        for (int i = 0; i < more.length; i += 2) {
            Object value = more[i + 1];
            // Strings and Booleans keep their type; any other value is cast to Number, so another
            // type throws ClassCastException.
            properties.put((String) more[i], value instanceof String ? fromValue((String) value)
                    : value instanceof Boolean ? fromValue((boolean) value) : fromValue((Number) value));
        }
        return fromValue(properties);
    }

    protected static MetaExpression stream(String name, String text) {
        // The length passed is the UTF-8 byte count, not the character count, so non-ASCII text
        // still matches the stream.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return call(ContentStreamConstruct.class, fromValue(new SimpleIOStream(new ByteArrayInputStream(bytes), name)),
                fromValue(name), fromValue(bytes.length), fromValue("text/plain"));
    }

    protected static String text(MetaExpression streamExpression) throws IOException {
        // Closes the stream after reading and decodes it as UTF-8, the charset stream writes with.
        try (InputStream in = streamExpression.getBinaryValue().getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected String createFolder(String parentId, String name) {
        return call(CreateFolderConstruct.class, session, fromValue(parentId), properties("cmis:folder", name)).getStringValue();
    }

    /** Creates a document of the type with the text as content; a VersionableType one as a major version. */
    protected String createDocument(String parentId, String typeId, String name, String text) {
        // VersionableType documents start as a major version, so the version tests have a 1.0 to
        // build on; other types get "none".
        return call(CreateDocumentConstruct.class, session, fromValue(parentId), stream(name, text), properties(typeId, name),
                emptyList(), fromValue(typeId.equals("VersionableType") ? "major" : "none")).getStringValue();
    }

    /** Creates a new version of the previous one, with the text as content. */
    protected String newVersion(MetaExpression previousVersion, MetaExpression properties, String versioningState, String text) {
        // The new version is filed in the test folder and the previous version goes last. The
        // versioningState is passed through as given, so tests can send states the construct must
        // refuse.
        return call(CreateDocumentConstruct.class, session, fromValue(folderId), stream("version.txt", text), properties,
                emptyList(), fromValue(versioningState), previousVersion).getStringValue();
    }

    protected MetaExpression object(String id) {
        return call(GetObjectByIdConstruct.class, session, fromValue(id));
    }
}
