/*
 * Maps content uris to SQLite tables. table() validates the path and picks the table, selection()
 * and selectionArgs() add the row id for item uris, and each operation then runs on
 * DatabaseHelper's database. Writes that change rows notify the uri so that observers of returned
 * cursors hear of it.
 */
package se.ixdelio.base.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Serves the tables of popcorn.db (DatabaseHelper) as content://dp.ws.popcorntime.data/<table>
 * and content://dp.ws.popcorntime.data/<table>/<id>; an insert returns the row's uri.
 */
public final class DatabaseProvider extends ContentProvider {

    /**
     * Only these names are accepted as the first path segment; any other table is rejected with
     * IllegalArgumentException.
     */
    private static final List<String> TABLES = Arrays.asList("favorites", "notifications", "downloads", "bookmarked_episodes", "open_link");

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Accepts one segment (the table) or two (table and row id); the second segment is not
        // checked here.
        if (segments.isEmpty() || segments.size() > 2 || !TABLES.contains(segments.get(0))) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return segments.get(0);
    }

    /**
     * For a row uri, narrows the selection to that row's id.
     */
    private static String selection(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // concatenateWhere turns a missing selection into plain _id=? and otherwise ANDs both in
        // parentheses: _state=? on downloads/7 becomes (_state=?) AND (_id=?).
        return DatabaseUtils.concatenateWhere(selection, "_id=?");
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        // The id is appended after the caller's arguments, matching _id=? coming last in the
        // selection; a non-numeric id segment makes parseId throw NumberFormatException.
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{String.valueOf(ContentUris.parseId(uri))});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection(uri, selection),
                selectionArgs(uri, selectionArgs), null, null, sortOrder);
        // Lets the cursor's observers hear the notifyChange calls that insert, update and delete
        // make on this uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For example, downloads/3 gives vnd.android.cursor.item/vnd.dp.ws.popcorntime.downloads.
        return "vnd.android.cursor." + (uri.getPathSegments().size() < 2 ? "dir" : "item") + "/vnd.dp.ws.popcorntime." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure; in that case nothing is notified and null
        // is returned.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection(uri, selection), selectionArgs(uri, selectionArgs));
        // Observers are notified only when rows actually changed, so an update or delete that
        // matches nothing wakes nobody.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection(uri, selection), selectionArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
