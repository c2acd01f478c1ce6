package nl.quatevo.xill.plugins.cmis.services;

import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.biesaart.utils.Log;

import nl.quatevo.xill.api.components.ExpressionBuilderHelper;
import nl.quatevo.xill.api.components.ExpressionDataType;
import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.errors.InvalidUserInputException;
import nl.quatevo.xill.api.errors.OperationFailedException;
import nl.quatevo.xill.plugins.cmis.data.CmisObjectMeta;
import nl.quatevo.xill.plugins.cmis.data.CmisSessionMeta;
import nl.quatevo.xill.plugins.cmis.data.InsertDocumentCreateAs;
import nl.quatevo.xill.plugins.cmis.services.settings.OverrideAclInheritanceSetting;
import nl.quatevo.xill.plugins.cmis.services.settings.OverrideAclInheritanceSettings;
import nl.quatevo.xill.plugins.cmis.services.strategies.NewVersionSameNameStrategies;
import nl.quatevo.xill.plugins.cmis.services.strategies.NewVersionSameNameStrategy;
import nl.quatevo.xill.plugins.cmis.services.strategies.NewVersionStrategies;
import nl.quatevo.xill.plugins.cmis.services.strategies.NewVersionStrategy;
import nl.quatevo.xill.plugins.cmis.util.CmisUtils;

import org.apache.chemistry.opencmis.client.api.CmisObject;
import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.ObjectFactory;
import org.apache.chemistry.opencmis.client.api.ObjectId;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.data.Ace;
import org.apache.chemistry.opencmis.commons.data.Acl;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.enums.AclPropagation;
import org.apache.chemistry.opencmis.commons.enums.UnfileObject;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.apache.chemistry.opencmis.commons.exceptions.CmisContentAlreadyExistsException;
import org.slf4j.Logger;

/**
 * {@link ObjectModificationService} implementation
 *
 */
@Singleton
public class ObjectModificationServiceImpl extends AbstractCmisService implements ObjectModificationService {

    /**
     * This class is a singleton, so these services are its only state. Per-call data such as
     * sessions arrives in arguments.
     */
    private final TypeConversionService typeConversionService;
    private final TypeService typeService;

    private static final Logger LOGGER = Log.get();

    /**
     * Creates a new {@link ObjectModificationServiceImpl}
     * @param typeConversionService the type conversion service to use
     * @param typeService the type service to use
     */
    public ObjectModificationServiceImpl(TypeConversionService typeConversionService, TypeService typeService) {
        this.typeConversionService = typeConversionService;
        this.typeService = typeService;
    }

    /**
     * This function inserts the specified document into Content Management Interoperability Services database. The
     * document can be inserted as any of the following CMIS objects: document, folder, item or relationship.
     *
     * The createAsExpression parameter decides into what object the object will be inserted.
     *
     * @param sessionExpression the current cmis:session expression (xill:object)
     * @param parentIdExpression the ID to access the folder containing the created object (xill:string)
     * @param fileContentStreamExpression The mime Stream Expression
     * @param propertiesExpression Object Properties Expression
     * @param acesExpression ACE (Access Control Entries)
     * @param versioningStateExpression versioning state: checked_out/minor/major
     * @param previousVersionExpression (Optional) In case a new version of an existing document is inserted
     * @param createAsExpression the object type into which to insert like document, folder, item, relationship
     * @see InsertDocumentCreateAs
     * @return The id of the newly created object
     */
    @Override
    public MetaExpression insertDocument(MetaExpression sessionExpression, MetaExpression parentIdExpression, MetaExpression fileContentStreamExpression, MetaExpression propertiesExpression, MetaExpression acesExpression, MetaExpression versioningStateExpression, MetaExpression previousVersionExpression, MetaExpression createAsExpression) {
        // The string must match an InsertDocumentCreateAs constant name exactly, including case,
        // or valueOf throws IllegalArgumentException.
        switch (InsertDocumentCreateAs.valueOf(createAsExpression.getStringValue())) {
            case DOCUMENT:
                return createDocument(sessionExpression, parentIdExpression, fileContentStreamExpression, propertiesExpression, acesExpression, versioningStateExpression, previousVersionExpression);
            case FOLDER:
                return createFolder(sessionExpression, parentIdExpression, propertiesExpression, acesExpression);
            case ITEM:
                return createItem(sessionExpression, parentIdExpression, propertiesExpression, acesExpression);
            case RELATIONSHIP:
                // A relationship is created without a parent folder, so parentIdExpression is not
                // passed on.
                return createRelationship(sessionExpression, propertiesExpression, acesExpression);
            default:
                // Reached only for a constant not listed above.
                return ExpressionBuilderHelper.NULL;
        }
    }

