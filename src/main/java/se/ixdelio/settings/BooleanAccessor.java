/*
 * Getter and setter for a boxed Boolean, so null is a possible value.
 */
package se.ixdelio.settings;

public interface BooleanAccessor {
    Boolean getValue2();

    void setValue(Boolean bool);
}
