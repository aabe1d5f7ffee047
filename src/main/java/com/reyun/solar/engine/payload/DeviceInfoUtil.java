/*
 * Collects device and app facts from Android APIs for event payloads, and creates and stores a
 * distinct id. initDistinctId picks a source: the android_id value in PrefsCache, or else
 * getAndroidId. It digests that source with the backup secret, and saveDistinctId writes the
 * result to an external-storage file through SdcardManager and, encrypted, to PrefsCache.
 * getDistinctIdMap later reads that prefs entry back. The other getters are independent lookups;
 * the Android ID is kept in a static field, so secure settings are queried again only while that
 * field is empty.
 */
package com.reyun.solar.engine.payload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.util.CheckUtil;

public final class DeviceInfoUtil {

    /**
     * Process-wide cache for getAndroidId; an empty string means no usable id and makes the next
     * call query settings again.
     */
    private static String androidId;
    /**
     * Values in this list are treated as no id; the read value is lowercased with the default
     * locale before the lookup.
     */
    private static final List<String> invalidAndroidIds = new ArrayList<String>() {
        {
            add("9774d56d682e549c");
            add("0123456789abcdef");
            add("0000000000000000");
        }
    };

    /**
     * Left-pads value with zeros to padToLength characters; for example value 5 with length 2
     * gives "05", and 12 gives "12" unchanged.
     */
    private static void appendPadded(StringBuilder targetBuilder, int padToLength, int value) {
        final String valueText = Integer.toString(value);
        for (int padding = 0; padding < padToLength - valueText.length(); ++padding) {
            targetBuilder.append('0');
        }
        targetBuilder.append(valueText);
    }

    /**
     * 初始化获取設備 id
     */
    public static void initDistinctId() {
        // The stored prefs value wins; getAndroidId runs only when it is empty, and that method
        // itself yields "" when collection is disabled.
        String alternativeDistinctId = PrefsCache.getString("android_id");
        if (TextUtils.isEmpty(alternativeDistinctId)) {
            alternativeDistinctId = getAndroidId(SolarEngine.getInstance().getContext());
        }

        String distinctId;
        int distinctIdType;
        // Type 1001 marks an id derived from the Android ID. Type 1002 marks a random one built
        // from a UUID plus the current millis, which differs on every call.
        if (CheckUtil.isEmpty(alternativeDistinctId)) {
            distinctId = Encryptor.digest(UUID.randomUUID() + String.valueOf(System.currentTimeMillis()), SignUtil.getBackupSecret());
            distinctIdType = 1002;
        } else {
            distinctId = Encryptor.digest(alternativeDistinctId, SignUtil.getBackupSecret());
            distinctIdType = 1001;
        }

        // When digesting yields nothing, the method returns before saving, so any previously
        // stored id stays in place.
        if (CheckUtil.isEmpty(distinctId)) {
            SolarEngine.getInstance().getLogger().logInfo("SELog.OsUtil", "distinctid create failed");
            return;
        }

        saveDistinctId(distinctId, distinctIdType);
    }

    /**
     * Builds [GMT]±HH[:]MM from an offset in milliseconds, with sub-minute remainders dropped by
     * integer division. For example, 19800000 ms is 330 min, which gives "GMT+05:30" with both
     * flags; -3600000 with neither flag gives "-0100".
     */
    public static String formatUtcOffset(boolean includeGmtPrefix, boolean includeColon, int utcOffsetMillis) {
        int absoluteMinutes = utcOffsetMillis / 60000;
        char sign = '+';
        // The sign is split off first so that the hours and minutes below come from a positive
        // count; otherwise / and % would yield parts like "-5" and "-30".
        if (absoluteMinutes < 0) {
            sign = '-';
            absoluteMinutes = -absoluteMinutes;
        }

        // GMT(+HH(:?)(MM))
        StringBuilder offsetBuilder = new StringBuilder(9);
        if (includeGmtPrefix) {
            offsetBuilder.append("GMT");
        }
        offsetBuilder.append(sign);
        appendPadded(offsetBuilder, 2, absoluteMinutes / 60);
        if (includeColon) {
            offsetBuilder.append(':');
        }
        appendPadded(offsetBuilder, 2, absoluteMinutes % 60);
        return offsetBuilder.toString();
    }

    // 读取AndroidId
    /**
     * 获取 AndroidId,会判断是否收集(黑名单+配置开关)
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Clearing the cache here means a later call, after collection is enabled again, re-reads
        // settings instead of returning a stale id.
        if (SolarEngine.getInstance().getConfig().isAndroidIdDisabled()) {
            androidId = "";
            return androidId;
        }
        try {
            // A valid id is read once per process; an empty or listed result leaves the cache
            // empty, so the next call retries.
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (CheckUtil.isEmpty(androidId)) {
                    androidId = "";
                }
                if (invalidAndroidIds.contains(androidId.toLowerCase(Locale.getDefault()))) {
                    androidId = "";
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a null context, also yields an empty id.
            androidId = "";
        }
        return androidId;
    }

    /**
     * 取 meta data
     */
    public static String getMetaData(Context ctx, String key) {
        // Stays null when ctx is null, the key is empty, the package is not found, or the key is
        // absent; Bundle.getString also gives null when the stored value is not a String, such as
        // numeric meta-data.
        String value = null;
        if (ctx != null && !TextUtils.isEmpty(key)) {
            try {
                PackageManager pm = ctx.getPackageManager();
                if (pm != null) {
                    ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                    if (ai != null && ai.metaData != null) {
                        value = ai.metaData.getString(key);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                SolarEngine.getInstance().getLogger().logException(e);
            }
        }
        return value;
    }

    /**
     * 获取应用名
     */
    public static String getAppName(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            int labelRes;
            // An app whose label is a literal string rather than a resource has labelRes 0;
            // getString then throws, and the method returns "".
            labelRes = packageInfo.applicationInfo.labelRes;
            return ctx.getResources().getString(labelRes);
        } catch (Exception ex) {
            SolarEngine.getInstance().getLogger().logException(ex);
        }
        return "";
    }


    /**
     * @return Returns the version code for an package.
     */
    public static int getVersionCode(Context ctx) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageInfo(ctx, ctx.getPackageName());
        } catch (Throwable ex) {
            SolarEngine.getInstance().getLogger().logThrowable(ex);
        }

