// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.xill.api.construct;

/**
 * What the host hands to a construct when it prepares a call; the plug-in reads nothing from it.
 */
public class ConstructContext {
}
