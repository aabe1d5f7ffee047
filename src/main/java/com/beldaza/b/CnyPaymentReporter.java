/*
 * Logs each order request and payment with all its values; nothing is sent or stored. onExit ends
 * the session, so a later init logs start again.
 */
package com.beldaza.b;

/** Payments in yuan: each order's request and payment. */
public final class CnyPaymentReporter extends Tracker {

    private static final CnyPaymentReporter INSTANCE = new CnyPaymentReporter();

    public static CnyPaymentReporter getInstance() {
        return INSTANCE;
    }

    public void init() {
        start();
    }

    public void onExit() {
        end();
    }

    /** An order is paid. */
    public void onPaid(String orderId, String channel, String currency, float amount, float gameMoney, String goodsName, int goodsCount, int payChannel) {
        // payChannel is logged only for paid orders; the request record has the same values
        // without it.
        record("paid", orderId, channel, currency, amount, gameMoney, goodsName, goodsCount, payChannel);
    }

    /** An order is requested. */
    public void onOrderRequest(String orderId, String channel, String currency, float amount, float gameMoney, String goodsName, int goodsCount) {
        record("request", orderId, channel, currency, amount, gameMoney, goodsName, goodsCount);
    }
}
