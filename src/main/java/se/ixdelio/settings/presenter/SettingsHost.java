package se.ixdelio.settings.presenter;

import se.ixdelio.store.search.Provider;
import se.ixdelio.store.status.Status;

/**
 * Receives status and the provider list with its current selection.
 */
public interface SettingsHost {

    void setState(Status state);

    void setOptions(Provider[] options, Provider selected);
}
