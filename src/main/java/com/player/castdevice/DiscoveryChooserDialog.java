/*
 * Keeps the chooser list in step with Connect SDK discovery for the life of the dialog: onCreate
 * builds the adapter and registers with the shared discovery manager, and onDestroy unregisters.
 * Each callback posts its list work to the UI thread. Connectable devices are kept sorted
 * case-insensitively by friendly name, or by model name when that is null. Entries are keyed by IP
 * address, so an address reported again replaces its row in place. Removal relies on the same
 * order, and a discovery failure empties the list.
 */
package com.player.castdevice;

import android.os.Bundle;

import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.player.cast.DeviceChooserDialog;
import com.player.cast.DeviceItem;
import com.player.cast.DeviceListAdapter;

public final class DiscoveryChooserDialog extends DeviceChooserDialog<ConnectableDevice> implements DiscoveryManagerListener {

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate; without it the singleton manager would keep calling
        // a destroyed dialog.
        DiscoveryManager.getInstance().removeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before registering, so any callback posted afterwards finds it.
        this.adapter = new DeviceListAdapter<>(getActivity());
        DiscoveryManager.getInstance().addListener(this);
    }

    @Override
    public void onDeviceAdded(DiscoveryManager manager, final ConnectableDevice device) {
        // Devices that are not connectable are never listed.
        if (device.isConnectable()) {
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    // Replace a device with the same address, otherwise insert sorted by name.
                    for (int i = 0; i < DiscoveryChooserDialog.this.adapter.getCount(); i++) {
                        DeviceItem deviceItem = DiscoveryChooserDialog.this.adapter.getItem(i);
                        // On a matching IP address the new device object replaces the old one at
                        // index i, keeping that position even if the name has changed.
                        if (((ConnectableDevice) deviceItem.getDevice()).getIpAddress().equals(device.getIpAddress())) {
                            DiscoveryChooserDialog.this.adapter.remove(deviceItem);
                            DiscoveryChooserDialog.this.adapter.insert(new ConnectableDeviceItem(device), i);
                            return;
                        }
                        String newDeviceName = device.getFriendlyName() != null ? device.getFriendlyName() : device.getModelName();
                        String deviceName = ((ConnectableDevice) deviceItem.getDevice()).getFriendlyName() != null ? ((ConnectableDevice) deviceItem.getDevice()).getFriendlyName() : ((ConnectableDevice) deviceItem.getDevice()).getModelName();
                        // Inserts before the first listed name that sorts after it. For example,
                        // "bedroom" in [Attic, Kitchen] passes Attic (b > a) and goes in at index
                        // 1, before Kitchen.
                        if (newDeviceName.compareToIgnoreCase(deviceName) < 0) {
                            DiscoveryChooserDialog.this.adapter.insert(new ConnectableDeviceItem(device), i);
                            return;
                        }
                    }
                    // Reached when no address matched and no listed name sorts after the new one,
                    // so it goes last; this is also how the first entry enters an empty list.
                    DiscoveryChooserDialog.this.adapter.add(new ConnectableDeviceItem(device));
                }
            });
        }
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Only redraws the rows, which read the name and description from each device
                // again; the sort order is not recomputed.
                DiscoveryChooserDialog.this.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, final ConnectableDevice device) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Walks the sorted list and removes the first entry whose IP address matches, as
                // onDeviceAdded does.
                for (int i = 0; i < DiscoveryChooserDialog.this.adapter.getCount(); i++) {
                    DeviceItem deviceItem = DiscoveryChooserDialog.this.adapter.getItem(i);
                    String deviceName;
                    String listedDeviceName;
                    if (((ConnectableDevice) deviceItem.getDevice()).getIpAddress().equals(device.getIpAddress())) {
                        DiscoveryChooserDialog.this.adapter.remove(deviceItem);
                        return;
                    }
                    deviceName = device.getFriendlyName() != null ? device.getFriendlyName() : device.getModelName();
                    listedDeviceName = ((ConnectableDevice) deviceItem.getDevice()).getFriendlyName() != null ? ((ConnectableDevice) deviceItem.getDevice()).getFriendlyName() : ((ConnectableDevice) deviceItem.getDevice()).getModelName();
                    if (deviceName.compareToIgnoreCase(listedDeviceName) < 0) {
                        // The list is sorted by name, so the device is not listed.
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                // A failed discovery drops every listed device.
                DiscoveryChooserDialog.this.adapter.clear();
            }
        });
    }
}
