/*
 * Shared authority and uri builder for the table classes.
 */
package se.ixdelio.base.database.tables;

import android.net.Uri;

/**
 * Base of the table classes: each table is reached through content://AUTHORITY/<table>, served by
 * DatabaseProvider.
 */
public abstract class DatabaseTable {
    public static final String AUTHORITY = "dp.ws.popcorntime.data";

    public static Uri buildContentUri(String table) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(table).build();
    }
}
