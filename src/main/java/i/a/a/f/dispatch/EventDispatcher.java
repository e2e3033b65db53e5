/*
 * Fans events out to two listener lists: change events go to ChangeListener objects, and
 * authorization events keyed by device UUID go to AuthListener objects. Each listener runs inside
 * its own try block, so an exception in one is logged and the others are still called. Listeners
 * run in list order on the caller's thread.
 */
package i.a.a.f.dispatch;

import app.util.Logger;
import i.a.a.f.listeners.AuthListener;
import i.a.a.f.listeners.ChangeListener;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
    private List<ChangeListener> simpleListeners;
    private List<AuthListener> authListeners;

    public EventDispatcher() {
        new ArrayList<>();
        this.simpleListeners = new ArrayList<>();
        this.authListeners = new ArrayList<>();
    }

    public void notifyChanged() {
        for (ChangeListener listener : this.simpleListeners) {
            try {
                listener.onChanged();
            } catch (Exception e) {
                // Only the listener is logged here; the exception itself is dropped.
                Logger.logInfo("EventManager", "Exception when calling listener :" + listener);
            }
        }
    }

    public void notifyAuthorized(String deviceUuid) {
        for (AuthListener listener : this.authListeners) {
            try {
                listener.onAuthorized(deviceUuid);
            } catch (Exception e) {
                Logger.logInfo("EventManager", "Exception when calling listener :" + listener);
            }
        }
    }

    public void notifyRevoked(String deviceUuid) {
        for (AuthListener listener : this.authListeners) {
            try {
                listener.onRevoked(deviceUuid);
            } catch (Exception e) {
                Logger.logInfo("EventManager", "Exception when calling listener :" + listener);
            }
        }
    }
}
