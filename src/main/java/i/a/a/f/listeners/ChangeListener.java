/*
 * No-argument callback that EventDispatcher.notifyChanged calls on each listener.
 */
package i.a.a.f.listeners;

public interface ChangeListener {
    void onChanged();
}
