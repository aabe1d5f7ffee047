/*
 * Static null and emptiness checks over objects, text and JSON, plus a combined hash; the private
 * constructor prevents instances.
 */
package com.reyun.solar.engine.util;

import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 判空工具
 */
public final class CheckUtil {

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isEmpty(CharSequence text) {
        // TextUtils.isEmpty is true for null and for zero length; text of only spaces is not
        // empty.
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * null 或没有任何键时为空
     */
    public static boolean isEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }

    public static int hash(Object... values) {
        // Equal arguments in the same order give the same hash; an empty argument list hashes to
        // 1.
        return Arrays.hashCode(values);
    }

    private CheckUtil() {
    }
}
