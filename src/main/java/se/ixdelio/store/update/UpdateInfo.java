/*
 * Immutable pair of strings set once in the constructor. Neither is checked, so either may be
 * null.
 */
package se.ixdelio.store.update;

/**
 * A newer version of the app that has been downloaded: the file's uri and the version name.
 */
public final class UpdateInfo {
    private final String uri;
    private final String appVersion;

    public UpdateInfo(String uri, String appVersion) {
        this.uri = uri;
        this.appVersion = appVersion;
    }

    public String getUri() {
        return uri;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
