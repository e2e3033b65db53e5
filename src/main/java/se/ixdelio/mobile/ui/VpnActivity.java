/*
 * Builds the list of VPN apps once, from the remote config, in onCreate. After that it redraws
 * every row from the shared VPN state each time that state arrives. The packages list and the
 * adapter rows keep the same order, so a tapped position maps straight back to its package name.
 * choose does not use the row text: it reads the current state again to decide between connecting
 * and opening the store.
 */
package se.ixdelio.mobile.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dp.ws.popcorntime.R;
import se.ixdelio.WindowUtils;
import se.ixdelio.api.vpn.VpnClient;
import se.ixdelio.base.api.AppApi;
import se.ixdelio.mobile.AppComponents;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.remoteconfig.VpnConfig;
import se.ixdelio.viewmodel.VpnState;

/**
 * The VPN screen: the config's notice and its VPN apps with their status. Picking an app that
 * reports itself makes it the chosen VPN and asks it to connect; any other app opens its install
 * page, in the browser where the config says so.
 */
public final class VpnActivity extends BaseLocalizedActivity {

    /**
     * Package names in config order; show adds one row per entry in this order, which keeps
     * adapter positions and indexes into this list the same.
     */
    private final List<String> packages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private AppComponents components;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_vpn);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.vpn);

        // The application must implement ComponentProvider, or this cast throws.
        components = ((ComponentProvider) getApplication()).getPrimaryComponent();
        VpnConfig config = components.getApiConfig().get().vpn;
        // Without a config or a notice, the layout's own title and text stay as they are.
        if (config != null && config.notice != null) {
            ((TextView) findViewById(R.id.title)).setText(WindowUtils.parseHtml(config.notice.title));
            ((TextView) findViewById(R.id.text1)).setText(WindowUtils.parseHtml(config.notice.text));
        }
        if (config != null && config.providers != null) {
            packages.addAll(Arrays.asList(config.providers));
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        // config is captured here for choose, which reads its browser flag only for packages
        // absent from the VPN state.
        list.setOnItemClickListener((parent, view, position, id) -> choose(packages.get(position), config));
        // show clears and rebuilds all rows from each VpnState it receives.
        getPresenterHost().observe(components.getVpnState(), this::show);
    }

    private void show(VpnState state) {
        adapter.clear();
        for (String name : packages) {
            VpnClient client = state.clients.get(name);
            // A package missing from the state is shown by its raw name as not installed; status 1
            // means connected, and every other value means disconnected.
            int status = client == null ? R.string.vpn_not_installed
                    : client.getStatus() == 1 ? R.string.vpn_connected : R.string.vpn_disconnected;
            adapter.add((client == null ? name : client.getLabel()) + " (" + getString(status) + ")");
        }
    }

    private void choose(String name, VpnConfig config) {
        // Reads the latest state rather than the row, so a client that appeared since the last
        // redraw is still treated as installed.
        VpnClient client = components.getVpnState().get().clients.get(name);
        if (client != null) {
            // The package name is stored as the state's serverAddress before the start request
            // goes to that client.
            components.getVpnState().update(state -> state.serverAddress = name);
            AppApi.sendVpnStart(this, client);
        } else {
            // vpnOpenBrowser picks the web store page; otherwise the market: link is used, which
            // goes to a store app.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((config.vpnOpenBrowser
                    ? "https://play.google.com/store/apps/details?id=" : "market://details?id=") + name)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
