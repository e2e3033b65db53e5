/*
 * Builds and launches share actions for playback items and catalog categories, and tracks when
 * share popups may appear. The static methods pick a TV or movie popup config and format the share
 * text. They optionally attach a poster copied out of the on-disk image cache, then hand the
 * result to the application's Navigator. The instance methods route popup requests to
 * SharePresenter with the current config URLs. Modal flags, click and start markers and timestamps
 * are kept in the PreferencesHolder store, where applyShareConfig and the elapsed checks read them
 * back; only shareReturnPending lives in memory.
 */
package se.ixdelio.controller.share;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import se.ixdelio.app.Navigator;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.prefs.PreferencesHolder;
import se.ixdelio.settings2.Handler2;
import se.ixdelio.util.ShareTextFormatter;
import se.ixdelio.viewmodel.JsonSerializable;
import se.ixdelio.remoteconfig.ConfigRepository;
import se.ixdelio.model.share.ShareConfig;
import se.ixdelio.model.share.ShareMediaPopupConfig;
import se.ixdelio.model.share.ShareModalPopupConfig;
import se.ixdelio.model.share.SharePresenter;

public final class ShareManager {
    /**
     * Tags passed to Navigator.share or SharePresenter.showPopups to tell the share entry points
     * apart.
     */
    private static final String SHARE_BUTTON_PLAYER_OPTION_TAG = "menu_share_button_player_tag";
    private static final String SHARE_BUTTON_DETAILS_OPTION_TAG = "menu_share_button_details_tag";
    private static final String ON_LAUNCH_SHARE_POPUP_TAG = "on_launch_share_popup_tag";
    private static final String MOVIE_SHARE_POPUP_TAG = "movie_share_popup_tag";
    private static final String ON_RETURN_FOCUS_SHARE_POPUP_TAG = "on_return_focus_share_popup_tag";
    private static final String TV_SHARE_POPUP_TAG = "tv_share_popup_tag";
    /**
     * Preference keys; last-time-shown is stamped by markModalSharing and share-last-shown by
     * markShareStarted, and the two feed different checks.
     */
    private static final String KEY_MODAL_SHARE_CLICKED = "modal-shared-btn-clicked";
    private static final String KEY_MODAL_SHARING = "modal-sharing";
    private static final String KEY_SHARE_BUTTON_CLICKED = "share-btn-clicked";
    private static final String KEY_SHARE_STARTED = "share-started";
    private static final String KEY_SHARE_LAST_SHOWN = "share-last-shown";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_SHARED_DELAY_MS = "shared-delay-ms";
    private static final String KEY_NEXT_MODAL_SHARE_INTERVAL_SEC = "next-modal-share-interval-sec";
    private static final String KEY_LAST_TIME_SHOWN = "last-time-shown";

    private final ConfigRepository store;
    private final SharePresenter shareSettings;
    private final JsonSerializable requestBody;
    /**
     * One-shot flag consumed by showReturnFocusPopup; as a plain field it starts false for each
     * new instance.
     */
    private boolean shareReturnPending;

    public ShareManager(ConfigRepository store, SharePresenter shareSettings, JsonSerializable requestBody) {
        this.store = store;
        this.shareSettings = shareSettings;
        this.requestBody = requestBody;
    }

