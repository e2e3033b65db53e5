/*
 * Store mutator that loads a Boolean into NewEpisodesNotifyHolder and marks it as set.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class BooleanInitializer implements Store.Mutator {
    private final Boolean value;

    public BooleanInitializer(Boolean value) {
        super();
        this.value = value;
    }

    @Override
    public final void mutate(Object target) {
        NewEpisodesNotifyHolder state = ((NewEpisodesNotifyHolder) target);
        state.value = this.value;
        // set records that a real value is present, so BooleanNotifier saves it instead of null.
        state.set = true;
    }
}
