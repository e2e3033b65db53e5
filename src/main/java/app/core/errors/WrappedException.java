/*
 * Checked exception that stores its Exception separately, so getCauseException returns it while
 * the standard getCause stays unset.
 */
package app.core.errors;

public class WrappedException extends Exception {

    private final Exception cause;

    public WrappedException(String message, Exception cause) {
        super(message);
        this.cause = cause;
    }

    public Exception getCauseException() {
        return cause;
    }
}
