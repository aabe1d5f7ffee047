/*
 * Stand-in for AppLovin MAX's MaxAdView (outside code, not served): a banner view whose ad unit loads
 * from MaxNetwork; a loaded banner is on show, so its revenue is paid as it loads.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Loads once; a MAX banner refreshes itself after loading unless auto-refresh is stopped.
     */
    public void loadAd() {
        final MaxNetwork.Ad loaded = MaxNetwork.fill(adUnitId);
        MaxNetwork.post(() -> {
            MaxAdViewAdListener to = listener;
            if (to == null) {
                return;
            }
            if (loaded == null) {
                to.onAdLoadFailed(adUnitId, MaxNetwork.noFill());
                return;
            }
            to.onAdLoaded(loaded);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(loaded);
            }
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
    }
}
