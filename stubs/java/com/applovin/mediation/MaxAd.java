/*
 * Stand-in for AppLovin MAX's MaxAd (outside code, not served): a loaded ad, as MaxNetwork fills it.
 */
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getNetworkName();

    String getAdUnitId();

    String getCreativeId();

    String getPlacement();

    String getNetworkPlacement();
}
