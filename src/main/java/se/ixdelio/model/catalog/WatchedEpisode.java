/*
 * An immutable pair whose equals and hashCode agree on both fields, so it works as a set member or
 * a map key.
 */
package se.ixdelio.model.catalog;

/**
 * One watched episode of a show, kept as a JSON set in the notifications table; two marks are
 * equal when season and episode are.
 */
public final class WatchedEpisode {
    private final int season;
    private final int episode;

    public WatchedEpisode(int season, int episode) {
        this.season = season;
        this.episode = episode;
    }

    public int getSeason() {
        return season;
    }

    public int getEpisode() {
        return episode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WatchedEpisode)) return false;
        WatchedEpisode other = (WatchedEpisode) o;
        return season == other.season && episode == other.episode;
    }

    @Override
    public int hashCode() {
        // Different marks can share a hash: (1, 2) gives 31 + 2 = 33, and so does (0, 33); equals
        // still tells them apart.
        return 31 * season + episode;
    }
}
