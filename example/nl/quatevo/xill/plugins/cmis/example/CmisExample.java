/*
 * Drives a CMIS server from start to finish: it opens a session, reads the repository info,
 * creates a folder under the root, uploads the given file as a document, lists the folder's
 * children, prints the last child's content, queries cmis:document and closes the session. Each
 * step goes through call, which asks the shared Guice injector for a construct, prepares it with a
 * fresh context and processes the arguments in the order the construct expects. The session
 * expression from the first step is passed to each later one, so it must open first and close
 * last.
 */
package nl.quatevo.xill.plugins.cmis.example;

import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.emptyList;
import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.fromValue;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.components.MetaExpressionIterator;
import nl.quatevo.xill.api.construct.Construct;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.io.SimpleIOStream;
import nl.quatevo.xill.plugins.cmis.CmisXillPlugin;
import nl.quatevo.xill.plugins.cmis.constructs.*;

/**
 * Does the host's part: creates the constructs through Guice from CmisXillPlugin, as the platform does, and runs a
 * robot's work through them. Arguments: the browser binding URL of a CMIS server, and a local file to store.
 */
public class CmisExample {
    /**
     * Built once, at class load, from the plug-in's module; every call resolves its construct from
     * this one injector.
     */
    private static final Injector INJECTOR = Guice.createInjector(new CmisXillPlugin());

    private static MetaExpression call(String name, Class<? extends Construct> construct, MetaExpression... arguments) {
        // Each call gets a new ConstructContext, so nothing from a previous construct's
        // preparation carries over.
        MetaExpression result = INJECTOR.getInstance(construct).prepareProcess(new ConstructContext()).process(arguments);
        System.out.println("Cmis." + name + " -> " + result);
        return result;
    }

    /** Loops over the iterator that a construct returns, as the host does, and gives the last object. */
    private static MetaExpression loop(String name, MetaExpression expression) {
        // The iterator lives in the expression's meta, not in its value; if it has no items,
        // object stays null and null is returned.
        Iterator<MetaExpression> iterator = expression.getMeta(MetaExpressionIterator.class);
        MetaExpression object = null;
        while (iterator.hasNext()) {
            object = iterator.next();
            // Each item must be an OBJECT expression, since field casts its value to a map; an
            // item without cmis:name prints null.
            System.out.println("  " + name + ": " + field(object, "cmis:name"));
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    private static MetaExpression field(MetaExpression object, String key) {
        // The unchecked cast needs a map with string keys as the value; get gives null for a key
        // the map lacks.
        return ((Map<String, MetaExpression>) object.getValue()).get(key);
    }

    private static MetaExpression properties(String typeId, String name) {
        // A LinkedHashMap keeps cmis:objectTypeId before cmis:name in the OBJECT expression that
        // is built.
        LinkedHashMap<String, MetaExpression> properties = new LinkedHashMap<>();
        properties.put("cmis:objectTypeId", fromValue(typeId));
        properties.put("cmis:name", fromValue(name));
        return fromValue(properties);
    }

    public static void main(String[] args) throws Exception {
        // Both arguments are required; with fewer, args[0] or args[1] throws
        // ArrayIndexOutOfBoundsException.
        String url = args[0];
        File file = new File(args[1]);

        MetaExpression session = call("openSession", OpenSessionConstruct.class,
                fromValue("browser"), fromValue(url), fromValue("admin"), fromValue("admin"));
        MetaExpression info = call("getRepositoryInfo", GetRepositoryInfoConstruct.class, session);
        // The parent is the repository's root folder id from the info map, and the millisecond
        // suffix gives each run a different folder name.
        MetaExpression folderId = call("createFolder", CreateFolderConstruct.class, session, field(info, "rootFolderId"),
                properties("cmis:folder", "example-" + System.currentTimeMillis()));
        // The file stream has to stay open until createDocument has read it, and
        // try-with-resources closes it right after.
        try (InputStream in = new FileInputStream(file)) {
            MetaExpression stream = call("contentStream", ContentStreamConstruct.class,
                    fromValue(new SimpleIOStream(in, file.getPath())), fromValue(file.getName()), fromValue(file.length()), fromValue("text/plain"));
            // cmis:document is not versionable here, so its versioning state is "none"
            call("createDocument", CreateDocumentConstruct.class, session, folderId, stream, properties("cmis:document", file.getName()),
                    emptyList(), fromValue("none"));
        }
        // The folder is fetched as an object expression so that getChildren receives an object and
        // not just its id.
        MetaExpression folder = call("getObjectById", GetObjectByIdConstruct.class, session, folderId);
        // The folder was created empty, so its last and only child is the document just stored.
        MetaExpression document = loop("child", call("getChildren", GetChildrenConstruct.class, folder));
        MetaExpression content = call("getContent", GetContentConstruct.class, document);
        // The content is read as binary and decoded as UTF-8, which fits the text/plain type given
        // at upload.
        try (InputStream in = content.getBinaryValue().getInputStream()) {
            System.out.println("  text: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        loop("document", call("query", QueryConstruct.class, session, fromValue("cmis:document")));
        call("closeSession", CloseSessionConstruct.class, session);
    }
}
