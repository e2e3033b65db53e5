/*
 * Items view narrowed to grouped categories, adding no methods.
 */
package se.ixdelio.settings.sources;

import se.ixdelio.model.catalog.GroupedCategory;

public interface SourceView extends ItemsView<GroupedCategory> {
}
