/*
 * Dialog listing the search model's LimitedProvider entries, one per distinct title, with the
 * current provider preselected. Tapping an entry makes it the model's provider and closes the
 * dialog. Providers of other types are not listed.
 */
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

public final class ProviderDialogFragment extends androidx.fragment.app.DialogFragment {

    public static void showDialog(androidx.fragment.app.FragmentManager fm, String tag) {
        androidx.fragment.app.DialogFragment fragment = (androidx.fragment.app.DialogFragment) fm.findFragmentByTag(tag);
        if (fragment == null) fragment = new ProviderDialogFragment();
        // A fragment already added under the tag is not shown again.
        if (fragment.isAdded()) return;

        fragment.show(fm, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

        builder.setCancelable(isCancelable());
        builder.setTitle(R.string.index);

        final SearchModel model = ((ServiceComponent) getActivity().getApplication()).getSearchModel();
        // Null when the current provider is not a LimitedProvider, so nothing is preselected.
        final LimitedProvider selected = model.getProvider() instanceof LimitedProvider ? (LimitedProvider) model.getProvider() : null;
        Provider[] providers = model.getProviders();
        final List<LimitedProvider> limiteds = new ArrayList<>();
        Set<Object> unique = new LinkedHashSet<>();
        for (Provider provider : providers) {
            // Keeps the first provider for each title, in getProviders order; later providers with
            // a repeated title are dropped.
            if (provider instanceof LimitedProvider && unique.add(((LimitedProvider) provider).getTitle()))
                limiteds.add((LimitedProvider) provider);
        }
        CharSequence[] labels = new CharSequence[limiteds.size()];
        int checkedItem = -1;
        for (int i = 0; i < labels.length; i++) {
            LimitedProvider provider = limiteds.get(i);
            labels[i] = getString(provider.getTitle());
            // Example: titles A, B, A give the labels A, B; if the current provider has title A,
            // checkedItem ends at 0. With no match it stays -1.
            if (selected == null || selected.getTitle() != provider.getTitle()) continue;
            checkedItem = i;
        }

        builder.setSingleChoiceItems(labels, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes limiteds, which was built in the same order as labels.
                model.setProvider(limiteds.get(which));
                dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
