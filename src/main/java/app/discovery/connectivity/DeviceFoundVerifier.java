/*
 * Holds the found-side work: a blocking queue of uuid/channel keys awaiting a check, and a map of
 * throttles that limit how often each key is checked. setPending rebuilds the queue from a device
 * list. The dispatcher thread created in start takes keys and asks shouldVerify, and failed checks
 * call removeEntry. Mutating methods are synchronized on this object, while the queue and map are
 * concurrent types so that the dispatcher can take keys without the lock. stop interrupts the
 * dispatcher and shuts down the six-worker executor.
 */
package app.discovery.connectivity;

import app.discovery.DiscoveryManager2;
import app.util.Logger;
import app.util.TaskExecutor;
import app.util.CymeRenUtil;
import discovery.rpc.Device;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DeviceFoundVerifier {
    
    /**
     * Initial and retry delays handed to executor.shutdown in stop.
     */
    private static final long INITIAL_DELAY = TimeUnit.SECONDS.toMillis(2);
    private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(5);
    /**
     * How long a key stays throttled after it is checked, 30 s by default.
     */
    private static final long DEFAULT_TIMEOUT = TimeUnit.SECONDS.toMillis(30);
    
    private final TaskExecutor executor;
    private final DiscoveryManager2 deviceRegistry;
    private final DeviceLostVerifier lostVerifier;
    private final BlockingQueue<DeviceChannelKey> pendingQueue = new LinkedBlockingQueue<DeviceChannelKey>();
    private final Map<DeviceChannelKey, ThrottleEntry> throttleEntries = new ConcurrentHashMap<DeviceChannelKey, ThrottleEntry>();
    private final long throttleDuration;
    /**
     * Set by start; stop interrupts it only if start has run.
     */
    private Thread verifierThread;
    
    public DeviceFoundVerifier(DiscoveryManager2 deviceRegistry, final DeviceLostVerifier lostVerifier) {
        this(deviceRegistry, lostVerifier, DEFAULT_TIMEOUT);
    }
    
    DeviceFoundVerifier(final DiscoveryManager2 deviceRegistry, final DeviceLostVerifier lostVerifier, final long timeout) {
        this.throttleDuration = timeout;
        this.deviceRegistry = deviceRegistry;
        this.lostVerifier = lostVerifier;
        this.executor = new TaskExecutor("ConnectivityVerifier");
    }
    
    private Set<DeviceChannelKey> collectChannels(final List<Device> devices) {
        // A set drops duplicate keys when the same uuid and channel appear more than once in the
        // list.
        final Set<DeviceChannelKey> keys = new HashSet<DeviceChannelKey>();
        for (Device device : devices) {
            // Local devices and devices whose flags equal zero produce no keys.
            if (CymeRenUtil.isLocalDevice(device) || device.getFlags() == 0) {
                continue;
            }
            for (final String channel : device.getRoutes().keySet()) {
                // Every route except wfd is checked, so a device with two routes, one of them wfd,
                // yields one key.
                if (isVerifiable(channel)) {
                    keys.add(new DeviceChannelKey(device.getUuid(), channel));
                }
            }
        }
        return keys;
    }
    
    private void removeTasksFor(final String id) {
        final Iterator<DeviceChannelKey> it = pendingQueue.iterator();
        while (it.hasNext()) {
            final DeviceChannelKey key = it.next();
            // Matches on the channel field; id here is a channel name, not a uuid.
            if (id.equals(key.getChannel())) {
                it.remove();
            }
        }
    }
    
    private void removeEntriesFor(final String id) {
        final Iterator<Map.Entry<DeviceChannelKey, ThrottleEntry>> it = throttleEntries.entrySet().iterator();
        while (it.hasNext()) {
            final DeviceChannelKey key = it.next().getKey();
            if (id.equals(key.getChannel())) {
                it.remove();
            }
        }
    }
    
    private boolean isVerifiable(final String id) {
        return !"wfd".equals(id);
    }
    
    public DeviceChannelKey nextTask() {
        try {
            // An interrupt is turned into null, which the dispatcher treats as its signal to exit.
            return pendingQueue.take();
        }
        catch (InterruptedException e) {
            Logger.logTrace(DeviceFoundVerifier.class.getSimpleName(), "Interrupted while waiting for next task");
            return null;
        }
    }
    
    void startThrottle(final DeviceChannelKey key) {
        // Overwrites any existing throttle, restarting its timer.
        throttleEntries.put(key, new ThrottleEntry(throttleDuration));
    }
    
    public synchronized void removeDevice(final String id) {
        removeTasksFor(id);
        removeEntriesFor(id);
    }
    
    public synchronized void removeEntry(final String uuid, final String channel) {
        throttleEntries.remove(new DeviceChannelKey(uuid, channel));
    }
    
    public synchronized void setPending(final List<Device> devices) {
        if (devices == null) {
            return;
        }
        final Set<DeviceChannelKey> keys = collectChannels(devices);
        // Clearing first discards keys from the previous snapshot that were not yet checked.
        pendingQueue.clear();
        pendingQueue.addAll(keys);
    }
    
    public synchronized void expireThrottles() {
        final Iterator<Map.Entry<DeviceChannelKey, ThrottleEntry>> it = throttleEntries.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<DeviceChannelKey, ThrottleEntry> entry = it.next();
            if (entry.getValue().isExpired()) {
                it.remove();
            }
        }
    }
    
    public synchronized boolean shouldVerify(final DeviceChannelKey key) {
        final ThrottleEntry throttle = throttleEntries.get(key);
        if (throttle == null) {
            startThrottle(key);
            return true;
        }
        // An existing throttle lets the key through only once past its duration, and does not
        // restart the timer.
        return throttle.isExpired();
    }
    
    public synchronized void start() {
        // Six worker threads run found checks in parallel.
        executor.initialize(6);
        verifierThread = new DeviceFoundTaskDispatcher(this, lostVerifier, executor, deviceRegistry);
        verifierThread.start();
    }
    
    public synchronized void stop() {
        if (verifierThread != null) {
            verifierThread.interrupt();
        }
        executor.shutdown(INITIAL_DELAY, RETRY_DELAY);
    }
}
