// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.xill.api.components;

/**
 * The kinds of value that a {@link MetaExpression} holds.
 */
public enum ExpressionDataType {
    ATOMIC, LIST, OBJECT
}
