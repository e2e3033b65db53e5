/*
 * Retrofit interface that posts a JSON body to the config endpoint and emits the parsed
 * RemoteConfig reply through an RxJava Observable.
 */
package se.ixdelio.api.config;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

import se.ixdelio.remoteconfig.RemoteConfig;

public interface ConfigApi {

    @POST("/config/1")
    Observable<RemoteConfig> config(@Body JsonObject content);

}
