package com.beldaza;

/** The web page was closed. */
public interface WebViewListener {

    /**
     * Called from onDestroy, after any pay result.
     */
    void onWebviewFinish();
}
