// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.xill.api.data;

import java.time.Instant;
import java.time.ZoneId;

/**
 * Makes robot dates, in the zone of this machine. Guice creates it for the plug-in's providers.
 */
public class DateFactory {

    public Date from(Instant instant) {
        return new Date(instant.atZone(ZoneId.systemDefault()));
    }
}
