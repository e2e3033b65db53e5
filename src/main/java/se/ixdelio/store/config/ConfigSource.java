/*
 * Single call returning an RxJava Observable of the updater's answer for one root url.
 */
package se.ixdelio.store.config;

import io.reactivex.Observable;

/**
 * Asks an updater url for the newest version of the app.
 */
public interface ConfigSource {
    Observable<ConfigResult> fetchConfig(String rootUrl);
}
