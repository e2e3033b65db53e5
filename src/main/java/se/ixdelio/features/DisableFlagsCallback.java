/*
 * State update that only clears the enabled flag and leaves connected as it was; the single shared
 * instance is applied when no watched package is enabled any more.
 */
package se.ixdelio.features;

import se.ixdelio.arch.Store;
import se.ixdelio.viewmodel.State;

public final class DisableFlagsCallback implements Store.Consumer<State> {

    public static final DisableFlagsCallback instance = new DisableFlagsCallback();

    private DisableFlagsCallback() {
    }

    @Override
    public final void accept(State state) {
        state.enabled = false;
    }
}
