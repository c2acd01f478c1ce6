/*
 * Provides the base for the CMIS constructs: shared parameter names, the lists of allowed codes
 * for enumerated arguments, argument validators, and a retry loop for remote calls. A subclass
 * wraps its remote call in processOperation. That loop runs the supplier and passes each
 * RuntimeException to throwOrRepeatOnException, which either returns so that the loop tries again
 * or throws OperationFailedException to end it. Throttling, unavailability and one kind of storage
 * error cause a random pause before the retry. A socket timeout during connection is retried at
 * once. The attempt count lives in the instance field retryCount, which each processOperation call
 * resets.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import me.biesaart.utils.Log;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Construct;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.errors.InvalidUserInputException;
import nl.quatevo.xill.api.errors.OperationFailedException;
import nl.quatevo.xill.plugins.cmis.data.CmisObjectMeta;
import nl.quatevo.xill.plugins.cmis.data.CmisSessionMeta;
import nl.quatevo.xill.plugins.cmis.data.InsertDocumentCreateAs;
import nl.quatevo.xill.plugins.cmis.data.TreeIterator;

import org.apache.chemistry.opencmis.commons.enums.BindingType;
import org.apache.chemistry.opencmis.commons.enums.UnfileObject;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.apache.chemistry.opencmis.commons.exceptions.CmisBaseException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisConnectionException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisServiceUnavailableException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisStorageException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisTooManyRequestsException;
import org.slf4j.Logger;

/**
 * This is a superclass for all <i>Cmis</i> constructs. It contains a general error handling and repeating mechanisms and other utility methods that are needed in all construct classes.
 * 
 */
abstract public class AbstractCmisConstruct extends Construct {

    /**
     * Default value for HTTP timeout.
     */
    public static final int DEFAULT_HTTP_TIMEOUT_MILLIS = 1_000;

    /**
     * Maximum wait time between repeats.
     */
    public static final int MAX_WAIT_TO_REPEAT_MILLIS = 500;
    /**
     * Maximum number of repeats.
     */
    public static final int MAX_REPEATS = 3;

    public static final String PARAM_SESSION = "session";
    public static final String PARAM_CMIS_OBJECT_ID = "cmisObjectId";
    public static final String PARAM_ACES = "aces";
    public static final String PARAM_CMIS_OBJECT = "cmisObject";
    public static final String PARAM_CMIS_DOCUMENT = "cmisDocument";
    public static final String PARAM_CMIS_FOLDER = "cmisFolder";
    public static final String PARAM_FILE_STREAM = "fileStream";
    public static final String PARAM_FILE_NAME = "fileName";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_FILE_LENGTH = "fileLength";
    public static final String PARAM_FILE_CONTENT_TYPE = "fileContentType";
    public static final String PARAM_FILE_OFFSET = "fileOffset";
    public static final String PARAM_PATH = "path";
    public static final String PARAM_TYPE_ID = "typeId";
    public static final String PARAM_PARENT_ID = "parentId";
    public static final String PARAM_PROPERTIES = "properties";
    public static final String PARAM_VERSIONING_STATE = "versioningState";
    public static final String PARAM_PREVIOUS_VERSION = "previousVersion";
    public static final String PARAM_WHERE = "where";
    public static final String PARAM_SELECT_LIST = "selectList";
    public static final String PARAM_FETCH_ALL_VERSIONS = "fetchAllVersions";
    public static final String PARAM_NATIVE_PERMISSION = "nativePermission";
    public static final String PARAM_TARGET_PERMISSION = "targetPermission";
    public static final String PARAM_SESSION_CONTEXT_PROPERTIES = "sessionContextProperties";
    public static final String PARAM_TIMEOUT = "timeoutMillis";
    public static final String PARAM_GET_DESCENDANTS_STRATEGY = "strategy";
    public static final String PARAM_INSERT_DOCUMENT_AS = "insertAs";
    public static final String PARAM_DO_REFRESH = "doRefresh";
    public static final String PARAM_ADD_SECONDARY_TYPE_IDS = "addSecondatyTypeIds";
    public static final String PARAM_REMOVE_SECONDARY_TYPE_IDS = "removeSecondaryTypeIds";