    /**
     * Creates a new cmis:document or a new version of an existing version series
     *
     * @param sessionExpression The current cmis:session expression (xill:object)
     * @param parentIdExpression ID to access folder containing the object
     * @param fileContentStreamExpression The mime Stream Expression
     * @param propertiesExpression Object Properties Expression
     * @param acesExpression ACE (Access Control Entries)
     * @param versioningStateExpression Versioning state: checked_out/minor/major
     * @param previousVersionExpression (Optional) In case a new version of an existing document is inserted
     * @return The id of the newly created cmis:document or new version of the existing document
     * @see VersioningState
     */
    @Override
    public MetaExpression createDocument(MetaExpression sessionExpression, MetaExpression parentIdExpression, MetaExpression fileContentStreamExpression, MetaExpression propertiesExpression, MetaExpression acesExpression, MetaExpression versioningStateExpression, MetaExpression previousVersionExpression) {
        CmisSessionMeta sessionMeta = CmisSessionMeta.extractMeta(sessionExpression);
        Session session = sessionMeta.getSession();
        ObjectFactory factory = session.getObjectFactory();
        ObjectId parentId = session.createObjectId(parentIdExpression.getStringValue());
        ContentStream contentStream = createContentStream(fileContentStreamExpression, factory);

        // fromValue takes the CMIS value form of the state (e.g. "major", "minor", "checkedout").
        VersioningState versioningState = VersioningState.fromValue(versioningStateExpression.getStringValue());
        Map<String, ?> properties = XillCmisBridge.toPropertiesMap(session, typeConversionService, propertiesExpression);

        // The ACE expression must hold a list. The result is used with isEmpty below, so it has to
        // be a non-null list.
        List<Ace> aces = XillCmisBridge.toAces(session, (List<MetaExpression>) acesExpression.getValue());

        // The stored setting must be the exact name of an OverrideAclInheritanceSettings constant,
        // or valueOf throws IllegalArgumentException.
        OverrideAclInheritanceSetting overrideAcl = OverrideAclInheritanceSettings.valueOf(sessionMeta.getSetting(CmisSessionMeta.AllowedSettings.OVERRIDE_ACL_INHERITANCE.name()));
        String objectId = null;
        try {
            // An empty string is treated like a null expression: both create a fresh document
            // rather than a new version.
            if (!previousVersionExpression.isNull() && !previousVersionExpression.getStringValue().isEmpty()) {
                CmisObject previousVersion = resolvePreviousVersion(session, previousVersionExpression);

                //making a new version if have to
                if (!(previousVersion instanceof Document)) {
                    // Only documents can be checked out. Any other object type is rejected here.
                    throw new InvalidUserInputException("The previous version must be a cmis:document descendant", previousVersion.getClass().getName(), "Any descendant of cmis:document");
                }
                // This branch never uses parentId. The new version belongs to the existing version
                // series.
                objectId = newDocumentVersion(sessionMeta, properties, contentStream, versioningState, aces, (Document) previousVersion);
            } else if (!aces.isEmpty() && overrideAcl.isOverride()) {
                //overriding ACL inheritance
                objectId = session.createDocument(properties, parentId, contentStream, versioningState).getId();
                // Two-step path so the new ACEs replace the inherited ones instead of being added
                // to them. The document exists with its inherited ACL until overrideAcl runs. If
                // that call fails, the document stays created.
                overrideAcl(session, objectId, aces);
            } else {
                // ACEs passed at creation are added to whatever the repository applies by default.
                // The null arguments leave policies and ACEs to remove unset.
                objectId = session.createDocument(properties, parentId, contentStream, versioningState, null, aces, null).getId();
            }
            return ExpressionBuilderHelper.fromValue(objectId);
        } catch (CmisContentAlreadyExistsException e) {
            // A name or object clash reported by the repository becomes a "Duplicate" failure.
            throw new OperationFailedException("Insert CMIS object", "Duplicate", e);
        } catch (IllegalArgumentException e) {
            // contentStream is null when no stream was given, hence the placeholder. Only errors
            // raised inside the try are mapped here. The valueOf and fromValue calls above it
            // throw their own exceptions.
            throw new InvalidUserInputException("The CMIS object is malformed", String.format("parentId: %s; fileContentStream: %s; properties: %s; acl:", parentIdExpression.getStringValue(), contentStream == null ? "<nostream>" : contentStream.toString(), properties.toString()), "Valid CMIS object information", e);
        }
    }

