/*
 * Serves as the launcher screen and hosts the main fragment, choosing the TV or mobile variant
 * from the device profile. It also recreates itself when that profile changes. It ties the torrent
 * service to its lifecycle: started in onPostCreate, bound in onStart, unbound in onStop, and
 * stopped in onDestroy. Launch extras (VPN start, new content deep link, the launch share popup
 * and push message extras) run only after requestStoragePermission, either at once or from
 * onRequestPermissionsResult with code 1. Share popups are chosen from the share config together
 * with ShareManager flags that onStop sets and onStart and onResume read. Messaging events reach
 * onMessage only between onResume and onPause.
 */
package se.ixdelio.mobile.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import dp.ws.popcorntime.R;

import java.io.IOException;

import se.ixdelio.ServiceComponent;
import se.ixdelio.PaletteColor;
import se.ixdelio.WindowUtils;
import se.ixdelio.api.vpn.VpnClient;
import se.ixdelio.arch.Store;
import se.ixdelio.arch.ValueObserver;
import se.ixdelio.base.api.AppApi;
import se.ixdelio.base.torrent.TorrentService;
import se.ixdelio.base.torrent.client.StartupTorrentManager;
import se.ixdelio.viewmodel.Mode;
import se.ixdelio.viewmodel.VpnState;
import se.ixdelio.settings.DeviceType;
import se.ixdelio.model.share.ShareModalPopupConfig;
import se.ixdelio.model.share.SharePopupConfig;
import se.ixdelio.analytics2.AnalyticsTracker;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.CinemaShowsCategory;
import se.ixdelio.prefs.PreferencesHolder;
import se.ixdelio.config.ShareTracker;
import se.ixdelio.util.Logger;
import se.ixdelio.util.StorageUtils;
import se.ixdelio.controller.share.ShareManager;
import se.ixdelio.mobile.AppComponents;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.ui.dialogs.MessagingDialog;
import se.ixdelio.mobile.ui.share.ShareDialogFragment;
import se.ixdelio.model.messaging.AppMessagingService;
import se.ixdelio.model.messaging.MessageSender;
import se.ixdelio.model.messaging.MessagingEvent;
import se.ixdelio.model.messaging.NewContentAction;
import se.ixdelio.util.PermissionUtils;

public final class MainActivity extends UpdateAwareActivity implements ShareManager.LaunchShareCallback, ShareManager.ReturnFocusShareCallback, MessageSender.MessagingListener {
    private StartupTorrentManager torrentManager;

    private boolean backPressPending = false;

    private com.squareup.picasso.Target newContentTarget;

    private void checkFirebaseExtras(Bundle extras) {
        // A "dialog" extra takes precedence over "dialog_html"; at most one message is sent per
        // call.
        if (extras.containsKey("dialog")) {
            MessageSender messageSender = ((ServiceComponent) getApplication()).getMessageSender();
            messageSender.send(AppMessagingService.createMessage(extras.getString("dialog"), null, null));
        } else if (extras.containsKey("dialog_html")) {
            MessageSender messageSender = ((ServiceComponent) getApplication()).getMessageSender();
            messageSender.send(AppMessagingService.createHtmlMessage(extras.getString("dialog_html")));
        }

        // Every extra is logged, including ones handled above.
        for (String key : extras.keySet()) {
            Logger.debug("MainActivity<checkFirebaseExtras> " + key + ": " + extras.get(key));
        }
    }

