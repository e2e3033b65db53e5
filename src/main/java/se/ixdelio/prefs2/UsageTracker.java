/*
 * Tracks app usage counters and durations, each backed by a preference store loaded when the
 * tracker is built. resume() and pause() bracket foreground time: resume stamps lastResumeMillis,
 * and pause adds the elapsed interval to usageTime, then clears the stamp. recordAge() stores the
 * time since first install in lifetime.
 */
package se.ixdelio.prefs2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public final class UsageTracker {

    public final ObjectPreference<Long> usageTime;
    public final ObjectPreference<Long> lifetime;
    public final IntPreference appLaunchCount;
    public final IntPreference mediaCount;
    public final IntPreference torrentStartCount;
    public final IntPreference adStartCount;
    public final IntPreference adClickCount;
    public final IntPreference adCancelCount;
    public final IntPreference adImpressionCount;
    public final IntPreference interstitialCount;
    public final IntPreference upgradeCount;
    public final IntPreference errorCount;

    /**
     * Wall-clock time of the last resume, or 0 when no interval is open; both pause and resume
     * treat 0 as nothing to add.
     */
    private long lastResumeMillis;

    public UsageTracker(@NonNull SharedPreferences preferences) {
        this.appLaunchCount = new IntPreference(preferences, "a_lc");
        // The long literal default keeps the stored type Long, so PrefWriterObject writes it with
        // putLong.
        this.lifetime = new ObjectPreference<>(preferences, "a_lt", 0l);
        this.usageTime = new ObjectPreference<>(preferences, "a_ot", 0l);
        this.mediaCount = new IntPreference(preferences, "a_mc");
        this.torrentStartCount = new IntPreference(preferences, "a_tsc");
        this.adStartCount = new IntPreference(preferences, "e_asc");
        this.adClickCount = new IntPreference(preferences, "e_acc");
        this.adCancelCount = new IntPreference(preferences, "e_acn");
        this.adImpressionCount = new IntPreference(preferences, "e_aic");
        this.interstitialCount = new IntPreference(preferences, "e_ic");
        this.upgradeCount = new IntPreference(preferences, "e_uc");
        this.errorCount = new IntPreference(preferences, "e_lc");
    }

    // Adds the time since the last resume to the usage time.
    public void pause() {
        // The guard makes a second pause without a resume add nothing, because the stamp was reset
        // to 0.
        if (lastResumeMillis > 0) {
            long timeNow = System.currentTimeMillis();
            // Example: a resume at 10000 ms and a pause at 13500 ms add 3500 ms.
            usageTime.set(usageTime.get() + (timeNow - lastResumeMillis));
            lastResumeMillis = 0;
        }
    }

    public void recordAge(@NonNull Context context) {
        try {
            // firstInstallTime is in epoch milliseconds, so the difference gives the installed age
            // in ms. If the package lookup fails, the previous lifetime value is kept.
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            lifetime.set(System.currentTimeMillis() - firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        long timeNow = System.currentTimeMillis();
        // A resume while an interval is still open first credits that interval. For example,
        // resumes at 1000 and 4000 add 3000 ms and restart the stamp at 4000.
        if (this.lastResumeMillis > 0) {
            usageTime.set(usageTime.get() + (timeNow - this.lastResumeMillis));
        }
        this.lastResumeMillis = timeNow;
    }
}
