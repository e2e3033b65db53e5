/*
 * Presenter-side type that binds a SourceView for grouped categories.
 */
package se.ixdelio.settings.sources;

import se.ixdelio.model.catalog.GroupedCategory;

public interface SourcesView extends ItemsBinder<GroupedCategory, SourceView> {
}
