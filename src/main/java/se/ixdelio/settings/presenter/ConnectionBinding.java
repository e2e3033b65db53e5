/*
 * Keeps the latest search state for a connection host and pushes it to the host when applied.
 * setState stores the new state, then invalidates the inherited binding so the presenter can
 * re-apply it.
 */
package se.ixdelio.settings.presenter;

import androidx.annotation.NonNull;

import se.ixdelio.mvp.Presenter;
import se.ixdelio.mvp.ViewBinding;
import se.ixdelio.store.search.SearchState;

public final class ConnectionBinding extends ViewBinding<ConnectionHost> {

    @NonNull private SearchState state;

    public ConnectionBinding(@NonNull Presenter<ConnectionHost> presenter, @NonNull SearchState state) {
        super(presenter);
        this.state = state;
    }

    public void setState(@NonNull SearchState state) {
        this.state = state;
        invalidate();
    }

    @Override
    public void apply(@NonNull ConnectionHost host) {
        host.setState(state);
    }
}
