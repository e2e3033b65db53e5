package se.ixdelio.settings;

/**
 * Nullable string source; null leaves the bound state unchanged.
 */
public interface StringAccessor {
    String getValue3();

    void setValue(String str);
}
