/*
 * Checks the read-only constructs: finding objects, walking folders, reading content, versions,
 * relationships and type definitions. Results given as iterators are drained through names. Where
 * a test does not assert order, as for children, names are compared as sets.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.fromValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import nl.quatevo.xill.api.components.MetaExpression;

import org.junit.Test;

public class NavigationConstructsTest extends CmisServerTestBase {

    @Test
    public void getObjectById() {
        String documentId = createDocument(folderId, "cmis:document", "a.txt", "a");

        MetaExpression document = object(documentId);

        assertEquals("a.txt", field(document, "cmis:name"));
        // paths is a LIST, so its string form is bracketed; the one path runs from the root
        // through the test folder.
        assertEquals("[/" + folderName + "/a.txt]", field(document, "paths"));
    }

    @Test
    public void getObjectByPath() {
        String documentId = createDocument(folderId, "cmis:document", "a.txt", "a");

        assertEquals(documentId, field(call(GetObjectByPathConstruct.class, session, fromValue("/" + folderName + "/a.txt")), "cmis:objectId"));
    }

    @Test
    public void getChildren() {
        createDocument(folderId, "cmis:document", "a.txt", "a");
        createFolder(folderId, "b");

        // Compared as sets, so the order in which children come back does not matter.
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "b")), new HashSet<>(names(call(GetChildrenConstruct.class, object(folderId)))));
    }

    private List<String> descendants(int maxDepth, String strategy) {
        // maxDepth goes in as a number and the strategy as the name of an IterationStrategy
        // constant; -1 asks for every level.
        return names(call(GetDescendantsConstruct.class, object(folderId), fromValue(maxDepth), fromValue(strategy)));
    }

    @Test
    public void getDescendantsInBothOrdersAndToAMaximumDepth() {
        String a = createFolder(folderId, "a");
        createDocument(a, "cmis:document", "a1", "a1");
        createDocument(createFolder(a, "b"), "cmis:document", "b1", "b1");

        // The tree is a holding a1 and b, with b holding b1. DEPTH puts a tree's children in front
        // of the pending deque, so each folder is followed by its own contents: a, a1, b, b1.
        assertEquals(Arrays.asList("a", "a1", "b", "b1"), descendants(-1, "DEPTH"));
        List<String> breadth = descendants(-1, "BREADTH");
        // BREADTH appends children to the deque's end. So a comes first and b1, the only item two
        // levels down, comes last. The order of a1 and b between them is not asserted, hence the
        // set.
        assertEquals(Arrays.asList("a", "b1"), Arrays.asList(breadth.get(0), breadth.get(3)));
        assertEquals(new HashSet<>(Arrays.asList("a1", "b")), new HashSet<>(breadth.subList(1, 3)));
        // A depth of 2 stops at a's children, leaving out b1.
        assertEquals(Arrays.asList("a", "a1", "b"), descendants(2, "DEPTH"));
    }

    @Test
    public void getContentWholeAndInPart() throws Exception {
        MetaExpression document = object(createDocument(folderId, "cmis:document", "a.txt", "0123456789"));

        assertEquals("0123456789", text(call(GetContentConstruct.class, document)));
        // Offset 2 and length 3 of "0123456789" give the characters at positions 2, 3 and 4:
        // "234".
        assertEquals("234", text(call(GetContentConstruct.class, document, fromValue(2), fromValue(3))));
    }

    @Test
    public void getRelationships() {
        String source = createDocument(folderId, "cmis:document", "source", "s");
        String target = createDocument(folderId, "cmis:document", "target", "t");
        call(CreateRelationshipConstruct.class, session, properties("cmis:relationship", "link", "cmis:sourceId", source, "cmis:targetId", target));
        MetaExpression document = object(target);

        MetaExpression relationships = call(GetRelationshipsConstruct.class, document);

        assertEquals(source, field(list(relationships).get(0), "cmis:sourceId"));
        // assertSame shows the construct stores the list it returns on the document under
        // "relationships".
        assertSame(relationships, map(document).get("relationships"));
    }

    @Test
    public void queryWithWhereClauseAndAllVersions() {
        String documentId = createDocument(folderId, "VersionableType", folderName, "v1");
        newVersion(fromValue(documentId), properties("VersionableType", folderName), "major", "v2");
        MetaExpression where = fromValue("cmis:name = '" + folderName + "'");

        // Both versions share the name. Without the flag the query finds only the latest version;
        // with true it finds both.
        assertEquals(1, names(call(QueryConstruct.class, session, fromValue("VersionableType"), where)).size());
        assertEquals(2, names(call(QueryConstruct.class, session, fromValue("VersionableType"), where, fromValue(true))).size());
    }

    @Test
    public void getAllVersionsOfAnObjectAndById() {
        String documentId = createDocument(folderId, "VersionableType", "v.txt", "v1");
        newVersion(fromValue(documentId), properties("VersionableType", "v.txt"), "major", "v2");

        assertEquals(2, list(call(GetAllVersionsConstruct.class, object(documentId))).size());
        List<MetaExpression> versions = list(call(GetAllVersionsByIdConstruct.class, session, fromValue(documentId)));
        // Versions come newest first: the major version made by newVersion is 2.0, and the first
        // one is 1.0.
        assertEquals(Arrays.asList("2.0", "1.0"), Arrays.asList(field(versions.get(0), "cmis:versionLabel"), field(versions.get(1), "cmis:versionLabel")));
    }

    @Test
    public void getTypeDefinition() {
        MetaExpression type = call(GetTypeDefinitionConstruct.class, session, fromValue("cmis:folder"));

        assertEquals("cmis:folder", field(type, "id"));
        // properties is a LIST of property definitions, each an OBJECT with an id; cmis:name must
        // be among those of cmis:folder.
        assertEquals(true, list(map(type).get("properties")).stream().anyMatch(p -> field(p, "id").equals("cmis:name")));
    }
}
