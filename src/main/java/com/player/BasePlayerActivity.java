/*
 * Holds the subtitle choices shared by the player screens and turns a chosen track into cues drawn
 * for the playback time. Languages and tracks are choice items whose onSelected callbacks change
 * the selection fields and call loadSubtitle. Loading copies the subtitle into one cache file on a
 * single background thread, and a request counter lets only the newest load reach the renderer on
 * the main thread. onCreate must run before any selection, since it creates the handler and the
 * two fixed languages that selectSubtitleFile indexes. Subclasses feed the playback time through
 * onPositionChanged and receive shift and size picks through onSubtitleSelected.
 */
package com.player;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.player.castdevice.ChoiceItem;
import com.player.castdevice.NumberPickerDialog;
import com.player.castdevice.SingleChoiceDialog;
import com.player.dialogs.FileChooserDialog;
import com.player.subtitle.SubtitleSelectionListener;
import com.player.subtitles.HtmlTagFilter;
import com.player.subtitles.SubtitleRenderer;
import com.player.subtitles.loader.FileSubtitleLoader;
import com.player.subtitles.loader.UrlSubtitleLoader;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the player screens. It keeps the subtitle languages and the subtitle tracks of the
 * selected language, loads the chosen subtitles (a local .srt file, or a zip holding one from a
 * URL) and shows the cue for the current time in the subtitles view, shifted and sized as set.
 * The first two languages are fixed: "without subtitle" and a local subtitle file.
 */
public abstract class BasePlayerActivity extends AppCompatActivity implements SubtitleSelectionListener {

    /**
     * Intent extra keys written by launch; is-tv and hold-on-over are read by the video screen,
     * and subtitles is read by onCreate here.
     */
    public static final String EXTRA_IS_TV = "is-tv";
    public static final String EXTRA_HOLD_ON_OVER = "hold-on-over";
    public static final String EXTRA_SUBTITLES = "subtitles";

    /** Subtitle text size in sp at scale 1. */
    private static final float SUBTITLE_SIZE = 20f;
    /** Shift range in seconds, either way. */
    private static final int SHIFT_MAX = 10;
    /** Size range in sp. */
    private static final int SIZE_MIN = 10;
    private static final int SIZE_MAX = 40;

    /**
     * Index 0 is always the no-subtitle language and index 1 the subtitle-file language, both
     * added in onCreate; selectSubtitleFile relies on index 1.
     */
    protected final List<SubtitleLanguage> subtitleLanguages = new ArrayList<>();
    /**
     * Replaced as a whole whenever a language or a subtitle file is chosen, so it only ever holds
     * the tracks of one choice.
     */
    protected final List<SubtitleTrack> subtitleTracks = new ArrayList<>();
    /**
     * Set to the no-subtitle language in onCreate.
     */
    protected SubtitleLanguage selectedLanguage;
    /**
     * Stays null until some track's onSelected runs.
     */
    protected SubtitleTrack selectedTrack;

    private final SubtitleRenderer subtitleRenderer = new SubtitleRenderer();
    /**
     * One thread, so loads run in the order they were requested and never write the shared cache
     * file at the same time.
     */
    private final ExecutorService subtitleLoader = Executors.newSingleThreadExecutor();
    /**
     * Created in onCreate; background loads post their results through it.
     */
    private Handler handler;
    /**
     * Raised by every loadSubtitle call; a finished load reaches the renderer only if no newer
     * call came after it.
     */
    private int subtitleRequest;
    /**
     * Milliseconds taken off the playback time, so a positive shift shows cues later. Example:
     * with 1500, the cue for 10000 shows at 11500.
     */
    private long subtitleShift;
    /**
     * In sp; kept so a view attached later gets the current size.
     */
    private float subtitleSize = SUBTITLE_SIZE;
    /**
     * Kept so setSubtitleView can apply it to a view attached after the colour was chosen.
     */
    private int subtitleColor = Color.WHITE;

    /**
     * A subtitle language; selecting it makes it the selected language.
     */
    public class SubtitleLanguage extends ChoiceItem<String> {

        public SubtitleLanguage(String language) {
            super(language, language);
        }

        @Override
        public void onSelected() {
            // Only records the choice; the fixed languages made in onCreate override this to
            // refill the tracks or to open the file chooser.
            selectedLanguage = this;
        }
    }

    /**
     * A subtitle of the selected language, with its path or URL; selecting it makes it the
     * selected track and takes the shown subtitles down. Tracks that have subtitles load them
     * with loadSubtitle.
     */
    public class SubtitleTrack extends ChoiceItem<String> {

        public SubtitleTrack(String path, String title) {
            super(path, title);
        }

        @Override
        public void onSelected() {
            selectedTrack = this;
            // Takes the shown subtitles down, so a track without subtitles leaves nothing on
            // screen; tracks that load call loadSubtitle again after this, which makes this empty
            // request stale.
            loadSubtitle(null);
        }
    }

