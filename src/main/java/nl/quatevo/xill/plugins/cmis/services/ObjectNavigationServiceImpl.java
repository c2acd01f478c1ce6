/*
 * Looks up CMIS objects through a session and navigates from them: by path or id, to children,
 * content streams, relationships, query results, versions and folder descendants. Each method
 * unwraps the session or object stored as metadata on an incoming expression and calls OpenCMIS.
 * It then wraps each resulting object with the same session metadata, so later calls can keep
 * navigating from it. Children, queries and descendants come back as a labelled string expression
 * with an iterator stored as metadata, so items are produced as that iterator is walked.
 * Relationships are collected into a list up front.
 */
package nl.quatevo.xill.plugins.cmis.services;

import com.google.inject.Singleton;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import nl.quatevo.xill.api.components.ExpressionBuilderHelper;
import nl.quatevo.xill.api.components.ExpressionDataType;
import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.components.MetaExpressionIterator;
import nl.quatevo.xill.api.errors.InvalidUserInputException;
import nl.quatevo.xill.api.errors.RobotRuntimeException;
import nl.quatevo.xill.api.io.SimpleIOStream;
import nl.quatevo.xill.plugins.cmis.data.CmisObjectMeta;
import nl.quatevo.xill.plugins.cmis.data.CmisSessionMeta;
import nl.quatevo.xill.plugins.cmis.data.TreeIterator;
import nl.quatevo.xill.plugins.cmis.util.CmisUtils;

import org.apache.chemistry.opencmis.client.api.CmisObject;
import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.FileableCmisObject;
import org.apache.chemistry.opencmis.client.api.Folder;
import org.apache.chemistry.opencmis.client.api.ObjectId;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.enums.RelationshipDirection;

/**
 * The implementation of the {@link ObjectNavigationService}.
 */
@Singleton
public class ObjectNavigationServiceImpl extends AbstractCmisService implements ObjectNavigationService {

    @Override
    public MetaExpression getObjectByPath(MetaExpression sessionExpression, MetaExpression pathExpression) {
        // A path that is not a single value, or is blank after trimming such as "   ", is rejected
        // before the server is contacted.
        if (pathExpression.getType() != ExpressionDataType.ATOMIC || pathExpression.getStringValue().trim().isEmpty()) {
            throw new RobotRuntimeException("The path must be a non empty string");
        }

        // The found object is wrapped with the session metadata taken from the same expression, so
        // methods called on the result reach the same session.
        return CmisObjectMeta.createExpression(
                CmisSessionMeta.extractSession(sessionExpression)
                        .getObjectByPath(pathExpression.getStringValue())
                ,
                CmisSessionMeta.extractMeta(sessionExpression));
    }

    @Override
    public MetaExpression getObjectById(MetaExpression sessionExpression, MetaExpression objectIdExpression) {
        CmisSessionMeta sessionMeta = CmisSessionMeta.extractMeta(sessionExpression);
        Session session = sessionMeta.getSession();
        // The id string is only wrapped with createObjectId before the lookup; no check on the id
        // is done here.
        return CmisObjectMeta.createExpression(
                session.getObject(session.createObjectId(objectIdExpression.getStringValue())),
                sessionMeta);
    }

    @Override
    public MetaExpression getChildren(MetaExpression cmisObjectExpression) {
        CmisObjectMeta meta = CmisObjectMeta.extractMeta(cmisObjectExpression);
        CmisObject obj = meta.getObject();
        CmisSessionMeta sessionMeta = meta.getSessionMeta();
        //Don't return null when children do not exist: non-folders get an empty iterator
        MetaExpression ret = ExpressionBuilderHelper.fromValue("Children of " + obj.getId());

        // The returned value is a label such as "Children of 123" with the iterator stored as
        // metadata. For a folder, each child is wrapped with the parent's session metadata as it
        // is reached.
        if (obj instanceof Folder) {
            ret.storeMeta(new MetaExpressionIterator<>(
                    ((Folder) obj).getChildren().iterator(),
                    c -> CmisObjectMeta.createExpression(c, sessionMeta)));
        } else {
            // Anything other than a folder gets an iterator over an empty list, so callers can
            // loop the same way and simply see no items; the mapping function is never called.
            ret.storeMeta(new MetaExpressionIterator(
                    new ArrayList<CmisObject>(0).iterator(),
                    e -> ExpressionBuilderHelper.NULL));
        }

        return ret;
    }

    @Override
    public MetaExpression getDocumentStream(MetaExpression cmisDocumentExpression, MetaExpression offset, MetaExpression length) {
        CmisObject cmisObject = CmisObjectMeta.extract(cmisDocumentExpression);
        if (cmisObject instanceof Document) {
            Document cmisDocument = (Document) cmisObject;
            // A null offset or length stays null, so OpenCMIS starts at the beginning or reads to
            // the end. Numbers are truncated to a long, so 10.7 becomes 10.
            BigInteger offsetValue = offset.isNull() ? null : BigInteger.valueOf(offset.getNumberValue().longValue());
            BigInteger lengthValue = length.isNull() ? null : BigInteger.valueOf(length.getNumberValue().longValue());

            ContentStream contentStream = cmisDocument.getContentStream(offsetValue, lengthValue);
            // A document without content gives a null stream and falls through to the NULL result,
            // as does any object that is not a document.
            if (contentStream != null) {
                return ExpressionBuilderHelper.fromValue(new SimpleIOStream(contentStream.getStream(), "CMIS Document: " + cmisDocument.getContentStreamFileName()));
            }
        }
        return ExpressionBuilderHelper.NULL;
    }

