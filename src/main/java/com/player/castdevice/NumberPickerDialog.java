/*
 * Lets the user pick a value from minValue to maxValue in half steps with a NumberPicker, and
 * reports the chosen position to the host activity. showPicker stores the title, range and start
 * position on the retained fragment before showing it. onCreateDialog builds the labels and sets
 * the picker range from them, and onValueChange keeps value in step with the picker. What gets
 * reported is the zero-based position rather than the displayed number, with the dialog title as
 * the tag.
 */
package com.player.castdevice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.player.LayoutRes;
import com.player.ViewIds;
import com.player.subtitle.SubtitleSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class NumberPickerDialog extends DialogFragment implements NumberPicker.OnValueChangeListener {
    private int maxValue;
    private int minValue;
    private String title;
    /**
     * A zero-based picker position, not a displayed number; -1 marks a start value outside the
     * accepted range.
     */
    private int value;

    public void showPicker(FragmentManager manager, String title, int maxValue, int minValue, int value) {
        if (!isAdded() && !manager.isStateSaved()) {
            this.title = title;
            this.maxValue = maxValue;
            this.minValue = minValue;
            // Accepts start positions from 0 to 4*maxValue+1; for example, maxValue 3 allows up to
            // 13. Anything else is stored as -1.
            if (value < 0 || value > ((maxValue * 2) * 2) + 1) {
                this.value = -1;
            } else {
                this.value = value;
            }
            // The hashCode suffix gives each instance its own tag.
            show(manager, "subtitle_settings_dialog_" + hashCode());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        View dialogContentView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.number_picker_dialog_layout, null);
        builder.setView(dialogContentView);
        builder.setTitle(this.title);
        builder.setNegativeButton(android.R.string.cancel, null);
        final NumberPicker picker = dialogContentView.findViewById(ViewIds.subtitle_settings_number_picker);
        // Displayed values go in half steps starting at minValue.
        List<String> displayedValuesList = new ArrayList<>();
        float numberToAdd = (float) this.minValue;
        // Runs once per half step. For example, minValue 1 and maxValue 3 give i from 2 to 6,
        // which makes five labels: 1.0, 1.5, 2.0, 2.5 and 3.0.
        for (int i = this.minValue * 2; i <= this.maxValue * 2; i++) {
            displayedValuesList.add(Float.toString(numberToAdd));
            numberToAdd += 0.5f;
        }
        picker.setDisplayedValues(displayedValuesList.toArray(new String[displayedValuesList.size()]));
        // Both branches give the same count, because (max-min)*2 equals max*2 + |min|*2 when min
        // is negative. For example, min -2 and max 3 give 10, which matches 11 labels at positions
        // 0 to 10.
        int startValues = (this.maxValue - this.minValue) * 2;
        if (this.minValue < 0) {
            picker.setMinValue(0);
            startValues = (this.maxValue * 2) + (Math.abs(this.minValue) * 2);
        } else {
            picker.setMinValue(0);
        }
        // Positions run from 0, one per displayed half step.
        picker.setMaxValue(startValues);
        // Set after the range so that the picker can take it. onValueChange then tracks each
        // change, so a recreated dialog reopens at the last position.
        picker.setValue(this.value);
        picker.setOnValueChangedListener(this);
        // OK reads the picker's current position directly. The host activity must implement
        // SubtitleSelectionListener, or the cast throws.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((SubtitleSelectionListener) NumberPickerDialog.this.getActivity()).onSubtitleSelected(NumberPickerDialog.this.title, picker.getValue());
            }
        });
        Dialog dialog = builder.create();
        // A touch outside cancels without reporting, just as the Cancel button does.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        this.value = newVal;
    }
}
