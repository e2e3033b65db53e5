/*
 * Success callback for the first topic subscription. It holds every argument of the subscribe
 * request and hands them back to TopicManager.onSubscribed, which then subscribes to the second
 * topic. Only a success listener is attached, so on failure the chain simply stops here.
 */
package se.ixdelio.features;

import com.google.android.gms.tasks.OnSuccessListener;

import se.ixdelio.model.catalog.Category;

public final class SecondTopicSubscribeListener implements OnSuccessListener<Void> {

    private final TopicManager manager;
    private final String md5Topic;
    private final String md5TopicSecond;
    private final TopicManager.SubscribeMode mode;
    private final Category item;
    private final int rangeStart;
    private final int rangeEnd;
    private final String message;

    public SecondTopicSubscribeListener(TopicManager manager, String md5Topic, String md5TopicSecond, TopicManager.SubscribeMode mode, Category item, int rangeStart, int rangeEnd, String message) {
        this.manager = manager;
        this.md5Topic = md5Topic;
        this.md5TopicSecond = md5TopicSecond;
        this.mode = mode;
        this.item = item;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.message = message;
    }

    @Override
    public final void onSuccess(Void aVoid) {
        manager.onSubscribed(md5Topic, md5TopicSecond, mode, item, rangeStart, rangeEnd, message, aVoid);
    }
}