    /**
     * Accepts either a cmis:object expression or an atomic string holding the object id.
     */
    private CmisObject resolvePreviousVersion(Session session, MetaExpression previousVersionExpression) {
        if (previousVersionExpression.getType() == ExpressionDataType.OBJECT) {
            return CmisObjectMeta.extract(previousVersionExpression);
        } else if (previousVersionExpression.getType() == ExpressionDataType.ATOMIC) {
            return session.getObject(session.createObjectId(previousVersionExpression.getStringValue()));
        }

        // Lists and any other expression type cannot name a single previous version.
        throw new InvalidUserInputException("the previousVersionExpression must contain OBJECT or ATOMIC", previousVersionExpression.getType().name(), "OBJECT or ATOMIC");
    }

    /**
     * Returns null when the expression is null, and the document is then created without content.
     * The keys read here must stay in step with those written by composeContentStreamInfo.
     */
    private ContentStream createContentStream(MetaExpression fileContentStreamExpression, ObjectFactory factory) {
        ContentStream contentStream = null;
        if (!fileContentStreamExpression.isNull()) {
            LinkedHashMap<String, MetaExpression> fileContentStream = (LinkedHashMap<String, MetaExpression>) fileContentStreamExpression.getValue();
            InputStream inputStream = null;
            try {
                // The input stream is not closed here. It is handed to the content stream, which
                // the CMIS call reads.
                inputStream = fileContentStream.get("fileStream").getBinaryValue().getInputStream();
            } catch (IOException e) {
                throw new OperationFailedException("Access file stream", "Stream failure", e);
            }
            contentStream = factory.createContentStream(
                fileContentStream.get("cmis:contentStreamFileName").getStringValue(),
                fileContentStream.get("cmis:contentStreamLength").getNumberValue().longValue(),
                fileContentStream.get("cmis:contentStreamMimeType").getStringValue(),
                inputStream);
        }
        return contentStream;
    }

    private String newDocumentVersion(CmisSessionMeta sessionMeta, Map<String, ?> properties, ContentStream contentStream, VersioningState versioningState, List<Ace> aces,
                                      Document previousVersion) {
        // Check-in only takes MAJOR or MINOR. CHECKEDOUT and NONE are rejected before anything is
        // checked out.
        if (versioningState != VersioningState.MAJOR && versioningState != VersioningState.MINOR) {
            throw new InvalidUserInputException("When inserting a new version of a document, only MAJOR and MINOR versioning states are possible", versioningState.value(), "MAJOR or MINOR");
        }

        // Copied so that removing the check-in comment does not change the caller's map.
        Map<String, ?> metadata = new HashMap<>(properties);
        // The check-in comment is passed to the strategy separately rather than as a property. It
        // is null when absent, and it must be a String if present.
        String checkinComment = (String) metadata.remove(PropertyIds.CHECKIN_COMMENT);

        Session session = sessionMeta.getSession();

        NewVersionSameNameStrategy nameStrategy = NewVersionSameNameStrategies.valueOf(sessionMeta.getSetting(CmisSessionMeta.AllowedSettings.NEW_VERSION_STRATEGY_SAME_NAME.name()));
        // The name strategy gets the current cmis:name of the previous version and may return a
        // changed properties map.
        metadata = nameStrategy.fixNewVersionName((String) previousVersion.getPropertyValue("cmis:name"), metadata);

        // The stored setting must be the exact name of a NewVersionStrategies constant.
        NewVersionStrategy createStrategy = NewVersionStrategies.valueOf(sessionMeta.getSetting(CmisSessionMeta.AllowedSettings.NEW_VERSION_STRATEGY.name()));

        // The check-out happens here, before the strategy runs. The strategy receives the private
        // working copy, not the previous version.
        Document pwc = (Document) session.getObject(previousVersion.checkOut());

        return createStrategy.newDocumentVersion(sessionMeta, typeService, this, metadata, checkinComment, contentStream, versioningState, aces, pwc, LOGGER);
    }

