/*
 * Boxed getter and setter for max upload speed; IntValueBinding treats a null read as nothing
 * stored.
 */
package se.ixdelio.settings;

public interface IntegerAccessor {
    Integer getMaxUploadSpeed();

    void setMaxUploadSpeed(Integer num);
}
