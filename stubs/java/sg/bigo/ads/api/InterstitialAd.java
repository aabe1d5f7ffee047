/*
 * Stand-in for Bigo Ads' InterstitialAd (outside code, not served); see BigoAd.
 */
package sg.bigo.ads.api;

public class InterstitialAd extends BigoAd {
    InterstitialAd(AdBid bid, long expiresAt) {
        super(bid, expiresAt);
    }

    public void show() {
        present();
    }
}
