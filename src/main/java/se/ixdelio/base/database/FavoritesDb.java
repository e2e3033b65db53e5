/*
 * Static helpers over the favorites and downloads tables, always going through the content
 * resolver and DatabaseProvider rather than the database itself. Favorites are matched by
 * item.getTitle() against _imdb. Downloads are mapped to and from TorrentItem by toValues and
 * fillFromCursor, which must stay mirror images of each other and of the create SQL. A new
 * downloads column has to be added in all three places.
 */
package se.ixdelio.base.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import se.ixdelio.base.database.tables.DatabaseTable;
import se.ixdelio.base.database.tables.Notifications;
import se.ixdelio.model.TorrentItem;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.Episode;

/**
 * The favorites table: one row per title, keyed by its imdb id. Its columns are those of the
 * notifications table up to _torrents_info, so Notifications.cursorToMediaItem reads its rows. The
 * downloads table is the nested TorrentDatabase.
 */
public final class FavoritesDb extends DatabaseTable {
    public static final Uri CONTENT_URI = buildContentUri("favorites");

    public static Cursor query(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);
    }

    public static boolean isFavorite(Context context, Category item) {
        // String.valueOf keeps the bind argument non-null, so a null title is sent as the text
        // null. Try-with-resources skips close on a null cursor, which counts as not favorite.
        try (Cursor cursor = query(context, null, "_imdb=?", new String[]{String.valueOf(item.getTitle())}, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /**
     * A title already stored is replaced, so it moves to the top of the newest-first list.
     */
    public static void add(Context context, Category item) {
        // The replace comes from the table's UNIQUE (_imdb) ON CONFLICT REPLACE, so the row gets a
        // new _id.
        context.getContentResolver().insert(CONTENT_URI, Notifications.categoryValues(item));
    }

    public static void remove(Context context, Category item) {
        // Matches on the same key as isFavorite, and because _imdb is unique, at most one row is
        // removed.
        context.getContentResolver().delete(CONTENT_URI, "_imdb=?", new String[]{String.valueOf(item.getTitle())});
    }

    public static String getCreateTableSql() {
        // The unique constraint on _imdb is what lets add replace an existing title instead of
        // adding a second row.
        return "CREATE TABLE favorites (_id INTEGER PRIMARY KEY, _type TEXT, _title TEXT, _year TEXT, _rating REAL, _imdb TEXT, _actors TEXT, _trailer TEXT, _description TEXT, _poster_medium_url TEXT, _poster_big_url TEXT, _torrents_info TEXT, UNIQUE (_imdb) ON CONFLICT REPLACE)";
    }

    /**
     * The downloads table: one row per torrent to download, with the title it belongs to. _state
     * holds the engine's state, or 1001 (paused by the user) or 1002 (paused because only Wi-Fi is
     * allowed). As in the notifications table, _imdb holds item.title and _title item.overview.
     */
    public static final class TorrentDatabase {
        public static final Uri CONTENT_URI = buildContentUri("downloads");

        public static Cursor query(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return context.getContentResolver().query(CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        }

        /**
         * Returns the new row's uri, or null if the insert failed. item.id is not set here, so a
         * caller needs ContentUris.parseId on the result before calling update or delete.
         */
        public static Uri insert(Context context, TorrentItem item) {
            return context.getContentResolver().insert(CONTENT_URI, toValues(item));
        }

        /**
         * Writes the item's row; given columns, only those, so that the stored values of the
         * others stay.
         */
        public static int update(Context context, TorrentItem item, String... columns) {
            ContentValues values = toValues(item);
            if (columns.length > 0) {
                // ContentValues.keySet is a live view, so retainAll drops every other column:
                // update(ctx, item, "_state") sends only _state. Names that toValues does not
                // produce are simply absent.
                values.keySet().retainAll(java.util.Arrays.asList(columns));
            }
            // Targets downloads/<item.id>, so item.id must be the row's _id; returns the number of
            // rows changed, which is 0 if no row has that id.
            return context.getContentResolver().update(ContentUris.withAppendedId(CONTENT_URI, item.id), values, null, null);
        }

        public static int delete(Context context, TorrentItem item) {
            return context.getContentResolver().delete(ContentUris.withAppendedId(CONTENT_URI, item.id), null, null);
        }

        /**
         * True when the episode's torrent (by url or magnet) is already in the downloads for this
         * season and episode (-1 and -1 for a film).
         */
        public static boolean isDownloaded(Context context, Episode item, int season, int episode) {
            // getThumbnail is compared with _torrent_url and getQuality with _torrent_magnet.
            // Empty or null values become "" because a null selection argument cannot be bound,
            // and "" matches only rows that store an empty string there, never NULL.
            try (Cursor cursor = query(context, new String[]{"_id"}, "(_torrent_url=? OR _torrent_magnet=?) AND _season=? AND _episode=?",
                    new String[]{TextUtils.isEmpty(item.getThumbnail()) ? "" : item.getThumbnail(),
                            TextUtils.isEmpty(item.getQuality()) ? "" : item.getQuality(),
                            String.valueOf(season), String.valueOf(episode)}, null)) {
                return cursor != null && cursor.getCount() > 0;
            }
        }

        public static void fillFromCursor(TorrentItem item, Cursor cursor) {
            // Every column is read with getColumnIndexOrThrow, so the cursor must carry all of
            // them, for example from a query with a null projection; a cursor holding only _id
            // throws IllegalArgumentException.
            item.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            item.categoryId = cursor.getString(cursor.getColumnIndexOrThrow("_type"));
            item.title = cursor.getString(cursor.getColumnIndexOrThrow("_imdb"));
            item.overview = cursor.getString(cursor.getColumnIndexOrThrow("_title"));
            item.trailerUrl = cursor.getString(cursor.getColumnIndexOrThrow("_poster_big_url"));
            item.torrentUrl = cursor.getString(cursor.getColumnIndexOrThrow("_torrent_url"));
            item.magnet = cursor.getString(cursor.getColumnIndexOrThrow("_torrent_magnet"));
            item.hash = cursor.getString(cursor.getColumnIndexOrThrow("_torrent_hash"));
            item.name = cursor.getString(cursor.getColumnIndexOrThrow("_torrent_name"));
            item.filePath = cursor.getString(cursor.getColumnIndexOrThrow("_torrent_file"));
            item.streamUrl = cursor.getString(cursor.getColumnIndexOrThrow("_file_name"));
            item.size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
            String directory = cursor.getString(cursor.getColumnIndexOrThrow("_directory"));
            // A NULL _directory gives a null saveDir, the reverse of what toValues writes.
            item.saveDir = directory != null ? new File(directory) : null;
            // A NULL _state reads as 0 through getInt.
            item.state = cursor.getInt(cursor.getColumnIndexOrThrow("_state"));
            // A NULL season or episode reads as -1; toValues stores -1 as -1, not as NULL.
            item.season = cursor.isNull(cursor.getColumnIndexOrThrow("_season")) ? -1 : cursor.getInt(cursor.getColumnIndexOrThrow("_season"));
            item.episode = cursor.isNull(cursor.getColumnIndexOrThrow("_episode")) ? -1 : cursor.getInt(cursor.getColumnIndexOrThrow("_episode"));
            item.data = cursor.getBlob(cursor.getColumnIndexOrThrow("_resume_data"));
            item.total = cursor.getInt(cursor.getColumnIndexOrThrow("_year"));
            item.rating = cursor.getFloat(cursor.getColumnIndexOrThrow("_rating"));
            item.posterUrl = cursor.getString(cursor.getColumnIndexOrThrow("_actors"));
            item.slug = cursor.getString(cursor.getColumnIndexOrThrow("_trailer"));
            item.description = cursor.getString(cursor.getColumnIndexOrThrow("_description"));
            item.backdropUrl = cursor.getString(cursor.getColumnIndexOrThrow("_poster_medium_url"));
        }

        private static ContentValues toValues(TorrentItem item) {
            // Fills every column except _id, which the uri carries, so the same values serve both
            // insert and update.
            ContentValues values = new ContentValues();
            values.put("_type", item.categoryId);
            values.put("_imdb", item.title);
            values.put("_title", item.overview);
            values.put("_poster_big_url", item.trailerUrl);
            values.put("_torrent_url", item.torrentUrl);
            values.put("_torrent_magnet", item.magnet);
            values.put("_torrent_hash", item.hash);
            values.put("_torrent_name", item.name);
            values.put("_torrent_file", item.filePath);
            values.put("_file_name", item.streamUrl);
            values.put("_size", item.size);
            values.put("_directory", item.saveDir != null ? item.saveDir.getAbsolutePath() : null);
            values.put("_state", item.state);
            values.put("_season", item.season);
            values.put("_episode", item.episode);
            // Resume data is written on every full update, so a stale item copy overwrites it;
            // update with named columns leaves it alone.
            values.put("_resume_data", item.data);
            values.put("_year", item.total);
            values.put("_rating", item.rating);
            values.put("_actors", item.posterUrl);
            values.put("_trailer", item.slug);
            values.put("_description", item.description);
            values.put("_poster_medium_url", item.backdropUrl);
            return values;
        }

        /**
         * The table as it is now: the 1005 columns plus those added by 1006 to 1008.
         */
        public static String getCreateTableSql() {
            // Column order here differs from toValues, but ContentValues and getColumnIndexOrThrow
            // work by name, so only the names must match.
            return "CREATE TABLE downloads (_id INTEGER PRIMARY KEY, _type TEXT, _imdb TEXT, _title TEXT, _poster_big_url TEXT, _torrent_url TEXT, _torrent_magnet TEXT, _torrent_name TEXT, _torrent_file TEXT, _file_name TEXT, _size INTEGER, _directory TEXT, _state INTEGER, _season INTEGER, _episode INTEGER, _torrent_hash TEXT, _resume_data BLOB, _ready_to_watch INTEGER, _year INTEGER, _rating REAL, _actors TEXT, _trailer TEXT, _description TEXT, _poster_medium_url TEXT)";
        }

        /**
         * The table as 1005 left it, which the 1005 rebuild creates; the later upgrade steps add
         * the other columns to it.
         */
        public static String getCreateTableSql1005() {
            // Lacks _torrent_hash, _resume_data and the later columns, so fillFromCursor throws on
            // a table still in this shape.
            return "CREATE TABLE downloads (_id INTEGER PRIMARY KEY, _type TEXT, _imdb TEXT, _title TEXT, _poster_big_url TEXT, _torrent_url TEXT, _torrent_magnet TEXT, _torrent_name TEXT, _torrent_file TEXT, _file_name TEXT, _size INTEGER, _directory TEXT, _state INTEGER, _season INTEGER, _episode INTEGER)";
        }
    }
}
