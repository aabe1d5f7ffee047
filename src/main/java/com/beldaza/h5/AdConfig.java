package com.beldaza.h5;

/** The H5 game's AppLovin MAX ad unit ids, which {@link AdManager} loads. */
public class AdConfig {
    /**
     * These are not final, so they can be assigned before AdManager reads them.
     */
    public static String GroMoreInterstitialAdUnitId = "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID";
    public static String GroMoreRewrdVideoAdUnitId = "YOUR_MAX_REWARDED_AD_UNIT_ID";
    public static String GroMoreBannerAdUnitId = "YOUR_MAX_BANNER_AD_UNIT_ID";
    public static String GroMoreVideoInterstitialAdUnitId = "YOUR_MAX_VIDEO_INTERSTITIAL_AD_UNIT_ID";
}
