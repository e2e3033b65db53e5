/*
 * State update that sets both enabled and connected to true through one chained assignment; its
 * shared instance is applied when a watched package becomes enabled.
 */
package se.ixdelio.features;

import se.ixdelio.arch.Store;
import se.ixdelio.viewmodel.State;

public final class EnableFlagsCallback implements Store.Consumer<State> {

    public static final EnableFlagsCallback instance = new EnableFlagsCallback();

    private EnableFlagsCallback() {
    }

    @Override
    public final void accept(State state) {
        state.enabled = state.connected = true;
    }
}
