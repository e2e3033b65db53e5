/*
 * Takes a film into VideoActivity playing the streamed file, then checks the player's controls:
 * play and pause, subtitles with their colour and size, lock, rotation, aspect ratio, share, the
 * TV layout, casting, a restored disconnect dialog, hardware acceleration and the end-of-film
 * popup. Dialogs are driven through choose, which idles the main looper, finds a list entry by its
 * text and clicks it. Settings are written through components() before openPlayer, so the player
 * starts with them.
 */
package se.ixdelio.mobile.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.connectsdk.device.ConnectableDevice;
import com.player.castdevice.ConnectableDeviceItem;
import com.player.castdevice.DisconnectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import dp.ws.popcorntime.R;
import se.ixdelio.AppTestBase;
import se.ixdelio.mobile.AppComponents;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.ui.DetailsActivity;
import se.ixdelio.settings.DeviceType;
import se.ixdelio.viewmodel.Mode;

/** Poster, details, watch, then the player on the streamed file. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestBase {

    private static AppComponents components() {
        return ((ComponentProvider) RuntimeEnvironment.getApplication()).getPrimaryComponent();
    }

    /**
     * Reads a TextView's current text as a string, so two readings can be compared after time
     * passes.
     */
    private static String text(VideoActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** Picks the entry with the title from the dialog in front. */
    private static void choose(String title) {
        // Idling first lets the dialog opened by the last click appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row matches if its view's toString contains the title or else if its text equals
            // the title, checked in that order.
            if (list.getAdapter().getView(i, null, list).toString().contains(title)
                    || title.contentEquals(((TextView) list.getAdapter().getView(i, null, list)).getText())) {
                // Position and id are both passed as i; the looper is idled so the pick's effects
                // land before the next step.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Failing with the title names the missing entry in the test report.
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void theFilePlaysPausesAndShowsItsTimeAndLength() {
        VideoActivity player = openPlayer();
        // A non-empty length shows the file's duration was read.
        assertNotEquals("", text(player, R.id.player_length));
        String start = text(player, R.id.player_time);
        passTime(Duration.ofSeconds(3));
        String playing = text(player, R.id.player_time);
        // Three seconds of play must move the clock.
        assertNotEquals(start, playing);
        // The play button toggles, so this click pauses and the time must then stay the same.
        player.findViewById(R.id.player_play).performClick();
        passTime(Duration.ofSeconds(3));
        assertEquals(playing, text(player, R.id.player_time));
        // Seeking reaches as far as the torrent has the file.
        SeekBar seekBar = player.findViewById(R.id.player_seek_bar);
        // The wait passes once any of the file is marked on the seek bar as downloaded.
        waitWhileDownloading(() -> seekBar.getSecondaryProgress() > 0);
        // With data in hand the buffering view must be gone.
        assertEquals(View.GONE, player.findViewById(R.id.buffering_view).getVisibility());
    }

    @Test
    public void aChosenSubtitleShowsItsCueInTheSettingsSizeAndColour() {
        // #ffff00 is the same colour as Color.YELLOW, which the cue is checked against below.
        components().getSubtitleFontColor().update(holder -> holder.value = "#ffff00");
        VideoActivity player = openPlayer();
        player.findViewById(R.id.player_subtitles).performClick();
        // The language is chosen first under subtitle settings, then the track English #1 under
        // subtitles.
        choose(player.getString(R.string.subtitle_settings_language));
        choose("English");
        player.findViewById(R.id.player_subtitles).performClick();
        choose(player.getString(R.string.subtitles));
        choose("English #1");
        TextView subtitles = player.findViewById(R.id.subtitles_view);
        // The cue text comes from the subtitle file, so the wait allows for it to download.
        waitWhileDownloading(() -> subtitles.getText().toString().contains("The Silent Harbour (en)"));
        assertEquals(Color.YELLOW, subtitles.getCurrentTextColor());

        float size = subtitles.getTextSize();
        player.findViewById(R.id.player_subtitles).performClick();
        choose(player.getString(R.string.subtitle_settings_size));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.subtitle_settings_number_picker);
        // The picker's maximum is the largest size on offer, so the text must grow from the size
        // saved above.
        picker.setValue(picker.getMaxValue());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(subtitles.getTextSize() > size);
    }

    @Test
    public void lockRotationAspectAndShareDoWhatTheySay() {
        // Full mode is set before the player opens, and the share config is awaited before its
        // menu item is used.
        components().getMode().set(Mode.FULL);
        VideoActivity player = openPlayer();
        waitFor(() -> components().getShareConfig().get().movieSharePopup != null);
        player.findViewById(R.id.player_screen_lock).performClick();
        // While locked the play control is hidden and the orientation is fixed.
        assertFalse(player.findViewById(R.id.player_play).isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, player.getRequestedOrientation());
        // A second click unlocks and shows the controls again.
        player.findViewById(R.id.player_screen_lock).performClick();
        assertTrue(player.findViewById(R.id.player_play).isShown());

        int before = player.getRequestedOrientation();
        // Any change of requested orientation counts, so the check does not depend on which way
        // the screen started.
        player.findViewById(R.id.player_screen_rotation).performClick();
        assertNotEquals(before, player.getRequestedOrientation());

        player.findViewById(R.id.player_aspect_ratio).performClick();
        // Only the start of the toast is compared, against the aspect_ratio label.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(player.getString(R.string.aspect_ratio)));

        // Clearing earlier started activities makes the next one read the share chooser.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(player).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void onTheTvInterfaceThePlayerHasNoLockOrRotation() {
        // The TV profile is expected to hide the lock and rotation controls; finally sets MOBILE
        // back so later tests get the phone layout.
        components().getDeviceProfile().set(DeviceType.TV);
        try {
            VideoActivity player = openPlayer();
            assertFalse(player.findViewById(R.id.player_screen_lock).isShown());
            assertFalse(player.findViewById(R.id.player_screen_rotation).isShown());
        } finally {
            components().getDeviceProfile().set(DeviceType.MOBILE);
        }
    }

    @Test
    public void theCastItemListsNoDevicesAndCancels() {
        VideoActivity player = openPlayer();
        shadowOf(player).clickMenuItem(R.id.cast_device_picker);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no cast devices found the chooser list is empty, and its negative button must close
        // it.
        assertEquals(0, chooser.getListView().getAdapter().getCount());
        chooser.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chooser.isShowing());
    }

    @Test
    public void aDisconnectDialogThatTheSystemRestoresWithoutItsDeviceCloses() {
        Intent watch = watchTheFirstFilm();
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, watch).setup();
        // The dialog is shown with a device item; on restore it is recreated from saved state
        // without that item.
        new DisconnectDialog().show(controller.get().getSupportFragmentManager(),
                new ConnectableDeviceItem(new ConnectableDevice("", "TV", "", Collections.emptyList())), "cast_disconnect");
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        // Saving state and then destroying the activity mimics the system recreating the screen.
        controller.saveInstanceState(state).pause().stop().destroy();
        VideoActivity restored = Robolectric.buildActivity(VideoActivity.class, watch).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        // A restored dialog that lacks its device must close itself, so no fragment with the tag
        // is left.
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("cast_disconnect"));
    }

    @Test
    public void theChosenHardwareAccelerationReachesTheRenderer() {
        // The value 2 is written before the player opens and must reach the player object
        // unchanged.
        components().getHardwareAcceleration().update(state -> state.value = 2);
        assertEquals(2, openPlayer().getPlayer().getHardwareAcceleration());
    }

    @Test
    public void withTheFilmPopupDisabledNoPopupShowsAfterWatching() {
        VideoActivity player = openPlayer();
        // Passing the player's full duration plays the film to its end.
        passTime(Duration.ofMillis(player.getPlayer().getDuration()));
        DetailsActivity details = closeThePlayer(player);
        // Replies are drained so any popup that was going to show has had its chance.
        drainReplies();
        assertNull(details.getSupportFragmentManager().findFragmentByTag("movie_share_popup_tag"));
    }
}
