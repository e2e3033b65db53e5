/*
 * Holds the lost-side work as a DelayQueue of confirmations keyed by uuid and channel, drained by
 * the dispatcher thread made in start. A failed found check calls schedule, which replaces any
 * pending confirmation for the pair with a fresh one due after one interval. A failed confirmation
 * calls scheduleNext to queue the doubled delay. Mutations are synchronized on this object, while
 * take blocks outside the lock, so the dispatcher does not hold it while waiting.
 */
package app.discovery.connectivity;

import app.discovery.DiscoveryManager2;
import app.util.Logger;
import app.util.TaskExecutor;
import discovery.rpc.Device;

import java.util.Iterator;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

public class DeviceLostVerifier {
	
	private static final long INITIAL_DELAY = TimeUnit.SECONDS.toMillis(2);
	private static final long RETRY_DELAY = TimeUnit.SECONDS.toMillis(5);
	/**
	 * Base delay before the first confirmation is one minute; later attempts wait 2 and then 4
	 * minutes from their creation.
	 */
	private static final long DEFAULT_INTERVAL = TimeUnit.MINUTES.toMillis(1);
	
	private final TaskExecutor executor;
	private final DiscoveryManager2 deviceRegistry;
	private final long confirmInterval;
	private final DelayQueue<DelayedConfirmation> pendingQueue;
	private DeviceLostTaskDispatcher verifierThread;
	
	public DeviceLostVerifier(DiscoveryManager2 deviceRegistry) {
		this(deviceRegistry, DEFAULT_INTERVAL);
	}
	
	DeviceLostVerifier(final DiscoveryManager2 deviceRegistry, final long interval) {
		this.deviceRegistry = deviceRegistry;
		this.confirmInterval = interval;
		this.pendingQueue = new DelayQueue<DelayedConfirmation>();
		this.executor = new TaskExecutor("ConnetivityConfirmation");
	}
	
	private boolean isNonCloud(final String channel) {
		return !"cloud".equals(channel);
	}

	private boolean hasPending(final String uuid, final String channel) {
		// Linear scan over the queue, since a DelayQueue offers no lookup by uuid and channel.
		for (DelayedConfirmation task : pendingQueue) {
			if (task.matches(uuid, channel)) {
				return true;
			}
		}
		return false;
	}
	
	public synchronized void clear() {
		pendingQueue.clear();
	}
	
	public synchronized void scheduleNext(final DelayedConfirmation task) {
		final DelayedConfirmation next = task.nextAttempt();
		// Skips the retry when retries are used up or another confirmation for the pair is already
		// queued, for example one added by schedule in the meantime.
		if (next != null && !hasPending(next.getUuid(), next.getChannel())) {
			pendingQueue.add(next);
		}
	}
	
	public synchronized void removeChannel(final String id) {
		final Iterator<DelayedConfirmation> it = pendingQueue.iterator();
		while (it.hasNext()) {
			final DelayedConfirmation task = it.next();
			// id is a channel name; every confirmation on that channel is dropped, whatever its
			// uuid.
			if (id.equals(task.getChannel())) {
				it.remove();
			}
		}
	}
	
	public synchronized void schedule(final String uuid, final String channel) {
		// Removing first keeps this path from queuing a second confirmation for the same pair.
		removePending(uuid, channel);
		// The cloud channel gets no lost confirmation; only the throttle removal and listener call
		// happen for it.
		if (isNonCloud(channel)) {
			pendingQueue.add(new DelayedConfirmation(confirmInterval, uuid, channel));
		}
	}
	
	public DelayedConfirmation take() {
		try {
			return pendingQueue.take();
		}
		catch (InterruptedException e) {
			Logger.logTrace(DeviceLostVerifier.class.getSimpleName(), "Interrupted while waiting for next task");
			return null;
		}
	}
	
	public Device findConnectedDevice(final String uuid, final String channel) {
		final Device device = deviceRegistry.findDevice(uuid);
		// A device counts as connected only if it is found, has nonzero flags and has a route for
		// the channel.
		if (device == null || device.getFlags() == 0
				|| !device.getRoutes().containsKey(channel)) {
			return null;
		}
		return device;
	}

    public synchronized void start() {
        // A single worker, so confirmations are checked one at a time.
        executor.initialize(1);
        verifierThread = new DeviceLostTaskDispatcher(this, deviceRegistry, executor);
        verifierThread.start();
    }
	
	public synchronized void removePending(final String uuid, final String channel) {
		final Iterator<DelayedConfirmation> it = pendingQueue.iterator();
		while (it.hasNext()) {
			final DelayedConfirmation task = it.next();
			if (task.matches(uuid, channel)) {
				it.remove();
			}
		}
	}
	
	public synchronized void stop() {
		if (verifierThread != null) {
			verifierThread.interrupt();
		}
		executor.shutdown(INITIAL_DELAY, RETRY_DELAY);
	}

}
