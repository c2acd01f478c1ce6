// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.plugins;

import com.google.inject.AbstractModule;

/**
 * A plug-in is a Guice module: its @Provides methods are its bindings, and the host creates its constructs from it.
 */
public abstract class XillPlugin extends AbstractModule {
}
