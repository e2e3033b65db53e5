/*
 * Turns the episode picked on a details screen into a download, a streamed playback or a hand-off
 * to an external app. It reads the current selection from the shared FilterState (source category,
 * season group, episode result and sort option) and copies it into a TorrentItem or PlaybackEvent.
 * Each action first passes gates that can show a dialog and stop: storage permission, the
 * connection's download rule, free cache space and the VPN alert. appComponent and remoteConfig
 * are set in onAttach, services, contentState and the torrent manager in onCreate, and the manager
 * stays bound from onStart to onStop. Subclasses supply onTorrentSelected and onCacheCleared, and
 * the player's result leads into the share popup through the ShareManager callbacks.
 */
package se.ixdelio.mobile.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.player.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import dp.ws.popcorntime.R;
import se.ixdelio.LinkUtils;
import se.ixdelio.ServiceComponent;
import se.ixdelio.WindowUtils;
import se.ixdelio.base.database.tables.Notifications;
import se.ixdelio.base.database.FavoritesDb.TorrentDatabase;
import se.ixdelio.base.database.tables.WatchHistory;
import se.ixdelio.base.receiver.ConnectivityReceiver;
import se.ixdelio.base.torrent.TorrentStates;
import se.ixdelio.base.torrent.client.TorrentManager;
import se.ixdelio.controller.share.ShareManager;
import se.ixdelio.model.CacheEntry;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.model.TorrentItem;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.model.catalog.ShowCategory;
import se.ixdelio.prefs.PreferencesHolder;
import se.ixdelio.util.StorageUtils;
import se.ixdelio.mobile.AppComponents;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.ComponentLabels;
import se.ixdelio.mobile.ui.dialogs.MessageDialog;
import se.ixdelio.mobile.ui.dialogs.VpnAlertDialog;
import se.ixdelio.mobile.ui.dialogs.WatchViewDialog;
import se.ixdelio.mobile.ui.share.ShareDialogFragment;
import se.ixdelio.model.share.ShareMediaPopupConfig;
import se.ixdelio.util.ShareTextFormatter;
import se.ixdelio.remoteconfig.ConfigRepository;
import se.ixdelio.remoteconfig.ExtConfig;
import se.ixdelio.remoteconfig.VpnConfig;
import se.ixdelio.remoteconfig.TvshowUpdateNotifyConfig;
import se.ixdelio.settings.CacheFolderBinding;
import se.ixdelio.settings.DeviceType;
import se.ixdelio.navigation.Navigator;
import se.ixdelio.presentation.ActionScreen;
import se.ixdelio.features.InstalledAppChecker;
import se.ixdelio.features.TopicManager;
import se.ixdelio.analytics.Session;
import se.ixdelio.store.filter.FilterState;
import se.ixdelio.util.PermissionUtils;
import se.ixdelio.util.UrlUtils;

