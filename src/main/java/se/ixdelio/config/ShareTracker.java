/*
 * Counts how users meet the share popups and share menu buttons, keeps most of the counters in
 * SharedPreferences, and turns them into a JSON report. Callers first pass a ShareCounters built
 * over a preferences store to setInstance. Until then every static countTag wrapper does nothing
 * and getReport returns null; afterwards they all act on that one shared object. Each wrapper maps
 * a tag string to one counter group: four popup groups with open, share and dismiss states, three
 * menu-button groups with only share and dismiss states, plus a false-share and a misc counter.
 * Stamp calls save the current time for a state, later checkAllExpiries raises that state's local
 * counter, and the matching record call resets it, so buildReport can pack each group into a
 * fixed-order array of longs.
 */
package se.ixdelio.config;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Holds local share counters and can produce a report from them.
 */
public final class ShareTracker {
    /**
     * The single ShareCounters that every static wrapper and getReport act on. It is null until
     * setInstance runs. A later call replaces it, and counters the old object held only in memory
     * then drop out of the report.
     */
    private static ShareCounters instance;

    /**
     * Accepts null too, which makes every wrapper a no-op again and makes getReport return null.
     */
    public static void setInstance(ShareCounters s) {
        instance = s;
    }

    /** Returns null when counters have not yet been wired up. */
    public static JsonObject getReport() {
        // Builds a new JsonObject from the current field values on each call, so the result is a
        // snapshot that later counting does not change.
        return instance != null ? instance.buildReport() : null;
    }

    /**
     * Tracks share-feature engagement from the client side.
     * Persistent counters are backed by {@link SharedPreferences}.
     */
    public static final class ShareCounters {
        /**
         * The constructor reads from this store, and every record, stamp and expiry check writes
         * to it at once. It is used without a null check, so it must not be null.
         */
        private final SharedPreferences prefs;

        // --- modal share popup ---
        private int modalShowCount;
        /**
         * Show, click and visit counters in every group are never read from or written to the
         * store. A new ShareCounters starts them at zero, while the open, share and dismiss data
         * carries on from the saved values.
         */
        private int modalClickCount;
        private int modalVisitCount;
        private int modalOpenCount;
        /**
         * Wall-clock milliseconds of the last open stamp. A value of 0, the default when nothing
         * is saved, means never stamped, and the expiry check skips it.
         */
        private long modalOpenExpiry;
        /**
         * Times the expiry check has fired since the last recorded open; recordModalOpen sets it
         * back to 0.
         */
        private int modalOpenLocal;
        private int modalShareCount;
        private long modalShareExpiry;
        private int modalShareLocal;
        private int modalDismissCount;
        private long modalDismissExpiry;
        /**
         * Nothing in this class sets the dismiss local to zero, so it only grows:
         * recordModalDismiss and the dismiss expiry check both add to it.
         */
        private int modalDismissLocal;

        // --- on-launch share popup ---
        private int launchShowCount;
        private int launchClickCount;
        private int launchVisitCount;
        private int launchOpenCount;
        private long launchOpenExpiry;
        private int launchOpenLocal;
        private int launchShareCount;
        private long launchShareExpiry;
        private int launchShareLocal;
        private int launchDismissCount;
        private long launchDismissExpiry;
        private int launchDismissLocal;

        // --- on-return-focus share popup ---
        private int focusShowCount;
        private int focusClickCount;
        private int focusVisitCount;
        private int focusOpenCount;
        private long focusOpenExpiry;
        private int focusOpenLocal;
        private int focusShareCount;
        private long focusShareExpiry;
        private int focusShareLocal;
        private int focusDismissCount;
        private long focusDismissExpiry;
        private int focusDismissLocal;

        // --- false shares: reset whenever a popup share is recorded ---
        private int falseShareCount;

        // --- movie / tv share popup ---
        private int movieShowCount;
        /**
         * Movie and tv tags both route into these fields, so events from the two kinds are summed
         * into one group.
         */
        private int movieClickCount;
        private int movieVisitCount;
        private int movieOpenCount;
        private long movieOpenExpiry;
        private int movieOpenLocal;
        private int movieShareCount;
        private long movieShareExpiry;
        private int movieShareLocal;
        private int movieDismissCount;
        private long movieDismissExpiry;
        private int movieDismissLocal;

        // --- player menu share button ---
        private int playerClickCount;
        /**
         * Menu-button groups have no show or open state, so they carry only click, visit, share
         * and dismiss data, with stamps and locals for the last two.
         */
        private int playerVisitCount;
        private int playerShareCount;
        private long playerShareExpiry;
        private int playerShareLocal;
        private int playerDismissCount;
        private long playerDismissExpiry;
        private int playerDismissLocal;

        // --- main screen menu share button ---
        private int mainClickCount;
        private int mainVisitCount;
        private int mainShareCount;
        private long mainShareExpiry;
        private int mainShareLocal;
        private int mainDismissCount;
        private long mainDismissExpiry;
        private int mainDismissLocal;

        // --- details screen menu share button ---
        private int detailsClickCount;
        private int detailsVisitCount;
        private int detailsShareCount;
        private long detailsShareExpiry;
        private int detailsShareLocal;
        private int detailsDismissCount;
        private long detailsDismissExpiry;
        private int detailsDismissLocal;

