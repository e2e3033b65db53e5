/*
 * Collects app usage counters and reports them as analytics events. StatsCounters keeps each
 * counter in memory and writes it to SharedPreferences on every change, and its static record
 * methods reach the instance installed through setCounters. StatsReporter holds the tracker set up
 * by init; reportVpnEvent takes a snapshot of the counters through getSummary and sends it as the
 * label of a "vpn" event. Calls made before setCounters or init, or after init with an empty id,
 * do nothing or return false or null.
 */
package se.ixdelio.config;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;

import com.google.gson.JsonObject;

public final class StatsReporter {

    /**
     * Both fields are static and shared by every caller; tracker is null when analytics is off,
     * and counters is null until setCounters runs.
     */
    private static Tracker tracker;
    private static StatsCounters counters;

    @SuppressLint("MissingPermission")
    public static void init(Context context, String trackingId) {
        // An empty id clears the tracker, so a later reportVpnEvent returns false instead of using
        // an older tracker.
        if (TextUtils.isEmpty(trackingId)) {
            tracker = null;
            return;
        }
        tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
        tracker.enableAdvertisingIdCollection(false);
        tracker.enableExceptionReporting(false);
        tracker.enableAutoActivityTracking(false);
    }

    public static void setCounters(StatsCounters counters) {
        StatsReporter.counters = counters;
    }

    /**
     * Returns true only when an event was actually sent: the tracker must exist, the action must
     * equal one of the three listed strings character for character, and counters must be set. Any
     * other action returns false; with a tracker set, a null action throws NullPointerException
     * from the string switch.
     */
    public static boolean reportVpnEvent(String action) {
        if (tracker == null)
            return false;
        switch (action) {
            case "SVB":
            case "install":
            case "TIU ":
                String summary = getSummary();
                if (summary == null)
                    return false;
                // The label carries the whole counter summary, such as "ppsc=3;dc=1;..." from
                // getSummary.
                HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder("vpn", action);
                hitBuilder.setLabel(summary);
                tracker.send(hitBuilder.build());
                return true;
        }
        return false;
    }

    /**
     * Refreshing the install age and folding the running session into the total before formatting
     * makes the snapshot current; the open-time checkpoint also writes the new total to
     * preferences.
     */
    public static String getSummary() {
        if (counters == null)
            return null;
        counters.updateInstallTime();
        counters.accumulateOpenTime();
        return counters.toSummaryString();
    }

    /**
     * Same checkpoint as getSummary, but returns the counters as a JSON object under the same
     * keys.
     */
    public static JsonObject getSummaryJson() {
        if (counters == null)
            return null;
        counters.updateInstallTime();
        counters.accumulateOpenTime();
        return counters.toJsonObject();
    }

    /**
     * Holds one in-memory copy of each counter, loaded from prefs at construction; each increment
     * writes the new value back under the same key the summary uses for it.
     */
    public static final class StatsCounters {
        private final Application app;
        private final SharedPreferences prefs;

        private int popcornStartCount;
        private int detailsCount;
        private int favoriteCount;
        private int listCount;
        /**
         * castConnected and videoStarted are never persisted, so they start false for each new
         * instance and are reported as 1 or 0.
         */
        private boolean castConnected;
        private boolean videoStarted;
        /**
         * Derived on demand from the package's first install time rather than loaded from prefs.
         */
        private long timeSinceInstall;
        private long totalOpenTime;
        /**
         * Start of the current session in milliseconds, or 0 when no session is running; it moves
         * forward at each open-time checkpoint.
         */
        private long sessionStart;
        private int movieProgressCount;
        private int movieStreamCount;
        private int torrentPlayCount;
        private int torrentStreamCount;
        private int searchCount;
        private int searchUseCount;
        private int streamWatchCount;
        private int searchNoResultCount;
        private int castCount;

        public StatsCounters(Application app, SharedPreferences prefs) {
            this.app = app;
            this.prefs = prefs;
            // A missing key reads as 0, so a fresh install starts every counter at zero.
            popcornStartCount = prefs.getInt("ppsc", 0);
            detailsCount = prefs.getInt("dc", 0);
            favoriteCount = prefs.getInt("fc", 0);
            listCount = prefs.getInt("lc", 0);
            // Install age is computed, not loaded, and sessionStart stays 0 until
            // recordSessionStart is called.
            updateInstallTime();
            totalOpenTime = prefs.getLong("ot", 0);
            movieProgressCount = prefs.getInt("mpc", 0);
            movieStreamCount = prefs.getInt("msc", 0);
            torrentPlayCount = prefs.getInt("tpc", 0);
            torrentStreamCount = prefs.getInt("tsc", 0);
            searchCount = prefs.getInt("sc", 0);
            searchUseCount = prefs.getInt("suc", 0);
            streamWatchCount = prefs.getInt("swc", 0);
            searchNoResultCount = prefs.getInt("snrc", 0);
            castCount = prefs.getInt("cc", 0);
        }

