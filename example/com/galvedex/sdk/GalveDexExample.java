/*
 * Follows the interactive-ad SDK's callback chain, which `HostActivity` drives in its own listener
 * methods. The listener is set before init; `onInitSuccess` loads the placement;
 * `onPlacementLoadSuccess` shows the entrance; `onInteractiveAdsHidden` removes it. The test only
 * waits until an entrance view appears in the activity's content. It then taps it and builds the
 * started ad page from its intent, and feeds the page's links to its `WebViewClient` by hand.
 */
package com.galvedex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvedex.sdk.activity.GalveDexPreLoadWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import e.ContextProvider;
import stubs.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The interactive-ad SDK in a host app: an activity sets the listener and inits the SDK, loads its placement once
 * the SDK is ready and shows the placement's entrance icon. Below, the user taps the icon, plays once in the ad
 * page and closes it; each callback is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GalveDexExample {
    /**
     * One id is used both for init and for loading, and the callbacks name the placement by it.
     */
    static final String PLACEMENT = "galvedex_wheel";

    public static class HostActivity extends Activity implements GalveDexSDK.GalveDexSDKListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The listener is set before `init` so the init result reaches this activity.
            GalveDexSDK.setListener(this);
            GalveDexSDK.init(PLACEMENT);
        }

        @Override
        public void onInitSuccess() {
            System.out.println("onInitSuccess, isSDKInit " + GalveDexSDK.isSDKInit() + ", device id " + GalveDexSDK.getGAID());
            // The load is started only after init succeeds, from inside the init callback.
            GalveDexSDK.loadPlacement(PLACEMENT, "icon", 120, 120);
        }

        @Override
        public void onInitFailed(Error error) {
            System.out.println("onInitFailed " + error);
        }

        @Override
        public void onPlacementLoadSuccess(String sk) {
            System.out.println("onPlacementLoadSuccess " + sk + ", isPlacementReady " + GalveDexSDK.isPlacementReady(sk));
            // The entrance is shown on this activity as soon as the placement reports loaded.
            GalveDexSDK.showInteractiveEntrance(this, sk, 345, 50, 1);
        }

        @Override
        public void onInteractiveAdsDisplayed(String sk) {
            System.out.println("onInteractiveAdsDisplayed " + sk);
        }

        @Override
        public void onUserInteraction(String sk, String event) {
            System.out.println("onUserInteraction " + sk + " " + event);
        }

        @Override
        public void onInteractiveAdsHidden(String sk, int times) {
            System.out.println("onInteractiveAdsHidden " + sk + " " + times);
            // When the ad page reports hidden, the entrance icon is removed from this activity
            // too.
            GalveDexSDK.hideInteractiveEntrance(this, sk);
        }
    }

    @Test
    public void run() throws Exception {
        // Android creates the manifest's providers at process start; Robolectric leaves that to its caller
        Robolectric.setupContentProvider(ContextProvider.class);
        StandInServer.start();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ViewGroup content = host.findViewById(android.R.id.content);
        // The entrance is a view added to the content frame, so a first child means it is showing.
        waitFor(() -> content.getChildCount() > 0);

        content.getChildAt(0).performClick();
        // Tapping starts the ad page; Robolectric only records its intent, which is taken here and
        // built below.
        Intent intent = shadowOf(host).getNextStartedActivity();
        System.out.println("entrance tapped: opens " + intent.getComponent().getShortClassName());
        ActivityController<GalveDexPreLoadWebViewActivity> page =
                Robolectric.buildActivity(GalveDexPreLoadWebViewActivity.class, intent).setup();
        WebView web = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        // The interaction link comes before the close link, so the page sees a play before it
        // closes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "galvedex://interaction?event=spin");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "galvedex://close");
        page.pause().stop().destroy();
        // Prints how many views remain in the content once the page is closed, showing whether the
        // entrance was removed.
        System.out.println("entrance icons left: " + content.getChildCount());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked first, so a wait that is already met returns at once. After 10
        // s of unmet checks it throws.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
