/*
 * Static fields hold the callback and listener given to startMe, so a later startMe replaces them
 * for any page still open; the URL travels as an Intent extra. Navigation is intercepted only for
 * the path /pay/payResult, which is reported and finished, and onDestroy then tells the listener,
 * so a paid page reports its result before its close.
 */
package com.beldaza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page, the web pay page among them. When the page leads to the pay result
 * (/pay/payResult?tradeNo=…&result=success|fail) it reports that result and closes; closing is
 * reported too.
 */
public class WebViewActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private static WebViewCallback payCallback;
    private static WebViewListener closeListener;

    public static void startMe(Activity activity, String url, WebViewCallback callback, WebViewListener listener) {
        payCallback = callback;
        closeListener = listener;
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Other paths return false, so the WebView loads them itself.
                if (!"/pay/payResult".equals(uri.getPath())) {
                    return false;
                }
                // Any result other than success, a missing one included, is reported as failed.
                payCallback.onWebviewPayFinish("success".equals(uri.getQueryParameter("result")), uri.getQueryParameter("tradeNo"));
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        closeListener.onWebviewFinish();
        super.onDestroy();
    }
}
