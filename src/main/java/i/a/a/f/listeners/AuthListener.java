/*
 * Callbacks fired with a device UUID when that device is authorized or revoked.
 */
package i.a.a.f.listeners;

public interface AuthListener {
    void onAuthorized(String deviceUuid);

    void onRevoked(String deviceUuid);
}
