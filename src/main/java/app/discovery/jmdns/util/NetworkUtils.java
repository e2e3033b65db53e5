package app.discovery.jmdns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util.Logger;

/**
 * Android connectivity helpers for discovery.
 */
public class NetworkUtils {
    /**
     * Checks the network connection's type and returns whether the type is WiFi or Ethernet
     * @param context The context we use to get the connectivity manager service in order to gather the necessary information
     * @return True if the network type is Wifi or Ethernet, false otherwise
     */
    public static boolean isWifiOrEthernetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a connectivity manager or an active network the result is false, so discovery is
        // treated as unavailable rather than failing.
        if (manager == null) {
            Logger.logInfo("NetworkUtil", "isWifiOrEthernetConnected: returning false: No connectivity manager found");
            return false;
        }

        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            Logger.logTrace("NetworkUtil", "isWifiOrEthernetConnected: returning false: No active network");
            return false;
        }

        int currentNetworkType = activeNetwork.getType();
        Logger.logTrace("NetworkUtil", "isWifiOrEthernetConnected: current active network: " + currentNetworkType + " " + activeNetwork.getTypeName());

        // Only Wi-Fi and Ethernet count; mobile and other network types return false.
        return currentNetworkType == ConnectivityManager.TYPE_WIFI || currentNetworkType == ConnectivityManager.TYPE_ETHERNET;
    }
}
