/*
 * Store consumer that passes its stored target and each value, cast to State, to
 * SettingsFragment.onStateChanged; a value of another type throws ClassCastException.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.viewmodel.State;

public final class SettingsEventListener implements Store.Consumer  {
    private final Object target;
    public SettingsEventListener(Object target) { this.target = target; }
    @Override
    public final void accept(Object value) { SettingsFragment.onStateChanged(target, (State) value); }
}
