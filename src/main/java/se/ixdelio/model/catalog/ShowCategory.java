/*
 * Category holding an ordered list of seasons, each an EpisodeGroup; the list is null until
 * setSeasons runs.
 */
package se.ixdelio.model.catalog;

import java.util.List;

public class ShowCategory extends Category {
    private List<EpisodeGroup> seasons;

    public ShowCategory(String id) {
        super(id);
    }

    public void setSeasons(List<EpisodeGroup> seasons) {
        this.seasons = seasons;
    }

    public List<EpisodeGroup> getSeasons() {
        return seasons;
    }
}
