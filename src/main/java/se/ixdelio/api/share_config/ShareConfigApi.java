/*
 * Retrofit interface that posts to the same config path as ConfigApi but parses the reply as a
 * ShareConfig.
 */
package se.ixdelio.api.share_config;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

import se.ixdelio.model.share.ShareConfig;

public interface ShareConfigApi {

    @POST("/config/1")
    Observable<ShareConfig> shareConfig(@Body JsonObject content);

}
