// Stand-in for the app's web API: turns catalogue entries into the JSON shapes the app reads.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import standin.server.Catalogue.Episode;
import standin.server.Catalogue.Item;
import standin.server.Catalogue.Season;
import standin.server.Catalogue.Torrent;

final class JsonViews {
    private JsonViews() {
    }

    /** Percent-encoding that is safe in both paths and query strings (space becomes %20, not +). */
    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The web-seed address of a torrent's file. */
    static String fileUrl(Torrent t, String base) {
        return base + "/file/" + t.hash + "/" + encode(t.file);
    }

    /** The config, share and updater objects merged into one, with "{base}" filled in. */
    static JsonObject config(Catalogue catalogue, String base) {
        JsonObject merged = new JsonObject();
        for (JsonObject part : List.of(catalogue.config, catalogue.share, catalogue.updater)) {
            for (Map.Entry<String, JsonElement> e : part.entrySet()) merged.add(e.getKey(), e.getValue());
        }
        return withBase(merged, base).getAsJsonObject();
    }

    /** A copy of the element with "{base}" replaced in every string. */
    static JsonElement withBase(JsonElement e, String base) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(e.getAsString().replace("{base}", base));
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) copy.add(withBase(x, base));
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) copy.add(x.getKey(), withBase(x.getValue(), base));
            return copy;
        }
        return e;
    }

    static JsonArray items(List<Item> items, String base) {
        JsonArray array = new JsonArray();
        for (Item item : items) array.add(item(item, base));
        return array;
    }

    static JsonObject item(Item item, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("imdb", item.imdb);
        o.addProperty("title", item.title);
        o.addProperty("year", item.year);
        if (item.runtime > 0) o.addProperty("runtime", item.runtime);
        o.addProperty("rating", item.rating);
        JsonArray genres = new JsonArray();
        item.genres.forEach(genres::add);
        o.add("genres", genres);
        o.addProperty("actors", item.actors);
        o.addProperty("trailer", item.trailer);
        o.addProperty("description", item.description);
        o.addProperty("poster_med", base + "/poster/" + item.imdb + ".png");
        o.addProperty("poster_big", base + "/poster/" + item.imdb + "_big.png");
        return o;
    }

    static JsonObject torrents(Map<String, List<Torrent>> groups, String base) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, List<Torrent>> group : groups.entrySet()) {
            JsonArray list = new JsonArray();
            for (Torrent t : group.getValue()) list.add(torrent(t, base));
            o.add(group.getKey(), list);
        }
        return o;
    }

    static JsonObject torrent(Torrent t, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("torrent_hash", t.hash);
        o.addProperty("torrent_url", base + "/torrent/" + t.hash + ".torrent");
        o.addProperty("torrent_magnet", "magnet:?xt=urn:btih:" + t.hash + "&dn=" + encode(t.file) + "&ws=" + encode(fileUrl(t, base)));
        o.addProperty("file", t.file);
        o.addProperty("quality", t.quality);
        o.addProperty("size_bytes", t.size);
        o.addProperty("torrent_seeds", t.seeds);
        o.addProperty("torrent_peers", t.peers);
        return o;
    }

    static JsonArray seasons(Item show, String base) {
        JsonArray seasons = new JsonArray();
        for (Season s : show.seasons) {
            JsonArray episodes = new JsonArray();
            for (Episode e : s.episodes) {
                JsonObject ep = new JsonObject();
                ep.addProperty("episode", e.number);
                ep.addProperty("title", e.title);
                ep.add("torrents", torrents(e.torrents, base));
                episodes.add(ep);
            }
            JsonObject season = new JsonObject();
            season.addProperty("season", s.number);
            season.add("episodes", episodes);
            seasons.add(season);
        }
        return seasons;
    }

    /** suffix is "" for a film or "-<season>x<episode>" for an episode. */
    static JsonObject subtitles(Item item, String suffix, String base) {
        JsonObject subs = new JsonObject();
        for (String lang : item.languages) {
            JsonObject sub = new JsonObject();
            sub.addProperty("format", "srt");
            sub.addProperty("url", base + "/subtitle/" + item.imdb + suffix + "." + encode(lang) + ".zip");
            sub.addProperty("delay", 0);
            JsonArray list = new JsonArray();
            list.add(sub);
            subs.add(lang, list);
        }
        JsonObject o = new JsonObject();
        o.add("subs", subs);
        return o;
    }
}
