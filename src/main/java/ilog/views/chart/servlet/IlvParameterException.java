package ilog.views.chart.servlet;

/**
 * Thrown when a servlet parameter is missing or has a value that is not valid.
 */
public class IlvParameterException extends Exception {

    /**
     * Creates an exception.
     * @param message The detail message.
     */
    public IlvParameterException(String message) {
        super(message);
    }
}
