/*
 * Stand-in for AppLovin MAX's MaxAppOpenAd (outside code, not served); see MaxFullscreenAd.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxAppOpenAd extends MaxFullscreenAd {
    public MaxAppOpenAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }

    public void showAd(String placement) {
        show(placement);
    }
}
