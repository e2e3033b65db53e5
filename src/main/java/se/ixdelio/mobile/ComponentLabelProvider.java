/*
 * Formatter that turns a key into text by asking the wrapped ComponentLabels instance for its
 * componentLabel.
 */
package se.ixdelio.mobile;

public final class ComponentLabelProvider implements se.ixdelio.text.TextProvider.Formatter {
    private final ComponentLabels component;

    public ComponentLabelProvider(ComponentLabels component) {
        this.component = component;
    }

    @Override
    public final String format(Object key) {
        return component.componentLabel(key);
    }
}
