/*
 * Displays the subtitle cue that matches a playback time in a TextView. load parses an SRT file
 * with SrtFormat and stores the cues in a map keyed from 1. updateForTime then shows the text of
 * the matching cue, or hides the view when no cue matches. currentIndex remembers the last matched
 * key, so a call that falls in the same cue skips the scan. clear drops the path and the cues and
 * hides the view.
 */
package com.player.subtitles;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.player.subtitles.format.SrtFormat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Map;

public final class SubtitleRenderer {

    private TextView view;
    private String path;

    private Map<Integer, Cue> cues;
    private int currentIndex;

    public static final String[] SUPPORTED_EXTENSIONS = { "srt" };

    /**
     * Scans every cue in the map's key order, which is ascending for the TreeMap that SrtFormat
     * returns. Both bounds are inclusive, so at a time shared by two cues the earlier cue wins. As
     * a side effect it stores the matched key, so the next update can take the fast path.
     */
    private Cue findCue(long time) {
        for (Integer key : cues.keySet()) {
            // Find subtitle
            if (time >= cues.get(key).startTime && time <= cues.get(key).endTime)
            {
                // Remember found index
                currentIndex = key;
                return cues.get(key);
            }
        }

        return null;
    }

    public void clear() {
        this.path = null;
        this.cues = null;

        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void setTextSize(float size) {
        if (view != null) {
            // The size is in raw pixels, not scaled sp.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setTextColor(int color) {
        if (view != null) {
            view.setTextColor(color);
        }
    }

    public void updateForTime(long time) {
        if (cues == null || view == null) {
            return;
        }

        Cue cue = null;

        // Fast path: if currentIndex is 3 and cue 3 spans 1000 to 4000, a time of 2500 reuses that
        // cue without a scan, while 4200 falls through to findCue.
        if (cues.containsKey(currentIndex) && time >= cues.get(currentIndex).startTime && time <= cues.get(currentIndex).endTime)
        {
            // Getting cached subtitle
            cue = cues.get(currentIndex);
        }
        else {
            // Find subtitle for the current time
            cue = findCue(time);
        }

        if (cue != null) {
            view.setText(cue.text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void setView(TextView view) {
        this.view = view;
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.view.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        }
    }

    public void load(String path, final SubtitleTextFilter filter) {
        if (TextUtils.isEmpty(path)) return;

        this.path = path;
        // The Handler is bound to the calling thread's Looper, so parsing runs later on that same
        // thread, not in the background. Until the runnable runs, cues keeps its previous value.
        final Handler ui = new Handler();
        ui.post(new Runnable() {
            @Override
            public void run() {
                try {
                    cues = new SrtFormat().parse(new BufferedReader(new FileReader(SubtitleRenderer.this.path)), filter);
                    // The index is reset to the first key, because SrtFormat numbers cues from 1.
                    currentIndex = 1;
                } catch (Exception e) {
                    // Any failure, such as a missing file or a read error, clears both path and
                    // cues, so updateForTime then does nothing.
                    SubtitleRenderer.this.path = null;
                    cues = null;
                    e.printStackTrace();
                }
            }
        });
    }

    public Map<Integer, Cue> getCues() {
        return this.cues;
    }

    public String getPath() {
        return this.path;
    }
}
