/*
 * Holds the provider options and the current selection for a settings host, and applies both
 * together through setOptions. Only the selection can change, and each change invalidates the
 * binding.
 */
package se.ixdelio.settings.presenter;

import androidx.annotation.NonNull;

import se.ixdelio.mvp.Presenter;
import se.ixdelio.mvp.ViewBinding;
import se.ixdelio.store.search.Provider;

public final class SelectionBinding extends ViewBinding<SettingsHost> {

    /**
     * Fixed at construction, so a new option list needs a new binding; SettingsPresenter builds
     * one on each attach.
     */
    @NonNull private final Provider[] options;
    @NonNull private Provider selection;

    public SelectionBinding(@NonNull Presenter<SettingsHost> presenter, @NonNull Provider[] options, @NonNull Provider selection) {
        super(presenter);
        this.options = options;
        this.selection = selection;
    }

    public void setSelection(Provider selection) {
        this.selection = selection;
        invalidate();
    }

    @Override
    public void apply(@NonNull SettingsHost host) {
        host.setOptions(options, selection);
    }
}
