/*
 * Error callback of a config request: forwards the failure to ConfigRepository.onFetchError along
 * with the queue, request body and listeners it needs to try the next URL.
 */
package se.ixdelio.remoteconfig;

import java.util.Queue;

import io.reactivex.functions.Consumer;
import se.ixdelio.viewmodel.JsonSerializable;

public final class ConfigErrorHandler implements Consumer<Throwable> {
    /**
     * The same queue object is handed from request to request, so each failure consumes one more
     * URL of a single fetch.
     */
    private final Queue urlQueue;
    private final JsonSerializable request;
    private final Consumer[] listeners;
    private final ConfigRepository loader;

    public ConfigErrorHandler(ConfigRepository loader, Queue urlQueue, JsonSerializable request, Consumer[] listeners) {
        this.loader = loader;
        this.urlQueue= urlQueue;
        this.request = request;
        this.listeners = listeners;
    }

    @Override
    public final void accept(Throwable error) {
        loader.onFetchError(urlQueue, request, listeners, error);
    }
}
