/*
 * Checked-change listener that forwards each toggle to the TvDetailsFragment's onSettingToggled,
 * along with the category, episode group and search result fixed at construction.
 */
package se.ixdelio.mobile.ui.tvdetails;

import android.widget.CompoundButton;

import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.SearchResult;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {

    private final TvDetailsFragment presenter;
    private final Category item;
    private final EpisodeGroup group;
    private final SearchResult filter;

    public SettingToggleListener(TvDetailsFragment presenter, Category item, EpisodeGroup group, SearchResult filter) {
        this.presenter = presenter;
        this.item = item;
        this.group = group;
        this.filter = filter;
    }

    /**
     * The three context values never change after construction, so a toggle bound to other values
     * needs its own listener.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.onSettingToggled(item, group, filter, buttonView, isChecked);
    }


}
