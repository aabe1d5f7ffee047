/*
 * Stand-in for Bigo Ads' RewardVideoAd (outside code, not served): its show rewards a
 * RewardAdInteractionListener; see BigoAd.
 */
package sg.bigo.ads.api;

public class RewardVideoAd extends BigoAd {
    RewardVideoAd(AdBid bid, long expiresAt) {
        super(bid, expiresAt);
    }

    public void show() {
        present();
    }
}
