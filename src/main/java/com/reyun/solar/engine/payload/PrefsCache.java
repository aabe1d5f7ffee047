/*
 * Static facade over the SharedPreferences file "solar_engine_sp". getInstance(context) must run
 * before any static getter or setter, because only the constructor assigns prefs. Writes to adid,
 * distinct_id and android_id are mirrored in an in-memory map, which getStringCached checks first.
 * Writes use apply, so they reach disk asynchronously, but later reads in the process see them at
 * once.
 */
package com.reyun.solar.engine.payload;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import com.reyun.solar.engine.util.CheckUtil;

public class PrefsCache {
    /**
     * Filled only by putString and never cleared, so once a key is written in this process,
     * getStringCached always serves the cached value.
     */
    private static HashMap<String, String> memoryCache = new HashMap<>();
    private static PrefsCache instance;
    private static SharedPreferences prefs;

    private PrefsCache(Context context) {
        // The first prefs assigned is kept, and it is taken from the application context so that
        // no activity is retained.
        if (PrefsCache.prefs == null) {
            PrefsCache.prefs = context.getApplicationContext().getSharedPreferences("solar_engine_sp", Context.MODE_PRIVATE);
        }
    }

    public static boolean getBooleanOrFalse(String key) {
        return prefs.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public static long getLong(String key) {
        return prefs.getLong(key, -1);
    }

    public static long getLongWithDefault(String key, long def) {
        return prefs.getLong(key, def);
    }

    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * Only the three mirrored keys are served from memory, and only after putString has written
     * them in this process; getString always reads prefs directly.
     */
    public static String getStringCached(String key, String defValue) {
        // adid / distinct_id / android_id 优先读内存缓存
        if ((key.equals("adid") || key.equals("distinct_id") || key.equals("android_id")) && memoryCache.containsKey(key)) {
            return memoryCache.get(key);
        }

        return prefs.getString(key, defValue);
    }

    public static PrefsCache getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsCache(context);
        }

        return instance;
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        // Empty values are cached too, so an empty write clears a cached value.
        if ((key.equals("adid") || key.equals("distinct_id") || key.equals("android_id")) && CheckUtil.isNotEmpty(key) && CheckUtil.isNotNull(value)) {
            memoryCache.put(key, value);
        }
        prefs.edit().putString(key, value).apply();
    }
}
