/*
 * Fetches the subtitle listing for a title as raw text. Each call reads the subtitles base url
 * from the current remote config, builds a Retrofit client on it and returns the reply body as a
 * String. The request runs on the io scheduler, and the text is delivered on the Android main
 * thread. Any failure while building the request, including a missing config or url, comes back as
 * an error Observable rather than a thrown exception.
 */
package se.ixdelio.mobile.paging;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import se.ixdelio.remoteconfig.ConfigRepository;

/**
 * The subtitles API (GET {subtitlesUrl}/subtitles): the list of subtitle files of a film or of
 * one episode, as the JSON text that ShowListSource parses. The hash names the chosen torrent,
 * or is null.
 */
public final class DefaultPlatformOptions {

    private final ConfigRepository config;

    public DefaultPlatformOptions(ConfigRepository config) {
        this.config = config;
    }

    public Observable<String> fetchSubtitles(String id, String hash) {
        // Retrofit leaves null season and episode out of the query, so this form asks for a film's
        // subtitles.
        return fetchSubtitles(id, null, null, hash);
    }

    public Observable<String> fetchSubtitles(String id, String season, String episode, String hash) {
        try {
            String base = config.get().subtitlesUrl;
            return new Retrofit.Builder()
                    .baseUrl(base.endsWith("/") ? base : base + "/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
                    .create(SubtitlesApi.class)
                    .subtitles(id, season, episode, hash)
                    .map(ResponseBody::string)
                    .observeOn(AndroidSchedulers.mainThread());
        } catch (Exception e) {
            return Observable.error(e);
        }
    }

    private interface SubtitlesApi {
        @GET("subtitles")
        Observable<ResponseBody> subtitles(@Query("imdb") String id, @Query("season") String season,
                                           @Query("episode") String episode, @Query("hash") String hash);
    }
}
