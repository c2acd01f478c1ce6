package nl.quatevo.xill.plugins.cmis.services;

import java.util.List;

import nl.quatevo.xill.api.components.MetaExpression;

import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.commons.data.Ace;

/**
 * Operations that create, change and delete repository objects. Except for overrideAcl, every
 * argument and result is a script-level MetaExpression, so implementations must do their own
 * conversion and handle null values where a parameter is optional. overrideAcl works directly on
 * an OpenCMIS Session and ACE list and returns nothing, so it sets ACEs outside the expression
 * layer. insertDocument is the general entry point: createAs picks document, folder, item or
 * relationship, and versioningState accepts the default, major, minor or checkedout. The createX
 * methods each cover one of those kinds. createRelationship takes no folder, so source and target
 * must come from its mandatory properties. deleteObject and deleteTree default allVersions to
 * true. updateObject may yield a different id than the one passed, or null when the object was
 * deleted. updateObjectBulk maps original ids to change tokens. The compose methods only build
 * expressions and do not contact a repository.
 */
public interface ObjectModificationService {
    /**
     * Insert a new document. This is like {@link #createDocument(MetaExpression, MetaExpression, MetaExpression, MetaExpression, MetaExpression, MetaExpression, MetaExpression)}
     * except that the (optional) additions are submitted as part of the insert.
     * @param sessionMeta session
     * @param folderId folder to insert into
     * @param content content or a null value
     * @param properties property map
     * @param aces optional list of aces to apply to this object
     * @param versioningState versioning state (default), major, minor or checkedout
     * @param previousVersion optional document of which to insert a new version
     * @param createAs the kind of object to create: document, folder, item or relationship
     * @return the created document
     */
    MetaExpression insertDocument(MetaExpression sessionMeta, MetaExpression folderId, MetaExpression content, MetaExpression properties, MetaExpression aces, MetaExpression versioningState, MetaExpression previousVersion, MetaExpression createAs);


    /**
     * Insert a new document. To pass the content, use an expression map
     * providing contentType and filename.
     *
     * @param sessionMeta session
     * @param folderId    folder to insert into
     * @param content     content or a null value
     * @param properties  property map
     * @param aces        aces to apply
     * @param versioningState versioning state
     * @param previousVersion optional document of which to insert a new version
     * @return the created document
     */
    MetaExpression createDocument(MetaExpression sessionMeta, MetaExpression folderId, MetaExpression content, MetaExpression properties, MetaExpression aces, MetaExpression versioningState, MetaExpression previousVersion);


    /**
     * Create a folder
     *
     * @param sessionMeta session
     * @param folderId    parent folder
     * @param properties  property map
     * @param aces        aces to apply
     * @return the created folder
     */
    MetaExpression createFolder(MetaExpression sessionMeta, MetaExpression folderId, MetaExpression properties, MetaExpression aces);


    /**
     * Create an item.
     *
     * @param sessionMeta session
     * @param folderId    parent folder
     * @param properties  property map
     * @param aces        aces to apply
     * @return the created item
     */
    MetaExpression createItem(MetaExpression sessionMeta, MetaExpression folderId, MetaExpression properties, MetaExpression aces);
    /**
     * Create a relationship from the properties.
     *
     * @param sessionMeta session
     * @param properties mandatory properties
     * @param aces       aces to apply
     * @return the created relationship
     */
    MetaExpression createRelationship(MetaExpression sessionMeta, MetaExpression properties, MetaExpression aces);
    /**
     *
     * Override the ACL: this ignores all changes on the acl object.
     *
     * @param session  session
     * @param objectId ID of the object
     * @param aces     aces to set
     */
    void overrideAcl(Session session, String objectId, List<Ace> aces);

    /**
     * Delete a document.
     * @param sessionMeta session
     * @param objectId    ID of the object to delete
     * @param allVersions flag to say all versions (default: true).
     * @return the result of the deletion
     */
    MetaExpression deleteObject(MetaExpression sessionMeta, MetaExpression objectId, MetaExpression allVersions);

    /**
     * Delete a tree.
     * @param sessionMeta session
     * @param folderId ID of the folder to delete
     * @param allVersions all versions flag (default: true)
     * @param unfileObjects should documents be unfiled
     * @param continueOnFailure whether to continue when a deletion fails
     * @return the result of the deletion
     */
    MetaExpression deleteTree(MetaExpression sessionMeta, MetaExpression folderId, MetaExpression allVersions, MetaExpression unfileObjects, MetaExpression continueOnFailure);

    /**
     * This is a helper function to compose a content stream from disparate
     * elements:
     *
     * @param fileStream the content to insert into the map
     * @param fileName filename
     * @param fileLength length of the content (can be null)
     * @param fileContentType mime type
     * @return the composed content stream info
     */
    MetaExpression composeContentStreamInfo(MetaExpression fileStream, MetaExpression fileName, MetaExpression fileLength, MetaExpression fileContentType);


    /**
     * Compose object properties
     *
     * @param objectTypeId object type
     * @param name         name of the object
     * @param description  description of the object
     * @return link to the meta expression
     */
    MetaExpression composeObjectProperties(MetaExpression objectTypeId, MetaExpression name, MetaExpression description);


    /**
     * Update the object with properties and/or ACL. This enables the objectId to be changed in the process
     *
     * @param sessionMeta   metadata
     * @param objectId    Unique id of the object, if it already exists
     * @param properties  map of properties to apply
     * @param isRefresh   whether to refresh the object from the repository
     * @return the updated (new ID of object) or null if it was deleted in this operation
     */
    MetaExpression updateObject(MetaExpression sessionMeta, MetaExpression objectId, MetaExpression properties, MetaExpression isRefresh);


    /**
     * Update multiple objects with properties and ACEs.
     *
     * @param sessionMeta metadata
     * @param objectIds   object IDs to update
     * @param properties  map of properties to apply
     * @param addSecondaryTypeIds    secondary type ids to add
     * @param removeSecondaryTypeIds secondary type ids to remove
     * @return the updated IDs as map between the original IDs and the changeTokens
     */
    MetaExpression updateObjectBulk(MetaExpression sessionMeta, MetaExpression objectIds, MetaExpression properties, MetaExpression addSecondaryTypeIds, MetaExpression removeSecondaryTypeIds);
}
