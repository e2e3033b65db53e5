package se.ixdelio.model.share;

import io.reactivex.functions.Consumer;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.controller.share.ShareManager;

/**
 * Success callback for one config fetch; hands the config and the saved popup arguments to the
 * presenter.
 */
public final class ShareConfigSubscriber implements Consumer {
    private final double delaySeconds;
    private final PlaybackEvent listener;
    private final SharePresenter presenter;
    private final String tag;
    private final ShareManager.ShareCallback target;

    public ShareConfigSubscriber(SharePresenter presenter, String tag, ShareManager.ShareCallback target, PlaybackEvent listener, double delaySeconds) {
        super();
        this.presenter = presenter;
        this.tag = tag;
        this.target = target;
        this.listener = listener;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public final void accept(Object config) {
        this.presenter.showPopup(this.tag, this.target, this.listener, this.delaySeconds, ((ShareConfig) config));
    }
}
