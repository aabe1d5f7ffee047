/*
 * Stand-in for SafeDK's SpecialsBridge, which SafeDK's build-time instrumentation adds to an app (not
 * served): the one call the project makes, which destroys the banner view it is given.
 */
package com.safedk.android.internal.special;

import com.applovin.mediation.ads.MaxAdView;

public final class SpecialsBridge {
    private SpecialsBridge() {
    }

    public static void maxAdViewDestroy(MaxAdView view) {
        view.destroy();
    }
}
