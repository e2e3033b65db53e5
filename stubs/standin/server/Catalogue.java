// Stand-in for the app's web API: the films and shows of catalogue.json, with paging, search, genre filter and sorting.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The data behind the stand-in server; immutable once built, so it is safe to share between request threads. */
public final class Catalogue {
    static final int PAGE_SIZE = 75;

    /** One downloadable file: the hash names it, the bytes themselves are generated from the size. */
    static final class Torrent {
        final String hash, file, quality;
        final int size, seeds, peers;

        Torrent(JsonObject json) {
            hash = text(json, "hash", "").toLowerCase(Locale.ROOT);
            file = text(json, "file", hash + ".wav");
            quality = text(json, "quality", "");
            size = json.has("size") ? json.get("size").getAsInt() : 48000;
            seeds = json.has("seeds") ? json.get("seeds").getAsInt() : 0;
            peers = json.has("peers") ? json.get("peers").getAsInt() : 0;
            if (!hash.matches("[0-9a-f]{40}")) throw new IllegalArgumentException("bad torrent hash: " + hash);
            if (size < GeneratedFiles.WAV_HEADER || size > 50_000_000) throw new IllegalArgumentException("bad size: " + size);
        }
    }

    static final class Episode {
        final int number;
        final String title;
        final Map<String, List<Torrent>> torrents;

        Episode(JsonObject json) {
            number = json.get("episode").getAsInt();
            title = text(json, "title", "Episode " + number);
            torrents = torrentGroups(json.getAsJsonObject("torrents"));
        }
    }

    static final class Season {
        final int number;
        final List<Episode> episodes = new ArrayList<>();

        Season(JsonObject json) {
            number = json.get("season").getAsInt();
            for (JsonElement e : array(json, "episodes")) episodes.add(new Episode(e.getAsJsonObject()));
        }
    }

    /** A film (has torrents) or a show (has seasons). */
    static final class Item {
        final String imdb, title, actors, trailer, description;
        final int year, runtime;
        final double rating;
        final List<String> genres = new ArrayList<>(), languages = new ArrayList<>();
        final Map<String, List<Torrent>> torrents; // films only, else null
        final List<Season> seasons;                // shows only, else null

        Item(JsonObject json) {
            imdb = text(json, "imdb", null);
            if (imdb == null || !imdb.matches("[A-Za-z0-9]+")) throw new IllegalArgumentException("bad imdb id: " + imdb);
            title = text(json, "title", imdb);
            year = json.has("year") ? json.get("year").getAsInt() : 0;
            runtime = json.has("runtime") ? json.get("runtime").getAsInt() : 0;
            rating = json.has("rating") ? json.get("rating").getAsDouble() : 0;
            actors = text(json, "actors", "");
            trailer = text(json, "trailer", "");
            description = text(json, "description", "");
            for (JsonElement e : array(json, "genres")) genres.add(e.getAsString().toLowerCase(Locale.ROOT));
            for (JsonElement e : array(json, "subtitles")) languages.add(e.getAsString());
            if (json.has("seasons")) {
                torrents = null;
                seasons = new ArrayList<>();
                for (JsonElement e : array(json, "seasons")) seasons.add(new Season(e.getAsJsonObject()));
            } else {
                torrents = torrentGroups(json.getAsJsonObject("torrents"));
                seasons = null;
            }
        }

        boolean isShow() {
            return seasons != null;
        }

        Episode episode(int season, int episode) {
            if (seasons == null) return null;
            for (Season s : seasons) {
                if (s.number != season) continue;
                for (Episode e : s.episodes) if (e.number == episode) return e;
            }
            return null;
        }
    }

    final JsonObject config, share, updater;
    private final Map<String, List<Item>> sections = new LinkedHashMap<>();
    private final Map<String, Item> items = new HashMap<>();
    private final Map<String, Torrent> torrents = new HashMap<>();

