package com.beldaza.b;

import android.app.Activity;

/** Orders' requests and payments in yuan. */
public final class PaymentTracker extends Tracker {

    private static final PaymentTracker INSTANCE = new PaymentTracker();

    public static PaymentTracker getInstance() {
        return INSTANCE;
    }

    public void init() {
        start();
    }

    /**
     * There is no pause here, so the last resumed Activity stays held until releaseAll clears it.
     */
    public void onResume(Activity activity) {
        resume(activity);
    }

    /** An order is paid. */
    public void onPaid(String orderId, float amount, String goodsName) {
        record("paid", orderId, amount, goodsName);
    }

    /** An order is requested. */
    public void onOrderRequest(String orderId, float amount, String goodsName) {
        // Only logged. Nothing ties it to the later payment.
        record("request", orderId, amount, goodsName);
    }
}
