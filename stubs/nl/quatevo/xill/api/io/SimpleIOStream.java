// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.xill.api.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream with a description, as a robot's value.
 */
public class SimpleIOStream {
    private final InputStream inputStream;
    private final String description;

    public SimpleIOStream(InputStream inputStream, String description) {
        this.inputStream = inputStream;
        this.description = description;
    }

    public boolean hasInputStream() {
        return inputStream != null;
    }

    public InputStream getInputStream() throws IOException {
        if (inputStream == null) {
            throw new IOException("No input stream in " + description);
        }
        return inputStream;
    }

    public String getDescription() {
        return description;
    }
}
