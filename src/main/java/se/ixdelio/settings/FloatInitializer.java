/*
 * Store mutator that writes a Float into SubtitleFontSizeHolder.value; any other state type makes
 * the cast throw ClassCastException.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class FloatInitializer implements Store.Mutator {
    private final Float value;

    public FloatInitializer(Float value) {
        super();
        this.value = value;
    }

    @Override
    public final void mutate(Object state) {
        ((SubtitleFontSizeHolder) state).value = this.value;
    }
}
