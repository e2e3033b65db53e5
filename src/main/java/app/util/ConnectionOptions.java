package app.util;

/**
 * Connection level options [ex., number of retries etc.,]
 */
public class ConnectionOptions {

    public boolean isRetryEnabled() {
        throw null;
    }

    public int getRetryCount() {
        throw null;
    }

}
