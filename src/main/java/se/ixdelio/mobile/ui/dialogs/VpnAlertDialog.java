/*
 * Shows a retained, cancelable alert built from a custom layout. Its title, its two lines of text
 * and its activate button label come from the VPN alert section of the remote API config. onShow
 * fills the views and attaches their listeners, and it runs again after a configuration change
 * replaces the content view. Activate reports a stats event, navigates to Reporter and dismisses;
 * continue reports only when the callbacks allow it. The open, both clicks and a cancel are each
 * reported through StatsReporter.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import dp.ws.popcorntime.R;
import se.ixdelio.WindowUtils;
import se.ixdelio.config.StatsReporter;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.navigation.Navigator;
import se.ixdelio.remoteconfig.VpnAlertConfig;
import se.ixdelio.settings2.Reporter;

public final class VpnAlertDialog extends AppCompatDialogFragment implements DialogInterface.OnShowListener {

	/**
	 * Set only through showVpnAlert; it is held in a field and not in arguments, so it survives a
	 * configuration change only because the instance is retained.
	 */
	private VpnAlertCallbacks callbacks;

	/**
	 * Does nothing when the fragment under the tag is already added, so the callbacks are neither
	 * replaced nor counted again; otherwise it stores the callbacks, shows the dialog and records
	 * a stream watch.
	 */
	public static void showVpnAlert(FragmentManager fm, String tag, VpnAlertCallbacks callbacks) {
		VpnAlertDialog dialog = (VpnAlertDialog) fm.findFragmentByTag(tag);
		if (dialog == null)
			dialog = new VpnAlertDialog();

		if (dialog.isAdded())
			return;

		dialog.callbacks = callbacks;
		dialog.show(fm, tag);
		StatsReporter.StatsCounters.recordStreamWatch();
	}

	/**
	 * Consumes only the back key: it dismisses now and, 125 ms later, runs VpnDismissRunnable,
	 * which calls notifyCallbacks.
	 */
	public boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK != keyCode)
			return false;

		new Handler().postDelayed(new VpnDismissRunnable(this), 125);

		dismiss();
		return true;
	}

	public void onActivateClick(View v) {
		StatsReporter.reportVpnEvent("vpn_popup_alert_activate_click");
		((Navigator) getActivity().getApplication()).navigate(Reporter.class);
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		setCancelable(true);
	}
	
	public void onContinueClick (View v)
	{
		if (callbacks != null && callbacks.isContinueAllowed())
			StatsReporter.reportVpnEvent("vpn_popup_alert_continue_click");

		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), dp.ws.popcorntime.R.style.Theme_App_VpnDialog);
		// setCancelable(true) in onCreate makes this true.
		dialogBuilder.setCancelable(isCancelable());
		dialogBuilder.setView(R.layout.view_vpn_alert);

		Dialog dialog = dialogBuilder.create();
		dialog.setOnShowListener(this);

		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Reports a close only for cancels; the button handlers and onBackKey call dismiss(),
		// which does not go through onCancel.
		super.onCancel(dialog);
		StatsReporter.reportVpnEvent("vpn_popup_alert_close");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resetting the content view replaces the old views and their listeners, so onShow is
		// called directly to fill and wire them again; this also reports another open event.
		AppCompatDialog dialog = (AlertDialog) getDialog();
		dialog.setContentView(R.layout.view_vpn_alert);
		onShow(dialog);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		StatsReporter.reportVpnEvent("vpn_popup_alert_open");
		AlertDialog alertDialog = (AlertDialog) dialog;
		// The API config must already hold a vpn.alert section when the dialog is shown.
		VpnAlertConfig config = ((ComponentProvider) getActivity().getApplication()).getPrimaryComponent().getApiConfig().get().vpn.alert;
		if (!TextUtils.isEmpty(config.title))
			((TextView) alertDialog.findViewById(R.id.title)).setText(WindowUtils.parseHtml(config.title));
		// The texts are used only when at least two entries exist; entries beyond two are ignored,
		// and with fewer the layout's own text stays.
		if (config.texts != null && config.texts.length >= 2) {
			TextView text = (TextView) alertDialog.findViewById(R.id.text1);
			text.setText(WindowUtils.parseHtml(config.texts[0].text));
			// The lines value caps how many lines each text shows.
			text.setMaxLines(config.texts[0].lines);
			text = (TextView) alertDialog.findViewById(R.id.text2);
			text.setText(WindowUtils.parseHtml(config.texts[1].text));
			text.setMaxLines(config.texts[1].lines);
		}
		Button btn = (Button) alertDialog.findViewById(R.id.btn_activate_vpn);
		btn.setText(WindowUtils.parseHtml(config.button));
		btn.setOnClickListener(new ActivateClickListener(this));

		alertDialog.findViewById(R.id.btn_continue).setOnClickListener(new ContinueClickListener(this));

		// Set here rather than in onCreateDialog, so it is re-attached after a configuration change.
		alertDialog.setOnKeyListener(new VpnBackKeyListener(this));
	}
	
	/**
	 * Called from VpnDismissRunnable after a back-key dismiss; nothing happens when no callbacks
	 * were set.
	 */
	public void notifyCallbacks ()
	{
		if (callbacks != null)
			callbacks.isContinueAllowed();
	}

	/**
	 * Tells the dialog whether continuing is permitted, which decides whether the continue click
	 * is reported.
	 */
	public interface VpnAlertCallbacks {
		boolean isContinueAllowed();
	}
}
