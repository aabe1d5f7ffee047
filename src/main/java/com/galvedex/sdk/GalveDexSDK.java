package com.galvedex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Keep;

import com.galvedex.sdk.activity.GalveDexPreLoadWebViewActivity;
import com.galvedex.sdk.activity.GalveDexWebViewActivity;
import com.galvedex.sdk.server.dto.PlacementDtoV2;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.safedk.android.utils.Logger;

import d.EventReporter;
import d.InteractiveAdManager;

import e.PlacementLoader;
import e.ContextProvider;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Main SDK for GalveDex.
 */
@Keep
public class GalveDexSDK {

    private static GalveDexSDKListener listener;
    private static final Set<String> LOADED_PLACEMENT = new HashSet<>();

    private static String GAID;
    private static String preloadSk;
    private static String currentPlacement;
    private static Activity startActivity;

    private static boolean SDKInit;

    @Keep
    public interface GalveDexSDKListener {

        /**
         * Called when GalveDexSDK has initialized.
         */
        void onInitSuccess();

        /**
         * Called when GalveDexSDK init failed.
         *
         * @param error The specific error.
         */
        void onInitFailed(Error error);

        /**
         * Called when the interactive ad is displayed.
         */
        void onInteractiveAdsDisplayed(String sk);

        /**
         * Called when the user interacts with the interactive ad.
         *
         * @param sk    Id of the placement.
         * @param event Different user operations.
         */
        void onUserInteraction(String sk, String event);

        /**
         * Called when the creative interactive ad has been hidden.
         *
         * @param sk          Id of the placement.
         */
        void onInteractiveAdsHidden(String sk, int times);

        /**
         * Called when the creative interactive load success.
         *
         * @param sk Id of the placement.
         */
        void onPlacementLoadSuccess(String sk);

    }

    /**
     * Get android advertising id.
     * Reads the stored id from shared preferences; if none is stored,
     * fetches the advertising id (or a random id) and stores it.
     *
     * @return String An android advertising id hex string
     */
    public static String getDeviceId() {
        Context context = ContextProvider.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(
                "galveDex_properties", Activity.MODE_PRIVATE);
        // A stored id wins on every later call, so the advertising id is fetched at most once per
        // install unless the stored value is blank.
        String gaid = prefs.getString("galveDex_2020_gaid", null);
        Log.e("GalveDexSDK","get id: "+gaid);
        if (StringUtils.isBlank(gaid)) {
            // gaid
            try {
                // This call may block, which is why getDeviceId runs on the init thread rather
                // than the caller's thread.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                gaid = adInfo.getId();
                Log.e("GalveDexSDK","get gaid: "+gaid);
            } catch (Throwable t) {
                Log.e("GalveDexSDK","get gaid error,",t);
            }
            // fall back to a random id
            if (StringUtils.isBlank(gaid) || StringUtils.equals(gaid, "00000000-0000-0000-0000-000000000000")) {
                // Example: a random UUID with its four dashes removed becomes a 32-character hex
                // string.
                gaid = UUID.randomUUID().toString().replaceAll("-", "");
            }
            // commit() writes synchronously, so the id is on disk before it is returned.
            prefs.edit().putString("galveDex_2020_gaid", gaid).commit();

        }
        return gaid;
    }

    /**
     * Get pre load html url with sk and lzdid placeholders.
     *
     * @return String.
     */
    public static String getPreloadPlacementUrl() {
        // Two %s slots are filled in order by String.format: placement id first, then device id.
        return "https://service.example/scene?sk=%s&lzdid=%s&preload=1";
    }

    private GalveDexSDK() {
    }

    public static PlacementDtoV2 getPlacementInCache(String sk) {
        if (!SDKInit) {
            // Thrown whenever SDKInit is false, whatever the listener holds; the message text does
            // not describe that condition.
            throw new Error("GalveDexSDK init error, listener can not be null.");
        }

        return InteractiveAdManager.placementCache.get(sk);
    }

    public static boolean isPlacementReady(String sk) {
        // Unlike the other lookups this has no SDKInit guard, so it can be called before init
        // finishes.
        return InteractiveAdManager.placementCache.containsKey(sk);
    }

    /**
     * Display the interactive ad with no event report.
     *
     * @param sk Id of the placement you want to display.
     */
    public static void openInteractiveAdsWithoutReport(String sk, int mode, int times) {
        if (!SDKInit) {
            throw new Error("GalveDexSDK init error, listener can not be null.");
        }

        currentPlacement = sk;

        // The preloaded view is only reused for the placement named at init and only while that
        // static view still exists; any other placement loads its url afresh.
        if (StringUtils.isNotEmpty(preloadSk) && StringUtils.equals(preloadSk, sk) && GalveDexPreLoadWebViewActivity.preloadWebView != null) {
            openUrlWithPreloadWebView(mode, sk, times);
        } else {
            // GAID may still be null if the init thread has not finished, in which case the url
            // carries the text "null".
            openUrl(String.format(getPreloadPlacementUrl(), sk, GAID), mode, sk, times);
        }
    }

    public static String getCurrentPlacement() {
        return currentPlacement;
    }

    public static String getGAID() {
        return GAID;
    }

    public static GalveDexSDKListener getListener() {
        return listener;
    }

