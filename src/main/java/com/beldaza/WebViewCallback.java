package com.beldaza;

/** The web pay page's result for one order. */
public interface WebViewCallback {

    /**
     * payResult is true only for result=success.
     */
    void onWebviewPayFinish(boolean payResult, String tradeNo);
}