        // --- misc ---
        private int miscCount;

        /**
         * Restores the open, share and dismiss counts, their stamps and their locals, plus the
         * false-share count. Each missing key yields 0, so on an empty store every counter starts
         * at zero and every stamp is unset.
         */
        public ShareCounters(SharedPreferences prefs) {
            this.prefs = prefs;
            // restore modal counters
            modalOpenCount = prefs.getInt("mdshr_od", 0);
            // Each key is the group prefix also used in the report, an optional ttl_ or lcl_ part,
            // and then the state suffix. The writers below must use the same string, or the value
            // will not be found after a new instance is built.
            modalShareCount = prefs.getInt("mdshr_so", 0);
            modalDismissCount = prefs.getInt("mdshr_sd", 0);
            // Stamps are read with getLong because the stamp helpers store them with putLong.
            // Reading one of these keys with getInt would throw ClassCastException.
            modalOpenExpiry = prefs.getLong("mdshr_ttl_od", 0);
            modalShareExpiry = prefs.getLong("mdshr_ttl_so", 0);
            modalDismissExpiry = prefs.getLong("mdshr_ttl_sd", 0);
            modalOpenLocal = prefs.getInt("mdshr_lcl_od", 0);
            modalShareLocal = prefs.getInt("mdshr_lcl_so", 0);
            modalDismissLocal = prefs.getInt("mdshr_lcl_sd", 0);
            // restore launch counters
            launchOpenCount = prefs.getInt("lshr_od", 0);
            launchShareCount = prefs.getInt("lshr_so", 0);
            launchDismissCount = prefs.getInt("lshr_sd", 0);
            launchOpenExpiry = prefs.getLong("lshr_ttl_od", 0);
            launchShareExpiry = prefs.getLong("lshr_ttl_so", 0);
            launchDismissExpiry = prefs.getLong("lshr_ttl_sd", 0);
            launchOpenLocal = prefs.getInt("lshr_lcl_od", 0);
            launchShareLocal = prefs.getInt("lshr_lcl_so", 0);
            launchDismissLocal = prefs.getInt("lshr_lcl_sd", 0);
            // restore focus counters
            focusOpenCount = prefs.getInt("fshr_od", 0);
            focusShareCount = prefs.getInt("fshr_so", 0);
            focusDismissCount = prefs.getInt("fshr_sd", 0);
            focusOpenExpiry = prefs.getLong("fshr_ttl_od", 0);
            focusShareExpiry = prefs.getLong("fshr_ttl_so", 0);
            focusDismissExpiry = prefs.getLong("fshr_ttl_sd", 0);
            focusOpenLocal = prefs.getInt("fshr_lcl_od", 0);
            focusShareLocal = prefs.getInt("fshr_lcl_so", 0);
            focusDismissLocal = prefs.getInt("fshr_lcl_sd", 0);
            // restore false shares
            falseShareCount = prefs.getInt("fshr_fals", 0);
            // restore movie counters
            movieOpenCount = prefs.getInt("apshr_od", 0);
            movieShareCount = prefs.getInt("apshr_so", 0);
            movieDismissCount = prefs.getInt("apshr_sd", 0);
            movieOpenExpiry = prefs.getLong("apshr_ttl_od", 0);
            movieShareExpiry = prefs.getLong("apshr_ttl_so", 0);
            movieDismissExpiry = prefs.getLong("apshr_ttl_sd", 0);
            movieOpenLocal = prefs.getInt("apshr_lcl_od", 0);
            movieShareLocal = prefs.getInt("apshr_lcl_so", 0);
            movieDismissLocal = prefs.getInt("apshr_lcl_sd", 0);
            // restore player counters
            playerShareCount = prefs.getInt("pshr_so", 0);
            // No open counts are restored for the three menu-button groups because those groups
            // have no open state at all.
            playerDismissCount = prefs.getInt("pshr_sd", 0);
            playerShareExpiry = prefs.getLong("pshr_ttl_so", 0);
            playerDismissExpiry = prefs.getLong("pshr_ttl_sd", 0);
            playerShareLocal = prefs.getInt("pshr_lcl_so", 0);
            playerDismissLocal = prefs.getInt("pshr_lcl_sd", 0);
            // restore main counters
            mainShareCount = prefs.getInt("mshr_so", 0);
            mainDismissCount = prefs.getInt("mshr_sd", 0);
            mainShareExpiry = prefs.getLong("mshr_ttl_so", 0);
            mainDismissExpiry = prefs.getLong("mshr_ttl_sd", 0);
            mainShareLocal = prefs.getInt("mshr_lcl_so", 0);
            mainDismissLocal = prefs.getInt("mshr_lcl_sd", 0);
            // restore details counters
            detailsShareCount = prefs.getInt("dshr_so", 0);
            detailsDismissCount = prefs.getInt("dshr_sd", 0);
            detailsShareExpiry = prefs.getLong("dshr_ttl_so", 0);
            detailsDismissExpiry = prefs.getLong("dshr_ttl_sd", 0);
            detailsShareLocal = prefs.getInt("dshr_lcl_so", 0);
            detailsDismissLocal = prefs.getInt("dshr_lcl_sd", 0);
        }

        // --- activity-called wrappers ---

