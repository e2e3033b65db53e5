/*
 * Alert dialog that offers to install an update package. show stores the package URI and app
 * version in the fragment arguments and displays the dialog under a tag, reusing a fragment found
 * by that tag and returning false when it is already added. The positive button opens the package
 * with an install intent and logs a notification-open event; the negative button only dismisses
 * the dialog.
 */
package se.ixdelio.mobile.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;

import dp.ws.popcorntime.R;
import se.ixdelio.mobile.AppComponents;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.settings2.update.UpdateView;
import se.ixdelio.store.update.UpdateInfo;

public final class UpdateDialogFragment extends DialogFragment implements UpdateView {

    public static boolean show(FragmentManager manager,String tag,UpdateInfo update) {
        // Looking up by tag prevents a second copy: when a dialog under this tag is already
        // attached, isAdded is true and false is returned without touching its arguments.
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(tag);

        if (dialog == null) {
            dialog = new UpdateDialogFragment();
        }

        if (!dialog.isAdded()) {
            // Both keys must be set before show, because onCreateDialog and onUpdateClick read
            // them back from the arguments.
            Bundle args = new Bundle(2);
            args.putString("uri",update.getUri());
            args.putString("app-version",update.getAppVersion());
            dialog.setArguments(args);
            dialog.show(manager,tag);
            return true;
        } else {
            return false;
        }
    }

    public void onUpdateClick(DialogInterface dialog,int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;

        // From Android N a file URI handed to another app throws FileUriExposedException, so the
        // path is wrapped in a content URI through the FileProvider authority and read permission
        // is granted; older versions pass the raw URI and start a new task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Only the path of the stored URI is used, so it must name a local file that the
            // provider's configured paths cover.
            data = FileProvider.getUriForFile(getActivity(),"dp.ws.popcorntime.provider",new File(Uri.parse(getArguments().getString("uri")).getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.parse(getArguments().getString("uri"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // The APK MIME type routes the intent to the system package installer.
        intent.setDataAndType(data,"application/vnd.android.package-archive");
        startActivity(intent);

        // Logging comes after startActivity, so if no activity handles the intent the exception it
        // throws skips the event.
        ComponentProvider provider = (ComponentProvider) getActivity().getApplicationContext();
        AppComponents components = provider.getPrimaryComponent();
        provider.getSecondaryComponent().getUpdateEvents().logStNotificationOpen(components.getApiConfig(),components.getExtState(),components.getVpnState());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.application_name);
        // The message joins the new-version text, the stored version and, on a second line, the
        // update prompt.
        builder.setMessage(getString(R.string.available_new_version) + " " + getArguments().getString("app-version") + "\n" + getString(R.string.update_now));
        builder.setPositiveButton(R.string.update,this::onUpdateClick);
        builder.setNegativeButton(R.string.later,null);

        return builder.create();
    }
}
