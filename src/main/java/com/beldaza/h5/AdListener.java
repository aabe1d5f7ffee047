package com.beldaza.h5;

/**
 * The H5 game's side of {@link AdManager}: told of each ad's load, show, reward and close. Rewarded
 * payloads are JSON (ad unit, creative, placement, revenue, account, network, reward); codes are the
 * network's error codes.
 */
public interface AdListener {
    void onInterstitialAdLoaded();

    /**
     * Failure events carry only the code as a string, with no JSON payload.
     */
    void onInterstitialAdFailed(String code);

    void onRewardedLoaded();

    void onRewardAdFailedToLoad(String code);

    void onRewardAdFailedToShow(String code);

    /**
     * Show, close, reward and completion each carry the rewarded JSON described above.
     */
    void onRewardShow(String json);

    void onRewardAdClosed(String json);

    void onRewarded(String json);

    void onRewardedVideoCompleted(String json);

    void onBannerAdLoaded();

    void onBannerAdFailed(String code);

    /**
     * Native, splash and banner-loaded events carry no payload.
     */
    void onNativeAdClosed();

    void onSplashAdClosed();

    /** A GalveDex floating-icon event: {"code", "msg", "ext"}. */
    void onGalvedexAdListener(String json);

    void onRewardDownloadPause(String msg);

    /**
     * The Active events carry only the placement id.
     */
    void onActiveInteraction(String placementId);

    void onActiveAdStart(String placementId);

    void onActiveAdClosed(String placementId);
}
