/*
 * Connects a search model to a ConnectionHost. attach creates a binding seeded with the current
 * state and subscribes to state changes that update it. bindView pushes the query and the state to
 * a newly bound host, and detach disposes the subscription and drops the binding. Query edits and
 * load requests from the view go straight to the model.
 */
package se.ixdelio.settings.presenter;

import androidx.annotation.NonNull;

import se.ixdelio.mvp.Presenter;
import se.ixdelio.store.search.SearchModel;
import se.ixdelio.store.search.SearchState;

public final class ConnectionPresenter extends Presenter<ConnectionHost> implements ConnectionView {

    @NonNull private final SearchModel repository;

    private io.reactivex.disposables.Disposable disposable;

    private ConnectionBinding connectionUpdater;

    public ConnectionPresenter(@NonNull SearchModel repository) {
        this.repository = repository;
    }

    @Override
    protected void attach() {
        super.attach();
        // Assigned before subscribing, because the subscription callback dereferences it.
        connectionUpdater = new ConnectionBinding(this, repository.getState());
        disposable = repository.observeState().subscribe(new io.reactivex.functions.Consumer<SearchState>() {
            @Override
            public void accept(SearchState state) {
                connectionUpdater.setState(state);
            }
        });
    }

    @Override
    public void setQuery(String query) {
        repository.setQuery(query);
    }

    @Override
    protected void bindView(@NonNull ConnectionHost host) {
        super.bindView(host);
        // The query is read once per bind and is not refreshed when it changes later.
        host.setQuery(repository.getQuery());
        connectionUpdater.apply(host);
    }

    @Override
    public void load(boolean reload) {
        repository.load(reload);
    }

    @Override
    protected void detach() {
        super.detach();
        // connectionUpdater is nulled here, so bindView must not run again until the next attach
        // recreates it.
        disposable.dispose();
        connectionUpdater = null;
    }
}