    /**
     * Holds the wire codes of every OpenCMIS VersioningState, for example "major".
     * CreateDocumentConstruct checks its versioningState argument against this list.
     */
    public static final List<String> ALLOWED_VERSIONING_STATE_CODES = Collections
            .unmodifiableList(Arrays.stream(VersioningState.values())
                    .map(VersioningState::value)
                    .collect(Collectors.toList()));

    public static final List<String> ALLOWED_BINDING_TYPE_CODES = Collections
            .unmodifiableList(Arrays.stream(BindingType.values())
                    .map(BindingType::value)
                    .collect(Collectors.toList()));

    public static final List<String> ALLOWED_UNFILE_OPTIONS = Collections
            .unmodifiableList(Arrays.stream(UnfileObject.values())
                    .map(UnfileObject::value)
                    .collect(Collectors.toList()));

    /**
     * These strings come from toString on each iteration strategy constant, not from a value code,
     * so any input must match that text exactly.
     */
    public static final List<String> ALLOWED_GET_DESCENDANTS_STRATEGIES = Collections
            .unmodifiableList(Arrays.stream(TreeIterator.IterationStrategy.values())
                    .map(TreeIterator.IterationStrategy::toString)
                    .collect(Collectors.toList()));

    public static final List<String> ALLOWED_INSERT_DOCUMENT_AS = Collections.unmodifiableList(Arrays.stream(InsertDocumentCreateAs.values())
            .map(o -> o.toString())
            .collect(Collectors.toList()));

    private static final Logger LOGGER = Log.get();
    protected ConstructContext context;
    /**
     * Counts the retries used by the current processOperation call. mayRepeat increments it, and
     * throwOrRepeatOnException reports it in the final error message.
     */
    private int retryCount = 0;

    /**
     * Runs the operation until it returns a value or throwOrRepeatOnException throws. Only
     * RuntimeExceptions are caught, and the loop exits only by returning or throwing.
     */
    protected MetaExpression processOperation(Supplier<MetaExpression> operation, String description) {
        // Without this reset, a retry budget used up by an earlier call on the same construct
        // would block retries for the new call.
        resetRepeat();
        while (true) {
            try {
                return operation.get();
            } catch (RuntimeException e) {
                // This call either returns normally, which means try again, or throws
                // OperationFailedException, which leaves the while loop.
                throwOrRepeatOnException(e, description);
            }
        }
    }

    /**
     * Decides whether a failure may be retried. If it may not, the method builds a descriptive
     * error and throws it. An exception type that is not listed in either check is never retried
     * and fails on the first attempt.
     */
    protected void throwOrRepeatOnException(RuntimeException e, String operation) {
        boolean mayRepeat = false;

        if (isWaitAndRepeatException(e)) {
            // wait a random time, then try again
            mayRepeat = waitAndRepeat(e, operation);
        } else if (isRepeatException(e)) {
            // just try again without waiting
            mayRepeat = mayRepeat(e, operation);
        }

        // This branch is reached when the exception is not retryable or when the retry budget is
        // used up.
        if (!mayRepeat) {
            // Example: three retries all fail, so the fourth failure leaves retryCount at 4 and
            // the message reads "after 4 attempts". A failure that is not retryable on the first
            // try leaves the count at 0, so this text is omitted.
            String attemptsExpression = retryCount > 0 ? " after " + retryCount + " attempts" : "";
            // Adds the message of the cause and, if there is one, the message of the cause's own
            // cause. Deeper causes are left out.
            String causeExpression = e.getCause() != null
                    ? "\nCaused by: " + e.getCause().getMessage() + ": "
                            + (e.getCause().getCause() != null ? e.getCause().getCause().getMessage() : "")
                    : "";
            // For OpenCMIS exceptions, the error body returned by the server is appended to help
            // diagnosis.
            String serverExpression = e instanceof CmisBaseException
                    ? ". Server message: " + ((CmisBaseException) e).getErrorContent()
                    : "";
            String msg = "Remote operation failed" + attemptsExpression + ": " + e.getMessage() + causeExpression + serverExpression;
            throw new OperationFailedException(operation, msg, e);
        }
    }

    private void resetRepeat() {
        retryCount = 0;       
    }

