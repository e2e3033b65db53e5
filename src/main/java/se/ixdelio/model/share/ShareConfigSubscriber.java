/*
 * Success consumer for one config fetch: it keeps the context of the request that started it, and
 * on each emitted value passes the config and that context to SharePresenter.showPopup.
 */
package se.ixdelio.model.share;

import io.reactivex.functions.Consumer;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.controller.share.ShareManager;

public final class ShareConfigSubscriber implements Consumer {
    private final double watchedFraction;
    private final PlaybackEvent event;
    private final SharePresenter presenter;
    private final String tag;
    private final ShareManager.ShareCallback target;

    public ShareConfigSubscriber(SharePresenter presenter, String tag, ShareManager.ShareCallback target, PlaybackEvent event, double watchedFraction) {
        super();
        this.presenter = presenter;
        this.tag = tag;
        this.target = target;
        this.event = event;
        this.watchedFraction = watchedFraction;
    }

    @Override
    public final void accept(Object config) {
        // The cast relies on ShareApi emitting ShareConfig; tag decides which callback showPopup
        // invokes.
        this.presenter.showPopup(this.tag, this.target, this.event, this.watchedFraction, ((ShareConfig) config));
    }
}
