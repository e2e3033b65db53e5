/*
 * Exposes the two component objects, primary and secondary, to code that needs them.
 */
package se.ixdelio.mobile;

public interface ComponentProvider {
    AppComponents getPrimaryComponent();

    ComponentLabels getSecondaryComponent();
}
