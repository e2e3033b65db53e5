/*
 * Base fragment for a poster grid with a side navigation drawer. It wires up a toolbar, a drawer
 * toggle, a grid RecyclerView and progress and status views, and turns each SearchState passed to
 * setState into what the grid shows. Two presenters, built in onAttach on the application's shared
 * SearchModel, are attached to this fragment from onStart to onStop. Scrolling near the end asks
 * the connection presenter for another page, gated by the canLoadMore flag, which setState sets
 * again once a state is neither loading nor failed. Drawer items in group 1 open the index and
 * filter dialogs; ungrouped items run only after the drawer has finished closing.
 */
package se.ixdelio.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;


import dp.ws.popcorntime.R;
import se.ixdelio.GridSpacingItemDecoration;
import se.ixdelio.ServiceComponent;
import se.ixdelio.config.StatsReporter;
import se.ixdelio.remoteconfig.VpnConfig;
import se.ixdelio.settings.DeviceType;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.catalog.filters.FilterGroup;
import se.ixdelio.mobile.catalog.filters.ValueFilter;
import se.ixdelio.mobile.paging.LimitedProvider;
import se.ixdelio.mobile.ui.adapters.PosterAdapter;
import se.ixdelio.navigation.Navigator;
import se.ixdelio.settings2.Callback;
import se.ixdelio.settings2.Reporter;
import se.ixdelio.settings.presenter.ConnectionHost;
import se.ixdelio.settings.presenter.ConnectionPresenter;
import se.ixdelio.settings.presenter.ConnectionView;
import se.ixdelio.settings.presenter.SettingsHost;
import se.ixdelio.settings.presenter.SettingsPresenter;
import se.ixdelio.settings.presenter.SettingsView;
import se.ixdelio.core.filter.Filter;
import se.ixdelio.store.filter.FilterValue;
import se.ixdelio.store.search.Provider;
import se.ixdelio.store.search.SearchModel;
import se.ixdelio.store.search.SearchState;