    @Override
    public MetaExpression getRelations(MetaExpression cmisObjectExpression) {
        CmisObjectMeta objMeta = CmisObjectMeta.extractMeta(cmisObjectExpression);
        CmisObject obj = objMeta.getObject();
        Session session = objMeta.getSessionMeta().getSession();

        // Asks for relationships in either direction, including subtypes and with no type filter.
        // Each relationship becomes a map expression, and all of them are collected into one list.
        MetaExpression relationsExpression = ExpressionBuilderHelper.fromValue(StreamSupport.stream(
                session.getRelationships(session.createObjectId(obj.getId()),
                        true, RelationshipDirection.EITHER, null,
                        session.createOperationContext()
                ).spliterator(), false)
                .map(r -> ExpressionBuilderHelper.fromValue(CmisXillBridge.toXillMap(r)))
                .collect(Collectors.toList()));

        ((LinkedHashMap<String, MetaExpression>) cmisObjectExpression.getValue()).put("relationships", relationsExpression);
        // Besides being returned, the list has been put under the "relationships" key of the
        // object's own map value, so the passed-in object expression now carries it too.
        return relationsExpression;
    }

    @Override
    public MetaExpression queryObjects(MetaExpression sessionExpression,
                                       MetaExpression typeIdExpression,
                                       MetaExpression whereExpression,
                                       MetaExpression fetchAllVersionsExpression) {
        CmisSessionMeta sessionMeta = CmisSessionMeta.extractMeta(sessionExpression);
        Session session = sessionMeta.getSession();

        String typeId = typeIdExpression.getStringValue();
        String whereClause = whereExpression.getStringValue();
        boolean fetchAllVersions = fetchAllVersionsExpression.getBooleanValue();

        // The label records the query, for example "type = cmis:document; where = cmis:name LIKE
        // 'a%'; fetchAllVersions = false", and only serves as the displayed value of the iterator
        // expression.
        MetaExpression queryResultListExpression = ExpressionBuilderHelper
                .fromValue(String.format("Object query: type = %s; where = %s; fetchAllVersions = %b",
                        typeId, whereClause, fetchAllVersions));

        // The query is not read to the end here; the OpenCMIS iterable fetches pages from the
        // server as the stored iterator advances.
        Iterator<CmisObject> queryResult = session.queryObjects(
                typeId,
                whereClause,
                fetchAllVersions,
                session.createOperationContext()
        ).iterator();

        queryResultListExpression.storeMeta(new MetaExpressionIterator<>(queryResult, o -> CmisObjectMeta.createExpression(o, sessionMeta)));

        return queryResultListExpression;
    }

    @Override
    public MetaExpression getAllVersions(MetaExpression cmisDocumentExpression) {
        CmisObjectMeta objMeta = CmisObjectMeta.extractMeta(cmisDocumentExpression);
        CmisObject obj = objMeta.getObject();

        // Only documents have versions; folders and other objects give an empty list rather than
        // an error.
        if (obj instanceof Document) {
            return CmisUtils.makeLIST(((Document) obj).getAllVersions(), d -> CmisObjectMeta.createExpression(d, objMeta.getSessionMeta()));
        }
        return ExpressionBuilderHelper.emptyList();
    }

    @Override
    public MetaExpression getAllVersions(MetaExpression sessionExpression, MetaExpression objectIdExpression) {
        CmisSessionMeta sessionMeta = CmisSessionMeta.extractMeta(sessionExpression);
        Session session = sessionMeta.getSession();
        ObjectId objId = session.createObjectId(objectIdExpression.getStringValue());

        // Loads the object by id and delegates to the single-argument overload, so an id of a
        // non-document also gives an empty list.
        return getAllVersions(CmisObjectMeta
                .createExpression(
                        session.getObject(objId),
                        sessionMeta
                )
        );
    }

    @Override
    public MetaExpression openFolderDescendantIterator(MetaExpression folderExpression, MetaExpression depthExpression, MetaExpression strategyExpression) {
        CmisObjectMeta folderMeta = CmisObjectMeta.extractMeta(folderExpression);
        CmisSessionMeta sessionMeta = folderMeta.getSessionMeta();
        // The check happens before any server call. Anything but a folder is reported together
        // with the object expression's string value.
        if (!(folderMeta.getObject() instanceof Folder)) {
            throw new InvalidUserInputException("the parameter cmisFolder should contain a CMIS folder", folderExpression.getStringValue(), "a CMIS folder");
        }
        Folder folder = (Folder) folderMeta.getObject();
        // The depth is truncated to an int and passed as given to getDescendants.
        int maxDepth = depthExpression.getNumberValue().intValue();
        Function<Object, MetaExpression> transformer = o -> CmisObjectMeta.createExpression((FileableCmisObject) o, sessionMeta);

        // The label shows the depth and folder path, for example "Descendants(2)[/Sites".
        MetaExpression treeIteratorExpression = ExpressionBuilderHelper.fromValue("Descendants("
                + maxDepth + ")[" + folder.getPath());

        // The strategy name must match an IterationStrategy constant exactly, or Enum.valueOf
        // throws. The chosen strategy and the descendant trees go to TreeIterator, and the
        // transformer wraps each node with the folder's session metadata.
        treeIteratorExpression.storeMeta(new MetaExpressionIterator(new TreeIterator(folder.getDescendants(maxDepth).iterator(), TreeIterator.IterationStrategy.valueOf(strategyExpression.getStringValue()).getStrategy()), transformer));
        return treeIteratorExpression;
    }
}
