/*
 * Worker thread that drains the found-verifier's pending keys, resolves each uuid to a device in
 * the registry and, when the throttle allows, hands a check to the executor pool. Each check sends
 * to the device manager over the key's channel with a channel-specific timeout. On failure it
 * drops the throttle, schedules a lost confirmation with the lost-verifier and calls onDeviceFound
 * on every listener registered for that channel. The loop ends when interrupted, because nextTask
 * then returns null.
 */
package app.discovery.connectivity;

import app.discovery.DiscoveryListener;
import app.discovery.DiscoveryManager2;
import app.util.Logger;
import app.util.TaskExecutor;
import app.util.CymeRenUtil;
import discovery.rpc.Device;
import o.a.b.h_2;

import java.util.List;

public class DeviceFoundTaskDispatcher extends Thread {

    private final TaskExecutor executor;
    private final DeviceFoundVerifier foundVerifier;
    private final DiscoveryManager2 deviceRegistry;
    private final DeviceLostVerifier lostVerifier;

    public DeviceFoundTaskDispatcher(final DeviceFoundVerifier foundVerifier, final DeviceLostVerifier lostVerifier, final TaskExecutor executor,
            final DiscoveryManager2 deviceRegistry) {
        this.foundVerifier = foundVerifier;
        this.lostVerifier = lostVerifier;
        this.executor = executor;
        this.deviceRegistry = deviceRegistry;
    }

    private int getTimeout(final String channel) {
        // The cloud channel gets 20000 ms; every other channel gets 15000 ms.
        if ("cloud".equals(channel)) {
            return 20000;
        } else {
            return 15000;
        }
    }

    private void notifyListeners(final Device device, final String channel) {
        final List<DiscoveryListener> listeners = deviceRegistry.explorersForTransport(channel);
        for (final DiscoveryListener listener : listeners) {
            deviceRegistry.onDeviceFound(listener, device);
        }
    }

    boolean verifyChannel(final Device device, final String channel) {
        return CymeRenUtil.sendToDeviceManager(device, channel, getTimeout(channel));
    }

    @Override
    public void run() {

        while (!currentThread().isInterrupted()) {
            // Blocks until a key is queued; null means the wait was interrupted, so the thread
            // exits.
            final DeviceChannelKey entry = foundVerifier.nextTask();
            if (entry == null) {
                break;
            }

            Device device = null;
            final String uuid = entry.getUuid();
            try {
                // If getDevice throws, device stays null and the key is skipped by the check
                // below.
                device = deviceRegistry.getDevice(uuid);
            } catch (h_2 ex) {
                Logger.logTrace(DeviceFoundTaskDispatcher.class.getSimpleName(), "Can't get device with uuid, uuid=" + uuid);
            }

            // Keys whose uuid the registry can't resolve are dropped without starting a throttle.
            if (device == null) {
                continue;
            }

            // The first sighting of a key starts its throttle; later sightings pass only once that
            // throttle has expired.
            if (foundVerifier.shouldVerify(entry)) {
                executor.submitTask(new FoundTask(device, entry.getChannel()));
            }
        }
    }

    private class FoundTask extends TaskExecutor.Task {

        private final Device device;
        private final String channel;

        public FoundTask(final Device device, final String channel) {
            this.device = device;
            this.channel = channel;
        }

        @Override
        protected void doWork() {
            final boolean success = verifyChannel(device, channel);
            Logger.logTrace(DeviceFoundTaskDispatcher.class.getSimpleName(), "device=" + CymeRenUtil.describeDeviceFullLegacy(device) + ", channel=" + channel + ", success=" + success);
            final String uuid = device.getUuid();
            // Verification failed: drop the throttle entry and schedule a lost confirmation
            if (!success) {
                // Removing the throttle lets the next snapshot verify this key again at once.
                foundVerifier.removeEntry(uuid, channel);
                lostVerifier.schedule(uuid, channel);
                notifyListeners(device, channel);
            }
        }
    }
}
