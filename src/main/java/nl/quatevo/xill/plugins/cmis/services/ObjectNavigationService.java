package nl.quatevo.xill.plugins.cmis.services;

import nl.quatevo.xill.api.components.MetaExpression;

/**
 * The Object Navigation service provides all the functions for straightforward Content Management Interoperability Services operations on CMIS folder and object data objects.
 *
 */
public interface ObjectNavigationService {

    /**
     * Create a (supposedly) existing CMIS object expression from a path
     *
     * @param sessionExpression the current cmis:session expression
     * @param pathExpression the path to convert to an object
     *
     * @return the CMIS object in the repository
     */
    MetaExpression getObjectByPath(MetaExpression sessionExpression, MetaExpression pathExpression);

    /**
     * Retrieves an object from the main branch of the CMIS database
     *
     * @param sessionExpression The session containing security credentials
     * @param objectIdExpression A unique identifier of a Cmis Object
     * @return The matching cmis:object
     */
    MetaExpression getObjectById(MetaExpression sessionExpression, MetaExpression objectIdExpression);

    /**
     * This function retrieves all the child cmis:object(s) for the specified cmis:folder
     *
     * @param objectExpression A previously opened atomic folder ObjectId which contains its name and child items after
     *            the operation
     * @return The array of cmis:object objects
     */
    MetaExpression getChildren(MetaExpression objectExpression);

    /**
     * This function takes a cmis:document which already exists and loads its contents into a file stream object
     *
     * @param cmisDocumentExpression CMIS document to obtain stream from
     * @param offsetExpression the starting offset to read (optional)
     * @param lengthExpression the amount of bytes to read (optional)
     * @return Mime Stream Object
     */
    MetaExpression getDocumentStream(MetaExpression cmisDocumentExpression, MetaExpression offsetExpression, MetaExpression lengthExpression);

    /**
     * Retrieves the cmis:relationship objects in which the specified object is involved.
     *
     * @param objectExpression The Object whose relationships needs to be retrieved
     *
     * @return The array of cmis:relationship objects
     */
    MetaExpression getRelations(MetaExpression objectExpression);

    /**
     * This function executes a CMIS query under the specified session
     *
     * @param sessionExpression the current cmis:session expression
     * @param typeIdExpression the type of the objects to query
     * @param whereExpression the where clause of the query
     * @param fetchAllVersionsExpression whether to search all versions
     * @return the list of cmis:objects, if any result was found
     */
    MetaExpression queryObjects(MetaExpression sessionExpression, MetaExpression typeIdExpression, MetaExpression whereExpression, MetaExpression fetchAllVersionsExpression);

    /**
     * Retrieves all the versions of this version object
     *
     * @param objectExpression the object to get the versions of
     * @return the list of cmis:documents that represent all document versions
     */
    MetaExpression getAllVersions(MetaExpression objectExpression);

    /**
     * Retrieves all the versions of this version object
     *
     * @param sessionExpression the current cmis:session expression
     * @param objectIdExpression the id of the object we want the versions of
     * @return the list of cmis:documents that represent all document versions
     */
    MetaExpression getAllVersions(MetaExpression sessionExpression, MetaExpression objectIdExpression);

    /**
     * Opens an iterator to iterate through all the descendants of the specified folder
     * @param folderExpression the folder to be scanned
     * @param depthExpression scanning depth
     * @param strategyExpression the order of the iteration: BREADTH or DEPTH
     * @return cmis:iterator object
     */
    MetaExpression openFolderDescendantIterator(MetaExpression folderExpression, MetaExpression depthExpression, MetaExpression strategyExpression);
}
