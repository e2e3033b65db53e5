/*
 * Counts how often each link, identified by its hash, has been opened, keeping one row per
 * _link_hash. A caller reads with getOpenCount, where -1 means no row, then uses insertOpenLink
 * for a new hash or updateOpenCount for a known one.
 */
package se.ixdelio.base.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Locale;

public final class OpenLink extends DatabaseTable {
    public static final Uri contentUri = buildContentUri("open_link");

    public static int getOpenCount(Context context, String linkHash) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, "_link_hash=?", new String[]{linkHash}, null);
        if (cursor != null) {
            try {
                // -1 separates a hash never stored from a stored count of 0, and it is also
                // returned when the resolver gives no cursor.
                return cursor.getCount() > 0 && cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("_open_count")) : -1;
            } finally {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Returns the number of rows changed; it is 0 for an unknown hash, which needs insertOpenLink
     * instead.
     */
    public static int updateOpenCount(Context context, String linkHash, int openCount) {
        ContentValues values = new ContentValues();
        values.put("_open_count", openCount);

        return context.getContentResolver().update(contentUri, values, "_link_hash=?", new String[]{linkHash});
    }

    public static Uri insertOpenLink(Context context, String linkHash, int openCount) {
        ContentValues values = new ContentValues();
        values.put("_link_hash", linkHash);
        values.put("_open_count", openCount);

        return context.getContentResolver().insert(contentUri, values);
    }

    public static String getCreateTableSql() {
        // With ON CONFLICT REPLACE, inserting a hash that already exists replaces its row, so
        // insertOpenLink also overwrites.
        return "CREATE TABLE open_link (_id INTEGER PRIMARY KEY, _link_hash TEXT, _open_count INTEGER, UNIQUE (_link_hash) ON CONFLICT REPLACE)";
    }
}
