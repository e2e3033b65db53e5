/*
 * Tests how ShowListSource fetches subtitles from a local HttpServer. The server records each
 * request's query string and always answers with the same three-language JSON reply. Before the
 * source is built, each test points the app's API config at the server's ephemeral port. The await
 * helper blocks until the Observable emits a value or an error, idling the main looper in between,
 * so the assertions see both the parsed languages and the exact query that was sent.
 */
package se.ixdelio.mobile.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.model.catalog.CinemaListCategory;
import se.ixdelio.store.values.FilterValue;

/** The subtitle source: which files it keeps, in which order, and what it asks for. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleSourceTest {

    /**
     * Languages come in the order fr, de, en. fr has an srt with delay 2 plus a vtt, de has only
     * an ass, and en has one srt, so keeping srt files alone leaves 1, 0 and 1 entries.
     */
    private static final String REPLY = "{\"subs\":{"
            + "\"fr\":[{\"format\":\"srt\",\"url\":\"http://s/fr.zip\",\"delay\":2},{\"format\":\"vtt\",\"url\":\"http://s/fr.vtt\"}],"
            + "\"de\":[{\"format\":\"ass\",\"url\":\"http://s/de.ass\"}],"
            + "\"en\":[{\"format\":\"srt\",\"url\":\"http://s/en.zip\"}]}}";

    private HttpServer server;
    /**
     * The handler writes this on the server's thread and the test reads it on its own, so an
     * AtomicReference carries the value across.
     */
    private final AtomicReference<String> query = new AtomicReference<>();
    private ShowListSource source;

    @Before
    public void answerSubtitles() throws Exception {
        // Port 0 lets the OS choose a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/subtitles", exchange -> {
            // Only the query is kept, so each assertion compares the whole string, parameter order
            // included.
            query.set(exchange.getRequestURI().getQuery());
            byte[] body = REPLY.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ((ComponentProvider) RuntimeEnvironment.getApplication()).getPrimaryComponent().getApiConfig()
                .update(config -> config.subtitlesUrl = "http://127.0.0.1:" + server.getAddress().getPort());
        // The source is built only after the subtitles URL has been updated to the local server's
        // address.
        source = new ShowListSource(new DefaultPlatformOptions(
                ((ComponentProvider) RuntimeEnvironment.getApplication()).getPrimaryComponent().getApiConfig()));
    }

    @After
    public void stop() {
        // A delay of 0 closes the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * Subscribes once, then polls up to 500 times with 10 ms sleeps, about 5 seconds in all. Each
     * round idles the main looper so that deliveries scheduled there can run. An error is rethrown
     * wrapped in a plain Exception, so callers inspect getCause(). If nothing arrives in time, the
     * result is null.
     */
    private static <T> T await(Observable<T> results) throws Exception {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        results.subscribe(value::set, error::set);
        for (int i = 0; i < 500 && value.get() == null && error.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (error.get() != null) {
            throw new Exception(error.get());
        }
        return value.get();
    }

    @Test
    public void onlySrtFilesAreKeptInTheRepliesLanguageOrder() throws Exception {
        CinemaListCategory film = new CinemaListCategory();
        film.setTitle("tt0000101");
        Map.Entry<String, List<FilterValue>>[] languages = await(source.fetchResultsFor(film, null, null, null));
        assertEquals(3, languages.length);
        assertEquals("fr", languages[0].getKey());
        assertEquals(1, languages[0].getValue().size());
        assertEquals("http://s/fr.zip", languages[0].getValue().get(0).getUrl());
        assertEquals(2, languages[0].getValue().get(0).getDelay());
        // Index 1 is de, whose only file is ass. The language stays in the result with an empty
        // list rather than being dropped.
        assertTrue(languages[1].getValue().isEmpty());
        // The film's title is sent as the imdb parameter, with nothing else for a film.
        assertEquals("imdb=tt0000101", query.get());
    }

    @Test
    public void anEpisodeAsksWithItsSeasonAndEpisodeAndOtherSectionsFail() throws Exception {
        PlaybackEvent event = new PlaybackEvent();
        event.categoryId = "cinema-shows";
        event.title = "tt0000201";
        event.season = 2;
        event.episode = 3;
        await(source.fetchResults(event));
        // For the cinema-shows section, the season and episode are appended after imdb, in that
        // order.
        assertEquals("imdb=tt0000201&season=2&episode=3", query.get());

        event.categoryId = "anime-list";
        try {
            await(source.fetchResults(event));
            throw new AssertionError("an unknown section has no subtitles");
        } catch (Exception expected) {
            // await wraps the failure, so the IllegalArgumentException for an unknown section
            // shows up as the cause.
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        }
    }
}
