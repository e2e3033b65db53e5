/*
 * Static helpers that send app start, stop and VPN commands through the inherited send methods,
 * with VPN commands naming the client by package name. Stopping on Android N and later also
 * launches a wakeup activity, limited to once every three minutes.
 */
package se.ixdelio.base.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import se.ixdelio.api.PopcornApi;
import se.ixdelio.api.vpn.PopcornVpnApi;
import se.ixdelio.api.vpn.VpnClient;

public final class AppApi extends PopcornApi {

    /**
     * Shared by all callers and starting at zero, so the first wakeUp in a process always goes
     * ahead.
     */
    private static long lastWakeupTime;

    public static void sendStart(Context context) {
        send(context, ACTION_APP, TYPE_START, null, Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    }

    public static void sendVpnStart(Context context, VpnClient client) {
        Bundle data = new Bundle();
        data.putString(PopcornVpnApi.KEY_VPN_PACKAGE_NAME, client.getPackageName());
        send(context, ACTION_APP, PopcornVpnApi.TYPE_VPN_CONNECT, data);
    }

    public static void sendStop(Context context) {
        send(context, ACTION_APP, TYPE_STOP, null, Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            wakeUp(context);
        }
    }

    public static void sendVpnStop(Context context, VpnClient client) {
        Bundle data = new Bundle();
        data.putString(PopcornVpnApi.KEY_VPN_PACKAGE_NAME, client.getPackageName());
        send(context, ACTION_APP, PopcornVpnApi.TYPE_VPN_DISCONNECT, data);
    }

    public static void sendStatus(Context context) {
        send(context, ACTION_APP, PopcornVpnApi.TYPE_GET_VPN_STATUS);
    }

    static VpnClient getVpnClient(Bundle data) {
        // Casts the parcelable stored under the VPN client key; a bundle without that key yields
        // null.
        return (VpnClient) data.getParcelable(PopcornVpnApi.KEY_VPN_CLIENT);
    }

    public static void wakeUp(Context context) {
        long currentTime = System.currentTimeMillis();
        long timeDeltaInWakeup = currentTime - lastWakeupTime;

        // At most one wakeup every three minutes.
        if (timeDeltaInWakeup < 180000) {
            return;
        }

        // Recorded before the launch, so a launch that throws still counts toward the three-minute
        // limit.
        lastWakeupTime = currentTime;

        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(new Uri.Builder().scheme("popcorn").appendPath("wakeup").build());

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
