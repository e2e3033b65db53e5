package se.ixdelio.mobile.ui;

/**
 * Two mutable flags, enabled and checked, both false until set.
 */
final class FlagHolder {
    boolean enabled;

    boolean checked;
}
