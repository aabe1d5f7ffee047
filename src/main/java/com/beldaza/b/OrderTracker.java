package com.beldaza.b;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Orders: each request is kept until its payment, which is matched to it by order id. */
public final class OrderTracker extends Tracker {

    private static final OrderTracker INSTANCE = new OrderTracker();
    private final Map<String, String> requested = new ConcurrentHashMap<>();

    public static OrderTracker a() {
        return INSTANCE;
    }

    public void b() {
        start();
    }

    /** An order is requested. */
    public void c(String orderId, String goodsName, String currency, Double amount, Double gameMoney, String channel) {
        requested.put(orderId, goodsName + " " + amount + " " + currency + " " + gameMoney + " " + channel);
        record("request", orderId, goodsName, currency, amount, gameMoney, channel);
    }

    /** An order is paid. */
    public void d(String orderId) {
        record("paid", orderId, requested.remove(orderId));
    }

    public void e(Activity activity) {
        pause(activity);
    }

    public void f(Activity activity) {
        resume(activity);
    }
}
