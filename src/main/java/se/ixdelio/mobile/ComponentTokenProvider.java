/*
 * Text provider whose value is read from the wrapped ComponentLabels token each time get is
 * called, not stored here.
 */
package se.ixdelio.mobile;

public final class ComponentTokenProvider implements se.ixdelio.text.TextProvider {
    private final ComponentLabels component;

    public ComponentTokenProvider(ComponentLabels component) {
        this.component = component;
    }

    @Override
    public final String get() {
        return component.getToken();
    }
}
