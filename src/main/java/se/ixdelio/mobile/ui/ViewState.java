/*
 * Mutable package-private state holding enabled and visible flags and a Mode.
 * SettingsEventDispatcher passes it on as its first combine argument.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.viewmodel.Mode;

final class ViewState {

    boolean enabled;
    boolean visible;
    Mode mode;
}
