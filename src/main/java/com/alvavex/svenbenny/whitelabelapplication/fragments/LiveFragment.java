/*
 * Shows the live-window page named by the app config in a WebView and, when the config allows it,
 * offers a menu action that opens the same URL in an external browser. Creating the view
 * initializes ServicePlusManager from brand resources and fetches config if needed, fetches config
 * alone if it is still missing, or loads the page at once if config is present. A successful
 * ServicePlusGetAppConfigCompleteEvent later loads the page and reveals the browser action if the
 * menu already exists. The fragment is registered on the EventBus from attach until detach.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.whitelabelapplication.BillingManager;
import com.serendipity.voguethailand.R;

import de.greenrobot.event.EventBus;

public final class LiveFragment extends com.alvavex.svenbenny.applib.fragments.WebFragment {
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The item is made visible only when the manager is initialized, config is present and the
        // flag is on; otherwise its visibility is left as the menu defines it.
        if (ServicePlusManager.INSTANCE.initialized && ServicePlusManager.INSTANCE.appConfig != null && ServicePlusManager.INSTANCE.appConfig.showLiveWindowExternalBrowserButton()) {
            MenuItem externalBrowser = menu.findItem(R.id.externalBrowser);
            if (externalBrowser != null) {
                externalBrowser.setVisible(true);
                externalBrowser.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.externalBrowser) {
            if (ServicePlusManager.INSTANCE.initialized && ServicePlusManager.INSTANCE.appConfig != null) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ServicePlusManager.INSTANCE.appConfig.getLiveWindowUrl()));
                getActivity().startActivity(i);
            }
            // The tap is consumed even when config is missing, in which case nothing happens.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBarTitle(R.string.live_title);

        View v = inflateLayout(R.layout.live_fragment, container, false);

        webView = (WebView) v.findViewById(R.id.live_webview);
        // Exactly one branch runs: initialize and fetch, fetch only, or load now because config is
        // already present.
        if (!ServicePlusManager.INSTANCE.initialized) {
            Context ctx = getActivity().getApplicationContext();
            Resources r = getResources();
            ServicePlusManager.INSTANCE.initialize(ctx,
                    r.getString(R.string.brand_id),
                    r.getString(R.string.brand_app_name),
                    r.getString(R.string.brand_api_key),
                    BillingManager.getStoreLabel(getActivity()),
                    r.getString(R.string.service_plus_url));

            // Load App Config
            ServicePlusManager.INSTANCE.fetchAppConfig();
        } else if (ServicePlusManager.INSTANCE.appConfig == null) {
            ServicePlusManager.INSTANCE.fetchAppConfig();
        } else {
            configureWebView();
        }

        return v;
    }

    @Override
    public void configureWebView() {
        super.configureWebView();
        // appConfig is read without a null check; the else branch above reaches this only when
        // config is non-null.
        this.webView.loadUrl(ServicePlusManager.INSTANCE.appConfig.getLiveWindowUrl());
    }

    @Override
    public void onEventMainThread(ServicePlusGetAppConfigCompleteEvent event) {
        if (event.success) {
            configureWebView();

            // this.menu is null if the options menu has not been created yet; onCreateOptionsMenu
            // then applies the same visibility rule when it runs.
            if (this.menu != null && ServicePlusManager.INSTANCE.appConfig.showLiveWindowExternalBrowserButton()) {
                MenuItem externalBrowser = this.menu.findItem(R.id.externalBrowser);
                if (externalBrowser != null) {
                    externalBrowser.setVisible(true);
                    externalBrowser.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }
        }
    }
}
