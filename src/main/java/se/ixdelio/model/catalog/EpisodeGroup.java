/*
 * Pairs a season number with its list of entries, which holds SearchResult objects rather than
 * Episode; both start as 0 and null.
 */
package se.ixdelio.model.catalog;

import java.util.List;

public final class EpisodeGroup {
    private int seasonNumber;
    private List<SearchResult> episodes;

    public List<SearchResult> getEpisodes() {
        return episodes;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public void setEpisodes(List<SearchResult> episodes) {
        this.episodes = episodes;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }
}
