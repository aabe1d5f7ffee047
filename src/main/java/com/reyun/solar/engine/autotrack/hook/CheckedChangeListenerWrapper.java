/*
 * Wraps an app's CompoundButton checked-change listener so each change first runs the app's code
 * and then records a click event for the button.
 */
package com.reyun.solar.engine.autotrack.hook;

import android.widget.CompoundButton;

import com.reyun.solar.engine.util.CheckUtil;

public class CheckedChangeListenerWrapper implements CompoundButton.OnCheckedChangeListener {

    private CompoundButton.OnCheckedChangeListener delegate;

    CheckedChangeListenerWrapper(CompoundButton.OnCheckedChangeListener delegate) {

        this.delegate = delegate;

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        try {
            if (CheckUtil.isNotNull(this.delegate)) {

                this.delegate.onCheckedChanged(buttonView, isChecked);
                /* App内点击 */
                HookUtil.trackAppClick(buttonView);
            }
        } catch (Exception e) {

            // An exception from either call is printed and not rethrown; if the app's listener
            // throws, no event is recorded.
            e.printStackTrace();
        }
    }

}
