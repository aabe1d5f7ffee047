/*
 * Copies a given map's entries into a concurrent map at construction; a null map leaves the store
 * empty.
 */
package com.reyun.solar.engine.params;

import com.reyun.solar.engine.util.CheckUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ParamStore {
    private final ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

    public ParamStore(Map<String, ?> map) {
        // Null keys or values in the source make putAll throw NullPointerException.
        if (CheckUtil.isNotNull(map)) this.params.putAll(map);
    }
}
