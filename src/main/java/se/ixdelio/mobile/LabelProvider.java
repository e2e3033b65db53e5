/*
 * Formatter that produces text for a key through the static ComponentLabels.label, supplying the
 * stored ServiceComponent each time.
 */
package se.ixdelio.mobile;

import se.ixdelio.ServiceComponent;

public final class LabelProvider implements se.ixdelio.text.TextProvider.Formatter {
    private final ServiceComponent source;

    public LabelProvider(ServiceComponent source) {
        this.source = source;
    }

    @Override
    public final String format(Object key) {
        return ComponentLabels.label(source, key);
    }
}