public abstract class BaseDetailsFragment extends Fragment
        implements ShareManager.MovieShareCallback, ShareManager.TvShareCallback {

    /** Request code of the player, started by the watch dialog for this screen. */
    private static final int PLAYER_REQUEST = 102;

    // Internal message bus.
    protected FilterState contentState;

    /**
     * Secondary component of the application, which supplies the topic manager, share manager,
     * session and installed-app checker; it is set in onCreate only when an activity is present.
     */
    private ComponentLabels services;
    /**
     * Created in onCreate; bind and unbind in onStart and onStop keep its connection open only
     * while the fragment is started.
     */
    private TorrentManager torrentController;
    /**
     * Primary component, set in onAttach; it gives the cache folder, device profile, share config
     * and the VPN settings and state.
     */
    private AppComponents appComponent;

    /**
     * The text size of one of these two views sizes the dialog text; the device profile picks the
     * TV view or the phone view.
     */
    protected TextView tvTitleView;
    protected TextView phoneTitleView;
    /**
     * Filled in onAttach, so it is ready before onCreate and every action method.
     */
    protected ConfigRepository remoteConfig;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 100 and 101 are the ones passed to checkDownloadConditions by startDownload and
        // startPlayback. Once the permission is granted, the action is retried with the episode
        // now selected in the sort options. A denial does nothing.
        switch (requestCode) {
            case 100:
            case 101:
                if (PermissionUtils.isGranted(permissions, grantResults)) {
                    if (100 == requestCode) {
                        startDownload(contentState.observeSortOptions().getSelected());
                    } else {
                        startPlayback(contentState.observeSortOptions().getSelected());
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Looks up the folder of an earlier download of this episode. The WHERE clause ORs the values
     * that are not empty: with both set it is "_torrent_url=? OR _torrent_magnet=?" with two
     * arguments, and with one set it has just that term. With neither value, or with no context,
     * no query runs and defaultValue comes back.
     */
    private File findDownloadDirectory(Episode episode, File defaultValue) {
        StringBuilder s = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(episode.getThumbnail())) {
            s.append("_torrent_url").append("=?");
            args.add(episode.getThumbnail());
        }
        if (!TextUtils.isEmpty(episode.getQuality())) {
            if (s.length() > 0) {
                s.append(" OR ");
            }
            s.append("_torrent_magnet").append("=?");
            args.add(episode.getQuality());
        }
        if (TextUtils.isEmpty(s.toString())) {
            return defaultValue;
        }
        if (getContext() == null) {
            return defaultValue;
        }
        Cursor cursor = TorrentDatabase.query(getContext(), null, s.toString(),
                args.toArray(new String[0]), null);
        // The first matching row's _directory wins. The cursor is closed on both the match path
        // and the no-match path.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String s1 = cursor.getString(cursor.getColumnIndexOrThrow("_directory"));
                cursor.close();
                return new File(s1);
            }
            cursor.close();
        }
        return defaultValue;
    }

    @Override
    public void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = getActivity();
        // The torrent manager exists only when an activity is present, yet onStart binds it with
        // no check.
        if (activity != null) {
            services = ((ComponentProvider) activity.getApplication()).getSecondaryComponent();
            contentState = ((ServiceComponent) activity.getApplication()).getFilterState();
            torrentController = new TorrentManager(getContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        torrentController.bind();
    }

    @Override
    public void onStop() {
        super.onStop();
        torrentController.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so the components read here are ready for the rest of the
        // lifecycle.
        appComponent = ((ComponentProvider) context.getApplicationContext()).getPrimaryComponent();
        remoteConfig = appComponent.getApiConfig();
    }

    private void showWatchView(final PlaybackEvent info) {
        // A detached fragment has no manager, so the watch view is simply not shown.
        if (null == getFragmentManager()) {
            return;
        }

        // An existing dialog is found by its tag and reused, so repeated taps never stack two of
        // them. Only a new dialog gets this fragment as target with PLAYER_REQUEST, which lets
        // onActivityResult recognise the result.
        WatchViewDialog fragment = (WatchViewDialog)
            getFragmentManager().findFragmentByTag("watch_view");
        if (fragment == null) {
            fragment = new WatchViewDialog();
            fragment.setTargetFragment(this, PLAYER_REQUEST);
        }
        if (!fragment.isAdded()) {
            fragment.show(getFragmentManager(), info, "watch_view");
        }
    }

    /**
     * Returns true when the action may go on. It returns false when a permission request, or a
     * dialog, has taken over.
     */
    private boolean checkDownloadConditions(final Episode item, int requestCode) {
        // Runtime storage permissions apply from Android M. When the request call returns true,
        // this check stops, and onRequestPermissionsResult retries the action with the same
        // request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.requestPermissions(this, requestCode,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return false;
            }
        }
        final FragmentActivity activity = getActivity();
        final FragmentManager manager = getFragmentManager();
        // With no activity or manager the connectivity check is skipped and the action is allowed.
        if (activity == null || manager == null) {
            return true;
        }
        // If the current connection does not allow downloads, an OK-only dialog explains it and
        // the action stops.
        if (!ConnectivityReceiver.isDownloadAllowed(getActivity())) {
            MessageDialog fragment = (MessageDialog) manager
                    .findFragmentByTag("option_dialog");
            if (fragment == null) {
                fragment = new MessageDialog();
            }
            // Arguments and callbacks are set only when the dialog is not already showing, so one
            // instance is shown at a time.
            if (!fragment.isAdded()) {
                fragment.setArguments(MessageDialog.newArguments(getString(R.string.download),
                    getString(R.string.disable_wifi_message)));
                fragment.setCallbacks(new MessageDialog.NoOpMessageCallbacks() {
                    @Override
                    public String getPositiveText() {
                        return getString(android.R.string.ok);
                    }

                    @Override
                    public boolean hasPositiveButton() {
                        return true;
                    }
                });
                fragment.show(manager, "option_dialog");
            }
            return false;
        }
        return true;
    }

    /**
     * Collects what the watch view needs from the selected source category and the given episode.
     */
    private PlaybackEvent buildDownloadInfo(final Episode item) {
        PlaybackEvent info = new PlaybackEvent();

        info.overview = contentState.observeSources()
                             .getValue().getOverview();
        info.title = contentState.observeSources()
                             .getValue().getTitle();
        info.categoryId = contentState.observeSources()
                             .getValue().getId();
        // Reuses the folder of an earlier download of this episode when the database has one,
        // otherwise the cache folder's cache dir.
        info.directory = findDownloadDirectory(item, appComponent.getCacheFolder()
                                                         .get().getCacheDir())
                                      .getAbsolutePath();
        info.torrentUrl = item.getThumbnail();
        info.magnet = item.getQuality();
        info.streamUrl = item.getStreamUrl();
        info.trailerUrl = contentState.observeSources()
                             .getValue().getTrailerUrl();
        info.name = item.getName();
        info.size = item.getSizeBytes();
        // Season and episode are filled only for show categories; for any other category they keep
        // the defaults of PlaybackEvent.
        if (contentState.observeSources().getValue() instanceof ShowCategory) {
            info.season = contentState.observeYears()
                                 .getSelected().getSeasonNumber();
            info.episode = contentState.observeRatings()
                                 .getSelected().getTotalResults();
        }
        return info;
    }

    /**
     * The alert shows while the check-vpn setting is on (by default where the config asks for the
     * check), the config has an alert to show and no VPN app reports a connection.
     */
    private boolean isVpnRequired() {
        AppComponents components = ((ComponentProvider) getActivity().getApplication()).getPrimaryComponent();
        VpnConfig vpn = components.getApiConfig().get().vpn;
        return components.getVpnCheck().get().value && vpn != null && vpn.alert != null
                && !components.getVpnState().get().isConnected();
    }

    /**
     * Runs the task at once when no manager is available or no VPN alert is due. Otherwise it
     * shows the alert, and its callbacks receive the task.
     */
    protected void runIfVpnReady(final Runnable runnable) {
        final FragmentManager manager = getFragmentManager();
        if (manager == null || !isVpnRequired()) {
            runnable.run();
        } else {
            VpnAlertDialog.showVpnAlert(manager, "vpn_dialog", new RunnableVpnCallbacks(runnable));
        }
    }

    protected void markUnwatched(String showTitle, int season, int episode) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        WatchHistory.unmarkWatched(context, showTitle, season, episode);
        // Season 0 with episode 0 marks a movie, so the movie toast is chosen; any other pair
        // picks the episode toast.
        Toast.makeText(context, (season == 0 && episode == 0) ?
            R.string.movie_marked_as_unwatched : R.string.episode_marked_as_unwatched,
            Toast.LENGTH_SHORT).show();
    }

    protected abstract void onTorrentSelected(Episode torrent);
    protected abstract void onCacheCleared();

    /**
     * Checks permission and connection, then queues the torrent and tells the subclass through
     * onTorrentSelected.
     */
    protected void startDownload(final Episode item) {
        if (!checkDownloadConditions(item, 100)) {
            return;
        }
        TorrentItem torrent = buildTorrentRequest(item);
        // An earlier download keeps its folder; otherwise a new folder named by a random UUID
        // under the cache root keeps downloads apart.
        torrent.saveDir = findDownloadDirectory(item, new File(appComponent.getCacheFolder()
                                                                     .get().getRoot(),
                                                          UUID.randomUUID().toString()));
        torrentController.addTorrent(torrent);
        onTorrentSelected(item);
    }

    protected void enableNotifications(final Category item) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // A manual subscription passes -1 for season and episode, plus the text built from the
        // category overview.
        services.getTopicManager().subscribe(TopicManager.SubscribeMode.MANUAL,
            item, -1, -1, context.getString(R.string.notifications_enabled, item.getOverview()));
    }

    protected void openDownloadsActivity(final Episode item) {
        startActivity(new Intent(getActivity(), DownloadsActivity.class)
            .putExtra("video-url", item.getThumbnail()));
    }

    protected void disableNotifications(final Category item) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // Unsubscribes by the category title.
        services.getTopicManager().unsubscribe(item.getTitle(),
            context.getString(R.string.notifications_disabled, item.getOverview()));
    }

    /**
     * Returns false and tells the user when the cache root is unset, cannot be created, or has
     * less free space than size. Example: 500 MB free for a 1.2 GB file shows the no-space dialog
     * with "500 MB" formatted into it.
     */
    public boolean checkFreeSpace(final long size) {
        final CacheFolderBinding settings = appComponent.getCacheFolder();
        if (settings.get().getRoot() == null) {
            Toast.makeText(getContext(), R.string.cache_folder_not_selected, Toast.LENGTH_SHORT).show();
            return false;
        }
        // A root that is missing is created here; if mkdirs fails, nothing is checked further.
        if (!settings.get().getRoot().exists() && !settings.get().getRoot().mkdirs()) {
            Toast.makeText(getContext(), R.string.unable_to_create_cache_folder, Toast.LENGTH_SHORT).show();
            return false;
        }
        final long availableSpace = StorageUtils.getAvailableSpace(settings.get().getRoot().getAbsolutePath());
        if (availableSpace < size) {
            final FragmentManager manager = getFragmentManager();
            if (manager == null) {
                return false;
            }
            MessageDialog fragment = (MessageDialog) manager
                    .findFragmentByTag("option_dialog");
            if (fragment == null) {
                fragment = new MessageDialog();
            }
            if (!fragment.isAdded()) {
                final String space = StorageUtils.formatSize(availableSpace, true);
                final Spanned text = WindowUtils.parseHtml(getString(R.string.no_free_space_message));
                final Spanned def = WindowUtils.parseHtml(getString(R.string.no_free_space_avaliable, space));
                // If the message cannot be parsed, the check fails without showing a dialog.
                if (text == null) {
                    return false;
                }
                final SpannableString title = new SpannableString(text.toString());
                // The first part of the message is sized to the title view chosen by device
                // profile.
                final TextView widget = appComponent.getDeviceProfile().get() ==
                    DeviceType.TV ? tvTitleView : phoneTitleView;
                final int size1 = (int) widget.getTextSize();
                title.setSpan(new AbsoluteSizeSpan(size1), 0, title.length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fragment.setArguments(MessageDialog.newArguments(getString(R.string.no_free_space_title),
                    TextUtils.concat(title, def)));
                fragment.setCallbacks(new MessageDialog.NoOpMessageCallbacks() {
                    @Override
                    public String getPositiveText() {
                        return getString(R.string.select_torrent);
                    }

                    @Override
                    public boolean hasPositiveButton() {
                        return true;
                    }

                    @Override
                    public void onPositiveClick() {
                        // Clears only the cache dir, not the whole root, then lets the subclass
                        // react through onCacheCleared.
                        StorageUtils.clearDirectory(settings.get().getCacheDir());
                        onCacheCleared();
                    }
                });
                fragment.show(manager, "option_dialog");
            }
            // Still false when a dialog was already showing, so the caller never goes on in that
            // case.
            return false;
        }
        return true;
    }

    /**
     * The entry's timestamp value is passed to checkFreeSpace as the number of bytes needed.
     */
    public boolean runIfSpaceAvailable(CacheEntry source, Runnable runnable) {
        if (checkFreeSpace(source.timestamp)) {
            runnable.run();
            return true;
        }
        return false;
    }

    protected void markWatched(String showTitle, int season, int episode) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        WatchHistory.markWatched(context, showTitle, season, episode);
        Toast.makeText(context, (season == 0 && episode == 0) ?
                R.string.movie_marked_as_watched : R.string.episode_marked_as_watched,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Chooses between an external app and the built-in player, where callable starts the built-in
     * one. With an ext mode that is set and not "none", free space is checked first. If the app
     * checker refreshes and reports a connection, the external app is opened. If it refreshes
     * without a connection, or the launch throws, the task runs through the VPN gate. If the
     * refresh fails, a forced mode or the install dialog follows. With no ext mode, the VPN alert
     * and then free space are checked.
     */
    protected void playTorrent(final CacheEntry source, final Runnable callable) {
        final ExtConfig ext = remoteConfig.get().ext;
        final InstalledAppChecker installedAppChecker = services.getInstalledAppChecker();
        final DeviceType deviceType = appComponent.getDeviceProfile().get();
        final Session session = services.getSession();
        final FragmentManager manager = getFragmentManager();
        final FragmentActivity activity = getActivity();
        if (ext != null && !TextUtils.isEmpty(ext.mode) && !"none".equals(ext.mode)) {
            if (checkFreeSpace(source.timestamp)) {
                if (installedAppChecker.refresh()) {
                    if (installedAppChecker.getState().get().connected) {
                        try {
                            Uri uri = Uri.parse(UrlUtils.buildUrl(ext.schemaMask, true,
                                contentState.observeSources().getValue(), source.key));
                            startActivity(new Intent(Intent.ACTION_VIEW, LinkUtils.sanitizeQuery(uri)));
                            session.logRunExt(ext.mode);
                            // After the hand-off the cache dir is cleared, since the built-in
                            // player will not use it.
                            StorageUtils.clearDirectory(((ComponentProvider) getActivity().getApplication()).getPrimaryComponent()
                                .getCacheFolder().get().getCacheDir());
                            final TvshowUpdateNotifyConfig notifyConfig = remoteConfig
                                .get().tvshowUpdateNotify;
                            final Category category = contentState.observeSources().getValue();
                            final EpisodeGroup episodeGroup = contentState.observeYears().getSelected();
                            final int season = episodeGroup != null ? episodeGroup.getSeasonNumber() : -1;
                            final SearchResult episodeResult = contentState.observeRatings().getSelected();
                            final int episode = episodeResult != null ? episodeResult.getTotalResults() : -1;
                            // An automatic subscription needs a category and a selected season and
                            // episode, where -1 means none is selected.
                            // Notifications.shouldSubscribe then decides.
                            if (activity != null && notifyConfig != null && category != null && season > -1 && episode > -1) {
                                if (Notifications.shouldSubscribe(activity, notifyConfig, category)) {
                                    services.getTopicManager().subscribe(TopicManager.SubscribeMode.AUTO_BY_EXT,
                                        category, season, episode, null);
                                }
                            }
                            // Returning here skips the built-in player.
                            return;
                        } catch (Exception e) {
                            // fall back to the built-in player below
                        }
                    }
                    // Reached when the app reports no connection or the launch failed.
                    runIfVpnReady(callable);
                } else {
                    // A forced mode fires once for each flag; the flag is stored under the mode
                    // name, so the two forced modes count separately. It also needs LinkUtils to
                    // support this source and key.
                    if (("force_per_install".equals(ext.mode) || "force_per_session".equals(ext.mode)) &&
                        !PreferencesHolder.getStore().getFlag(ext.mode) &&
                        LinkUtils.isSupported(activity, ext, contentState.observeSources().getValue(), source.key)) {
                        session.logFrcGp(ext.mode);
                        PreferencesHolder.getStore().setFlag(ext.mode, true);
                        final TvshowUpdateNotifyConfig notifyConfig = remoteConfig
                            .get().tvshowUpdateNotify;
                        final Category category = contentState.observeSources().getValue();
                        final EpisodeGroup episodeGroup = contentState.observeYears().getSelected();
                        final int season = episodeGroup != null ? episodeGroup.getSeasonNumber() : -1;
                        final SearchResult episodeResult = contentState.observeRatings().getSelected();
                        final int episode = episodeResult != null ? episodeResult.getTotalResults() : -1;
                        if (activity != null && notifyConfig != null && category != null && season > -1 && episode > -1) {
                            if (Notifications.shouldSubscribe(activity, notifyConfig, category)) {
                                services.getTopicManager().subscribe(TopicManager.SubscribeMode.AUTO_BY_EXT,
                                        category, season, episode, null);
                            }
                        }
                        // Returns without running callable.
                        return;
                    }
                    final TextView widget = deviceType == DeviceType.TV ? tvTitleView : phoneTitleView;
                    // The session logs the install dialog only when show reports that it was
                    // shown.
                    if (StreamActionDialogFragment.show(getFragmentManager(), "ext_view", source,
                        (int) widget.getTextSize(), callable)) {
                        session.onInstallDialog(ext.mode);
                    }
                }
            }
        } else {
            if (manager != null && isVpnRequired()) {
                // The callbacks hold the fragment, source and callable so that playback can resume
                // after the alert.
                VpnAlertDialog.showVpnAlert(manager, "vpn_dialog", new PlayTorrentVpnCallbacks(this, source, callable));
                return;
            }
            if (checkFreeSpace(source.timestamp)) {
                callable.run();
            }
        }
    }

    /**
     * Checks permission and connection, drops a stale streamed torrent, then opens the watch view.
     */
    protected void startPlayback(final Episode item) {
        if (!checkDownloadConditions(item, 101)) {
            return;
        }
        final String streamUrl = PreferencesHolder.getStore().getString("last-torrent", "");
        // A remembered torrent is dropped when it matches neither the thumbnail nor the quality
        // value of this episode. Example: a stored "A" against values "B" and "C" removes torrent
        // A, resets the key and clears the cache dir. A stored "A" against a quality of "A" keeps
        // it.
        if (!TextUtils.isEmpty(streamUrl) &&
            !streamUrl.equals(item.getThumbnail()) && !streamUrl.equals(item.getQuality())) {
            torrentController.removeTorrent(streamUrl, item.getStreamUrl());
            PreferencesHolder.getStore().putString("last-torrent", "");
            StorageUtils.clearDirectory(appComponent.getCacheFolder().get().getCacheDir());
        }
        showWatchView(buildDownloadInfo(item));
    }

    /**
     * The closed player tells how much of the file was watched; the share popup of a film or an
     * episode may follow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The event is read before the request code is checked. A different request, or a missing
        // event, goes to the default handling.
        PlaybackEvent event = data != null ? data.<PlaybackEvent>getParcelableExtra("watch-info") : null;
        if (requestCode != PLAYER_REQUEST || event == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Defaults to 0 when the player sent no watched value, so a popup with a positive rate
        // stays hidden.
        double watched = data.getDoubleExtra(VideoPlayerActivity.EXTRA_WATCHED, 0);
        if (event.isEpisode()) {
            services.getShareManager().showTvPopup(this, event, watched);
        } else {
            services.getShareManager().showMoviePopup(this, event, watched);
        }
    }

    @Override
    public void onMovieShare(PlaybackEvent event, double watched) {
        showSharePopup(appComponent.getShareConfig().get().movieSharePopup, event, watched, "movie_share_popup_tag");
    }

    @Override
    public void onTvShare(PlaybackEvent event, double watched) {
        showSharePopup(appComponent.getShareConfig().get().tvSharePopup, event, watched, "tv_share_popup_tag");
    }

    /** Shows the popup when it is enabled and the watched fraction reaches its rate. */
    private void showSharePopup(ShareMediaPopupConfig popup, PlaybackEvent event, double watched, String tag) {
        // Example: with rate 0.8, watched 0.5 shows nothing and 0.9 shows the popup. The isAdded
        // check covers a fragment detached before the callback arrives.
        if (popup == null || !popup.enabled || watched < popup.rate || !isAdded()) {
            return;
        }
        // The poster URI is looked up only when the config asks for a poster.
        Uri poster = popup.sharePoster ? ShareManager.getCachedImageUri(requireContext(), event.overview, event.trailerUrl) : null;
        ShareDialogFragment.show(getParentFragmentManager(), popup.title, popup.text, popup.button, poster,
                ShareTextFormatter.format(popup.shareText, false, event), tag);
    }

    protected final boolean isCinemaList(final Category category) {
        // True for just the two ids "cinema-list" and "cinema-shows"; a null category throws.
        return (("cinema-list".equals(category.getId())) ||
                ("cinema-shows".equals(category.getId())));
    }

    /**
     * Builds a new torrent in the downloading state from the selected category and the episode;
     * saveDir is left for the caller to set.
     */
    protected TorrentItem buildTorrentRequest(final Episode item) {
        TorrentItem torrent = new TorrentItem();

        torrent.categoryId = contentState.observeSources()
                                .getValue().getId();
        torrent.title = contentState.observeSources()
                                .getValue().getTitle();
        torrent.torrentUrl = item.getThumbnail();

        torrent.magnet = item.getQuality();
        torrent.streamUrl = item.getStreamUrl();
        torrent.trailerUrl = contentState.observeSources()
                                .getValue().getTrailerUrl();
        torrent.backdropUrl = contentState.observeSources()
                                .getValue().getBackdropUrl();
        torrent.posterUrl = contentState.observeSources()
                                .getValue().getPosterUrl();
        torrent.slug = contentState.observeSources()
                                .getValue().getSlug();
        torrent.description = contentState.observeSources()
                                .getValue().getImageUrl();
        torrent.overview = contentState.observeSources()
                                .getValue().getOverview();

        torrent.state = TorrentStates.stateDownloading;
        torrent.size = item.getSizeBytes();
        torrent.total = contentState.observeSources()
                                .getValue().getTotal();
        torrent.name = item.getName();
        final EpisodeGroup episodeGroup = contentState.observeYears().getSelected();
        // Season and episode become -1 when nothing is selected in the years or ratings state.
        torrent.season = episodeGroup != null ? episodeGroup.getSeasonNumber() : -1;
        final SearchResult episodeResult = contentState.observeRatings().getSelected();
        torrent.episode = episodeResult != null ? episodeResult.getTotalResults() : -1;
        torrent.rating = contentState.observeSources()
                                .getValue().getRating();

        return torrent;
    }

    /**
     * Opens ActionScreen with the given key; a null or empty key makes the click do nothing.
     */
    protected final static class ActionClickListener implements View.OnClickListener {

        private final String actionKey;

        public ActionClickListener(final String actionKey) {
            this.actionKey = actionKey;
        }

        @Override
        public void onClick(final View v) {
            if (!TextUtils.isEmpty(actionKey)) {
                // The application context must implement Navigator, or this cast throws
                // ClassCastException.
                final Navigator navigator = (Navigator) v.getContext().getApplicationContext();
                navigator.navigate(ActionScreen.class, actionKey);
            }
        }

    }

    public final static class TrailerClickListener implements View.OnClickListener {

        private final String trailerKey;

        public TrailerClickListener(final String trailerKey) {
            this.trailerKey = trailerKey;
        }

        @Override
        public void onClick(final View v) {
            // The trailer key is passed to TrailerActivity unchanged, even when it is empty.
            TrailerActivity.launch(v.getContext(), trailerKey);
        }

    }
}
