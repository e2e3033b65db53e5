/*
 * Plays a torrent stream while it downloads. TorrentControl is bound in onStart and released in
 * onStop, and once connected it starts the torrent with torrentListener, whose progress sets a
 * seek limit and stopPosition that onPositionChanged stops at. Subtitle languages and files come
 * from the FilterState: a chosen file is loaded directly, otherwise the file list becomes episode
 * tracks, rebuilt on each later emission through PlayerResultListener.
 */
package se.ixdelio.mobile.ui.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.player.BasePlayerActivity;
import com.player.VideoPlayerActivity;
import com.player.castdevice.ChoiceItem;

import java.io.File;
import java.util.List;
import java.util.Map;

import se.ixdelio.ServiceComponent;
import se.ixdelio.base.torrent.client.ServiceCallback;
import se.ixdelio.base.torrent.client.TorrentControl;
import se.ixdelio.base.torrent.file.TorrentFile;
import se.ixdelio.base.torrent.progress.TorrentFileAdapter;
import se.ixdelio.base.torrent.progress.TorrentProgress;
import se.ixdelio.base.torrent.progress.TorrentStatus;
import se.ixdelio.controller.share.ShareManager;
import se.ixdelio.mobile.AppComponents;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.store.SelectableArray;
import se.ixdelio.store.values.FilterValue;
import se.ixdelio.store.filter.FilterState;
import se.ixdelio.viewmodel.LocaleUtils;
import se.ixdelio.settings.DeviceType;
import se.ixdelio.model.share.ShareConfig;
import se.ixdelio.model.share.SharePopupConfig;

/**
 * Player that streams a torrent, limits seeking to the downloaded part and offers the subtitle
 * languages and files through the subtitle menus.
 */
public abstract class PlayerActivity extends VideoPlayerActivity {

    protected PlaybackEvent watchInfo;
    /**
     * -1 means there is no position to restore; getStartPosition and onPrepared check for it.
     */
    private long resumePosition;
    /**
     * End of the downloaded part on the player's time scale; 0 turns the stop check off.
     */
    protected long stopPosition;
    /**
     * Read from the launch intent; when set, the share item loses its title and icon.
     */
    private boolean holdOnOver;
    private TorrentControl torrentClient;
    private io.reactivex.disposables.Disposable subscription;

    private TorrentFile torrentListener = new TorrentFileAdapter() {
        @Override
        public void onProgress(TorrentProgress progress) {
            if (progress == null) {
                return;
            }

            if (TorrentStatus.SEQUENTIAL_DOWNLOAD == progress.status) {
                // The limit is the downloaded fraction of the duration: 30 of 120 with a duration
                // of 600000 gives 150000. Without a player it is 0, which also disables the stop
                // check.
                stopPosition = getPlayer() != null ? (long) ((progress.downloaded / (double) progress.total) * getPlayer().getDuration()) : 0L;
                setSeekLimit(stopPosition);
            } else if (TorrentStatus.BUFFERING == progress.status) {
                // Integer percentage clamped to 5..100 so the bar never shows empty.
                int percent = progress.total > 0 ? progress.downloaded * 100 / progress.total : 0;
                // For example 37 of 200 gives 3700 / 200 = 18, while 3 of 100 or a zero total
                // become 5.
                if (percent < 5) {
                    percent = 5;
                } else if (percent > 100) {
                    percent = 100;
                }
                setBufferingProgress(percent);
            }
        }

        @Override
        public void onStarted() {
            // Seeking is open over the whole duration until progress narrows it.
            setSeekLimit(getPlayer() != null ? getPlayer().getDuration() : 0);
        }

        @Override
        public void onPrepared() {
            // Seeks only when a resume position is set, after prepareSeek.
            if (resumePosition != -1) {
                prepareSeek();
                seekTo(resumePosition);
            }
        }
    };

