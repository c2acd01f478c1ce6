// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.xill.api.data;

import java.time.ZonedDateTime;

/**
 * A robot's date; its text is its zoned date and time.
 */
public class Date {
    private final ZonedDateTime zoned;

    public Date(ZonedDateTime zoned) {
        this.zoned = zoned;
    }

    public ZonedDateTime getZoned() {
        return zoned;
    }

    @Override
    public String toString() {
        return zoned.toString();
    }
}
