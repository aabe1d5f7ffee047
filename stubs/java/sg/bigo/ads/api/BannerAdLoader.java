/*
 * Stand-in for Bigo Ads' BannerAdLoader (outside code, not served): loads from BigoNetwork.
 */
package sg.bigo.ads.api;

public class BannerAdLoader {
    private final AdLoadListener<BannerAd> listener;

    private BannerAdLoader(AdLoadListener<BannerAd> listener) {
        this.listener = listener;
    }

    /**
     * Fills from the price BigoNetwork.setBid gave the slot, not over the network as Bigo's loader
     * does.
     */
    public void loadAd(BannerAdRequest request) {
        BigoNetwork.load(request.slotId, listener, BannerAd::new);
    }

    public static class Builder {
        private AdLoadListener<BannerAd> listener;

        public Builder withAdLoadListener(AdLoadListener<BannerAd> listener) {
            this.listener = listener;
            return this;
        }

        public BannerAdLoader build() {
            return new BannerAdLoader(listener);
        }
    }
}
