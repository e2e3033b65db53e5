/*
 * A single change, run against whatever view is bound at the moment it is applied.
 */
package se.ixdelio.mvp;

/**
 * One change to apply to the bound view.
 */
public interface ViewUpdate<V> {
    void apply(V view);
}
