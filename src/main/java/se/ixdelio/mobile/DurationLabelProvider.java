/*
 * Formatter that delegates to the static ComponentLabels.durationLabel, passing the
 * ServiceComponent fixed at construction along with each key.
 */
package se.ixdelio.mobile;

import se.ixdelio.ServiceComponent;

public final class DurationLabelProvider implements se.ixdelio.text.TextProvider.Formatter {
    private final ServiceComponent source;

    public DurationLabelProvider(ServiceComponent source) {
        this.source = source;
    }

    @Override
    public final String format(Object key) {
        return ComponentLabels.durationLabel(source, key);
    }
}
