/*
 * Positive-button listener of StreamActionDialogFragment that passes the dialog and the clicked
 * button id straight to its onPositiveClick.
 */
package se.ixdelio.mobile.ui;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    private final StreamActionDialogFragment owner;

    public DialogClickListener(StreamActionDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        owner.onPositiveClick(dialogInterface, which);
    }
}
