/*
 * Keeps followed titles in the "notifications" content-provider table, one row per _imdb value,
 * and rebuilds catalog Category objects from those rows. Writes go through buildValues, which adds
 * torrent groups as JSON, a Gson-encoded set of watched episodes and the subscription flags to the
 * shared columns from categoryValues. Reads go through cursorToMediaItem, which picks a subclass
 * by _type. Every lookup matches item.getTitle() against _imdb, so items must carry the same
 * getTitle value that was stored, and the _excluded flag written by setExcluded is what isEnabled,
 * isExcluded and isManuallySubscribed read.
 */
package se.ixdelio.base.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import se.ixdelio.util.Logger;
import se.ixdelio.model.catalog.AnimeListCategory;
import se.ixdelio.model.catalog.AnimeShowsCategory;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.CinemaListCategory;
import se.ixdelio.model.catalog.CinemaShowsCategory;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.GroupedCategory;
import se.ixdelio.model.catalog.WatchedEpisode;
import se.ixdelio.remoteconfig.TvshowUpdateNotifyConfig;
import se.ixdelio.utils.JsonHelper;

public final class Notifications extends DatabaseTable {
    public static final Uri contentUri = buildContentUri("notifications");

    /**
     * Thin wrapper over ContentResolver.query on contentUri; the resolver may return null, which
     * every caller in this class checks before use.
     */
    public static Cursor query(Context context, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return context.getContentResolver().query(contentUri, columns, selection, selectionArgs, orderBy);
    }

    /**
     * Reads only the row the cursor is already positioned on, so the caller must move it first.
     * Any _type outside the four cases is logged and yields null, which callers must handle.
     */
    public static Category cursorToMediaItem(Cursor cursor) {
        String type = cursor.getString(cursor.getColumnIndexOrThrow("_type"));
        switch (type) {
            case "cinema-list":
                return cursorToCinemaList(cursor);
            case "cinema-shows":
                return cursorToCinemaShow(cursor);
            case "anime-list":
                return cursorToAnimeList(cursor);
            case "anime-shows":
                return cursorToAnimeShow(cursor);
            default:
                Logger.error("Notifications: wrong video type - " + type);
                return null;
        }
    }

