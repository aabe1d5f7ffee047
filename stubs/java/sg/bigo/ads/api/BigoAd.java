/*
 * Stand-in for what Bigo Ads' ads share (outside code, not served): the bid it was loaded with, its
 * expiry, and its show: opened, impression, the reward of a rewarded ad, closed; an error once expired.
 */
package sg.bigo.ads.api;

import android.os.SystemClock;

abstract class BigoAd {
    private final AdBid bid;
    private final long expiresAt;
    private AdInteractionListener listener;

    BigoAd(AdBid bid, long expiresAt) {
        this.bid = bid;
        this.expiresAt = expiresAt;
    }

    public boolean isExpired() {
        return SystemClock.elapsedRealtime() >= expiresAt;
    }

    public AdBid getBid() {
        return bid;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    void present() {
        final AdInteractionListener to = listener;
        final boolean expired = isExpired();
        BigoNetwork.post(() -> {
            if (to == null) {
                return;
            }
            if (expired) {
                to.onAdError(new AdError("the ad has expired"));
                return;
            }
            to.onAdOpened();
            to.onAdImpression();
            if (to instanceof RewardAdInteractionListener) {
                ((RewardAdInteractionListener) to).onAdRewarded();
            }
            to.onAdClosed();
        });
    }
}
