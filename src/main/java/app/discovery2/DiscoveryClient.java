package app.discovery2;

import android.content.Context;

import app.discovery.impl.DiscoveryAdapter;

/**
 * Thin facade over the static DiscoveryAdapter, so all clients share one discovery session and one
 * listener; starting again replaces the previous listener.
 */
public class DiscoveryClient {

    public interface DiscoveryListener {
        /**
         * Called when a player device has been discovered.
         *
         * @param device The discovered device
         */
        void playerDiscovered(PlayerDevice device);

        /**
         * Called when a player device has been lost.
         *
         * @param device The lost device
         */
        void playerLost(PlayerDevice device);

        /**
         * Called if discovering the players fails.
         */
        void discoveryFailure();
    }

    /**
     * Creates a DiscoveryClient
     *
     * @param context The android context of the client
     */
    public DiscoveryClient(Context context) {
        this.context = context;
    }

    /** Stops the discovery process */
    public void stopDiscovery() {

        // Clears the listener first, so no discovery callbacks arrive after this returns, then
        // shuts down the callback server.
        DiscoveryAdapter.stopDiscovery();
    }

    /**
     * Initiates the discovery process.
     * @param listener A listener to be called when discovery changes or error occurs
     */
    public void startDiscovery(DiscoveryListener listener) {

        // Connects to the platform asynchronously; initial devices are reported later on a
        // background thread, not before this returns.
        DiscoveryAdapter.startDiscovery(context, listener);
    }

    private Context context;
}
