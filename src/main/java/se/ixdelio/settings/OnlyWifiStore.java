/*
 * Getter and setter over a boxed Boolean, so null passes through as well as true and false.
 */
package se.ixdelio.settings;

/**
 * Nullable source of the only-Wi-Fi flag; null means no value is stored yet.
 */
public interface OnlyWifiStore {
    Boolean getOnlyWifi();

    void setOnlyWifi(Boolean onlyWifi);
}