    public static String getPreloadSk() {
        return preloadSk;
    }

    public static Activity getStartActivity() {
        // The first activity seen is kept for the life of the process and never replaced.
        initStartActivity();
        return startActivity;
    }

    public static void hideInteractiveEntrance(Activity activity, String sk) {
        if (!SDKInit) {
            throw new Error("GalveDexSDK init error, listener can not be null.");
        }

        InteractiveAdManager.hideEntrance(activity, sk);
    }

    /**
     * Initialize the GalveDexSDK instance.
     * @param preloadSk Id of the preloadSk you want to display.
     */
    public synchronized static void init(String preloadSk) {
        // Only the listener is checked here; nothing in init sets SDKInit, so every guarded method
        // keeps throwing until setSDKInit(true) is called.
        if (listener == null) {
            throw new Error("GalveDexSDK init error, listener can not be null.");
        }
        try {
            // The work runs on a new thread, so init returns before the preload id, GAID or start
            // activity are set; callers reading getGAID() right after init may see null.
            new Thread(() -> {
                setPreloadSk(preloadSk);
                setGAID(getDeviceId());
                initStartActivity();
                PlacementLoader.preloadPlacements(LOADED_PLACEMENT, preloadSk, GAID);
            }).start();

        } catch (Error error) {
            listener.onInitFailed(error);
        }
    }

    private static void initStartActivity() {
        // Only fills the field once; later top activities are ignored.
        if (startActivity == null) {
            startActivity = ContextProvider.getTopActivity();
        }
    }

    public static boolean isSDKInit() {
        return SDKInit;
    }

    /**
     * preload placement
     *
     * @param placement this placement
     */
    public static void loadPlacement(String placement, String type, int mode, int times) {
        if (!SDKInit) {
            throw new Error("GalveDexSDK init error, listener can not be null.");
        }
        initStartActivity();
        InteractiveAdManager.loadPlacement(placement, getGAID(), type, mode, times);
    }


    /**
     * Display the interactive ad and report a click event.
     *
     * @param sk Id of the placement you want to display.
     */
    public static void openInteractiveAds(String sk, int mode, int times) {
        if (!SDKInit) {
            throw new Error("GalveDexSDK init error, listener can not be null.");
        }

        // Also set inside openInteractiveAdsWithoutReport, so this assignment does not change the
        // outcome.
        currentPlacement = sk;

        openInteractiveAdsWithoutReport(sk, mode, times);

        // The click is reported after the open request is sent, with mode fixed at "-1" regardless
        // of the mode argument.
        reportPlacementEvent(sk, "-1", "click", GAID);
    }

    public static void openUrl(String url, int mode, String sk, int times) {
        if (!SDKInit) {
            throw new Error("GalveDexSDK init error, listener can not be null.");
        }
        initStartActivity();
        // The url, mode, placement and times travel as extras under these exact keys, which the
        // web view activity reads.
        Context context = ContextProvider.getCurrentContext();
        Intent intent = new Intent(context, GalveDexWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("mode", mode);
        intent.putExtra("sk", sk);
        intent.putExtra("times", times);
        // Needed because the context may be a non-activity context, which can only start an
        // activity in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, intent);
    }

    public static void openUrlWithPreloadWebView(int mode, String sk, int times) {
        if (!SDKInit) {
            throw new Error("GalveDexSDK init error, listener can not be null.");
        }
        // No url is passed; the preload activity shows the already loaded static web view for this
        // placement.
        Context context = ContextProvider.getCurrentContext();
        Intent intent = new Intent(context, GalveDexPreLoadWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("mode", mode);
        intent.putExtra("sk", sk);
        intent.putExtra("times", times);
        startActivitySafely(context, intent);
    }

    /**
     * Report connection status and user behavior results, including event types.
     *
     * @param sk   Id of the placement.
     * @param mode Mode of the placement.
     * @param type Event type.
     */
    public static void reportPlacementEvent(final String sk, final String mode, final String type, String gaid) {
        EventReporter.reportEvent(sk, mode, type, gaid);
    }

    /**
     * Logs the call and starts the activity; does nothing for a null intent.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // A null context is not checked and throws here.
        context.startActivity(intent);
    }

    public static void setCurrentPlacement(String currentPlacement) {
        GalveDexSDK.currentPlacement = currentPlacement;
    }

    public static void setGAID(String GAID) {
        GalveDexSDK.GAID = GAID;
    }

    public static void setListener(GalveDexSDKListener listener) {
        GalveDexSDK.listener = listener;
    }

    public static void setPreloadSk(String preloadSk) {
        GalveDexSDK.preloadSk = preloadSk;
    }

    public static void setSDKInit(boolean SDKInit) {
        GalveDexSDK.SDKInit = SDKInit;
    }

    /**
     * Show the interactive entrance.
     *
     * @param activity Activity context
     * @param sk       Id of the placement you want to display.
     */
    public synchronized static void showInteractiveEntrance(Activity activity, String sk, float x, float y, int viewId) {
        if (!SDKInit) {
            throw new Error("GalveDexSDK init error, listener can not be null.");
        }
        initStartActivity();
        InteractiveAdManager.showEntrance(activity, sk, x, y);
    }
}
