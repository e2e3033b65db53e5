/*
 * Keeps one process-wide manager that starts app.platform.PlatformManager when the first listener
 * connects and stops it when the last one disconnects. connect and disconnect reach bindSdk and
 * unbindSdk, which under lock update the listener set and the state. Start and stop tasks run on a
 * TaskExecutor, while listener callbacks run on a separate single-thread executor that is created
 * lazily and discarded on the last disconnect.
 */
package platform2;

import android.content.Context;

import app.util.Logger;
import app.util.TaskExecutor;
import app.platform.PlatformConfig;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformManager {
    /**
     * Single thread that delivers listener callbacks in submission order; created on first use by
     * dispatchToListeners or notifyConnected, and shut down and cleared by shutdownExecutor.
     */
    private ExecutorService executor;
    private TaskExecutor handler;
    private String packageName = "";
    /**
     * Guards state and the listener updates in bindSdk, unbindSdk and the start task; it is
     * separate from the instance monitor used by the synchronized executor methods.
     */
    private Object lock = new Object();
    /**
     * STOPPED becomes STARTING in startPlatform, STARTING becomes RUNNING when the start task
     * succeeds, and any state returns to STOPPED on the third failed attempt or the last
     * disconnect.
     */
    private State state = State.STOPPED;
    /**
     * Copy-on-write, so the notifier thread iterates a snapshot and listeners added or removed
     * during a dispatch do not disturb it.
     */
    private final Set<CymeRenPlatformListener> listeners = new CopyOnWriteArraySet<>();
    private PlatformConfig.Callback platformCallback = new PlatformConfig.Callback() {
    };

    private enum State {
        STOPPED,
        STARTING,
        RUNNING
    }

    private static class Holder {
        private static final PlatformManager INSTANCE = new PlatformManager();

        public static PlatformManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Maps an event code to a callback: 1 onConnected, 2 onStarted, 3 onWarning(arg), 4
     * onError(arg); any other code calls nothing, and a listener that throws is only logged so the
     * rest still get the event.
     */
    private class ListenerNotifier implements Runnable {
        private final int eventType;
        private final int eventArg;

        public ListenerNotifier(int eventType, int eventArg) {
            this.eventType = eventType;
            this.eventArg = eventArg;
        }

        private void notifyListeners() {
            for (CymeRenPlatformListener listener : PlatformManager.this.listeners) {
                try {
                    switch (this.eventType) {
                        case 1:
                            listener.onConnected();
                            break;
                        case 2:
                            listener.onStarted();
                            break;
                        case 3:
                            listener.onWarning(this.eventArg);
                            break;
                        case 4:
                            listener.onError(this.eventArg);
                            break;
                    }
                } catch (Exception e) {
                    Logger.logInfo("CymeRenPlatform", "CymeRenPlatformListener error", e);
                }
            }
        }

        public void run() {
            notifyListeners();
        }
    }

    private PlatformManager() {
    }

    private void ensureLooper() {
        if (this.handler == null) {
            this.handler = new TaskExecutor("CymeRenPlatform");
        }
        this.handler.initialize(1);
    }

    /**
     * Queues the event so listener code runs on the executor thread, not under the caller's lock;
     * the executor is rebuilt here if a disconnect shut it down.
     */
    private synchronized void dispatchToListeners(int eventType, int eventArg) {
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        this.executor.execute(new ListenerNotifier(eventType, eventArg));
    }

    private void initializeManager(PlatformConfig config) {
        // Only the first config builds the shared app.platform.PlatformManager; once an instance
        // exists, later configs are ignored.
        if (app.platform.PlatformManager.peekInstance() == null) {
            app.platform.PlatformManager.create(config);
        }
    }

    /**
     * Used when the platform is already RUNNING, so only the newly bound listener hears
     * onConnected, not those connected earlier.
     */
    private synchronized void notifyConnected(final CymeRenPlatformListener listener) {
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        this.executor.execute(new Runnable() {
            public void run() {
                listener.onConnected();
            }
        });
    }

    public static boolean connect(Context context, CymeRenPlatformListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        } else if (listener != null) {
            return Holder.getInstance().bindSdk(context.getApplicationContext(), listener);
        } else {
            throw new IllegalArgumentException("CymeRenPlatformListener cannot be null");
        }
    }

    private synchronized void shutdownExecutor() {
        if (this.executor != null) {
            // shutdownNow drops queued notifications and tries to interrupt a running one;
            // clearing the field makes the next dispatch build a fresh executor.
            this.executor.shutdownNow();
            this.executor = null;
        }
    }

    private void startPlatform(final PlatformConfig config) {
        // Set before the task is queued, with the caller holding lock, so a later bindSdk sees
        // STARTING and does not start a second time.
        this.state = State.STARTING;
        ensureLooper();
        Runnable startTask = new Runnable() {
            public void run() {
                Logger.initialize();
                PlatformManager.this.initializeManager(config);
                int attempt = 0;
                // Up to three start attempts before reporting failure
                while (true) {
                    attempt++;
                    try {
                        app.platform.PlatformManager.peekInstance().start();
                        synchronized (PlatformManager.this.lock) {
                            // Checked because unbindSdk may have set STOPPED while start() ran;
                            // then the platform is not marked RUNNING and no onConnected is sent.
                            if (PlatformManager.this.state == State.STARTING) {
                                PlatformManager.this.state = State.RUNNING;
                                PlatformManager.this.dispatchToListeners(1, 0);
                            }
                        }
                        return;
                    } catch (Exception e) {
                        Logger.logInfo("CymeRenPlatform", "Could not start Platform Manager on retry: " + attempt, e);
                        // Trace: failures on attempts 1 and 2 loop again at once with no delay;
                        // the third sets STOPPED and sends event 3 with argument 1, which
                        // listeners see as onWarning(1).
                        if (attempt >= 3) {
                            synchronized (PlatformManager.this.lock) {
                                PlatformManager.this.state = State.STOPPED;
                                PlatformManager.this.dispatchToListeners(3, 1);
                            }
                            return;
                        }
                    }
                }
            }
        };
        this.handler.submitExclusive(startTask);
    }

    private boolean bindSdk(Context context, CymeRenPlatformListener listener) {
        boolean result = false;
        synchronized (this.lock) {
            this.packageName = context.getPackageName();
            Logger.logTrace("CymeRenPlatform", "bindSdk: " + this.packageName);
            PlatformConfig config = new PlatformConfig(context);
            try {
                if (this.listeners.contains(listener)) {
                    Logger.logDebug("CymeRenPlatform", "CymeRenPlatformListener is already used");
                } else {
                    this.listeners.add(listener);
                }
                // Each known state returns true: STOPPED starts the platform, STARTING relies on
                // the pending start task to reach all listeners including this one, and RUNNING
                // notifies just this listener.
                switch (this.state) {
                    case STOPPED:
                        Logger.logTrace("CymeRenPlatform", "bindSdk: starting platform");
                        startPlatform(config);
                        result = true;
                        break;
                    case STARTING:
                        Logger.logTrace("CymeRenPlatform", "bindSdk: already is starting");
                        result = true;
                        break;
                    case RUNNING:
                        Logger.logTrace("CymeRenPlatform", "bindSdk: already started");
                        notifyConnected(listener);
                        result = true;
                        break;
                    default:
                        Logger.logDebug("CymeRenPlatform", "Unrecognized platform state:" + this.state);
                        break;
                }
            } catch (Exception e) {
                // On an exception the result stays false and state falls back to STOPPED so a
                // later connect retries the start, but the listener added above stays registered.
                Logger.logInfo("CymeRenPlatform", "Error initializing PlatformManager", e);
                this.state = State.STOPPED;
            }
        }
        return result;
    }

    public static boolean disconnect(CymeRenPlatformListener listener) {
        if (listener != null) {
            return Holder.getInstance().unbindSdk(listener);
        }
        throw new IllegalArgumentException("CymeRenPlatformListener cannot be null");
    }

    private void stopPlatform() {
        ensureLooper();
        Runnable stopTask = new Runnable() {
            public void run() {
                app.platform.PlatformManager.peekInstance().stop();
            }
        };
        this.handler.submitExclusive(stopTask);
    }

    private boolean unbindSdk(CymeRenPlatformListener listener) {
        synchronized (this.lock) {
            Logger.logTrace("CymeRenPlatform", "unbindSdk " + this.packageName);
            if (this.listeners.contains(listener)) {
                boolean result = false;
                try {
                    this.listeners.remove(listener);
                    if (this.state == State.STOPPED) {
                        Logger.logTrace("CymeRenPlatform", "unbindSdk: already stopped");
                    } else if (this.listeners.isEmpty()) {
                        Logger.logTrace("CymeRenPlatform", "unbindSdk: stopping platform");
                        this.state = State.STOPPED;
                        stopPlatform();
                        shutdownExecutor();
                    }
                    result = true;
                } catch (Exception e) {
                    Logger.logInfo("CymeRenPlatform", "Fail to stop platform", e);
                }
                return result;
            }
            throw new IllegalArgumentException("CymeRenPlatformListener is different");
        }
    }
}
