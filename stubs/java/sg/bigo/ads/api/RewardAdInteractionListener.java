/*
 * Stand-in for Bigo Ads' RewardAdInteractionListener (outside code, not served).
 */
package sg.bigo.ads.api;

public interface RewardAdInteractionListener extends AdInteractionListener {
    void onAdRewarded();
}
