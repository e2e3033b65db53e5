/*
 * Boxed start page access; a null read means no page is saved.
 */
package se.ixdelio.settings;

public interface StartPageStore {

    void setStartPage(Integer startPage);

    Integer getStartPage();

}
