package com.beldaza.b;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Orders: each request is kept until its payment, which is matched to it by order id. */
public final class OrderTracker extends Tracker {

    private static final OrderTracker INSTANCE = new OrderTracker();
    /**
     * Holds each order's summary until its payment. An order that is never paid stays here.
     */
    private final Map<String, String> requested = new ConcurrentHashMap<>();

    public static OrderTracker getInstance() {
        return INSTANCE;
    }

    public void init() {
        start();
    }

    /** An order is requested. */
    public void onOrderRequest(String orderId, String goodsName, String currency, Double amount, Double gameMoney, String channel) {
        // A repeated order id overwrites the earlier summary. A null orderId throws, because this
        // map takes no null keys.
        requested.put(orderId, goodsName + " " + amount + " " + currency + " " + gameMoney + " " + channel);
        record("request", orderId, goodsName, currency, amount, gameMoney, channel);
    }

    /** An order is paid. */
    public void onPaid(String orderId) {
        // The summary is handed out only once. A second payment, or an unknown id, logs null in
        // its place.
        record("paid", orderId, requested.remove(orderId));
    }

    public void onPause(Activity activity) {
        pause(activity);
    }

    public void onResume(Activity activity) {
        resume(activity);
    }
}
