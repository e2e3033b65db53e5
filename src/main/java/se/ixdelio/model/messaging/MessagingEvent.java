package se.ixdelio.model.messaging;

import android.os.Parcelable;

/**
 * A message for the user, sent through MessageSender and shown by MessagingDialog.
 */
public abstract class MessagingEvent {

    /**
     * What the message's positive button or page action does.
     */
    public interface Action extends Parcelable {
    }
}
