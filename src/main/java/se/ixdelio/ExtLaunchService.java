/*
 * Opens a URI once an app check passes, retrying until a time limit runs out. start() queues an
 * intent carrying the URI. onHandleIntent then runs launchUri on the IntentService's worker
 * thread, which polls installedAppChecker at the configured period until refresh() returns true or
 * the configured duration passes. onCreate registers the service for the application's activity
 * callbacks. When any activity resumes, the service stops itself, and onDestroy interrupts the
 * polling thread so the loop ends without launching.
 */
package se.ixdelio;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import se.ixdelio.features.InstalledAppChecker;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.remoteconfig.ConfigRepository;

public final class ExtLaunchService extends IntentService implements Application.ActivityLifecycleCallbacks {
    private ConfigRepository config;
    private InstalledAppChecker installedAppChecker;
    /**
     * Set to the thread inside launchUri so onDestroy, which runs on another thread, can interrupt
     * its sleep.
     */
    private Thread worker;

    public ExtLaunchService() {
        super(ExtLaunchService.class.getSimpleName());
    }

    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, ExtLaunchService.class);
        intent.putExtra("uri", uri);
        context.startService(intent);
    }

    private void launchUri(Uri uri) {
        if (uri == null) return;
        worker = Thread.currentThread();
        final long start = System.currentTimeMillis();
        // Both values are read from the remote config. For example, a duration of 10000 ms and a
        // period of 500 ms give about 20 checks before the loop gives up.
        final long timeout = config.get().ext.launch.durationMillis;
        final long step = config.get().ext.launch.periodMillis;
        long current = start;
        // The bound is elapsed wall time, not a count of checks, so slow refresh() calls also use
        // up the budget.
        while (current - start < timeout) {
            if (installedAppChecker.refresh()) {
                // A service context has no task of its own, so the activity must be started with
                // FLAG_ACTIVITY_NEW_TASK.
                startActivity(new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            } else {
                try {
                    Thread.sleep(step);
                } catch (InterruptedException e) {
                    // An interrupt comes from onDestroy and stops polling without launching
                    // anything.
                    break;
                }
            }
            current = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // An activity of this app coming to the foreground ends any pending launch through
        // onDestroy.
        stopService(new Intent(this, ExtLaunchService.class));
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        config = ((ComponentProvider) getApplication()).getPrimaryComponent().getApiConfig();
        installedAppChecker = ((ComponentProvider) getApplication()).getSecondaryComponent().getInstalledAppChecker();
        // This registration is what lets onActivityResumed fire; onDestroy removes it.
        getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getApplication().unregisterActivityLifecycleCallbacks(this);
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent yields a null URI, which launchUri ignores.
        launchUri(intent != null ? (Uri) intent.getParcelableExtra("uri") : null);
    }
}
