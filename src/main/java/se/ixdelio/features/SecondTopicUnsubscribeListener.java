/*
 * Carries the show id, message and topic string from the moment the unsubscribe is requested to
 * its success callback, and hands them to TopicManager unchanged.
 */
package se.ixdelio.features;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Fires after the second topic is unsubscribed. It routes to onSecondUnsubscribed, which marks the
 * show as excluded.
 */
public final class SecondTopicUnsubscribeListener implements OnSuccessListener<Void> {

    private final TopicManager manager;
    private final String imdb;
    private final String message;
    private final String md5TopicSecond;

    public SecondTopicUnsubscribeListener(TopicManager manager, String imdb, String message, String md5TopicSecond) {
        this.manager = manager;
        this.imdb = imdb;
        this.message = message;
        this.md5TopicSecond = md5TopicSecond;
    }

    @Override
    public final void onSuccess(Void aVoid) {
        // Runs only on success, so a failed unsubscribe never reaches onSecondUnsubscribed through
        // this listener.
        manager.onSecondUnsubscribed(imdb, message, md5TopicSecond, aVoid);
    }
}