        private void incrementSearchCount() {
            ++searchCount;
            // apply() writes asynchronously, but the field is already updated, so reads right
            // after see the new count; the other increment methods follow the same pattern.
            prefs.edit().putInt("sc", searchCount).apply();
        }

        private void incrementSearchNoResultCount() {
            ++searchNoResultCount;
            prefs.edit().putInt("snrc", searchNoResultCount).apply();
        }

        private void incrementStreamWatchCount() {
            ++streamWatchCount;
            prefs.edit().putInt("swc", streamWatchCount).apply();
        }

        private void incrementSearchUseCount() {
            ++searchUseCount;
            prefs.edit().putInt("suc", searchUseCount).apply();
        }

        /**
         * Builds "name=value" pairs joined by ";" in a fixed order; toJsonObject lists the same
         * keys in the same order. With ppsc at 3, dc at 1 and the rest at 0, the text starts
         * "ppsc=3;dc=1;fc=0".
         */
        private String toSummaryString() {
            StringBuilder sb = new StringBuilder();
            appendField(sb, "ppsc", popcornStartCount);
            appendField(sb, "dc", detailsCount);
            appendField(sb, "fc", favoriteCount);
            appendField(sb, "lc", listCount);
            appendField(sb, "lt", timeSinceInstall);
            appendField(sb, "ot", totalOpenTime);
            appendField(sb, "mpc", movieProgressCount);
            appendField(sb, "msc", movieStreamCount);
            appendField(sb, "tpc", torrentPlayCount);
            appendField(sb, "tsc", torrentStreamCount);
            appendField(sb, "sc", searchCount);
            appendField(sb, "suc", searchUseCount);
            appendField(sb, "swc", streamWatchCount);
            // Booleans are sent as 1 or 0, so every value in the summary is numeric.
            appendField(sb, "vcc", castConnected ? 1 : 0);
            appendField(sb, "snrc", searchNoResultCount);
            appendField(sb, "vi", videoStarted ? 1 : 0);
            appendField(sb, "cc", castCount);
            return sb.toString();
        }

        private JsonObject toJsonObject() {
            JsonObject o = new JsonObject();
            o.addProperty("ppsc", popcornStartCount);
            o.addProperty("dc", detailsCount);
            o.addProperty("fc", favoriteCount);
            o.addProperty("lc", listCount);
            o.addProperty("lt", timeSinceInstall);
            o.addProperty("ot", totalOpenTime);
            o.addProperty("mpc", movieProgressCount);
            o.addProperty("msc", movieStreamCount);
            o.addProperty("tpc", torrentPlayCount);
            o.addProperty("tsc", torrentStreamCount);
            o.addProperty("sc", searchCount);
            o.addProperty("suc", searchUseCount);
            o.addProperty("swc", streamWatchCount);
            o.addProperty("vcc", castConnected ? 1 : 0);
            o.addProperty("snrc", searchNoResultCount);
            o.addProperty("vi", videoStarted ? 1 : 0);
            o.addProperty("cc", castCount);
            return o;
        }

        private void incrementTorrentPlayCount() {
            ++torrentPlayCount;
            prefs.edit().putInt("tpc", torrentPlayCount).apply();
        }

        private void incrementTorrentStreamCount() {
            ++torrentStreamCount;
            prefs.edit().putInt("tsc", torrentStreamCount).apply();
        }

        private void incrementCastCount() {
            ++castCount;
            prefs.edit().putInt("cc", castCount).apply();
        }

        /**
         * The separator goes before every pair except the first, so the result has no leading or
         * trailing ";".
         */
        private void appendField(StringBuilder sb, String name, Object value) {
            if (sb.length() > 0)
                sb.append(";");
            sb.append(name).append("=").append(value);
        }

        /**
         * Static setter that reaches the installed counters; with none installed the flag is
         * dropped.
         */
        public static void setCastConnected(boolean connected) {
            if (counters != null)
                counters.castConnected = connected;
        }

        /**
         * Returns false when seconds is zero or negative, or once the "done" flag is set. The
         * threshold is in seconds and timeSinceInstall is in milliseconds, hence the factor: 86400
         * seconds becomes 86,400,000 ms.
         */
        private boolean hasBeenInstalledFor(long seconds) {
            if (seconds <= 0 || prefs.getInt("done", 0) != 0)
                return false;
            updateInstallTime();
            return timeSinceInstall >= seconds * 1000;
        }

