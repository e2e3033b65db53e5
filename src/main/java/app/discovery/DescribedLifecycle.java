/*
 * Adds a text description to a component that can be started and named.
 */
package app.discovery;

public interface DescribedLifecycle extends NamedLifecycle {
    String getDescription();
}