    private void showNewContentIfExists(final NewContentAction newContentAction) {
        // The preference flag makes this a one-shot; it is set before the request, so a failed
        // request or a non-show result never retries.
        if (!PreferencesHolder.getStore().isNewContentShown()) {
            PreferencesHolder.getStore().setNewContentShown(true);

            AppComponents components = ((ComponentProvider) getApplication()).getPrimaryComponent();

            // A new Retrofit instance is built per call, with the API config's cinemaUrl as base,
            // to issue GET /media with the imdb id as a query parameter.
            retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
            builder.baseUrl(components.getApiConfig().get().cinemaUrl);

            MediaService service = builder.build().create(MediaService.class);
            service.getMedia(newContentAction.getImdb()).enqueue(new retrofit2.Callback<okhttp3.ResponseBody>() {

                @Override
                public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {
                    try {
                        if (!response.isSuccessful() || response.body() == null) {
                            return;
                        }
                        // The body is read fully and parsed as a JSON object before the media type
                        // is checked, so non-show actions still consume the response.
                        com.google.gson.JsonObject media = new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject();

                        if (!newContentAction.getMediaType().equals("show")) {
                            return;
                        }

                        final Category category = new CinemaShowsCategory();

                        category.setPosterUrl(media.get("actors").getAsString());
                        category.setImageUrl(media.get("description").getAsString());
                        com.google.gson.JsonArray genresArray = media.getAsJsonArray("genres");
                        String[] genres = new String[genresArray.size()];
                        for (int i = 0; i < genresArray.size(); i++) {
                            genres[i] = genresArray.get(i).getAsString();
                        }
                        category.setGenres(genres);
                        category.setTitle(media.get("imdb").getAsString());
                        category.setBackdropUrl(media.get("poster_med").getAsString());
                        category.setTrailerUrl(media.get("poster_big").getAsString());
                        category.setRating(media.get("rating").getAsFloat());
                        category.setOverview(media.get("title").getAsString());
                        // The trailer id from the response is wrapped in an embed URL with
                        // autoplay enabled.
                        category.setSlug("https://www.youtube.com/embed/" + media.get("trailer").getAsString() + "?autoplay=1");
                        category.setTotal(media.get("year").getAsInt());

                        // Season and episode stay -1 unless the notification type is "one" (exact
                        // episode) or "many" (the starting season and episode of the range).
                        int season = -1;
                        int episode = -1;

                        if (newContentAction.getNotificationType().equals("one")) {
                            season = newContentAction.getSeason();
                            episode = newContentAction.getEpisode();
                        } else if (newContentAction.getNotificationType().equals("many")) {
                            season = newContentAction.getFromSeason();
                            episode = newContentAction.getFromEpisode();
                        }

                        final int episodeF = episode;
                        final int seasonF = season;

                        // the details screen opens once the image is loaded or has failed
                        com.squareup.picasso.Picasso.with(MainActivity.this).load(category.getTrailerUrl()).into(newContentTarget = new com.squareup.picasso.Target() {

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                                // On success the accent color is passed to the palette extraction
                                // and the details screen opens; on failure the accent color is set
                                // directly, so the details screen opens in both cases.
                                PaletteColor.extractColor(bitmap, ContextCompat.getColor(MainActivity.this, R.color.v3_accent));
                                DetailsActivity.start(MainActivity.this, category, seasonF, episodeF);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                PaletteColor.setColor(ContextCompat.getColor(MainActivity.this, R.color.v3_accent));
                                DetailsActivity.start(MainActivity.this, category, seasonF, episodeF);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeholderDrawable) {
                            }

                        });
                    } catch (IOException e) {
                        // An IOException while reading the body is only printed; no details screen
                        // is opened.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable t) {
                    Logger.error("MainActivity<showNewContentIfExists>: " + t.getMessage());
                }

            });
        }
    }

    private interface MediaService {
        @retrofit2.http.GET("/media")
        retrofit2.Call<okhttp3.ResponseBody> getMedia(@retrofit2.http.Query("imdb") String id);
    }

    private boolean checkNewContentExtras(Bundle extras) {
        // Returns true whenever the key is present, which tells handleLaunchExtras to skip the
        // launch share popup, even if the parcelable read back as null.
        if (extras != null && extras.containsKey("OpenNewContentAction")) {
            NewContentAction newContentAction = extras.getParcelable("OpenNewContentAction");
            Logger.debug("MainActivity<checkNewContentExtras>: " + (newContentAction != null ? newContentAction.toString() : "null"));

            showNewContentIfExists(newContentAction);
            return true;
        } else {
            return false;
        }
    }

    private void handleLaunchExtras() {
        VpnState vpnState = ((ComponentProvider) getApplication()).getPrimaryComponent().getVpnState().get();
        // With a server address set, VPN start is sent for the first client whose package name
        // matches it and whose status is 2; the break stops after that one client.
        if (!TextUtils.isEmpty(vpnState.serverAddress)) {
            for (VpnClient client : vpnState.clients.values()) {
                if (vpnState.serverAddress.equals(client.getPackageName())
                        && 2 == client.getStatus()) {

                    AppApi.sendVpnStart(this, client);
                    break;
                }
            }
        }

        // The launch share popup is shown only when the intent carried no new content action.
        if (!checkNewContentExtras(getIntent().getExtras()))
            ((ComponentProvider) getApplication()).getSecondaryComponent().getShareManager().showOnLaunchPopup(this, null, 0.0D);

        if (getIntent() != null && getIntent().getExtras() != null) {
            checkFirebaseExtras(getIntent().getExtras());
        }
    }

    @Override
    public void onMessage(MessagingEvent message) {
        // Only a message that was actually shown gets logged as a displayed notification.
        if (MessagingDialog.showMessage(getSupportFragmentManager(), message, "firebase_messaging_dialog")) {
            ComponentProvider application = (ComponentProvider) getApplicationContext();

            AppComponents components = application.getPrimaryComponent();
            application.getSecondaryComponent().getShareEvents()
                    .logCnNotificationShowed(components.getApiConfig(), components.getExtState(), components.getVpnState());
        }
    }

