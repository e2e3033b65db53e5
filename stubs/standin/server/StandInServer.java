// Stand-in for the app's web API: a small local HTTP server answering the app's requests from catalogue.json.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.server.Catalogue.Episode;
import standin.server.Catalogue.Item;
import standin.server.Catalogue.Torrent;

/** Serves the endpoints on 127.0.0.1; see the routes in {@link #route}. */
public final class StandInServer {
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> PAGES = Set.of("/site", "/more", "/install", "/open");
    private static final Pattern SUBTITLE = Pattern.compile("([^.\\-/]+)(?:-(\\d+)x(\\d+))?\\.([^./]+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d{0,15})-(\\d{0,15})");

    /** An answer waiting to be sent. */
    private record Reply(int status, String type, byte[] body) {
        static Reply json(JsonElement e) {
            return new Reply(200, JSON, GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, TEXT, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Reply NOT_FOUND = Reply.text(404, "not found\n");

    private final Catalogue catalogue;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Map<String, String> received = new ConcurrentHashMap<>();

    private StandInServer(int port, Catalogue catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static StandInServer start(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/server/catalogue.json")) {
            return start(port, Catalogue.load(in));
        }
    }

    public static StandInServer start(int port, Catalogue catalogue) throws IOException {
        StandInServer s = new StandInServer(port, catalogue);
        s.server.start();
        return s;
    }

    /** The body of the last request to the path, as the app sent it; null before the first one. */
    public String lastBody(String path) {
        return received.get(path);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.getBaseUrl());
        Thread.currentThread().join(); // until killed
    }

    private void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            received.put(path, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Reply reply;
            if (path.equals("/config/1")) {
                reply = method.equals("POST") ? Reply.json(JsonViews.config(catalogue, baseUrl)) : NOT_FOUND;
            } else if (method.equals("GET") || method.equals("HEAD")) {
                reply = route(ex, path, query(ex.getRequestURI().getRawQuery()));
            } else {
                reply = NOT_FOUND;
            }
            send(ex, reply);
        } catch (IllegalArgumentException e) { // bad number or bad percent-encoding in the request
            trySend(ex, Reply.text(400, "bad request: " + e.getMessage() + "\n"));
        } catch (Exception e) {
            e.printStackTrace();
            trySend(ex, Reply.text(500, "error: " + e + "\n"));
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.equals("/list")) {
            String page = q.getOrDefault("page", "1");
            List<Item> items = catalogue.list(q.get("section"), page.isEmpty() ? 1 : Integer.parseInt(page),
                    q.get("keywords"), q.get("genre"), q.get("sort"));
            return items == null ? NOT_FOUND : Reply.json(JsonViews.items(items, baseUrl));
        }
        if (path.equals("/media")) {
            Item item = catalogue.item(q.get("imdb"));
            return item == null ? NOT_FOUND : Reply.json(JsonViews.item(item, baseUrl));
        }
        if (path.equals("/torrents")) {
            Item item = catalogue.item(q.get("imdb"));
            return item == null || item.isShow() ? NOT_FOUND : Reply.json(JsonViews.torrents(item.torrents, baseUrl));
        }
        if (path.equals("/seasons")) {
            Item item = catalogue.item(q.get("imdb"));
            return item == null || !item.isShow() ? NOT_FOUND : Reply.json(JsonViews.seasons(item, baseUrl));
        }
        if (path.equals("/subtitles")) return subtitles(q);
        if (path.startsWith("/subtitle/") && path.endsWith(".zip")) return subtitleZip(between(path, "/subtitle/", ".zip"));
        if (path.startsWith("/poster/") && path.endsWith(".png") && path.length() > 12) {
            String name = between(path, "/poster/", ".png");
            Item item = catalogue.item(name.replaceAll("_big$", ""));
            return new Reply(200, "image/png", GeneratedFiles.png(name, item == null ? name : item.title));
        }
        if (path.startsWith("/torrent/") && path.endsWith(".torrent")) {
            Torrent t = catalogue.torrent(between(path, "/torrent/", ".torrent"));
            return t == null ? NOT_FOUND : new Reply(200, "application/x-bittorrent", GeneratedFiles.torrent(t, baseUrl));
        }
        if (path.startsWith("/file/")) return file(ex, path.substring("/file/".length()));
        if (path.equals("/update/app.apk")) {
            int size = catalogue.updater.has("size") ? catalogue.updater.get("size").getAsInt() : 0;
            return new Reply(200, "application/vnd.android.package-archive", GeneratedFiles.apk(size));
        }
        if (path.equals("/vote")) return Reply.json(new com.google.gson.JsonObject());
        if (PAGES.contains(path) || (path.startsWith("/social/") && path.length() > "/social/".length())) {
            String html = "<!DOCTYPE html><html><head><title>Stand-in</title></head><body><h1>Stand-in page "
                    + path.replace("<", "&lt;") + "</h1></body></html>\n";
            return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return NOT_FOUND;
    }

    /** /subtitles?imdb=..[&season=..&episode=..] lists one zipped SRT per language of the item. */
    private Reply subtitles(Map<String, String> q) {
        Item item = catalogue.item(q.get("imdb"));
        if (item == null) return NOT_FOUND;
        String season = q.get("season"), episode = q.get("episode");
        if (season == null && episode == null) return Reply.json(JsonViews.subtitles(item, "", baseUrl));
        if (season == null || episode == null) return Reply.text(400, "season and episode go together\n");
        int s = Integer.parseInt(season), e = Integer.parseInt(episode);
        if (item.episode(s, e) == null) return NOT_FOUND;
        return Reply.json(JsonViews.subtitles(item, "-" + s + "x" + e, baseUrl));
    }

    /** name is "<imdb>[-<season>x<episode>].<lang>". */
    private Reply subtitleZip(String name) throws IOException {
        Matcher m = SUBTITLE.matcher(name);
        if (!m.matches()) return NOT_FOUND;
        Item item = catalogue.item(m.group(1));
        String lang = m.group(4);
        if (item == null || !item.languages.contains(lang)) return NOT_FOUND;
        String heading = item.title;
        if (m.group(2) != null) {
            Episode e = item.episode(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            if (e == null) return NOT_FOUND;
            heading += " " + m.group(2) + "x" + m.group(3);
        }
        return new Reply(200, "application/zip", GeneratedFiles.subtitleZip(name, heading + " (" + lang + ")"));
    }

    /** /file/<hash>/<file name>, with single byte ranges. */
    private Reply file(HttpExchange ex, String rest) {
        int slash = rest.indexOf('/');
        Torrent t = slash < 0 ? null : catalogue.torrent(rest.substring(0, slash));
        String name = slash < 0 ? "" : rest.substring(slash + 1);
        if (t == null || !(name.equals(t.file) || name.replace('+', ' ').equals(t.file))) return NOT_FOUND;
        byte[] data = GeneratedFiles.wav(t.size);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            return new Reply(200, "audio/wav", data); // no range, or one we do not understand: whole file
        }
        long first, last;
        if (m.group(1).isEmpty()) { // "bytes=-n": the last n bytes
            first = Math.max(0, data.length - Long.parseLong(m.group(2)));
            last = data.length - 1;
        } else {
            first = Long.parseLong(m.group(1));
            last = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
        }
        if (first >= data.length || first > last) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            return Reply.text(416, "");
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
        return new Reply(206, "audio/wav", Arrays.copyOfRange(data, (int) first, (int) last + 1));
    }

    private static String between(String path, String prefix, String suffix) {
        return path.substring(prefix.length(), path.length() - suffix.length());
    }

    /** Decoded query parameters; the first of a repeated name wins. */
    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            params.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.type());
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body().length));
            ex.sendResponseHeaders(reply.status(), -1);
        } else {
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        }
    }

    private static void trySend(HttpExchange ex, Reply reply) {
        try {
            send(ex, reply);
        } catch (IOException | RuntimeException ignored) {
            // headers already sent or client gone; nothing more to do
        }
    }
}
