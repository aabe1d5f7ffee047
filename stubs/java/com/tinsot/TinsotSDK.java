/*
 * Stand-in for the Tinsot device-fingerprint SDK (not served by any registry): init gives this run a random
 * id, which getRuId returns ("" before init). The offer wall sends it as fpid / tinsot_ruid.
 */
package com.tinsot;

import java.util.UUID;

public final class TinsotSDK {

    private static volatile String ruId = "";

    private TinsotSDK() {
    }

    public static void init() {
        if (ruId.isEmpty()) ruId = UUID.randomUUID().toString();
    }

    public static String getRuId() {
        return ruId;
    }
}
