package com.alvavex.svenbenny.mibkit.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvavex.svenbenny.mibkit.utils.LinkWebViewClient;

/**
 * View containing a WebView to show HTML content inside a block.
 */
public class HtmlBlock extends AbstractBlockItem {

	/**
	 * Option to use a wide viewport and load in overview mode.
	 */
	public boolean wideViewport;

	/**
	 * Option to set zoom level on start to make the whole loaded content fit the screen.
	 */
	public boolean overviewMode;

	/**
	 * Enable use of a transparent background.
	 */
	public int backgroundType = 0;

	/**
	 * Flag to signal if safezone is active.
	 */
	public boolean safeZoneActive = false;

	/**
	 * The WebView created from this model.
	 */
	WebView webView = null;

	/**
	 * Helper to let user scroll content when the content is synced to another block with safe zone active.
	 */
	GestureDetector gestureDetector = null;

	/**
	 * Default ctor.
	 */
	public HtmlBlock() {

		this.wideViewport = false;
		this.overviewMode = false;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, int flags) {

		// Only uri and the three options are parcelled. safeZoneActive, webView and
		// gestureDetector start fresh after unparcelling. Order must match the Parcel constructor.
		out.writeParcelable(this.uri, flags);

		out.writeByte(this.wideViewport ? (byte) 1 : 0);
		out.writeByte(this.overviewMode ? (byte) 1 : 0);
		out.writeInt(this.backgroundType);
	}

	/* 
	 * Parcelable private ctor so only the CREATOR can call it.
	 */
	private HtmlBlock(final Parcel in) {

		this.uri = in.readParcelable(Uri.class.getClassLoader());

		this.wideViewport = in.readByte() > 0;
		this.overviewMode = in.readByte() > 0;
		this.backgroundType = in.readInt();
	}

	/*
	 * AbstractBlockItem
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public final View createView(final Context context) {

		// Create WebView and configure:
		webView = new WebView(context);

		// uri must be set before createView, or this line throws NullPointerException.
		String html = this.uri.toString();
		WebSettings settings = webView.getSettings();

		// Allow access to local files:
		settings.setAllowFileAccess(true);

		// Enable JavaScript:
		settings.setJavaScriptEnabled(true);		

		// Disable zooming:
		settings.setSupportZoom(false);

		// Enable plugins and DOM storage:		
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setDomStorageEnabled(true);		

		// Applies from API 16. Pages loaded from file URLs may read other file URLs but not other
		// origins.
		if (Build.VERSION.SDK_INT > 15) {

			// Let HTML blocks access local resources (not available on API levels below 16):
			settings.setAllowFileAccessFromFileURLs(true);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}

		// Use a default chrome client:
		webView.setWebChromeClient(new WebChromeClient());
		
		// Needed for intercepting links and do custom navigation.
		webView.setWebViewClient(new LinkWebViewClient(context));

		// 0 = normal, 1 = transparent.
		if (this.backgroundType == 1) {

			webView.setBackgroundColor(0);

			// setBackground is only allowed from API Level 16, else use a software layer:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				webView.setBackground(null);
			} else {

				webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
			
			// Reset the background resource.
			webView.setBackgroundResource(0);
		}

		// Apply gesture handling to let the user scroll the content if safezone is active:
		this.gestureDetector = new GestureDetector(context, new HtmlGestureListener(this));

		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {

				// Forward the request to the gesture detector that will detect touch gestures and translate them into onFling, etc.:
				boolean consumed = gestureDetector.onTouchEvent(event);

				// No gestures was detected:

				if (!consumed) {
					// In the safe zone the parent may intercept and scroll. Returning false leaves
					// the gesture to the view hierarchy.
					if (safeZoneActive) {						
						// We are inside the safezone, let parent scroll:
						webView.requestDisallowInterceptTouchEvent(false);
						// Give parent a chance to handle this event:
						v.onTouchEvent(event);
						consumed = false;
					} else {
						// Inform parent to stop scrolling:
						webView.requestDisallowInterceptTouchEvent(true);
						consumed = v.onTouchEvent(event);
					}
				}

				return consumed;
			}
		});

		// CALL THE URL: 
		if (this.wideViewport) {

			// Wide viewport also switches on overview mode. Both must be set before loadUrl to
			// apply to the first load.
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
		}

		webView.loadUrl(html);

		return webView;
	}

	/**
	 * Notify the WebView when it's visual state changes.
	 * 
	 * @param entered
	 *        If true entered inside safezone else entered safezone.
	 */
	public final void setViewEntered(final boolean entered) {

		// No-op until createView has run. The loaded page must define both JavaScript functions.
		// The argument is true in both branches.
		if (this.webView != null)	{

			if (entered)
				this.webView.loadUrl("javascript:onViewEnteredInside(true)");
			else 
				this.webView.loadUrl("javascript:onViewEnteredSafeZone(true)");
		}
	}

	/**
	 * Parcelable creator.
	 */
	public static final Parcelable.Creator<HtmlBlock> CREATOR = new Parcelable.Creator<HtmlBlock>() {

		@Override
		public HtmlBlock[] newArray(final int size) {

			return new HtmlBlock[size];
		}

		@Override
		public HtmlBlock createFromParcel(final Parcel in) {

			return new HtmlBlock(in);
		}
	};
}