        // -1 signals that the package info could not be read.
        int versionCode = -1;
        if (CheckUtil.isNotNull(packageInfo)) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }

    /**
     * @return Returns the version name for an package.
     */
    public static String getVersionName(Context ctx) {
        // Returns "" for a null context, but null when the package lookup fails or versionName is
        // unset.
        if (CheckUtil.isNull(ctx)) {
            return "";
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageInfo(ctx, ctx.getPackageName());
        } catch (Throwable ex) {
            SolarEngine.getInstance().getLogger().logThrowable(ex);
        }

        String versionName = null;
        if (CheckUtil.isNotNull(packageInfo)) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    public static float getDensity(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * 品牌+型号
     */
    public static String getBrandModel() {
        String brandAndModel = "";

        try {
            // Concatenated with no separator; for example, brand "Google" and model "Pixel 7" give
            // "GooglePixel 7".
            brandAndModel = Build.BRAND + Build.MODEL;
        } catch (Exception ex) {
        }

        return brandAndModel;
    }

    /**
     * 获取 DistinctId
     */
    public static Map<Object, Object> getDistinctIdMap() {
        Map<Object, Object> distinctIdMap = new HashMap<>();
        int distinctIdType = PrefsCache.getInt("distinct_id_type", 0);
        // The string returned is the value stored by saveDistinctId, which is its encrypted form,
        // whether it comes from the memory cache or from prefs.
        String distinctIdContent = PrefsCache.getStringCached("distinct_id", "");
        String distinctId;
        if (CheckUtil.isEmpty(distinctIdContent)) {
            distinctId = "";
            // -1001 marks a distinct id that was never stored, distinct from the 1001 and 1002
            // types set by initDistinctId.
            distinctIdType = -1001;
        } else {
            distinctId = distinctIdContent;
        }

        distinctIdMap.put("distinctId", distinctId);
        distinctIdMap.put("distinctIdType", distinctIdType);
        return distinctIdMap;
    }

    /**
     * 获取屏幕高度 px
     */
    public static int getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
    }

    /**
     * 語言
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取生产厂商
     */
    public static String getManufacturer() {
        // A null manufacturer becomes "", and surrounding whitespace is trimmed.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "";
        } else {
            manufacturer = manufacturer.trim();
        }
        return manufacturer;
    }

    /**
     * 获取 Android 系统版本号
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Synchronized on the class, so version-code and version-name lookups never run concurrently;
     * exceptions reach those callers, which log them and fall back.
     */
    private static synchronized PackageInfo getPackageInfo(Context ctx, String pName) throws Throwable {
        PackageManager manager = ctx.getPackageManager();
        return manager.getPackageInfo(pName, 0);
    }

    /**
     * 获取包名
     */
    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    /**
     * UUID
     */
    public static String randomUuid() {
        // The hyphens are removed, leaving 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 启动时间
     */
    public static long getBootTime() {
        // Wall-clock time minus the time since boot gives the boot moment in epoch millis, so the
        // result shifts if the user changes the clock.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * 获取本地时区
     */
    public static String getTimeZone() {
        // Uses the raw offset only, so daylight saving is ignored; a UTC+1 zone reports
        // "GMT+01:00" even in summer.
        return formatUtcOffset(true, true, TimeZone.getDefault().getRawOffset());
    }

    /**
     * http.agent
     */
    public static String getUserAgent() {
        // A WebView may only be created on the main thread; other threads get the JVM http.agent
        // property instead, which can be null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread: return the system default
            return System.getProperty("http.agent");
        }
        String userAgent = new WebView(SolarEngine.getInstance().getContext()).getSettings().getUserAgentString();
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "";
        }
        return userAgent;
    }


    /**
     * 获取屏幕宽度 px
     */
    public static int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }

    /**
     * 判断是否是平板
     */
    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout, so both LARGE (3) and XLARGE (4) screens count
        // as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Stores the id in two places: the digest and its type as JSON in the external editing file,
     * and an encrypted copy with the type in prefs. A JSON error skips only the file write; the
     * prefs are still updated.
     */
    private static void saveDistinctId(String distinctId, int distinctIdType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("distinctId", distinctId);
            jsonObject.put("distinctIdType", distinctIdType);
            SdcardManager.getInstance(SolarEngine.getInstance().getContext()).writeEditingData(jsonObject.toString());
        } catch (JSONException e) {
            SolarEngine.getInstance().getLogger().logInfo("SELog.OsUtil", "save to cache failed");
        }

        // Because the key is distinct_id, putString also puts the encrypted value in the
        // PrefsCache memory cache.
        PrefsCache.putString("distinct_id", Encryptor.encrypt(distinctId, SignUtil.getBackupSecret()));
        PrefsCache.putInt("distinct_id_type", distinctIdType);
    }
}