    private Catalogue(JsonObject json) {
        config = object(json, "config");
        share = object(json, "share");
        updater = object(json, "updater");
        for (Map.Entry<String, JsonElement> section : object(json, "sections").entrySet()) {
            List<Item> list = new ArrayList<>();
            for (JsonElement e : section.getValue().getAsJsonArray()) {
                Item item = new Item(e.getAsJsonObject());
                if (items.put(item.imdb, item) != null) throw new IllegalArgumentException("duplicate imdb id: " + item.imdb);
                if (item.torrents != null) index(item.torrents);
                if (item.seasons != null) for (Season s : item.seasons) for (Episode ep : s.episodes) index(ep.torrents);
                list.add(item);
            }
            sections.put(section.getKey(), Collections.unmodifiableList(list));
        }
    }

    public static Catalogue load(InputStream json) throws IOException {
        if (json == null) throw new IOException("catalogue not found");
        try (Reader reader = new InputStreamReader(json, StandardCharsets.UTF_8)) {
            return fromJson(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException | NullPointerException e) {
            throw new IOException("bad catalogue: " + e, e);
        }
    }

    /** Builds a catalogue from the same shape as catalogue.json; missing item fields get plain defaults. */
    public static Catalogue fromJson(JsonObject json) {
        return new Catalogue(json);
    }

    Item item(String imdb) {
        return imdb == null ? null : items.get(imdb);
    }

    Torrent torrent(String hash) {
        return hash == null ? null : torrents.get(hash.toLowerCase(Locale.ROOT));
    }

    /** One page (1-based) of a section after search, genre filter and sort; null when the section is unknown. */
    List<Item> list(String section, int page, String keywords, String genre, String sort) {
        List<Item> all = sections.get(section);
        if (all == null) return null;
        String words = keywords == null ? "" : keywords.trim().toLowerCase(Locale.ROOT);
        String wanted = genre == null ? "" : genre.trim().toLowerCase(Locale.ROOT);
        List<Item> found = new ArrayList<>();
        for (Item item : all) {
            if (!item.title.toLowerCase(Locale.ROOT).contains(words)) continue;
            if (!wanted.isEmpty() && !item.genres.contains(wanted)) continue;
            found.add(item);
        }
        Comparator<Item> order = switch (sort == null ? "" : sort.trim().toLowerCase(Locale.ROOT)) {
            case "rating" -> Comparator.comparingDouble((Item i) -> i.rating).reversed();
            case "year" -> Comparator.comparingInt((Item i) -> i.year).reversed();
            case "title" -> Comparator.comparing((Item i) -> i.title, String.CASE_INSENSITIVE_ORDER);
            default -> null; // keep the data file's order
        };
        if (order != null) found.sort(order); // stable: ties keep file order
        long from = (long) (page - 1) * PAGE_SIZE;
        if (page < 1 || from >= found.size()) return List.of();
        return found.subList((int) from, (int) Math.min(found.size(), from + PAGE_SIZE));
    }

    private void index(Map<String, List<Torrent>> groups) {
        for (List<Torrent> list : groups.values()) {
            for (Torrent t : list) {
                if (torrents.put(t.hash, t) != null) throw new IllegalArgumentException("duplicate torrent hash: " + t.hash);
            }
        }
    }

    private static Map<String, List<Torrent>> torrentGroups(JsonObject json) {
        Map<String, List<Torrent>> groups = new LinkedHashMap<>();
        if (json == null) return groups;
        for (Map.Entry<String, JsonElement> group : json.entrySet()) {
            List<Torrent> list = new ArrayList<>();
            for (JsonElement e : group.getValue().getAsJsonArray()) list.add(new Torrent(e.getAsJsonObject()));
            groups.put(group.getKey(), list);
        }
        return groups;
    }

    private static String text(JsonObject json, String key, String fallback) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    private static JsonArray array(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
    }

    private static JsonObject object(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? new JsonObject() : e.getAsJsonObject();
    }
}