        /** Tally the matching state transition for the given popup tag. Routes by tag identity. */
        public static void countTagShown(String popupTag) {
            // With no instance set, the event is dropped without error. This check runs before the
            // switch, so even a null tag returns quietly here.
            if (instance == null) return;
            // Once an instance exists, a switch on a null String throws NullPointerException. An
            // unknown tag matches no case and changes nothing.
            switch (popupTag) {
                case "modal_share_popup_tag":
                    instance.incrementModalShow();
                    break;
                case "on_launch_share_popup_tag":
                    instance.incrementLaunchShow();
                    break;
                case "on_return_focus_share_popup_tag":
                    instance.incrementFocusShow();
                    break;
                case "movie_share_popup_tag":
                // Both tags fall through to the same movie counters.
                case "tv_share_popup_tag":
                    instance.incrementMovieShow();
                    break;
                // For the three menu-button tags, a show event raises the click counter. Nowhere
                // else raises those click counters, because countTagClicked has no case for menu
                // tags.
                case "menu_share_button_main_screen_tag":
                    instance.incrementMainClick();
                    break;
                case "menu_share_button_details_tag":
                    instance.incrementDetailsClick();
                    break;
                case "menu_share_button_player_tag":
                    instance.incrementPlayerClick();
                    break;
            }
        }

        /** Tally the click counter for the given popup tag. Routes by tag identity. */
        public static void countTagClicked(String popupTag) {
            if (instance == null) return;
            // Only the four popup tags are handled here; menu-button tags match no case and leave
            // every counter untouched.
            switch (popupTag) {
                case "modal_share_popup_tag":
                    instance.incrementModalClick();
                    break;
                case "on_launch_share_popup_tag":
                    instance.incrementLaunchClick();
                    break;
                case "on_return_focus_share_popup_tag":
                    instance.incrementFocusClick();
                    break;
                case "movie_share_popup_tag":
                case "tv_share_popup_tag":
                    instance.incrementMovieClick();
                    break;
            }
        }

        /** Tally the matching state transition for the given popup tag. Routes by tag identity. */
        public static void countTagVisited(String popupTag) {
            // Unlike the click wrapper, this covers all seven groups, including the three menu
            // buttons.
            if (instance == null) return;
            switch (popupTag) {
                case "modal_share_popup_tag":
                    instance.incrementModalVisit();
                    break;
                case "on_launch_share_popup_tag":
                    instance.incrementLaunchVisit();
                    break;
                case "on_return_focus_share_popup_tag":
                    instance.incrementFocusVisit();
                    break;
                case "movie_share_popup_tag":
                case "tv_share_popup_tag":
                    instance.incrementMovieVisit();
                    break;
                case "menu_share_button_main_screen_tag":
                    instance.incrementMainVisit();
                    break;
                case "menu_share_button_details_tag":
                    instance.incrementDetailsVisit();
                    break;
                case "menu_share_button_player_tag":
                    instance.incrementPlayerVisit();
                    break;
            }
        }

        /** Stamp the current time as the open expiry for the given popup tag. */
        public static void countTagStampOpen(String popupTag) {
            // Only popup groups have an open stamp, so menu-button tags are ignored. A stamp stays
            // in place after the matching open is recorded; only the local resets, and the next
            // expiry check starts counting it again.
            if (instance == null) return;
            switch (popupTag) {
                case "modal_share_popup_tag":
                    instance.stampModalOpenExpiry();
                    break;
                case "on_launch_share_popup_tag":
                    instance.stampLaunchOpenExpiry();
                    break;
                case "on_return_focus_share_popup_tag":
                    instance.stampFocusOpenExpiry();
                    break;
                case "movie_share_popup_tag":
                case "tv_share_popup_tag":
                    instance.stampMovieOpenExpiry();
                    break;
            }
        }

        /** Records a share for the given tag. Routes by tag identity. */
        public static void countTagShared(String popupTag) {
            // Popup shares also zero the false-share count, but menu-button shares leave it as it
            // is; the record helpers below do the work.
            if (instance == null) return;
            switch (popupTag) {
                case "modal_share_popup_tag":
                    instance.recordModalShare();
                    break;
                case "on_launch_share_popup_tag":
                    instance.recordLaunchShare();
                    break;
                case "on_return_focus_share_popup_tag":
                    instance.recordFocusShare();
                    break;
                case "movie_share_popup_tag":
                case "tv_share_popup_tag":
                    instance.recordMovieShare();
                    break;
                case "menu_share_button_main_screen_tag":
                    instance.recordMainShare();
                    break;
                case "menu_share_button_details_tag":
                    instance.recordDetailsShare();
                    break;
                case "menu_share_button_player_tag":
                    instance.recordPlayerShare();
                    break;
            }
        }

        /** Records an open for the given popup tag. Routes by tag identity. */
        public static void countTagOpened(String popupTag) {
            // Menu-button tags have no open state, so they match no case and are ignored here.
            if (instance == null) return;
            switch (popupTag) {
                case "modal_share_popup_tag":
                    instance.recordModalOpen();
                    break;
                case "on_launch_share_popup_tag":
                    instance.recordLaunchOpen();
                    break;
                case "on_return_focus_share_popup_tag":
                    instance.recordFocusOpen();
                    break;
                case "movie_share_popup_tag":
                case "tv_share_popup_tag":
                    instance.recordMovieOpen();
                    break;
            }
        }

