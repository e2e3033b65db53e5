/*
 * Fetches a RemoteConfig over HTTP for ConfigRepository. The constructor builds one Gson whose
 * registered mappers turn the response JSON into the config tree. Each requestConfig call builds a
 * fresh Retrofit client for the given base URL and sends the body through ConfigApi. It returns an
 * Observable, so failures while building the client arrive as an error rather than a thrown
 * exception.
 */
package se.ixdelio.remoteconfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import se.ixdelio.api.config.ApiAnalyticsConfigMapper;
import se.ixdelio.api.config.ApiConfigMapper;
import se.ixdelio.api.config.ApiExtAlertMapper;
import se.ixdelio.api.config.ApiExtConfigMapper;
import se.ixdelio.api.config.ApiExtLaunchMapper;
import se.ixdelio.api.config.ApiMoreDetailsConfigMapper;
import se.ixdelio.api.config.ApiOpenLinkConfigMapper;
import se.ixdelio.api.config.ApiTvshowUpdateNotifyConfigMapper;
import se.ixdelio.api.config.ApiVpnAlertMapper;
import se.ixdelio.api.config.ApiVpnAlertTextMapper;
import se.ixdelio.api.config.ApiVpnConfigMapper;
import se.ixdelio.api.config.ApiVpnNoticeMapper;
import se.ixdelio.api.config.ConfigApi;
import se.ixdelio.viewmodel.JsonSerializable;

public final class ConfigApiClient implements ConfigRepository.ConfigFetcher {
    /**
     * Built once in the constructor and reused by every request, so each response is parsed with
     * the same mappers.
     */
    private final Gson gson;

    public ConfigApiClient() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Every config type, from the root down to nested sections, gets its own mapper, so the
        // response goes through these adapters instead of Gson's reflective field binding.
        gsonBuilder.registerTypeAdapter(RemoteConfig.class, new ApiConfigMapper());
        gsonBuilder.registerTypeAdapter(AnalyticsConfig.class, new ApiAnalyticsConfigMapper());
        gsonBuilder.registerTypeAdapter(MoreDetailsConfig.class, new ApiMoreDetailsConfigMapper());
        gsonBuilder.registerTypeAdapter(VpnConfig.class, new ApiVpnConfigMapper());
        gsonBuilder.registerTypeAdapter(VpnAlertConfig.class, new ApiVpnAlertMapper());
        gsonBuilder.registerTypeAdapter(VpnAlertTextConfig.class, new ApiVpnAlertTextMapper());
        gsonBuilder.registerTypeAdapter(VpnNoticeConfig.class, new ApiVpnNoticeMapper());
        gsonBuilder.registerTypeAdapter(ExtConfig.class, new ApiExtConfigMapper());
        gsonBuilder.registerTypeAdapter(AlertConfig.class, new ApiExtAlertMapper());
        gsonBuilder.registerTypeAdapter(ExtLaunchConfig.class, new ApiExtLaunchMapper());
        gsonBuilder.registerTypeAdapter(TvshowUpdateNotifyConfig.class, new ApiTvshowUpdateNotifyConfigMapper());
        gsonBuilder.registerTypeAdapter(OpenLinkConfig.class, new ApiOpenLinkConfigMapper());
        gson = gsonBuilder.create();
    }

    @Override
    public io.reactivex.Observable<RemoteConfig> requestConfig(String url, JsonSerializable body) {
        try {
            Retrofit.Builder builder = new Retrofit.Builder();
            // The call runs on the io scheduler, which keeps network work off the thread that
            // subscribes.
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io()));
            builder.addConverterFactory(GsonConverterFactory.create(gson));
            // An unusable base URL makes Retrofit throw here, and the catch below turns that into
            // an error Observable. The repository treats it like a failed request and moves on to
            // the next URL.
            builder.baseUrl(url);
            // A null body is sent as an empty JSON object. Results are moved to the main thread,
            // so ConfigDispatcher and the fetch listeners run there.
            return builder.build()
                    .create(ConfigApi.class)
                    .config(body != null ? body.toJson() : new JsonObject())
                    .observeOn(AndroidSchedulers.mainThread());
        } catch (Exception exc) {
            return io.reactivex.Observable.error(exc);
        }
    }
}
