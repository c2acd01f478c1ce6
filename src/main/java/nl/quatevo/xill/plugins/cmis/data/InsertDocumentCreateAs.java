package nl.quatevo.xill.plugins.cmis.data;

/**
 * The kinds of CMIS object that Cmis.insertDocument can create.
 */
public enum InsertDocumentCreateAs {
    DOCUMENT, FOLDER, ITEM, RELATIONSHIP
}
