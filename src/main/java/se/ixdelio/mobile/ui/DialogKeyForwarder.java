/*
 * Passes dialog key events to the wrapped fragment's onKeyDown, whose boolean result tells the
 * dialog whether the key was consumed.
 */
package se.ixdelio.mobile.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogKeyForwarder implements DialogInterface.OnKeyListener {
    private final StreamActionDialogFragment handler;

    public DialogKeyForwarder(StreamActionDialogFragment handler) {
        this.handler = handler;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return handler.onKeyDown(dialogInterface, keyCode, keyEvent);
    }
}
