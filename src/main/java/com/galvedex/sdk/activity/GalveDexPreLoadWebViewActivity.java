package com.galvedex.sdk.activity;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the preload placement's page, already loaded at init into {@link #preloadWebView}, and hands the view
 * back when it closes.
 */
public class GalveDexPreLoadWebViewActivity extends GalveDexWebViewActivity {

    public static WebView preloadWebView;

    @Override
    protected WebView getWebView() {
        return preloadWebView;
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        // Detached before super, so the preloaded view has no parent and can be added elsewhere
        // later.
        super.onDestroy();
    }
}
