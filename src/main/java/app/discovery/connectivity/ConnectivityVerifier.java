/*
 * Runs connectivity checks for devices in one registry by pairing a found-verifier with a
 * lost-verifier and gating their use on a started flag. The caller starts it, then passes each
 * discovery snapshot to verifyDevices. That call replaces the found-verifier's pending work,
 * expires old throttles and drops every pending lost confirmation. removeTransport purges one
 * channel from both verifiers, and stop shuts both down. The lost-verifier is shared: the found
 * side schedules lost confirmations into it when a check fails.
 */
package app.discovery.connectivity;

import app.discovery.DiscoveryManager2;
import app.util.Logger;
import app.util.StringUtil;
import discovery.rpc.Device;

import java.util.List;

public class ConnectivityVerifier {

    private DeviceFoundVerifier foundVerifier;
    private DeviceLostVerifier lostVerifier;
    /**
     * Volatile so that a start or stop on one thread is seen by verifyDevices on another.
     */
    private volatile boolean started;

    public ConnectivityVerifier(final DiscoveryManager2 deviceRegistry) {
        // The lost-verifier is built first because the found-verifier takes it as a constructor
        // argument.
        lostVerifier = new DeviceLostVerifier(deviceRegistry);
        foundVerifier = new DeviceFoundVerifier(deviceRegistry, lostVerifier);
        // Stores the same two instances again and sets started to false; the registry argument is
        // not kept.
        assignComponents(deviceRegistry, foundVerifier, lostVerifier);
    }

    private void assignComponents(final DiscoveryManager2 deviceRegistry, final DeviceFoundVerifier foundVerifier, final DeviceLostVerifier lostVerifier) {
        this.foundVerifier = foundVerifier;
        this.lostVerifier = lostVerifier;
        this.started = false;
    }

    public void start() {
        if (started) {
            Logger.logDebug(ConnectivityVerifier.class.getSimpleName(), "Already started, don't start again");
            return;
        }
        // Start lostVerifier first.
        lostVerifier.start();
        foundVerifier.start();
        started = true;
    }

    public void removeTransport(final String id) {
        // A null or empty id is rejected before either verifier is touched.
        if (StringUtil.isNullOrEmpty(id)) {
            throw new IllegalArgumentException("Invalid transport id=" + id);
        }
        lostVerifier.removeChannel(id);
        foundVerifier.removeDevice(id);
    }

    /**
     * Verifies a list of devices, return false if there is no device to verify.
     * 
     * @param devices A list of devices to verify.
     * @return returns false if input devices list is null or empty.
     */
    public boolean verifyDevices(final List<Device> devices) {

        if (!started) {
            throw new IllegalStateException("Can't check devices before validator is started");
        }

        // Returns without touching either verifier, so work queued by an earlier snapshot stays
        // queued.
        if (devices == null || devices.isEmpty()) {
            Logger.logWarn(ConnectivityVerifier.class.getSimpleName(), "No devices to verifiy, return");
            return false;
        }
        // Replaces rather than appends, because setPending clears the queue before adding the new
        // keys.
        foundVerifier.setPending(devices);

        // Clear out expired throttles
        foundVerifier.expireThrottles();
        // Drop pending lost confirmations
        lostVerifier.clear();

        return true;
    }

    public void stop() {
        if (!started) {
            Logger.logDebug(ConnectivityVerifier.class.getSimpleName(), "Already stopped, don't stop again");
            return;
        }
        started = false;
        lostVerifier.stop();
        foundVerifier.stop();
    }
}
