/*
 * Settings screen that forces landscape fullscreen on a TV device profile and recreates itself
 * when that profile changes. While resumed, it listens for messaging events and shows them as
 * dialogs. It also acts as the share callback, showing share popups from the current share config.
 * onResume and onPause pair the listener registration, so messages only reach the activity while
 * it is in the foreground.
 */
package se.ixdelio.mobile.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import dp.ws.popcorntime.R;

import se.ixdelio.ServiceComponent;
import se.ixdelio.WindowUtils;
import se.ixdelio.arch.Store;
import se.ixdelio.arch.ValueObserver;
import se.ixdelio.settings.DeviceType;
import se.ixdelio.model.share.SharePopupConfig;
import se.ixdelio.mobile.AppComponents;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.ui.dialogs.MessagingDialog;
import se.ixdelio.mobile.ui.share.ShareDialogFragment;
import se.ixdelio.model.messaging.MessageSender;
import se.ixdelio.model.messaging.MessagingEvent;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.controller.share.ShareManager;

public final class SettingsActivity extends UpdateAwareActivity implements ShareManager.LaunchShareCallback,
        ShareManager.ReturnFocusShareCallback, MessageSender.MessagingListener {

    @Override
    public void onMessage(MessagingEvent message) {
        // The notification is logged only when the dialog was actually shown.
        if (MessagingDialog.showMessage(getSupportFragmentManager(), message, "firebase_messaging_dialog")) {
            ComponentProvider componentProvider = (ComponentProvider) getApplicationContext();

            AppComponents components = componentProvider.getPrimaryComponent();

            componentProvider.getSecondaryComponent().getSession().logCnNotificationShowed(components.getApiConfig(),
                    components.getExtState(), components.getVpnState());
        }
    }

    @Override
    public void onReturnFocusShare(PlaybackEvent event, double playbackTime) {
        // The share config is read fresh from the store on each callback, so a changed config
        // applies to the next popup without a restart.
        SharePopupConfig popupConfig = ((ComponentProvider) getApplication()).getPrimaryComponent()
                .getShareConfig().get().onReturnFocusSharePopup;

        // A missing or disabled popup entry skips both the dialog and the share-state update.
        if (popupConfig != null && popupConfig.enabled) {
            ShareDialogFragment.show(getSupportFragmentManager(),
                    popupConfig.title,
                    popupConfig.text,
                    popupConfig.button,
                    null,
                    popupConfig.shareText,
                    "on_return_focus_share_popup_tag"
            );
            ((ComponentProvider) getApplication()).getSecondaryComponent().getShareManager().resetShareState();
        }
    }

    @Override
    public void onLaunchShare(PlaybackEvent event, double playbackTime) {
        SharePopupConfig popupConfig = ((ComponentProvider) getApplication()).getPrimaryComponent()
                .getShareConfig().get().onLaunchSharePopup;

        if (popupConfig != null && popupConfig.enabled) {
            ShareDialogFragment.show(
                    getSupportFragmentManager(),
                    popupConfig.title,
                    popupConfig.text,
                    popupConfig.button,
                    null,
                    popupConfig.shareText,
                    "on_launch_share_popup_tag"
            );
            ((ComponentProvider) getApplication()).getSecondaryComponent().getShareManager().markModalSharing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Store<DeviceType> deviceType = ((ComponentProvider) getApplication()).getPrimaryComponent().getDeviceProfile();
        final int orientation;
        // Only the TV profile forces fullscreen and landscape. Every other profile leaves
        // orientation to the system.
        if (DeviceType.TV == deviceType.get()) {
            WindowUtils.enableFullscreen(this);
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        // The orientation is requested before the content view is inflated.
        setRequestedOrientation(orientation);
        setContentView(R.layout.view_settings);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings);

        getPresenterHost().observe(deviceType, new ValueObserver<DeviceType>() {
            @Override
            protected void onValueChanged(DeviceType oldValue, DeviceType value) {
                // A null old value means the first delivery, so it does not trigger a recreate. A
                // real change, for example from PHONE to TV, recreates the activity so onCreate
                // reapplies fullscreen and orientation.
                if (oldValue != null && oldValue != value) {
                    recreate();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Removing the listener here matches the add in onResume, so incoming messages do not open
        // dialogs while the activity is paused.
        super.onPause();
        ((ServiceComponent) getApplication()).getMessageSender().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((ComponentProvider) getApplication()).getSecondaryComponent().getShareManager()
                .showReturnFocusPopup(this, null, 0);
        ((ServiceComponent) getApplication()).getMessageSender().addListener(this);
    }
}
