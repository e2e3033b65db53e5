/*
 * Stateless shared formatter that turns any key into text through the static
 * ComponentLabels.formatValue, needing no component of its own.
 */
package se.ixdelio.mobile;

public final class ValueNameFormatter implements se.ixdelio.text.TextProvider.Formatter {
    public static final ValueNameFormatter INSTANCE = new ValueNameFormatter();

    private ValueNameFormatter() {
        // do nothing
    }

    @Override
    public final String format(Object key) {
        return ComponentLabels.formatValue(key);
    }
}
