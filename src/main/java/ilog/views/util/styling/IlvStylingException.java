package ilog.views.util.styling;

/**
 * Thrown when style sheets cannot be read or applied.
 */
public class IlvStylingException extends Exception {

    /**
     * Creates an exception with the given message.
     */
    public IlvStylingException(String message) {
        super(message);
    }

    /**
     * Creates an exception with the given message and cause.
     */
    public IlvStylingException(String message, Throwable cause) {
        super(message, cause);
    }
}
