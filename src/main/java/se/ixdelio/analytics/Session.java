/*
 * Reports app usage to Firebase Analytics through two channels. User properties are set as coarse
 * bucket labels from observers that the constructor attaches to the config, VPN and
 * extension-state presenters and to the UsageTracker counters. Events are logged by the public
 * methods, each of which calls resumeUsage before logEvent. The FirebaseAnalytics instance and the
 * UsageTracker are shared by both paths, so counters that Session increments itself (such as
 * adStartCount) reach the user properties through the same observers. Setter-style methods
 * (logSession, logOnline and the like) only set properties and never touch the tracker.
 */
package se.ixdelio.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.TimeUnit;

import se.ixdelio.arch.ValueObserver;
import se.ixdelio.prefs2.UsageTracker;
import se.ixdelio.remoteconfig.ConfigRepository;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.viewmodel.State;
import se.ixdelio.viewmodel.StatePresenter;
import se.ixdelio.viewmodel.VpnPresenter;
import se.ixdelio.viewmodel.VpnState;

public final class Session {

    private final Context context;

    private final FirebaseAnalytics analytics;

    private final UsageTracker usage;

    /**
     * Wiring happens in the constructor, so a Session must be built once per launch before any log
     * method is used; building a second one would bump appLaunchCount again and attach a duplicate
     * set of observers.
     */
    public Session(Context ctx,
                   ConfigRepository config,
                   StatePresenter state,
                   VpnPresenter vpn,
                   UsageTracker usageTracker) {
        context = ctx;
        analytics = FirebaseAnalytics.getInstance(ctx);
        usage = usageTracker;

        // mode
        config.addObserver(new RemoteConfigObserver(this));
        // vi
        vpn.addObserver(new VpnStateObserver(this));
        // installedExt + installExt,uninstallExt

        state.addObserver(new ValueObserver<State>() {
            // Tracks the extension's enabled flag and writes it to the installedExt user property
            // as "1" or "0".
            @Override
            protected void onValueChanged(State previous, State next) {
                // The first value only seeds the property: no install or uninstall event is logged
                // for the state that already held at startup.
                if (previous == null) {
                    analytics.setUserProperty("installedExt", (next.enabled ? "1" : "0"));
                } else if (previous.enabled != next.enabled) {
                    analytics.setUserProperty("installedExt", (next.enabled ? "1" : "0"));

                    // The mode is read from the current config at the moment of the flip; a config
                    // without ext yields "none".
                    String mode = config.get().ext != null ? config.get().ext.mode : "none";
                    if (next.enabled) {
                        trackInstall(mode);
                    } else {
                        trackUninstall(mode);
                    }
                }
            }
        });

        // lifetime, online, session, mvStWch, tShStWch, diExtShown
        usage.appLaunchCount.increment();

        // appLaunchCount is incremented just above, once per constructed Session, and its observer
        // maps it through sessionBucket into the "session" property.
        usage.appLaunchCount.addObserver(new SessionObserver(this));
        // Lifetime is in milliseconds and is bucketed into hour ranges by lifetimeBucket.
        usage.lifetime.addObserver(lifetime -> analytics.setUserProperty("lifetime", lifetimeBucket(lifetime)));
        usage.usageTime.addObserver(new OnlineObserver(this));
        usage.mediaCount.addObserver(new MvStWchObserver(this));
        usage.torrentStartCount.addObserver(new TShStWchObserver(this));
        // adStartCount is the counter onInstallDialog increments, so each shown install dialog
        // feeds the diExtShown property through this observer.
        usage.adStartCount.addObserver(new DiExtShownObserver(this));
    }

    /**
     * Maps a count to a range label; for example 7 falls past 5 and within 10, giving "6-10",
     * while 0 or any negative value gives "1-2".
     */
    private String countBucket(int count) {
        if (count <= 2) return "1-2";
        if (count <= 5) return "3-5";
        if (count <= 10) return "6-10";
        if (count <= 20) return "11-20";
        if (count <= 50) return "21-50";
        if (count <= 100) return "51-100";

        return "101+";
    }

