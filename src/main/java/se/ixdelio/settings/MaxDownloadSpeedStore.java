/*
 * Boxed download speed access; a null from the getter means nothing is saved.
 */
package se.ixdelio.settings;

public interface MaxDownloadSpeedStore {

    Integer getMaxDownloadSpeed();

    void setMaxDownloadSpeed(Integer maxDownloadSpeed);

}