        /** Records a dismiss for the given tag. Routes by tag identity. */
        public static void countTagDismissed(String popupTag) {
            // A dismiss raises both the lifetime count and the local of the tag's group. That
            // local therefore climbs from two sources: these calls and the dismiss expiry checks.
            if (instance == null) return;
            switch (popupTag) {
                case "modal_share_popup_tag":
                    instance.recordModalDismiss();
                    break;
                case "on_launch_share_popup_tag":
                    instance.recordLaunchDismiss();
                    break;
                case "on_return_focus_share_popup_tag":
                    instance.recordFocusDismiss();
                    break;
                case "movie_share_popup_tag":
                case "tv_share_popup_tag":
                    instance.recordMovieDismiss();
                    break;
                case "menu_share_button_main_screen_tag":
                    instance.recordMainDismiss();
                    break;
                case "menu_share_button_details_tag":
                    instance.recordDetailsDismiss();
                    break;
                case "menu_share_button_player_tag":
                    instance.recordPlayerDismiss();
                    break;
            }
        }

        /** Stamp the expiry for the shared state. Routes by tag identity. */
        public static void countTagStampShare(String popupTag) {
            // Covers all seven groups. A new stamp overwrites the earlier one, so only the latest
            // share time is kept and compared.
            if (instance == null) return;
            switch (popupTag) {
                case "modal_share_popup_tag":
                    instance.stampModalShareExpiry();
                    break;
                case "on_launch_share_popup_tag":
                    instance.stampLaunchShareExpiry();
                    break;
                case "on_return_focus_share_popup_tag":
                    instance.stampFocusShareExpiry();
                    break;
                case "movie_share_popup_tag":
                case "tv_share_popup_tag":
                    instance.stampMovieShareExpiry();
                    break;
                case "menu_share_button_main_screen_tag":
                    instance.stampMainShareExpiry();
                    break;
                case "menu_share_button_details_tag":
                    instance.stampDetailsShareExpiry();
                    break;
                case "menu_share_button_player_tag":
                    instance.stampPlayerShareExpiry();
                    break;
            }
        }

        /** Stamp the expiry for the dismiss state. Routes by tag identity. */
        public static void countTagStampDismiss(String popupTag) {
            // Same routing as the share stamp, but it writes the dismiss stamp of the tag's group.
            if (instance == null) return;
            switch (popupTag) {
                case "modal_share_popup_tag":
                    instance.stampModalDismissExpiry();
                    break;
                case "on_launch_share_popup_tag":
                    instance.stampLaunchDismissExpiry();
                    break;
                case "on_return_focus_share_popup_tag":
                    instance.stampFocusDismissExpiry();
                    break;
                case "movie_share_popup_tag":
                case "tv_share_popup_tag":
                    instance.stampMovieDismissExpiry();
                    break;
                case "menu_share_button_main_screen_tag":
                    instance.stampMainDismissExpiry();
                    break;
                case "menu_share_button_details_tag":
                    instance.stampDetailsDismissExpiry();
                    break;
                case "menu_share_button_player_tag":
                    instance.stampPlayerDismissExpiry();
                    break;
            }
        }

        /**
         * Raises the stored false-share count, which keeps growing across restarts until a popup
         * share zeroes it.
         */
        public static void countFalseShare() {
            if (instance != null) instance.falseShareCountIncrement();
        }

        /** Counts every share state whose stamped time has since passed. */
        public static void checkAllExpiries() {
            // Runs 18 checks: open for the four popup groups, then share and dismiss for all seven
            // groups. Each check reads and writes only its own fields, so their order does not
            // matter.
            if (instance == null) return;
            // A stamp is never cleared once it lies in the past, so each call of this method adds
            // 1 to every stamped state's local. For example, two calls after one modal open stamp
            // leave modalOpenLocal at 2.
            instance.countModalOpenExpired();
            instance.countLaunchOpenExpired();
            instance.countFocusOpenExpired();
            instance.countMovieOpenExpired();
            instance.countModalShareExpired();
            instance.countLaunchShareExpired();
            instance.countFocusShareExpired();
            instance.countMovieShareExpired();
            instance.countPlayerShareExpired();
            instance.countMainShareExpired();
            instance.countDetailsShareExpired();
            instance.countModalDismissExpired();
            instance.countLaunchDismissExpired();
            instance.countFocusDismissExpired();
            instance.countMovieDismissExpired();
            instance.countPlayerDismissExpired();
            instance.countMainDismissExpired();
            instance.countDetailsDismissExpired();
        }

        /**
         * The misc count lives only in memory. It is reported as the last entry of the focus
         * array.
         */
        public static void incrementMiscHit() {
            if (instance != null) instance.incrementMiscCount();
        }

        // --- private helpers ---

