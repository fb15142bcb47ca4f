/*
 * Mirrors page-load state into its WebFragment by writing the fragment's public fields directly.
 * On page start it marks the fragment as loading, refreshes back and forward from the history and
 * shows a stop icon on reload; on finish, and only while the fragment is attached, it clears
 * loading and restores the reload icon. Items stay null until onCreateOptionsMenu has run, so each
 * update is guarded.
 */
package com.alvavex.svenbenny.applib.fragments;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvavex.svenbenny.applib.DrawableIds;

public class WebFragmentClient extends WebViewClient {

    final WebFragment webFragment;
    public WebFragmentClient(final WebFragment webFragment) {
        this.webFragment = webFragment;
    }
    @Override
    public void onPageStarted(final WebView view, final String url,
            final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Set before the icon change, so a reload tap during the load stops the page.
        webFragment.loading = true;
        if (webFragment.backItem != null) {
            webFragment.backItem.setEnabled(webFragment.webView.canGoBack());
        }
        if (webFragment.forwardItem != null) {
            webFragment.forwardItem.setEnabled(webFragment.webView.canGoForward());
        }
        if (webFragment.reloadItem != null) {
            webFragment.reloadItem.setIcon(DrawableIds.web_stop_button);
        }
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        // Skip the update once the fragment is no longer attached
        if (!webFragment.isDetached() && webFragment.isAdded()) {
            // If the page finishes after detach, loading stays true.
            webFragment.loading = false;
            if (webFragment.menu != null) {
                if (webFragment.backItem != null) {
                    webFragment.backItem.setEnabled(webFragment.webView.canGoBack());
                }
                if (webFragment.forwardItem != null) {
                    webFragment.forwardItem.setEnabled(webFragment.webView.canGoForward());
                }
                if (webFragment.reloadItem != null && webFragment.getResources() != null) {
                    // Uses a Drawable from the fragment's resources, whereas onPageStarted passes
                    // a resource id.
                    webFragment.reloadItem.setIcon(webFragment.getResources().getDrawable(DrawableIds.web_reload_button));
                }
            }
        }
    }

}
