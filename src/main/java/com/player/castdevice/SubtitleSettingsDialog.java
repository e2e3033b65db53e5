/*
 * Shows a titled single-choice list of ChoiceItem entries and reports the picked one back to that
 * item. show stores the title, the list and the preselected index in fields, then onCreateDialog
 * reads those fields to build an AlertDialog whose rows come from TrackAdapter. Because of this,
 * show must run before the dialog is created. Tapping a row calls that item's onSelected and
 * closes the dialog, while Cancel or a touch outside just closes it.
 */
package com.player.castdevice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.player.LayoutRes;

import java.util.List;

public class SubtitleSettingsDialog extends DialogFragment {

    private String title;
    private List<? extends ChoiceItem> tracks;
    private int selectedIndex;

    public void show(FragmentManager fm, String title, List<? extends ChoiceItem> tracks, ChoiceItem selected) {
        // Skips showing when isAdded() is true or when fm.isStateSaved() is true, so a repeat call makes no second
        // dialog.
        if (isAdded() || fm.isStateSaved()) {
            return;
        }
        this.title = title;
        this.tracks = tracks;
        // The chosen item's own getIndex value is used as the checked row position, so it must
        // equal its place in tracks; a null selection gives -1, which leaves no row checked.
        this.selectedIndex = selected != null ? selected.getIndex() : -1;

        // Adding hashCode to the tag gives each dialog instance its own fragment tag.
        show(fm, "subtitle_settings_dialog_" + hashCode());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setRetainInstance(true) is called before the dialog is built; title, tracks and selectedIndex live only
        // in fields set by show.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        TrackAdapter adapter = new TrackAdapter(tracks);
        // The row number `which` is used directly as an index into tracks, which works because the
        // adapter maps each position straight to the same list position.
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tracks.get(which).onSelected();
                dialog.dismiss();
            }
        });

        // With a null listener the Cancel button only dismisses; no item is told anything.
        builder.setNegativeButton(android.R.string.cancel, null);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Inner class, so it can take the inflater from the enclosing fragment's activity; a null list
     * shows as empty rather than failing.
     */
    private class TrackAdapter extends BaseAdapter {

        private List<? extends ChoiceItem> tracks;
        private LayoutInflater inflater;

        public TrackAdapter(List<? extends ChoiceItem> tracks) {
            this.tracks = tracks;
            this.inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return tracks != null ? tracks.size() : 0;
        }

        @Override
        public ChoiceItem getItem(int position) {
            return tracks != null ? tracks.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A fresh row is inflated only when no recycled view is offered.
                convertView = inflater.inflate(LayoutRes.list_item_layout, parent, false);
            }

            // The cast requires the root of the row layout to be a TextView.
            TextView textView = (TextView)convertView;
            textView.setText(getItem(position).getText());

            return convertView;
        }
    }
}
