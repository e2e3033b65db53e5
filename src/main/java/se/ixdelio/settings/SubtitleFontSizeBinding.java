/*
 * Store of a SubtitleFontSizeHolder that applies a saved size through FloatInitializer when
 * present, then registers FloatNotifier with the store for later changes.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class SubtitleFontSizeBinding extends Store<SubtitleFontSizeHolder> {

    public SubtitleFontSizeBinding(final SubtitleFontSizeHolder holder, final SubtitleFontSizeStore store) {
        super(holder);
        final Float size = store.getSubtitleFontSize();
        if (size != null) {
            update(new FloatInitializer(size));
        }
        addObserver(new FloatNotifier(store), false);
    }

}