    /**
     * Labels are hour ranges on a millisecond input: 3 hours is 10,800,000 ms, which is not below
     * 2 h but below 5 h, so it gives "[2, 5)".
     */
    private String lifetimeBucket(long t) {
        if (t < TimeUnit.HOURS.toMillis(1)) return "[0, 1)";
        if (t < TimeUnit.HOURS.toMillis(2)) return "[1, 2)";
        if (t < TimeUnit.HOURS.toMillis(5)) return "[2, 5)";
        if (t < TimeUnit.HOURS.toMillis(10)) return "[5, 10)";
        if (t < TimeUnit.HOURS.toMillis(24)) return "[10, 24)";
        if (t < TimeUnit.HOURS.toMillis(72)) return "[24, 72)";
        if (t < TimeUnit.HOURS.toMillis(24 * 7)) return "[72, 168)";
        if (t < TimeUnit.HOURS.toMillis(24 * 30)) return "[168, 720)";
        if (t < TimeUnit.HOURS.toMillis(24 * 90)) return "[720, 2160)";
        if (t < TimeUnit.HOURS.toMillis(24 * 180)) return "[2160, 4320)";
        if (t < TimeUnit.HOURS.toMillis(24 * 360)) return "[4320, 8640)";
        // 24 * 3 * 360 is 25,920 hours; anything at or above that reaches the open-ended label.
        if (t < TimeUnit.HOURS.toMillis(24 * 3 * 360)) return "[8640, 25920)";

        return "[25920, \u221E)";
    }

    /**
     * Counts of 2 or less are reported exactly, so 0 gives "0" and 2 gives "2"; from 3 up they
     * become ranges, with 51 and above as "51+".
     */
    private String extShownBucket(int count) {
        if (count <= 2) return Integer.toString(count);
        if (count <= 5) return "3-5";
        if (count <= 10) return "6-10";
        if (count <= 20) return "11-20";
        if (count <= 50) return "21-50";
        return "51+";
    }

    /**
     * Labels are in hours, with a quarter-hour first step: 30 minutes (1,800,000 ms) is not below
     * 15 minutes but below 1 hour, giving "[0.25, 1)".
     */
    private String onlineBucket(long t) {
        if (t < TimeUnit.MINUTES.toMillis(15)) return "[0, 0.25)";
        if (t < TimeUnit.HOURS.toMillis(1)) return "[0.25, 1)";
        if (t < TimeUnit.HOURS.toMillis(2)) return "[1, 2)";
        if (t < TimeUnit.HOURS.toMillis(5)) return "[2, 5)";
        if (t < TimeUnit.HOURS.toMillis(10)) return "[5, 10)";
        if (t < TimeUnit.HOURS.toMillis(20)) return "[10, 20)";
        if (t < TimeUnit.HOURS.toMillis(50)) return "[20, 50)";
        if (t < TimeUnit.HOURS.toMillis(24 * 7)) return "[50, 168)";
        if (t < TimeUnit.HOURS.toMillis(500)) return "[168, 500)";
        if (t < TimeUnit.HOURS.toMillis(1000)) return "[500, 1000)";
        if (t < TimeUnit.HOURS.toMillis(3000)) return "[1000, 3000)";

        return "[3000, \u221E)";
    }

    /**
     * Uses the same thresholds and labels as countBucket.
     */
    private String sessionBucket(int count) {
        if (count <= 2) return "1-2";
        if (count <= 5) return "3-5";
        if (count <= 10) return "6-10";
        if (count <= 20) return "11-20";
        if (count <= 50) return "21-50";
        if (count <= 100) return "51-100";

        return "101+";
    }

    /**
     * Translates the config's mode string into the reported label, shortening "force" to "frc";
     * null and any unrecognised value, including the literal "none", map to "none".
     */
    private String modeName(String mode) {
        if (mode == null) return "none";

        switch (mode) {
            case "ask":
                return "ask";
            case "force_per_install":
                return "frc_per_install";
            case "force_per_session":
                return "frc_per_session";
            default:
                return "none";
        }
    }

    /**
     * Logs installExt with the translated mode as its only parameter.
     */
    private void trackInstall(String mode) {
        resumeUsage();

        Bundle b = new Bundle();
        b.putString("mode", modeName(mode));
        analytics.logEvent("installExt", b);
    }

    private void trackUninstall(String mode) {
        resumeUsage();

        analytics.logEvent("uninstallExt", null);
    }

