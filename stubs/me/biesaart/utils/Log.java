// Stand-in for the host platform's logging helper: written from what the CMIS plug-in calls, not the maker's code.
package me.biesaart.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Log {
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private Log() {
    }

    /**
     * @return the logger of the class that calls this method
     */
    public static Logger get() {
        return LoggerFactory.getLogger(WALKER.getCallerClass());
    }
}
