/*
 * Provides helpers for checking app permissions, finding a readable title for an activity and
 * turning a comma-separated string into a JSON array. getActivityTitle asks getToolbarTitle for an
 * action bar title. getToolbarTitle uses findAppCompatActivity to reach an AppCompat bar by
 * reflection, so the lookup works whether or not an AppCompat library is present. Title and split
 * failures are reported through EventJsonBuilder.logRecordFromEvent and the engine logger, and the
 * caller gets null.
 */
package com.reyun.solar.engine.payload;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.util.CheckUtil;

import java.lang.reflect.Method;

import org.json.JSONArray;

public class AppUtil {

    /**
     * Checks INTERNET against this process's own pid and uid, so the answer reflects the app
     * itself; a null context yields false.
     */
    public static boolean hasInternetPermission(Context context) {
        if (CheckUtil.isNull(context)) {
            return false;
        }

        int permission =
                context.checkPermission(
                        Manifest.permission.INTERNET, Process.myPid(), Process.myUid());
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses checkCallingOrSelfPermission, so during an IPC call a grant held by the caller also
     * counts; a null context yields false.
     */
    public static boolean hasPermission(Context context, String permName) {
        if (CheckUtil.isNull(context)) {
            return false;
        }

        return context.checkCallingOrSelfPermission(permName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Resolves a title in three steps. It starts with the activity's own title, lets a non-empty
     * action bar title override it, and only if the result is still empty falls back to the
     * activity's manifest label. Example: activity title "Home" with action bar title "Cart"
     * returns "Cart".
     */
    public static String getActivityTitle(Activity activity) {
        try {
            if (CheckUtil.isNull(activity)) {
                return null;
            }

            try {
                String title = null;
                if (!TextUtils.isEmpty(activity.getTitle())) {
                    title = activity.getTitle().toString();
                }

                String toolbarTitle = getToolbarTitle(activity);
                if (CheckUtil.isNotEmpty(toolbarTitle)) {
                    title = toolbarTitle;
                }

                if (CheckUtil.isEmpty(title)) {
                    PackageManager pManager = activity.getPackageManager();
                    if (CheckUtil.isNotNull(pManager)) {
                        ActivityInfo info =
                                pManager.getActivityInfo(activity.getComponentName(), 0);
                        // An unknown component makes getActivityInfo throw, and the inner catch
                        // turns that into null.
                        if (CheckUtil.isNotNull(info)
                                && CheckUtil.isNotEmpty(info.loadLabel(pManager).toString())) {
                            title = info.loadLabel(pManager).toString();
                        }
                    }
                }

                return title;
            } catch (Exception e) {
                return null;
            }
        } catch (Exception e) {
            EventJsonBuilder.logRecordFromEvent(
                    20001,
                    e.toString(),
                    null,
                    "SELog.Util",
                    "getActivityTitle()",
                    0);
            SolarEngine.getInstance().getLogger().logException(e);
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static String getToolbarTitle(Activity activity) {
        String title = null;
        try {
            // For this one activity class the plain activity title is returned without looking at
            // any action bar.
            if ("com.tencent.connect.common.AssistActivity".equals(activity.getClass().getCanonicalName())) {
                if (!TextUtils.isEmpty(activity.getTitle())) {
                    title = activity.getTitle().toString();
                }
                return title;
            }

            ActionBar actionBar = activity.getActionBar();
            // A present native action bar ends the search even when its title is empty, so the
            // AppCompat path below runs only when getActionBar returns null.
            if (CheckUtil.isNotNull(actionBar)) {
                if (!TextUtils.isEmpty(actionBar.getTitle())) {
                    title = actionBar.getTitle().toString();
                }
                return title;
            }
        } catch (Exception e) {
            EventJsonBuilder.logRecordFromEvent(
                    20001,
                    e.toString(),
                    null,
                    "SELog.Util",
                    "getToolbarTitle()",
                    0);
            SolarEngine.getInstance().getLogger().logException(e);
            return null;
        }

        try {
            Class<?> supportClass = findAppCompatActivity();

            // Reflection avoids a compile-time dependency on AppCompat; any reflective failure is
            // swallowed and the still-null title is returned.
            if (CheckUtil.isNotNull(supportClass) && supportClass.isInstance(activity)) {
                Method getSupportActionBarMethod =
                        activity.getClass().getMethod("getSupportActionBar");
                Object supportActionBar = getSupportActionBarMethod.invoke(activity);

                if (CheckUtil.isNotNull(supportActionBar)) {
                    Method getTitleMethod = supportActionBar.getClass().getMethod("getTitle");

                    CharSequence charSequence = (CharSequence) getTitleMethod.invoke(supportActionBar);
                    if (CheckUtil.isNotNull(charSequence)) {
                        title = charSequence.toString();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return title;
    }

    /**
     * Tries the AndroidX class first and falls back to the older support-library class; returns
     * null when neither loads.
     */
    private static Class<?> findAppCompatActivity() {
        Class<?> supportClass = null;
        try {
            supportClass = Class.forName("androidx.appcompat.app.AppCompatActivity");
        } catch (Exception ignored) {
        }
        if (CheckUtil.isNull(supportClass)) {
            try {
                supportClass = Class.forName("android.support.v7.app.AppCompatActivity");
            } catch (Exception ignored) {
            }
        }
        return supportClass;
    }

    /**
     * Splits on commas into string elements. String.split drops trailing empty pieces, so "a,b,,"
     * gives ["a","b"], while "" gives [""]. A null input throws inside the try, is logged and
     * yields null, so callers must test the result.
     */
    public static JSONArray splitToJsonArray(String str) {
        try {
            JSONArray jsonArray = new JSONArray();
            String[] str2Array = str.split(",");
            if (str2Array.length > 0) {
                for (int i = 0; i < str2Array.length; i++) {
                    jsonArray.put(str2Array[i]);
                }
                return jsonArray;
            }
            return jsonArray;
        } catch (Exception e) {
            EventJsonBuilder.logRecordFromEvent(
                    20005,
                    e.toString(),
                    null,
                    "SELog.Util",
                    "string2Array()",
                    0);
            SolarEngine.getInstance().getLogger().logException(e);
            return null;
        }
    }
}
