/*
 * Static helpers for the VPN side of the broadcast protocol in PopcornApi. It holds the message
 * type codes and extra keys, and builds and sends the VPN status message.
 */
package se.ixdelio.api.vpn;

import android.content.Context;
import android.os.Bundle;

import se.ixdelio.api.PopcornApi;

public final class PopcornVpnApi extends PopcornApi {

    /**
     * Type codes go into the broadcast extras and are read back by PopcornApi.getActionType in
     * PopcornVpnReceiver.
     */
    public static final int TYPE_GET_VPN_STATUS = 11;
    public static final int TYPE_VPN_STATUS = 12;
    public static final int TYPE_VPN_CONNECT = 13;
    public static final int TYPE_VPN_DISCONNECT = 14;

    public static final String KEY_VPN_CLIENT = "vpn-client";
    public static final String KEY_VPN_PACKAGE_NAME = "vpn-package-name";

    /**
     * The private constructor means the class is only used through its static members.
     */
    private PopcornVpnApi() {}

    /**
     * Identifies this app by its visible label and package name; receivers later compare the
     * package name against connect and disconnect requests.
     */
    public static VpnClient createClient(Context context) {
        return new VpnClient(
                context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString(),
                context.getPackageName()
        );
    }

    public static void sendStatus(Context context, VpnClient client) {
        // The client travels as a Parcelable under KEY_VPN_CLIENT in a broadcast of type
        // TYPE_VPN_STATUS.
        Bundle args = new Bundle();
        args.putParcelable(KEY_VPN_CLIENT, client);
        PopcornApi.send(context, ACTION_VPN, TYPE_VPN_STATUS, args);
    }

}
