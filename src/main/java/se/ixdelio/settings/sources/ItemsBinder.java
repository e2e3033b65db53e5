/*
 * Ties a category type to its items view for presenters, adding no methods to ViewHost.
 */
package se.ixdelio.settings.sources;

import se.ixdelio.model.catalog.Category;
import se.ixdelio.mvp.ViewHost;

public interface ItemsBinder<T extends Category, V extends ItemsView<T>> extends ViewHost<V> {
}
