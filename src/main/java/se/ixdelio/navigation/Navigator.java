/*
 * Routes navigation keys with their arguments. Each default method forwards to the other, so an
 * implementer overrides at least one of them. With neither overridden, a call recurses until the
 * stack overflows.
 */
package se.ixdelio.navigation;

/**
 * Opens a screen or handles an event named by a key class, with the key's arguments. Activities
 * handle what they can in dispatchEvent and hand the rest to the application; fragments and dialogs
 * call navigate on their host.
 */
public interface Navigator {

    default boolean navigate(Class<?> target, Object... args) {
        return dispatchEvent(target, args);
    }

    default boolean dispatchEvent(Class<?> target, Object... args) {
        return navigate(target, args);
    }
}