    /**
     * Unlike the user properties, session, online, lifetime and tShStWch are sent as raw values
     * via toString, not bucketed, so each tracker value must be non-null here; installedExt and vi
     * are sent as 1 or 0 ints.
     */
    private Bundle notificationParams(ConfigRepository config,
                                      StatePresenter state,
                                      VpnPresenter vpn) {
        Bundle b = new Bundle();
        // A missing ext passes "none", which modeName also turns into "none".
        b.putString("mode", modeName(config.get().ext != null ? config.get().ext.mode : "none"));
        b.putString("session", usage.appLaunchCount.get().toString());
        b.putString("online", usage.usageTime.get().toString());
        b.putString("lifetime", usage.lifetime.get().toString());
        b.putString("tShStWch", usage.torrentStartCount.get().toString());

        b.putInt("installedExt", state.get().enabled ? 1 : 0);
        // vi is 1 when the VPN state lists at least one client.
        b.putInt("vi", vpn.get().clients.size() > 0 ? 1 : 0);

        return b;
    }

    /**
     * Every event-logging method calls this first, so the tracker records age from the context and
     * resumes before each event.
     */
    private void resumeUsage() {
        usage.recordAge(context);
        usage.resume();
    }

    /**
     * Share events carry the raw mediaCount, while the matching mvStWch user property holds the
     * bucketed form.
     */
    private Bundle shareBundle() {
        Bundle b = new Bundle();
        b.putString("mvStWch", usage.mediaCount.get().toString());
        return b;
    }

    /**
     * The *shr* methods differ only in event name; each sends the shareBundle parameters.
     */
    public void logMdshrOd() {
        resumeUsage();
        analytics.logEvent("mdshr_od", shareBundle());
    }

    /**
     * v is unboxed by sessionBucket, so a null launch count would throw.
     */
    public void logSession(Integer v) {
        analytics.setUserProperty("session", sessionBucket(v));
    }

    public void logApshrOd() {
        resumeUsage();
        analytics.logEvent("apshr_od", shareBundle());
    }

    /**
     * Sets vi to "1" when the VPN state has any clients, else "0".
     */
    public void logVi(VpnState vi) {
        analytics.setUserProperty("vi", (vi.clients.size() > 0 ? "1" : "0"));
    }

    /**
     * A config without ext passes null, which modeName reports as "none".
     */
    public void logMode(RemoteConfig config) {
        analytics.setUserProperty("mode", modeName(config.ext != null ? config.ext.mode : null));
    }

    /**
     * The notification and s* event methods all send the same notificationParams snapshot, read
     * from the presenters at call time.
     */
    public void logCnNotificationOpen(ConfigRepository config,
                                      StatePresenter state,
                                      VpnPresenter vpn) {
        resumeUsage();
        analytics.logEvent("cn_notification_open", notificationParams(config, state, vpn));
    }

    public void logMdshrSo() {
        resumeUsage();
        analytics.logEvent("mdshr_so", shareBundle());
    }

    public void logMvStWch(Integer v) {
        analytics.setUserProperty("mvStWch", countBucket(v));
    }

    public void logOnline(Long v) {
        analytics.setUserProperty("online", onlineBucket(v));
    }

    /**
     * Counts a tap on the dialog's Gp action in adClickCount before logging the event.
     */
    public void onInstallDialogGp(String mode) {
        resumeUsage();
        usage.adClickCount.increment();

        analytics.logEvent("installExtDialogGp", null);
    }

    /**
     * Counts a dismissal in adCancelCount before logging the event.
     */
    public void onInstallDialogCancel(String mode) {
        resumeUsage();
        usage.adCancelCount.increment();

        analytics.logEvent("installExtDialogCancel", null);
    }

    public void logCnNotificationReceive(ConfigRepository config,
                                         StatePresenter state,
                                         VpnPresenter vpn) {
        resumeUsage();
        analytics.logEvent("cn_notification_receive", notificationParams(config, state, vpn));
    }

    public void logMdshrSd() {
        resumeUsage();
        analytics.logEvent("mdshr_sd", shareBundle());
    }

    public void logTShStWch(Integer v) {
        analytics.setUserProperty("tShStWch", countBucket(v));
    }

    /**
     * Incrementing adStartCount here also updates diExtShown through the observer attached in the
     * constructor.
     */
    public void onInstallDialog(String mode) {
        resumeUsage();
        usage.adStartCount.increment();

        analytics.logEvent("installExtDialog", null);
    }

    public void logCnNotificationShowed(ConfigRepository config,
                                        StatePresenter state,
                                        VpnPresenter vpn) {
        resumeUsage();
        analytics.logEvent("cn_notification_showed", notificationParams(config, state, vpn));
    }

