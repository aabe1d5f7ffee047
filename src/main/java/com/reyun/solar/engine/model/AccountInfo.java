/*
 * Reads account identifiers from the preference cache and picks the user's distinct id by
 * fallback. getDistinctId tries visitor_id, then the stored distinct_id, then the Android ID, then
 * the stored UUID, and takes the first non-empty value. setAdid stores adid and mirrors non-empty
 * values under _gaid.
 */
package com.reyun.solar.engine.model;

import android.text.TextUtils;

import com.reyun.solar.engine.CoreChain;
import com.reyun.solar.engine.util.CheckUtil;
import com.reyun.solar.engine.payload.DeviceInfoUtil;
import com.reyun.solar.engine.payload.PrefsCache;
import com.reyun.solar.engine.payload.SpBridge;

/**
 * 账户
 */
public final class AccountInfo extends BaseAccount {
    private String cachedId;

    public String getAccountId() {
        return PrefsCache.getStringCached("account_id", "");
    }

    public String getVisitorId() {
        return PrefsCache.getStringCached("visitor_id", "");
    }

    public String getChannel() {
        return PrefsCache.getStringCached("channel", "");
    }

    public String getCachedId() {
        return cachedId;
    }

    /**
     * 用户唯一标识
     * 依次使用 visitor_id、distinct_id、Android ID 和本地缓存的 UUID
     */
    public String getDistinctId() {
        // Example: an empty visitor_id and a distinct_id of "abc" return "abc" without reading the
        // Android ID.
        String distinctId = PrefsCache.getStringCached("visitor_id", "");
        if (CheckUtil.isEmpty(distinctId)) {
            // 访客id没有设置，使用 distinct_id
            distinctId = PrefsCache.getString("distinct_id");
            if (CheckUtil.isEmpty(distinctId)) {
                String androidId = DeviceInfoUtil.getAndroidId(CoreChain.getInstance().getContext());
                distinctId = androidId;
                if (CheckUtil.isEmpty(distinctId)) {
                    // 退而求其次，走本地UUID
                    distinctId = PrefsCache.getString("UUID");
                }
            }
        }
        return distinctId;
    }

    /**
     * 缓存 adid，非空时同时设置 _gaid
     */
    public void setAdid(String adid) {
        // A null or empty adid stores "" and leaves _gaid unchanged.
        PrefsCache.putString("adid", TextUtils.isEmpty(adid) ? "" : adid);
        if (CheckUtil.isNotEmpty(adid))
            SpBridge.put("_gaid", adid);
    }
}
