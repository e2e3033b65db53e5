/*
 * Formatter that delegates to the static ComponentLabels.ratingLabel, passing the ServiceComponent
 * fixed at construction along with each key.
 */
package se.ixdelio.mobile;

import se.ixdelio.ServiceComponent;

public final class RatingLabelProvider implements se.ixdelio.text.TextProvider.Formatter {
    private final ServiceComponent source;

    public RatingLabelProvider(ServiceComponent source) {
        this.source = source;
    }

    @Override
    public final String format(Object key) {
        return ComponentLabels.ratingLabel(source, key);
    }
}
