/*
 * Answers, from one process-wide instance, whether an automatic click event may be recorded:
 * whether tracking is on at all, whether click or page tracking is switched off, and whether a
 * given activity, view or view class is excluded. The click hook asks these in turn before
 * building each event. Each exclusion check answers "ignored" on null input or on an exception, so
 * a failure drops the event instead of reaching the app.
 */
package com.reyun.solar.engine.autotrack;

import android.app.Activity;
import android.view.View;

import com.reyun.solar.engine.R;
import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动探测的顶层过滤器
 */
public final class AutoTrackFilter {


    /**
     * 总开关
     */
    private boolean autoTrackEnabled = false;
    /**
     * 页面自动映射开关，记录页面name和页面title(默认false)
     */
    private boolean viewScreenDisabled = false;
    /**
     * 页面点击自动追踪开关
     */
    private boolean appClickDisabled = false;

    /**
     * 需要被Hook屏蔽的View
     */
    private List<Class> ignoredViewClasses = new ArrayList<>();
    /**
     * 需要被Hook屏蔽的Activity
     */
    private List<Integer> ignoredActivityHashes;

    /**
     * The holder class is loaded, and the instance created, on the first call only, so no locking
     * is needed here.
     */
    public static AutoTrackFilter getInstance() {
        return AutoTrackFilter.InstanceHolder.instance;
    }

    public boolean isActivityIgnored(Activity activity) {

        try {

            if (CheckUtil.isNull(activity)) {
                return true;
            }

            // A null list means no activity was ever excluded, so every non-null activity is
            // tracked.
            if (!CheckUtil.isNotNull(ignoredActivityHashes)) {
                return false;
            }

            /* 忽略的Activity集合为空，默认追踪所有Activity */
            if (ignoredActivityHashes.isEmpty()) {
                return false;
            }

            // The list holds hash codes of activity classes, not of instances, so excluding a
            // class covers every instance of it.
            int activityHash = activity.getClass().hashCode();
            return ignoredActivityHashes.contains(activityHash);

        } catch (Exception e) {

            return true;
        }
    }

    /**
     * 是否屏蔽页面事件自动采集
     */
    public boolean isViewScreenDisabled() {
        return viewScreenDisabled;
    }

    /**
     * 是否屏蔽应用内点击自动追踪
     */
    public boolean isAppClickDisabled() {
        return appClickDisabled;
    }

    /**
     * 是否启用自动埋点
     */
    public boolean isAutoTrackEnabled() {

        /* 只要页面，应用内点击其中一个开启则启用自动埋点 */
        if (autoTrackEnabled) {
            return true;
        }

        if (appClickDisabled || viewScreenDisabled) {
            return true;
        }

        List<AutoTrackEventType> eventTypes = SolarEngine.getInstance().getConfig().getAutoTrackEventTypes();
        if (CheckUtil.isNull(eventTypes)) {
            return false;
        }

        if (eventTypes.size() <= 0) {
            return false;
        }

        // Only a true result sticks: once either event type is found, the field stays true and
        // later calls return at the first check, while a false result is worked out again on every
        // call. Example: a null or empty list gives false; types [AutotrackAppClick] gives true,
        // which is then kept.
        autoTrackEnabled = eventTypes.contains(AutoTrackEventType.AutoTrackAppViewScreen) || eventTypes.contains(AutoTrackEventType.AutotrackAppClick);

        return autoTrackEnabled;
    }

    public boolean isViewIgnored(View view) {

        try {

            if (CheckUtil.isNull(view)) {
                return true;
            }

            // Each listed class also matches its subclasses through isAssignableFrom; for example,
            // listing Button also excludes a CheckBox.
            if (CheckUtil.isNotNull(ignoredViewClasses) && (!ignoredViewClasses.isEmpty())) {

                for (Class viewClass : ignoredViewClasses) {
                    if (CheckUtil.isNotNull(viewClass) && viewClass.isAssignableFrom(view.getClass())) {
                        return true;
                    }
                }

            }

            // Only the exact tag string "ignored" excludes the view; a tag of another type throws
            // ClassCastException, which the catch turns into ignored.
            String tag = (String) view.getTag(R.id.auto_track_ignore_tag);

            if (CheckUtil.isEmpty(tag)) {
                return false;
            }

            // 有现成的，用户认为不需要追踪
            return tag.equals("ignored");

        } catch (Exception e) {
            return true;
        }
    }

    public boolean isViewClassIgnored(Class cls) {

        try {

            if (CheckUtil.isNull(cls)) {
                return true;
            }

            if (CheckUtil.isNotNull(ignoredViewClasses) && (!ignoredViewClasses.isEmpty())) {
                for (Class viewClass : ignoredViewClasses) {
                    if (CheckUtil.isNotNull(viewClass) && viewClass.isAssignableFrom(cls)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    private AutoTrackFilter() {
    }

    private static final class InstanceHolder {
        private static final AutoTrackFilter instance = new AutoTrackFilter();
    }
}
