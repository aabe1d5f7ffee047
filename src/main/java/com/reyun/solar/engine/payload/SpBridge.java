/*
 * A public entry point that passes a string key and value to PrefsCache.putString.
 */
package com.reyun.solar.engine.payload;

/**
 * 写入 sp
 */
public final class SpBridge {

    public static void put(String key, String value) {
        PrefsCache.putString(key, value);
    }
}
