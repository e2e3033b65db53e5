/*
 * Fetches a ShareConfig over HTTP with Retrofit and RxJava 2. The constructor builds one Gson with
 * a mapper per config type. Each fetchConfig call builds a fresh Retrofit client for the given
 * host with that Gson, runs the request on the io scheduler and delivers results on the Android
 * main thread.
 */
package se.ixdelio.model.share;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import se.ixdelio.api.share_config.ApiMenuShareButtonMapper;
import se.ixdelio.api.share_config.ApiShareConfigMapper;
import se.ixdelio.api.share_config.ApiShareLifecyclePopupMapper;
import se.ixdelio.api.share_config.ApiShareMediaPopupMapper;
import se.ixdelio.api.share_config.ApiShareModalPopupMapper;
import se.ixdelio.api.share_config.ShareConfigApi;
import se.ixdelio.viewmodel.JsonSerializable;

public final class ShareConfigService implements SharePresenter.ShareApi {
    private final Gson gson;

    public ShareConfigService() {
        super();
        // The mappers turn the API's JSON into the model types when GsonConverterFactory decodes
        // ShareConfigApi responses.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(ShareConfig.class, new ApiShareConfigMapper());
        builder.registerTypeAdapter(ShareMenuButtonConfig.class, new ApiMenuShareButtonMapper());
        builder.registerTypeAdapter(ShareModalPopupConfig.class, new ApiShareModalPopupMapper());
        builder.registerTypeAdapter(SharePopupConfig.class, new ApiShareLifecyclePopupMapper());
        builder.registerTypeAdapter(ShareMediaPopupConfig.class, new ApiShareMediaPopupMapper());
        this.gson = builder.create();
    }

    @Override
    public io.reactivex.Observable<ShareConfig> fetchConfig(String host, JsonSerializable request) {
        try {
            // A client is built per call so each host in SharePresenter's queue can act as a
            // different base URL.
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()));
            builder.addConverterFactory(GsonConverterFactory.create(this.gson));
            builder.baseUrl(host);
            return builder.build().create(ShareConfigApi.class).shareConfig((request == null ? new JsonObject() : request.toJson())).observeOn(AndroidSchedulers.mainThread());
        } catch(Exception e) {
            return io.reactivex.Observable.error(e);
        }
    }
}
