// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.xill.api.errors;

/**
 * An error that stops a robot.
 */
public class RobotRuntimeException extends RuntimeException {

    public RobotRuntimeException(String message) {
        super(message);
    }

    public RobotRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
