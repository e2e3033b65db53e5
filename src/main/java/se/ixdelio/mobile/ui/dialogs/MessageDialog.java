/*
 * Shows a retained alert dialog whose title and message come from the fragment's arguments bundle
 * and whose buttons and their reactions come from a MessageDialogCallbacks object. Callers build
 * the bundle with newArguments and set it as the fragment's arguments. They must call setCallbacks
 * before the dialog is built, because buttons are added only if callbacks are present then. Button
 * clicks reach the callbacks through the small listener classes. A back press dismisses the dialog
 * and reports onCancel after a short delay.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class MessageDialog extends DialogFragment {

	/**
	 * Decides which buttons exist and what their labels are, and handles the clicks and a cancel
	 * by the back key.
	 */
	public interface MessageDialogCallbacks {
		boolean hasPositiveButton();
		boolean hasNeutralButton();
		boolean hasNegativeButton();
		String getPositiveText();
		String getNeutralText();
		String getNegativeText();
		void onPositiveClick();
		void onNeutralClick();
		void onNegativeClick();
		void onCancel();
	}

	// Subclasses decide on the positive button and its text
	public static abstract class NoOpMessageCallbacks implements MessageDialog.MessageDialogCallbacks {
		@Override
		public boolean hasNeutralButton() { return false; }

		@Override
		public boolean hasNegativeButton() { return false; }

		@Override
		public String getNeutralText() { return "No"; }

		@Override
		public String getNegativeText() { return "Cancel"; }

		@Override
		public void onPositiveClick() { }

		@Override
		public void onNeutralClick() { }

		@Override
		public void onNegativeClick() { }

		@Override
		public void onCancel() { }
	}

	/**
	 * Null until setCallbacks is called; while it is null the dialog has no buttons and a back-key
	 * cancel reports nothing. It lives only in this field, so it is kept across configuration
	 * changes only because the instance is retained.
	 */
	private MessageDialogCallbacks callbacks;

	/**
	 * The keys "title" and "message" are the ones onCreateDialog reads; a null value is still
	 * stored, and containsKey is true for it.
	 */
	public static Bundle newArguments(CharSequence title, CharSequence message) {
		Bundle args = new Bundle();

		args.putCharSequence("title", title);
		args.putCharSequence("message", message);

		return args;
	}
	
	public void onPositiveClick(DialogInterface dialog, int which)
	{
		callbacks.onPositiveClick();
	}

	public void onNeutralClick(DialogInterface dialog, int which) {
		callbacks.onNeutralClick();
	}

	public void onNegativeClick(DialogInterface dialog, int which)
	{
		callbacks.onNegativeClick();
	}

	/**
	 * Only KEYCODE_BACK is consumed; every other key returns false, so the dialog handles it
	 * normally.
	 */
	public boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK != keyCode)
			return false;

		// Report the cancel shortly after the dialog has been dismissed
		new Handler().postDelayed(new DismissRunnable(this), 125);

		dismiss();
		return true;
	}
	
	/**
	 * The null check matters because the delayed runnable can fire when no callbacks were ever
	 * set.
	 */
	public void dismissAsCancel ()
	{
		if (callbacks != null)
			callbacks.onCancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the callbacks field across a configuration change, since
		// the callbacks are held nowhere else.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Each key is optional; without arguments the dialog has neither a title nor a message.
		if (getArguments() != null && getArguments().containsKey("title"))
			builder.setTitle(getArguments().getCharSequence("title"));

		if (getArguments() != null && getArguments().containsKey("message"))
			builder.setMessage(getArguments().getCharSequence("message"));
		
		// Buttons are decided when the dialog is built, so callbacks set later change the buttons
		// only on the next build.
		if (callbacks != null) {
			if (callbacks.hasPositiveButton())
				builder.setPositiveButton(callbacks.getPositiveText(), new PositiveClickListener(this));

			if (callbacks.hasNeutralButton())
				builder.setNegativeButton(callbacks.getNeutralText(), new NeutralClickListener(this));

			if (callbacks.hasNegativeButton())
				builder.setNeutralButton(callbacks.getNegativeText(), new NegativeClickListener(this));
		}

		Dialog dialog = builder.create();
		
		dialog.setOnKeyListener(new BackKeyListener(this));
		// A tap outside cancels through the framework, not through onBackKey, so
		// callbacks.onCancel is not called on that path.
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}

	public void setCallbacks(MessageDialogCallbacks callbacks) {
		this.callbacks = callbacks;
	}
}
