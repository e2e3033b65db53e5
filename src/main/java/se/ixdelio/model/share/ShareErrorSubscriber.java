/*
 * Error consumer for one config fetch, paired with ShareConfigSubscriber. It carries the remaining
 * host queue and the original request so SharePresenter.onShareError can retry the next host with
 * the same arguments.
 */
package se.ixdelio.model.share;

import java.util.Queue;

import io.reactivex.functions.Consumer;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.viewmodel.JsonSerializable;
import se.ixdelio.controller.share.ShareManager;

public final class ShareErrorSubscriber implements Consumer {
    private final double watchedFraction;
    private final PlaybackEvent event;
    private final JsonSerializable request;
    /**
     * This queue is shared with the presenter, and each failure removes one more host from it.
     */
    private final Queue queue;
    private final SharePresenter presenter;
    private final String tag;
    private final ShareManager.ShareCallback target;

    public ShareErrorSubscriber(SharePresenter presenter, ShareManager.ShareCallback target, Queue queue, JsonSerializable request, PlaybackEvent event, double watchedFraction, String tag) {
        super();
        this.presenter = presenter;
        this.target = target;
        this.queue = queue;
        this.request = request;
        this.event = event;
        this.watchedFraction = watchedFraction;
        this.tag = tag;
    }

    @Override
    public final void accept(Object error) {
        this.presenter.onShareError(this.target, this.queue, this.request, this.event, this.watchedFraction, this.tag, ((Throwable) error));
    }
}
