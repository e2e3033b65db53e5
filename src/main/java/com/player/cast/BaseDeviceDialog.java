/*
 * Shows a retained dialog titled with a device item's name, with an optional detail view from
 * subclasses and a disconnect button that hands the wrapped device to the subclass. The item
 * arrives only through show, which stores it before the fragment is added. onCreate closes any
 * instance that comes back without it, and onCreateDialog reads it for the title and the detail
 * view. Subclasses supply onDisconnectRequested and may override createDetailView.
 */
package com.player.cast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.player.StringIds;

public abstract class BaseDeviceDialog<Device> extends DialogFragment {
    /**
     * Set only by show. It survives configuration changes because the fragment is retained, but it
     * is lost when the process restarts.
     */
    private DeviceItem<Device> deviceItem;

    /**
     * The default null return leaves the dialog with only a title and the disconnect button.
     */
    protected View createDetailView(Device device) {
        return null;
    }

    protected abstract void onDisconnectRequested(Device device);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // After the process was restarted the device item is gone, so the restored dialog closes.
        if (this.deviceItem == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    public final void show(FragmentManager manager, DeviceItem<Device> item, String tag) {
        // Skips when the fragment is already added or the manager has saved its state, since
        // showing after a state save would throw. In that case the item is not stored either.
        if (!isAdded() && !manager.isStateSaved()) {
            this.deviceItem = item;
            show(manager, tag);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        // deviceItem is set by show; a dialog restored without it has closed in onCreate.
        builder.setTitle(this.deviceItem.getName());
        // Subclasses get the raw device rather than the item, so they cannot see its name or
        // description here.
        View detailView = createDetailView(this.deviceItem.getDevice());
        if (detailView != null) {
            builder.setView(detailView);
        }
        builder.setPositiveButton(StringIds.mr_controller_disconnect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checks the field at click time rather than capturing it when the dialog is
                // built.
                if (BaseDeviceDialog.this.deviceItem != null) {
                    BaseDeviceDialog.this.onDisconnectRequested(BaseDeviceDialog.this.deviceItem.getDevice());
                }
            }
        });
        return builder.create();
    }
}
