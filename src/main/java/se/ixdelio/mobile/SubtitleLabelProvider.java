/*
 * Formatter that delegates to the static ComponentLabels.subtitleLabel, passing the
 * ServiceComponent fixed at construction along with each key.
 */
package se.ixdelio.mobile;

import se.ixdelio.ServiceComponent;

public final class SubtitleLabelProvider implements se.ixdelio.text.TextProvider.Formatter {
    private final ServiceComponent source;

    public SubtitleLabelProvider(ServiceComponent source) {
        this.source = source;
    }

    @Override
    public final String format(Object key) {
        return ComponentLabels.subtitleLabel(source, key);
    }
}
