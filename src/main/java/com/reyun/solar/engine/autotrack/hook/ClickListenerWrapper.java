/*
 * Wraps a view's click listener so each click runs the app's handler and then records a click
 * event for that view.
 */
package com.reyun.solar.engine.autotrack.hook;

import android.view.View;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.util.CheckUtil;

public class ClickListenerWrapper implements View.OnClickListener {

    private View.OnClickListener delegate;

    ClickListenerWrapper(View.OnClickListener delegate) {

        this.delegate = delegate;

    }

    @Override
    public void onClick(View v) {

        try {

            if (CheckUtil.isNotNull(this.delegate)) {
                this.delegate.onClick(v);
                /* App内点击 */
                HookUtil.trackAppClick(v);

            }
        } catch (Exception e) {
            // Exceptions from the app's handler or from tracking go to the SDK's exception handler
            // instead of the caller; if the handler throws, no event is recorded.
            SolarEngine.getInstance().getExceptionHandler().handleException(e);
        }
    }
}
