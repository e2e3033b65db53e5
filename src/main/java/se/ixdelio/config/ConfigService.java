/*
 * Fetches a config result (download URL, version, size) from a server. fetchConfig builds a
 * Retrofit client for the given root URL, posts the stored request body as JSON, and turns the
 * response into a ConfigResult through a custom Gson deserializer. The request is subscribed on
 * the io scheduler and its result is delivered on the Android main thread.
 */
package se.ixdelio.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import io.reactivex.Observable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import se.ixdelio.store.config.ConfigResult;
import se.ixdelio.store.config.ConfigSource;
import se.ixdelio.utils.JsonHelper;
import se.ixdelio.viewmodel.JsonSerializable;

public final class ConfigService implements ConfigSource {
    private final JsonSerializable request;

    public ConfigService(JsonSerializable request) {
        this.request = request;
    }

    @Override
    public Observable<ConfigResult> fetchConfig(String rootUrl) {
        // Building the client can throw, for example for a rootUrl that Retrofit rejects; the try
        // turns any such exception into an error Observable, so callers see every failure through
        // the same stream.
        try {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io()));
            com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
            gsonBuilder.registerTypeAdapter(ConfigResult.class, new ConfigDeserializer());
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gsonBuilder.create()));
            builder.baseUrl(rootUrl);
            ConfigApi2 api = builder.build().create(ConfigApi2.class);
            // A null request posts an empty JSON object instead of failing.
            return api.fetchConfig(request != null ? request.toJson() : new JsonObject()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        } catch (Exception e) {
            return Observable.error(e);
        }
    }

    private final class ConfigDeserializer implements JsonDeserializer<ConfigResult> {
        @Override
        public ConfigResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // The cast requires the response body to be a JSON object; each field is then read by
            // name through JsonHelper.
            JsonObject o = (JsonObject) json;
            ConfigResult result = new ConfigResult();
            result.setDownloadUrl(JsonHelper.getString(o, "downloadUrl"));
            result.setVersion(JsonHelper.getString(o, "version"));
            result.setSize(JsonHelper.getLong(o, "size"));
            return result;
        }
    }

    private interface ConfigApi2 {
        /**
         * The leading slash makes Retrofit resolve this path from the host root, so any path part
         * of rootUrl is not used.
         */
        @retrofit2.http.POST("/config/1")
        Observable<ConfigResult> fetchConfig(@retrofit2.http.Body JsonObject request);
    }
}
