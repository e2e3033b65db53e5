/*
 * Success callback for removing the first topic: it keeps both topic hashes, the id and the
 * message, and passes them to TopicManager.onUnsubscribed, which goes on to remove the second
 * topic.
 */
package se.ixdelio.features;

import com.google.android.gms.tasks.OnSuccessListener;

public final class TopicUnsubscribeListener implements OnSuccessListener<Void> {

    private final TopicManager manager;
    private final String md5Topic;
    private final String md5TopicSecond;
    private final String imdb;
    private final String message;

    public TopicUnsubscribeListener(TopicManager manager, String md5Topic, String md5TopicSecond, String imdb, String message) {
        this.manager = manager;
        this.md5Topic = md5Topic;
        this.md5TopicSecond = md5TopicSecond;
        this.imdb = imdb;
        this.message = message;
    }

    @Override
    public final void onSuccess(Void aVoid) {
        manager.onUnsubscribed(md5Topic, md5TopicSecond, imdb, message, aVoid);
    }
}
