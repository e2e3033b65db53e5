/*
 * Shows a non-cancelable share popup whose title, text, button label, optional poster, share text
 * and tag travel in a Bundle written by putArguments and read back in onCreate. The static show
 * call opens it and bumps tracking counters, and onShow fills the layout and wires the button. A
 * click shares through the application's Navigator and then records the click with the share
 * manager. The modal tag is handled apart throughout: it is not retained, not dismissed on click,
 * and is closed through onShown.
 */
package se.ixdelio.mobile.ui.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentManager;

import dp.ws.popcorntime.R;
import se.ixdelio.WindowUtils;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.ui.FragmentHostActivity;
import se.ixdelio.app.Navigator;

public final class ShareDialogFragment extends FragmentHostActivity implements DialogInterface.OnShowListener {

    /**
     * Writes the six values under the keys onCreate reads; it builds both the initial arguments
     * and the saved state, so a key renamed here must be renamed in onCreate too.
     */
    private static void putArguments(Bundle outState, String title, String text, String buttonText, Uri poster, String shareText, String tag) {
        outState.putString("title", title);
        outState.putString("text", text);
        outState.putString("button", buttonText);
        outState.putParcelable("poster", poster);
        outState.putString("share_text", shareText);
        outState.putString("tag", tag);
    }

    public static void show(FragmentManager manager, String title, String text, String buttonText, Uri poster, String shareText, String tag) {
        Bundle args = new Bundle();
        putArguments(args, title, text, buttonText, poster, shareText, tag);

        // The tag serves both as the fragment manager tag and as the counter key; it must be
        // non-null, since equals is called on it below.
        showFragment(ShareDialogFragment.class, manager, tag, args);
        se.ixdelio.config.ShareTracker.ShareCounters.countTagOpened(tag);
        se.ixdelio.config.ShareTracker.ShareCounters.countTagStampOpen(tag);
        se.ixdelio.config.ShareTracker.ShareCounters.countTagClicked(tag);
        // Only the return-focus popup bumps the two extra counters.
        if(tag.equals("on_return_focus_share_popup_tag")) {
            se.ixdelio.config.ShareTracker.ShareCounters.countFalseShare();
            se.ixdelio.config.ShareTracker.ShareCounters.incrementMiscHit();
        }
    }

    private String title;
    private String text;
    private String buttonText;
    private Uri poster;
    private String shareText;
    private String tag;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog or its window can be absent, so the animation style is set only when both
        // exist.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.SecondLaunchDialogAnimation;
        }
    }

    public void onButtonClick(View v) {
        // Sharing is skipped when the application is not a Navigator, but the click is still
        // recorded below; a non-null poster picks the overload that also takes the image Uri.
        if (getActivity().getApplication() instanceof Navigator) {
            if (poster != null) {
                Navigator navigator = (Navigator) getActivity().getApplication();
                navigator.share(se.ixdelio.settings2.Handler2.class, tag, poster, shareText);
            } else {
                Navigator navigator = (Navigator) getActivity().getApplication();
                navigator.share(se.ixdelio.settings2.Handler2.class, tag, shareText);
            }
        }

        // The modal popup is not dismissed here; every other popup is
        if (tag.equals("modal_share_popup_tag")) {
            ((ComponentProvider) getActivity().getApplication()).getSecondaryComponent().getShareManager().markModalShareClicked();
        } else {
            ((ComponentProvider) getActivity().getApplication()).getSecondaryComponent().getShareManager().setShareClicked(tag);
            // Non-modal popups close after a click; the modal one stays open and is marked by
            // markModalShareClicked instead.
            dismiss();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is preferred over the arguments because onSaveInstanceState writes the same
        // keys; with neither present, every field stays null.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            title = args.getString("title");
            text = args.getString("text");
            buttonText = args.getString("button");
            poster = args.getParcelable("poster");
            shareText = args.getString("share_text");
            tag = args.getString("tag");
        }
        // Retained across configuration changes only for a known tag other than the modal one; a
        // null tag means nothing is retained.
        setRetainInstance(tag != null && !tag.equals("modal_share_popup_tag"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current fields so that a recreated instance rebuilds the same popup in
        // onCreate.
        putArguments(outState, title, text, buttonText, poster, shareText, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SecondLaunchDialog);
        // Back presses and outside taps do not close it; closing is left to dismiss calls such as
        // those in onButtonClick and onShown.
        builder.setCancelable(false);
        builder.setView(R.layout.view_share_media);

        Dialog dialog = builder.create();
        // Views are looked up in onShow, once the dialog is showing and its layout is in place.
        dialog.setOnShowListener(this);

        return dialog;
    }

    /**
     * The user came back after sharing from the modal popup: it has done its job and closes.
     */
    public void onShown() {
        // Allowing state loss lets the close go through even if state has already been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Each text goes through WindowUtils.parseHtml before display, and the button is wired
        // here so that clicks reach onButtonClick.
        AppCompatDialog alertDialog = (AlertDialog) dialog;
        TextView titleText = alertDialog.findViewById(R.id.title);
        titleText.setText(WindowUtils.parseHtml(title));
        TextView descText = alertDialog.findViewById(R.id.text);
        descText.setText(WindowUtils.parseHtml(text));
        Button shareButton = alertDialog.findViewById(R.id.share_btn);
        shareButton.setText(WindowUtils.parseHtml(buttonText));
        shareButton.setOnClickListener(new ShareButtonListener(this));
    }


}
