/*
 * Stand-in for Bigo Ads' AdInteractionListener (outside code, not served).
 */
package sg.bigo.ads.api;

public interface AdInteractionListener {
    void onAdError(AdError error);

    void onAdClicked();

    void onAdImpression();

    void onAdOpened();

    void onAdClosed();
}
