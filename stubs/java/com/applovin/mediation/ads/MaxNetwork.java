/*
 * Stand-in for the AppLovin MAX mediation service that the ad classes of this package load from
 * (outside code, not served; it makes no network calls). It fills what the host or a test sets here,
 * as on a MAX dashboard: an ad unit with a revenue loads ads with that revenue (USD per impression),
 * any other ad unit fails to load with no fill (code 204); a rewarded ad unit gives the reward set for
 * it (MAX's default, 0 and "", if none); a display error set for an ad unit fails its next show.
 * Loads and shows answer on the main thread, as the real service's callbacks do.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MaxNetwork {
    public static final int NO_FILL = 204;
    private static final Map<String, Double> REVENUES = new ConcurrentHashMap<>();
    private static final Map<String, MaxReward> REWARDS = new ConcurrentHashMap<>();
    private static final Map<String, MaxError> DISPLAY_ERRORS = new ConcurrentHashMap<>();
    private static final AtomicInteger CREATIVES = new AtomicInteger();

    private MaxNetwork() {
    }

    /** The revenue of the ads the ad unit fills from now on; null: no fill. */
    public static void setRevenue(String adUnitId, Double revenue) {
        if (revenue == null) {
            REVENUES.remove(adUnitId);
        } else {
            REVENUES.put(adUnitId, revenue);
        }
    }

    public static void setReward(String adUnitId, int amount, String label) {
        REWARDS.put(adUnitId, new MaxReward(amount, label));
    }

    /** The next show of the ad unit fails with this error. */
    public static void failNextDisplay(String adUnitId, MaxError error) {
        DISPLAY_ERRORS.put(adUnitId, error);
    }

    /** Forgets every setting. */
    public static void clear() {
        REVENUES.clear();
        REWARDS.clear();
        DISPLAY_ERRORS.clear();
    }

    /** An ad of the ad unit, or null: no fill. */
    static Ad fill(String adUnitId) {
        Double revenue = REVENUES.get(adUnitId);
        return revenue == null ? null : new Ad(adUnitId, revenue, "creative-" + CREATIVES.incrementAndGet());
    }

    static MaxError noFill() {
        return new MaxError(NO_FILL, "No Fill", NO_FILL, "No Fill");
    }

    static MaxReward reward(String adUnitId) {
        MaxReward reward = REWARDS.get(adUnitId);
        return reward == null ? new MaxReward(0, "") : reward;
    }

    static MaxError displayError(String adUnitId) {
        return DISPLAY_ERRORS.remove(adUnitId);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static final class Ad implements MaxAd {
        private final String adUnitId;
        private final double revenue;
        private final String creativeId;
        String placement;

        Ad(String adUnitId, double revenue, String creativeId) {
            this.adUnitId = adUnitId;
            this.revenue = revenue;
            this.creativeId = creativeId;
        }

        public double getRevenue() {
            return revenue;
        }

        /**
         * Always "AppLovin" in this stub; in MAX it is the name of the network that filled the ad.
         */
        public String getNetworkName() {
            return "AppLovin";
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public String getCreativeId() {
            return creativeId;
        }

        public String getPlacement() {
            return placement;
        }

        /**
         * The ad unit id in this stub; in MAX it is the filling network's own placement id.
         */
        public String getNetworkPlacement() {
            return adUnitId;
        }
    }
}
