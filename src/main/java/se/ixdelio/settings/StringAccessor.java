/*
 * Getter and setter for the app locale; StringBinding skips loading when the getter returns null.
 */
package se.ixdelio.settings;

public interface StringAccessor {
    String getAppLocale();

    void setAppLocale(String str);
}
