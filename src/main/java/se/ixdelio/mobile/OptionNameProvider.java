/*
 * Formatter that delegates to the static ComponentLabels.optionName, passing the ServiceComponent
 * fixed at construction along with each key.
 */
package se.ixdelio.mobile;

import se.ixdelio.ServiceComponent;

public final class OptionNameProvider implements se.ixdelio.text.TextProvider.Formatter {
    private final ServiceComponent source;

    public OptionNameProvider(ServiceComponent source) {
        this.source = source;
    }

    @Override
    public final String format(Object key) {
        return ComponentLabels.optionName(source, key);
    }
}
