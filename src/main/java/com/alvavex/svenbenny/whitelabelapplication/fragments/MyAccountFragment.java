/*
 * Shows the account web page, loading the config's account URL with the session token and, at most
 * once per preferences file, an initial_launch flag. Before loading, it saves the WebView's user
 * agent and swaps in ServicePlusManager's; MyAccountWebViewClient puts the saved one back when
 * each page finishes. When the manager is not yet initialized, the page loads only after a
 * successful app-config event. appendQueryParams builds the query strings and is shared with
 * MyAccountWebViewClient.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.whitelabelapplication.BillingManager;
import com.serendipity.voguethailand.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class MyAccountFragment extends com.alvavex.svenbenny.applib.fragments.WebFragment {
    private static final String TAG = MyAccountFragment.class.getSimpleName();

    /**
     * The WebView's user agent as it was before configureWebView replaced it;
     * MyAccountWebViewClient.onPageFinished restores it.
     */
    String savedUserAgent;
    /**
     * Name of the private preferences file that holds the has_been_shown flag.
     */
    private static final String PREFS_NAME = MyAccountFragment.class.getSimpleName();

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

    static String appendQueryParams(String baseUrl, final Map<String, String> parameters) {
        if (parameters.isEmpty()) {
            return baseUrl;
        }
        if (baseUrl == null) {
            return null;
        }
        String localUrl = baseUrl;
        String appender;
        if (localUrl.contains("?") && localUrl.endsWith("&")) {
            localUrl = localUrl.substring(0, localUrl.length() - 1);
        }
        if (localUrl.contains("?") && !localUrl.endsWith("&")) {
            appender = "&";
        } else {
            appender = "?";
        }
        // Parameter order follows the map's iteration order, which for a HashMap is unspecified.
        for (Map.Entry<String, String> param : parameters.entrySet()) {
            // The first parameter follows the "?" or "&" directly; each later one needs a
            // separating "&" because appender then ends with a value.
            if (!appender.endsWith("&") && !appender.endsWith("?")) {
                appender += "&";
            }
            appender += param.getKey() + "=" + (param.getValue() != null ? param.getValue() : "");
        }
        localUrl += appender;
        return localUrl;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is inflated here and kept in the inherited menu field, so the navigation items
        // can be looked up later.
        menuInflater.inflate(R.menu.my_account_menu, menu);
        this.menu = menu;

        backItem = this.menu.findItem(R.id.back);
        forwardItem = this.menu.findItem(R.id.forward);
        reloadItem = this.menu.findItem(R.id.reload);

        // If the WebView already exists, back and forward start out enabled only when it has
        // history in that direction.
        if (webView != null) {
            if (backItem != null) {
                backItem.setEnabled(webView.canGoBack());
            }
            if (forwardItem != null) {
                forwardItem.setEnabled(webView.canGoForward());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBarTitle(R.string.myaccount_title);
        setHasOptionsMenu(true);
        View v = inflateLayout(R.layout.myaccount_fragment, container, false);

        webView = (WebView) v.findViewById(R.id.myaccount_webview);

        // Unlike LiveFragment this does not fetch config; when uninitialized, the page waits for
        // the config event.
        if (!ServicePlusManager.INSTANCE.initialized) {
            Context ctx = getActivity().getApplicationContext();
            Resources r = getResources();
            ServicePlusManager.INSTANCE.initialize(ctx,
                    r.getString(R.string.brand_id),
                    r.getString(R.string.brand_app_name),
                    r.getString(R.string.brand_api_key),
                    BillingManager.getStoreLabel(getActivity()),
                    r.getString(R.string.service_plus_url));
        } else {
            configureWebView();
        }

        return v;
    }

    @Override
    public void configureWebView() {
        super.configureWebView();
        // The original agent must be read before the override below, or the restore in
        // onPageFinished would bring back the service agent.
        this.savedUserAgent = this.webView.getSettings().getUserAgentString();
        this.webView.getSettings().setUserAgentString(ServicePlusManager.INSTANCE.userAgent);

        if (ServicePlusManager.INSTANCE.initialized && ServicePlusManager.INSTANCE.appConfig != null) {
            String baseUrl = ServicePlusManager.INSTANCE.appConfig.getMyAccountViewUrl();
            HashMap<String, String> params = new HashMap<>();
            params.put("session_token", ServicePlusManager.INSTANCE.sessionToken);
            // initial_launch is added only when the config enables it and the flag has not yet
            // been stored.
            if (ServicePlusManager.INSTANCE.appConfig.isMyAccountViewInitialLaunch()
                && !getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("has_been_shown", false)) {
                    params.put("initial_launch", "1");
            }
            String url = appendQueryParams(baseUrl, params);
            this.webView.loadUrl(url);
            // has_been_shown is written after every load, whether or not initial_launch was sent,
            // so the flag goes out at most once per preferences file.
            getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("has_been_shown", true).apply();
        }
    }

    @Override
    public WebViewClient createWebViewClient() {
        // Supplying this client lets the custom account URLs be intercepted.
        return new MyAccountWebViewClient(this);
    }

    @Override
    public void onEventMainThread(ServicePlusGetAppConfigCompleteEvent event) {
        // On a failed config fetch the WebView is left unloaded.
        if (event.success) {
            configureWebView();
        }
    }
}
