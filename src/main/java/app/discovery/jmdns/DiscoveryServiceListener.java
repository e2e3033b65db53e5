/*
 * Filters discovery events by service name and hands them to a ServiceManager it creates, so names
 * that are null or contain the local UUID never reach it. Additions and removals are forwarded on
 * the calling thread. A resolve event is first checked against the manager's records and then
 * processed on a TaskExecutor initialized with 5. Names whose resolve work is queued or running
 * are kept in resolvedNames, guarded by lock, so a second resolve event for the same name is
 * dropped until the first task finishes.
 */
package app.discovery.jmdns;

import app.discovery.DeviceEventListener;
import app.util.Logger;
import app.util.TaskExecutor;
import app.util.CymeRenUtil;
import i.a.a.e.c;
import i.a.a.e.e;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DiscoveryServiceListener implements e {
    private static final String LOG_TAG = "JmdnsServiceListener";

    private ServiceManager manager;
    private Object lock = new Object();
    /**
     * Names with resolve work submitted and not yet finished; an entry is added before submit and
     * removed in the task's finally block.
     */
    private Set<String> resolvedNames = Collections.synchronizedSet(new HashSet<>());
    private TaskExecutor executor;

    public DiscoveryServiceListener(MdnsExplorer explorer, JmdnsManager jmdns, DeviceEventListener deviceEventListener) {
        manager = new ServiceManager(explorer, jmdns, deviceEventListener);
        executor = new TaskExecutor("JmdnsServiceListenerResolveService");
        executor.initialize(5);
    }

    /**
     * Shared gate for all three callbacks: false for a null name or for one that contains the
     * local UUID as a substring, true otherwise.
     */
    private boolean shouldProcess(String serviceName) {
        if (serviceName == null) {
            Logger.logTrace(LOG_TAG, "Service name is null.");
            return false;
        }
        if (serviceName.contains(CymeRenUtil.getLocalUuid())) {
            Logger.logTrace(LOG_TAG, "Local device found, skip");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Empties the manager's registry and the in-flight name set; a task still running will later
     * remove its name from the already emptied set.
     */
    protected synchronized void clear() {
        manager.clear();
        synchronized (lock) {
            resolvedNames.clear();
        }
    }

    @Override
    public void a(c event) {
        String serviceName = event.b();
        Logger.logTrace(LOG_TAG, String.format("Service Added: Service Name: %s ", serviceName));

        if (!shouldProcess(serviceName)) {
            return;
        }

        // The three event values are passed as addService's type, name and protocol, in that
        // order.
        manager.addService(event.c(), serviceName, event.a().o());
    }

    @Override
    public void b(c event) {
        String serviceName = event.b();
        Logger.logTrace(LOG_TAG, String.format("Service Removed: Service Name: %s Service Type:  %s", serviceName, event.c()));

        if (!shouldProcess(serviceName)) {
            return;
        }

        manager.removeService(serviceName);
    }

    @Override
    public void c(final c event) {
        final String name = event.b();
        Logger.logTrace(LOG_TAG, String.format("Service Resolved: Service Name: %s Service Type:  %s", name, event.c()));

        if (!shouldProcess(name)) {
            return;
        }

        // check if the service existed and resolved
        if (manager.hasRecord(name)) {
            // A record that exists and is completed needs no further work, so the event is
            // dropped.
            if (manager.isResolved(name)) {
                Logger.logTrace(LOG_TAG, "Service already resolved");
                return;
            }
        } else {
            Logger.logTrace(LOG_TAG, "Service record not exists");
            // addRecord returns false only when the name cannot be parsed into a record; then
            // nothing is submitted.
            if (!manager.addRecord(name)) {
                Logger.logTrace(LOG_TAG, "Service cannot be added during resolved");
                return;
            }
        }

        // check if the service is being resolved
        synchronized (lock) {
            // The check and the add happen together under lock, so two events for the same name
            // cannot both pass and submit duplicate work.
            if (resolvedNames.contains(name)) {
                Logger.logTrace(LOG_TAG, String.format("==== Service resolved deduped: %s", name));
                return;
            }
            Logger.logTrace(LOG_TAG, String.format("==== Service resolved added: %s", name));
            resolvedNames.add(name);
        }

        // The finally block frees the name even when processResolved throws, so a later resolve
        // event for it is not deduped forever.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.processResolved(event);
                } catch (Exception e) {
                    Logger.logDebug(LOG_TAG, "Failed resolving service", e);
                } finally {
                    synchronized (lock) {
                        Logger.logTrace(LOG_TAG, String.format("==== Service resolved removed: %s", name));
                        resolvedNames.remove(name);
                    }
                }
            }
        });
    }
}