    /**
     * Creates a new cmis:relationship
     *
     * @param sessionExpression the current cmis:session expression (xill:object)
     * @param relationPropertiesExpression Relationship properties Expression
     * @param acesExpression ACE (Access Control Entries). One Ace defines a principal followed by one or more
     *            permissions. If not specified no ACEs are passed.
     * @return the id of the newly created cmis:relationship
     */
    @Override
    public MetaExpression createRelationship(MetaExpression sessionExpression, MetaExpression relationPropertiesExpression, MetaExpression acesExpression) {
        CmisSessionMeta sessionMeta = CmisSessionMeta.extractMeta(sessionExpression);
        Session session = sessionMeta.getSession();
        Map<String, ?> relationProperties = XillCmisBridge.toPropertiesMap(session, typeConversionService, relationPropertiesExpression);
        // Unlike the other create methods, a null ACE expression is accepted here and becomes a
        // null ACE list.
        List<Ace> aces = acesExpression.isNull() ? null : XillCmisBridge.toAces(session, (List<MetaExpression>) acesExpression.getValue());

        OverrideAclInheritanceSetting overrideAcl = OverrideAclInheritanceSettings.valueOf(sessionMeta.getSetting(CmisSessionMeta.AllowedSettings.OVERRIDE_ACL_INHERITANCE.name()));
        String newRelationshipId;
        //if aces empty - no ACL override
        if (aces != null && !aces.isEmpty() && overrideAcl.isOverride()) {
            //overriding ACL inheritance
            newRelationshipId = session.createRelationship(relationProperties, null, null, null).getId();
            overrideAcl(session, newRelationshipId, aces);
        } else {
            newRelationshipId = session.createRelationship(relationProperties, null, aces, null).getId();
        }
        return ExpressionBuilderHelper.fromValue(newRelationshipId);
    }

    /**
     * Function for creating a new folder
     *
     * @param sessionExpression The current cmis:session expression (xill:object)
     * @param parentIdExpression ID to access folder containing the object
     * @param propertiesExpression Expression containing Folder properties Object
     * @param acesExpression ACE (Access Control Entries)
     * @return The id of the newly created folder
     */
    @Override
    public MetaExpression createFolder(MetaExpression sessionExpression, MetaExpression parentIdExpression, MetaExpression propertiesExpression, MetaExpression acesExpression) {
        CmisSessionMeta sessionMeta = CmisSessionMeta.extractMeta(sessionExpression);
        Session session = sessionMeta.getSession();
        Map<String, ?> folderProperties = XillCmisBridge.toPropertiesMap(session, typeConversionService, propertiesExpression);
        List<Ace> aces = XillCmisBridge.toAces(session, (List<MetaExpression>) acesExpression.getValue());
        ObjectId parentId = session.createObjectId(parentIdExpression.getStringValue());

        OverrideAclInheritanceSetting overrideAcl = OverrideAclInheritanceSettings.valueOf(sessionMeta.getSetting(CmisSessionMeta.AllowedSettings.OVERRIDE_ACL_INHERITANCE.name()));
        String newFolderId;
        //if aces empty - no ACL override
        if (!aces.isEmpty() && overrideAcl.isOverride()) {
            //overriding ACL inheritance
            newFolderId = session.createFolder(folderProperties, parentId, null, null, null).getId();
            overrideAcl(session, newFolderId, aces);
        } else {
            newFolderId = session.createFolder(folderProperties, parentId, null, aces, null).getId();
        }
        return ExpressionBuilderHelper.fromValue(newFolderId);
    }

    /**
     * Creates a new item in the CMIS database
     *
     * @param sessionExpression the current cmis:session expression (xill:object)
     * @param parentIdExpression ID to access folder containing the object
     * @param propertiesExpression Expression containing Item properties Object
     * @param acesExpression ACE (Access Control Entries). One Ace defines a principal followed by one or more
     *            permissions.
     * @return The id of the newly created item
     */
    @Override
    public MetaExpression createItem(MetaExpression sessionExpression, MetaExpression parentIdExpression, MetaExpression propertiesExpression, MetaExpression acesExpression) {
        CmisSessionMeta sessionMeta = CmisSessionMeta.extractMeta(sessionExpression);
        Session session = sessionMeta.getSession();
        Map<String, ?> itemProperties = XillCmisBridge.toPropertiesMap(session, typeConversionService, propertiesExpression);
        List<Ace> aces = XillCmisBridge.toAces(session, (List<MetaExpression>) acesExpression.getValue());
        ObjectId parentId = session.createObjectId(parentIdExpression.getStringValue());

        OverrideAclInheritanceSetting overrideAcl = OverrideAclInheritanceSettings.valueOf(sessionMeta.getSetting(CmisSessionMeta.AllowedSettings.OVERRIDE_ACL_INHERITANCE.name()));
        String newItemId;
        //if aces empty - no ACL override
        if (!aces.isEmpty() && overrideAcl.isOverride()) {
            //overriding ACL inheritance
            newItemId = session.createItem(itemProperties, parentId, null, null, null).getId();
            overrideAcl(session, newItemId, aces);
        } else {
            newItemId = session.createItem(itemProperties, parentId, null, aces, null).getId();
        }
        return ExpressionBuilderHelper.fromValue(newItemId);
    }

