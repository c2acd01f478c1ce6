// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.xill.api.errors;

/**
 * An operation failed for a reason outside the robot.
 */
public class OperationFailedException extends RobotRuntimeException {

    public OperationFailedException(String operation, String reason, Throwable cause) {
        super("Failed to " + operation + ": " + reason, cause);
    }

    public OperationFailedException(String operation, String reason, String solution, Throwable cause) {
        super("Failed to " + operation + ": " + reason + ". " + solution, cause);
    }
}
