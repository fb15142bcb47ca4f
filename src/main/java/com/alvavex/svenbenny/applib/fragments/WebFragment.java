/*
 * Displays a web page in a public WebView and serves as a base class, with back, forward, reload
 * and external-browser menu items. WebFragmentClient keeps the loading flag and the menu items up
 * to date while pages load, and the reload item uses that flag to choose between stopping and
 * reloading. A successful app-config event received on the main thread runs configureWebView,
 * which needs webView to be set already.
 */
package com.alvavex.svenbenny.applib.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvavex.svenbenny.applib.MenuResources;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;

/**
 * Fragment that shows a web page in a WebView and can be extended.
 */
public class WebFragment extends BaseFragment {
    public WebView webView;
    public Menu menu;
    public MenuItem backItem;
    public MenuItem forwardItem;
    public MenuItem reloadItem;
    /**
     * Set true on page start and false on page finish by WebFragmentClient.
     */
    protected boolean loading = false;

    /** {@inheritDoc} */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(MenuResources.base_web_menu, menu);
        // Kept so the client can tell whether the menu exists before it updates items.
        this.menu = menu;
        backItem = this.menu.findItem(ViewIds.back);
        forwardItem = this.menu.findItem(ViewIds.forward);
        reloadItem = this.menu.findItem(ViewIds.reload);
        // With no web view yet, the items keep their inflated enabled state.
        if (webView != null) {
            if (backItem != null) {
                backItem.setEnabled(webView.canGoBack());
            }
            if (forwardItem != null) {
                forwardItem.setEnabled(webView.canGoForward());
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Becomes the super result only for unrecognized ids; an external-browser tap with no web
        // view or no URL also falls through to super.
        boolean handled = true;
        if (menuItem.getItemId() == ViewIds.externalBrowser
                && webView != null && webView.getUrl() != null) {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
            getActivity().startActivity(browserIntent);
        } else if (menuItem.getItemId() == ViewIds.back) {
            webView.goBack();
            // Disabled once history runs out; the client re-enables it at the next page start.
            if (!webView.canGoBack()) {
                menuItem.setEnabled(false);
            }
        } else if (menuItem.getItemId() == ViewIds.forward) {
            webView.goForward();
            if (!webView.canGoForward()) {
                menuItem.setEnabled(false);
            }
        } else if (menuItem.getItemId() == ViewIds.reload) {
            // While a page is loading, the same item stops it instead of reloading.
            if (loading) {
                webView.stopLoading();
            } else {
                webView.reload();
            }
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment contributes items to the options menu
        setHasOptionsMenu(true);
    }

    /**
     * By greenrobot EventBus naming, this handler runs on the main thread; a failed config leaves
     * the web view unchanged.
     */
    public void onEventMainThread(ServicePlusGetAppConfigCompleteEvent event) {
        if (event.success) {
            configureWebView();
        }
    }

    /** Set all webView settings that are specific to this app. */
    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView() {
        // Every call installs a fresh client from the overridable factory below.
        webView.setWebViewClient(createWebViewClient());
        // Enable JavaScript for the webview
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // A wide viewport combined with overview mode makes a page first load zoomed out to fit
        // the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    public WebViewClient createWebViewClient() {
        return new WebFragmentClient(this);
    }
}
