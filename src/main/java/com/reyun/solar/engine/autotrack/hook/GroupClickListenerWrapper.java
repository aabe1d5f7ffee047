package com.reyun.solar.engine.autotrack.hook;

import android.view.View;
import android.widget.ExpandableListView;

import com.reyun.solar.engine.util.CheckUtil;

public class GroupClickListenerWrapper implements ExpandableListView.OnGroupClickListener {

    private ExpandableListView.OnGroupClickListener delegate;

    GroupClickListenerWrapper(ExpandableListView.OnGroupClickListener delegate) {

        this.delegate = delegate;

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {

        boolean handled = false;

        if (CheckUtil.isNotNull(this.delegate)) {

            // The event is recorded for the whole ExpandableListView passed as parent, not for the
            // clicked group row, after the app's handler runs. The handler's return value is passed
            // back, so a group click it consumed does not expand or collapse the group.
            handled = this.delegate.onGroupClick(parent, view, groupPosition, id);
            /* App内点击 */
            HookUtil.trackAppClick(parent);

        }

        return handled;
    }
}
