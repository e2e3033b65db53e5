/*
 * Turns a dialog button click into a call to the wrapped fragment's onNegativeClick, passing the
 * dialog and the button index on unchanged.
 */
package se.ixdelio.mobile.ui;

import android.content.DialogInterface;

public final class DialogClickForwarder implements DialogInterface.OnClickListener {
    private final StreamActionDialogFragment handler;

    public DialogClickForwarder(StreamActionDialogFragment handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        handler.onNegativeClick(dialogInterface, which);
    }
}
