/*
 * Stand-in for what AppLovin MAX's full-screen ads share (outside code, not served): an ad unit that
 * loads one ad from MaxNetwork, is ready until it shows it, and shows it as displayed, paid (revenue)
 * and hidden, or fails the show as MaxNetwork says.
 */
package com.applovin.mediation.ads;

import android.util.Log;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {
    final String adUnitId;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxNetwork.Ad ad;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void loadAd() {
        final MaxNetwork.Ad loaded = MaxNetwork.fill(adUnitId);
        MaxNetwork.post(() -> {
            if (loaded != null) {
                ad = loaded;
            }
            MaxAdListener to = listener;
            if (to == null) {
                return;
            }
            if (loaded == null) {
                to.onAdLoadFailed(adUnitId, MaxNetwork.noFill());
            } else {
                to.onAdLoaded(loaded);
            }
        });
    }

    void show(String placement) {
        final MaxNetwork.Ad shown = ad;
        if (shown == null) {
            Log.w("MaxNetwork", adUnitId + ": the ad is not ready");
            return;
        }
        ad = null;
        shown.placement = placement;
        final MaxError error = MaxNetwork.displayError(adUnitId);
        MaxNetwork.post(() -> {
            MaxAdListener to = listener;
            if (to == null) {
                return;
            }
            if (error != null) {
                to.onAdDisplayFailed(shown, error);
                return;
            }
            to.onAdDisplayed(shown);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
            played(shown);
            to.onAdHidden(shown);
        });
    }

    /** What happens between display and hide: the rewarded ad plays its video and rewards. */
    void played(MaxNetwork.Ad shown) {
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        ad = null;
    }
}
