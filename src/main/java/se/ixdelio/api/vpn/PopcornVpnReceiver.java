/*
 * Base broadcast receiver for an app that reports and controls a VPN through the PopcornApi
 * protocol. onReceive handles app-action broadcasts and routes them by type code to hooks.
 * Subclasses supply the current status and the connect and disconnect actions. Status replies
 * reuse one lazily created VpnClient per receiver instance.
 */
package se.ixdelio.api.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.ixdelio.api.PopcornApi;

public abstract class PopcornVpnReceiver extends BroadcastReceiver {

    private VpnClient client;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The type code is read from the extras, so an intent without extras cannot be routed and
        // is dropped.
        if (intent == null || intent.getExtras() == null) return;
        String action = intent.getAction();
        int type = PopcornApi.getActionType(intent.getExtras());
        // Only ACTION_APP intents are handled, and an unknown type code matches no branch and does
        // nothing.
        if (PopcornApi.ACTION_APP.equals(action)) {
            if (PopcornApi.TYPE_START == type)
                onPopcornStarted(context);
            else if (PopcornApi.TYPE_STOP == type)
                onPopcornStopped(context);
            else if (PopcornVpnApi.TYPE_GET_VPN_STATUS == type)
                onSendStatus(context);
            else if (PopcornVpnApi.TYPE_VPN_CONNECT == type && getClient(context).getPackageName().equals(intent.getExtras().getString(PopcornVpnApi.KEY_VPN_PACKAGE_NAME)))
                onVpnConnect(context);
            else if (PopcornVpnApi.TYPE_VPN_DISCONNECT == type && getClient(context).getPackageName().equals(intent.getExtras().getString(PopcornVpnApi.KEY_VPN_PACKAGE_NAME)))
                onVpnDisconnect(context);
        }
    }

    /**
     * By default a start notice is answered at once with the current VPN status.
     */
    protected void onPopcornStarted(Context context) {
        onSendStatus(context);
    }

    protected void onPopcornStopped(Context context) { }

    /**
     * Asks the subclass for the status, stores it on the cached client and broadcasts the client.
     */
    protected final void onSendStatus(Context context) {
        VpnClient client = getClient(context);
        client.setStatus(getVpnStatus(context));
        PopcornVpnApi.sendStatus(context, client);
    }

    /**
     * The client is built on first use and then reused for the life of this receiver object.
     */
    protected final VpnClient getClient(Context context) {
        if (client == null)
            client = PopcornVpnApi.createClient(context);
        return client;
    }

    protected abstract int getVpnStatus(Context context);

    protected abstract void onVpnConnect(Context context);

    protected abstract void onVpnDisconnect(Context context);

}
