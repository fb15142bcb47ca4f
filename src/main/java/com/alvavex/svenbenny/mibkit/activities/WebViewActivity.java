/*
 * Shows a URL in a WebView inside a dialog-style activity, with the URL and an external-link
 * switch passed as extras from createArguments. onCreate builds the WebView in code, attaches
 * clients that track page loading and hand full-screen content to an external viewer, applies
 * settings, then loads the URL and adds the view to its container. When external opening is
 * allowed, tapping the expand button closes the activity and sends the original URL to an
 * ACTION_VIEW intent. The lifecycle methods forward pause and resume to the WebView and detach and
 * destroy it at the end.
 */
package com.alvavex.svenbenny.mibkit.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alvavex.svenbenny.mibkit.BoolResources;
import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.utils.LinkWebViewClient;

/**
 * Activity class to handle web views
 */

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends FragmentActivity {

    private WebView webView;

    /**
     * The keys must match those read in onCreate.
     */
    public static Bundle createArguments(final String url, final boolean allowExternal) {

        Bundle args = new Bundle();
        args.putString("Url", url);
        args.putBoolean("allow_external", allowExternal);
        return args;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);


        final Bundle args = getIntent().getExtras();
        final String url = args.getString("Url");
        final boolean allowExternal = args.getBoolean("allow_external");
        setContentView(LayoutResources.webview_dialog);
        RelativeLayout webViewContainer = (RelativeLayout) findViewById(IdResources.webview_dialog_webview);
        final ProgressBar progressBar = (ProgressBar) findViewById(IdResources.webview_dialog_loading_progress);
        final ImageButton expand = (ImageButton) findViewById(IdResources.webview_dialog_expand_button);

        // Created in code rather than in the layout, and added to the container only after loading
        // begins.
        webView = new WebView(this);

        if (allowExternal) {
            final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            finish();
                            // Opens the URL the activity was started with, not the page currently
                            // shown.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        }
                    }
            );

            expand.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    return gestureDetector.onTouchEvent(motionEvent);
                }
            });
        }

        webView.setWebViewClient(new LinkWebViewClient(this) {
            // Records the last loading event: 1 after a page start, 2 after a URL override.
            private int pageState;
            private final int startedState = 1;
            private final int overrideState = 2;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageState = startedState;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                pageState = overrideState;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar hides only when the finish follows a start. A click that goes
                // through shouldOverrideUrlLoading sets state 2, and if no new onPageStarted
                // follows, the finish leaves the bar visible.
                if (pageState == startedState) {
                    progressBar.setVisibility(View.GONE);
                    // The expand button appears only after a page load and only when external
                    // opening is allowed.
                    if (allowExternal) {
                        expand.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // Any request for a custom view, such as full-screen content, ends this activity
                // and opens the original URL with ACTION_VIEW.
                super.onShowCustomView(view, callback);
                // hand over to the system browser
                finish();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });


        WebSettings webSettings = webView.getSettings();

        if (getResources().getBoolean(BoolResources.override_zoom_in_web_activity)) {
            // When the boolean resource is set, pages start at 100 percent scale and are laid out
            // with a wide viewport fitted to the screen.
            webView.setInitialScale(100);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);

        webView.loadUrl(url);
        webViewContainer.addView(webView);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Assumes onCreate assigned webView, since this has no null check, unlike onDestroy.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (webView != null) {
            RelativeLayout webViewContainer = (RelativeLayout) findViewById(IdResources.webview_dialog_webview);
            if (webViewContainer != null) {
                // The WebView is detached from its parent before destroy is called on it.
                webViewContainer.removeView(webView);
            }
            webView.destroy();
        }

    }

}