    /**
     * Replaces the ACEs the object currently has (e.g. inherited ones) by the given ACEs.
     * @param session the Session
     * @param objectId the new object id
     * @param aces the new ACE to apply
     */
    @Override
    public void overrideAcl(Session session, String objectId, List<Ace> aces) {
        ObjectId oid = session.createObjectId(objectId);
        Acl inheritedAcl = session.getAcl(oid, false);
        // Every ACE the object currently has, inherited ones included, is passed as the remove
        // list while the given ACEs are added. The full ACL is read (onlyBasicPermissions false)
        // so that repository-specific permissions are removed too.
        session.applyAcl(oid, aces, inheritedAcl.getAces(), AclPropagation.REPOSITORYDETERMINED);
    }

    /**
     * This function deletes an object from the CMIS database. When the object is a document it also decides whether to
     * delete one version or all versions.
     *
     * @param sessionExpression the current cmis:session expression (xill:object)
     * @param objectIdExpression The ID to the object that must be deleted
     * @param deleteAllVersionsExpression (Optional, default=false) TRUE to delete all versions in case of cmis:document
     *            objects
     * @return NULL after deleting object
     */
    @Override
    public MetaExpression deleteObject(MetaExpression sessionExpression, MetaExpression objectIdExpression, MetaExpression deleteAllVersionsExpression) {
        // A null flag means only the given version is deleted.
        boolean isDeleteAllVersions = deleteAllVersionsExpression.isNull() ? false : deleteAllVersionsExpression.getBooleanValue();

        Session session = CmisSessionMeta.extractSession(sessionExpression);
        session.delete(session.createObjectId(objectIdExpression.getStringValue()), isDeleteAllVersions);
        return ExpressionBuilderHelper.NULL;
    }

    /**
     * Recursively delete a folder and its contained objects.
     *
     * @param sessionExpression The current cmis:session expression (xill:object)
     * @param objectIdExpression The ID to the object (folder) that must be deleted
     * @param isDeleteAllVersionsExpression Parameter that indicates if you want to delete all document versions
     *            (TRUE) or only a single document version (FALSE)
     * @param unfileOptionExpression Parameter that indicates how to deal with the deletion of multi-filed objects
     *            (DELETE, UNFILE )
     * @param isContinueOnFailureExpression Parameter that indicates how to deal with failing deletions. If the flag is
     *            set (TRUE), the recursion will continue if deletions fail. When the flag is set to false (FALSE)
     *            the recursion will terminate if deletions fail.
     * @return The IDs of the objects that could not be deleted
     */
    @Override
    public MetaExpression deleteTree(MetaExpression sessionExpression, MetaExpression objectIdExpression, MetaExpression isDeleteAllVersionsExpression, MetaExpression unfileOptionExpression, MetaExpression isContinueOnFailureExpression) {
        Session session = CmisSessionMeta.extractSession(sessionExpression);
        UnfileObject unfileOption = UnfileObject.fromValue(unfileOptionExpression.getStringValue());
        // The result lists the ids the repository could not delete. It is empty when the whole
        // tree was removed.
        return ExpressionBuilderHelper.fromValue(session.deleteTree(session.createObjectId(objectIdExpression.getStringValue()), isDeleteAllVersionsExpression.getBooleanValue(), unfileOption, isContinueOnFailureExpression.getBooleanValue()).stream().map(oid -> ExpressionBuilderHelper.fromValue(oid)).collect(Collectors.toList()));
    }

    /**
     * Creates an object that contains the necessary fields for passing to corresponding CMIS operations. This ensures the
     * correct creation of the object and is more convenient than creating a "properties list". It returns an object that
     * contains the content stream information.
     *
     * @param fileStream Stream of the file.
     * @param fileName Name of the file.
     * @param fileLength Length of the file.
     * @param fileContentType Content type of the file.
     *
     * @return The newly created object.
     */
    @Override
    public MetaExpression composeContentStreamInfo(MetaExpression fileStream, MetaExpression fileName, MetaExpression fileLength, MetaExpression fileContentType) {
        // These four keys are exactly what createContentStream reads back, so renaming one breaks
        // document creation.
        LinkedHashMap<String, MetaExpression> ret = new LinkedHashMap<>(4);

        ret.put("fileStream", fileStream);
        ret.put("cmis:contentStreamFileName", fileName);
        ret.put("cmis:contentStreamLength", fileLength);
        ret.put("cmis:contentStreamMimeType", fileContentType);

        return ExpressionBuilderHelper.fromValue(ret);
    }

