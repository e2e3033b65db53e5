/*
 * Handles SearchView close events by delegating them to MainTvFragment.dismissSearch.
 */
package se.ixdelio.mobile.ui;

import androidx.appcompat.widget.SearchView;

public final class SearchViewCloseListener implements SearchView.OnCloseListener {

    private final MainTvFragment controller;

    public SearchViewCloseListener(MainTvFragment controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onClose() {
        // The result is returned as is; for SearchView, true means the listener overrides the
        // default close behavior.
        return controller.dismissSearch();
    }
}
