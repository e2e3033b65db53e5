/*
 * Minimal contract for a component that can be started and reports its name.
 */
package app.discovery;

public interface NamedLifecycle {
    void start();

    String getName();
}
