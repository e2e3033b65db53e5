package se.ixdelio.stats;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import se.ixdelio.util.Logger;
import se.ixdelio.remoteconfig.RemoteConfig;

/**
 * Reports seed and peer counts for an id to the configured remote host. The request is sent on
 * OkHttp's background threads, and the outcome is only logged.
 */
public final class StatisticService {

    private static final OkHttpClient httpClient = new OkHttpClient();
    private static RemoteConfig config;

    /**
     * setConfig must be called first, or config is null here. The values are appended without URL
     * encoding. For ih "abc", seed 5 and peers 2 the URL is <base>/vote?id=abc&sc=5&pc=2.
     */
    public static void sendVote(String ih, int seed, int peers) {
        String url = new StringBuilder(config.cinemaUrl)
                .append("/vote")
                .append("?id=").append(ih)
                .append("&sc=").append(seed)
                .append("&pc=").append(peers)
                .toString();
        Logger.debug("Statistic<torrentSeedPeer>: " + url);
        Request request = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("Statistic<torrentSeedPeer> onFailure: " + call.request().url(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it. Empty bodies log nothing, because
                // Logger drops empty messages.
                Logger.debug("StatisticService<torrentSeedPeer> onResponse: " + response.body().string());
            }
        });
    }

    public static void setConfig(RemoteConfig config) {
        StatisticService.config = config;
    }
}
