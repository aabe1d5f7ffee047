/*
 * Stand-in for Bigo Ads' InterstitialAdLoader (outside code, not served): loads from BigoNetwork.
 */
package sg.bigo.ads.api;

public class InterstitialAdLoader {
    private final AdLoadListener<InterstitialAd> listener;

    private InterstitialAdLoader(AdLoadListener<InterstitialAd> listener) {
        this.listener = listener;
    }

    /**
     * Fills from the price BigoNetwork.setBid gave the slot, not over the network as Bigo's loader
     * does.
     */
    public void loadAd(InterstitialAdRequest request) {
        BigoNetwork.load(request.slotId, listener, InterstitialAd::new);
    }

    public static class Builder {
        private AdLoadListener<InterstitialAd> listener;

        public Builder withAdLoadListener(AdLoadListener<InterstitialAd> listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoader build() {
            return new InterstitialAdLoader(listener);
        }
    }
}
