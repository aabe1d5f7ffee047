/*
 * Runs the app's ads from one shared instance. AppLovin MAX and Bigo supply banner, interstitial
 * and rewarded ads, MAX also supplies an app-open ad, and GalveDex supplies an interactive icon
 * placement. initAdSdk must run first, because it stores the activity and listener and builds the
 * MAX objects that many other methods dereference. Load callbacks from both networks append ready
 * ads to per-format lists; the bid methods drop expired Bigo ads, compare the best Bigo price with
 * the MAX revenue and show the winner. Impression or display callbacks trigger fresh loads, and
 * results, rewards and failures reach the app through the AdListener, mostly as JSON strings.
 */
package com.beldaza.h5;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdkUtils;
import com.galvedex.sdk.GalveDexSDK;
import com.safedk.android.internal.special.SpecialsBridge;
import com.beldaza.MainApplication;
import com.beldaza.report.ReportSender;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.AdSize;
import sg.bigo.ads.api.BannerAd;
import sg.bigo.ads.api.BannerAdLoader;
import sg.bigo.ads.api.BannerAdRequest;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.InterstitialAdLoader;
import sg.bigo.ads.api.InterstitialAdRequest;
import sg.bigo.ads.api.RewardAdInteractionListener;
import sg.bigo.ads.api.RewardVideoAd;
import sg.bigo.ads.api.RewardVideoAdLoader;
import sg.bigo.ads.api.RewardVideoAdRequest;

public class AdManager {
    private static final String TAG = AdManager.class.getSimpleName();
    /**
     * Volatile so that a thread passing the unsynchronised null check in getAdManager sees a fully
     * constructed instance, not a partly initialised one.
     */
    private static volatile AdManager instance;
    private FrameLayout splashContainer;
    private FrameLayout emptyLayout;
    /**
     * Last activity handed to initAdSdk, addAdView or removeAdView. Every method that posts work
     * to the UI thread dereferences it, so those methods throw until one of these three has run.
     */
    private Activity activity;
    private MaxInterstitialAd maxInterstitialAd;
    private MaxRewardedAd maxRewardedAd;
    private MaxAdView maxBannerView;
    private MaxAppOpenAd maxAppOpenAd;
    /**
     * Receives every load, show, reward and GalveDex event. It is set only in initAdSdk, so
     * callbacks that fire before init would hit a null listener.
     */
    private AdListener adListener;
    private boolean isSplashLoaded = false;
    /**
     * Set by showSplashAd; hideSplashAd clears it and starts another splash load, so one show
     * request yields one reload after the splash closes.
     */
    private boolean isSplashPending = false;
    /**
     * Set by showNativeAd and consumed by hideNativeAd, which clears it and calls loadNativeAd
     * once.
     */
    private boolean isNativePending = false;
    private boolean isBannerShowing = false;
    private int adCounter = 0;

    // Consecutive MAX load failures, used for the retry back-off
    int retryCount;

    private String account;

    private Handler handler;

    /**
     * True after a Bigo interstitial loads and false after a Bigo load error. MAX interstitial
     * callbacks never change it, so isInterstitialBidReady treats it as the Bigo side's readiness.
     */
    public static boolean isLoadInterstitial = false;

    /**
     * Every MAX interstitial load result is appended here. getInterListBid reads index 0 for the
     * price comparison and removes it after a MAX show.
     */
    List<MaxAd> interstitialMaxAds = new ArrayList<MaxAd>();

    /**
     * Queue of loaded Bigo interstitials. getInterListBid prunes expired entries, sorts the rest
     * by price with the highest first, and removes the one it shows.
     */
    List<InterstitialAd> bigoInterstitials = new ArrayList<InterstitialAd>();

    /**
     * Most recent Bigo interstitial. getInterBid and isInterstitialBidReady read it, and it is not
     * cleared after showing.
     */
    InterstitialAd bigoInterstitial;

    /**
     * Set by loadBigoBannerAd's success callback. getBannerBid dereferences it without a null
     * check, so a Bigo banner must have loaded before that method is called.
     */
    BannerAd bigoBanner;

    public static boolean isLoadNative = false;

    public static boolean isLoadVideoInterstitial = false;

    public static boolean canShowInterstitial = true;

    public static boolean canShowVideoInterstitial = true;

    /**
     * Follows the MAX banner only: true on load, false on load failure.
     */
    public static boolean isLoadBanner = false;

    /**
     * Set true when any GalveDex placement finishes loading; this class never resets it.
     */
    public static boolean isLoadFlow = false;

    /**
     * Set true by both Bigo and MAX rewarded loads, and false only by a Bigo error. A true value
     * therefore does not say which network supplied the ad.
     */
    private static boolean isLoadRewardVideo = false;

    /**
     * Every MAX rewarded load result is appended here. getRewardListBid compares index 0 and
     * removes it after a MAX show.
     */
    List<MaxAd> rewardMaxAds = new ArrayList<MaxAd>();

    /**
     * Queue of loaded Bigo rewarded videos, pruned and sorted by price with the highest first in
     * getRewardListBid.
     */
    List<RewardVideoAd> bigoRewardVideos = new ArrayList<RewardVideoAd>();

    RewardVideoAd bigoRewardVideo;

    /**
     * Latest MAX banner ad. getBannerBid reads its revenue for the comparison and uses null here
     * to mean no MAX banner.
     */
    private MaxAd bannerMaxAd;
    /**
     * Latest MAX interstitial. getInterBid returns early while it is null.
     */
    private MaxAd interstitialMaxAd;

    private MaxAd rewardMaxAd;

