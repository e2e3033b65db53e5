package se.ixdelio.model.share;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import i.c.c.o_2;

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

/**
 * Fetches the share config over Retrofit, using Gson adapters that map the API shape onto these
 * model types.
 */
public final class ShareConfigService implements SharePresenter.ShareApi {
    private final Gson retrofit;

    public ShareConfigService() {
        super();
        GsonBuilder builder = new GsonBuilder();
        builder.a(ShareConfig.class, new ApiShareConfigMapper());
        builder.a(ShareMenuButtonConfig.class, new ApiMenuShareButtonMapper());
        builder.a(ShareModalPopupConfig.class, new ApiShareModalPopupMapper());
        builder.a(SharePopupConfig.class, new ApiShareLifecyclePopupMapper());
        builder.a(ShareMediaPopupConfig.class, new ApiShareMediaPopupMapper());
        // One Gson instance is reused for every request.
        this.retrofit = builder.create();
    }

    @Override
    public k.a.f<ShareConfig> fetchConfig(String host, JsonSerializable request) {
        Retrofit client;
        try {
            Retrofit.Builder builder = new Retrofit.Builder();
            // Calls are created on the given scheduler, and results are delivered on the main
            // thread below.
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.a()));
            builder.addConverterFactory(GsonConverterFactory.create(this.retrofit));
            builder.baseUrl(host);
            client = builder.build();
            // A null request sends an empty JSON object instead of no body.
            return client.create(ShareConfigApi.class).shareConfig((request == null ? new o_2() : request.toJson())).a(AndroidSchedulers.mainThread());
        } catch(Exception e) {
            // Bad host URLs or build failures become an error stream, so callers still get their
            // error callback and move on.
            return k.a.f.b(e);
        }
    }
}
