/*
 * Holds a placement's mode and times from the server JSON. optInt gives 0 when a field is missing
 * or not a number.
 */
package com.galvedex.sdk.server.dto;

import org.json.JSONObject;

/**
 * A placement as the server returns it.
 */
public class PlacementDtoV2 {

    private final int mode;
    private final int times;

    public PlacementDtoV2(JSONObject json) {
        mode = json.optInt("mode");
        times = json.optInt("times");
    }

    public int getMode() {
        return mode;
    }

    public int getTimes() {
        return times;
    }
}
