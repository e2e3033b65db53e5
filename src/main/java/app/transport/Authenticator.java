package app.transport;

/**
 * Authenticates callers of a service.
 *
 */
public interface Authenticator {

    /**
     * Used to authenticate and authorize caller access.
     */
    public int authenticate(String callerName, String serviceName, String method, String accessType);

}
