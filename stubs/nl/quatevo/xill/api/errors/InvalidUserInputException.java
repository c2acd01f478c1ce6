// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.xill.api.errors;

/**
 * A robot gave a value that a construct cannot take.
 */
public class InvalidUserInputException extends RobotRuntimeException {

    public InvalidUserInputException(String reason, String value, String expected) {
        this(reason, value, expected, null);
    }

    public InvalidUserInputException(String reason, String value, String expected, Throwable cause) {
        super("Invalid user input: " + reason + ". Given: '" + value + "'. Expected: " + expected, cause);
    }
}
