/*
 * Listens for connectivity, Bluetooth and Wi-Fi Direct broadcasts and routes each action to its
 * handler. Bluetooth and Wi-Fi Direct state changes enable or disable the "bt" and "wfd" channels
 * on the platform manager directly. Connectivity changes are reduced to connected or disconnected
 * transitions of a Wi-Fi or Ethernet network, tracked in lastNetworkType. Each transition is
 * posted to the supplied Handler, which later calls onConnectivityChanged on that handler's
 * thread. Subclasses provide the intent filter and the reaction in onConnectivityChanged.
 */
package app.network.monitor;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

import platform.PlatformManager;
import app.util.Logger;

public class NetworkChangeReceiver
    extends BroadcastReceiver
{
    private Handler handler;
    /**
     * Type of the Wi-Fi or Ethernet network last reported as connected, or TYPE_DUMMY when none.
     * Only those three values are ever stored, because it is set only after isNetworkConnected
     * returns true.
     */
    private int lastNetworkType;

    public NetworkChangeReceiver(final Handler handler) {
        // A handler is required because every connectivity notification is posted through it.
        if (handler == null)  {
            throw new IllegalArgumentException("Input handler is null");
        }
        this.handler = handler;
        this.lastNetworkType = ConnectivityManager.TYPE_DUMMY;
    }

    /**
     * 
     * @param context - the Context in which the receiver is running.
     * @param intent - the Intent being received.
     */
    private void handleBluetoothState(final Context context, final Intent intent) {
        // A missing extra yields -1, which falls to the default case and changes nothing.
        // Transitional states are likewise ignored until the adapter settles on on or off.
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                PlatformManager.peekInstance().disableChannel("bt");
                break;
            case BluetoothAdapter.STATE_ON:
                PlatformManager.peekInstance().enableChannel("bt");
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
            case BluetoothAdapter.STATE_TURNING_ON:
            default:
                break;
        }
    }

    /**
     * Checks whether the device is connected to the provided network.
     * @param networkType
     * @return boolean
     */
    private boolean isNetworkConnected(final int networkType, final ConnectivityManager connMgr) {
        boolean connectedToNetwork = false;
        // Only Wi-Fi and Ethernet count. Any other type, including TYPE_DUMMY, returns false
        // without querying the manager, so a mobile-only connection is treated as not connected.
        if (networkType == ConnectivityManager.TYPE_WIFI ||
                networkType == ConnectivityManager.TYPE_ETHERNET) {

            final NetworkInfo checkedNetwork = connMgr.getNetworkInfo(networkType);
            if (checkedNetwork != null && checkedNetwork.isConnected()) {
                connectedToNetwork = true;
            }
        }
        return connectedToNetwork;
    }

    private void handleConnectivityChange(final Context context, final Intent intent) {

        // The extra is true only when the platform reports no network at all; if it is absent,
        // connectivity is assumed.
        boolean hasConnectivity = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                                                               false);
        ConnectivityManager connMgr = null;
        if (hasConnectivity) {
            String serviceName = Context.CONNECTIVITY_SERVICE;
            connMgr = (ConnectivityManager)context.getSystemService(serviceName);
            if (connMgr == null) {
                Logger.logInfo("NetworkStateChangeListener",
                               "No connectivity manager found on platform");
            }
        }

        // If we are getting rid of last network type
        if (hasConnectivity && connMgr != null) {
            // Nothing is posted while the previously reported network is still connected, which
            // suppresses repeat notifications for the same network.
            boolean isConnected = isNetworkConnected(lastNetworkType,
                                                     connMgr);

            Logger.logTrace("NetworkStateChangeListener",
                              "lastActiveNetwork, " + lastNetworkType +
                              ", is connected? " + isConnected);
            if (!isConnected) {
                if (lastNetworkType != ConnectivityManager.TYPE_DUMMY) {
                    // Switching from Wi-Fi to Ethernet posts false here and then true below, so
                    // listeners see the old network drop before the new one appears.
                    notifyConnectivityChanged(false);
                    lastNetworkType = ConnectivityManager.TYPE_DUMMY;
                }
                final NetworkInfo currNetInfo = connMgr.getActiveNetworkInfo();
                if (currNetInfo != null) {
                    Logger.logTrace("NetworkStateChangeListener",
                                      "currActiveNetwork: " + currNetInfo.getType() + " " +
                                                                 currNetInfo.getTypeName());
                    // The active network is reported only if it is Wi-Fi or Ethernet and
                    // connected. Otherwise lastNetworkType stays TYPE_DUMMY and the next broadcast
                    // checks again.
                    isConnected = isNetworkConnected(currNetInfo.getType(),
                                                        connMgr);
                    if (isConnected) {
                        Logger.logTrace("NetworkStateChangeListener",
                                          "currActiveNetwork: " + currNetInfo.getType() + " " +
                                                                     currNetInfo.getTypeName() +
                                                                     " is connected");
                        notifyConnectivityChanged(true);
                        lastNetworkType = currNetInfo.getType();
                    }
                }
            }
        }
        else {
            // Reached when there is no connectivity or no connectivity manager. A disconnect is
            // posted only if a network had been reported, so repeated loss broadcasts post
            // nothing.
            if (lastNetworkType == ConnectivityManager.TYPE_ETHERNET ||
                lastNetworkType == ConnectivityManager.TYPE_WIFI) {
                notifyConnectivityChanged(false);
            }
            lastNetworkType = ConnectivityManager.TYPE_DUMMY;
            Logger.logTrace("NetworkStateChangeListener",
                             "No connectivity, returning");
        }
    }

    /**
     * 
     * @param isConnected true if there is connectivity, false if there is not
     */
    private void notifyConnectivityChanged(final boolean isConnected) {
        Logger.logTrace("NetworkStateChangeListener",
                          "Posting Connectivity Change to: " + isConnected);
        // Posting defers onConnectivityChanged to the handler's thread, where notifications are
        // queued in the order they were posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onConnectivityChanged(isConnected);
            }
        });
    }

    /**
     * 
     * @param context - the Context in which the receiver is running.
     * @param intent - the Intent being received.
     */
    private void handleWifiP2pState(final Context context, final Intent intent) {
        // A missing extra defaults to disabled, and every state other than enabled disables the
        // channel.
        final int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE,
                                             WifiP2pManager.WIFI_P2P_STATE_DISABLED);

        // Determine if Wi-Fi Direct mode is enabled or not.
        if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
            PlatformManager.peekInstance().enableChannel("wfd");
        }
        else {
            PlatformManager.peekInstance().disableChannel("wfd");
        }
    }

    /**
     * Inheriting classes must override this
     */
    public IntentFilter getIntentFilter() {
        throw null;
    }

    /**
     * Inheriting classes must override this
     * @param isConnected
     */
    protected void onConnectivityChanged(final boolean isConnected) {
        throw null;
    }

    /**
     * 
     * @param context - the Context in which the receiver is running.
     * @param intent - the Intent being received.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        Logger.logWarn("NetworkStateChangeListener", "onReceive intent : " + action);

        // Actions other than these three are ignored. Which ones arrive depends on the filter the
        // subclass returns from getIntentFilter.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            handleConnectivityChange(context, intent);
        }
        else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            handleBluetoothState(context, intent);
        }
        else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            handleWifiP2pState(context, intent);
        }
    }
}
