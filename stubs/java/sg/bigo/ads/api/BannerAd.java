/*
 * Stand-in for Bigo Ads' BannerAd (outside code, not served): its view, made in the application's
 * context as the real service does with the context it is started with; see BigoAd.
 */
package sg.bigo.ads.api;

import android.app.ActivityThread;
import android.view.View;

public class BannerAd extends BigoAd {
    private View view;

    BannerAd(AdBid bid, long expiresAt) {
        super(bid, expiresAt);
    }

    public View adView() {
        if (view == null) {
            view = new View(ActivityThread.currentApplication());
        }
        return view;
    }
}
