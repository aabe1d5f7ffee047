/*
 * Stand-in for AppLovin MAX's MaxRewardedAd (outside code, not served): one per ad unit; its show plays
 * the video (started, completed) and gives the ad unit's reward before the ad hides. See MaxFullscreenAd.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxRewardedAdListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new ConcurrentHashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return INSTANCES.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void showAd() {
        show(null);
    }

    @Override
    void played(MaxNetwork.Ad shown) {
        if (listener instanceof MaxRewardedAdListener) {
            MaxRewardedAdListener to = (MaxRewardedAdListener) listener;
            to.onRewardedVideoStarted(shown);
            to.onRewardedVideoCompleted(shown);
            to.onUserRewarded(shown, MaxNetwork.reward(adUnitId));
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        INSTANCES.remove(adUnitId, this);
    }
}
