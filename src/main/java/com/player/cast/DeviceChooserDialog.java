/*
 * Shows a single-choice list of devices from an adapter that subclasses supply, with a
 * caller-chosen icon and title, and reports the picked device to a listener before dismissing.
 * show stores the icon, title and listener and then adds the fragment. The icon and title are also
 * written to the saved state and read back in onCreate, while the listener lives only in the
 * retained instance. This class never assigns the adapter; the click handler skips the listener
 * call when either the adapter or the listener is missing.
 */
package com.player.cast;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.player.DrawableRes;
import com.player.StringIds;

public class DeviceChooserDialog<Device> extends DialogFragment {
    /**
     * Left for subclasses to create; onCreateDialog passes it to the builder as it is.
     */
    protected DeviceListAdapter<Device> adapter;
    private int iconRes;
    private OnDeviceSelectedListener<Device> listener;
    private int titleRes;

    public interface OnDeviceSelectedListener<Device> {
        void onDeviceSelected(Device device);
    }

    /**
     * Only acts when the fragment is not yet added and the manager has not saved its state;
     * otherwise nothing is stored and no dialog shows.
     */
    public final void show(FragmentManager manager, int iconRes, int title, OnDeviceSelectedListener<Device> listener, String tag) {
        if (!isAdded() && !manager.isStateSaved()) {
            this.iconRes = iconRes;
            this.titleRes = title;
            this.listener = listener;
            show(manager, tag);
        }
    }

    /**
     * Uses the default disconnected-button icon and the chooser title.
     */
    public final void show(FragmentManager manager, OnDeviceSelectedListener<Device> listener, String tag) {
        show(manager, DrawableRes.ic_mr_button_disconnected_dark, StringIds.mr_chooser_title, listener, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Restores the icon and title after recreation, with defaults that match the short show
        // overload. The listener is not restored, so after a process restart a selection only
        // dismisses the dialog.
        if (savedInstanceState != null) {
            this.iconRes = savedInstanceState.getInt("icon", DrawableRes.ic_mr_button_disconnected_dark);
            this.titleRes = savedInstanceState.getInt("title", StringIds.mr_chooser_title);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("icon", this.iconRes);
        outState.putInt("title", this.titleRes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setIcon(this.iconRes);
        builder.setTitle(this.titleRes);
        // -1 starts with no row checked; which in the callback is the clicked row position, used
        // directly as the adapter index.
        builder.setSingleChoiceItems(this.adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!(DeviceChooserDialog.this.listener == null || DeviceChooserDialog.this.adapter == null)) {
                    DeviceChooserDialog.this.listener.onDeviceSelected(DeviceChooserDialog.this.adapter.getItem(which).getDevice());
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
