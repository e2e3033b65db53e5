/*
 * Shows a list of choice items as single-choice rows, with one row optionally pre-checked, and
 * runs the tapped item's onSelected before dismissing. showChoices stores the title, the items and
 * the checked item's index on the retained fragment. The inner adapter renders each item's title
 * and tints the text and its left drawable when the shared static color is set. A fragment that
 * has no items, as after a process restart, dismisses itself in onCreate.
 */
package com.player.castdevice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.player.LayoutRes;

import java.util.List;

public class SingleChoiceDialog extends DialogFragment {
    /**
     * Shared by every instance; while it is null, rows keep the colors from their layout.
     */
    public static ColorStateList itemTextColor = null;
    private int checkedIndex;
    /**
     * Rows appear in list order, so an item's stored index must equal its list position for the
     * check mark to land on it; ChoiceItem.addItem keeps that true.
     */
    private List<? extends ChoiceItem> items;
    private String title;

    private class ChoiceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<? extends ChoiceItem> items;

        public ChoiceAdapter(List<? extends ChoiceItem> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(SingleChoiceDialog.this.getActivity());
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public ChoiceItem getItem(int position) {
            return this.items != null ? this.items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(LayoutRes.single_choice_item_layout, parent, false);
            }
            // The row layout's root must be a TextView for this cast to hold.
            TextView item = (TextView) convertView;
            item.setText(getItem(position).getTitle());
            if (SingleChoiceDialog.itemTextColor != null) {
                item.setTextColor(SingleChoiceDialog.itemTextColor);
                // Index 0 of getCompoundDrawables is the left drawable, which is tinted with the
                // same colors as the text.
                androidx.core.graphics.drawable.DrawableCompat.setTintList(item.getCompoundDrawables()[0], SingleChoiceDialog.itemTextColor);
            }
            return convertView;
        }
    }

    public void showChoices(FragmentManager manager, String title, List<? extends ChoiceItem> items, ChoiceItem checkedItem) {
        if (!isAdded() && !manager.isStateSaved()) {
            this.title = title;
            this.items = items;
            // -1 means no row starts checked; for example, the third item added through addItem
            // checks row 2.
            this.checkedIndex = checkedItem != null ? checkedItem.getIndex() : -1;
            show(manager, "single_choice_dialog_" + hashCode());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Closes at once when no items were given, including a fragment restored after its
        // retained fields were lost.
        if (this.items == null || this.items.isEmpty()) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(this.title);
        builder.setSingleChoiceItems(new ChoiceAdapter(this.items), this.checkedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the row position, so the items list is indexed directly.
                    SingleChoiceDialog.this.items.get(which).onSelected();
                    dialog.dismiss();
                }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
