/*
 * Completes the device dialog for Connect SDK devices by disconnecting the wrapped device when its
 * button is pressed.
 */
package com.player.castdevice;

import com.connectsdk.device.ConnectableDevice;
import com.player.cast.BaseDeviceDialog;

public final class DisconnectDialog extends BaseDeviceDialog<ConnectableDevice> {

    @Override
    protected void onDisconnectRequested(ConnectableDevice deviceItem) {
        deviceItem.disconnect();
    }
}
