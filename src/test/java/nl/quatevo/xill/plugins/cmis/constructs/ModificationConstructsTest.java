/*
 * Checks the constructs that create, change and delete objects, and reads each result back through
 * a fresh object(id) call. The create constructs return the new id as a String, and the tests
 * chain these ids. A relationship needs its source and target created first, and insertDocument's
 * RELATIONSHIP case links the document and folder it has just inserted.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.NULL;
import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.emptyList;
import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.fromValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.errors.OperationFailedException;
import nl.quatevo.xill.plugins.cmis.data.CmisObjectMeta;

import org.junit.Test;

public class ModificationConstructsTest extends CmisServerTestBase {

    @Test
    public void createDocumentFromContentPropertiesAndContentStream() throws Exception {
        // ContentProperties builds the properties OBJECT from a type, a name and a third value,
        // which the document later shows as cmis:description.
        MetaExpression properties = call(ContentPropertiesConstruct.class, fromValue("cmis:document"), fromValue("a.txt"), fromValue("a text"));

        // After the session come the parent folder, the content stream, the properties, an empty
        // ACE list and the versioning state none.
        String documentId = call(CreateDocumentConstruct.class, session, fromValue(folderId), stream("a.txt", "the text"), properties,
                emptyList(), fromValue("none")).getStringValue();

        MetaExpression document = object(documentId);
        assertEquals("a text", field(document, "cmis:description"));
        // GetContent gives a stream expression, which text reads back as UTF-8.
        assertEquals("the text", text(call(GetContentConstruct.class, document)));
    }

    @Test
    public void createFolder() {
        MetaExpression folder = object(createFolder(folderId, "sub"));

        assertEquals(Arrays.asList("cmis:folder", folderId), Arrays.asList(field(folder, "cmis:baseTypeId"), field(folder, "cmis:parentId")));
    }

    @Test
    public void createItem() {
        // The type given is MyItemType, yet the base type read back is cmis:item, which shows what
        // kind of object was made.
        String itemId = call(CreateItemConstruct.class, session, fromValue(folderId), properties("MyItemType", "item")).getStringValue();

        assertEquals("cmis:item", field(object(itemId), "cmis:baseTypeId"));
    }

    @Test
    public void createRelationship() {
        String source = createFolder(folderId, "source");
        String target = createFolder(folderId, "target");

        // No parent folder is passed; the relationship's ends go in as the cmis:sourceId and
        // cmis:targetId properties.
        String relationshipId = call(CreateRelationshipConstruct.class, session,
                properties("cmis:relationship", "link", "cmis:sourceId", source, "cmis:targetId", target)).getStringValue();

        assertEquals(target, field(object(relationshipId), "cmis:targetId"));
    }

    private String insert(String insertAs, MetaExpression properties) {
        // The content stream is NULL. The last argument is the name of the kind to create, one of
        // DOCUMENT, FOLDER, ITEM and RELATIONSHIP.
        return call(InsertDocumentConstruct.class, session, fromValue(folderId), NULL, properties, emptyList(),
                fromValue("none"), NULL, fromValue(insertAs)).getStringValue();
    }

    @Test
    public void insertDocumentAsEachKind() {
        String document = insert("DOCUMENT", properties("cmis:document", "doc"));
        String folder = insert("FOLDER", properties("cmis:folder", "folder"));
        String item = insert("ITEM", properties("cmis:item", "item"));
        // Created last because it links the document and folder inserted just before.
        String relationship = insert("RELATIONSHIP", properties("cmis:relationship", "rel", "cmis:sourceId", document, "cmis:targetId", folder));

        assertEquals(Arrays.asList("cmis:document", "cmis:folder", "cmis:item", "cmis:relationship"), Arrays.asList(
                field(object(document), "cmis:baseTypeId"), field(object(folder), "cmis:baseTypeId"),
                field(object(item), "cmis:baseTypeId"), field(object(relationship), "cmis:baseTypeId")));
    }

    @Test
    public void updatePropertiesOfAnObjectAndById() {
        String documentId = createDocument(folderId, "cmis:document", "a.txt", "a");

        // The first update targets an object expression and the second a bare id string, so both
        // forms of target are covered.
        MetaExpression updated = call(UpdatePropertiesConstruct.class, session, object(documentId), properties("cmis:document", "b.txt"));
        assertEquals("b.txt", field(updated, "cmis:name"));
        updated = call(UpdatePropertiesConstruct.class, session, fromValue(documentId), properties("cmis:document", "c.txt"));
        assertEquals("c.txt", field(updated, "cmis:name"));
    }

    @Test
    public void bulkUpdatePropertiesOfSeveralObjects() {
        String first = createDocument(folderId, "cmis:document", "first", "1");
        String second = createDocument(folderId, "cmis:document", "second", "2");
        LinkedHashMap<String, MetaExpression> description = new LinkedHashMap<>();
        description.put("cmis:description", fromValue("bulk"));

        // The list mixes an object expression and a bare id; results must hold one entry per
        // object.
        List<MetaExpression> results = list(call(BulkUpdatePropertiesConstruct.class, session,
                fromValue(Arrays.asList(object(first), fromValue(second))), fromValue(description)));

        assertEquals(2, results.size());
        // Read through RefreshObject so the description is fetched from the server after the bulk
        // update.
        assertEquals("bulk", field(call(RefreshObjectConstruct.class, object(first)), "cmis:description"));
        assertEquals("bulk", field(call(RefreshObjectConstruct.class, object(second)), "cmis:description"));
    }

    @Test
    public void deleteObject() {
        String documentId = createDocument(folderId, "cmis:document", "a.txt", "a");

        assertSame(NULL, call(DeleteObjectConstruct.class, session, fromValue(documentId)));
        // Reading a deleted id fails with OperationFailedException, as ErrorPathsTest shows for an
        // unknown id.
        assertThrows(OperationFailedException.class, () -> object(documentId));
    }

    @Test
    public void deleteTree() {
        createDocument(createFolder(folderId, "sub"), "cmis:document", "a.txt", "a");

        // An empty list is expected back; OpenCMIS deleteTree returns the ids it could not delete.
        // The test folder itself is removed too, so the next read fails.
        assertEquals(0, list(call(DeleteTreeConstruct.class, session, fromValue(folderId))).size());
        assertThrows(OperationFailedException.class, () -> object(folderId));
    }

    @Test
    public void decorateAddsFieldsAndKeepsTheObject() {
        MetaExpression folder = object(folderId);
        LinkedHashMap<String, MetaExpression> extra = new LinkedHashMap<>();
        extra.put("note", fromValue("decorated"));

        MetaExpression decorated = call(DecorateConstruct.class, folder, fromValue(extra));

        assertEquals(Arrays.asList("decorated", folderName), Arrays.asList(field(decorated, "note"), field(decorated, "cmis:name")));
        // Decorate keeps the same CmisObject on the new expression, so later constructs act on the
        // same OpenCMIS object.
        assertSame(CmisObjectMeta.extract(folder), CmisObjectMeta.extract(decorated));
    }
}
