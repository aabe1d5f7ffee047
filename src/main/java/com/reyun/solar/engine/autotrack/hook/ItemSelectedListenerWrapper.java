/*
 * Wraps a Spinner's item-selected listener. Each selection runs the app's listener and then
 * records a click for the selected item view, while a cleared selection is passed on without any
 * event.
 */
package com.reyun.solar.engine.autotrack.hook;

import android.view.View;
import android.widget.AdapterView;

import com.reyun.solar.engine.util.CheckUtil;

class ItemSelectedListenerWrapper implements AdapterView.OnItemSelectedListener {

    private AdapterView.OnItemSelectedListener delegate;

    ItemSelectedListenerWrapper(AdapterView.OnItemSelectedListener delegate) {

        this.delegate = delegate;

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (CheckUtil.isNotNull(this.delegate)) {

            // If the view passed in is null, trackAppClick records nothing.
            this.delegate.onItemSelected(parent, view, position, id);
            /* App内点击 */
            HookUtil.trackAppClick(view);

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (null != this.delegate) {

            this.delegate.onNothingSelected(parent);
        }
    }
}
