/*
 * Observer that copies SubtitleFontColorHolder.value into SubtitleFontColorStore each time the
 * observed store reports a change.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class ValueNotifier implements Store.Observer {
    private final SubtitleFontColorStore source;

    public ValueNotifier(SubtitleFontColorStore source) {
        super();
        this.source = source;
    }

    @Override
    public final void onChanged(Object state) {
        this.source.setSubtitleFontColor(((SubtitleFontColorHolder) state).value);
    }
}
