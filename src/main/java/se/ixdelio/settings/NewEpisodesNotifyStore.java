/*
 * Boxed notify flag access; in SharedPreferencesSettings, setting null removes the saved value.
 */
package se.ixdelio.settings;

public interface NewEpisodesNotifyStore {

    void setNewEpisodesNotify(Boolean newEpisodesNotify);

    Boolean getNewEpisodesNotify();

}
