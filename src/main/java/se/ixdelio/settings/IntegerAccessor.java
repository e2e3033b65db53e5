package se.ixdelio.settings;

/**
 * Nullable int source; null means no value is stored yet.
 */
public interface IntegerAccessor {
    Integer getValue();

    void setValue(Integer num);
}
