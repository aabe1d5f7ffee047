/*
 * Stand-in for Bigo Ads' AdLoadListener (outside code, not served).
 */
package sg.bigo.ads.api;

public interface AdLoadListener<T> {
    void onError(AdError error);

    void onAdLoaded(T ad);
}