        private void incrementDetailsCount() {
            ++detailsCount;
            prefs.edit().putInt("dc", detailsCount).apply();
        }

        public static void setVideoStarted(boolean started) {
            if (counters != null)
                counters.videoStarted = started;
        }

        /**
         * False whenever no counters are installed.
         */
        public static boolean isInstalledFor(long seconds) {
            return counters != null && counters.hasBeenInstalledFor(seconds);
        }

        private void incrementFavoriteCount() {
            ++favoriteCount;
            prefs.edit().putInt("fc", favoriteCount).apply();
        }

        /**
         * Without installed counters the completion check is skipped entirely.
         */
        public static void reportInstallCompleted(long seconds) {
            if (counters != null)
                counters.markInstallCompleted(seconds);
        }

        private void incrementListCount() {
            ++listCount;
            prefs.edit().putInt("lc", listCount).apply();
        }

        // Sends the install-time event once; the "done" flag keeps it from repeating
        private void markInstallCompleted(long seconds) {
            // Same guards as hasBeenInstalledFor, so once the flag is set no further report is
            // sent.
            if (seconds <= 0 || prefs.getInt("done", 0) != 0)
                return;
            updateInstallTime();
            // The flag is written only when reportVpnEvent confirms a send; with no tracker or no
            // counters the check runs again on the next call.
            if (timeSinceInstall >= seconds * 1000 && reportVpnEvent("TIU "))
                prefs.edit().putInt("done", 1).apply();
        }

        // Milliseconds elapsed since the app was first installed
        private void updateInstallTime() {
            try {
                PackageManager pm = app.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
                timeSinceInstall = System.currentTimeMillis() - pi.firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        private void incrementMovieProgressCount() {
            ++movieProgressCount;
            prefs.edit().putInt("mpc", movieProgressCount).apply();
        }

        private void incrementMovieStreamCount() {
            ++movieStreamCount;
            prefs.edit().putInt("msc", movieStreamCount).apply();
        }

        /**
         * Checkpoints the session first, then zeroes sessionStart so later checkpoints add nothing
         * until startSession runs again.
         */
        private void stopSession() {
            accumulateOpenTime();
            sessionStart = 0;
        }

        public static void recordCast() {
            if (counters != null)
                counters.incrementCastCount();
        }

        public static void recordDetails() {
            if (counters != null)
                counters.incrementDetailsCount();
        }

        public static void recordFavorite() {
            if (counters != null)
                counters.incrementFavoriteCount();
        }

        public static void recordList() {
            if (counters != null)
                counters.incrementListCount();
        }

        public static void recordMovieProgress() {
            if (counters != null)
                counters.incrementMovieProgressCount();
        }

        public static void recordMovieStream() {
            if (counters != null)
                counters.incrementMovieStreamCount();
        }

        public static void recordSessionStop() {
            if (counters != null)
                counters.stopSession();
        }

        /**
         * Calling start twice without a stop drops the time since the first start, because
         * startSession just overwrites sessionStart.
         */
        public static void recordSessionStart() {
            if (counters != null)
                counters.startSession();
        }

        public static void recordSearch() {
            if (counters != null)
                counters.incrementSearchCount();
        }

        public static void recordSearchNoResult() {
            if (counters != null)
                counters.incrementSearchNoResultCount();
        }

        public static void recordStreamWatch() {
            if (counters != null)
                counters.incrementStreamWatchCount();
        }

        public static void recordPopcornStart() {
            if (counters != null)
                counters.incrementPopcornStartCount();
        }

        public static void recordSearchUse() {
            if (counters != null)
                counters.incrementSearchUseCount();
        }

        public static void recordTorrentPlay() {
            if (counters != null)
                counters.incrementTorrentPlayCount();
        }

        public static void recordTorrentStream() {
            if (counters != null)
                counters.incrementTorrentStreamCount();
        }

        private void startSession() {
            sessionStart = System.currentTimeMillis();
        }

        // Adds the time since the last checkpoint of a running session to the stored total
        private void accumulateOpenTime() {
            // With sessionStart at 0, before a start or after a stop, there is nothing to add.
            if (sessionStart <= 0)
                return;
            long now = System.currentTimeMillis();
            totalOpenTime += now - sessionStart;
            prefs.edit().putLong("ot", totalOpenTime).apply();
            // Moving sessionStart to now keeps the next checkpoint from counting the same span
            // twice: a start at 1000 and a checkpoint at 4000 add 3000, and a second checkpoint at
            // 5000 adds only 1000.
            sessionStart = now;
        }

        private void incrementPopcornStartCount() {
            ++popcornStartCount;
            prefs.edit().putInt("ppsc", popcornStartCount).apply();
        }
    }

}
