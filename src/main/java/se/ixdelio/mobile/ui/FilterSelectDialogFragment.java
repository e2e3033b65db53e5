/*
 * Dialog that lets the user pick values for one search filter, found by name among the search
 * provider's groups. show passes only the filter name in the arguments, and onCreate resolves it
 * to the Filter and its options. onCreateDialog then builds either a single-choice list that
 * applies on tap or a multi-choice list that applies on OK. When the name is missing or unmatched,
 * or the fragment is being restored from saved state, filter stays null and the dialog dismisses
 * itself.
 */
package se.ixdelio.mobile.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import se.ixdelio.ServiceComponent;
import se.ixdelio.core.filter.Filter;
import se.ixdelio.store.filter.FilterValue;
import se.ixdelio.mobile.catalog.filters.FilterGroup;
import se.ixdelio.mobile.catalog.filters.ValueFilter;

public final class FilterSelectDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Both stay null until onCreate finds the named filter; filters keeps the option order used
     * for the labels and indexes.
     */
    private Filter filter;
    private FilterValue[] filters;

    private void buildMultiChoice(androidx.appcompat.app.AlertDialog.Builder builder) {
        String[] labels = new String[filters.length];
        final boolean[] checked = new boolean[labels.length];
        for (int i = 0; i < checked.length; i++) {
            FilterValue option = filters[i];
            labels[i] = labelFor(option);
            checked[i] = filter.isSelected(option);
        }

        builder.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Only the shared array changes here, so cancelling leaves the filter as it was.
                checked[which] = isChecked;
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<FilterValue> selected = new ArrayList<>();
                for (int i = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        selected.add(filters[i]);
                    }
                }
                // Checked options go in list order; with none checked, an empty array is passed.
                filter.setSelected(selected.toArray(new FilterValue[selected.size()]));
            }
        });
    }

    public static void show(androidx.fragment.app.FragmentManager fm, String tag, Filter filter) {
        androidx.fragment.app.DialogFragment fragment = (androidx.fragment.app.DialogFragment) fm.findFragmentByTag(tag);
        if (fragment == null) fragment = new FilterSelectDialogFragment();
        // An existing fragment under the tag is reused, and one already added is left as is, so
        // the dialog is not shown twice.
        if (fragment.isAdded()) return;

        Bundle args = new Bundle(1);
        args.putString("filter_name", filter.getName());
        fragment.setArguments(args);
        fragment.show(fm, tag);
    }

    private String labelFor(FilterValue option) {
        // ValueFilter options show their string resource; other options show their raw value.
        return option instanceof ValueFilter ? getString(((ValueFilter) option).getNameRes()) : option.getValue();
    }

    private void buildSingleChoice(androidx.appcompat.app.AlertDialog.Builder builder) {
        String[] labels = new String[filters.length];
        int selected = -1;
        for (int i = 0; i < labels.length; i++) {
            FilterValue option = filters[i];
            labels[i] = labelFor(option);
            // Stays -1 when no option is selected; if several are selected, the last one is
            // preselected.
            if (filter.isSelected(option)) selected = i;
        }

        builder.setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                filter.setSelected(new FilterValue[]{filters[which]});
                // Single choice applies on the tap itself and closes, so it needs no OK button.
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restore from saved state returns here with filter null, which makes onCreateDialog
        // dismiss.
        if (savedInstanceState != null) return;
        setRetainInstance(true);

        String name = getArguments().getString("filter_name");
        if (TextUtils.isEmpty(name)) return;
        ServiceComponent component = (ServiceComponent) getActivity().getApplication();
        // The first group whose name matches wins.
        for (Filter item : (Filter[]) component.getSearchModel().getProvider().getGroups()) {
            if (name.equals(item.getName())) {
                filter = item;
                filters = item.getOptions().toArray(new FilterValue[item.getOptions().size()]);
                break;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());

        builder.setCancelable(isCancelable());

        if (filter != null) {
            builder.setTitle(filter instanceof FilterGroup ? getString(((FilterGroup) filter).getTitleRes()) : filter.getName());
            if (filter.isSingleChoice()) buildSingleChoice(builder);
            else buildMultiChoice(builder);
            builder.setNegativeButton(android.R.string.cancel, null);
        } else dismiss();

        return builder.create();
    }
}