        // modal
        private void incrementModalShow() { ++modalShowCount; }
        private void incrementModalClick() { ++modalClickCount; }
        private void incrementModalVisit() { ++modalVisitCount; }
        /**
         * Adds to the lifetime open count and restarts the local at 0. Each value is written with
         * its own edit and apply.
         */
        private void recordModalOpen() {
            ++modalOpenCount;
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so this call does not block the caller.
            prefs.edit().putInt("mdshr_od", modalOpenCount).apply();
            modalOpenLocal = 0;
            prefs.edit().putInt("mdshr_lcl_od", modalOpenLocal).apply();
        }
        /**
         * Saves the present time, not a time in the future, so any expiry check run in a later
         * millisecond will count it.
         */
        private void stampModalOpenExpiry() {
            modalOpenExpiry = System.currentTimeMillis();
            prefs.edit().putLong("mdshr_ttl_od", modalOpenExpiry).apply();
        }
        private void countModalOpenExpired() {
            // Both the stamp and the check use strictly greater than, so an unset stamp of 0 never
            // counts. For example, with a stamp at 1000 ms, a check at 1000 adds nothing, a check
            // at 1500 makes the local 1, and another at 2000 makes it 2.
            if (modalOpenExpiry > 0 && System.currentTimeMillis() > modalOpenExpiry) {
                ++modalOpenLocal;
                prefs.edit().putInt("mdshr_lcl_od", modalOpenLocal).apply();
            }
        }
        private void recordModalShare() {
            ++modalShareCount;
            prefs.edit().putInt("mdshr_so", modalShareCount).apply();
            modalShareLocal = 0;
            prefs.edit().putInt("mdshr_lcl_so", modalShareLocal).apply();
            // Any modal, launch, focus or movie share sets the false-share count to zero and saves
            // the zero, so that count measures false shares since the last real popup share.
            falseShareCount = 0;
            prefs.edit().putInt("fshr_fals", falseShareCount).apply();
        }
        private void stampModalShareExpiry() {
            modalShareExpiry = System.currentTimeMillis();
            prefs.edit().putLong("mdshr_ttl_so", modalShareExpiry).apply();
        }
        private void countModalShareExpired() {
            if (modalShareExpiry > 0 && System.currentTimeMillis() > modalShareExpiry) {
                ++modalShareLocal;
                prefs.edit().putInt("mdshr_lcl_so", modalShareLocal).apply();
            }
        }
        private void recordModalDismiss() {
            ++modalDismissCount;
            prefs.edit().putInt("mdshr_sd", modalDismissCount).apply();
            // The dismiss local is raised here rather than reset, so it counts recorded dismisses
            // and expired dismiss stamps together.
            ++modalDismissLocal;
            prefs.edit().putInt("mdshr_lcl_sd", modalDismissLocal).apply();
        }
        private void stampModalDismissExpiry() {
            modalDismissExpiry = System.currentTimeMillis();
            prefs.edit().putLong("mdshr_ttl_sd", modalDismissExpiry).apply();
        }
        private void countModalDismissExpired() {
            if (modalDismissExpiry > 0 && System.currentTimeMillis() > modalDismissExpiry) {
                ++modalDismissLocal;
                prefs.edit().putInt("mdshr_lcl_sd", modalDismissLocal).apply();
            }
        }

        // on-launch
        private void incrementLaunchVisit() { ++launchVisitCount; }
        private void incrementLaunchClick() { ++launchClickCount; }
        private void incrementLaunchShow() { ++launchShowCount; }
        /**
         * Same steps as the modal open, under the lshr_ keys: the lifetime count goes up and the
         * local goes back to 0.
         */
        private void recordLaunchOpen() {
            ++launchOpenCount;
            prefs.edit().putInt("lshr_od", launchOpenCount).apply();
            launchOpenLocal = 0;
            prefs.edit().putInt("lshr_lcl_od", launchOpenLocal).apply();
        }
        private void stampLaunchOpenExpiry() {
            launchOpenExpiry = System.currentTimeMillis();
            prefs.edit().putLong("lshr_ttl_od", launchOpenExpiry).apply();
        }
        /**
         * Counts only when a launch open stamp exists and the clock has moved past it.
         */
        private void countLaunchOpenExpired() {
            if (launchOpenExpiry > 0 && System.currentTimeMillis() > launchOpenExpiry) {
                ++launchOpenLocal;
                prefs.edit().putInt("lshr_lcl_od", launchOpenLocal).apply();
            }
        }
        private void recordLaunchShare() {
            ++launchShareCount;
            prefs.edit().putInt("lshr_so", launchShareCount).apply();
            launchShareLocal = 0;
            prefs.edit().putInt("lshr_lcl_so", launchShareLocal).apply();
            // Launch shares zero the false-share count just as modal shares do.
            falseShareCount = 0;
            prefs.edit().putInt("fshr_fals", falseShareCount).apply();
        }
        private void stampLaunchShareExpiry() {
            launchShareExpiry = System.currentTimeMillis();
            prefs.edit().putLong("lshr_ttl_so", launchShareExpiry).apply();
        }
        private void countLaunchShareExpired() {
            if (launchShareExpiry > 0 && System.currentTimeMillis() > launchShareExpiry) {
                ++launchShareLocal;
                prefs.edit().putInt("lshr_lcl_so", launchShareLocal).apply();
            }
        }
        /**
         * The lifetime count and the local both rise, and neither is reset here.
         */
        private void recordLaunchDismiss() {
            ++launchDismissCount;
            prefs.edit().putInt("lshr_sd", launchDismissCount).apply();
            ++launchDismissLocal;
            prefs.edit().putInt("lshr_lcl_sd", launchDismissLocal).apply();
        }
        private void stampLaunchDismissExpiry() {
            launchDismissExpiry = System.currentTimeMillis();
            prefs.edit().putLong("lshr_ttl_sd", launchDismissExpiry).apply();
        }
        private void countLaunchDismissExpired() {
            if (launchDismissExpiry > 0 && System.currentTimeMillis() > launchDismissExpiry) {
                ++launchDismissLocal;
                prefs.edit().putInt("lshr_lcl_sd", launchDismissLocal).apply();
            }
        }

