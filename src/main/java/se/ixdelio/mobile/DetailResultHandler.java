/*
 * RxJava Consumer that pairs each received RemoteConfig with the LinkLauncher fixed at
 * construction and passes both to the application's onLinkConfig, so one launcher serves every
 * config update of the subscription.
 */
package se.ixdelio.mobile;

import io.reactivex.functions.Consumer;
import se.ixdelio.features.LinkLauncher;
import se.ixdelio.remoteconfig.RemoteConfig;

public final class DetailResultHandler implements Consumer<RemoteConfig> {
    private final PopcornApplication application;
    private final LinkLauncher detail;

    public DetailResultHandler(PopcornApplication application, LinkLauncher detail) {
        this.application = application;
        this.detail = detail;
    }

    @Override
    public final void accept(RemoteConfig value) {
        application.onLinkConfig(detail, value);
    }
}
