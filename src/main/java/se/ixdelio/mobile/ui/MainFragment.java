/*
 * Main screen built on BaseDrawerFragment. It fills the drawer header with the version and with
 * site and social buttons taken from the remote config, and lets the toolbar and tab strip overlay
 * the grid. Each setOptions call rebuilds the drawer menu (index entry, one item per filter group,
 * then the fixed items) and the tabs for the providers sharing the category's group. The search
 * action view submits through search(), collapsing it clears the query, and setQuery expands it
 * again with the stored text.
 */
package se.ixdelio.mobile.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.tabs.TabLayout;

import dp.ws.popcorntime.R;
import se.ixdelio.viewmodel.Mode;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.remoteconfig.TvshowUpdateNotifyConfig;
import se.ixdelio.model.share.ShareMenuButtonConfig;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.catalog.filters.FilterGroup;
import se.ixdelio.mobile.paging.LimitedProvider;
import se.ixdelio.settings2.Handler2;
import se.ixdelio.settings2.Observer;
import se.ixdelio.core.filter.Filter;
import se.ixdelio.store.search.Provider;

public final class MainFragment extends BaseDrawerFragment implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;

    private MenuItem searchMenuItem;

    private SearchView searchView;

    private Button siteButton;

    private ImageButton facebookButton;

    private ImageButton twitterButton;

    private ImageButton youtubeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_main, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The config is read once here, and the header click handlers below keep this same
        // RemoteConfig object.
        final RemoteConfig config = ((ComponentProvider) getContext().getApplicationContext()).getPrimaryComponent()
                .getApiConfig()
                .get();
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_header_version)).setText(getString(R.string.version) + " 3.6.9");
        siteButton = navigationView.getHeaderView(0).findViewById(R.id.nav_header_site);
        siteButton.setText(config.siteUrl.replaceAll("https://www.|http://www.|https://|http://", "www."));
        siteButton.setOnClickListener(new PresenterItemClickListener(this, config));
        facebookButton = navigationView.getHeaderView(0).findViewById(R.id.nav_header_facebook);
        facebookButton.setOnClickListener(v -> onFacebookClick(config, v));
        twitterButton = navigationView.getHeaderView(0).findViewById(R.id.nav_header_twitter);
        twitterButton.setOnClickListener(v -> onTwitterClick(config, v));
        youtubeButton = navigationView.getHeaderView(0).findViewById(R.id.nav_header_youtube);
        youtubeButton.setOnClickListener(v -> onYoutubeClick(config, v));
        tabLayout = view.findViewById(R.id.tabs);
        // Starts from two action bar heights, which leaves room for the toolbar and the tab strip
        // above the grid.
        topOffset = getResources().getDimensionPixelSize(R.dimen.action_bar_height) * 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Looks up the platform status bar height by name; the height stays 0 when the lookup
            // fails.
            final int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            final int height = (resourceId > 0) ? getResources().getDimensionPixelSize(resourceId) : 0;
            // The status bar height is added to the offset and applied as top padding or margin to
            // the toolbar, tabs and drawer header. For example, 56 px bars and a 24 px status bar
            // give a topOffset of 56*2+24 = 136.
            if (height > 0) {
                topOffset += height;
                view.findViewById(R.id.toolbar_container).setPadding(0, height, 0, 0);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tabLayout.getLayoutParams();
                marginLayoutParams.topMargin += height;
                tabLayout.setLayoutParams(marginLayoutParams);
                navigationView.getHeaderView(0).setPadding(0, height, 0, 0);
            }
        }
        final View contentLayout = view.findViewById(R.id.content);
        final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        // The negative margin pulls the content up under the bars by topOffset, and the grid's
        // spacing decoration pushes the first row back down by the same amount.
        marginLayoutParams.topMargin = -topOffset;
        contentLayout.setLayoutParams(marginLayoutParams);
        // Keeps the app bar drawn above the content that now overlaps it.
        view.findViewById(R.id.ab_layout).bringToFront();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
        searchMenuItem = menu.findItem(R.id.main_search);
        // Expanding search closes the drawer; collapsing it sends a null query to the connection
        // presenter.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                drawer.closeDrawer(drawerPanel);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                getConnectionPresenter().setQuery(null);
                return true;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // setQuery below relies on this field, which is filled each time the menu is prepared.
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getString(R.string.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Typing alone does nothing; only a submit starts a search.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                searchView.clearFocus();
                return true;
            }
        });
        // Writes the stored query back, so an ongoing search shows again in the expanded search
        // view.
        setQuery(query);
    }

    /**
     * Only tabs tagged with a Provider change the selection; every tab built in setOptions has
     * one.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getTag() != null && tab.getTag() instanceof Provider) {
            getSettingsPresenter().setSelection((Provider) tab.getTag());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Tapping the current tab again triggers a load on the connection presenter instead of a
     * change of selection.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        getConnectionPresenter().load(true);
    }

    @Override
    public void setOptions(Provider[] options, Provider selected) {
        super.setOptions(options, selected);
        // Outside FULL mode the site and social buttons are hidden, as are the downloads and vpn
        // menu items.
        final boolean full = ((ComponentProvider) getActivity().getApplication()).getPrimaryComponent()
                .getMode()
                .get() == Mode.FULL;
        siteButton.setVisibility(full ? View.VISIBLE : View.GONE);
        facebookButton.setVisibility(full ? View.VISIBLE : View.GONE);
        twitterButton.setVisibility(full ? View.VISIBLE : View.GONE);
        youtubeButton.setVisibility(full ? View.VISIBLE : View.GONE);

        Menu menu = navigationView.getMenu();
        // The menu is rebuilt from scratch on every call, so no items from a previous category
        // remain.
        menu.clear();

        // Group 1, id 111 is the index entry that onNavigationItemSelected checks for; its
        // subtitle shows the category's group.
        MenuItem item = menu.add(1, 111, Menu.NONE, null);
        item.setActionView(R.layout.item_view_navigation_two_line);
        ((TextView) item.getActionView().findViewById(R.id.icon)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cinema, 0, 0, 0);
        ((TextView) item.getActionView().findViewById(R.id.title)).setText(R.string.index);
        ((TextView) item.getActionView().findViewById(R.id.subtitle)).setText(category.getGroup());
        Filter[] filters = category.getGroups();
        for (Filter filter : filters) {
            if (filter instanceof FilterGroup) {
                FilterGroup group = (FilterGroup) filter;
                // The group's title resource also serves as the item id, which is how
                // onFilterChanged and onNavigationItemSelected find the item again.
                item = menu.add(1, group.getTitleRes(), Menu.NONE, null);
                item.setActionView(R.layout.item_view_navigation_two_line);
                ((TextView) item.getActionView().findViewById(R.id.icon)).setCompoundDrawablesWithIntrinsicBounds(group.getIconRes(),
                        0,
                        0,
                        0);
                ((TextView) item.getActionView().findViewById(R.id.title)).setText(group.getTitleRes());
                updateFilterMenuItem(group, item);
            }
        }
        // Fixed items use ids 1 to 5, matching the switch in onDrawerItemSelected. Notifications
        // appear only when remote config enables them, and vpn only when hasVpnOption returns
        // true.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.favorites).setIcon(R.drawable.ic_heart);
        final TvshowUpdateNotifyConfig tvshowUpdateNotifyConfig = ((ComponentProvider) getActivity().getApplication()).getPrimaryComponent().getApiConfig().get().tvshowUpdateNotify;
        if (tvshowUpdateNotifyConfig != null && tvshowUpdateNotifyConfig.enabled) {
            menu.add(Menu.NONE, 2, Menu.NONE, R.string.notifications).setIcon(R.drawable.ic_notifications);
        }
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.downloads).setIcon(R.drawable.ic_download).setVisible(full);
        menu.add(Menu.NONE, 4, Menu.NONE, R.string.settings).setIcon(R.drawable.ic_settings);
        if (hasVpnOption()) {
            menu.add(Menu.NONE, 5, Menu.NONE, R.string.vpn).setIcon(R.drawable.ic_vpn_option_globe).setVisible(full);
        }

        tabLayout.removeAllTabs();
        // The listener is off while tabs are added, so selecting the matching tab does not call
        // onTabSelected and send the selection back to the settings presenter.
        tabLayout.removeOnTabSelectedListener(this);
        for (Provider tmp : options) {
            // Only providers of the same group as the current category get a tab.
            if (tmp instanceof LimitedProvider && ((LimitedProvider) tmp).getGroup() == category.getGroup()) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setTag(tmp);
                tab.setText(((LimitedProvider) tmp).getLabel());
                tabLayout.addTab(tab, tmp.equals(selected));
            }
        }
        tabLayout.addOnTabSelectedListener(MainFragment.this);
    }

    @Override
    public void setQuery(String query) {
        super.setQuery(query);
        // Does nothing before the menu exists or for an empty query; onPrepareOptionsMenu applies
        // the stored query later.
        if (!(searchMenuItem == null || TextUtils.isEmpty(query))) {
            if (!searchMenuItem.isActionViewExpanded()) {
                searchMenuItem.expandActionView();
            }
            // Passing false sets the text without submitting it, so no new search starts.
            searchView.setQuery(query, false);
            searchView.clearFocus();
        }
    }

    /**
     * Each header handler navigates to the Observer class with the matching URL from the config
     * captured in onViewCreated.
     */
    public void onSiteClick(RemoteConfig config, View view) {
        navigate(Observer.class, config.siteUrl);
    }

    public void onYoutubeClick(RemoteConfig config, View view) {
        navigate(Observer.class, config.youtubeUrl);
    }

    public void onTwitterClick(RemoteConfig config, View view) {
        navigate(Observer.class, config.twitterUrl);
    }

    public void onFacebookClick(RemoteConfig config, View view) {
        navigate(Observer.class, config.facebookUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Navigates only when the share config has a menu button entry, but the item is consumed
        // either way.
        if (item.getItemId() == R.id.main_share) {
            final ShareMenuButtonConfig shareMenuButtonConfig = ((ComponentProvider) getContext().getApplicationContext()).getPrimaryComponent().getShareConfig().get().menuShareButton;
            if (shareMenuButtonConfig != null) {
                navigate(Handler2.class, "menu_share_button_main_screen_tag", shareMenuButtonConfig.shareText);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does the same share navigation as the menu item, but closes the drawer first and does
     * nothing when no share button is configured.
     */
    public void onShareClick(View view) {
        final ShareMenuButtonConfig shareMenuButtonConfig = ((ComponentProvider) getContext().getApplicationContext()).getPrimaryComponent().getShareConfig().get().menuShareButton;
        if (shareMenuButtonConfig != null) {
            if (drawer.isDrawerOpen(drawerPanel)) {
                drawer.closeDrawer(drawerPanel);
            }
            navigate(Handler2.class, "menu_share_button_main_screen_tag", shareMenuButtonConfig.shareText);
        }
    }

}