    @Override
    public void onReturnFocusShare(PlaybackEvent source, double fullness) {

        SharePopupConfig launchPopup = ((ComponentProvider) getApplication()).getPrimaryComponent().getShareConfig().get().onReturnFocusSharePopup;
        // The return-focus popup needs both a config entry and its enabled flag; each display is
        // logged once.
        if (launchPopup != null && launchPopup.enabled) {
            ShareDialogFragment.show(getSupportFragmentManager(), launchPopup.title, launchPopup.text, launchPopup.button, null, launchPopup.shareText, "on_return_focus_share_popup_tag");
            ((ComponentProvider) getApplication()).getSecondaryComponent().getShareEvents().logFshrOd();
        }

    }

    @Override
    public void onLaunchShare(PlaybackEvent source, double fullness) {
        // A missing share config means no popup of any kind on launch.
        if (((ComponentProvider) getApplication()).getPrimaryComponent().getShareConfig().get() == null) {
            return;
        }

        ShareModalPopupConfig modalPopup = ((ComponentProvider) getApplication()).getPrimaryComponent().getShareConfig().get().modalSharePopup;
        if (modalPopup != null) {
            // When applyShareConfig accepts the modal config, the modal popup is shown and the
            // launch popup is skipped. When it refuses but the modal config is enabled, nothing is
            // shown at all. Only an absent or disabled modal config falls through to the checks
            // below.
            if (((ComponentProvider) getApplication()).getSecondaryComponent().getShareManager().applyShareConfig(modalPopup)) {
                ShareDialogFragment.show(getSupportFragmentManager(), modalPopup.title, modalPopup.text, modalPopup.button, null, modalPopup.shareText, "modal_share_popup_tag");
                ((ComponentProvider) getApplication()).getSecondaryComponent().getShareEvents().logMdshrOd();
                AnalyticsTracker.sendEvent("ui", "mdshr_od");

                return;
            } else if (modalPopup.enabled) {
                return;
            }
        }

        // A modal share still in progress also suppresses the launch popup.
        if (((ComponentProvider) getApplication()).getSecondaryComponent().getShareManager().isModalSharing())
            return;

        SharePopupConfig launchPopup = ((ComponentProvider) getApplication()).getPrimaryComponent().getShareConfig().get().onLaunchSharePopup;
        if (launchPopup != null && launchPopup.enabled) {
            ShareDialogFragment.show(getSupportFragmentManager(), launchPopup.title, launchPopup.text, launchPopup.button, null, launchPopup.shareText, "on_launch_share_popup_tag");
            ((ComponentProvider) getApplication()).getSecondaryComponent().getShareEvents().logLshrOd();
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        // The menu key bypasses normal dispatch and goes straight to onKeyDown or onKeyUp, so the
        // drawer fragment gets it through onKeyDown below.
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            return down ? onKeyDown(keyCode, event) : onKeyUp(keyCode, event);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        BaseDrawerFragment fragment = (BaseDrawerFragment) getSupportFragmentManager().findFragmentByTag("main_fragment");
        // An open drawer absorbs the back press without arming the exit.
        if (fragment != null && fragment.closeDrawerIfOpen())
            return;

        // a second press within the delay exits
        if (backPressPending) {
            AppComponents components = ((ComponentProvider) getApplication()).getPrimaryComponent();
            // With clear-on-exit enabled, the last torrent is released before its cache folder is
            // emptied, and only then is the torrent service shut down.
            if (components.getClearOnExit().get().value) {
                torrentManager.releaseLastTorrent();
                StorageUtils.clearDirectory(components.getCacheFolder().get().getCacheDir());
            }

            torrentManager.shutdownService();
        } else {
            // The first press arms the exit and shows a hint; resetBackPress disarms it after 2000
            // ms, so only a second press within that window exits.
            backPressPending = true;

            Toast.makeText(this, R.string.exit_msg, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    resetBackPress();
                }

            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second instance that is not the task root finishes at once. It returns before
        // torrentManager is assigned, which is why onDestroy checks that field for null.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        Store<DeviceType> deviceTypeStore = ((ComponentProvider) getApplication()).getPrimaryComponent().getDeviceProfile();
        boolean isTv = DeviceType.TV == deviceTypeStore.get();

        if (isTv) {
            WindowUtils.enableFullscreen(this);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            WindowUtils.makeStatusBarTransparent(this);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        torrentManager = new StartupTorrentManager(getBaseContext());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The "main_fragment" tag is what onBackPressed and onKeyDown look up, so both fragment
        // variants must be BaseDrawerFragment instances.
        transaction.replace(android.R.id.content, isTv ? new MainTvFragment() : new MainFragment(), "main_fragment");
        transaction.commit();

        getPresenterHost().observe(deviceTypeStore, new ValueObserver<DeviceType>() {

            @Override
            protected void onValueChanged(DeviceType oldValue, DeviceType newValue) {
                // The first delivered value has a null old value and is ignored. Only a later
                // change of device type recreates the activity so the other fragment and window
                // mode apply.
                if (oldValue != null && oldValue != newValue) {
                    recreate();
                }
            }

        });

        ((ComponentProvider) getApplication()).getSecondaryComponent().getShareManager().setShareReturnPending(false);
    }

    @Override
    protected void onDestroy() {
        // A null manager means onCreate returned early for a non-root instance, so there is no
        // torrent service to stop.
        if (torrentManager == null) {
            super.onDestroy();
            return;
        }

        // The torrent service is stopped before the superclass teardown, and the stop notice goes
        // out through AppApi afterwards.
        TorrentService.stop(getBaseContext());

        super.onDestroy();

        AppApi.sendStop(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseDrawerFragment fragment = (BaseDrawerFragment) getSupportFragmentManager().findFragmentByTag("main_fragment");
        // The drawer fragment gets the first chance at the key; the default handling runs only if
        // the fragment is missing or declines it.
        return (fragment != null && fragment.handleMenuKey(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            // Unlike the launch path, a new intent never shows the launch share popup when no new
            // content action is present.
            checkNewContentExtras(extras);
            checkFirebaseExtras(extras);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        ((ServiceComponent) getApplication()).getMessageSender().removeListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        TorrentService.start(this);
        // TorrentService starts on every post-create. The delayed PostCreateTask runs only on a
        // fresh start without saved state and in FULL mode, 200 ms later.
        if (savedInstanceState == null && ((ComponentProvider) getApplication()).getPrimaryComponent().getMode().get() == Mode.FULL) {
            new Handler().postDelayed(new PostCreateTask(this), 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made in requestStoragePermission. Launch extras are handled
        // whatever the grant results were.
        if (1 == requestCode) {
            handleLaunchExtras();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The return-focus popup is offered only when no modal share is in progress and the modal
        // popup is absent or disabled.
        if (!((ComponentProvider) getApplication()).getSecondaryComponent().getShareManager().isModalSharing()) {
            SharePopupConfig modalSharePopup = ((ComponentProvider) getApplication()).getPrimaryComponent().getShareConfig().get().modalSharePopup;
            if (modalSharePopup == null || !modalSharePopup.enabled) {
                ((ComponentProvider) getApplication()).getSecondaryComponent().getShareManager().showReturnFocusPopup(this, null, 0.0D);
            }
        }

        ((ServiceComponent) getApplication()).getMessageSender().addListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The bind here is paired with the unbind in onStop.
        torrentManager.bind();

        ShareManager shareManager = ((ComponentProvider) getApplication()).getSecondaryComponent().getShareManager();

        // Coming back after a modal share, once the share delay has elapsed, the existing modal
        // dialog is told it was shown and the modal flags are cleared. The dismissed, stamp and
        // visited counters are then bumped and the event is logged, so this runs at most once per
        // modal share.
        if (shareManager.isModalSharing() && shareManager.isShareDelayElapsed()) {
            Fragment shareDialogFragment = getSupportFragmentManager().findFragmentByTag("modal_share_popup_tag");
            if (shareDialogFragment instanceof ShareDialogFragment) {
                ((ShareDialogFragment) shareDialogFragment).onShown();

                shareManager.clearModalShareFlags();

                ShareTracker.ShareCounters.countTagDismissed("modal_share_popup_tag");
                ShareTracker.ShareCounters.countTagStampDismiss("modal_share_popup_tag");
                ShareTracker.ShareCounters.countTagVisited("modal_share_popup_tag");

                ((ComponentProvider) getApplication()).getSecondaryComponent().getShareEvents().logMdshrSd();
                AnalyticsTracker.sendEvent("ui", "mdshr_sd");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        torrentManager.unbind();

        ShareManager shareManager = ((ComponentProvider) getApplication()).getSecondaryComponent().getShareManager();

        // A click on the modal share button becomes the modal-sharing state here, which onStart,
        // onResume and onLaunchShare then read.
        if (shareManager.isModalShareClicked()) {
            shareManager.markModalSharing();
        }
    }

    /**
     * Called from the delayed runnable posted in onBackPressed to disarm the double-press exit.
     */
    public void resetBackPress() {
        backPressPending = false;
    }

    public void requestStoragePermission() {
        // Below API 23, or when requestIfMissing returns false, the launch extras are handled at
        // once. Otherwise they wait for onRequestPermissionsResult with request code 1.
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT
                || !PermissionUtils.requestIfMissing(this, 1, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            handleLaunchExtras();
        }
    }


}
