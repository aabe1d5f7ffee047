/*
 * Wraps a ListView or GridView item-click listener so each item click runs the app's listener and
 * then records a click for the tapped row view.
 */
package com.reyun.solar.engine.autotrack.hook;

import android.view.View;
import android.widget.AdapterView;

import com.reyun.solar.engine.util.CheckUtil;

public class ItemClickListenerWrapper implements AdapterView.OnItemClickListener {

    private AdapterView.OnItemClickListener delegate;

    ItemClickListenerWrapper(AdapterView.OnItemClickListener delegate) {

        this.delegate = delegate;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (CheckUtil.isNotNull(this.delegate)) {

            // There is no try here, so an exception from the app's listener reaches the caller and
            // no event is recorded.
            this.delegate.onItemClick(parent, view, position, id);
            /* App内点击 */
            HookUtil.trackAppClick(view);
        }
    }
}