    /**
     * Private so instances come only from getAdManager. The handler is bound to the main looper,
     * so anything posted to it runs on the UI thread whichever thread creates the singleton.
     */
    private AdManager() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static AdManager getAdManager() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Detaches a view from its current parent so it can be added elsewhere without the "child
     * already has a parent" error. Null views and views without a ViewGroup parent are left alone.
     */
    public static void removeFromParent(View view) {
        if (null != view) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * Joins entries as key=value pairs separated by "&", with no separator before the first pair.
     * For example, a map holding a=1 and b=2 yields "a=1&b=2" or "b=2&a=1", depending on the map's
     * iteration order. Values are appended as they are.
     */
    private String buildQuery(Map<String, String> param) {
        StringBuilder query = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (first) {
                first = false;
            } else {
                query.append("&");
            }
            query.append(entry.getKey());
            query.append("=");
            query.append(entry.getValue());
        }
        return query.toString();
    }

    /**
     * Requests one standard-size Bigo banner. Only success stores anything, by replacing
     * bigoBanner; an error is logged and leaves the previous banner in place.
     */
    public void loadBigoBannerAd() {
        BannerAdRequest bannerAdRequest = new BannerAdRequest.Builder()
                .withSlotId("YOUR_BIGO_BANNER_SLOT_ID")
                .withAdSizes(AdSize.BANNER)
                .build();
        BannerAdLoader bannerAdLoader = new BannerAdLoader.Builder()
                .withAdLoadListener(new AdLoadListener<BannerAd>() {
                    @Override
                    public void onError(AdError adError) {
                        Log.d(TAG, "BannerAdRequest onError:" + adError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(BannerAd bannerAd) {
                        bigoBanner = bannerAd;
                        Log.d(TAG, "BannerAdRequest onAdLoaded:" + bigoBanner.isExpired());
                        bigoBanner.setAdInteractionListener(new AdInteractionListener() {
                            @Override
                            public void onAdError(AdError adError) {

                            }

                            @Override
                            public void onAdClicked() {

                            }

                            @Override
                            public void onAdImpression() {

                            }

                            @Override
                            public void onAdOpened() {

                            }

                            @Override
                            public void onAdClosed() {

                            }
                        });
                    }
                })
                .build();
        bannerAdLoader.loadAd(bannerAdRequest);
    }

    /**
     * Requests one Bigo interstitial. On success the ad is queued, marked as current and flagged
     * ready. Its impression callback starts the next loads, so the queue refills after each Bigo
     * show.
     */
    private void loadBigoInterstitial() {
        InterstitialAdRequest interstitialAdRequest = new InterstitialAdRequest.Builder()
                .withSlotId("YOUR_BIGO_INTERSTITIAL_SLOT_ID")
                .build();

        InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader.Builder()
                .withAdLoadListener(new AdLoadListener<InterstitialAd>() {
                    @Override
                    public void onError(AdError adError) {
                        Log.d(TAG, "InterstitialAdRequest onError:" + adError.getMessage());
                        isLoadInterstitial = false;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Log.d(TAG, "InterstitialAdRequest onAdLoaded:" + interstitialAd.isExpired());
                        isLoadInterstitial = true;
                        bigoInterstitials.add(interstitialAd);
                        bigoInterstitial = interstitialAd;
                        // The bid can be absent, so the price is logged only when one is attached.
                        if (interstitialAd.getBid() != null) {
                            double price = interstitialAd.getBid().getPrice();
                            // new BigDecimal(double) keeps the exact binary value, so a price of
                            // 0.1 logs as
                            // 0.1000000000000000055511151231257827021181583404541015625 rather
                            // than 0.1.
                            BigDecimal bidPrice = new BigDecimal(price);
                            Log.d(TAG, "InterstitialAdRequest onAdLoaded:price:" + bidPrice.toString() + "----" + interstitialAd.isExpired());
                        }

                        bigoInterstitial.setAdInteractionListener(new AdInteractionListener() {
                            @Override
                            public void onAdClicked() {

                            }

                            @Override
                            public void onAdImpression() {

                                // When a Bigo interstitial starts showing, both networks are asked
                                // for a replacement so the next bid has candidates from each. The
                                // MAX object is null-checked because it exists only after
                                // initAdSdk.
                                if (maxInterstitialAd != null)
                                    maxInterstitialAd.loadAd();
                                loadBigoInterstitial();
                            }

                            @Override
                            public void onAdOpened() {

                            }

                            @Override
                            public void onAdClosed() {

                            }

                            @Override
                            public void onAdError(AdError adError) {

                            }
                        });
                    }
                })
                .build();
        interstitialAdLoader.loadAd(interstitialAdRequest);
    }

    /**
     * Same flow as loadBigoInterstitial for rewarded video. Success queues the ad and sets
     * isLoadRewardVideo; an error clears the flag, which MAX rewarded loads also set.
     */
    private void loadBigoRewardVideo() {
        RewardVideoAdRequest rewardVideoAdRequest = new RewardVideoAdRequest.Builder()
                .withSlotId("YOUR_BIGO_REWARD_SLOT_ID")
                .build();
        RewardVideoAdLoader rewardVideoAdLoader = new RewardVideoAdLoader.Builder().withAdLoadListener(new AdLoadListener<RewardVideoAd>() {
            @Override
            public void onError(AdError adError) {
                Log.d(TAG, "RewardVideoAdRequest onError:" + adError.getMessage());
                isLoadRewardVideo = false;
            }

            @Override
            public void onAdLoaded(RewardVideoAd rewardVideoAd) {
                Log.d(TAG, "RewardVideoAdRequest onAdLoaded:" + rewardVideoAd.isExpired());
                isLoadRewardVideo = true;
                bigoRewardVideos.add(rewardVideoAd);
                bigoRewardVideo = rewardVideoAd;
                if (rewardVideoAd.getBid() != null) {
                    double price = rewardVideoAd.getBid().getPrice();
                    BigDecimal bidPrice = new BigDecimal(price);
                    Log.d(TAG, "RewardVideoAdRequest onAdLoaded:price:" + bidPrice.toString() + "----" + rewardVideoAd.isExpired());
                }

                bigoRewardVideo.setAdInteractionListener(new RewardAdInteractionListener() {
                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdImpression() {
                        // Each Bigo rewarded impression triggers one MAX reload and one Bigo
                        // reload, keeping both queues supplied.
                        if (maxRewardedAd != null)
                            maxRewardedAd.loadAd();
                        loadBigoRewardVideo();
                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }

                    @Override
                    public void onAdRewarded() {
                        // The Bigo reward reaches the app through the same callback as the MAX
                        // completion event, but carries the network name "bigo" instead of the
                        // JSON payload built by the MAX listener.
                        adListener.onRewardedVideoCompleted("bigo");
                    }
                });
            }
        }).build();
        rewardVideoAdLoader.loadAd(rewardVideoAdRequest);
    }

    /**
     * Does nothing if any argument is null. Otherwise it remembers the activity and adds the view
     * to the activity's content frame on the UI thread, so callers may run on any thread.
     */
    public void addAdView(Activity activity, View adView, FrameLayout.LayoutParams lParams) {
        if (null == activity || null == adView || null == lParams) {
            return;
        }

        this.activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout layout = getRootLayout(activity);
                if (null == layout) {
                    return;
                }
                layout.addView(adView, lParams);
            }
        });
    }

    /**
     * Needs initAdSdk to have run, since both the stored activity and maxAppOpenAd are
     * dereferenced. The destroy call is posted to the UI thread.
     */
    public void destroyOpenAd() {
        Log.i(TAG, "showOpenAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                maxAppOpenAd.destroy();
            }
        });
    }

    public void dimissFlowIconAd() {
        Log.i(TAG, "dimissFlowIconAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Returns the banner view to display. When both networks have a banner, the higher price wins
     * and a tie goes to MAX. An expired Bigo banner yields the MAX view, or null when MAX has
     * none. A live Bigo banner with no MAX ad yields the Bigo view. For example, a Bigo price of
     * 0.5 against MAX revenue of 0.3 gives compareTo 1, so the Bigo view is returned.
     */
    public View getBannerBid() {
        // The single & evaluates both operands, so isExpired runs even when bannerMaxAd is null.
        if (!bigoBanner.isExpired() & bannerMaxAd != null) {
            double bigoPrice = bigoBanner.getBid().getPrice();
            double maxPrice = bannerMaxAd.getRevenue();
            BigDecimal bigoBid = new BigDecimal(bigoPrice);
            BigDecimal maxBid = new BigDecimal(maxPrice);
            // BigDecimal.compareTo returns -1, 0 or 1, so the equality tests against 1 below are
            // equivalent to "strictly greater".
            int result = bigoBid.compareTo(maxBid);
            if (result == 1) {
                return bigoBanner.adView();
            } else {
                return maxBannerView;
            }
        } else if (bigoBanner.isExpired()) {

            if (bannerMaxAd != null) {
                return maxBannerView;
            } else {
                return null;
            }
        } else {
            return bigoBanner.adView();
        }

    }

    /**
     * Bids between the current single MAX and Bigo interstitials. It returns early unless both
     * have loaded at least once. The first branch needs a live Bigo ad and a ready MAX ad; the
     * later branches handle an expired Bigo ad and a MAX ad that is not ready.
     */
    public void getInterBid() {
        if (interstitialMaxAd == null || bigoInterstitial == null) {
            Log.d(TAG, "getInterBid:1");
            return;
        }
        if (!bigoInterstitial.isExpired() & maxInterstitialAd.isReady()) {
            double bigoPrice = bigoInterstitial.getBid().getPrice();
            double maxPrice = interstitialMaxAd.getRevenue();
            BigDecimal bigoBid = new BigDecimal(bigoPrice);
            BigDecimal maxBid = new BigDecimal(maxPrice);
            int result = bigoBid.compareTo(maxBid);
            if (result != 1) {
                Log.d(TAG, "getInterBid:2");
                bigoInterstitial.show();
            } else {
                Log.d(TAG, "getInterBid:3");
                maxInterstitialAd.showAd();
            }
        } else if (bigoInterstitial.isExpired()) {
            // The Bigo ad is stale, so a replacement is requested. The MAX ad is shown if ready;
            // otherwise another MAX load starts and nothing is shown this call.
            Log.d(TAG, "getInterBid:4");
            loadBigoInterstitial();
            if (maxInterstitialAd.isReady()) {
                Log.d(TAG, "getInterBid:5");
                maxInterstitialAd.showAd();
            } else {
                Log.d(TAG, "getInterBid:6");
                maxInterstitialAd.loadAd();
            }
        } else {
            // Reached when the Bigo ad is still live but MAX is not ready, so Bigo is shown alone.
            Log.d(TAG, "getInterBid:7");
            bigoInterstitial.show();
        }
    }

    /**
     * Queue-based interstitial bid. The empty check runs before expired Bigo ads are pruned, so if
     * every queued Bigo ad has expired and the MAX queue is empty, no branch below matches and
     * nothing is shown.
     */
    public void getInterListBid() {
        if (interstitialMaxAds.size() == 0 && bigoInterstitials.size() == 0) {
            Log.d(TAG, "getInterBid:1");
            return;
        } else {
            // Removing index i shifts the next element into slot i, so i is stepped back to
            // examine it. For example, with [expired, expired, live], both expired entries are
            // dropped and the live one stays.
            for (int i = 0; i < bigoInterstitials.size(); i++) {
                InterstitialAd interstitialAd = bigoInterstitials.get(i);
                if (interstitialAd.isExpired()) {
                    bigoInterstitials.remove(i);
                    i--;
                }
            }

            // Comparing ad2 to ad1 sorts in descending order, so prices 0.8, 1.5 and 1.2 end up as
            // 1.5, 1.2, 0.8 and index 0 is the best Bigo bid.
            Collections.sort(bigoInterstitials, new Comparator<InterstitialAd>() {
                @Override
                public int compare(InterstitialAd ad1, InterstitialAd ad2) {

                    return new BigDecimal(ad2.getBid().getPrice()).compareTo(new BigDecimal(ad1.getBid().getPrice()));
                }
            });

            for (int i = 0; i < bigoInterstitials.size(); i++) {
                BigDecimal price = new BigDecimal(bigoInterstitials.get(i).getBid().getPrice());
                Log.d(TAG, "Bigo:" + i + "---" + price);
            }

            for (int i = 0; i < interstitialMaxAds.size(); i++) {
                // MAX revenue is multiplied by 1000 before it is logged and compared with Bigo
                // prices below.
                BigDecimal price = new BigDecimal(1000 * interstitialMaxAds.get(i).getRevenue());
                Log.d(TAG, "Max:" + i + "---" + price);
            }

            if (bigoInterstitials.size() > 0 && interstitialMaxAds.size() > 0) {
                double bigoPrice = bigoInterstitials.get(0).getBid().getPrice();
                double maxPrice = 1000 * interstitialMaxAds.get(0).getRevenue();
                BigDecimal bigoBid = new BigDecimal(bigoPrice);
                BigDecimal maxBid = new BigDecimal(maxPrice);
                int result = bigoBid.compareTo(maxBid);
                // Bigo wins only when strictly higher. For example, a Bigo price of 1.2 against a
                // MAX revenue of 0.0015 (scaled to 1.5) gives compareTo -1, so MAX is shown and
                // its queue head removed.
                if (result == 1) {
                    Log.d(TAG, "getInterBid:2");
                    bigoInterstitials.get(0).show();
                    bigoInterstitials.remove(0);
                } else {
                    Log.d(TAG, "getInterBid:3");
                    maxInterstitialAd.showAd();
                    interstitialMaxAds.remove(0);
                }
            } else if (interstitialMaxAds.size() > 0) {
                // Only MAX has candidates, so a Bigo load is started for the next call. The MAX
                // head is shown and removed only if the MAX object reports ready; otherwise it is
                // reloaded and kept.
                Log.d(TAG, "getInterBid:4");
                loadBigoInterstitial();
                if (maxInterstitialAd.isReady()) {
                    Log.d(TAG, "getInterBid:5");
                    maxInterstitialAd.showAd();
                    interstitialMaxAds.remove(0);
                } else {
                    Log.d(TAG, "getInterBid:6");
                    maxInterstitialAd.loadAd();
                }
            } else if (bigoInterstitials.size() > 0) {
                // Only Bigo candidates remain, and the highest-priced one is shown and dequeued.
                Log.d(TAG, "getInterBid:7");
                bigoInterstitials.get(0).show();
                bigoInterstitials.remove(0);
            }
        }
    }

    /**
     * Rewarded counterpart of getInterListBid, with the same steps: prune expired Bigo ads, sort
     * them by descending price, scale MAX revenue by 1000, then show the winner and remove it from
     * its queue. The same empty-check timing applies, so a queue holding only expired Bigo ads
     * shows nothing.
     */
    public void getRewardListBid() {
        if (rewardMaxAds.size() == 0 && bigoRewardVideos.size() == 0) {
            Log.d(TAG, "getRewardListBid:1");
            return;
        } else {
            // Stepping i back after a removal keeps the shifted neighbour from being skipped.
            for (int i = 0; i < bigoRewardVideos.size(); i++) {
                RewardVideoAd rewardVideoAd = bigoRewardVideos.get(i);
                if (rewardVideoAd.isExpired()) {
                    bigoRewardVideos.remove(i);
                    i--;
                }
            }

            Collections.sort(bigoRewardVideos, new Comparator<RewardVideoAd>() {
                @Override
                public int compare(RewardVideoAd ad1, RewardVideoAd ad2) {
                    return new BigDecimal(ad2.getBid().getPrice()).compareTo(new BigDecimal(ad1.getBid().getPrice()));
                }
            });

            for (int i = 0; i < bigoRewardVideos.size(); i++) {
                BigDecimal price = new BigDecimal(bigoRewardVideos.get(i).getBid().getPrice());
                Log.d(TAG, "Bigo:" + i + "---" + price);
            }

            for (int i = 0; i < rewardMaxAds.size(); i++) {
                BigDecimal price = new BigDecimal(1000 * rewardMaxAds.get(i).getRevenue());
                Log.d(TAG, "Max:" + i + "---" + price);
            }

            // A tie or a higher MAX value sends the show to maxRewardedAd; only a strictly higher
            // Bigo price shows Bigo.
            if (bigoRewardVideos.size() > 0 && rewardMaxAds.size() > 0) {
                double bigoPrice = bigoRewardVideos.get(0).getBid().getPrice();
                double maxPrice = 1000 * rewardMaxAds.get(0).getRevenue();
                BigDecimal bigoBid = new BigDecimal(bigoPrice);
                BigDecimal maxBid = new BigDecimal(maxPrice);
                int result = bigoBid.compareTo(maxBid);
                if (result == 1) {
                    Log.d(TAG, "getRewardListBid:2");
                    bigoRewardVideos.get(0).show();
                    bigoRewardVideos.remove(0);
                } else {
                    Log.d(TAG, "getRewardListBid:3");
                    maxRewardedAd.showAd();
                    rewardMaxAds.remove(0);
                }
            } else if (rewardMaxAds.size() > 0) {
                // No Bigo rewarded ad is left, so one is requested while MAX is shown if ready, or
                // reloaded if not.
                Log.d(TAG, "getRewardListBid:4");
                loadBigoRewardVideo();
                if (maxRewardedAd.isReady()) {
                    Log.d(TAG, "getRewardListBid:5");
                    maxRewardedAd.showAd();
                    rewardMaxAds.remove(0);
                } else {
                    Log.d(TAG, "getRewardListBid:6");
                    maxRewardedAd.loadAd();
                }
            } else if (bigoRewardVideos.size() > 0) {
                Log.d(TAG, "getRewardListBid:7");
                bigoRewardVideos.get(0).show();
                bigoRewardVideos.remove(0);
            }
        }
    }

    /**
     * android.R.id.content is the activity's content frame, which is a FrameLayout, so the ad
     * views added by this class layer over the app's content. A null activity returns null.
     */
    public FrameLayout getRootLayout(Activity activity) {
        if (null == activity) {
            return null;
        }

        return activity.findViewById(android.R.id.content);
    }

    /**
     * removeAdView posts its own runnable, so the banner actually leaves the content frame on a
     * later UI-thread pass, not inside this runnable.
     */
    public void hideBannerAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeAdView(activity, maxBannerView);
            }
        });
    }

    public void hideFlowIconAd() {
        Log.i(TAG, "hideFlowIconAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void hideIconGameAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void hideIconWithdrawalAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * After the listener hears the close, a show requested earlier through showNativeAd is turned
     * into one loadNativeAd call and the request is cleared.
     */
    public void hideNativeAd() {
        Log.i(TAG, "hideNativeAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adListener.onNativeAdClosed();
                if (isNativePending) {
                    isNativePending = false;
                    loadNativeAd();
                }
            }
        });
    }

    /**
     * Removes the splash container, tells the listener, and reloads once if showSplashAd requested
     * it. removeAdView returns at once when the container is null.
     */
    public void hideSplashAd() {
        Log.i(TAG, "hideSplashAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeAdView(activity, splashContainer);
                adListener.onSplashAdClosed();
                if (isSplashPending) {
                    isSplashPending = false;
                    loadSplashAd();
                }
            }
        });
    }

    /**
     * Creates all MAX ad objects, registers the shared revenue listener on each, starts the first
     * loads, then initialises the GalveDex listener and the first Bigo loads.
     */
    public void initAdSdk(Activity activity, AdListener adListener, MaxAdRevenueListener adRevenueListener) {
        // The listener and activity are stored first because every callback registered below and
        // every later UI post depends on them.
        this.adListener = adListener;
        this.activity = activity;
        maxAppOpenAd = new MaxAppOpenAd(GameApplication.MaxAppOpenAdId, activity);
        maxAppOpenAd.setRevenueListener(adRevenueListener);
        // The stored flag is false only on the very first run. The app-open manager is created
        // only when the flag is already true, that is, from the second launch onwards.
        SharedPreferences sp = activity.getSharedPreferences("OpenType", Context.MODE_PRIVATE);
        boolean isOpened = sp.getBoolean("isOPened", false);
        Log.i(TAG, "isOPened:" + isOpened);
        if (isOpened) {
            new ExampleAppOpenManager(activity, maxAppOpenAd, this.adListener);
        }
        // commit writes synchronously, so the flag is on disk before the ad objects below are
        // built.
        sp.edit().putBoolean("isOPened", true).commit();

        emptyLayout = new FrameLayout(activity);
        // The interstitial, rewarded and banner objects all share the same revenue listener. Each
        // one's load starts as soon as its listener is attached.
        maxInterstitialAd = new MaxInterstitialAd(AdConfig.GroMoreInterstitialAdUnitId, activity);
        maxInterstitialAd.setRevenueListener(adRevenueListener);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // retryCount is shared with the rewarded listener, so a success from either format
                // resets the back-off for both.
                retryCount = 0;
                BigDecimal revenue = new BigDecimal(ad.getRevenue());
                Log.d(TAG, "MaxInterstitialAd onAdLoaded：" + revenue.toString());
                adListener.onInterstitialAdLoaded();
                interstitialMaxAd = ad;
                // interstitialMaxAd keeps only the latest ad, while the list keeps every loaded ad
                // for getInterListBid.
                interstitialMaxAds.add(ad);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d(TAG, "MaxInterstitialAd onAdDisplayed:");
                // A display immediately starts the next MAX and Bigo loads, so a candidate is
                // usually pending before the ad closes.
                maxInterstitialAd.loadAd();
                loadBigoInterstitial();
            }

            @Override
            public void onAdLoadFailed(String adUnit, MaxError error) {
                adListener.onInterstitialAdFailed("" + error.getCode());
                Log.d(TAG, "MaxInterstitialAd onAdLoadFailed:" + adUnit + ",--" + error.getMessage());
                // Retry with exponential back-off, capped at 64 seconds
                retryCount++;
                // The exponent is capped at 6, giving delays of 2, 4, 8, 16, 32 seconds for
                // failures 1 to 5, then 64 seconds for each failure after that.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                // The no-argument Handler binds to the looper of the thread running this callback,
                // so the retry runs on that same thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        maxInterstitialAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                Log.d(TAG, "MaxInterstitialAd onAdClicked:");
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                Log.d(TAG, "MaxInterstitialAd onAdHidden:");
                maxInterstitialAd.loadAd();
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.d(TAG, "MaxInterstitialAd onAdDisplayFailed:" + maxError.getMessage());
                maxInterstitialAd.loadAd();
            }
        });
        maxInterstitialAd.loadAd();

        // getInstance returns the SDK's shared rewarded object for this unit id, so the listener
        // set here replaces any earlier one on that object.
        maxRewardedAd = MaxRewardedAd.getInstance(AdConfig.GroMoreRewrdVideoAdUnitId, activity);
        maxRewardedAd.setRevenueListener(adRevenueListener);
        maxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // A MAX rewarded load also sets the flag that Bigo reward errors clear.
                isLoadRewardVideo = true;
                BigDecimal revenue = new BigDecimal(ad.getRevenue());
                Log.d(TAG, "MaxRewardedAd onAdLoaded:" + revenue.toString());
                adListener.onRewardedLoaded();
                retryCount = 0;
                rewardMaxAd = ad;
                rewardMaxAds.add(ad);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d(TAG, "MaxRewardedAd onAdDisplayed");
                maxRewardedAd.loadAd();
            }

            @Override
            public void onAdLoadFailed(String adUnit, MaxError error) {
                Log.d(TAG, "MaxRewardedAd onAdLoadFailed:" + adUnit + ",--" + error.getMessage());
                adListener.onRewardAdFailedToLoad("" + error.getCode());
                retryCount++;
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        maxRewardedAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // The reload comes first so a new ad is on its way before the failure is reported
                // to the app and the server.
                maxRewardedAd.loadAd();
                Log.d(TAG, "MaxRewardedAd onAdDisplayFailed");
                adListener.onRewardAdFailedToShow("" + error.getCode());

                // Collects the network, unit, creative, and both the MAX and the mediated network
                // error codes and messages, which buildQuery flattens into key=value pairs for the
                // upload.
                Map<String, String> params = new HashMap<>();
                params.put("ad_networkname", ad.getNetworkName());
                params.put("ad_unitid", ad.getAdUnitId());
                params.put("ad_creativeid", ad.getCreativeId());
                params.put("ad_errorcode", "" + error.getCode());
                params.put("ad_mediated_errorcode", "" + error.getMediatedNetworkErrorCode());
                params.put("ad_errormessage", error.getMessage());
                params.put("ad_mediated_errormessage", error.getMediatedNetworkErrorMessage());

                // Catching Exception keeps a reporting failure from escaping into the SDK
                // callback.
                try {
                    String query = buildQuery(params);
                    MainApplication.getInstance().uploadErrorData(query, new ReportSender.UploadCallback() {
                        @Override
                        public void callback() {
                            Log.e(TAG, "MaxRewardedAd onAdDisplayFailed uploadErrorData success");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d(TAG, "MaxRewardedAd onAdClicked");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d(TAG, "MaxRewardedAd onAdHidden");
                maxRewardedAd.loadAd();
                // The four event payloads below share these fields, with the reward payload adding
                // the amount and label. A JSONException is only printed, so the app may receive a
                // payload that lacks some keys.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", ad.getAdUnitId());
                    jsonObject.put("creativeId", ad.getCreativeId());
                    jsonObject.put("placement", ad.getPlacement());
                    jsonObject.put("networkPlacement", ad.getNetworkPlacement());
                    jsonObject.put("revenue", ad.getRevenue());
                    jsonObject.put("status", true);
                    // account comes from the last loadRewardAd or loadRewardBidAd call. While it
                    // is null, put removes the key, so the payload then has no account field.
                    jsonObject.put("account", account);
                    jsonObject.put("networkName", ad.getNetworkName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adListener.onRewardAdClosed(jsonObject.toString());
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                Log.d(TAG, "MaxRewardedAd onRewardedVideoStarted");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", ad.getAdUnitId());
                    jsonObject.put("creativeId", ad.getCreativeId());
                    jsonObject.put("placement", ad.getPlacement());
                    jsonObject.put("networkPlacement", ad.getNetworkPlacement());
                    jsonObject.put("revenue", ad.getRevenue());
                    jsonObject.put("status", true);
                    jsonObject.put("account", account);
                    jsonObject.put("networkName", ad.getNetworkName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adListener.onRewardShow(jsonObject.toString());
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                Log.d(TAG, "MaxRewardedAd onUserRewarded");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", ad.getAdUnitId());
                    jsonObject.put("creativeId", ad.getCreativeId());
                    jsonObject.put("placement", ad.getPlacement());
                    jsonObject.put("networkPlacement", ad.getNetworkPlacement());
                    jsonObject.put("revenue", ad.getRevenue());
                    jsonObject.put("status", true);
                    jsonObject.put("account", account);
                    jsonObject.put("networkName", ad.getNetworkName());
                    jsonObject.put("rewardAmount", reward.getAmount());
                    jsonObject.put("rewardLabel", reward.getLabel());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adListener.onRewarded(jsonObject.toString());
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                Log.d(TAG, "MaxRewardedAd onRewardedVideoCompleted");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", ad.getAdUnitId());
                    jsonObject.put("creativeId", ad.getCreativeId());
                    jsonObject.put("placement", ad.getPlacement());
                    jsonObject.put("networkPlacement", ad.getNetworkPlacement());
                    jsonObject.put("revenue", ad.getRevenue());
                    jsonObject.put("status", true);
                    jsonObject.put("account", account);
                    jsonObject.put("networkName", ad.getNetworkName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adListener.onRewardedVideoCompleted(jsonObject.toString());
            }
        });
        maxRewardedAd.loadAd();

        // Unlike the full-screen objects, the banner is a view, and it appears only once
        // showBannerAd adds it to the content frame.
        maxBannerView = new MaxAdView(AdConfig.GroMoreBannerAdUnitId, activity);
        maxBannerView.setRevenueListener(adRevenueListener);
        maxBannerView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                BigDecimal revenue = new BigDecimal(ad.getRevenue());
                Log.d(TAG, "MaxAdView onAdLoaded:" + revenue.toString());
                bannerMaxAd = ad;
                adListener.onBannerAdLoaded();
                isLoadBanner = true;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.d(TAG, "MaxAdView onAdLoadFailed");
                adListener.onBannerAdFailed("" + error.getCode());
                isLoadBanner = false;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d(TAG, "MaxAdView onAdDisplayFailed");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d(TAG, "MaxAdView onAdClicked");
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
                Log.d(TAG, "MaxAdView onAdExpanded");
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                Log.d(TAG, "MaxAdView onAdCollapsed");
            }
        });

        // Stretch to the width of the screen
        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Banner height of 50dp
        int heightPx = AppLovinSdkUtils.dpToPx(activity, 50);

        // Gravity.BOTTOM in FrameLayout params pins the banner to the bottom edge. showBannerAd
        // adds the view without new params, so these stored params are the ones applied.
        maxBannerView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx, Gravity.BOTTOM));
        // Later loads run through loadBannerAd; each success replaces bannerMaxAd and sets
        // isLoadBanner.
        maxBannerView.loadAd();
        // Loads are started for both networks, so interstitial and rewarded candidates from MAX
        // and Bigo are pending once init returns.
        loadFlowIconAd();
        loadBigoInterstitial();
        loadBigoRewardVideo();
    }

    /**
     * False until both the MAX object exists and at least one Bigo interstitial has loaded. After
     * that, a ready MAX ad or the Bigo flag is enough.
     */
    public boolean isInterstitialBidReady() {
        if (maxInterstitialAd == null)
            return false;
        if (bigoInterstitial == null)
            return false;
        return maxInterstitialAd.isReady() || isLoadInterstitial;
    }

    public boolean isInterstitialReady() {
        if (maxInterstitialAd == null)
            return false;
        return maxInterstitialAd.isReady();
    }

    /**
     * Same rule for rewarded ads, with bigoRewardVideo as the Bigo side. isLoadRewardVideo can be
     * set by a MAX load as well.
     */
    public boolean isRewardBidReady() {
        if (maxRewardedAd == null)
            return false;
        if (bigoRewardVideo == null)
            return false;
        return maxRewardedAd.isReady() || isLoadRewardVideo;
    }

    public boolean isRewardReady() {
        if (maxRewardedAd == null)
            return false;
        return maxRewardedAd.isReady();
    }

    /**
     * Needs initAdSdk to have created maxBannerView.
     */
    public void loadBannerAd() {
        maxBannerView.loadAd();
    }

    /**
     * Each GalveDex placement event is turned into an AdListener call. The main placement reports
     * through coded JSON, and the active placement reports through its own callbacks.
     */
    public void loadFlowIconAd() {
        GalveDexSDK.setListener(new GalveDexSDK.GalveDexSDKListener() {
            // 添加日志可以让你清晰查看 SDK 的状态和行为
            @Override
            public void onInitFailed(Error error) {
                Log.e(TAG, "1Init Failed.", error);
            }

            @Override
            public void onInitSuccess() {
                Log.e(TAG, "1GalveDex SDK Init Success.");
                // The icon placement is requested at 120 by 120 only after a successful init. Its
                // result arrives in onPlacementLoadSuccess.
                GalveDexSDK.loadPlacement(GameApplication.GALVEDEX_PLACEMENT_ID, "icon", 120, 120);
                JSONObject jsonObject = new JSONObject();
                try {
                    // Codes passed to onGalvedexAdListener: 1 init start, 2 placement loaded, 3
                    // displayed, 4 hidden, 5 user interaction.
                    jsonObject.put("code", 1);
                    jsonObject.put("msg", "start");
                    jsonObject.put("ext", "ext");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                adListener.onGalvedexAdListener(jsonObject.toString());
            }

            @Override
            public void onPlacementLoadSuccess(String placementId) {
                Log.e(TAG, "1onPlacementLoadSuccess:" + placementId);
                // Both the flag and onRewardDownloadPause fire for every placement that loads,
                // before the placement id is checked.
                isLoadFlow = true;
                adListener.onRewardDownloadPause("");

                // Placement events are told apart by id: GALVEDEX_PLACEMENT_ID emits the coded
                // JSON, and ACTIVE_PLACEMENT_ID uses the separate onActive* callbacks.
                if (placementId.equals(GameApplication.GALVEDEX_PLACEMENT_ID)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", 2);
                        jsonObject.put("msg", "complete");
                        jsonObject.put("ext", "ext");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    adListener.onGalvedexAdListener(jsonObject.toString());
                }
            }

            @Override
            public void onUserInteraction(String placementId, String interactionActionName) {
                Log.e(TAG, "1onUserInteraction:" + placementId);
                // The two checks are independent, so an id matching both constants would fire both
                // notifications.
                if (placementId.equals(GameApplication.ACTIVE_PLACEMENT_ID)) {
                    adListener.onActiveInteraction(placementId);
                }
                if (placementId.equals(GameApplication.GALVEDEX_PLACEMENT_ID)) {

                    JSONObject jsonObject = new JSONObject();
                    JSONObject ext = new JSONObject();
                    try {
                        ext.put("placementId", placementId);
                        ext.put("interaction", interactionActionName);
                        jsonObject.put("code", 5);
                        jsonObject.put("msg", "spin");
                        jsonObject.put("ext", ext.toString());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    adListener.onGalvedexAdListener(jsonObject.toString());
                }
            }

            @Override
            public void onInteractiveAdsDisplayed(String placementId) {
                Log.e(TAG, "1onInteractiveAdsDisplayed：" + placementId);
                if (placementId.equals(GameApplication.GALVEDEX_PLACEMENT_ID)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", 3);
                        jsonObject.put("msg", "click");
                        jsonObject.put("ext", "ext");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    adListener.onGalvedexAdListener(jsonObject.toString());
                }
                if (placementId.equals(GameApplication.ACTIVE_PLACEMENT_ID)) {
                    adListener.onActiveAdStart(placementId);
                }
            }

            @Override
            public void onInteractiveAdsHidden(String placementId, int i) {
                Log.e(TAG, "1onInteractiveAdsHidden：" + placementId);
                if (placementId.equals(GameApplication.GALVEDEX_PLACEMENT_ID)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", 4);
                        jsonObject.put("msg", "close");
                        jsonObject.put("ext", "ext");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    adListener.onGalvedexAdListener(jsonObject.toString());
                }

                if (placementId.equals(GameApplication.ACTIVE_PLACEMENT_ID)) {
                    adListener.onActiveAdClosed(placementId);
                }
            }
        });
        // init answers onInitSuccess or onInitFailed to the listener set above
        GalveDexSDK.init(GameApplication.GALVEDEX_PLACEMENT_ID);
    }

    public void loadIconGameAd(String gameType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void loadIconWithdrawalAd(String withdrawType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Loads MAX only and does not queue Bigo interstitials; loadInterstitialBidAd loads both
     * networks.
     */
    public void loadInterstitialAd() {
        Log.e(TAG, "loadInterstitialAd");
        maxInterstitialAd.loadAd();
    }

    public void loadInterstitialBidAd() {
        Log.e(TAG, "loadInterstitialAd");
        maxInterstitialAd.loadAd();
        loadBigoInterstitial();
    }

    public void loadNativeAd() {
        Log.i(TAG, "loadNativeAd");
    }

    /**
     * The account stored here is copied into every later MAX rewarded JSON payload until another
     * load call replaces it.
     */
    public void loadRewardAd(String account) {
        Log.i(TAG, "loadRewardAd");
        this.account = account;
        maxRewardedAd.loadAd();
    }

    /**
     * Loads both networks so that getRewardListBid has candidates from each.
     */
    public void loadRewardBidAd(String account) {
        Log.i(TAG, "loadRewardAd");
        this.account = account;
        maxRewardedAd.loadAd();
        loadBigoRewardVideo();
    }

    public void loadSplashAd() {
        Log.i(TAG, "loadSplashAd");
    }

    public void loadVideoInterstitialAd() {
        Log.e(TAG, "loadInterstitialAd");
    }

    /**
     * The banner view is torn down through SpecialsBridge, and the rewarded object is destroyed if
     * it was created.
     */
    public void onDestroy(Context context) {
        Log.i(TAG, "onDestroy");
        if (null != maxBannerView) {
            SpecialsBridge.maxAdViewDestroy(maxBannerView);
        }

        if (maxRewardedAd != null)
            maxRewardedAd.destroy();
    }

    /**
     * Mirror of addAdView: it does nothing on null input and otherwise remembers the activity and
     * removes the view on the UI thread. Removing a view that is not in the content frame has no
     * effect.
     */
    public void removeAdView(Activity activity, View adView) {
        if (null == activity || null == adView) {
            return;
        }
        this.activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout layout = getRootLayout(activity);
                if (null == layout) {
                    return;
                }
                layout.removeView(adView);
            }
        });
    }

    /**
     * Sets isBannerShowing even when maxBannerView is null, because the flag is written before the
     * check.
     */
    public void showBannerAd() {
        Log.i(TAG, "showBannerAd:");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isBannerShowing = true;
                if (maxBannerView != null) {
                    ViewGroup rootView = activity.findViewById(android.R.id.content);
                    // Removing first lets repeated calls re-add a banner that already sits in the
                    // content frame without the "child already has a parent" error. It also moves
                    // the banner to the top of the z-order.
                    rootView.removeView(maxBannerView);
                    rootView.addView(maxBannerView);
                }
            }
        });
    }

    /**
     * Nothing is shown unless the SDK has initialised and the main placement has loaded. The
     * entrance is requested at 345 by 50 on the stored activity.
     */
    public void showFlowIconAd() {
        Log.i(TAG, "showFlowIconAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GalveDexSDK.isSDKInit()) {
                    if (GalveDexSDK.isPlacementReady(GameApplication.GALVEDEX_PLACEMENT_ID)) {
                        GalveDexSDK.showInteractiveEntrance(activity, GameApplication.GALVEDEX_PLACEMENT_ID, 345, 50, 1);
                    }
                }
            }
        });
    }

    public void showIconGameAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Shows MAX only, and only when an ad is ready; otherwise the call does nothing.
     */
    public void showInterstitialAd(String ad) {
        Log.d(TAG, "showInterstitialAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (maxInterstitialAd.isReady()) {
                    maxInterstitialAd.showAd();
                }
            }
        });
    }

    /**
     * Runs the queue-based bid on the UI thread, since showing an ad touches views.
     */
    public void showInterstitialBidAd(String noUse) {
        Log.d(TAG, "showInterstitialAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInterListBid();
            }
        });
    }

    /**
     * Records a show request only, which hideNativeAd later consumes.
     */
    public void showNativeAd() {
        Log.i(TAG, "showNativeAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isNativePending = true;
            }
        });
    }

    /**
     * Shows only when an app-open ad is ready, passing the unit id constant as the placement name.
     */
    public void showOpenAd() {
        Log.i(TAG, "showOpenAd");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (maxAppOpenAd.isReady()) {
                    maxAppOpenAd.showAd(GameApplication.MaxAppOpenAdId);
                }
            }
        });
    }

    public void showRewardAd(String adUnit) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                maxRewardedAd.showAd();
            }
        });
    }

    /**
     * Runs getRewardListBid on the UI thread, and it shows nothing when both reward queues are
     * empty.
     */
    public void showRewardBidAd(String noUse) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getRewardListBid();
            }
        });
    }

    /**
     * Marks the splash as wanted so hideSplashAd reloads it, and starts a load whenever
     * isSplashLoaded is false.
     */
    public void showSplashAd() {
        Log.i(TAG, "showSplashAd");
        isSplashPending = true;
        if (!isSplashLoaded) {
            loadSplashAd();
        }
    }

    public void showVideoInterstitialAd(String adUnit) {
        Log.e(TAG, "showInterstitialAd");
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void initCustomMap(String noUse) {

    }



}