    public void logApshrSo() {
        resumeUsage();
        analytics.logEvent("apshr_so", shareBundle());
    }

    public void logDiExtShown(Integer v) {
        analytics.setUserProperty("diExtShown", extShownBucket(v));
    }

    public void logFrcGp(String mode) {
        resumeUsage();

        analytics.logEvent("frcGp", null);
    }

    public void logNewcNotificationOpen(ConfigRepository config,
                                        StatePresenter state,
                                        VpnPresenter vpn) {
        resumeUsage();
        analytics.logEvent("newc_notification_open", notificationParams(config, state, vpn));
    }

    public void logApshrSd() {
        resumeUsage();
        analytics.logEvent("apshr_sd", shareBundle());
    }

    public void logRunExt(String mode) {
        resumeUsage();

        analytics.logEvent("runExt", null);
    }

    public void logNewcNotificationReceive(ConfigRepository config,
                                           StatePresenter state,
                                           VpnPresenter vpn) {
        resumeUsage();
        analytics.logEvent("newc_notification_receive", notificationParams(config, state, vpn));
    }

    public void logStNotificationOpen(ConfigRepository config,
                                      StatePresenter state,
                                      VpnPresenter vpn) {
        resumeUsage();
        analytics.logEvent("st_notification_open", notificationParams(config, state, vpn));
    }

    public void logDshrSo() {
        resumeUsage();
        analytics.logEvent("dshr_so", shareBundle());
    }

    public void logStNotificationReceive(ConfigRepository config,
                                         StatePresenter state,
                                         VpnPresenter vpn) {
        resumeUsage();
        analytics.logEvent("st_notification_receive", notificationParams(config, state, vpn));
    }

    public void logDshrSd() {
        resumeUsage();
        analytics.logEvent("dshr_sd", shareBundle());
    }

    /**
     * Logs the event with the same presenter snapshot the notification events use.
     */
    public void logSa(ConfigRepository config,
                      StatePresenter state,
                      VpnPresenter vpn) {
        resumeUsage();
        analytics.logEvent("sa", notificationParams(config, state, vpn));
    }

    public void logLshrOd() {
        resumeUsage();
        analytics.logEvent("lshr_od", shareBundle());
    }

    public void logSae(ConfigRepository config,
                       StatePresenter state,
                       VpnPresenter vpn) {
        resumeUsage();
        analytics.logEvent("sae", notificationParams(config, state, vpn));
    }

    public void logLshrSo() {
        resumeUsage();
        analytics.logEvent("lshr_so", shareBundle());
    }

    public void logSm(ConfigRepository config,
                      StatePresenter state,
                      VpnPresenter vpn) {
        resumeUsage();
        analytics.logEvent("sm", notificationParams(config, state, vpn));
    }

    public void logLshrSd() {
        resumeUsage();
        analytics.logEvent("lshr_sd", shareBundle());
    }

    public void logUns(ConfigRepository config,
                       StatePresenter state,
                       VpnPresenter vpn) {
        resumeUsage();
        analytics.logEvent("uns", notificationParams(config, state, vpn));
    }

    public void logMshrSo() {
        resumeUsage();
        analytics.logEvent("mshr_so", shareBundle());
    }

    public void logMshrSd() {
        resumeUsage();
        analytics.logEvent("mshr_sd", shareBundle());
    }

    /**
     * The ol_* events are sent with no parameters.
     */
    public void logOlEas() {
        resumeUsage();

        analytics.logEvent("ol_eas", null);
    }

    public void logOlOb() {
        resumeUsage();

        analytics.logEvent("ol_ob", null);
    }

    public void logOlNoc() {
        resumeUsage();

        analytics.logEvent("ol_noc", null);
    }

    public void logPshrSo() {
        resumeUsage();
        analytics.logEvent("pshr_so", shareBundle());
    }

    public void logPshrSd() {
        resumeUsage();
        analytics.logEvent("pshr_sd", shareBundle());
    }

    public void logFshrOd() {
        resumeUsage();
        analytics.logEvent("fshr_od", shareBundle());
    }

    public void logFshrSo() {
        resumeUsage();
        analytics.logEvent("fshr_so", shareBundle());
    }

    public void logFshrSd() {
        resumeUsage();
        analytics.logEvent("fshr_sd", shareBundle());
    }

    /**
     * Logs svb with no parameters after resuming usage tracking.
     */
    public void logSvb() {
        resumeUsage();

        analytics.logEvent("svb", null);
    }
}