    /**
     * Stores the watch info and hold flag that onCreate reads back, targets VideoActivity and
     * tells the launcher whether the device profile is TV.
     */
    public static void startPlayer(Fragment caller, Intent intent, boolean holdOnOver, int requestCode, Uri subtitles, PlaybackEvent watchInfo) {
        intent.putExtra("watch-info", watchInfo);
        intent.putExtra("hold-on-over", holdOnOver);
        intent.setClass(caller.getContext(), VideoActivity.class);
        BasePlayerActivity.launch(caller, intent, ((ComponentProvider) caller.getContext().getApplicationContext())
                .getPrimaryComponent().getDeviceProfile().get() == DeviceType.TV, holdOnOver, requestCode, subtitles);
    }

    /**
     * Static entry point that PlayerResultListener calls for every emitted file list.
     */
    public static void onFilesLoaded(PlayerActivity playerActivity, SelectableArray<FilterValue> result) {
        playerActivity.loadFileList(result);
    }

    /**
     * Adds one entry per subtitle language after the two fixed entries in subtitleLanguages;
     * selection maps back with an offset of 2.
     */
    private void bindSubtitleLanguages(SelectableArray<Map.Entry<String, List<FilterValue>>> languages) {
        Map.Entry<String, List<FilterValue>>[] entries = languages.getItems();

        // With a saved index of 1 the selected entry becomes subtitleLanguages item 3.
        if (entries != null && entries.length > 0) {
            for (final Map.Entry<String, List<FilterValue>> language : entries) {
                ChoiceItem.addItem(subtitleLanguages, new BasePlayerActivity.SubtitleLanguage(language.getKey()) {
                    @Override
                    public String getTitle() {
                        return LocaleUtils.getDisplayName(getValue());
                    }

                    @Override
                    public void onSelected() {
                        super.onSelected();
                        // the first two entries are fixed, the loaded ones start at index 2
                        languages.setIndex(getIndex() - 2);
                    }
                });
            }

            if (languages.getIndex() >= 0) {
                // Restores the previously selected language, shifted past the fixed entries.
                selectedLanguage = subtitleLanguages.get(languages.getIndex() + 2);
            }
        } else {
            // With no languages the first fixed entry is selected.
            selectedLanguage = subtitleLanguages.get(0);
        }
    }

    /**
     * Picks fixed entry 1, then replaces all tracks with one item titled by the last path segment:
     * /sdcard/subs/movie.srt becomes movie.srt, and a path without a separator keeps its full
     * text. Selecting it calls loadSubtitle with the path.
     */
    private void loadFile(FilterValue file) {
        selectedLanguage = subtitleLanguages.get(1);
        String path = file.getUrl();
        subtitleTracks.clear();
        ChoiceItem.addItem(subtitleTracks, new FileItem(this, path, path.substring(path.lastIndexOf(File.separator) + 1)));
        subtitleTracks.get(0).onSelected();
    }

    /**
     * Rebuilds the tracks from the files, each titled by the selected language and a 1-based
     * number such as "<language> #2". A saved index inside the built list is selected; an empty or
     * null list gives a single "None" track with no path, selected at once.
     */
    private void loadFileList(SelectableArray<FilterValue> files) {
        subtitleTracks.clear();
        FilterValue[] array = files.getItems();

        if (array != null && array.length > 0) {
            for (int index = 0; index < array.length; index++) {
                // Without a selected language no episode entries are added, so the saved index is
                // checked against the track count below.
                if (selectedLanguage != null) {
                    ChoiceItem.addItem(subtitleTracks, new EpisodeItem(this, array[index].getUrl(), selectedLanguage.getTitle() + " #" + (index + 1)));
                }
            }

            if (files.getIndex() >= 0 && files.getIndex() < subtitleTracks.size()) {
                subtitleTracks.get(files.getIndex())
                        .onSelected();
            }
        } else {
            ChoiceItem.addItem(subtitleTracks, new SubtitleTrack(null, "None"));
            subtitleTracks.get(0)
                    .onSelected();
        }
    }

