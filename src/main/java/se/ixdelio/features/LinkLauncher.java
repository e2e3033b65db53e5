/*
 * Opens a configured link after a delay measured from when the launcher was built, up to a
 * per-link open limit. onLinkOpened subtracts the time already passed and hands the rest to
 * scheduleLaunch. That method either posts a DelayedLinkLauncher on a Handler or, once the limit
 * is reached, logs a one-time event. The timestamp is then reset to zero.
 */
package se.ixdelio.features;

import android.content.Context;
import android.os.Handler;

import se.ixdelio.analytics.Session;
import se.ixdelio.base.database.tables.OpenLink;
import se.ixdelio.prefs.PreferencesHolder;
import se.ixdelio.prefs.PromptState;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.util.HashUtils;
import se.ixdelio.remoteconfig.OpenLinkConfig;

public class LinkLauncher {

    private long timestamp;

    public LinkLauncher() {
        markTimestamp();
    }

    private void clearTimestamp() {
        timestamp = 0;
    }

    /**
     * An openCount of -1 means no limit; the key is the MD5 of the link, the same key
     * DelayedLinkLauncher writes its count under.
     */
    private void scheduleLaunch(final OpenLinkConfig link, final Context context, long delay) {
        final Session session = ((ComponentProvider) context).getSecondaryComponent().getSession();
        final String key = HashUtils.md5(link.link);
        final int count = OpenLink.getOpenCount(context, key);
        if (link.openCount == -1 || count < link.openCount) {
            // A Handler built with no arguments binds to the calling thread's Looper, so this must
            // run on a thread that has one.
            final Handler handler = new Handler();
            handler.postDelayed(new DelayedLinkLauncher(context, link, session, count, key), delay);
        } else {
            final PromptState promptState = PreferencesHolder.getStore();
            if (!promptState.isLinkDialogShown()) {
                session.logOlNoc();
                promptState.setLinkDialogShown(true);
            }
        }
    }

    private void markTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }

    public void onLinkOpened(final OpenLinkConfig link, final Context context) {
        if (context != null && link != null && link.enabled) {
            final PromptState promptState = PreferencesHolder.getStore();
            if (!promptState.isLinkShown()) {
                ((ComponentProvider) context).getSecondaryComponent().getSession().logOlEas();
                promptState.setLinkShown(true);
            }
            // Wait only for the part of the configured delay that has not yet passed
            long time = System.currentTimeMillis();
            long elapsed = time - timestamp;
            // For a delay of 5000 ms with 1200 ms elapsed the wait is 3800 ms; with 6000 ms
            // elapsed it is 0.
            scheduleLaunch(link, context, elapsed < link.delay ? link.delay - elapsed : 0);
        }
        // Runs even when link or context is null, so a later call measures from zero, and its
        // elapsed time exceeds the delay.
        clearTimestamp();
    }

}
