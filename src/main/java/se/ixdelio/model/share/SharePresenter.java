/*
 * Holds the current ShareConfig as a Store and drives popup display. showPopups turns a host list
 * into a queue and fetches from its first host. A success stores the config and calls the callback
 * chosen by the preference key; a failure moves on to the next host until the queue is empty. Each
 * new fetch disposes the previous one, and later config changes are passed to
 * ShareLoadedSubscriber for saving.
 */
package se.ixdelio.model.share;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

import io.reactivex.disposables.Disposable;
import se.ixdelio.arch.Store;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.viewmodel.JsonSerializable;
import se.ixdelio.controller.share.ShareManager;

public final class SharePresenter extends Store<ShareConfig> {
    public static abstract interface ShareApi {
        public abstract io.reactivex.Observable<ShareConfig> fetchConfig(String host, JsonSerializable request);
    }

    /**
     * ShareConfigPreferences implements this and returns null when nothing usable is stored.
     */
    public static abstract interface ShareConfigStore {
        public abstract ShareConfig getConfig();

        public abstract void setConfig(ShareConfig config);
    }

    private final ShareApi api;
    private Disposable subscription;

    public SharePresenter(ShareConfig initialConfig, ShareConfigStore store, ShareApi api) {
        super(initialConfig);
        this.api = api;
        // A stored config, when present, replaces initialConfig before any fetch.
        ShareConfig storedConfig = store.getConfig();
        if(storedConfig != null) {
            this.set(storedConfig);
        }

        this.addObserver(new ShareLoadedSubscriber(store), false);
    }

    // Requests the config from the next host in the queue; on failure the error handler moves on to the following one
    private final <T extends ShareManager.ShareCallback> void fetchFromNextHost(T target, Queue<String> queue, JsonSerializable request, PlaybackEvent event, double watchedFraction, String preferenceKey) {
        if(this.api == null) {
            return;
        }

        // Starting a new fetch cancels any earlier one, so only the latest request can reach its
        // callback.
        if(this.subscription != null && !this.subscription.isDisposed()) {
            this.subscription.dispose();
        }

        String host = queue.poll();
        // An empty queue means every host has failed, so the chain ends without calling the
        // target.
        if(host == null) {
            return;
        }

        this.subscription = this.api.fetchConfig(host, request).subscribe(new ShareConfigSubscriber(this, preferenceKey, target, event, watchedFraction), new ShareErrorSubscriber(this, target, queue, request, event, watchedFraction, preferenceKey));
    }

    public final void onShareError(ShareManager.ShareCallback target, Queue queue, JsonSerializable request, PlaybackEvent event, double watchedFraction, String preferenceKey, Throwable throwable) {
        throwable.printStackTrace();
        this.fetchFromNextHost(target, queue, request, event, watchedFraction, preferenceKey);
    }

    public final void showPopup(String preferenceKey, ShareManager.ShareCallback target, PlaybackEvent event, double watchedFraction, ShareConfig config) {
        this.set(config);
        // target must implement the interface that matches the key, or the cast throws
        // ClassCastException; any other key only stores the config, and a null key makes the
        // switch throw NullPointerException.
        switch(preferenceKey) {
            case "on_launch_share_popup_tag":
                ((ShareManager.LaunchShareCallback)target).onLaunchShare(event, watchedFraction);
                break;
            case "on_return_focus_share_popup_tag":
                ((ShareManager.ReturnFocusShareCallback)target).onReturnFocusShare(event, watchedFraction);
                break;
            case "movie_share_popup_tag":
                ((ShareManager.MovieShareCallback)target).onMovieShare(event, watchedFraction);
                break;
            case "tv_share_popup_tag":
                ((ShareManager.TvShareCallback)target).onTvShare(event, watchedFraction);
                break;
            default:
                break;
        }
    }

    public final <T extends ShareManager.ShareCallback> void showPopups(T target, JsonSerializable request, String[] hosts, PlaybackEvent event, double watchedFraction, String preferenceKey) {
        // Example: with hosts {a, b} and a failing, a is queried first and then b from
        // onShareError; if b also fails, the queue is empty and nothing is shown. A null or empty
        // array does nothing.
        if(hosts != null && hosts.length != 0) {
            LinkedList<String> queue = new LinkedList<>();
            Collections.addAll(queue, hosts);
            this.fetchFromNextHost(target, queue, request, event, watchedFraction, preferenceKey);
        }
    }
}
