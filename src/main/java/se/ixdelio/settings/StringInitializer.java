/*
 * Store mutator writing a String into SubtitleFontColorHolder.value; any other state type makes
 * the cast throw ClassCastException.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class StringInitializer implements Store.Mutator {
    private final String value;

    public StringInitializer(String value) {
        super();
        this.value = value;
    }

    @Override
    public final void mutate(Object state) {
        ((SubtitleFontColorHolder) state).value = this.value;
    }
}
