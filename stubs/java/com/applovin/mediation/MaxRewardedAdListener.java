/*
 * Stand-in for AppLovin MAX's MaxRewardedAdListener (outside code, not served), with the video
 * start and completion callbacks the project overrides.
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);

    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);
}