    @Override
    protected void onPositionChanged(long time) {
        // stop once playback reaches the end of the downloaded part
        if (stopPosition != 0 && time >= stopPosition) {
            // Stopping goes through onPlaybackStopped, which also clears the resume position.
            setPlaying(false);
            onPlaybackStopped();
        } else {
            super.onPositionChanged(time);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Puts the app's chosen locale back into the resources after every configuration change,
        // so strings keep that language rather than the system one.
        Configuration configuration = getResources().getConfiguration();
        configuration.locale = ((ComponentProvider) getApplication()).getSecondaryComponent()
                .getLocaleManager().getLocaleState().get();
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so views built there use it.
        setTheme(dp.ws.popcorntime.R.style.Theme_App_Player_Classic);
        super.onCreate(savedInstanceState);

        AppComponents component = ((ComponentProvider) getApplication()).getPrimaryComponent();

        // Color.parseColor throws IllegalArgumentException when the stored value is not a color it
        // recognizes.
        setSubtitleColor(Color.parseColor(component.getSubtitleFontColor().get().value));
        setSubtitleSize(component.getSubtitleFontSize().get().value);

        torrentClient = new TorrentControl(this);
        // On each connection the torrent starts with torrentListener and both positions are reset,
        // so an earlier stop limit no longer applies.
        torrentClient.setListener(new ServiceCallback() {
            @Override
            public void onConnected() {
                torrentClient.startTorrent(torrentListener);
                resumePosition = -1;
                stopPosition = 0;
            }

            @Override
            public void onDisconnected() {
            }
        });

        watchInfo = getIntent().getParcelableExtra("watch-info");
        holdOnOver = getIntent().getBooleanExtra("hold-on-over", false);

        FilterState state = ((ServiceComponent) getApplication()).getFilterState();

        // Languages are bound first because loadFileList adds episode tracks only once a language
        // is selected.
        bindSubtitleLanguages(state.observeGenreEntries());

        // Later file list emissions rebuild the episode tracks; the subscription is disposed in
        // onDestroy. It replays the current list at once, so it comes before a chosen file.
        subscription = state.observeGenreValues().observeChanges().subscribe(new PlayerResultListener(this));

        FilterValue item;
        // A chosen file takes precedence over the file list.
        if ((item = state.observeSelectedItems().getValue()) != null) {
            loadFile(item);
        } else {
            loadFileList(state.observeGenreValues());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(dp.ws.popcorntime.R.menu.menu_share, menu);
        MenuItem shareItem = menu.findItem(dp.ws.popcorntime.R.id.share);
        ShareConfig config = ((ComponentProvider) getApplication()).getPrimaryComponent()
                .getShareConfig().get();
        if (config != null && watchInfo != null) {
            // Episodes use the TV popup config, everything else the movie one; the item shows only
            // when that config has share text.
            SharePopupConfig sharePopupConfig = watchInfo.isEpisode() ? config.tvSharePopup : config.movieSharePopup;
            if (sharePopupConfig != null) {
                shareItem.setVisible(!TextUtils.isEmpty(sharePopupConfig.shareText));
            } else {
                shareItem.setVisible(false);
            }
            if (holdOnOver) {
                shareItem.setTitle(null);
                shareItem.setIcon(null);
            }
        } else {
            shareItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps later emissions from rebuilding tracks in a destroyed activity.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (dp.ws.popcorntime.R.id.share == item.getItemId()) {
            ShareManager.shareItem(getApplication(), watchInfo,
                    ((ComponentProvider) getApplication()).getPrimaryComponent()
                    .getShareConfig().get());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        torrentClient.bind();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener is removed before unbinding, so no progress arrives while stopped.
        torrentClient.stopTorrent(torrentListener);
        torrentClient.unbind();
    }

    @Override
    protected String[] getFolderNames() {
        AppComponents component = ((ComponentProvider) getApplication()).getPrimaryComponent();
        return new String[] { component.getCacheFolder().get().folderName };
    }

    @Override
    protected int getHardwareAcceleration() {
        return ((ComponentProvider) getApplication()).getPrimaryComponent().getHardwareAcceleration().get().value;
    }

    @Override
    protected long getStartPosition() {
        // Falls back to the base start position when no resume position is set.
        return resumePosition != -1 ? resumePosition : super.getStartPosition();
    }

    @Override
    protected void onPlaybackReset() {
        super.onPlaybackReset();
        // -1 after a reset or stop keeps onPrepared from seeking to a stale position.
        resumePosition = -1;
    }

    @Override
    protected void onPlaybackStopped() {
        super.onPlaybackStopped();
        resumePosition = -1;
    }
}
