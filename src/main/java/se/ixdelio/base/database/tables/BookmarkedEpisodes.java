/*
 * Declares the bookmarked_episodes table and its content uri.
 */
package se.ixdelio.base.database.tables;

import android.net.Uri;

/**
 * The bookmarked_episodes table (since 1007): one row per title, season and episode that is marked
 * watched; a film is season 0, episode 0. WatchHistory reads and writes it.
 */
public final class BookmarkedEpisodes extends DatabaseTable {
    public static final Uri contentUri = buildContentUri("bookmarked_episodes");

    public static String getCreateTableSql() {
        // The unique key makes a repeat insert replace the row, so each title, season and episode
        // has at most one row.
        return "CREATE TABLE bookmarked_episodes (_id INTEGER PRIMARY KEY, _imdb TEXT, _season INTEGER, _episode INTEGER, UNIQUE (_imdb, _season, _episode) ON CONFLICT REPLACE)";
    }
}