    /**
     * Creates an object that contains the necessary fields for passing to corresponding CMIS operations. This ensures the
     * correct creation of the object and is more convenient than creating a "properties list". This is a container
     * object resembling a properties list, with a field for each basic property.
     *
     * @param objectTypeIdExpression Name/ID of the cmis object type.
     * @param nameExpression Name of the object.
     * @param descriptionExpression Description of the object.
     *
     * @return The newly created object.
     */
    @Override
    public MetaExpression composeObjectProperties(MetaExpression objectTypeIdExpression, MetaExpression nameExpression, MetaExpression descriptionExpression) {
        LinkedHashMap<String, MetaExpression> ret = new LinkedHashMap<>(4);

        // Keys are CMIS property ids, so the result can be passed as a properties expression.
        ret.put("cmis:objectTypeId", objectTypeIdExpression);
        ret.put("cmis:name", nameExpression);
        ret.put("cmis:description", descriptionExpression);

        return ExpressionBuilderHelper.fromValue(ret);
    }

    /**
     *
     * @param sessionExpression The CMIS session expression
     * @param cmisTargetExpression <ul>
     *            <li>The cmis object (folder/doc/pwc)</li>
     *            <li>The unique ID in CMIS to identify the object</li>
     *            </ul>
     *            The document whose properties will be updated (cmis:object)
     * @param propertiesExpression A dictionary; keys being property short names, values the values to
     *            update
     * @param isRefreshExpression TRUE to refresh the object with the latest information from
     *            the repository
     *
     * @return (cmis:object) The data object of the updated Folder/Document object
     */
    @Override
    public MetaExpression updateObject(MetaExpression sessionExpression, MetaExpression cmisTargetExpression, MetaExpression propertiesExpression, MetaExpression isRefreshExpression) {
        CmisSessionMeta sessionMeta = CmisSessionMeta.extractMeta(sessionExpression);
        Session session = sessionMeta.getSession();

        CmisObject doc = insureObject(session, cmisTargetExpression);

        boolean isRefresh = isRefreshExpression.getBooleanValue();

        // Properties are converted against the session before the update. When isRefresh is true
        // the object is reloaded from the repository afterwards.
        doc.updateProperties(XillCmisBridge.toPropertiesMap(session, typeConversionService, propertiesExpression), isRefresh);

        return CmisObjectMeta.createExpression(doc, sessionMeta);
    }

    /**
     * Updates properties and secondary types of many objects in one repository call. A null add or
     * remove list leaves that side of the secondary types unchanged. The result holds one map per
     * updated object.
     */
    @Override
    public MetaExpression updateObjectBulk(MetaExpression sessionExpression, MetaExpression cmisTargetExpression, MetaExpression propertiesExpression, MetaExpression addSecondaryTypeIdsExpression, MetaExpression removeSecondaryTypeIdsExpression) {
        CmisSessionMeta sessionMeta = CmisSessionMeta.extractMeta(sessionExpression);
        Session session = sessionMeta.getSession();

        List<CmisObject> targets = insureObjectList(session, cmisTargetExpression);
        List<String> addSecondaryTypeIds = addSecondaryTypeIdsExpression.isNull() ? null : CmisUtils.makeList(addSecondaryTypeIdsExpression, m -> m.getStringValue());
        List<String> removeSecondaryTypeIds = removeSecondaryTypeIdsExpression.isNull() ? null : CmisUtils.makeList(removeSecondaryTypeIdsExpression, m -> m.getStringValue());
        
        Map<String, ?> properties = XillCmisBridge.toPropertiesMap(session, typeConversionService, propertiesExpression);
        
        // Each entry of the bulk result is turned into a map expression in the same order as the
        // repository returned them.
        return CmisUtils.makeLIST(session.bulkUpdateProperties(targets, properties, addSecondaryTypeIds, removeSecondaryTypeIds), b -> ExpressionBuilderHelper.fromValue(CmisXillBridge.toXillMap(b)));
    }
}
