package com.galvedex.sdk.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvedex.sdk.GalveDexSDK;

/**
 * Shows a placement's interactive ad page (extra "url") and tells the listener when it is displayed, when the
 * user interacts with it and when it is hidden. The page asks through links: galvedex://interaction?event=NAME
 * is a user interaction (also reported to the server with the extra "mode"), galvedex://close closes the page.
 */
public class GalveDexWebViewActivity extends Activity {

    protected WebView webView;
    private String sk;
    private int mode;
    private int times;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras leave sk null and mode and times at 0. sk is passed unchanged to every
        // listener call and report below.
        sk = getIntent().getStringExtra("sk");
        mode = getIntent().getIntExtra("mode", 0);
        times = getIntent().getIntExtra("times", 0);
        webView = getWebView();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Returning false lets the web view load any link that is not galvedex itself.
                if (!"galvedex".equals(uri.getScheme())) {
                    return false;
                }
                if ("close".equals(uri.getHost())) {
                    finish();
                } else {
                    // event is null when the link has no event parameter, and it is passed on as
                    // is.
                    String event = uri.getQueryParameter("event");
                    GalveDexSDK.getListener().onUserInteraction(sk, event);
                    GalveDexSDK.reportPlacementEvent(sk, String.valueOf(mode), event, GalveDexSDK.getGAID());
                }
                // Both galvedex hosts are consumed, so the web view never tries to load the custom
                // scheme.
                return true;
            }
        });
        setContentView(webView);
        GalveDexSDK.getListener().onInteractiveAdsDisplayed(sk);
    }

    /**
     * A new web view loading the extra "url".
     */
    protected WebView getWebView() {
        WebView view = new WebView(this);
        view.getSettings().setJavaScriptEnabled(true);
        view.loadUrl(getIntent().getStringExtra("url"));
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // times is the value given at launch. Nothing in this activity changes it.
        GalveDexSDK.getListener().onInteractiveAdsHidden(sk, times);
    }
}
