/*
 * Forwards each DeviceType change from the observed store to ContentUpdater.onStateChanged, which
 * ignores the value and requests a fresh remote config.
 */
package se.ixdelio.controller.content;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.DeviceType;

final class StatusListener implements Store.Observer<DeviceType> {
    private final ContentUpdater controller;

    StatusListener(ContentUpdater controller) {
        this.controller = controller;
    }

    @Override
    public final void onChanged(DeviceType deviceType) {
        controller.onStateChanged(deviceType);
    }
}
