/*
 * Installs click tracking on an activity's view tree and records the click events.
 * hookViewListeners walks the tree from a root, which getRootView can supply as the decor or
 * content view. For each view it reads the existing listener, often by reflection on private
 * framework fields, and swaps in a wrapper that calls the original and then trackAppClick.
 * trackAppClick runs the AutoTrackFilter checks, collects id, content and type properties, and
 * queues a click event with EventManager. A wrapped listener is never wrapped twice, so the walk
 * can be repeated, and a view with no listener is left alone until a later walk finds one.
 */
package com.reyun.solar.engine.autotrack.hook;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.reyun.solar.engine.EventManager;
import com.reyun.solar.engine.R;
import com.reyun.solar.engine.autotrack.AutoTrackFilter;
import com.reyun.solar.engine.event.TrackEvent;
import com.reyun.solar.engine.event.TrackEventType;
import com.reyun.solar.engine.util.CheckUtil;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.util.payload.ViewPropertyUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public final class HookUtil {

    /**
     * 遍历View为其绑定Listener
     */
    public static void hookViewListeners(Context context, View view) {

        // Both null checks also end the recursion at null children.
        if (CheckUtil.isNull(context)) {
            return;
        }

        if (CheckUtil.isNull(view)) {
            return;
        }
        /*继续遍历*/
        if (view instanceof AdapterView) {

            // AdapterView subclasses take item listeners, and AdapterView rejects
            // setOnClickListener with an exception, so they are handled here and never reach the
            // click branch below.
            if (view instanceof Spinner) {

                Spinner spinner = (Spinner) view;

                AdapterView.OnItemSelectedListener spinnerItemSelectedListener = spinner.getOnItemSelectedListener();

                // The instanceof test keeps a repeated walk from wrapping a wrapper; a Spinner
                // with no listener yet gets none.
                if (CheckUtil.isNotNull(spinnerItemSelectedListener) && !(spinnerItemSelectedListener instanceof ItemSelectedListenerWrapper)) {

                    spinner.setOnItemSelectedListener(new ItemSelectedListenerWrapper(spinnerItemSelectedListener));

                }

            } else if (view instanceof ExpandableListView) {

                // ExpandableListView extends ListView, so this test must come before the ListView
                // one or it would get an item-click wrapper. It has no public getters for its
                // child and group listeners, so both are read from private fields; a reflective
                // failure stops at that point and is logged with code 20005.
                try {

                    Class c = Class.forName("android.widget.ExpandableListView");

                    Field mOnChildClickListener = c.getDeclaredField("mOnChildClickListener");

                    if (!mOnChildClickListener.isAccessible()) {

                        mOnChildClickListener.setAccessible(true);

                    }
                    ExpandableListView.OnChildClickListener onChildClickListener = (ExpandableListView.OnChildClickListener) mOnChildClickListener.get(view);

                    if (CheckUtil.isNotNull(onChildClickListener) && !(onChildClickListener instanceof ChildClickListenerWrapper)) {

                        ((ExpandableListView) view).setOnChildClickListener(new ChildClickListenerWrapper(onChildClickListener));

                    }

                    Field mOnGroupClickListener = c.getDeclaredField("mOnGroupClickListener");

                    if (!mOnGroupClickListener.isAccessible()) {

                        mOnGroupClickListener.setAccessible(true);

                    }

                    ExpandableListView.OnGroupClickListener onGroupClickListener = (ExpandableListView.OnGroupClickListener) mOnGroupClickListener.get(view);

                    if (CheckUtil.isNotNull(onGroupClickListener) && !(onGroupClickListener instanceof GroupClickListenerWrapper)) {

                        ((ExpandableListView) view).setOnGroupClickListener(new GroupClickListenerWrapper(onGroupClickListener));

                    }

                } catch (Exception e) {
                    Log.w("SELog.HookUtil", e.toString());
                    EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "delegateViewsOnClickListener()", 0);
                }


            } else if (view instanceof ListView || view instanceof GridView) {

                // ListView and GridView share the public item-click getter; other AdapterView
                // kinds get no wrapper, but their children are still walked below.
                AdapterView adapterView = (AdapterView) view;

                AdapterView.OnItemClickListener onItemClickListener = adapterView.getOnItemClickListener();

                if (CheckUtil.isNotNull(onItemClickListener) && !(onItemClickListener instanceof ItemClickListenerWrapper)) {

                    adapterView.setOnItemClickListener(new ItemClickListenerWrapper(onItemClickListener));

                }

            }

        } else {

            // Null when the view has no click listener or reflection fails; either way no click
            // wrapper is installed.
            View.OnClickListener onClickListener = getClickListener(view);

            boolean clickWrapped = false;

            if (CheckUtil.isNotNull(onClickListener) && !(onClickListener instanceof ClickListenerWrapper)) {

                view.setOnClickListener(new ClickListenerWrapper(onClickListener));

                // Once a click listener is wrapped, the branches below are skipped, so a CheckBox
                // with both a click and a checked-change listener is tracked only through its
                // click listener.
                clickWrapped = true;
            }

            /* 已经设置过一次该View，不再进行赋值 */
            if (clickWrapped) {

                /* 已经检索到onClickListener，则不需要再重新检索一次 */

            } else if (view instanceof CompoundButton) {

                // CompoundButton has no public getter for this listener, so it is read from a
                // private field.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = getCheckedChangeListener(view);

                if (CheckUtil.isNotNull(onCheckedChangeListener) && !(onCheckedChangeListener instanceof CheckedChangeListenerWrapper)) {

                    ((CompoundButton) view).setOnCheckedChangeListener(new CheckedChangeListenerWrapper(onCheckedChangeListener));

                }

            } else if (view instanceof RadioGroup) {


                RadioGroup.OnCheckedChangeListener onRadioGroupCheckedChangeListener = getRadioGroupCheckedChangeListener(view);

                if (CheckUtil.isNotNull(onRadioGroupCheckedChangeListener) && !(onRadioGroupCheckedChangeListener instanceof RadioCheckedListenerWrapper)) {

                    ((RadioGroup) view).setOnCheckedChangeListener(new RadioCheckedListenerWrapper(onRadioGroupCheckedChangeListener));

                }


            } else if (view instanceof RatingBar) {


                RatingBar ratingBar = (RatingBar) view;

                // RatingBar has a public getter, so no reflection is needed.
                RatingBar.OnRatingBarChangeListener onRatingBarChangeListener = ratingBar.getOnRatingBarChangeListener();

                if (CheckUtil.isNotNull(onRatingBarChangeListener) && !(onRatingBarChangeListener instanceof RatingChangeListenerWrapper)) {

                    ratingBar.setOnRatingBarChangeListener(new RatingChangeListenerWrapper(onRatingBarChangeListener));

                }


            } else if (view instanceof SeekBar) {


                SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = getSeekBarChangeListener(view);

                if (CheckUtil.isNotNull(onSeekBarChangeListener) && !(onSeekBarChangeListener instanceof SeekBarListenerWrapper)) {

                    ((SeekBar) view).setOnSeekBarChangeListener(new SeekBarListenerWrapper(onSeekBarChangeListener));

                }
            }
        }

        // Recursion covers every ViewGroup, AdapterViews included, so the rows a list currently
        // holds are hooked too; the call depth equals the depth of the view tree.
        if (view instanceof ViewGroup) {

            ViewGroup viewGroup = ((ViewGroup) view);

            final int count = viewGroup.getChildCount();

            if (count > 0) {

                // Example: a LinearLayout holding a Button and a ListView visits the Button (click
                // branch), then the ListView (item-click branch), then each row the ListView
                // currently holds as a child.
                for (int i = 0; i < count; i++) {

                    hookViewListeners(context, viewGroup.getChildAt(i));

                }
            }
        }
    }

    /**
     * Reads CompoundButton's private mOnCheckedChangeListener. Each lookup failure is written to
     * the log and as a record with code 20005, and null is returned, so the caller installs
     * nothing.
     */
    private static CompoundButton.OnCheckedChangeListener getCheckedChangeListener(View view) {

        try {

            Class c = Class.forName("android.widget.CompoundButton");

            Field field = c.getDeclaredField("mOnCheckedChangeListener");

            if (!field.isAccessible()) {

                field.setAccessible(true);

            }

            return (CompoundButton.OnCheckedChangeListener) field.get(view);

        } catch (ClassNotFoundException e) {

            EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "getOnCheckedChangeListener()", 0);
            Log.w("SELog.HookUtil", e.toString());
        } catch (NoSuchFieldException e) {

            EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "getOnCheckedChangeListener()", 0);
            Log.w("SELog.HookUtil", e.toString());

        } catch (IllegalAccessException e) {

            EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "getOnCheckedChangeListener()", 0);
            Log.w("SELog.HookUtil", e.toString());

        }

        return null;
    }

    /**
     * hasOnClickListeners needs API level 15, which this annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private static View.OnClickListener getClickListener(View view) {
        /* 只获取拥有点击事件的View */
        if (view.hasOnClickListeners()) {

            try {

                // The listener lives in View's private ListenerInfo object, reached by calling the
                // private getListenerInfo method and then reading that object's mOnClickListener
                // field.
                Class c = Class.forName("android.view.View");
                Method method = c.getDeclaredMethod("getListenerInfo");

                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }

                Object listenerInfo = method.invoke(view);

                Class infoClass = Class.forName("android.view.View$ListenerInfo");
                Field onClickListenerField = infoClass.getDeclaredField("mOnClickListener");

                if (!onClickListenerField.isAccessible()) {
                    onClickListenerField.setAccessible(true);
                }

                return (View.OnClickListener) onClickListenerField.get(listenerInfo);

            } catch (ClassNotFoundException e) {

                EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "getOnClickListener()", 0);
                Log.w("SELog.HookUtil", e.toString());

            } catch (NoSuchMethodException e) {

                EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "getOnClickListener()", 0);
                Log.w("SELog.HookUtil", e.toString());

            } catch (InvocationTargetException e) {

                EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "getOnClickListener()", 0);
                Log.w("SELog.HookUtil", e.toString());

            } catch (IllegalAccessException e) {
                EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "getOnClickListener()", 0);
                Log.w("SELog.HookUtil", e.toString());

            } catch (NoSuchFieldException e) {

                EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "getOnClickListener()", 0);
                Log.w("SELog.HookUtil", e.toString());
            }
        }
        // Reached when the view has no click listener or any reflective step failed.
        return null;
    }

    /**
     * Same pattern as getCheckedChangeListener, applied to SeekBar's private listener field.
     */
    private static SeekBar.OnSeekBarChangeListener getSeekBarChangeListener(View view) {

        try {

            Class c = Class.forName("android.widget.SeekBar");

            Field field = c.getDeclaredField("mOnSeekBarChangeListener");

            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            return (SeekBar.OnSeekBarChangeListener) field.get(view);

        } catch (ClassNotFoundException e) {

            EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "getOnSeekBarChangeListener()", 0);
            Log.w("SELog.HookUtil", e.toString());

        } catch (NoSuchFieldException e) {

            EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "getOnSeekBarChangeListener()", 0);
            Log.w("SELog.HookUtil", e.toString());

        } catch (IllegalAccessException e) {

            EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "getOnSeekBarChangeListener()", 0);
            Log.w("SELog.HookUtil", e.toString());
        }

        return null;
    }

    /**
     * Same pattern on RadioGroup's own private field, which is separate from CompoundButton's
     * field of the same name.
     */
    private static RadioGroup.OnCheckedChangeListener getRadioGroupCheckedChangeListener(View view) {

        try {

            Class c = Class.forName("android.widget.RadioGroup");

            Field field = c.getDeclaredField("mOnCheckedChangeListener");

            if (!field.isAccessible()) {

                field.setAccessible(true);
            }

            return (RadioGroup.OnCheckedChangeListener) field.get(view);

        } catch (ClassNotFoundException e) {
            EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "getRadioGroupOnCheckedChangeListener()", 0);
            Log.w("SELog.HookUtil", e.toString());

        } catch (NoSuchFieldException e) {
            EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "getRadioGroupOnCheckedChangeListener()", 0);
            Log.w("SELog.HookUtil", e.toString());

        } catch (IllegalAccessException e) {
            EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "getRadioGroupOnCheckedChangeListener()", 0);
            Log.w("SELog.HookUtil", e.toString());
        }

        return null;
    }

    /**
     * The decor view also holds the window's decoration, while android.R.id.content holds only the
     * activity's own layout; either result is cast to ViewGroup.
     */
    public static ViewGroup getRootView(Activity activity, boolean useDecorView) {

        final ViewGroup rootView;

        if (useDecorView) {

            rootView = (ViewGroup) activity.getWindow().getDecorView();

        } else {

            rootView = (ViewGroup) activity.findViewById(android.R.id.content);

        }

        return rootView;
    }

    /**
     * App点击采集
     */
    public static void trackAppClick(View view) {

        if (CheckUtil.isNull(view)) {
            return;
        }

        final Context context = view.getContext();
        /* 非Activity上下文(如被包装的Context)不采集 */
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;

        if (CheckUtil.isNull(activity)) {
            return;
        }

        // The checks run in this order: excluded activity, master switch, click switch, per-view
        // opt-out, then class exclusion. The first match drops the click with nothing recorded.
        if (AutoTrackFilter.getInstance().isActivityIgnored(activity)) {
            /* 该页面被设置过忽略不用采集 */
            return;
        }

        /* 全局单例 (所有开关关闭避免无用采集) */
        if (!AutoTrackFilter.getInstance().isAutoTrackEnabled()) {
            return;
        }

        /* 应用内点击开关 */
        if (AutoTrackFilter.getInstance().isAppClickDisabled()) {
            return;
        }

        if (AutoTrackFilter.getInstance().isViewIgnored(view)) {
            /* 此View被忽略不需要被追踪 */
            return;
        }

        /* 继承关系的检查(检索该对象是否被其父类所忽略是否存在其中) */
        if (AutoTrackFilter.getInstance().isViewClassIgnored(view.getClass())) {
            return;
        }

        // Properties attached beforehand under auto_track_view_properties go with the event
        // unchanged. This read is outside the try, so a tag of another type throws
        // ClassCastException to the wrapper that called here.
        JSONObject viewProperties = (JSONObject) view.getTag(R.id.auto_track_view_properties);

        JSONObject clickProperties = null;

        try {

            clickProperties = new JSONObject();

            // An element id the app set as a tag takes precedence, and then content and type are
            // not collected. Otherwise id, content and type are derived from the view, and each is
            // added only when non-empty.
            String elementId = (String) view.getTag(R.id.auto_track_element_id);

            if (CheckUtil.isNotEmpty(elementId)) {

                clickProperties.put("_element_id", elementId);

            } else {

                String tmpId = ViewPropertyUtil.getElementId(view);

                if (!CheckUtil.isEmpty(tmpId)) {
                    clickProperties.put("_element_id", tmpId);
                }

                Pair<String, String> textPair = ViewPropertyUtil.getElementContentAndType(view);

                String elementContent = textPair.first;

                if (!CheckUtil.isEmpty(elementContent)) {
                    clickProperties.put("_element_content", elementContent);
                }

                String elementType = textPair.second;

                if (!CheckUtil.isEmpty(elementType)) {
                    clickProperties.put("_element_type", elementType);
                }

            }

        } catch (Exception e) {

            // clickProperties is created before anything here can throw, so after a failure the
            // event is still queued with whichever keys were already put.
            EventJsonBuilder.logRecordFromEvent(20005, e.toString(), null, "SELog.HookUtil", "trackAppClick()", 0);

        }

        // The event name is empty; the element fields travel in clickProperties, and
        // viewProperties may be null.
        EventManager.getInstance().addEvent(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_CLICK, "",
                null, clickProperties, viewProperties));
    }
}
