/*
 * Extends the items presentation for show categories with two more lists from the same
 * FilterState: episode groups and search results. attach runs the base wiring first, then seeds
 * and subscribes each extra holder. bindView applies the base holders before the two extra ones.
 * The extra subscriptions go into the inherited disposables, so the base detach clears them too.
 */
package se.ixdelio.settings.sources;

import androidx.annotation.NonNull;

import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.model.catalog.ShowCategory;
import se.ixdelio.store.SelectableArray;
import se.ixdelio.store.filter.FilterState;
import se.ixdelio.store.search.SearchModel;

public final class StreamsPresenter extends ItemsPresenter<ShowCategory, StreamsView> implements StreamsBinder {

    @NonNull private final SourcesHolder sourceHolder = new SourcesHolder();
    /**
     * Distinct from the base class's private subtitleHolder, which carries episodes; this one
     * carries search results to setSubtitles.
     */
    @NonNull private final SubtitlesHolder subtitleHolder2 = new SubtitlesHolder();

    public StreamsPresenter(@NonNull SearchModel searchModel, @NonNull FilterState source) {
        super(searchModel, source);
    }

    @Override
    protected void attach() {
        super.attach();
        // Seeded before subscribing, as in the base attach, so bindView has values before any
        // change arrives.
        sourceHolder.setValues(source.observeYears());
        disposables.add(source.observeYears().observeChanges().subscribe(new io.reactivex.functions.Consumer<SelectableArray<EpisodeGroup>>() {
            @Override
            public void accept(SelectableArray<EpisodeGroup> data) {
                sourceHolder.setValues(data);
            }
        }));
        subtitleHolder2.setValues(source.observeRatings());
        disposables.add(source.observeRatings().observeChanges().subscribe(new io.reactivex.functions.Consumer<SelectableArray<SearchResult>>() {
            @Override
            public void accept(SelectableArray<SearchResult> data) {
                subtitleHolder2.setValues(data);
            }
        }));
    }

    @Override
    protected void bindView(@NonNull StreamsView view) {
        // Base holders first, then the two extra lists.
        super.bindView(view);
        sourceHolder.apply(view);
        subtitleHolder2.apply(view);
    }

    /**
     * Passes groups and index straight through, so a null array reaches the view unchanged.
     */
    private final class SourcesHolder extends ArrayHolder<EpisodeGroup> {

        @Override
        public void apply(@NonNull StreamsView view) {
            view.setSources(values, offset);
        }
    }

    private final class SubtitlesHolder extends ArrayHolder<SearchResult> {

        @Override
        public void apply(@NonNull StreamsView view) {
            view.setSubtitles(values, offset);
        }
    }
}