    /**
     * Starts the player screen that the intent names, for a result.
     */
    public static void launch(Fragment caller, Intent intent, boolean isTv, boolean holdOnOver, int requestCode, Uri subtitles) {
        // Extras go on the given intent, which must already name the player screen; subtitles are
        // only added when given, so onCreate's null check decides whether a file is preselected.
        intent.putExtra(EXTRA_IS_TV, isTv);
        intent.putExtra(EXTRA_HOLD_ON_OVER, holdOnOver);
        if (subtitles != null) {
            intent.putExtra(EXTRA_SUBTITLES, subtitles);
        }
        caller.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main-looper handler so the background loads can hand their results to the renderer on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());

        // Index 0: no subtitles. Its value is null, so it never names a file.
        ChoiceItem.addItem(subtitleLanguages, new SubtitleLanguage(null) {
            @Override
            public CharSequence getTitle() {
                return getString(StringIds.without_subtitle);
            }

            @Override
            public void onSelected() {
                // super runs first so this language becomes selected; then one empty track
                // replaces the list and is selected, which clears the shown subtitles through
                // loadSubtitle(null).
                super.onSelected();
                subtitleTracks.clear();
                ChoiceItem.addItem(subtitleTracks, new SubtitleTrack(null, getString(StringIds.without_subtitle)));
                subtitleTracks.get(0).onSelected();
            }
        });
        // Index 1: a subtitle file. Its onSelected does not call super, so the selected language
        // only changes once selectSubtitleFile runs, and cancelling the chooser keeps the previous
        // choice.
        ChoiceItem.addItem(subtitleLanguages, new SubtitleLanguage(null) {
            @Override
            public CharSequence getTitle() {
                return getString(StringIds.custom_subtitle);
            }

            @Override
            public void onSelected() {
                showFileChooser();
            }
        });
        // Starts with no subtitles; the tracks list stays empty until a language is chosen.
        selectedLanguage = subtitleLanguages.get(0);

        // A subtitle URI passed through launch is selected and loaded at once, before any view is
        // attached; a subclass attaches the view afterwards through setSubtitleView.
        Uri subtitles = getIntent().getParcelableExtra(EXTRA_SUBTITLES);
        if (subtitles != null) {
            selectSubtitleFile(subtitles.toString(), subtitles.getLastPathSegment());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a running load and drops queued ones.
        subtitleLoader.shutdownNow();
    }

    /**
     * Folders the subtitle file chooser lists first.
     */
    protected String[] getFolderNames() {
        return new String[0];
    }