public abstract class BaseDrawerFragment extends Fragment implements Navigator, ConnectionHost, SettingsHost,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onViewCreated along with the other view fields, so the drawer helpers below must not
     * run before the view exists.
     */
    protected DrawerLayout drawer;

    /**
     * One dp in pixels, scaled up on TV. It is used as the grid spacing and is also handed to the
     * adapter.
     */
    private int dividerSize;

    protected RecyclerView recyclerView;

    private ProgressBar progressBar;

    private TextView statusView;

    private GridLayoutManager layoutManager;

    protected ViewGroup drawerPanel;

    protected NavigationView navigationView;

    private ActionBarDrawerToggle drawerToggle;

    /**
     * Last value given to setQuery; MainFragment writes it back into its search view whenever the
     * options menu is prepared.
     */
    protected String query;

    /**
     * Provider chosen in setOptions. Its filter groups build the drawer menu and are searched in
     * onNavigationItemSelected, so it has to be set before a filter item can be tapped.
     */
    protected LimitedProvider category;

    /**
     * Created once per fragment instance and set on the new RecyclerView each time onViewCreated
     * runs.
     */
    private final PosterAdapter adapter = new PosterAdapter();

    private SettingsView settingsPresenter;

    private ConnectionView connectionPresenter;

    /**
     * Lets the scroll listener send one page request at a time. It is cleared when a request is
     * sent and by any loading or failed state, and set again by a finished, error-free state.
     */
    private boolean canLoadMore = true;

    /**
     * Extra top spacing in pixels for the first grid row. It is 0 here; MainFragment sets it to
     * the height of the bars that overlay the grid.
     */
    protected int topOffset;

    @Override
    public void onStart() {
        super.onStart();
        // Both presenters are created in onAttach, so this must run after attachment; these attaches
        // and the detaches in onStop have to stay paired, or the fragment stays registered after it
        // is gone.
        connectionPresenter.attach(BaseDrawerFragment.this);
        settingsPresenter.attach(BaseDrawerFragment.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        connectionPresenter.detach(BaseDrawerFragment.this);
        settingsPresenter.detach(BaseDrawerFragment.this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context must implement ServiceComponent, or this cast throws
        // ClassCastException; both presenters are built on the same SearchModel.
        final SearchModel dataStore = ((ServiceComponent) context.getApplicationContext()).getSearchModel();
        connectionPresenter = new ConnectionPresenter(dataStore);
        settingsPresenter = new SettingsPresenter(dataStore);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        drawer = view.findViewById(R.id.drawer_layout);
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recycler);
        progressBar = view.findViewById(R.id.progress);
        statusView = view.findViewById(R.id.status);
        drawerPanel = drawer.findViewById(R.id.drawer);
        navigationView = view.findViewById(R.id.navigation);
        // The placeholder icons keep their own colours.
        navigationView.setItemIconTintList(null);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The starting span count comes from the current orientation (3 in portrait, 5 otherwise),
        // and onConfigurationChanged updates it later.
        layoutManager = new GridLayoutManager(getContext(), getSpanCount(getResources().getConfiguration())) {
            @Override
            public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler,
                                            RecyclerView.State state) {
                // Moving focus left out of the grid toggles the navigation drawer
                if (View.FOCUS_LEFT == direction) {
                    if (drawer.isDrawerOpen(drawerPanel)) {
                        drawer.closeDrawer(drawerPanel);
                    } else {
                        drawer.openDrawer(drawerPanel);
                        navigationView.requestFocus(View.FOCUS_DOWN);
                    }
                }

                return super.onFocusSearchFailed(focused, direction, recycler, state);
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        // Converts 1 dp to pixels and truncates the result: a display density of 2.75 gives 2.75,
        // which becomes 2 px.
        dividerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
                .getDisplayMetrics());
        // On TV the spacing is multiplied by an integer resource factor; for example, 2 px with a
        // factor of 3 becomes 6 px.
        if (((ComponentProvider) getActivity().getApplication()).getPrimaryComponent()
                .getDeviceProfile()
                .get() == DeviceType.TV) {
            dividerSize *= getResources().getInteger(R.integer.tv_divider_width_koef);
        }
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(dividerSize) {
            @Override
            protected int spacingFor(int spanCount, int column, int position) {
                // Positions below spanCount are the first row, so topOffset is added to the first
                // row only.
                return (position >= spanCount ? 0 : topOffset) + super.spacingFor(spanCount, column, position);
            }
        });

        // Gets the display, span count and spacing. onConfigurationChanged repeats this call so
        // these values stay in step with the layout manager.
        adapter.setDisplaySize(getActivity().getWindowManager().getDefaultDisplay(), layoutManager.getSpanCount(), dividerSize);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new InfiniteScrollListener());

        // Passes 0 for both the open and the close accessibility description resources.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawer, toolbar, 0, 0);
        drawer.addDrawerListener(drawerToggle);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Brings the toolbar's drawer indicator in line with the drawer's open or closed state
        // once that state has been restored.
        drawerToggle.syncState();
    }

    /**
     * Builds the item's subtitle from the group's selected values, in group order, joined by ", ".
     * A ValueFilter shows its string resource; any other value shows its raw value. Selected A and
     * B give "A, B", and nothing selected shows "None". The item's action view must contain
     * R.id.subtitle.
     */
    protected void updateFilterMenuItem(FilterGroup group, MenuItem item) {
        StringBuilder label = new StringBuilder();
        for (FilterValue value : group.getValues()) {
            if (group.isSelected(value)) {
                if (label.length() > 0) {
                    label.append(", ");
                }
                if (value instanceof ValueFilter) {
                    label.append(getString(((ValueFilter) value).getNameRes()));
                } else {
                    label.append(value.getValue());
                }
            }
        }
        ((TextView) item.getActionView().findViewById(R.id.subtitle)).setText(label.length() > 0 ? label.toString()
                : "None");
    }

    /**
     * Maps a state onto the spinner, the status text, the adapter and the paging flag. Loading
     * with no items clears the grid and shows the spinner, while loading with items keeps them on
     * screen. An error with no items shows the no-connection text; an error with items leaves the
     * grid as it is. Success with no items shows the no-result text and records a stat; otherwise
     * the new items replace the adapter's list.
     */
    @Override
    public void setState(SearchState state) {
        if (state.isLoading()) {
            canLoadMore = false;
            if (state.getItems().isEmpty()) {
                adapter.setItems(null);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            if (state.getError() != null) {
                canLoadMore = false;
                if (state.getItems().isEmpty()) {
                    adapter.setItems(null);
                    showStatusText(R.string.no_connection);
                    // Returns early so the status text just shown is not hidden by the
                    // showStatusText(0) at the end.
                    return;
                }
            } else {
                // Set before the empty check, so an empty result also allows another page request.
                canLoadMore = true;
                if (state.getItems().isEmpty()) {
                    adapter.setItems(null);
                    showStatusText(R.string.no_result_found);
                    StatsReporter.StatsCounters.recordSearchNoResult();
                    return;
                } else {
                    adapter.setItems(state.getItems());
                }
            }
        }
        // Every path that reaches this line hides the status text.
        showStatusText(0);
    }

    /**
     * Closes the drawer, then refreshes the subtitle of the drawer item whose id is the group's
     * title resource, which is the id MainFragment gives filter items. A filter that is not a
     * group only closes the drawer.
     */
    @Override
    public void onFilterChanged(Filter filter) {
        if (drawer.isDrawerOpen(drawerPanel)) {
            drawer.closeDrawer(drawerPanel);
        }
        if (filter instanceof FilterGroup) {
            final MenuItem menuItem = navigationView.getMenu().findItem(((FilterGroup) filter).getTitleRes());
            if (menuItem != null) {
                updateFilterMenuItem((FilterGroup) filter, menuItem);
            }
        }
    }

    /**
     * Only closes the drawer and stores the selected provider as the category; the cast throws if
     * the provider is not a LimitedProvider. MainFragment calls this first and then rebuilds the
     * menu from the category.
     */
    @Override
    public void setOptions(Provider[] options, Provider selected) {
        if (drawer.isDrawerOpen(drawerPanel)) {
            drawer.closeDrawer(drawerPanel);
        }
        category = (LimitedProvider) selected;
    }

    /**
     * For the hardware Menu key, toggles the drawer just as moving focus left out of the grid
     * does. It returns true only for KEYCODE_MENU, so other keys go on to the caller.
     */
    public boolean handleMenuKey(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            if (drawer.isDrawerOpen(drawerPanel)) {
                drawer.closeDrawer(drawerPanel);
            } else {
                drawer.openDrawer(drawerPanel);
                navigationView.requestFocus(View.FOCUS_DOWN);
            }
            return true;
        }
        return false;
    }

    /**
     * Group 1 holds the index entry and the filter groups; group Menu.NONE holds the fixed items
     * handled by onDrawerItemSelected. Items in any other group are not consumed.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (1 == item.getGroupId()) {
            final int itemId = item.getItemId();
            // 111 is the index entry, the other items of this group are filter groups
            if (111 == itemId) {
                ProviderDialogFragment.showDialog(getParentFragmentManager(), "index_dialog");
            } else {
                // A filter item's id is its group's title resource, so this loop finds the group
                // the item was built from; if none matches, no dialog opens. Every filter of the
                // category must be a FilterGroup for the cast below.
                final Filter[] filters = category.getGroups();
                for (Filter tmp : filters) {
                    FilterGroup group = (FilterGroup) tmp;
                    if (itemId == group.getTitleRes()) {
                        FilterSelectDialogFragment.show(getParentFragmentManager(), "filter_dialog", tmp);
                        break;
                    }
                }
            }
            return true;
        } else if (item.getGroupId() == Menu.NONE) {
            final int itemId = item.getItemId();
            if (drawer.isDrawerOpen(drawerPanel)) {
                // Runs the action only after the drawer has finished closing. The listener removes
                // itself, so later closes don't repeat the action.
                drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        drawer.removeDrawerListener(this);
                        onDrawerItemSelected(itemId);
                    }
                });
                drawer.closeDrawer(drawerPanel);
            } else {
                onDrawerItemSelected(itemId);
            }
            return true;
        }
        return false;
    }

    /**
     * Hands navigation to the hosting activity, and returns false when that activity is not a
     * Navigator.
     */
    @Override
    public boolean navigate(Class<?> clazz, Object... args) {
        return getActivity() instanceof Navigator && ((Navigator) getActivity()).navigate(clazz, args);
    }

    /**
     * Portrait gives 3 columns; landscape or an undefined orientation gives 5. Subclasses may
     * override this.
     */
    protected int getSpanCount(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
    }

    @Override
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Handles the fixed ids MainFragment gives its ungrouped items: 1 opens favorites, 2
     * notifications and 3 downloads, while 4 and 5 go through navigate, and 5 also reports a VPN
     * event. Any other id does nothing.
     */
    protected void onDrawerItemSelected(int itemId) {
        Intent intent;
        switch (itemId) {
            case 1:
                intent = new Intent(getContext(), FavoritesActivity.class);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(getContext(), NotificationsActivity.class);
                startActivity(intent);
                break;
            case 3:
                DownloadsActivity.start(getContext());
                break;
            case 4:
                navigate(Callback.class);
                break;
            case 5:
                StatsReporter.reportVpnEvent("vpn_options_click");
                navigate(Reporter.class);
                break;
        }
    }

    /**
     * Ignores null or empty queries; otherwise it hands the query to the connection presenter and
     * counts a search.
     */
    protected final void search(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        getConnectionPresenter().setQuery(query);
        StatsReporter.StatsCounters.recordSearch();
    }

    /**
     * Recomputes the span count for the new configuration, sends the new values to the adapter and
     * rebinds every item. For example, turning to landscape changes the grid from 3 to 5 columns.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        drawerToggle.onConfigurationChanged(configuration);
        layoutManager.setSpanCount(getSpanCount(configuration));
        adapter.setDisplaySize(getActivity().getWindowManager().getDefaultDisplay(), layoutManager.getSpanCount(), dividerSize);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    /**
     * A value of 0 clears and hides the status view; any other value is shown as a string
     * resource.
     */
    private void showStatusText(int resId) {
        if (resId == 0) {
            statusView.setText(null);
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setText(resId);
            statusView.setVisibility(View.VISIBLE);
        }
    }

    public final SettingsView getSettingsPresenter() {
        return settingsPresenter;
    }

    public final ConnectionView getConnectionPresenter() {
        return connectionPresenter;
    }

    /**
     * True only when the remote config has a vpn section whose providers array is non-null and has
     * at least one entry.
     */
    protected boolean hasVpnOption() {
        VpnConfig vpnConfig = ((ComponentProvider) getActivity().getApplication()).getPrimaryComponent()
                .getApiConfig().get().vpn;
        if (vpnConfig == null) {
            return false;
        }
        String[] providers = vpnConfig.providers;
        if (providers == null || providers.length <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns whether it closed the drawer, so the caller can tell whether the event was used.
     */
    public boolean closeDrawerIfOpen() {
        if (drawer.isDrawerOpen(drawerPanel)) {
            drawer.closeDrawer(drawerPanel);
            return true;
        }
        return false;
    }

    /**
     * Requests the next page while scrolling down, once the last visible item is within one row of
     * the end of the list.
     */
    private class InfiniteScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (canLoadMore && dy > 0) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // With 30 items and the last visible position at 26, remaining is 30 - 27 = 3;
                // with 3 columns, 3 <= 3 triggers a load.
                final int remaining = layoutManager.getItemCount() - (layoutManager.findLastVisibleItemPosition() + 1);
                if (remaining <= layoutManager.getSpanCount()) {
                    // Cleared before the request, so further scroll events send nothing until
                    // setState allows it again.
                    canLoadMore = false;
                    getConnectionPresenter().load(false);
                }
            }
        }
    }
}
