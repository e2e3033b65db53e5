/*
 * Formatter that calls the sortLabel instance method of the stored ComponentLabels, passing the
 * stored ServiceComponent and the key; unlike the static label helpers it needs both objects.
 */
package se.ixdelio.mobile;

import se.ixdelio.ServiceComponent;

public final class SortLabelProvider implements se.ixdelio.text.TextProvider.Formatter {
    private final ComponentLabels component;
    private final ServiceComponent source;

    public SortLabelProvider(ComponentLabels component, ServiceComponent source) {
        this.component = component;
        this.source = source;
    }

    @Override
    public final String format(Object key) {
        return component.sortLabel(source, key);
    }
}