    private void showFileChooser() {
        FileChooserDialog dialog = new FileChooserDialog();
        dialog.setTitle(StringIds.select_subtitle);
        dialog.setExtensions(SubtitleRenderer.SUPPORTED_EXTENSIONS);
        dialog.setFolderNames(getFolderNames());
        dialog.setListener(new FileChooserDialog.Listener() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onFileSelected(File file) {
                selectSubtitleFile(Uri.fromFile(file).toString(), file.getName());
            }
        });
        dialog.show(getSupportFragmentManager(), Environment.getExternalStorageDirectory());
    }

    /**
     * Selects the subtitle-file language with the file as its only track, and loads it.
     */
    protected void selectSubtitleFile(String url, String title) {
        // Sets index 1 directly rather than through its onSelected, which would open the chooser
        // again.
        selectedLanguage = subtitleLanguages.get(1);
        subtitleTracks.clear();
        // The file's track loads its own value when selected; its super.onSelected runs first, so
        // that empty request becomes stale. Example: the counter goes to n+1 for the empty
        // request, then n+2 for this file.
        ChoiceItem.addItem(subtitleTracks, new SubtitleTrack(url, title) {
            @Override
            public void onSelected() {
                super.onSelected();
                loadSubtitle(getValue());
            }
        });
        // Selecting the only track starts the load.
        subtitleTracks.get(0).onSelected();
    }

    /**
     * Takes the shown subtitles down and loads new ones from a path, a file URI or an http(s) URL
     * of a zip; null or empty loads none. Loading runs off the main thread; the cues are parsed on
     * the main thread once the file is there. Only the latest request is shown.
     */
    public void loadSubtitle(final String url) {
        // The counter rises before the url is checked, so even an empty url makes any load still
        // in flight stale.
        final int request = ++subtitleRequest;
        subtitleRenderer.clear();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Every load writes this same cache file; the single-thread executor keeps two loads from
        // writing it at once.
        final File dest = new File(getCacheDir(), "subtitles.srt");
        subtitleLoader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(url);
                    // Only http and https go to the URL loader; any other scheme, or none, is
                    // treated as a local file.
                    if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                        new UrlSubtitleLoader().load(new URL(url), dest);
                    } else {
                        new FileSubtitleLoader().load(new File("file".equals(uri.getScheme()) ? uri.getPath() : url), dest);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops this result when a newer loadSubtitle call came after it.
                            // Example: loads 3 and 4 both finish; only 4 reaches the renderer.
                            if (request == subtitleRequest) {
                                subtitleRenderer.load(dest.getPath(), new HtmlTagFilter());
                            }
                        }
                    });
                } catch (Exception e) {
                    // On any failure the subtitles stay cleared, since clear ran before the load
                    // began.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies the kept colour and size, so a view attached after those settings matches them.
     */
    protected void setSubtitleView(TextView view) {
        subtitleRenderer.setView(view);
        subtitleRenderer.setTextColor(subtitleColor);
        applySubtitleSize();
    }

    public void setSubtitleColor(int color) {
        subtitleColor = color;
        subtitleRenderer.setTextColor(color);
    }

    /**
     * Sets the subtitle size as a scale of the normal size.
     */
    public void setSubtitleSize(float scale) {
        // Example: scale 1.5 gives 30 sp, which also becomes where the size picker opens.
        subtitleSize = SUBTITLE_SIZE * scale;
        applySubtitleSize();
    }

    private void applySubtitleSize() {
        // The sp value is converted to pixels for the current display density, and the pixel value
        // is what the renderer gets.
        subtitleRenderer.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, subtitleSize, getResources().getDisplayMetrics()));
    }

    /**
     * Shows the cue for the playback time, shifted by the subtitle shift.
     */
    protected void onPositionChanged(long time) {
        // Example: at 10000 with a 1500 shift, the cue for 8500 shows.
        subtitleRenderer.updateForTime(time - subtitleShift);
    }

    /**
     * Subtitle settings: language, subtitle, shift and size.
     */
    protected void showSubtitleSettings() {
        final FragmentManager manager = getSupportFragmentManager();
        List<ChoiceItem<?>> items = new ArrayList<>();
        // Each settings item uses its title string resource id as its value and opens its own
        // dialog when picked.
        ChoiceItem.addItem(items, new ChoiceItem<Integer>(StringIds.subtitle_settings_language, getString(StringIds.subtitle_settings_language)) {
            @Override
            public void onSelected() {
                new SingleChoiceDialog().showChoices(manager, getString(StringIds.subtitle_settings_language), subtitleLanguages, selectedLanguage);
            }
        });
        ChoiceItem.addItem(items, new ChoiceItem<Integer>(StringIds.subtitles, getString(StringIds.subtitles)) {
            @Override
            public void onSelected() {
                new SingleChoiceDialog().showChoices(manager, getString(StringIds.subtitles), subtitleTracks, selectedTrack);
            }
        });
        ChoiceItem.addItem(items, new ChoiceItem<Integer>(StringIds.subtitle_settings_shift, getString(StringIds.subtitle_settings_shift)) {
            @Override
            public void onSelected() {
                // Positions are half seconds from -SHIFT_MAX.
                new NumberPickerDialog().showPicker(manager, getString(StringIds.subtitle_settings_shift), SHIFT_MAX, -SHIFT_MAX, (int) (subtitleShift / 500) + SHIFT_MAX * 2);
            }
        });
        ChoiceItem.addItem(items, new ChoiceItem<Integer>(StringIds.subtitle_settings_size, getString(StringIds.subtitle_settings_size)) {
            @Override
            public void onSelected() {
                // Positions are half sp from SIZE_MIN.
                new NumberPickerDialog().showPicker(manager, getString(StringIds.subtitle_settings_size), SIZE_MAX, SIZE_MIN, Math.round((subtitleSize - SIZE_MIN) * 2));
            }
        });
        // Outer list with nothing checked; the picked item's onSelected opens the second dialog.
        new SingleChoiceDialog().showChoices(manager, getString(StringIds.subtitle_settings), items, null);
    }

    @Override
    public void onSubtitleSelected(String tag, int selectedIndex) {
        // Picks are matched by the title text given to showPicker above, so those titles and these
        // lookups must use the same strings.
        if (getString(StringIds.subtitle_settings_shift).equals(tag)) {
            // Inverse of the picker's start position. Example: index 23 gives (23 - 20) * 500 =
            // 1500 ms; index 0 gives -10000 and index 40 gives 10000.
            subtitleShift = (selectedIndex - SHIFT_MAX * 2) * 500L;
        } else if (getString(StringIds.subtitle_settings_size).equals(tag)) {
            // Sets sp directly rather than through a scale. Example: index 20 gives 10 + 10 = 20
            // sp, the normal size.
            subtitleSize = SIZE_MIN + selectedIndex / 2f;
            applySubtitleSize();
        }
    }
}
