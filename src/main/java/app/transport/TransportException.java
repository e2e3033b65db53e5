package app.transport;

/**
 * Base class for a transport exception.
 */
public class TransportException extends o.a.b.h_2 {
    /**
     * Builds the exception from a message only.
     */
    public TransportException(String message) {
        super(message);
    }

    /**
     * Builds the exception around a cause.
     */
    public TransportException(Throwable cause) {
        super(cause);
    }
}