        // on-return-focus
        private void incrementFocusShow() { ++focusShowCount; }
        private void incrementFocusClick() { ++focusClickCount; }
        private void incrementFocusVisit() { ++focusVisitCount; }
        /**
         * Focus opens follow the modal pattern, saved under the fshr_ keys.
         */
        private void recordFocusOpen() {
            ++focusOpenCount;
            prefs.edit().putInt("fshr_od", focusOpenCount).apply();
            focusOpenLocal = 0;
            prefs.edit().putInt("fshr_lcl_od", focusOpenLocal).apply();
        }
        private void stampFocusOpenExpiry() {
            focusOpenExpiry = System.currentTimeMillis();
            prefs.edit().putLong("fshr_ttl_od", focusOpenExpiry).apply();
        }
        private void countFocusOpenExpired() {
            if (focusOpenExpiry > 0 && System.currentTimeMillis() > focusOpenExpiry) {
                ++focusOpenLocal;
                prefs.edit().putInt("fshr_lcl_od", focusOpenLocal).apply();
            }
        }
        /**
         * The lifetime share count rises and the share local restarts at zero, so later expiry
         * checks count from here again.
         */
        private void recordFocusShare() {
            ++focusShareCount;
            prefs.edit().putInt("fshr_so", focusShareCount).apply();
            focusShareLocal = 0;
            prefs.edit().putInt("fshr_lcl_so", focusShareLocal).apply();
            // The false-share count uses the same fshr_ prefix as this group's keys but is a
            // separate key that all four popup share recorders reset.
            falseShareCount = 0;
            prefs.edit().putInt("fshr_fals", falseShareCount).apply();
        }
        private void stampFocusShareExpiry() {
            focusShareExpiry = System.currentTimeMillis();
            prefs.edit().putLong("fshr_ttl_so", focusShareExpiry).apply();
        }
        private void countFocusShareExpired() {
            if (focusShareExpiry > 0 && System.currentTimeMillis() > focusShareExpiry) {
                ++focusShareLocal;
                prefs.edit().putInt("fshr_lcl_so", focusShareLocal).apply();
            }
        }
        /**
         * As in the other popup groups, a dismiss adds to both the stored count and the stored
         * local.
         */
        private void recordFocusDismiss() {
            ++focusDismissCount;
            prefs.edit().putInt("fshr_sd", focusDismissCount).apply();
            ++focusDismissLocal;
            prefs.edit().putInt("fshr_lcl_sd", focusDismissLocal).apply();
        }
        private void stampFocusDismissExpiry() {
            focusDismissExpiry = System.currentTimeMillis();
            prefs.edit().putLong("fshr_ttl_sd", focusDismissExpiry).apply();
        }
        /**
         * Runs only from checkAllExpiries and changes nothing while focusDismissExpiry is still 0.
         */
        private void countFocusDismissExpired() {
            if (focusDismissExpiry > 0 && System.currentTimeMillis() > focusDismissExpiry) {
                ++focusDismissLocal;
                prefs.edit().putInt("fshr_lcl_sd", focusDismissLocal).apply();
            }
        }

        // false shares
        private void falseShareCountIncrement() {
            // Writes the new value at once, so the count survives a restart. Only the four popup
            // share recorders set it back to zero.
            ++falseShareCount;
            prefs.edit().putInt("fshr_fals", falseShareCount).apply();
        }

        // movie / tv
        private void incrementMovieShow() { ++movieShowCount; }
        private void incrementMovieClick() { ++movieClickCount; }
        private void incrementMovieVisit() { ++movieVisitCount; }
        /**
         * Movie and tv opens share this counter because both tags route here.
         */
        private void recordMovieOpen() {
            ++movieOpenCount;
            prefs.edit().putInt("apshr_od", movieOpenCount).apply();
            movieOpenLocal = 0;
            prefs.edit().putInt("apshr_lcl_od", movieOpenLocal).apply();
        }
        private void stampMovieOpenExpiry() {
            movieOpenExpiry = System.currentTimeMillis();
            prefs.edit().putLong("apshr_ttl_od", movieOpenExpiry).apply();
        }
        private void countMovieOpenExpired() {
            if (movieOpenExpiry > 0 && System.currentTimeMillis() > movieOpenExpiry) {
                ++movieOpenLocal;
                prefs.edit().putInt("apshr_lcl_od", movieOpenLocal).apply();
            }
        }
        /**
         * Movie and tv shares both land here, and they also clear the false-share count below.
         */
        private void recordMovieShare() {
            ++movieShareCount;
            prefs.edit().putInt("apshr_so", movieShareCount).apply();
            movieShareLocal = 0;
            prefs.edit().putInt("apshr_lcl_so", movieShareLocal).apply();
            falseShareCount = 0;
            prefs.edit().putInt("fshr_fals", falseShareCount).apply();
        }
        private void stampMovieShareExpiry() {
            movieShareExpiry = System.currentTimeMillis();
            prefs.edit().putLong("apshr_ttl_so", movieShareExpiry).apply();
        }
        private void countMovieShareExpired() {
            if (movieShareExpiry > 0 && System.currentTimeMillis() > movieShareExpiry) {
                ++movieShareLocal;
                prefs.edit().putInt("apshr_lcl_so", movieShareLocal).apply();
            }
        }
        /**
         * Same dismiss pattern, under the apshr_ keys.
         */
        private void recordMovieDismiss() {
            ++movieDismissCount;
            prefs.edit().putInt("apshr_sd", movieDismissCount).apply();
            ++movieDismissLocal;
            prefs.edit().putInt("apshr_lcl_sd", movieDismissLocal).apply();
        }
        private void stampMovieDismissExpiry() {
            movieDismissExpiry = System.currentTimeMillis();
            prefs.edit().putLong("apshr_ttl_sd", movieDismissExpiry).apply();
        }
        /**
         * Counts each check that runs after a movie dismiss stamp, with no upper limit.
         */
        private void countMovieDismissExpired() {
            if (movieDismissExpiry > 0 && System.currentTimeMillis() > movieDismissExpiry) {
                ++movieDismissLocal;
                prefs.edit().putInt("apshr_lcl_sd", movieDismissLocal).apply();
            }
        }

