/*
 * Opens a configured link in a new task and then records the open, so the scheduler can cap how
 * often each link is launched. After the launch it logs an analytics event and writes the stored
 * count for the link's key.
 */
package se.ixdelio.features;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import se.ixdelio.analytics.Session;
import se.ixdelio.base.database.tables.OpenLink;
import se.ixdelio.remoteconfig.OpenLinkConfig;

public final class DelayedLinkLauncher implements Runnable {

    private final Context context;
    private final OpenLinkConfig link;
    private final Session session;
    private final int count;
    private final String key;

    public DelayedLinkLauncher(Context context, OpenLinkConfig link, Session session, int count, String key) {
        this.context = context;
        this.link = link;
        this.session = session;
        this.count = count;
        this.key = key;
    }

    @Override
    public final void run() {
        // The new-task flag lets startActivity work when the context is not an activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.link))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        session.logOlOb();
        // A count of -1 inserts a row starting at 1; any other count is stored as count + 1, e.g.
        // 2 becomes 3.
        if (count == -1) {
            OpenLink.insertOpenLink(context, key, 1);
        } else {
            OpenLink.updateOpenCount(context, key, count + 1);
        }
    }
}
