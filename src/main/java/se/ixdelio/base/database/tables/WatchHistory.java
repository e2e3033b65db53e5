/*
 * Marks, unmarks and checks a watched state through the content resolver, with one row per title,
 * season and episode.
 */
package se.ixdelio.base.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Watched marks of films and episodes, kept in the bookmarked_episodes table and keyed by the
 * title's imdb id, season and episode (0 and 0 for a film).
 */
public final class WatchHistory {

    public static void markWatched(Context context, String title, int season, int episode) {
        ContentValues values = new ContentValues();
        values.put("_imdb", title);
        values.put("_season", season);
        values.put("_episode", episode);
        // Marking an item that is already watched replaces its row through the table's unique key
        // instead of adding another.
        context.getContentResolver().insert(BookmarkedEpisodes.contentUri, values);
    }

    public static void unmarkWatched(Context context, String title, int season, int episode) {
        // String.valueOf keeps each bind argument non-null. Season and episode are sent as text,
        // and the INTEGER columns' affinity makes "3" match a stored 3.
        context.getContentResolver().delete(BookmarkedEpisodes.contentUri, "_imdb=? AND _season=? AND _episode=?",
                new String[]{String.valueOf(title), String.valueOf(season), String.valueOf(episode)});
    }

    public static boolean isWatched(Context context, String title, int season, int episode) {
        try (Cursor cursor = context.getContentResolver().query(BookmarkedEpisodes.contentUri, null, "_imdb=? AND _season=? AND _episode=?",
                new String[]{String.valueOf(title), String.valueOf(season), String.valueOf(episode)}, null)) {
            // A null cursor counts as not watched.
            return cursor != null && cursor.getCount() > 0;
        }
    }
}
