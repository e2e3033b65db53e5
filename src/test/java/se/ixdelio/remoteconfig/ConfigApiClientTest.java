/*
 * Checks that ConfigApiClient turns a JSON reply into a RemoteConfig with all of its nested parts.
 * For each test, a local JDK HttpServer on a free port answers /config/1 with a fixed reply and is
 * stopped afterwards. The client is given the server's root URL, and the test polls the main
 * looper until the mapped result is set.
 */
package se.ixdelio.remoteconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ConfigApiClientTest {

    /**
     * The reply's vpnProviders and vpnAlert are read below as vpn.providers and vpn.alert, so the
     * mapping renames them; every other nested object keeps its JSON name.
     */
    private static final String REPLY = "{\"urls\":[\"http://a.test\",\"http://b.test\"],"
            + "\"cinemaUrl\":\"http://cinema.test\",\"notifyUI\":true,"
            + "\"analytics\":{\"trackerId\":\"T-1\",\"timeIsUpSeconds\":30},"
            + "\"vpn\":{\"vpnProviders\":[\"vpn.one\"],\"vpnAlert\":{\"title\":\"Alert\",\"texts\":[{\"text\":\"Hi\",\"lines\":2}]}},"
            + "\"ext\":{\"mode\":\"ask\",\"launch\":{\"enabled\":true,\"durationMillis\":5000,\"periodMillis\":500}},"
            + "\"tvshowUpdateNotify\":{\"enabled\":true,\"topicMask\":\"show-{IMDB}\"},"
            + "\"openLink\":{\"enabled\":true,\"link\":\"http://link.test\",\"openCount\":3}}";

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config/1", exchange -> {
            byte[] body = REPLY.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The exact byte length of the UTF-8 body is sent as the content length, so the client
            // knows where the reply ends.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once after each test.
        server.stop(0);
    }

    @Test
    public void replyIsMappedWithItsNestedParts() throws Exception {
        AtomicReference<RemoteConfig> result = new AtomicReference<>();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        new ConfigApiClient().requestConfig(url, null).subscribe(result::set);
        // The loop polls up to 500 times at 10 ms, about five seconds, and idles the main looper
        // each round so a result delivered there gets set. If nothing arrives, result stays null
        // and assertNotNull fails.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        RemoteConfig config = result.get();
        assertNotNull(config);
        assertArrayEquals(new String[]{"http://a.test", "http://b.test"}, config.urls);
        assertEquals("http://cinema.test", config.cinemaUrl);
        assertTrue(config.notifyUI);
        assertEquals("T-1", config.analytics.trackerId);
        assertEquals(30, config.analytics.timeIsUpSeconds);
        assertArrayEquals(new String[]{"vpn.one"}, config.vpn.providers);
        assertEquals("Hi", config.vpn.alert.texts[0].text);
        assertEquals(5000, config.ext.launch.durationMillis);
        assertEquals("show-{IMDB}", config.tvshowUpdateNotify.topicMask);
        assertEquals(3, config.openLink.openCount);
    }
}
