/*
 * Forwards each long click on a view to the held ActionPreference and returns its performLongClick
 * result as the consumed flag.
 */
package se.ixdelio;

import android.view.View;

public final class ActionLongClickListener implements View.OnLongClickListener {
    private final ActionPreference preference;

    public ActionLongClickListener(ActionPreference preference) {
        this.preference = preference;
    }

    @Override
    public final boolean onLongClick(View v) {
        return preference.performLongClick(v);
    }
}
