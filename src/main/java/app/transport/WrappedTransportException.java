/*
 * Subclass of o.a.b.h_2 that is built only from a wrapped cause.
 */
package app.transport;

/**
 * Wraps another exception.
 */
public class WrappedTransportException extends o.a.b.h_2 {
    public WrappedTransportException(Throwable cause) {
        super(cause);
    }
}
