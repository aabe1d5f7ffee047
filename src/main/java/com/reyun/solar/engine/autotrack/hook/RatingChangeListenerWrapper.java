/*
 * Wraps a RatingBar change listener so each rating change runs the app's listener and then records
 * a click for the bar.
 */
package com.reyun.solar.engine.autotrack.hook;

import android.widget.RatingBar;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.util.CheckUtil;

public class RatingChangeListenerWrapper implements RatingBar.OnRatingBarChangeListener {

    private RatingBar.OnRatingBarChangeListener delegate;

    RatingChangeListenerWrapper(RatingBar.OnRatingBarChangeListener delegate) {

        this.delegate = delegate;

    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

        try {

            if (CheckUtil.isNotNull(this.delegate)) {

                // fromUser is not checked, so a rating set from code is also recorded as a click.
                this.delegate.onRatingChanged(ratingBar, rating, fromUser);
                /* App内点击 */
                HookUtil.trackAppClick(ratingBar);

            }
        } catch (Exception e) {

            // Exceptions go to the SDK's exception handler; if the app's listener throws, no event
            // is recorded.
            SolarEngine.getInstance().getExceptionHandler().handleException(e);

        }
    }
}
