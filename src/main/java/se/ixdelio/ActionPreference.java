/*
 * Adds a replaceable long-press action to an androidx Preference row, hooked up each time the row
 * is bound.
 */
package se.ixdelio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * A preference that also acts on a long press: its action listener gets the long press.
 */
public final class ActionPreference extends Preference {

    /**
     * Runs the preference's long-press action; true when the action was taken.
     */
    public interface ActionListener {
        boolean copyDebugInfo(Preference preference);
    }

    /**
     * Null until setActionListener is called, and read on every long press, so it can be swapped
     * at any time.
     */
    private ActionListener actionListener;

    public ActionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Set on every bind, replacing whatever long-click listener the item view had before.
        holder.itemView.setOnLongClickListener(new ActionLongClickListener(this));
    }

    public boolean performLongClick(View view) {
        // With no listener the long press is reported as not handled; the view argument is not
        // used.
        return actionListener != null && actionListener.copyDebugInfo(this);
    }
}