    /**
     * Because && binds tighter than ||, a CmisStorageException counts only when its message
     * contains "0 bytes". The two other exception types count regardless of their message.
     */
    private boolean isWaitAndRepeatException(RuntimeException e) {
        return e instanceof CmisTooManyRequestsException
                || e instanceof CmisServiceUnavailableException
                || e instanceof CmisStorageException && e.getMessage().contains("0 bytes");

    }

    /**
     * Only connection failures whose direct cause is a socket timeout are retried without a pause.
     * Other connection errors fail at once.
     */
    private boolean isRepeatException(RuntimeException e) {
        return e instanceof CmisConnectionException &&
                e.getCause() instanceof SocketTimeoutException;

    }

    /**
     * The retry budget is checked, and a warning logged, before the pause. When the budget is
     * exhausted the method returns false without sleeping.
     */
    protected boolean waitAndRepeat(RuntimeException e, String operation) {
        Random random = new Random();

        if (!mayRepeat(e, operation)) {
            return false;
        }
        try {
            // Sleeps a random 0 to 499 milliseconds, because nextInt's upper bound is exclusive.
            Thread.sleep(random.nextInt(MAX_WAIT_TO_REPEAT_MILLIS));
            return true;
        } catch (InterruptedException x) {
            // An interrupt during the pause ends the operation with an OperationFailedException
            // and does not retry.
            throw new OperationFailedException("Waiting before retrying failed operation. Initial failure was: " + e.getMessage(),
                    "Interrupted while waiting", x);
        }
    }

    /**
     * Post-increment compares the old count with MAX_REPEATS. Counts 0, 1 and 2 give permission,
     * and count 3 refuses, so an operation runs at most four times: the first attempt plus three
     * retries.
     */
    protected boolean mayRepeat(RuntimeException e, String operation) {
        if ((retryCount++) >= MAX_REPEATS) {
            return false;
        }
        LOGGER.warn(String.format("Retrying failed operation: %s. Last exception: %s", operation, e.getMessage()));
        return true;
    }



    /**
     * @throws InvalidUserInputException if metaExpresssion is empty or represents a string or list with zero length
     * @param e Expression to check
     * @param parameterName for error message
     */
    protected void validateIsNotEmpty(MetaExpression e, String parameterName) {
        // An argument is treated as empty when it is null, holds the null value, has a string form
        // that is blank after trimming, or is an empty LIST.
        if (e == null
                || e.isNull()
                || e.getStringValue().trim().isEmpty()
                || e.getType() == LIST
                        && ((List<?>) e.getValue()).size() == 0) {
            throw new InvalidUserInputException("the parameter " + parameterName + " is empty", e.getStringValue(),
                    "a non empty expression");
        }
    }

    /**
     * Rejects a value whose binary content carries no input stream, such as a plain string passed
     * where an opened file stream is expected.
     */
    protected void validateHasInputStream(MetaExpression e, String parameterName) {
        if (!e.getBinaryValue().hasInputStream()) {
            throw new InvalidUserInputException("the parameter " + parameterName + " should contain an input stream", e.getStringValue(),
                    "an input stream, such as from File.openRead()");
        }

    }

    /**
     * The check looks only for attached CmisSessionMeta. The visible value of the expression is
     * not examined.
     */
    protected void validateIsSession(MetaExpression e, String parameterName) {
        if (!e.hasMeta(CmisSessionMeta.class)) {
            throw new InvalidUserInputException("the parameter " + parameterName + " should contain an CMIS session", e.getStringValue(),
                    "a CMIS session, such as from Cmis.openSession()");
        }
    }

    protected void validateIsCmisObject(MetaExpression e, String parameterName) {
        if (!e.hasMeta(CmisObjectMeta.class)) {
            throw new InvalidUserInputException("the parameter " + parameterName + " should contain an CMIS object", e.getStringValue(),
                    "a CMIS object, such as from Cmis.getObjectById()");
        }
    }

    /**
     * Uses exact, case-sensitive List.contains on the string value. The error's expected-value
     * text is the allowed codes joined with commas.
     */
    protected void validateIsInList(MetaExpression e, String parameterName, List<String> allowedValues) {
        if (!allowedValues.contains(e.getStringValue())) {
            throw new InvalidUserInputException("the parameter " + parameterName + " should contain a valid versioning state code", e.getStringValue(),
                    allowedValues.stream().collect(Collectors.joining(",")));
        }
    }
}
