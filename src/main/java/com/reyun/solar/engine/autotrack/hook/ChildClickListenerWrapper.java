/*
 * Wraps an ExpandableListView child-click listener so each child click is recorded for the clicked
 * row before the app's listener runs.
 */
package com.reyun.solar.engine.autotrack.hook;

import android.view.View;
import android.widget.ExpandableListView;

import com.reyun.solar.engine.util.CheckUtil;

public class ChildClickListenerWrapper implements ExpandableListView.OnChildClickListener {

    private ExpandableListView.OnChildClickListener delegate;

    ChildClickListenerWrapper(ExpandableListView.OnChildClickListener delegate) {

        this.delegate = delegate;

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

        if (CheckUtil.isNotNull(this.delegate)) {

            /* App内点击 */
            HookUtil.trackAppClick(view);

            // The app's return value is passed back unchanged, so whether the click counts as
            // handled stays the app's decision; the event is already recorded even if this call
            // throws.
            return this.delegate.onChildClick(parent, view, groupPosition, childPosition, id);

        } else {
            return false;
        }
    }
}