    /**
     * Each column feeds the setter whose getter categoryValues wrote into it, so the pair
     * round-trips: for example getOverview is stored in _title and read back here through
     * setOverview.
     */
    private static void fillItem(Category item, Cursor cursor) {
        item.setOverview(cursor.getString(cursor.getColumnIndexOrThrow("_title")));
        // _year is a TEXT column, hence getString plus parseInt; a null or non-numeric value
        // throws NumberFormatException and aborts the whole conversion.
        item.setTotal(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("_year"))));
        item.setRating(cursor.getFloat(cursor.getColumnIndexOrThrow("_rating")));
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("_imdb")));
        item.setPosterUrl(cursor.getString(cursor.getColumnIndexOrThrow("_actors")));
        item.setSlug(cursor.getString(cursor.getColumnIndexOrThrow("_trailer")));
        item.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("_description")));
        item.setBackdropUrl(cursor.getString(cursor.getColumnIndexOrThrow("_poster_medium_url")));
        item.setTrailerUrl(cursor.getString(cursor.getColumnIndexOrThrow("_poster_big_url")));
    }

    private static CinemaListCategory cursorToCinemaList(Cursor cursor) {
        CinemaListCategory item = new CinemaListCategory();
        fillItem(item, cursor);
        // Only the list types carry torrents. A null or empty _torrents_info leaves the item's
        // groups unset, and malformed JSON makes the parser throw.
        String torrentsInfo = cursor.getString(cursor.getColumnIndexOrThrow("_torrents_info"));
        if (!TextUtils.isEmpty(torrentsInfo)) {
            JsonElement json = new JsonParser().parse(torrentsInfo);
            putTorrents(item, json);
        }
        return item;
    }

    private static CinemaShowsCategory cursorToCinemaShow(Cursor cursor) {
        // Show types keep no torrent data in this table, so only the shared columns are filled.
        CinemaShowsCategory item = new CinemaShowsCategory();
        fillItem(item, cursor);
        return item;
    }

    private static AnimeListCategory cursorToAnimeList(Cursor cursor) {
        AnimeListCategory item = new AnimeListCategory();
        fillItem(item, cursor);
        String torrentsInfo = cursor.getString(cursor.getColumnIndexOrThrow("_torrents_info"));
        if (!TextUtils.isEmpty(torrentsInfo)) {
            JsonElement json = new JsonParser().parse(torrentsInfo);
            putTorrents(item, json);
        }
        return item;
    }

    private static AnimeShowsCategory cursorToAnimeShow(Cursor cursor) {
        AnimeShowsCategory item = new AnimeShowsCategory();
        fillItem(item, cursor);
        return item;
    }

    /**
     * Upsert keyed on _imdb. An existing row is rewritten through buildValues(item, null), which
     * resets _watched_episodes to an empty set, _ext_autosubscribing to 0 and _excluded to 0, so
     * saving a known title turns it into a manual, included subscription.
     */
    public static void saveItem(Context context, Category item) {
        Cursor cursor = query(context, null, "_imdb=?", new String[]{item.getTitle()}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                updateItem(context, item);
                // Closed here because the early return skips the close further down.
                cursor.close();

                return;
            }
            cursor.close();
        }
        // A new row is inserted with no watched episode, which marks it as a manual subscription.
        context.getContentResolver().insert(contentUri, buildValues(item, null));
    }

    /**
     * Returns true once the title counts as subscribed. With a threshold of 0 the title is saved
     * as a manual subscription at once. Otherwise, with a threshold of 3: the first episode
     * inserts a row holding one episode, giving a count of 1 and false; the third distinct episode
     * gives 3, the row is refreshed and true is returned. The row exists from the first episode
     * onward with _excluded 0.
     */
    public static boolean watchEpisode(Context context, TvshowUpdateNotifyConfig config, Category item, int season, int episode) {
        if (config.autosubscribeExtMinEpisodesWatched == 0) {
            saveItem(context, item);

            return true;
        } else {
            addWatchedEpisode(context, item, season, episode);
            // The count already includes the episode recorded just above; it is the size of the
            // stored set, so an episode equal to one already held does not raise it.
            int count = countWatchedEpisodes(context, item);
            if (count >= config.autosubscribeExtMinEpisodesWatched) {
                // The row already exists here, so only the title's columns are refreshed and
                // _watched_episodes and _ext_autosubscribing keep their stored values.
                ContentValues values = buildValues(item, null);
                values.remove("_watched_episodes");
                values.remove("_ext_autosubscribing");
                context.getContentResolver().update(contentUri, values, "_imdb=?", new String[]{item.getTitle()});

                return true;
            }
        }

        return false;
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has this title. Like saveItem, it
     * clears the watched set and both flags.
     */
    public static int updateItem(Context context, Category item) {
        return context.getContentResolver().update(contentUri, buildValues(item, null), "_imdb=?", new String[]{item.getTitle()});
    }

    public static boolean isManuallySubscribed(Context context, Category item) {
        // Manual means an included row whose _ext_autosubscribing is 0, that is, one written by
        // saveItem or updateItem rather than created from a watched episode.
        Cursor cursor = query(context, null, "_imdb=? AND _excluded=\"0\"", new String[]{item.getTitle()}, null);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0 && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("_ext_autosubscribing")) == 0;
            } finally {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Automatic subscription applies only when the remote config enables it and the user has
     * neither subscribed by hand nor excluded the title. A title with no row passes both checks.
     */
    public static boolean shouldSubscribe(Context context, TvshowUpdateNotifyConfig config, Category item) {
        return config.autosubscribeExt && !Notifications.isManuallySubscribed(context, item) && !Notifications.isExcluded(context, item);
    }

    /**
     * True while the title is followed: its row exists and is not excluded, as the notifications
     * list shows it.
     */
    public static boolean isEnabled(Context context, Category item) {
        // A row created by the first watched episode already matches, because buildValues writes
        // _excluded 0.
        Cursor cursor = query(context, null, "_imdb=? AND _excluded=?", new String[]{item.getTitle(), "0"}, null);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * A missing row counts as not excluded. Only the first row is read, and the UNIQUE constraint
     * on _imdb allows at most one.
     */
    public static boolean isExcluded(Context context, Category item) {
        Cursor cursor = query(context, null, "_imdb=?", new String[]{item.getTitle()}, null);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0 && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("_excluded")) == 1;
            } finally {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * The title's own columns, which the favorites table shares; cursorToMediaItem reads them
     * back.
     */
    public static ContentValues categoryValues(Category item) {
        ContentValues values = new ContentValues();
        // _type holds item.getId(), the same string that cursorToMediaItem and buildValues switch
        // on, such as "cinema-list".
        values.put("_type", item.getId());
        values.put("_title", item.getOverview());
        values.put("_year", item.getTotal());
        values.put("_rating", item.getRating());
        values.put("_imdb", item.getTitle());
        values.put("_actors", item.getPosterUrl());
        values.put("_trailer", item.getSlug());
        values.put("_description", item.getImageUrl());
        values.put("_poster_medium_url", item.getBackdropUrl());
        values.put("_poster_big_url", item.getTrailerUrl());
        return values;
    }

    /**
     * A null episode gives an empty watched set and _ext_autosubscribing 0. A non-null one gives a
     * one-element set and 1. Either way _excluded is reset to 0, so any write through here
     * re-includes the title.
     */
    private static ContentValues buildValues(Category item, WatchedEpisode episode) {
        ContentValues values = categoryValues(item);
        String type = item.getId();

        switch (type) {
            case "cinema-list":
            case "anime-list":
                try {
                    // The cast relies on both list types being GroupedCategory, as
                    // cursorToCinemaList and cursorToAnimeList also assume. If serialization
                    // fails, the column is left out of the values: an update then keeps the stored
                    // torrents, and an insert leaves them null.
                    values.put("_torrents_info", toTorrentsJson(((GroupedCategory) item).getGroups()).toString());
                } catch (JSONException e) {
                    Logger.error("Notifications<buildValues>: Error", e);
                }
                break;
        }

        Set<WatchedEpisode> set = new HashSet<>();
        if (episode != null) {
            set.add(episode);
        }
        // Written as a JSON array that addWatchedEpisode and countWatchedEpisodes decode back into
        // a HashSet<WatchedEpisode>.
        values.put("_watched_episodes", new Gson().toJson(set));
        // Rows created from a watched episode are marked as automatic subscriptions
        values.put("_ext_autosubscribing", episode == null ? 0 : 1);
        values.put("_excluded", 0);

        return values;
    }

    /**
     * Changes only the _excluded flag. When no row exists for imdb nothing is written, so
     * excluding a title that was never saved has no effect.
     */
    public static void setExcluded(Context context, String imdb, boolean exclude) {
        Cursor cursor = query(context, null, "_imdb=?", new String[]{imdb}, null);
        if (cursor != null && cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put("_excluded", exclude ? 1 : 0);
            context.getContentResolver().update(contentUri, values, "_imdb=?", new String[]{imdb});
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Adds to the stored set when a row exists. Otherwise it inserts a new row marked as an
     * automatic subscription that holds just this episode.
     */
    private static void addWatchedEpisode(Context context, Category item, int season, int episode) {
        Cursor cursor = query(context, null, "_imdb=?", new String[]{item.getTitle()}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                Gson gson = new Gson();
                Type type = new TypeToken<HashSet<WatchedEpisode>>() {}.getType();
                String json = cursor.getString(cursor.getColumnIndex("_watched_episodes"));
                Set<WatchedEpisode> set = gson.fromJson(json, type);

                // The whole set is decoded, extended and re-encoded, so equal episodes collapse
                // into one entry.
                set.add(new WatchedEpisode(season, episode));
                ContentValues values = new ContentValues();
                values.put("_watched_episodes", gson.toJson(set));
                // Only _watched_episodes is written, so the title columns and both flags keep
                // their stored values.
                context.getContentResolver().update(contentUri, values, "_imdb=?", new String[]{item.getTitle()});
            } else {
                context.getContentResolver().insert(contentUri, buildValues(item, new WatchedEpisode(season, episode)));
            }

            cursor.close();
        }
    }

    /**
     * Returns the size of the decoded set, for example 2 for a stored array of two episodes, or 0
     * when the title has no row.
     */
    private static int countWatchedEpisodes(Context context, Category item) {
        Cursor cursor = query(context, null, "_imdb=?", new String[]{item.getTitle()}, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<HashSet<WatchedEpisode>>() {}.getType();
                    String json = cursor.getString(cursor.getColumnIndex("_watched_episodes"));
                    return ((Set<?>) gson.fromJson(json, type)).size();
                }
            } finally {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Builds an object that maps each group key to an array of torrent objects. The
     * property-to-getter mapping is the exact inverse of parseTorrents, so stored torrents read
     * back into the same Episode fields.
     */
    private static JsonElement toTorrentsJson(Map<String, List<Episode>> groups) throws JSONException {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, List<Episode>> entry : groups.entrySet()) {
            JsonArray jsonArray = new JsonArray();
            for (Episode episode : entry.getValue()) {
                JsonObject jsonItem = new JsonObject();
                jsonItem.addProperty("torrent_hash", episode.getName());
                jsonItem.addProperty("torrent_url", episode.getThumbnail());
                jsonItem.addProperty("torrent_magnet", episode.getQuality());
                jsonItem.addProperty("file", episode.getStreamUrl());
                jsonItem.addProperty("quality", episode.getSubtitlesUrl());
                jsonItem.addProperty("size_bytes", episode.getSizeBytes());
                jsonItem.addProperty("torrent_seeds", episode.getSeeders());
                jsonItem.addProperty("torrent_peers", episode.getLeechers());
                jsonArray.add(jsonItem);
            }
            json.add(entry.getKey(), jsonArray);
        }

        return json;
    }

    // Torrents are stored either as an object of named groups or as a single array
    private static void putTorrents(GroupedCategory item, JsonElement json) {
        // LinkedHashMap keeps the groups in JSON order. A bare array becomes a single group. Any
        // other element leaves the map empty, and a group value that is not an array makes
        // getAsJsonArray throw.
        Map<String, List<Episode>> groups = new LinkedHashMap<>();
        if (json.isJsonObject()) {
            for (Iterator<Map.Entry<String, JsonElement>> iterator = json.getAsJsonObject().entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, JsonElement> entry = iterator.next();
                groups.put(entry.getKey(), parseTorrents(entry.getValue().getAsJsonArray()));
            }
        } else if (json.isJsonArray()) {
            groups.put("", parseTorrents(json.getAsJsonArray()));
        }
        // Groups are always set, even when empty, once this method runs.
        item.setGroups(groups);
    }

    /**
     * The torrents of one group, as the catalogue sends them and as they are stored with a show.
     */
    public static List<Episode> parseTorrents(JsonArray jsonArray) {
        List<Episode> episodes = new ArrayList<>();
        for (Iterator<JsonElement> iterator = jsonArray.iterator(); iterator.hasNext(); ) {
            JsonElement jsonItem = iterator.next();
            // Each array element must be a JSON object; anything else makes getAsJsonObject throw
            // and aborts the whole list.
            JsonObject json = jsonItem.getAsJsonObject();
            Episode episode = new Episode();
            episode.setName(JsonHelper.getString(json, "torrent_hash"));
            episode.setThumbnail(JsonHelper.getString(json, "torrent_url"));
            episode.setQuality(JsonHelper.getString(json, "torrent_magnet"));
            episode.setStreamUrl(JsonHelper.getString(json, "file"));
            episode.setSubtitlesUrl(JsonHelper.getString(json, "quality"));
            episode.setSizeBytes(JsonHelper.getLong(json, "size_bytes"));
            episode.setSeeders(JsonHelper.getInt(json, "torrent_seeds"));
            episode.setLeechers(JsonHelper.getInt(json, "torrent_peers"));
            episodes.add(episode);
        }

        return episodes;
    }

    public static String getCreateTableSql() {
        // The ON CONFLICT REPLACE rule on _imdb makes an insert for an existing title delete the
        // old row and write a new one, so inserts never fail on duplicates. _year is TEXT, which
        // is why fillItem parses it.
        return "CREATE TABLE notifications (_id INTEGER PRIMARY KEY, _type TEXT, _title TEXT, _year TEXT, _rating REAL, _imdb TEXT, _actors TEXT, _trailer TEXT, _description TEXT, _poster_medium_url TEXT, _poster_big_url TEXT, _torrents_info TEXT, _watched_episodes TEXT, _ext_autosubscribing INTEGER, _excluded INTEGER, UNIQUE (_imdb) ON CONFLICT REPLACE)";
    }
}
