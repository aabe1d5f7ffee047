/*
 * Runs an H5 game's ad calls through one `AdManager` and records every callback in the shared
 * `CALLBACKS` list. Fill and revenue are set on the networks before the activity exists, because
 * `initAdSdk` runs in `GameActivity.onCreate`. `waitFor` drives the main looper until a recorded
 * line starts with a given prefix, and `idle` runs what show calls have queued. The floating
 * icon's page is built from the captured intent, and its links are fed to the `WebViewClient`
 * directly. The activity is then destroyed and built again, and its stop and restart bring the
 * app-open ad.
 */
package com.beldaza.h5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.applovin.mediation.ads.MaxNetwork;
import com.galvedex.sdk.activity.GalveDexPreLoadWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import e.ContextProvider;
import sg.bigo.ads.api.BigoNetwork;
import stubs.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * An H5 game's activity using the ad manager: it inits it when created, then shows an interstitial, a
 * rewarded ad by the bid between MAX and Bigo and one from MAX, the banner and the GalveDex floating icon.
 * The player closes the game and opens it again: from this second launch on, the app-open ad shows when
 * the game comes back to the foreground. Each AdListener callback is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class H5GameExample {
    /**
     * Static, because Robolectric creates `GameActivity` itself and its callbacks must reach the
     * same list. `CopyOnWriteArrayList` lets `waitFor` iterate while callbacks add lines from
     * other threads.
     */
    static final List<String> CALLBACKS = new CopyOnWriteArrayList<>();

    /**
     * The activity is its own `AdListener`, passed to `initAdSdk` on each creation, so a second
     * launch registers the new instance.
     */
    public static class GameActivity extends Activity implements AdListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The revenue callback prints each paid ad's unit id and revenue.
            AdManager.getAdManager().initAdSdk(this, this, ad -> print("onAdRevenuePaid " + ad.getAdUnitId() + " " + ad.getRevenue()));
        }

        @Override
        protected void onDestroy() {
            // The manager is told first, while the activity is still whole, then the platform's
            // teardown runs.
            AdManager.getAdManager().onDestroy(this);
            super.onDestroy();
        }

        /**
         * Each callback only prints its own name and arguments, so a wait can match it by the
         * start of the line.
         */
        public void onInterstitialAdLoaded() { print("onInterstitialAdLoaded"); }
        public void onInterstitialAdFailed(String code) { print("onInterstitialAdFailed " + code); }
        public void onRewardedLoaded() { print("onRewardedLoaded"); }
        public void onRewardAdFailedToLoad(String code) { print("onRewardAdFailedToLoad " + code); }
        public void onRewardAdFailedToShow(String code) { print("onRewardAdFailedToShow " + code); }
        public void onRewardShow(String json) { print("onRewardShow " + json); }
        public void onRewardAdClosed(String json) { print("onRewardAdClosed " + json); }
        public void onRewarded(String json) { print("onRewarded " + json); }
        public void onRewardedVideoCompleted(String json) { print("onRewardedVideoCompleted " + json); }
        public void onBannerAdLoaded() { print("onBannerAdLoaded"); }
        public void onBannerAdFailed(String code) { print("onBannerAdFailed " + code); }
        public void onNativeAdClosed() { print("onNativeAdClosed"); }
        public void onSplashAdClosed() { print("onSplashAdClosed"); }
        public void onGalvedexAdListener(String json) { print("onGalvedexAdListener " + json); }
        public void onRewardDownloadPause(String msg) { print("onRewardDownloadPause " + msg); }
        public void onActiveInteraction(String placementId) { print("onActiveInteraction " + placementId); }
        public void onActiveAdStart(String placementId) { print("onActiveAdStart " + placementId); }
        public void onActiveAdClosed(String placementId) { print("onActiveAdClosed " + placementId); }
    }

    @Test
    public void game() throws Exception {
        // Android creates the manifest's providers at process start; Robolectric leaves that to its caller
        Robolectric.setupContentProvider(ContextProvider.class);
        StandInServer.start();
        // what the ad networks fill, set on their stand-ins: MAX ad units with a revenue, Bigo slots with a bid
        MaxNetwork.setRevenue(AdConfig.GroMoreInterstitialAdUnitId, 0.002);
        // The rewarded unit gets both a revenue and a reward amount with its currency name.
        MaxNetwork.setRevenue(AdConfig.GroMoreRewrdVideoAdUnitId, 0.003);
        MaxNetwork.setReward(AdConfig.GroMoreRewrdVideoAdUnitId, 10, "coins");
        MaxNetwork.setRevenue(AdConfig.GroMoreBannerAdUnitId, 0.001);
        MaxNetwork.setRevenue(GameApplication.MaxAppOpenAdId, 0.004);
        BigoNetwork.setBid("YOUR_BIGO_INTERSTITIAL_SLOT_ID", 1.5, 3_600_000);
        BigoNetwork.setBid("YOUR_BIGO_REWARD_SLOT_ID", 4.0, 3_600_000);

        // `setup()` runs `onCreate`, which starts the ad SDK init.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        AdManager ads = AdManager.getAdManager();
        // The init is done once the listener reports a JSON that starts with `{"code":2`.
        waitFor("onGalvedexAdListener {\"code\":2");
        print("isInterstitialReady " + ads.isInterstitialReady() + ", isRewardBidReady " + ads.isRewardBidReady());
        ads.showInterstitialAd("");
        idle();
        ads.loadRewardBidAd("player-1");
        idle();
        // The printed comparison: MAX's 0.003 × 1000 = 3.0 against Bigo's 4.0.
        print("showRewardBidAd: Bigo's bid 4.0 against MAX's 0.003 x 1000");
        ads.showRewardBidAd("");
        idle();
        ads.showRewardAd("");
        idle();

        // The ads count as shown by how many views sit in the activity's content frame.
        ViewGroup content = game.get().findViewById(android.R.id.content);
        ads.showBannerAd();
        print("showBannerAd: views on the game " + content.getChildCount());
        // The banner is hidden before the icon, so the child count printed after `showFlowIconAd`
        // reflects the icon.
        ads.hideBannerAd();
        ads.showFlowIconAd();
        print("showFlowIconAd: views on the game " + content.getChildCount());
        // The first child of the content is tapped as the floating icon; the page it starts is
        // taken below.
        content.getChildAt(0).performClick();
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        ActivityController<GalveDexPreLoadWebViewActivity> page = Robolectric.buildActivity(GalveDexPreLoadWebViewActivity.class, intent).setup();
        WebView web = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        // The page's link is handed straight to its `WebViewClient`, as if the page had navigated
        // there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "galvedex://close");
        page.pause().stop().destroy();
        // Closing the page is awaited through the listener's JSON that starts with `{"code":4`.
        waitFor("onGalvedexAdListener {\"code\":4");

        print("the player closes the game and opens it again");
        // Destroying runs `onDestroy`, so the manager releases the first activity before the
        // second is created.
        game.pause().stop().destroy();
        // A new instance runs `onCreate` again, and with it `initAdSdk`: this is the game's second
        // launch.
        game = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        print("the player leaves the game and comes back");
        // Stop then restart and resume model the app leaving the foreground and coming back.
        game.pause().stop().restart().resume();
        waitFor("onSplashAdClosed");
    }

    static void print(String line) {
        System.out.println("H5GameExample: " + line);
        CALLBACKS.add(line);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper each time. Any recorded line
     * counts, including ones from earlier steps.
     */
    private static void waitFor(String callback) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            for (String line : CALLBACKS) {
                if (line.startsWith(callback)) {
                    return;
                }
            }
        }
        // Reached only after 10 s with no line starting with the prefix.
        throw new AssertionError("no " + callback);
    }
}
