/*
 * Drives one renderer from the screen's controls and reflects its callbacks back into them. The
 * renderer listener reports preparation, position and completion: onPrepared sizes the seek bar
 * and starts play, and each position updates the time, the seek bar and the inherited subtitles.
 * The renderer plays only while the playing flag is set and no buffering shows, and updatePlayback
 * derives that again after every change to either, after a seek and on resume. Subclasses report
 * streaming state through setBufferingProgress, setSeekLimit, prepareSeek and seekTo, and may
 * change the start position and the hardware acceleration.
 */
package com.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.connectsdk.device.ConnectableDevice;
import com.player.cast.DeviceChooserDialog;
import com.player.castdevice.ChoiceItem;
import com.player.castdevice.ConnectableDeviceItem;
import com.player.castdevice.DisconnectDialog;
import com.player.castdevice.DiscoveryChooserDialog;
import com.player.castdevice.SingleChoiceDialog;
import com.player.render.VideoRenderer;
import com.player.util.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The video player screen. It plays the file that the intent's data names through the renderer
 * and offers play and pause, time and length, a seek bar limited to the part that is there, a
 * buffering indicator, screen lock, rotation, aspect ratio, subtitles, a cast menu and an audio
 * track menu.
 * Tapping the picture shows or hides the controls. At the end of the media the screen closes,
 * or with hold-on-over goes back to the start and stays. Closing hands the caller the watched
 * fraction.
 */
public abstract class VideoPlayerActivity extends BasePlayerActivity {

    /** Result extra: how much of the file was watched when the screen closed, from 0 to 1. */
    public static final String EXTRA_WATCHED = "watched";

    /**
     * Hours, minutes and seconds, two digits each, handed to TimeFormatter.
     */
    private static final String TIME_FORMAT = "%02d:%02d:%02d";
    /** Width to height; 0 fills the screen. */
    private static final float[] ASPECT_RATIOS = { 0f, 16f / 9f, 4f / 3f };
    /**
     * Matches ASPECT_RATIOS by index; null takes the fit-to-screen string instead.
     */
    private static final String[] ASPECT_NAMES = { null, "16:9", "4:3" };

    /**
     * Released in onDestroy.
     */
    private final VideoRenderer player = new VideoRenderer();
    private Toolbar toolbar;
    private View surfaceView;
    private View overlayView;
    private View bufferingView;
    private TextView bufferingPercent;
    private SeekBar seekBar;
    private TextView timeView;
    private TextView lengthView;
    private ImageButton playButton;
    private ImageButton lockButton;
    private ImageButton rotationButton;
    private ImageButton aspectButton;
    private ImageButton subtitlesButton;

    /**
     * Both read from the intent extras in onCreate.
     */
    private boolean isTv;
    private boolean holdOnOver;
    /**
     * What the user asked for; buffering pauses the renderer without clearing it.
     */
    private boolean playing;
    /**
     * True while the buffering indicator shows; it holds the renderer paused even when playing is
     * set.
     */
    private boolean buffering;
    /**
     * True while the user drags the seek bar, so position reports don't move the thumb under the
     * finger.
     */
    private boolean seeking;
    private boolean locked;
    /**
     * Negative means no limit; setSeekLimit sets it.
     */
    private long seekLimit = -1;
    /**
     * Index into ASPECT_RATIOS; 0 fills the screen.
     */
    private int aspectMode;
    /**
     * The orientation requested before locking, handed back on unlock.
     */
    private int unlockedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * The last device picked in the cast chooser; null until one is picked.
     */
    private ConnectableDevice castDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold every view id looked up below.
        setContentView(LayoutRes.player_video);
        isTv = getIntent().getBooleanExtra(EXTRA_IS_TV, false);
        holdOnOver = getIntent().getBooleanExtra(EXTRA_HOLD_ON_OVER, false);

        toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        surfaceView = findViewById(ViewIds.player_surface_view);
        overlayView = findViewById(ViewIds.overlay_view);
        bufferingView = findViewById(ViewIds.buffering_view);
        bufferingPercent = findViewById(ViewIds.buffering_percent);
        seekBar = findViewById(ViewIds.player_seek_bar);
        timeView = findViewById(ViewIds.player_time);
        lengthView = findViewById(ViewIds.player_length);
        playButton = findViewById(ViewIds.player_play);
        lockButton = findViewById(ViewIds.player_screen_lock);
        rotationButton = findViewById(ViewIds.player_screen_rotation);
        aspectButton = findViewById(ViewIds.player_aspect_ratio);
        subtitlesButton = findViewById(ViewIds.player_subtitles);
        // Hands the inherited subtitle renderer its view; the size and colour kept in the base
        // class apply at once.
        setSubtitleView((TextView) findViewById(ViewIds.subtitles_view));

        if (isTv) {
            // No touch screen to lock and no rotation on a TV.
            setControlVisibility(lockButton, View.GONE);
            setControlVisibility(rotationButton, View.GONE);
        }
        // Both show zero until the media is prepared.
        timeView.setText(TimeFormatter.format(0, TIME_FORMAT));
        lengthView.setText(TimeFormatter.format(0, TIME_FORMAT));

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picture toggles the controls.
                overlayView.setVisibility(overlayView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlaying(!playing);
            }
        });
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLocked(!locked);
            }
        });
        rotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate();
            }
        });
        aspectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2, 0: fill, 16:9, 4:3.
                aspectMode = (aspectMode + 1) % ASPECT_RATIOS.length;
                applyAspectRatio();
                String name = ASPECT_NAMES[aspectMode] != null ? ASPECT_NAMES[aspectMode] : getString(dp.ws.popcorntime.R.string.player_aspect_fit);
                Toast.makeText(VideoPlayerActivity.this, getString(StringIds.aspect_ratio) + ": " + name, Toast.LENGTH_SHORT).show();
            }
        });
        subtitlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubtitleSettings();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Shows the dragged time only; the renderer moves when the finger lifts.
                    timeView.setText(TimeFormatter.format(progress, TIME_FORMAT));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                // A drag past the seek limit is clamped by seekTo.
                seekTo(bar.getProgress());
            }
        });

        player.setListener(new VideoRenderer.Listener() {
            @Override
            public void onPrepared() {
                // The bar maximum is set before seekTo moves the thumb, and the start seek comes
                // before play, so playback begins at the start position.
                lengthView.setText(TimeFormatter.format(player.getDuration(), TIME_FORMAT));
                seekBar.setMax((int) player.getDuration());
                seekTo(getStartPosition());
                setPlaying(true);
            }

            @Override
            public void onPositionChanged(long time) {
                VideoPlayerActivity.this.onPositionChanged(time);
            }

            @Override
            public void onCompleted() {
                // Clears the playing flag first, so the reset or the close happens with the
                // renderer paused.
                onPlaybackStopped();
                if (holdOnOver) {
                    // Calls the renderer directly, past the seek-limit clamp, then reports 0 so
                    // the time, bar and subtitles go back too.
                    player.seekTo(0);
                    VideoPlayerActivity.this.onPositionChanged(0);
                    onPlaybackReset();
                } else {
                    finish();
                }
            }
        });
        Uri data = getIntent().getData();
        if (data != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(data.getLastPathSegment());
        }
        // Only a URI with no scheme or the file scheme becomes a file; any other URI hands the
        // renderer null.
        player.open(data != null && (data.getScheme() == null || "file".equals(data.getScheme())) ? new File(data.getPath()) : null,
                getHardwareAcceleration());
    }

    /**
     * The hardware acceleration that the renderer opens the file with: -1 automatic, 0 disabled,
     * 1 decoding, 2 full.
     */
    protected int getHardwareAcceleration() {
        return -1;
    }

    public VideoRenderer getPlayer() {
        return player;
    }

    /**
     * The position playback starts at when the media is ready.
     */
    protected long getStartPosition() {
        return 0;
    }

    @Override
    protected void onPositionChanged(long time) {
        // super first keeps the subtitles in step; the bar follows only while the user isn't
        // dragging it.
        super.onPositionChanged(time);
        timeView.setText(TimeFormatter.format(time, TIME_FORMAT));
        if (!seeking) {
            seekBar.setProgress((int) time);
        }
    }

    /**
     * Playback stopped before or at the end; the controls show.
     */
    protected void onPlaybackStopped() {
        setPlaying(false);
        // The controls show so the user can start again.
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Playback went back to the start; the controls show.
     */
    protected void onPlaybackReset() {
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Plays or pauses; while buffering, playback waits until the buffer is full.
     */
    protected void setPlaying(boolean playing) {
        this.playing = playing;
        playButton.setImageResource(playing ? DrawableRes.player_pause : DrawableRes.player_play);
        if (playing) {
            // The screen stays on only while playing; paused, it may sleep.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Combines the new flag with the buffering state: playing while buffering still pauses.
        updatePlayback();
    }

    private void updatePlayback() {
        // The renderer plays only when playing is wanted and no buffering shows.
        if (playing && !buffering) {
            player.play();
        } else {
            player.pause();
        }
    }

    /**
     * Seeking goes no further than the limit, the part of the media that is there; a limit means
     * the buffer is full, so the buffering indicator goes.
     */
    protected void setSeekLimit(long limit) {
        seekLimit = limit;
        // The secondary progress marks how far the bar may seek.
        seekBar.setSecondaryProgress((int) limit);
        // Hiding the indicator runs updatePlayback, which resumes the renderer if playing is set.
        showBuffering(false);
    }

    /**
     * Shows the buffering indicator with its percentage until it reaches 100.
     */
    protected void setBufferingProgress(int percent) {
        bufferingPercent.setText(percent + "%");
        // Example: 42 shows "42%" and pauses; 100 hides it and lets playback resume.
        showBuffering(percent < 100);
    }

    private void showBuffering(boolean show) {
        buffering = show;
        bufferingView.setVisibility(show ? View.VISIBLE : View.GONE);
        updatePlayback();
    }

    /**
     * Holds the renderer until the next seekTo, which moves the position and goes on playing if
     * playback is on.
     */
    protected void prepareSeek() {
        // Leaves the playing flag alone, so the updatePlayback at the end of seekTo resumes
        // playback if it is set.
        player.pause();
    }

    protected void seekTo(long position) {
        // Example: limit 60000 and position 90000 seek to 60000; a limit of -1 never clamps.
        if (seekLimit >= 0 && position > seekLimit) {
            position = seekLimit;
        }
        player.seekTo(position);
        // Shows the position the renderer reports, which may differ from the one requested.
        onPositionChanged(player.getPosition());
        // Resumes after prepareSeek when playing and not buffering.
        updatePlayback();
    }

    private void setLocked(boolean locked) {
        this.locked = locked;
        int visibility = locked ? View.GONE : View.VISIBLE;
        // Locking hides the toolbar, the seek bar row and every control but the lock button.
        toolbar.setVisibility(visibility);
        ((View) seekBar.getParent()).setVisibility(visibility);
        setControlVisibility(playButton, visibility);
        setControlVisibility(aspectButton, visibility);
        setControlVisibility(subtitlesButton, visibility);
        // Rotation stays hidden on a TV even after unlocking.
        setControlVisibility(rotationButton, isTv ? View.GONE : visibility);
        lockButton.setImageResource(locked ? DrawableRes.player_lock : DrawableRes.player_unlock);
        // A locked screen keeps its orientation.
        if (locked) {
            // Saved before locking, so unlocking restores the earlier request rather than LOCKED.
            unlockedOrientation = getRequestedOrientation();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            setRequestedOrientation(unlockedOrientation);
        }
        Toast.makeText(this, locked ? StringIds.locked : StringIds.unlocked, Toast.LENGTH_SHORT).show();
    }

    /** Shows or hides a control together with its word. */
    private static void setControlVisibility(View control, int visibility) {
        ((View) control.getParent()).setVisibility(visibility);
    }

    private void rotate() {
        int requested = getRequestedOrientation();
        // Example: nothing requested and the device in landscape gives sensor portrait; the next
        // tap sees SENSOR_PORTRAIT and gives sensor landscape.
        boolean landscape = requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || (requested != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Sizes the picture to the chosen aspect ratio inside the screen, or to the whole screen.
     */
    private void applyAspectRatio() {
        View container = (View) surfaceView.getParent();
        // The container's size is used; a zero size before the first layout falls back to fill.
        int width = container.getWidth();
        int height = container.getHeight();
        float ratio = ASPECT_RATIOS[aspectMode];
        // The cast needs the surface to sit inside a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        if (ratio == 0f || width == 0 || height == 0) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (width > height * ratio) {
            // The container is wider than the ratio allows: full height, narrower width. Example:
            // 1920x1080 at 4:3 gives 1440x1080.
            params.width = Math.round(height * ratio);
            params.height = height;
        } else {
            // Otherwise full width, lower height. Example: 1080x1920 at 16:9 gives 1080x608.
            params.width = width;
            params.height = Math.round(width / ratio);
        }
        surfaceView.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen size changes with the orientation; size the picture again after layout.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                applyAspectRatio();
            }
        });
    }

    private void showAudioTracks() {
        List<ChoiceItem<Integer>> items = new ArrayList<>();
        String[] tracks = player.getAudioTracks();
        for (int i = 0; i < tracks.length; i++) {
            // Each item's value is the track index handed back to setAudioTrack.
            ChoiceItem.addItem(items, new ChoiceItem<Integer>(i, tracks[i]) {
                @Override
                public void onSelected() {
                    player.setAudioTrack(getValue());
                }
            });
        }
        // The renderer's current track index is used as a list position; a negative index checks
        // nothing.
        ChoiceItem<Integer> checked = player.getAudioTrack() >= 0 ? items.get(player.getAudioTrack()) : null;
        new SingleChoiceDialog().showChoices(getSupportFragmentManager(), getString(StringIds.track_audio), items, checked);
    }

    /**
     * Offers to disconnect the connected cast device, or lists the devices found to choose one.
     */
    private void showCastDevices() {
        // A device that was picked but is no longer connected gets the chooser again.
        if (castDevice != null && castDevice.isConnected()) {
            new DisconnectDialog().show(getSupportFragmentManager(), new ConnectableDeviceItem(castDevice), "cast_disconnect");
        } else {
            new DiscoveryChooserDialog().show(getSupportFragmentManager(), new DeviceChooserDialog.OnDeviceSelectedListener<ConnectableDevice>() {
                @Override
                public void onDeviceSelected(ConnectableDevice device) {
                    // Only remembers the device; whether it is connected is checked the next time
                    // the menu is used.
                    castDevice = device;
                }
            }, "cast_chooser");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cast menu is inflated first, then the player menu.
        getMenuInflater().inflate(MenuIds.menu_cast, menu);
        getMenuInflater().inflate(dp.ws.popcorntime.R.menu.player_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.audio_menu_item) {
            showAudioTracks();
            return true;
        }
        if (item.getItemId() == ViewIds.cast_device_picker) {
            showCastDevices();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Example: position 2700000 of 5400000 gives 0.5; no duration gives 0. The launching
        // intent's extras are copied, so the caller gets its own extras back along with the
        // fraction.
        setResult(RESULT_OK, new Intent().putExtras(getIntent()).putExtra(EXTRA_WATCHED,
                player.getDuration() > 0 ? player.getPosition() / (double) player.getDuration() : 0));
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the renderer but keeps the playing flag, so onResume can carry on.
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only if playing is set and no buffering shows.
        updatePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
