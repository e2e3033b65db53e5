/*
 * Holds the current RemoteConfig, starting from the defaults or the persisted copy, and refreshes
 * it from the servers the config itself lists. A fetch walks a queue of URLs. ConfigErrorHandler
 * routes each failure to onFetchError, which requests the next URL, while ConfigDispatcher hands a
 * success to publish.
 */
package se.ixdelio.remoteconfig;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import se.ixdelio.arch.Store;
import se.ixdelio.viewmodel.JsonSerializable;

public final class ConfigRepository extends Store<RemoteConfig> {
    private final ConfigFetcher api;
    private Disposable subscription;

    public ConfigRepository(RemoteConfig defaults, ConfigStore store, ConfigFetcher api) {
        super(defaults);
        this.api = api;
        RemoteConfig stored = store.load();
        if (stored != null) {
            set(stored);
        }
        // Added after set(stored), so restoring the saved copy is not written straight back.
        addObserver(new ConfigSaveCallback(store), false);
    }

    // Requests the next URL from the queue; on failure the error handler moves on to the following one
    @SafeVarargs
    private final void fetchFromQueue(Queue<String> urlQueue, JsonSerializable bodyData, io.reactivex.functions.Consumer<? super RemoteConfig>... listeners) {
        if (api == null) return;
        // A new fetch cancels any running chain, together with its untried fallback URLs.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        String url = urlQueue.poll();
        // Example: with urls [A, B] where both fail, this requests A, then B, then poll returns
        // null and the chain ends without calling any listener.
        if (url == null) return;
        subscription = api.requestConfig(url, bodyData).subscribe(new ConfigDispatcher(this, listeners), new ConfigErrorHandler(this, urlQueue, bodyData, listeners));
    }

    public void onFetchError(Queue urlQueue, JsonSerializable request, io.reactivex.functions.Consumer[] listeners, Throwable error) {
        error.printStackTrace();
        fetchFromQueue(urlQueue, request, listeners);
    }

    @SafeVarargs
    public final void fetch(JsonSerializable data, io.reactivex.functions.Consumer<? super RemoteConfig>... listeners) {
        // Read from the current config, so a fetched config decides where the next fetch goes.
        // Null or empty urls make this a no-op.
        String[] urls = get().urls;
        if (urls == null || urls.length == 0) return;
        Queue<String> urlQueue = new LinkedList<>();
        Collections.addAll(urlQueue, urls);
        fetchFromQueue(urlQueue, data, listeners);
    }

    public void publish(io.reactivex.functions.Consumer[] listeners, RemoteConfig config) throws Exception {
        set(config);
        // set has already run, so listeners see the new value through get(). An exception from one
        // listener skips the listeners after it.
        for (io.reactivex.functions.Consumer listener: listeners) {
            listener.accept(config);
        }
    }

    public interface ConfigFetcher {
        io.reactivex.Observable<RemoteConfig> requestConfig(String url, JsonSerializable request);
    }

    public interface ConfigStore {
        RemoteConfig load();
        void save(RemoteConfig config);
    }
}
