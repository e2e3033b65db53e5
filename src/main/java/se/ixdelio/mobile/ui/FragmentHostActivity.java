/*
 * Provides a static helper that shows a DialogFragment under a tag, reusing a fragment of the
 * requested class or creating one by reflection.
 */
package se.ixdelio.mobile.ui;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class FragmentHostActivity extends androidx.appcompat.app.AppCompatDialogFragment {

    // Shows a dialog of the given class under the tag, reusing a matching fragment that is already there.
    public static <T extends DialogFragment> T showFragment(Class<T> clazz, FragmentManager fm, String tag, Bundle args) {
        // Returns null instead of showing once state is saved, because committing a fragment after
        // onSaveInstanceState throws.
        if (fm.isStateSaved()) {
            return null;
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null || !clazz.isInstance(fragment)) {
            try {
                // Needs a public no-argument constructor; any reflective failure makes the method
                // return null.
                fragment = clazz.newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        // A fragment that is already attached is not shown a second time, and the caller gets
        // null.
        if (fragment.isAdded()) {
            return null;
        }
        fragment.setArguments(args);
        T dialog = clazz.cast(fragment);
        if (dialog != null) {
            dialog.show(fm, tag);
        }
        return dialog;
    }
}
