/*
 * Worker thread for the lost side that takes each confirmation from the lost-verifier's delay
 * queue once its delay runs out and submits it to the executor. The task re-reads the device from
 * the registry. If the device is gone, unflagged or no longer on the channel, the remaining
 * confirmations for that pair are dropped. Otherwise it sends to the device manager with a 30000
 * ms timeout: success calls onDeviceLost on each listener for the channel, and failure schedules
 * the next, longer-delayed attempt.
 */
package app.discovery.connectivity;

import app.discovery.DiscoveryManager2;
import app.discovery.DiscoveryListener;
import app.util.Logger;
import app.util.TaskExecutor;
import app.util.CymeRenUtil;
import discovery.rpc.Device;

import java.util.List;

public class DeviceLostTaskDispatcher extends Thread {

    private final DeviceLostVerifier lostVerifier;
    private final DiscoveryManager2 deviceRegistry;
    
    private final TaskExecutor executor;
    
    public DeviceLostTaskDispatcher(final DeviceLostVerifier lostVerifier, final DiscoveryManager2 deviceRegistry, final TaskExecutor executor) {
        this.lostVerifier = lostVerifier;
        this.deviceRegistry = deviceRegistry;
        this.executor = executor;
    }
    
    private void notifyListeners(final Device device, final String channel) {
        final List<DiscoveryListener> listeners = deviceRegistry.explorersForTransport(channel);
        for (final DiscoveryListener listener : listeners) {
            deviceRegistry.onDeviceLost(listener, device);
        }
    }
    
    boolean verifyChannel(final Device device, final String channel) {
        return CymeRenUtil.sendToDeviceManager(device, channel, 30000);
    }
    
    @Override
    public void run() {
        while (!currentThread().isInterrupted()) {
            // Blocks until a confirmation's deadline passes; null after an interrupt ends the
            // loop.
            final DelayedConfirmation task = lostVerifier.take();
            if (task == null) {
                break;
            }
            // The check runs on the executor, so this thread goes straight back to waiting.
            executor.submitTask(new LostTask(task));
        }
    }
    
    private class LostTask extends TaskExecutor.Task {
        
        private final DelayedConfirmation task;
        
        public LostTask(final DelayedConfirmation task) {
            this.task = task;
        }
        
        @Override
        protected void doWork() {
            final String uuid = task.getUuid();
            final String channel = task.getChannel();
            
            final Device device = lostVerifier.findConnectedDevice(uuid, channel);
            if (device == null) {
                // Drops any other confirmation queued for the same pair, so nothing further is
                // tried for it.
                lostVerifier.removePending(uuid, channel);
                return;
            }
            final boolean success = verifyChannel(device, channel);
            Logger.logTrace(DeviceLostTaskDispatcher.class.getSimpleName(), "device=" + CymeRenUtil.describeDevice(device) + ", channel=" + channel + ", success=" + success);
            if (success) {
                notifyListeners(device, channel);
            } else {
                // After the factor-4 attempt, nextAttempt yields null and no further confirmation
                // is queued.
                lostVerifier.scheduleNext(task);
            }
        }
    }
}
