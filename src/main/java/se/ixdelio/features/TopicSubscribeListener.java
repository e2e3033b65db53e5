/*
 * Success callback for the second topic subscription. It keeps the mode, item, topic hash, episode
 * range and message until Firebase reports success, then forwards them to
 * TopicManager.onSecondSubscribed, where the subscription is recorded.
 */
package se.ixdelio.features;

import com.google.android.gms.tasks.OnSuccessListener;

import se.ixdelio.model.catalog.Category;

public final class TopicSubscribeListener implements OnSuccessListener<Void> {

    private final TopicManager manager;
    private final TopicManager.SubscribeMode mode;
    private final Category item;
    /**
     * Holds the second topic's hash, which the manager uses only for logging.
     */
    private final String topic;
    private final int rangeStart;
    private final int rangeEnd;
    private final String message;

    public TopicSubscribeListener(TopicManager manager, TopicManager.SubscribeMode mode, Category item, String topic, int rangeStart, int rangeEnd, String message) {
        this.manager = manager;
        this.mode = mode;
        this.item = item;
        this.topic = topic;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.message = message;
    }

    @Override
    public final void onSuccess(Void aVoid) {
        manager.onSecondSubscribed(mode, item, topic, rangeStart, rangeEnd, message, aVoid);
    }
}
