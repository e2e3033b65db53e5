package se.ixdelio.presentation;

/**
 * Navigation key: the screen of an action named by its key.
 */
public interface ActionScreen {
}
