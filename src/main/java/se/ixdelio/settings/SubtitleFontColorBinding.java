/*
 * Store of a SubtitleFontColorHolder that applies a saved color through StringInitializer when
 * present, then registers ValueNotifier with the store for later changes.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class SubtitleFontColorBinding extends Store<SubtitleFontColorHolder> {

    public SubtitleFontColorBinding(final SubtitleFontColorHolder holder, final SubtitleFontColorStore store) {
        super(holder);
        final String color = store.getSubtitleFontColor();
        if (color != null) {
            update(new StringInitializer(color));
        }
        addObserver(new ValueNotifier(store), false);
    }

}
