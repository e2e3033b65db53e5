/*
 * Receives PlatformManager's connected, started, warning and error events; warning and error carry
 * an integer.
 */
package platform2;

public interface CymeRenPlatformListener {
    void onStarted();

    void onError(int i);

    void onWarning(int i);

    void onConnected();
}
