/*
 * Runs the shared items presentation for grouped categories. All binding and subscription logic
 * comes from ItemsPresenter, and nothing is added here.
 */
package se.ixdelio.settings.sources;

import androidx.annotation.NonNull;

import se.ixdelio.model.catalog.GroupedCategory;
import se.ixdelio.store.filter.FilterState;
import se.ixdelio.store.search.SearchModel;

public final class SourcesPresenter extends ItemsPresenter<GroupedCategory, SourceView> implements SourcesView {

    public SourcesPresenter(@NonNull SearchModel searchModel, @NonNull FilterState filter) {
        super(searchModel, filter);
    }
}
