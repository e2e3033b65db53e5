/*
 * Shows the event held by the application's MessageSender, either as a plain alert for a
 * TextMessage or as a web page in a WebView for a WebMessage. The event is read again from the
 * sender in onCreate, onCreateDialog and onClick rather than kept in the fragment, so it must
 * still be there when the dialog is built and clicked. The positive button and the page's script
 * bridge both dispatch a message action and then log a notification open. The bridge accepts
 * actions only while the loaded page has the same scheme, host and port as the message URL.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdelio.ServiceComponent;
import se.ixdelio.model.messaging.MessageActions;
import se.ixdelio.model.messaging.MessageSender;
import se.ixdelio.model.messaging.MessagingEvent;
import se.ixdelio.model.messaging.TextMessage;
import se.ixdelio.model.messaging.WebMessage;
import se.ixdelio.mobile.AppComponents;
import se.ixdelio.mobile.ComponentProvider;

public final class MessagingDialog extends DialogFragment implements DialogInterface.OnClickListener {

	private WebView webView;
	private MessageSender messageSender;
	/**
	 * Set by the WebViewClient on each page start and read by the script bridge, whose methods run
	 * on a WebView background thread, hence volatile.
	 */
	private volatile boolean pageFromMessageOrigin;

	/**
	 * Compares the scheme and the host without regard to case and the ports exactly; a null URL,
	 * or an expected URL with no scheme or no host, never matches. A URL with an explicit port
	 * never matches one without a port, because getPort returns -1 when no port is given.
	 */
	private static boolean isSameOrigin(String expected, String actual) {
		if (expected == null || actual == null)
			return false;
		Uri expectedUri = Uri.parse(expected);
		Uri actualUri = Uri.parse(actual);
		return expectedUri.getScheme() != null && expectedUri.getHost() != null
				&& expectedUri.getScheme().equalsIgnoreCase(actualUri.getScheme())
				&& expectedUri.getHost().equalsIgnoreCase(actualUri.getHost())
				&& expectedUri.getPort() == actualUri.getPort();
	}

	/**
	 * Reuses a fragment already registered under the tag; it returns false without showing when
	 * that fragment is already added, and true after calling show.
	 */
	public static boolean showMessage(FragmentManager fm, MessagingEvent event, String tag) {
		MessagingDialog dialog = (MessagingDialog) fm.findFragmentByTag(tag);
		if (dialog == null)
			dialog = new MessagingDialog();

		if (dialog.isAdded())
			return false;

		dialog.show(fm, tag);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		// The application object must implement ServiceComponent, or this cast throws.
		messageSender = ((ServiceComponent) getActivity().getApplication()).getMessageSender();
		// With no pending event there is nothing to show, so the fragment dismisses itself.
		if (messageSender.getEvent() == null)
			dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
		dialogBuilder.setCancelable(true);

		if (messageSender.getEvent() instanceof TextMessage) {
			TextMessage message = (TextMessage) messageSender.getEvent();
			dialogBuilder.setTitle(message.getTitle());
			dialogBuilder.setMessage(message.getText());
			// An empty or null label leaves that button out; both buttons use this fragment as
			// their listener.
			if (!TextUtils.isEmpty(message.getPositiveText()))
				dialogBuilder.setPositiveButton(message.getPositiveText(), this);
			if (!TextUtils.isEmpty(message.getNegativeText()))
				dialogBuilder.setNegativeButton(message.getNegativeText(), this);
		} else if (messageSender.getEvent() instanceof WebMessage) {
			WebMessage message = (WebMessage) messageSender.getEvent();
			final String messageUrl = message.getUrl();
			webView = new WebView(getContext());
			// JavaScript must be on for the page to call the hostApp bridge.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new JsBridge(), "hostApp");
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// Evaluated again on every page start, so a redirect or a link to another
					// origin turns off the action bridge for that page.
					pageFromMessageOrigin = isSameOrigin(messageUrl, url);
					super.onPageStarted(view, url, favicon);
				}
			});
			webView.loadUrl(message.getUrl());
			dialogBuilder.setView(webView);
		}

		// If the event is neither type, the dialog has no title, message, buttons or view.
		return dialogBuilder.create();
	}

	@Override
	public void onClick(DialogInterface dialog ,int which) {
		// Only the positive button on a text message does anything here; the negative button just
		// closes the dialog through the default behaviour of AlertDialog buttons.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (messageSender.getEvent() instanceof TextMessage) {
				TextMessage message = (TextMessage) messageSender.getEvent();
				if (message.getAction() != null) {
					MessageActions.dispatchAction(getContext(), message.getAction());

					// The application context must implement ComponentProvider for this cast to
					// succeed.
					ComponentProvider app = (ComponentProvider) getActivity().getApplicationContext();
					AppComponents appComponents = app.getPrimaryComponent();
					// Logs the opened notification after dispatching the action.
					app.getSecondaryComponent().getSession().logCnNotificationOpen(appComponents.getApiConfig(), appComponents.getExtState(), appComponents.getVpnState());
				}
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Releases the WebView when the dialog goes away; it is null for text messages.
		if (webView != null)
			webView.destroy();
	}

	private final class JsBridge {
		@JavascriptInterface
		public void close() {
			dismiss();
		}

		@JavascriptInterface
		public void action(String action) {
			// Drops actions from any page that is not on the message URL's origin.
			if (!pageFromMessageOrigin)
				return;
			try {
				// Malformed JSON is printed and ignored; a null parse result means there is no
				// action, and then nothing is dispatched or logged.
				MessagingEvent.Action parsedAction = MessageActions.parseAction(new JSONObject(action));
				if (parsedAction != null) {
					MessageActions.dispatchAction(getContext(), parsedAction);

					ComponentProvider app = (ComponentProvider) getActivity().getApplicationContext();
					AppComponents appComponents = app.getPrimaryComponent();
					app.getSecondaryComponent().getSession().logCnNotificationOpen(appComponents.getApiConfig(), appComponents.getExtState(), appComponents.getVpnState());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
