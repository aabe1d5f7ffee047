/*
 * Singleton that logs each purchase with type as the event name, followed by its seven values in
 * order; init logs start only on its first call.
 */
package com.beldaza.b;

/** Purchase events. */
public final class EventLogger extends Tracker {

    private static final EventLogger INSTANCE = new EventLogger();

    public static EventLogger getInstance() {
        return INSTANCE;
    }

    public void init() {
        start();
    }

    public void onPurchase(String type, String goodsName, String goodsId, int goodsCount, String payType, String currency, boolean success, int amount) {
        record(type, goodsName, goodsId, goodsCount, payType, currency, success, amount);
    }
}