        // player
        private void incrementPlayerClick() { ++playerClickCount; }
        private void incrementPlayerVisit() { ++playerVisitCount; }
        /**
         * Menu-button shares reset only their own local. They leave the false-share count
         * untouched, unlike the popup share recorders.
         */
        private void recordPlayerShare() {
            ++playerShareCount;
            prefs.edit().putInt("pshr_so", playerShareCount).apply();
            playerShareLocal = 0;
            prefs.edit().putInt("pshr_lcl_so", playerShareLocal).apply();
        }
        private void stampPlayerShareExpiry() {
            playerShareExpiry = System.currentTimeMillis();
            prefs.edit().putLong("pshr_ttl_so", playerShareExpiry).apply();
        }
        /**
         * Player share stamp checks follow the same rule as the popup groups: a stamp above 0 and
         * a clock past it.
         */
        private void countPlayerShareExpired() {
            if (playerShareExpiry > 0 && System.currentTimeMillis() > playerShareExpiry) {
                ++playerShareLocal;
                prefs.edit().putInt("pshr_lcl_so", playerShareLocal).apply();
            }
        }
        /**
         * Player dismisses raise both the stored count and the stored local, and neither is reset
         * here.
         */
        private void recordPlayerDismiss() {
            ++playerDismissCount;
            prefs.edit().putInt("pshr_sd", playerDismissCount).apply();
            ++playerDismissLocal;
            prefs.edit().putInt("pshr_lcl_sd", playerDismissLocal).apply();
        }
        private void stampPlayerDismissExpiry() {
            playerDismissExpiry = System.currentTimeMillis();
            prefs.edit().putLong("pshr_ttl_sd", playerDismissExpiry).apply();
        }
        private void countPlayerDismissExpired() {
            if (playerDismissExpiry > 0 && System.currentTimeMillis() > playerDismissExpiry) {
                ++playerDismissLocal;
                prefs.edit().putInt("pshr_lcl_sd", playerDismissLocal).apply();
            }
        }

        // main screen
        private void incrementMainClick() { ++mainClickCount; }
        private void incrementMainVisit() { ++mainVisitCount; }
        /**
         * Main-screen shares reset their own local and leave the false-share count as it is.
         */
        private void recordMainShare() {
            ++mainShareCount;
            prefs.edit().putInt("mshr_so", mainShareCount).apply();
            mainShareLocal = 0;
            prefs.edit().putInt("mshr_lcl_so", mainShareLocal).apply();
        }
        private void stampMainShareExpiry() {
            mainShareExpiry = System.currentTimeMillis();
            prefs.edit().putLong("mshr_ttl_so", mainShareExpiry).apply();
        }
        private void countMainShareExpired() {
            if (mainShareExpiry > 0 && System.currentTimeMillis() > mainShareExpiry) {
                ++mainShareLocal;
                prefs.edit().putInt("mshr_lcl_so", mainShareLocal).apply();
            }
        }
        /**
         * The lifetime count and the local both grow and are saved under the mshr_ keys.
         */
        private void recordMainDismiss() {
            ++mainDismissCount;
            prefs.edit().putInt("mshr_sd", mainDismissCount).apply();
            ++mainDismissLocal;
            prefs.edit().putInt("mshr_lcl_sd", mainDismissLocal).apply();
        }
        private void stampMainDismissExpiry() {
            mainDismissExpiry = System.currentTimeMillis();
            prefs.edit().putLong("mshr_ttl_sd", mainDismissExpiry).apply();
        }
        /**
         * Checks the main dismiss stamp the same way as every other state.
         */
        private void countMainDismissExpired() {
            if (mainDismissExpiry > 0 && System.currentTimeMillis() > mainDismissExpiry) {
                ++mainDismissLocal;
                prefs.edit().putInt("mshr_lcl_sd", mainDismissLocal).apply();
            }
        }

