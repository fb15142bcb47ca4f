/*
 * Intercepts the account page's custom-scheme navigations for login, logout and close, and returns
 * false for any other URL so the WebView loads it normally. Login takes the session token from the
 * URL's last path segment, reloads the account page with it, stores and persists it, reloads the
 * library, logs a custom Appboy event when enabled, and switches to the issues screen. Logout
 * clears and persists a null session, then reloads the page. After every page finishes, the
 * fragment's saved user agent is restored.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.webkit.WebView;

import com.appboy.Appboy;
import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public final class MyAccountWebViewClient extends com.alvavex.svenbenny.applib.fragments.WebFragmentClient {
    /**
     * The hosting fragment, whose WebView and saved user agent this client reads.
     */
    final MyAccountFragment fragment;

    protected MyAccountWebViewClient(MyAccountFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("alvavex://myaccountview/login/")) {
            String[] parts = url.split("/");
            // the session token is the last path segment
            String sessionToken = parts[parts.length - 1];

            HashMap<String, String> params = new HashMap<>();
            params.put("session_token", sessionToken);
            // The service agent is set again because onPageFinished restores the saved one after
            // every page.
            fragment.webView.getSettings().setUserAgentString(ServicePlusManager.INSTANCE.userAgent);
            String baseUrl = ServicePlusManager.INSTANCE.appConfig.getMyAccountViewUrl();
            fragment.webView.loadUrl(MyAccountFragment.appendQueryParams(baseUrl, params));

            ServicePlusManager.INSTANCE.setSessionToken(sessionToken);
            ServicePlusManager.INSTANCE.persistSession(true);
            ServicePlusManager.INSTANCE.loadLibrary(true);

            if (ReaderActivity.appboyEnabled) {
                Appboy.getInstance(fragment.getActivity()).logCustomEvent("Subscription API Logged In");
            }
            EventBus.getDefault().post(new SwitchFragmentEvent(WhiteLabelActivity.issuesTitle));

            return true;
        } else if (url.startsWith("alvavex://myaccountview/logout")) {
            // Clearing the token first makes the reload below carry an empty session_token value.
            ServicePlusManager.INSTANCE.setSessionToken(null);
            ServicePlusManager.INSTANCE.persistSession(true);

            HashMap<String, String> params = new HashMap<>();
            params.put("session_token", ServicePlusManager.INSTANCE.sessionToken);
            fragment.webView.getSettings().setUserAgentString(ServicePlusManager.INSTANCE.userAgent);
            String baseUrl = ServicePlusManager.INSTANCE.appConfig.getMyAccountViewUrl();
            fragment.webView.loadUrl(MyAccountFragment.appendQueryParams(baseUrl, params));

            // Returning true keeps the WebView from also loading the logout URL itself.
            return true;
        } else if (url.startsWith("alvavex://myaccountview/close")) {
            // close switches to the main fragment without changing the session.
            EventBus.getDefault().post(new SwitchFragmentEvent(WhiteLabelActivity.mainFragment));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Restores the agent captured in MyAccountFragment.configureWebView.
        fragment.webView.getSettings().setUserAgentString(fragment.savedUserAgent);
    }
}
