package com.beldaza.h5;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

/**
 * Shows the app-open ad each time the app comes to the foreground, if it is ready (else loads it),
 * and loads the next one once it is hidden or fails to show; the game hears of the hidden ad as its
 * splash closing.
 */
public class ExampleAppOpenManager implements Application.ActivityLifecycleCallbacks, MaxAdListener {
    private final MaxAppOpenAd appOpenAd;
    private final AdListener adListener;
    private int startedActivities;

    /**
     * Registers for the lifecycle of every Activity in the app, and starts the first load at once
     * so an ad can be ready by the next foreground.
     */
    public ExampleAppOpenManager(Activity activity, MaxAppOpenAd appOpenAd, AdListener adListener) {
        this.appOpenAd = appOpenAd;
        this.adListener = adListener;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        // The listener is set before loadAd, so no load callback is missed.
        appOpenAd.setListener(this);
        appOpenAd.loadAd();
    }

    private void showAdIfReady() {
        if (appOpenAd.isReady()) {
            appOpenAd.showAd(GameApplication.MaxAppOpenAdId);
        } else {
            // The ad is not ready, so this foreground shows nothing and loads one for the next.
            appOpenAd.loadAd();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from none to one started Activity counts as coming to the foreground, so
        // moving between activities shows no ad.
        if (startedActivities++ == 0) {
            showAdIfReady();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // an activity started before this manager was made stops uncounted
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        adListener.onSplashAdClosed();
        // Loads again at once, so an ad is ready for the next return.
        appOpenAd.loadAd();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A failed show gives the game no splash-closed event, only a reload.
        appOpenAd.loadAd();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
    }

    /**
     * A failed load is not retried here. The next foreground tries again through showAdIfReady.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
