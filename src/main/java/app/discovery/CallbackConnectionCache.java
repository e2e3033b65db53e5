/*
 * Keeps one connection entry per local device callback, keyed by the callback service's sid, in a
 * map guarded by a read/write lock, and mirrors every add and remove into a DeviceCallbackRegistry
 * so getCallbacks can list callbacks by listener type. invokeCallback queues a CallbackInvoker on
 * the entry's own single-thread executor; the invoker connects only while the entry is active and
 * passes the result to the listener. Closing an entry deactivates it, disconnects, then shuts down
 * its executor, so work that runs after a close does nothing and later submissions are rejected.
 */
package app.discovery;

import app.core.errors.ServiceException;
import app.registry.DeviceCallbackRegistry;
import discovery.rpc.DeviceCallback;
import app.util.Logger;
import app.sdk.core.util.PlatformUtil;
import app.util.ServiceConnector;
import app.util.StringUtil;
import o.a.b.l_2;
import o.a.b.m_2;
import o.a.b.p.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CallbackConnectionCache
{
    /**
     * Guards both the connections map and the registry; every writer changes the two together
     * under the write lock so they stay in step.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final HashMap<String, ConnectionEntry> connections = new HashMap<String, ConnectionEntry>();
    private final DeviceCallbackRegistry registry;

    /*package*/CallbackConnectionCache(final Class<?>[] supportedProtocols) {
        registry = new DeviceCallbackRegistry(supportedProtocols);
    }

    /**
     * The key is checked again under the write lock because addCallback's hasConnection check runs
     * under the read lock only, so two callers can both pass it; the second one only logs.
     */
    private <N, T extends l_2> void registerConnection(final DeviceCallback newCallback,
            final m_2<T> protocol, final Class<N> listenerType)
    {
        lock.writeLock().lock();
        try
        {
            if (connections.containsKey(keyOf(newCallback)))
            {
                Logger.logDebug("CallbackConnectionCache", "Redundant call for addCallbackConnection for callback: " +
                        PlatformUtil.describeDeviceCallback(newCallback));
            }
            else
            {
                connections.put(keyOf(newCallback), new ConnectionEntry<N, T>(newCallback, protocol));
                registry.addCallback(listenerType, newCallback);
            }
        }
        finally
        {
            lock.writeLock().unlock();
        }
    }

    /**
     * Deactivation comes first: it takes the entry's monitor, the same one fetchIfActive holds
     * while connecting, so it waits for any connect in progress, and afterwards no queued invoker
     * can start a new one.
     */
    private void closeConnection(final String keyName)
    {
        final ConnectionEntry connectionEntry = removeConnection(keyName);
        if (connectionEntry != null)
        {
            connectionEntry.deactivate();
            connectionEntry.connection.disconnect();
            connectionEntry.executor.shutdown();
        }
    }

    /**
     * Registry callbacks for the key are removed even when no entry exists; the caller gets null
     * in that case and closes nothing.
     */
    private <N, T extends l_2> ConnectionEntry<N, T> removeConnection(final String keyName)
    {
        lock.writeLock().lock();
        try
        {
            final ConnectionEntry connection = connections.remove(keyName);
            Logger.logWarn("CallbackConnectionCache", (connection == null ?
                    "No callback entry found for: " : "Removing callback connection for: ") + keyName);
            registry.removeCallbacks(keyName);
            return connection;
        }
        finally
        {
            lock.writeLock().unlock();
        }
    }

    /**
     * Throws IllegalArgumentException for a null callback, a null service, or a null or empty sid,
     * so findConnection and hasConnection throw rather than return null or false for such input.
     */
    private static String keyOf(final DeviceCallback callback)
    {
        if (callback != null && callback.getService() != null && !StringUtil.isNullOrEmpty(callback.getService().getSid()))
        {
            return callback.getService().getSid();
        }
        else
        {
            throw new IllegalArgumentException("Invalid DeviceCallback -- must contain a callback service with a valid service ID");
        }
    }

    private ConnectionEntry findConnection(final DeviceCallback newCallback)
    {
        lock.readLock().lock();
        try
        {
            return connections.get(keyOf(newCallback));
        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    private boolean hasConnection(final DeviceCallback newCallback)
    {
        return findConnection(newCallback) != null;
    }

    /**
     * Returns whatever the registry returns, read under the read lock.
     */
    public Set<DeviceCallback> getCallbacks(final Class<?> protocolName) {
        lock.readLock().lock();
        try {
            return registry.getCallbacks(protocolName);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void clear()
    {
        lock.writeLock().lock();
        try
        {
            // The keys are copied first because closeConnection removes entries from the map
            // during the loop. The nested write lock taken in removeConnection is reentrant, so
            // the same thread can take it again.
            for (final String kvp : new ArrayList<String>(connections.keySet()))
            {
                closeConnection(kvp);
            }
        }
        finally
        {
            lock.writeLock().unlock();
        }
    }

    public void removeCallback(final DeviceCallback existingCallback)
    {
        // Non-local callbacks are ignored without logging.
        if (isLocalCallback(existingCallback))
        {
            closeConnection(keyOf(existingCallback));
        }
    }

    public <N, T extends l_2> void invokeCallback(final DeviceCallback existingCallback,
            final ServiceConnector.Callback<N> onCallback)
    {
        // The lookup holds the read lock only. If the entry is closed before execute runs, its
        // shut-down executor rejects the task, and the warning below is all that happens.
        final ConnectionEntry connectInfo = findConnection(existingCallback);
        if (connectInfo != null)
        {
            try
            {
                connectInfo.executor.execute(new CallbackInvoker<N, T>(existingCallback, onCallback, connectInfo));
            }
            catch (final RejectedExecutionException ree)
            {
                Logger.logWarn("CallbackConnectionCache", "couldn't invoke callback on executor. reason: " + ree.getMessage());
            }
        }
        else
        {
            Logger.logWarn("CallbackConnectionCache", "No callback data found when trying to invoke callback: " +
                    PlatformUtil.describeDeviceCallback(existingCallback));
        }
    }

    /**
     * Runs on the entry's executor, so invocations for one callback run one at a time in
     * submission order.
     */
    private class CallbackInvoker<N, T extends l_2> implements Runnable
    {

        private final DeviceCallback callback;
        private final ServiceConnector.Callback<N> listener;
        private final ConnectionEntry<N, T> connection;

        public CallbackInvoker(final DeviceCallback callbackDescriptor,
                final ServiceConnector.Callback<N> onCallback, final ConnectionEntry<N, T> connectionEntry)
        {
            callback = callbackDescriptor;
            listener = onCallback;
            connection = connectionEntry;
        }

        private N fetchIfActive()
        {
            // To prevent worker thread from connecting after clear() is called..

            synchronized (connection)
            {
                // Returns null when the entry is inactive or the connect failed; run then skips
                // delivery.
                return connection.isActive() ? callConnection(connection.connection) : null;
            }
        }

        private N callConnection(final ServiceConnector<N, T> connectionEntry)
        {
            N result = null;

            // To prevent more than one thread from acting on this connection concurrently..
            synchronized (connectionEntry)
            {
                try
                {
                    result = connectionEntry.connectDefault();
                }
                catch (final Exception e)
                {
                    logCallbackError(e, callback);
                    // The connector is disconnected after a failed connect, and null is returned.
                    connectionEntry.disconnect();
                }
            }

            return result;
        }

        /**
         * Only a ServiceException whose a() returns 1006 closes the callback's connection; every
         * other failure leaves the entry in place for the next invocation.
         */
        private void onConnectionError(final Exception e)
        {
            // Error code 1006 drops the callback
            if (e instanceof ServiceException && ((ServiceException) e).a() == 1006)
            {
                removeCallback(callback);
            }
        }

        private void logCallbackError(final Exception e, final DeviceCallback callback)
        {
            final String errorLog;
            // ServiceException and f failures are logged with their a() code and message. Any
            // other exception is passed to the logger whole, with no code.
            if (e instanceof ServiceException)
            {
                errorLog = "Exception, when attempting to connect to callback:" + PlatformUtil.describeDeviceCallback(callback) +
                        ", reason=" + ((ServiceException) e).a();
            }
            else if (e instanceof f)
            {
                errorLog = "Exception, when attempting to connect to callback:" + PlatformUtil.describeDeviceCallback(callback) +
                        ", reason=" + ((f) e).a();
            }
            else
            {
                Logger.logInfo("CallbackConnectionCache", "Failed to connect to callback: " +
                        PlatformUtil.describeDeviceCallback(callback), e);
                return;
            }

            Logger.logInfo("CallbackConnectionCache", errorLog + ", message=" + e.getMessage());
        }

        private void deliverResult(final N result)
        {
            try
            {
                // The listener runs outside the entry monitor, so a close can proceed while it
                // runs. Locking the result serializes listeners that receive the same result
                // object.
                synchronized (result)
                {
                    listener.accept(result);
                }
            }
            catch (final Exception ex)
            {
                logCallbackError(ex, callback);
                onConnectionError(ex);
            }
        }

        @Override
        public void run()
        {
            final N result = fetchIfActive();

            if (result != null)
            {
                deliverResult(result);
            }
        }

    }

    /**
     * Pairs one connector with one single-thread executor. active starts true and, once deactivate
     * is called, is never set back, so a closed entry stays inert.
     */
    private class ConnectionEntry<N, T extends l_2>
    {
        public final ServiceConnector<N, T> connection;
        public final ExecutorService executor;
        private boolean active;

        public ConnectionEntry(final DeviceCallback callback, final m_2<T> protocol)
        {
            connection = new ServiceConnector<N, T>(callback, protocol);
            executor = Executors.newSingleThreadExecutor();
            active = true;
        }
        
        public synchronized boolean isActive()
        {
            return active;
        }
        
        public synchronized void deactivate()
        {
            active = false;
        }
    }

    public void removeCallbacksFor(final String sid)
    {
        Logger.logTrace("CallbackConnectionCache", "removing device callbacks for: " + sid);
        // A null or empty sid returns after the trace log, without locking.
        if (StringUtil.isNullOrEmpty(sid))
            return;

        lock.writeLock().lock();
        try
        {
            for (final String keyName : new ArrayList<String>(connections.keySet()))
            {
                // Matches on substring, not equality: with sid "abc", the keys "abc" and "abc-2"
                // are both closed.
                if (keyName.contains(sid))
                {
                    closeConnection(keyName);
                }
            }
        }
        finally
        {
            lock.writeLock().unlock();
        }
    }

    public boolean isLocalCallback(final DeviceCallback callback)
    {
        // Local means the device, the service and a non-empty sid are all present, and
        // PlatformUtil accepts the device as local.
        return callback != null
                && callback.getDevice() != null
                && callback.getService() != null
                && !StringUtil.isNullOrEmpty(callback.getService().getSid())
                && PlatformUtil.isLocalDevice(callback.getDevice());
    }

    public <N, T extends l_2> void addCallback(final DeviceCallback inputCallback, final m_2<T> protocol,
            final Class<N> listenerType)
    {
        if (!isLocalCallback(inputCallback))
        {
            throw new IllegalArgumentException("Invalid DeviceCallback -- callback must be hosted on local device");
        }

        // When the key already exists, the call does nothing, and the protocol and listenerType
        // passed here are discarded.
        if (!hasConnection(inputCallback))
        {
            registerConnection(inputCallback, protocol, listenerType);
        }
    }

}
