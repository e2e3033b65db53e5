/*
 * Observer that copies SubtitleFontSizeHolder.value into SubtitleFontSizeStore each time the
 * observed store reports a change.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class FloatNotifier implements Store.Observer {
    private final SubtitleFontSizeStore source;

    public FloatNotifier(SubtitleFontSizeStore source) {
        super();
        this.source = source;
    }

    @Override
    public final void onChanged(Object state) {
        this.source.setSubtitleFontSize(((SubtitleFontSizeHolder) state).value);
    }
}