    /**
     * Returns a Uri for a copy of the cached image for imageUrl, or null when the cache directory
     * is missing, no entry matches, the data file is absent or MediaStore insertion fails.
     */
    public static Uri getCachedImageUri(Context ctx, String title, String imageUrl) {
        String cacheDir = ctx.getCacheDir().getAbsolutePath() + "/picasso-cache/";
        File[] flist = new File(cacheDir).listFiles();
        if (flist != null) {
            for (File file : flist) {
                String fileName = file.getName();
                // A ".0" entry starts with the request URL, the matching ".1" entry holds the image data
                if (fileName.contains(".") && fileName.substring(fileName.lastIndexOf(".")).equals(".0")) {
                    // An IOException on one entry is swallowed by the catch below, and the scan
                    // moves on to the next file.
                    try (BufferedReader buf = new BufferedReader(new FileReader(file))) {
                        String url = buf.readLine();
                        if (url != null && url.equals(imageUrl)) {
                            File srcFile = new File(cacheDir + fileName.replace(".0", ".1"));
                            if (srcFile.exists()) {
                                // '/' in the title becomes '_' so the title stays one file name; a
                                // null title gives null.jpg via String.valueOf, and an existing
                                // file of that name is overwritten.
                                File destFile = new File(ctx.getCacheDir(), String.valueOf(title).replace('/', '_') + ".jpg");
                                try (InputStream input = new FileInputStream(srcFile);
                                     OutputStream output = new FileOutputStream(destFile)) {
                                    byte[] buffer = new byte[8192];
                                    int length;
                                    while ((length = input.read(buffer)) > 0) {
                                        output.write(buffer, 0, length);
                                    }
                                }
                                // Below API 24 a file Uri is returned; from API 24 the copy is
                                // inserted into the MediaStore images collection and its content
                                // Uri is returned.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    return Uri.fromFile(destFile);
                                } else {
                                    ContentResolver resolver = ctx.getContentResolver();
                                    String path = MediaStore.Images.Media.insertImage(resolver, destFile.getAbsolutePath(), title, title);
                                    return path != null ? Uri.parse(path) : null;
                                }
                            }
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when the config, the item or the chosen popup config is null; episodes use the
     * TV popup, everything else the movie popup.
     */
    public static void shareItem(Context ctx, PlaybackEvent item, ShareConfig shareConfig) {
        if (shareConfig == null || item == null) {
            return;
        }
        ShareMediaPopupConfig shareMediaPopupConfig;
        if (item.isEpisode()) {
            shareMediaPopupConfig = shareConfig.tvSharePopup;
        } else {
            shareMediaPopupConfig = shareConfig.movieSharePopup;
        }
        if (shareMediaPopupConfig == null) {
            return;
        }
        String txt = ShareTextFormatter.format(shareMediaPopupConfig.shareText, false, item);
        Uri uri = null;
        if (shareMediaPopupConfig.sharePoster) {
            // The item's overview is the image title and its trailerUrl the cache key, so a poster
            // is attached only when that URL is found in the cache.
            uri = getCachedImageUri(ctx, item.overview, item.trailerUrl);
        }
        // The application context must implement Navigator, or this cast throws
        // ClassCastException.
        Navigator navigator = (Navigator) ctx.getApplicationContext();
        if (uri != null) {
            navigator.share(Handler2.class, SHARE_BUTTON_PLAYER_OPTION_TAG, uri, txt);
        } else {
            navigator.share(Handler2.class, SHARE_BUTTON_PLAYER_OPTION_TAG, txt);
        }
    }

    /**
     * Same flow as shareItem, keyed by category id: "cinema-shows" and "anime-shows" use the TV
     * popup, any other id the movie popup; item must be non-null here.
     */
    public static void shareDetails(Context ctx, Category item, ShareConfig shareConfig) {
        if (shareConfig == null) {
            return;
        }
        ShareMediaPopupConfig shareMediaPopupConfig;
        switch (item.getId()) {
            case "cinema-shows":
            case "anime-shows":
                shareMediaPopupConfig = shareConfig.tvSharePopup;
                break;
            default:
                shareMediaPopupConfig = shareConfig.movieSharePopup;
        }
        if (shareMediaPopupConfig == null) {
            return;
        }
        String txt = ShareTextFormatter.format(shareMediaPopupConfig.shareText, false, item);
        Uri uri = null;
        if (shareMediaPopupConfig.sharePoster) {
            uri = getCachedImageUri(ctx, item.getOverview(), item.getTrailerUrl());
        }
        Navigator navigator = (Navigator) ctx.getApplicationContext();
        if (uri != null) {
            navigator.share(Handler2.class, SHARE_BUTTON_DETAILS_OPTION_TAG, uri, txt);
        } else {
            navigator.share(Handler2.class, SHARE_BUTTON_DETAILS_OPTION_TAG, txt);
        }
    }

    /**
     * Clears both modal booleans but keeps last-time-shown, so applyShareConfig still measures
     * from the last display.
     */
    public void clearModalShareFlags() {
        PreferencesHolder.getStore().putBoolean(KEY_MODAL_SHARE_CLICKED, false);
        PreferencesHolder.getStore().putBoolean(KEY_MODAL_SHARING, false);
    }

    public void setShareClicked(String btn) {
        PreferencesHolder.getStore().putString(KEY_SHARE_BUTTON_CLICKED, btn);
    }

    public void showOnLaunchPopup(LaunchShareCallback callback, PlaybackEvent playbackEvent, double watchedFraction) {
        // Each show method forwards to SharePresenter with the current config's urls and its own
        // tag; they differ only in callback type and tag.
        shareSettings.showPopups(callback, requestBody, store.get().urls, playbackEvent, watchedFraction, ON_LAUNCH_SHARE_POPUP_TAG);
    }

    public void showMoviePopup(MovieShareCallback callback, PlaybackEvent playbackEvent, double watchedFraction) {
        shareSettings.showPopups(callback, requestBody, store.get().urls, playbackEvent, watchedFraction, MOVIE_SHARE_POPUP_TAG);
    }

    public void showReturnFocusPopup(ReturnFocusShareCallback callback, PlaybackEvent playbackEvent, double watchedFraction) {
        // Shows at most once per setShareReturnPending(true): the flag is cleared before showing,
        // so a repeat call returns early.
        if (!shareReturnPending) {
            return;
        }
        shareReturnPending = false;
        shareSettings.showPopups(callback, requestBody, store.get().urls, playbackEvent, watchedFraction, ON_RETURN_FOCUS_SHARE_POPUP_TAG);
    }

    public void showTvPopup(TvShareCallback callback, PlaybackEvent playbackEvent, double watchedFraction) {
        shareSettings.showPopups(callback, requestBody, store.get().urls, playbackEvent, watchedFraction, TV_SHARE_POPUP_TAG);
    }

    public void setShareReturnPending(boolean pending) {
        shareReturnPending = pending;
    }

    /**
     * Syncs modal popup settings into preferences and decides whether the modal share is due.
     * enabled is written when it differs, and a disabled config returns false before anything else
     * is written. Delay and interval are written only when changed, but the decision below uses
     * the new config's values.
     */
    public boolean applyShareConfig(ShareModalPopupConfig newShareModalPopupConfig) {
        boolean isActive = false;
        boolean isEnabled = PreferencesHolder.getStore().getBoolean(KEY_ENABLED, false);
        long sharedDelayMs = PreferencesHolder.getStore().getLong(KEY_SHARED_DELAY_MS, -1);
        long nextModalShareIntervalSec = PreferencesHolder.getStore().getLong(KEY_NEXT_MODAL_SHARE_INTERVAL_SEC, -2);
        long lastTimeShown = PreferencesHolder.getStore().getLong(KEY_LAST_TIME_SHOWN, -1);

        if (newShareModalPopupConfig.enabled != isEnabled) {
            PreferencesHolder.getStore().putBoolean(KEY_ENABLED, newShareModalPopupConfig.enabled);
            isEnabled = newShareModalPopupConfig.enabled;
        }
        if (!isEnabled) return false;

        if (newShareModalPopupConfig.sharedDelayMs != sharedDelayMs) {
            PreferencesHolder.getStore().putLong(KEY_SHARED_DELAY_MS, newShareModalPopupConfig.sharedDelayMs);
        }
        if (newShareModalPopupConfig.nextModalShareIntervalSec != nextModalShareIntervalSec) {
            PreferencesHolder.getStore().putLong(KEY_NEXT_MODAL_SHARE_INTERVAL_SEC, newShareModalPopupConfig.nextModalShareIntervalSec);
        }

        long now = System.currentTimeMillis() / 1000L;
        // Never shown: interval -1 or 0 is active; a positive interval is compared with now - (-1)
        // = now + 1, which passes for any interval up to the current epoch seconds; other
        // negatives stay inactive.
        if (lastTimeShown == -1) {
            if (newShareModalPopupConfig.nextModalShareIntervalSec == -1 || newShareModalPopupConfig.nextModalShareIntervalSec == 0 ||
                    (newShareModalPopupConfig.nextModalShareIntervalSec > 0 && (now - lastTimeShown >= newShareModalPopupConfig.nextModalShareIntervalSec))) {
                isActive = true;
            }
        } else if (lastTimeShown > -1) {
            if (newShareModalPopupConfig.nextModalShareIntervalSec == 0 ||
                    (newShareModalPopupConfig.nextModalShareIntervalSec > 0 && (now - lastTimeShown >= newShareModalPopupConfig.nextModalShareIntervalSec))) {
                isActive = true;
            }
        }
        return isActive;
    }

    /**
     * Setting share-last-shown to -1 makes isShareIntervalElapsed return false until
     * markShareStarted records a new time.
     */
    public void resetShareState() {
        PreferencesHolder.getStore().putString(KEY_SHARE_BUTTON_CLICKED, "");
        PreferencesHolder.getStore().putString(KEY_SHARE_STARTED, "");
        PreferencesHolder.getStore().putLong(KEY_SHARE_LAST_SHOWN, -1);
    }

    public void markShareStarted(String shareStarted) {
        PreferencesHolder.getStore().putString(KEY_SHARE_STARTED, shareStarted);
        PreferencesHolder.getStore().putLong(KEY_SHARE_LAST_SHOWN, System.currentTimeMillis() / 1000L);
    }

    public boolean isModalSharing() {
        return PreferencesHolder.getStore().getBoolean(KEY_MODAL_SHARING, false);
    }

    public boolean isModalShareClicked() {
        return PreferencesHolder.getStore().getBoolean(KEY_MODAL_SHARE_CLICKED, false);
    }

    /**
     * Compares seconds since last-time-shown with the delay converted by integer division, so 2500
     * ms counts as 2 s; with nothing stored, last is -1 and -1 / 1000 = 0, so the result is true.
     */
    public boolean isShareDelayElapsed() {
        long lastTimeShown = PreferencesHolder.getStore().getLong(KEY_LAST_TIME_SHOWN, -1);
        long sharedDelayMs = PreferencesHolder.getStore().getLong(KEY_SHARED_DELAY_MS, -1);
        return System.currentTimeMillis() / 1000L - lastTimeShown >= sharedDelayMs / 1000L;
    }

    /**
     * Like isShareDelayElapsed but measured from share-last-shown, and false while no share start
     * is recorded (any negative value).
     */
    public boolean isShareIntervalElapsed() {
        long shareLastShown = PreferencesHolder.getStore().getLong(KEY_SHARE_LAST_SHOWN, -1);
        if (shareLastShown < 0) {
            return false;
        }
        long sharedDelayMs = PreferencesHolder.getStore().getLong(KEY_SHARED_DELAY_MS, -1);
        return System.currentTimeMillis() / 1000L - shareLastShown >= sharedDelayMs / 1000L;
    }

    public void markModalShareClicked() {
        PreferencesHolder.getStore().putBoolean(KEY_MODAL_SHARE_CLICKED, true);
    }

    /**
     * The seconds stamp written here is what applyShareConfig and isShareDelayElapsed measure
     * from.
     */
    public void markModalSharing() {
        PreferencesHolder.getStore().putBoolean(KEY_MODAL_SHARING, true);
        PreferencesHolder.getStore().putLong(KEY_LAST_TIME_SHOWN, System.currentTimeMillis() / 1000L);
    }

    public String getShareClicked() {
        return PreferencesHolder.getStore().getString(KEY_SHARE_BUTTON_CLICKED, "");
    }

    public String getShareStarted() {
        return PreferencesHolder.getStore().getString(KEY_SHARE_STARTED, "");
    }

    /**
     * Marker type with no methods; each subinterface below pairs with one show method and is
     * passed on to SharePresenter.showPopups.
     */
    public interface ShareCallback {
    }

    public interface LaunchShareCallback extends ShareCallback {
        void onLaunchShare(PlaybackEvent playbackEvent, double watchedFraction);
    }

    public interface TvShareCallback extends ShareCallback {
        void onTvShare(PlaybackEvent playbackEvent, double watchedFraction);
    }

    public interface MovieShareCallback extends ShareCallback {
        void onMovieShare(PlaybackEvent playbackEvent, double watchedFraction);
    }

    public interface ReturnFocusShareCallback extends ShareCallback {
        void onReturnFocusShare(PlaybackEvent playbackEvent, double watchedFraction);
    }
}
