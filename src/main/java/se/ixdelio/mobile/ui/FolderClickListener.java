/*
 * Click listener that forwards every clicked view to the handleClick method of the
 * FolderChooserActivity it was built with.
 */
package se.ixdelio.mobile.ui;

import android.view.View;

public final class FolderClickListener implements View.OnClickListener {
    private final FolderChooserActivity activity;
    public FolderClickListener(FolderChooserActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(View view) { activity.handleClick(view); }
}
