package e;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.galvedex.sdk.GalveDexSDK;
import com.galvedex.sdk.activity.GalveDexPreLoadWebViewActivity;

import d.EventReporter;

import java.io.IOException;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Ends the SDK's init: preloads the page of the preload placement, then marks the SDK initialised.
 */
public class PlacementLoader {

    /**
     * Fetches the preload placement's page on the calling (init) thread and loads it into the preload web view,
     * then marks the SDK initialised and calls onInitSuccess; onInitFailed if the page can't be had.
     */
    public static void preloadPlacements(Set<String> loaded, String preloadSk, String gaid) {
        // The WebView and the listener calls go to the main thread, where a WebView has to be made
        // and used.
        Handler main = new Handler(Looper.getMainLooper());
        String url = String.format(GalveDexSDK.getPreloadPlacementUrl(), preloadSk, gaid);
        String html;
        try {
            // With an empty preload key no request is made, and init still succeeds, just without
            // a preloaded page.
            html = StringUtils.isEmpty(preloadSk) ? null : EventReporter.request(url);
        } catch (IOException e) {
            // Only an IOException fails init, and the SDK is then left not initialised.
            main.post(() -> GalveDexSDK.getListener().onInitFailed(new Error("GalveDexSDK preload error", e)));
            return;
        }
        main.post(() -> {
            if (html != null) {
                WebView webView = new WebView(ContextProvider.getApplicationContext());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
                // The preload activity shows this view. The key is added to loaded only once its
                // page has started loading.
                GalveDexPreLoadWebViewActivity.preloadWebView = webView;
                loaded.add(preloadSk);
            }
            GalveDexSDK.setSDKInit(true);
            GalveDexSDK.getListener().onInitSuccess();
        });
    }
}
