/*
 * Forwards each click on the share button, with the clicked view, to the owning
 * ShareDialogFragment's onButtonClick.
 */
package se.ixdelio.mobile.ui.share;

import android.view.View;

public final class ShareButtonListener implements View.OnClickListener {

    private final ShareDialogFragment dialog;

    public ShareButtonListener(ShareDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onButtonClick(v);
    }


}
