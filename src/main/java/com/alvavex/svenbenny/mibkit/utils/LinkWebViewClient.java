/*
 * Intercepts every link the WebView tries to follow and dispatches it by URI scheme. Openwindow
 * and mailto links start external activities. Popup, media, internal, jump and trigger links
 * become event objects posted on the default EventBus. Any other link is loaded back into the same
 * WebView. After each page finishes loading, the page's JavaScript function onViewEnteredSafeZone
 * is called with true.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.events.TriggerEvent;

import de.greenrobot.event.EventBus;

/**
 * WebViewClient which handles the custom links in the WebView. Most of these
 * links or better schemes like jump will create events that are posted to the
 * event bus.
 */
public class LinkWebViewClient extends WebViewClient {

	/**
	 * Used only to start activities; the intents carry FLAG_ACTIVITY_NEW_TASK, which Android
	 * requires when an activity is started from a non-Activity context.
	 */
	private final Context context;

	public LinkWebViewClient(final Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		final Uri uri = Uri.parse(url);

		// Scheme: openwindow:<http(s) url>
		final String openWindowScheme = "openwindow";
		if (uri != null
				&& uri.getScheme() != null
				&& uri.getScheme().startsWith(openWindowScheme)) {

			final String correctUrl = url.substring(url.indexOf("http"));

			final Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(correctUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		// Scheme: popup://<popup>/<action>
		else if (uri != null && uri.getScheme() != null
				&& uri.getScheme().equalsIgnoreCase("popup")) {
			final String[] parts = uri.getSchemeSpecificPart().substring(2)
					.split("/");

			final PopupEvent event = new PopupEvent();
			event.mPopup = parts[0];

			if (parts.length > 1 && parts[1] != null) {
				event.mAction = parts[1];
			}

			EventBus.getDefault().post(event);
		}

		// Scheme: media://<media id>/<action>
		else if (uri != null && uri.getScheme() != null
				&& uri.getScheme().equalsIgnoreCase("media")) {
			final String[] parts = uri.getSchemeSpecificPart().substring(2)
					.split("/");

			final MediaEvent event = new MediaEvent();
			event.mMediaId = parts[0];

			if (parts.length > 1 && parts[1] != null) {
				event.mAction = parts[1];
			}

			EventBus.getDefault().post(event);
		}

		// Scheme: internal://<destination>
		else if (uri != null && uri.getScheme() != null
				&& uri.getScheme().equalsIgnoreCase("internal")) {
			final InternalLinkEvent event = new InternalLinkEvent();
			event.mDestination = uri.getSchemeSpecificPart().substring(2);
			EventBus.getDefault().post(event);
		}

		// Scheme: jump:<path>
		else if (uri != null && uri.getScheme() != null
				&& uri.getScheme().equalsIgnoreCase("jump")) {
			final String urlString = uri.toString();
			final String jumpPath = uri.toString().substring(
					urlString.indexOf("/") + 1, urlString.length());

			final JumpEvent event = new JumpEvent();
			event.mPath = jumpPath;
			EventBus.getDefault().post(event);
		}

		// Scheme: trigger://<trigger id>
		else if (uri != null && uri.getScheme() != null
				&& uri.getScheme().equalsIgnoreCase("trigger")) {
			final TriggerEvent event = new TriggerEvent();
			event.mTriggerId = uri.getSchemeSpecificPart().substring(2);
			EventBus.getDefault().post(event);
		}

		// Scheme: mailto:<address>
		else if (uri != null && uri.getScheme() != null
				&& uri.getScheme().equalsIgnoreCase("mailto")) {

			// strip a leading "//" from the scheme specific part
			Uri newUri;
			if (uri.getSchemeSpecificPart().startsWith("//")) {
				newUri = Uri.parse(uri.getScheme() + ":"
						+ uri.getSchemeSpecificPart().substring(2));
			} else {
				newUri = uri;
			}

			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(newUri);
			// The chooser lets the user pick the mail app; the flag is added to the chooser intent
			// because that is the intent actually started.
			intent = Intent.createChooser(intent, "Send mail...");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} else {

			// all other links are loaded in this WebView
			view.loadUrl(url);
		}

		// Returning true tells the WebView the URL was handled here, including by the fallback
		// loadUrl, so it never navigates on its own.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		view.loadUrl("javascript:onViewEnteredSafeZone(true)");

		super.onPageFinished(view, url);
	}

}
