/*
 * Stand-in for Bigo Ads' RewardVideoAdLoader (outside code, not served): loads from BigoNetwork.
 */
package sg.bigo.ads.api;

public class RewardVideoAdLoader {
    private final AdLoadListener<RewardVideoAd> listener;

    private RewardVideoAdLoader(AdLoadListener<RewardVideoAd> listener) {
        this.listener = listener;
    }

    /**
     * Fills from the price BigoNetwork.setBid gave the slot, not over the network as Bigo's loader
     * does.
     */
    public void loadAd(RewardVideoAdRequest request) {
        BigoNetwork.load(request.slotId, listener, RewardVideoAd::new);
    }

    public static class Builder {
        private AdLoadListener<RewardVideoAd> listener;

        public Builder withAdLoadListener(AdLoadListener<RewardVideoAd> listener) {
            this.listener = listener;
            return this;
        }

        public RewardVideoAdLoader build() {
            return new RewardVideoAdLoader(listener);
        }
    }
}
