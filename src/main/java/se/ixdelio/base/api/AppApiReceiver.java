/*
 * Turns VPN status broadcasts into entries of the app-wide VPN state.
 */
package se.ixdelio.base.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import se.ixdelio.api.PopcornApi;
import se.ixdelio.api.vpn.PopcornVpnApi;
import se.ixdelio.api.vpn.VpnClient;
import se.ixdelio.mobile.ComponentProvider;

/**
 * Receives the status that VPN apps broadcast and keeps each app, by package, in the app's VPN
 * state.
 */
public final class AppApiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Broadcasts without extras, or of any other action type, are dropped before a client is
        // read from them.
        if (extras == null || PopcornVpnApi.TYPE_VPN_STATUS != PopcornApi.getActionType(extras)) {
            return;
        }
        // The application object must implement ComponentProvider for the cast in the update that
        // follows; the client is stored under its package name.
        VpnClient client = AppApi.getVpnClient(extras);
        ((ComponentProvider) context.getApplicationContext()).getPrimaryComponent().getVpnState()
                .update(state -> state.clients.put(client.getPackageName(), client));
    }
}
