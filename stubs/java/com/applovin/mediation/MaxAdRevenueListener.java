/*
 * Stand-in for AppLovin MAX's MaxAdRevenueListener (outside code, not served): told of each shown
 * ad's revenue.
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
