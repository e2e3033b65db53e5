/*
 * Items view for show categories that also takes episode groups as sources and search results as
 * subtitles, each with a selected index.
 */
package se.ixdelio.settings.sources;

import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.model.catalog.ShowCategory;

public interface StreamsView extends ItemsView<ShowCategory> {

    void setSubtitles(SearchResult[] subtitles, int index);

    void setSources(EpisodeGroup[] entries, int index);
}
