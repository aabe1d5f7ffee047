/*
 * Wraps a RadioGroup's checked-change listener so each change runs the app's listener and then
 * records a click for the whole group, not for the radio button that became checked.
 */
package com.reyun.solar.engine.autotrack.hook;

import android.widget.RadioGroup;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.util.CheckUtil;

public class RadioCheckedListenerWrapper implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup.OnCheckedChangeListener delegate;

    RadioCheckedListenerWrapper(RadioGroup.OnCheckedChangeListener delegate) {

        this.delegate = delegate;

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        try {

            if (CheckUtil.isNotNull(this.delegate)) {

                this.delegate.onCheckedChanged(group, checkedId);
                /* App内点击 */
                HookUtil.trackAppClick(group);

            }
        } catch (Exception e) {
            // Exceptions from either call go to the SDK's exception handler and are not rethrown.
            SolarEngine.getInstance().getExceptionHandler().handleException(e);
        }
    }
}
