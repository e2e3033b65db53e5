package se.ixdelio.mobile.ui;

/**
 * Two mutable flags, enabled and restored, both false until set.
 */
final class FlagHolder {
    boolean enabled;

    boolean restored;
}
