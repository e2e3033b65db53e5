package se.ixdelio.mobile.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import dp.ws.popcorntime.R;
import se.ixdelio.ServiceComponent;
import se.ixdelio.store.search.Provider;
import se.ixdelio.store.search.SearchModel;
import se.ixdelio.mobile.paging.LimitedProvider;

/**
 * Single-choice list of the limited search providers; picking one makes it the model's provider.
 */
public final class ProviderDialogFragment extends androidx.fragment.app.DialogFragment {

    public static void show(androidx.fragment.app.FragmentManager fm, String tag) {
        androidx.fragment.app.DialogFragment fragment = (androidx.fragment.app.DialogFragment) fm.b(tag);
        if (fragment == null) fragment = new ProviderDialogFragment();
        // Shows nothing if the fragment under this tag is already added.
        if (fragment.K()) return;

        fragment.a(fm, tag);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        j(true);
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.a builder = new androidx.appcompat.app.AlertDialog.a(p());

        builder.a(t0());
        builder.b(R.string.index);

        final SearchModel model = ((ServiceComponent) i().getApplication()).getDataStore();
        final LimitedProvider selected = model.getProvider() instanceof LimitedProvider ? (LimitedProvider) model.getProvider() : null;
        Provider[] providers = model.getProviders();
        final List<LimitedProvider> limiteds = new ArrayList<>();
        Set<Object> unique = new LinkedHashSet<>();
        for (Provider provider : providers) {
            // Removes providers with duplicate titles, keeping the first one in its original
            // order.
            if (provider instanceof LimitedProvider && unique.add(((LimitedProvider) provider).getTitle()))
                limiteds.add((LimitedProvider) provider);
        }
        CharSequence[] labels = new CharSequence[limiteds.size()];
        int checkedItem = -1;
        for (int i = 0; i < labels.length; i++) {
            LimitedProvider provider = limiteds.get(i);
            labels[i] = a(provider.getTitle());
            // Titles are compared by reference, so the checked row only matches when both
            // providers hold the same title object.
            if (selected == null || selected.getTitle() != provider.getTitle()) continue;
            checkedItem = i;
        }

        builder.a(labels, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                model.setProvider(limiteds.get(which));
                p0();
            }
        });

        builder.a(android.R.string.cancel, null);

        return builder.a();
    }
}
