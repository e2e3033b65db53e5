/*
 * Drives the settings host from a search model. attach builds a SelectionBinding from the model's
 * providers and current provider, subscribes to provider changes to move the selection, subscribes
 * to selected items to push them to the host as filters, and registers with the preference store.
 * detach reverses all three: it clears the subscriptions, drops the binding and unregisters the
 * listener. A selection made in the view goes to the model, and getSelection reads it back from
 * there.
 */
package se.ixdelio.settings.presenter;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import se.ixdelio.prefs.PreferencesHolder;
import se.ixdelio.mvp.Presenter;
import se.ixdelio.mvp.ValueUpdate;
import se.ixdelio.store.search.Provider;
import se.ixdelio.store.search.SearchModel;
import se.ixdelio.core.filter.Filter;
import se.ixdelio.store.selection.SelectableItem;

public final class SettingsPresenter extends Presenter<SettingsHost> implements SharedPreferences.OnSharedPreferenceChangeListener, SettingsView {

    @NonNull private final SearchModel repository;

    private SelectionBinding settingsUpdater;

    /**
     * clear() is used in detach rather than dispose(), so the container stays usable and a later
     * attach can add new subscriptions to it.
     */
    @NonNull private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public SettingsPresenter(@NonNull SearchModel repository) {
        this.repository = repository;
    }

    @Override
    protected void attach() {
        super.attach();
        // Options are read once per attach; only the selection is updated afterwards.
        settingsUpdater = new SelectionBinding(this, repository.getProviders(), repository.getProvider());
        disposables.add(repository.observeProviders().subscribe(new io.reactivex.functions.Consumer<Provider>() {
            @Override
            public void accept(Provider options) {
                settingsUpdater.setSelection(options);
            }
        }));
        disposables.add(repository.observeSelected().subscribe(new io.reactivex.functions.Consumer<SelectableItem>() {
            @Override
            public void accept(final SelectableItem state) {
                update(new ValueUpdate<SettingsHost, SelectableItem>(state) {
                    @Override
                    protected void applyValue(SettingsHost host, SelectableItem value) {
                        // The item is cast to Filter when applied, so each selected item emitted
                        // here must be a Filter or the cast throws.
                        host.onFilterChanged((Filter) value);
                    }
                });
            }
        }));
        PreferencesHolder.getStore().registerListener(this);
    }

    @Override
    public void setSelection(Provider selection) {
        repository.setProvider(selection);
    }

    @Override
    protected void bindView(@NonNull SettingsHost host) {
        super.bindView(host);
        // Only valid between attach and detach, since settingsUpdater is null outside that span.
        settingsUpdater.apply(host);
    }

    @Override
    public Provider getSelection() {
        return repository.getProvider();
    }

    @Override
    protected void detach() {
        super.detach();
        disposables.clear();
        settingsUpdater = null;
        PreferencesHolder.getStore().unregisterListener(this);
    }

    // Re-applies the provider options when the full version flag changes.
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The constant-first equals means a null key is simply ignored, along with every other
        // key.
        if ("full-version".equals(key)) {
            settingsUpdater.invalidate();
        }
    }
}
