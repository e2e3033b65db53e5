/*
 * Drives the TV main screen: a navigation drawer listing provider, downloads, notifications, VPN,
 * filter and site entries, a search view, three header buttons, and a list whose focus is tracked.
 * A global focus listener records the adapter position of whichever list child gains focus in
 * focusedIndex, and notes whether drawer focus sits on a view with no id or on the settings
 * button; handleMenuKey reads that note to close the drawer on a right D-pad press. setState seeds
 * focusedIndex with 0 after a finished load, and requestListFocus posts a deferred restore of that
 * position. setOptions rebuilds the drawer menu on every call, and onDrawerItemSelected maps the
 * chosen item id back to an action, resolving provider ids through menuItemsById.
 */
package se.ixdelio.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

import dp.ws.popcorntime.R;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.catalog.filters.FilterGroup;
import se.ixdelio.mobile.paging.LimitedProvider;
import se.ixdelio.store.search.SearchState;
import se.ixdelio.viewmodel.Mode;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.remoteconfig.TvshowUpdateNotifyConfig;

public final class MainTvFragment extends BaseDrawerFragment implements ViewTreeObserver.OnGlobalFocusChangeListener {

    /**
     * Adapter position to restore focus to; NO_POSITION means nothing pending.
     */
    private int focusedIndex = RecyclerView.NO_POSITION;
    /**
     * True while the drawer is open and focus rests on a view with no id or on the settings
     * button; it is recomputed on each global focus change, cleared when the drawer opens, and
     * read by handleMenuKey.
     */
    private boolean focusAtEdge;

    private SearchView searchView;
    private FloatingActionButton searchFab;
    private FloatingActionButton favoritesFab;
    private FloatingActionButton settingsFab;

    /**
     * Maps provider item ids 20 to 23 to the provider option each stands for; entries are written
     * on each setOptions call and a later option with the same id replaces the earlier one.
     */
    private HashMap<Integer,Object> menuItemsById = new HashMap<>();

