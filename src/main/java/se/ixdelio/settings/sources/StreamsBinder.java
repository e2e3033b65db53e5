/*
 * Presenter-side type that binds a StreamsView for show categories.
 */
package se.ixdelio.settings.sources;

import se.ixdelio.model.catalog.ShowCategory;

public interface StreamsBinder extends ItemsBinder<ShowCategory, StreamsView> {
}
