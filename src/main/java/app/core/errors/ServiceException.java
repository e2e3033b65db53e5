/*
 * Service error that carries an integer error code, optionally with a message or a cause, and
 * passes both straight to its superclass.
 */
package app.core.errors;

public class ServiceException extends o.a.b.p.f {

    public ServiceException(int errorCode) {
        super(errorCode);
    }

    public ServiceException(int errorCode, String message) {
        super(errorCode, message);
    }

    public ServiceException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }

}