        // details screen
        private void incrementDetailsClick() { ++detailsClickCount; }
        private void incrementDetailsVisit() { ++detailsVisitCount; }
        /**
         * Details-screen shares reset their own local and leave the false-share count as it is.
         */
        private void recordDetailsShare() {
            ++detailsShareCount;
            prefs.edit().putInt("dshr_so", detailsShareCount).apply();
            detailsShareLocal = 0;
            prefs.edit().putInt("dshr_lcl_so", detailsShareLocal).apply();
        }
        private void stampDetailsShareExpiry() {
            detailsShareExpiry = System.currentTimeMillis();
            prefs.edit().putLong("dshr_ttl_so", detailsShareExpiry).apply();
        }
        /**
         * Uses the same stamped-and-past test as the other states, under the dshr_ keys.
         */
        private void countDetailsShareExpired() {
            if (detailsShareExpiry > 0 && System.currentTimeMillis() > detailsShareExpiry) {
                ++detailsShareLocal;
                prefs.edit().putInt("dshr_lcl_so", detailsShareLocal).apply();
            }
        }
        /**
         * Adds to both the details dismiss count and its local, and both are saved at once.
         */
        private void recordDetailsDismiss() {
            ++detailsDismissCount;
            prefs.edit().putInt("dshr_sd", detailsDismissCount).apply();
            ++detailsDismissLocal;
            prefs.edit().putInt("dshr_lcl_sd", detailsDismissLocal).apply();
        }
        private void stampDetailsDismissExpiry() {
            detailsDismissExpiry = System.currentTimeMillis();
            prefs.edit().putLong("dshr_ttl_sd", detailsDismissExpiry).apply();
        }
        /**
         * The last of the 18 checks that checkAllExpiries runs.
         */
        private void countDetailsDismissExpired() {
            if (detailsDismissExpiry > 0 && System.currentTimeMillis() > detailsDismissExpiry) {
                ++detailsDismissLocal;
                prefs.edit().putInt("dshr_lcl_sd", detailsDismissLocal).apply();
            }
        }

        // misc
        private void incrementMiscCount() { ++miscCount; }

        // --- report builder ---

        private JsonObject buildReport() {
            // Reads only fields and never writes to the store, so building a report changes no
            // counters.
            JsonObject report = new JsonObject();
            // Gson turns each long array into a JsonArray of numbers in the same order, which is
            // what gives each index its meaning.
            Gson serializer = new Gson();
            // Popup layout by index: 0 to 2 are the open, share and dismiss counts, 3 to 5 their
            // stamps, 6 click, 7 show, 8 visit, and 9 to 11 the three locals. int fields widen to
            // long here.
            long[] modal = {modalOpenCount, modalShareCount, modalDismissCount,
                    modalOpenExpiry, modalShareExpiry, modalDismissExpiry,
                    modalClickCount, modalShowCount, modalVisitCount,
                    modalOpenLocal, modalShareLocal, modalDismissLocal};
            // Same 12-entry layout as modal.
            long[] launch = {launchOpenCount, launchShareCount, launchDismissCount,
                    launchOpenExpiry, launchShareExpiry, launchDismissExpiry,
                    launchClickCount, launchShowCount, launchVisitCount,
                    launchOpenLocal, launchShareLocal, launchDismissLocal};
            // Focus adds two trailing entries, 12 the false-share count and 13 the misc count, for
            // 14 in all. A reader should not expect every popup array to hold 12 entries.
            long[] focus = {focusOpenCount, focusShareCount, focusDismissCount,
                    focusOpenExpiry, focusShareExpiry, focusDismissExpiry,
                    focusClickCount, focusShowCount, focusVisitCount,
                    focusOpenLocal, focusShareLocal, focusDismissLocal,
                    falseShareCount, miscCount};
            // Movie and tv data share this one 12-entry array.
            long[] movie = {movieOpenCount, movieShareCount, movieDismissCount,
                    movieOpenExpiry, movieShareExpiry, movieDismissExpiry,
                    movieClickCount, movieShowCount, movieVisitCount,
                    movieOpenLocal, movieShareLocal, movieDismissLocal};
            // Menu-button layout: 0 share, 1 dismiss, 2 and 3 their stamps, 4 click, 5 visit, and
            // 6 and 7 the share and dismiss locals, for 8 entries.
            long[] player = {playerShareCount, playerDismissCount,
                    playerShareExpiry, playerDismissExpiry,
                    playerClickCount, playerVisitCount,
                    playerShareLocal, playerDismissLocal};
            // Same 8-entry layout as the player array.
            long[] main = {mainShareCount, mainDismissCount,
                    mainShareExpiry, mainDismissExpiry,
                    mainClickCount, mainVisitCount,
                    mainShareLocal, mainDismissLocal};
            // Same 8-entry layout as the player array.
            long[] details = {detailsShareCount, detailsDismissCount,
                    detailsShareExpiry, detailsDismissExpiry,
                    detailsClickCount, detailsVisitCount,
                    detailsShareLocal, detailsDismissLocal};
            // Report keys reuse the preference prefixes, so each array sits under the prefix its
            // stored keys begin with.
            report.add("mdshr", serializer.toJsonTree(modal));
            report.add("lshr", serializer.toJsonTree(launch));
            report.add("fshr", serializer.toJsonTree(focus));
            report.add("apshr", serializer.toJsonTree(movie));
            report.add("pshr", serializer.toJsonTree(player));
            report.add("mshr", serializer.toJsonTree(main));
            report.add("dshr", serializer.toJsonTree(details));
            return report;
        }
    }
}