    /**
     * Does nothing when the list has no layout manager or no position is pending; otherwise the
     * work is posted to a Handler on the current thread's looper, so it runs on a later pass and
     * not during this call.
     */
    private void requestListFocus(final RecyclerView list) {
        final RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        if (layoutManager != null && focusedIndex != RecyclerView.NO_POSITION) {
            new Handler().post(new AdapterRunnable(this,layoutManager));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the global focus listener registered in onViewCreated, so the view tree
        // observer stops calling this fragment once its view is gone.
        recyclerView.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_tv_main,container,false);
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Focus moves into the drawer when it opens, and focusAtEdge is reset until the
                // next focus change computes it again.
                drawerView.requestFocus(View.FOCUS_DOWN);
                focusAtEdge = false;
            }
        });
        searchView = (SearchView) view.findViewById(R.id.search);
        searchView.setOnCloseListener(new SearchViewCloseListener(this));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true on every keystroke means typing alone starts no search; only a
                // submitted query reaches search().
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                searchView.clearFocus();
                return true;
            }
        });
        // Order matters: ColorStateList uses the first state set the view matches, so focused,
        // pressed and selected take the accent colour, and the empty set at the end is the
        // fallback for every other state.
        int[][] states = new int[][] {
            new int[] { android.R.attr.state_focused },
            new int[] { android.R.attr.state_pressed },
            new int[] { android.R.attr.state_selected },
            new int[] {}
        };
        // Colours pair with the state sets above by index, so both arrays must keep the same
        // length and order.
        int[] colors = new int[] {
            Color.parseColor("#3497d9"),
            Color.parseColor("#3497d9"),
            Color.parseColor("#3497d9"),
            Color.parseColor("#1affffff")
        };
        // One tint instance is shared by all three header buttons.
        ColorStateList tint = new ColorStateList(states,colors);
        searchFab = (FloatingActionButton) navigationView.getHeaderView(0).findViewById(R.id.search_fab);
        searchFab.setOnClickListener(new ControllerViewClickListener(this));
        searchFab.setBackgroundTintList(tint);
        favoritesFab = (FloatingActionButton) navigationView.getHeaderView(0).findViewById(R.id.favorites_fab);
        favoritesFab.setOnClickListener(v1 -> onFavoritesClick(v1));
        favoritesFab.setBackgroundTintList(tint);
        settingsFab = (FloatingActionButton) navigationView.getHeaderView(0).findViewById(R.id.settings_fab);
        settingsFab.setOnClickListener(new ControllerClickListener(this));
        settingsFab.setBackgroundTintList(tint);
        // Registered here and removed in onDestroyView; onGlobalFocusChanged is the callback.
        recyclerView.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        recyclerView.setOnFocusChangeListener(new FocusChangeListener(this));
    }

    /**
     * Only gaining focus matters; each time the list receives focus a restore is attempted if a
     * position is still pending.
     */
    public void onListFocusChanged(View view,boolean hasFocus) {
        if (hasFocus) {
            requestListFocus((RecyclerView) view);
        }
    }

    /**
     * The pending index is cleared only when the row at that position is laid out and accepts
     * focus; if it is off screen findViewByPosition returns null and the index stays pending for
     * the next attempt.
     */
    public void focusSavedItem(RecyclerView.LayoutManager layoutManager) {
        final View view = layoutManager.findViewByPosition(focusedIndex);
        if (view != null && view.requestFocus()) {
            focusedIndex = RecyclerView.NO_POSITION;
        }
    }

    @Override
    public void setState(SearchState state) {
        super.setState(state);
        // Seeds the first row as the focus target only when nothing is pending and the state is a
        // finished load without error; for example, once results arrive focusedIndex goes from
        // NO_POSITION to 0 and a restore is posted.
        if (focusedIndex == RecyclerView.NO_POSITION && !state.isLoading() && state.getError() == null) {
            focusedIndex = 0;
            requestListFocus(recyclerView);
        }
    }

    @Override
    public void setOptions(se.ixdelio.store.search.Provider[] options,se.ixdelio.store.search.Provider selected) {
        super.setOptions(options,selected);

        int id;
        Menu menu = navigationView.getMenu();
        // The menu is emptied and rebuilt on every call, so item order follows the order of the
        // add calls below.
        menu.clear();
        for (se.ixdelio.store.search.Provider option : options) {
            // Only providers of the same group as the current category are listed.
            if (option instanceof LimitedProvider && ((LimitedProvider) option).getGroup() == category.getIndex()) {
                // Known provider names map to the fixed ids 20 to 23 that onDrawerItemSelected
                // checks; any other name gets 0 and no menu item.
                switch (((LimitedProvider) option).getName()) {
                    case "cinema-list":
                        id = 20; break;
                    case "cinema-shows":
                        id = 21; break;
                    case "anime-list":
                        id = 22; break;
                    case "anime-shows":
                        id = 23; break;
                    default:
                        id = 0;
                }
                if (id > 0) {
                    menu.add(Menu.NONE,id,Menu.NONE,((LimitedProvider) option).getLabel());
                }
                // Stored whether or not a menu item was added, so an option with an unrecognised
                // name is kept under key 0.
                menuItemsById.put(id,option);
            }
        }

        // Downloads (id 3) is added before the attachment check, so it appears even when the
        // activity or context is missing.
        menu.add(Menu.NONE,3,Menu.NONE,R.string.downloads);

        Activity activity = getActivity();
        Context context = getContext();

        // The rest needs the application component and a context for colours, so it is skipped
        // while getActivity or getContext returns null.
        if (activity != null && context != null) {
            RemoteConfig config = ((ComponentProvider) activity.getApplication()).getPrimaryComponent().getApiConfig().get();
            TvshowUpdateNotifyConfig tvshowUpdateNotifyConfig = config.tvshowUpdateNotify;
            if (tvshowUpdateNotifyConfig != null && tvshowUpdateNotifyConfig.enabled) {
                menu.add(Menu.NONE,2,Menu.NONE,R.string.notifications);
            }
            // The VPN item is added whenever hasVpnOption allows it and is only hidden outside
            // full mode, so id 5 stays in the menu either way.
            boolean fullMode = ((ComponentProvider) activity.getApplication()).getPrimaryComponent().getMode().get() == Mode.FULL;
            if (hasVpnOption()) {
                menu.add(Menu.NONE,5,Menu.NONE,R.string.vpn).setVisible(fullMode);
            }
            // Group 1 holds the two-line index item and the filter items; each gets a custom
            // action view whose title and subtitle TextViews are filled here.
            MenuItem item = menu.add(1,111,Menu.NONE,null);
            item.setActionView(R.layout.item_view_navigation_two_line_tv);
            TextView text = (TextView) item.getActionView().findViewById(R.id.title);
            text.setText(R.string.index);
            text.setTextColor(androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, R.color.v3_accent));
            ((TextView) item.getActionView().findViewById(R.id.subtitle)).setText(category.getIndex());

            // Only FilterGroup entries become items, each using its title resource as the item id
            // before it is handed to updateFilterMenuItem.
            for (se.ixdelio.core.filter.Filter filter : category.getGroups()) {
                if (filter instanceof FilterGroup) {
                    FilterGroup group = (FilterGroup) filter;
                    item = menu.add(1,group.getTitleRes(),Menu.NONE,null);
                    item.setActionView(R.layout.item_view_navigation_two_line_tv);
                    text = (TextView) item.getActionView().findViewById(R.id.title);
                    text.setText(group.getTitleRes());
                    text.setTextColor(androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, R.color.v3_accent));
                    updateFilterMenuItem(group,item);
                }
            }

            String siteUrl = config.siteUrl;
            if (!TextUtils.isEmpty(siteUrl) && fullMode) {
                // Longer prefixes first, so the whole scheme (and any "www.") is replaced
                siteUrl = siteUrl.replaceAll("https://www.|http://www.|https://|http://","www.");
                // Id 11 is the item onDrawerItemSelected answers by navigating with the site URL
                // read again from the config, not the shortened subtitle.
                item = menu.add(Menu.NONE,11,Menu.NONE,null);
                item.setActionView(R.layout.item_view_navigation_two_line_tv);
                text = (TextView) item.getActionView().findViewById(R.id.title);
                text.setText("VISIT US");
                text.setTextColor(androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, R.color.v3_accent));
                ((TextView) item.getActionView().findViewById(R.id.subtitle)).setText(siteUrl);
            }
        }
    }

    @Override
    public boolean handleMenuKey(int keyCode,KeyEvent event) {
        // A right press closes the drawer only while focusAtEdge is set; the key is passed to the
        // superclass in every case.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && focusAtEdge) {
            drawer.closeDrawer(drawerPanel);
        }
        return super.handleMenuKey(keyCode,event);
    }

    public void onSearchClick(View v) {
        // The drawer closes before the search view is touched, in both branches below.
        drawer.closeDrawer(drawerPanel);
        // If the search view is expanded it is opened for input, otherwise onActionViewExpanded()
        // runs on it instead.
        if (!searchView.isIconified()) {
            searchView.setIconified(false);
            return;
        }
        searchView.onActionViewExpanded();
    }

    public void onFavoritesClick(View v) {
        drawer.closeDrawer(drawerPanel);
        startActivity(new Intent(getContext(),FavoritesActivity.class));
    }

    public void onSettingsClick(View v) {
        drawer.closeDrawer(drawerPanel);
        navigate(se.ixdelio.settings2.Callback.class);
    }

    @Override
    protected void onDrawerItemSelected(int id) {
        // Id 101 runs the same search-opening branch as onSearchClick but leaves the drawer as it
        // is.
        if (101 == id) {
            if (!searchView.isIconified()) {
                searchView.setIconified(false);
            } else {
                searchView.onActionViewExpanded();
            }
            return;
        }
        // The config is read again here, so navigation receives the full site URL; nothing happens
        // while the fragment has no context.
        if (11 == id) {
            Context context = getContext();
            if (context != null) {
                RemoteConfig config = ((ComponentProvider) context.getApplicationContext()).getPrimaryComponent().getApiConfig().get();
                navigate(se.ixdelio.settings2.Observer.class,config.siteUrl);
            }
            return;
        }
        // A provider id changes the selection only when a provider is stored for it and its name
        // differs from the current selection's name, so picking the active provider does nothing;
        // all other ids go to the superclass.
        if (20 == id || 21 == id || 22 == id || 23 == id) {
            Object provider = menuItemsById.get(id);
            if (provider != null && !TextUtils.equals(((LimitedProvider) provider).getName(),getSettingsPresenter().getSelection().getName())) {
                getSettingsPresenter().setSelection((se.ixdelio.store.search.Provider) provider);
            }
        } else {
            super.onDrawerItemSelected(id);
        }
    }

    public boolean dismissSearch() {
        // Drops the active search by setting the presenter's query to null; the result is always
        // false.
        getConnectionPresenter().setQuery(null);
        return false;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus,View newFocus) {
        // Remembers the focused list position so focus can be restored later
        if (newFocus != null && recyclerView.equals(newFocus.getParent())) {
            // getChildAdapterPosition returns NO_POSITION for a child not bound to an adapter
            // position, which also cancels any pending restore.
            focusedIndex = recyclerView.getChildAdapterPosition(newFocus);
        }
        // Recomputed on every focus change: true only while the drawer is open and the newly
        // focused view has no id or is the settings button.
        focusAtEdge = drawer.isDrawerOpen(drawerPanel) && newFocus != null
                && (newFocus.getId() == View.NO_ID || settingsFab != null && newFocus.getId() == settingsFab.getId());

        // Inside the open drawer, a move from a view with no id straight to the favourites button
        // is redirected to the search button.
        if (drawer.isDrawerOpen(drawerPanel) && newFocus != null && oldFocus != null
                && searchFab != null && favoritesFab != null && oldFocus.getId() == View.NO_ID && newFocus.getId() == favoritesFab.getId()) {
            searchFab.requestFocus();
        }
    }

    @Override
    public boolean closeDrawerIfOpen() {
        // An expanded search is collapsed and its query cleared, returning true; the superclass
        // drawer handling runs only when the search view is already iconified.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            getConnectionPresenter().setQuery(null);
            return true;
        } else {
            return super.closeDrawerIfOpen();
        }
    }
}
