package nl.quatevo.xill.plugins.cmis.services;

import java.util.List;

import nl.quatevo.xill.api.components.MetaExpression;

import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.commons.data.Ace;

public interface ObjectModificationService {
    /**
     * Insert a new document. This is like {@link #createDocument(MetaExpression, MetaExpression, MetaExpression, MetaExpression, MetaExpression, MetaExpression, MetaExpression)}
     * except that the (optional) additions are submitted as part of the insert.
     * @param sessionMeta session
     * @param folderId folder to insert into
     * @param content content or a null value
     * @param properties property map
     * @param policyIds optional list of the IDs for policies to apply to this object
     * @param versioningState versioning state (default), major, minor or checkedout
     * @param addAces optional list of aces to add
     * @param removeAces optional list of aces to remove
     * @return the created document
     */
    MetaExpression insertDocument(MetaExpression sessionMeta, MetaExpression folderId, MetaExpression content, MetaExpression properties, MetaExpression policyIds, MetaExpression versioningState, MetaExpression addAces, MetaExpression removeAces);


    /**
     * Insert a new document. To pass the content, use an expression map
     * providing contentType and filename.
     *
     * @param sessionMeta session
     * @param folderId    folder to insert into
     * @param content     content or a null value
     * @param properties  property map
     * @param policyIds   IDs of the policies to apply
     * @param versioningState versioning state
     * @param aces        aces to apply
     * @return the created document
     */
    MetaExpression createDocument(MetaExpression sessionMeta, MetaExpression folderId, MetaExpression content, MetaExpression properties, MetaExpression policyIds, MetaExpression versioningState, MetaExpression aces);


    /**
     * Create a folder
     *
     * @param sessionMeta session
     * @param folderId    parent folder
     * @param properties  property map
     * @param policyIds   IDs of the policies to apply
     * @return the created folder
     */
    MetaExpression createFolder(MetaExpression sessionMeta, MetaExpression folderId, MetaExpression properties, MetaExpression policyIds);


    /**
     * Create an item.
     *
     * @param sessionMeta session
     * @param folderId    parent folder
     * @param properties  property map
     * @param policyIds   IDs of the policies to apply
     * @return the created item
     */
    MetaExpression createItem(MetaExpression sessionMeta, MetaExpression folderId, MetaExpression properties, MetaExpression policyIds);
    /**
     * Create a relationship from the properties.
     *
     * @param sessionMeta session
     * @param properties mandatory properties
     * @param policyIds  IDs of the policies to apply
     * @return the created relationship
     */
    MetaExpression createRelationship(MetaExpression sessionMeta, MetaExpression properties, MetaExpression policyIds);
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
     * @param sessionMeta session
     * @param content the content to insert into the map
     * @param fileName filename (can be null)
     * @param mimeType mime type (can be null)
     * @return the composed content stream info
     */
    MetaExpression composeContentStreamInfo(MetaExpression sessionMeta, MetaExpression content, MetaExpression fileName, MetaExpression mimeType);


    /**
     * Compose object properties
     *
     * @param sessionMeta  metadata
     * @param objectId   Unique id of the object, if it already exists
     * @param properties map of properties
     * @param typeId     object type
     * @return link to the meta expression
     */
    MetaExpression composeObjectProperties(MetaExpression objectTypeId, MetaExpression name, MetaExpression description);


    /**
     * Update the object with properties and/or ACL. This enables the objectId to be changed in the process
     *
     * @param sessionMeta   metadata
     * @param objectId    Unique id of the object, if it already exists
     * @param properties  map of properties to apply
     * @param aces list of the new ACEs
     * @return the updated (new ID of object) or null if it was deleted in this operation
     */
    MetaExpression updateObject(MetaExpression sessionMeta, MetaExpression objectId, MetaExpression properties, MetaExpression aces);


    /**
     * Update multiple objects with properties and ACEs.
     *
     * @param sessionMeta metadata
     * @param objectIds   object IDs to update
     * @param properties  map of properties to apply
     * @param acesToAdd list of the new ACEs
     * @param aceRemove list of the ACEs to remove
     * @return the updated IDs as map between the original IDs and the changeTokens
     */
    MetaExpression updateObjectBulk(MetaExpression sessionMeta, MetaExpression objectIds, MetaExpression properties, MetaExpression acesToAdd, MetaExpression aceRemove);
}
