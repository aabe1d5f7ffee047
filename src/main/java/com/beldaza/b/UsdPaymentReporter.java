package com.beldaza.b;

/** Payments in the dollar report: each order's request and payment, with the goods and the player. */
public final class UsdPaymentReporter extends Tracker {

    private static final UsdPaymentReporter INSTANCE = new UsdPaymentReporter();

    public static UsdPaymentReporter getInstance() {
        return INSTANCE;
    }

    public void init() {
        start();
    }

    /**
     * Resets started, so the next init logs start again, and drops the held Activity.
     */
    public void onExit() {
        end();
    }

    /** An order is paid. */
    public void onPaid(String orderId, String channel, String currency, float amount, float gameMoney, String goodsName, int goodsCount, int payChannel,
                  String goodsId, String userId, String roleName) {
        // Same fields as the yuan report, with goods id, user id and role name added at the end.
        record("paid", orderId, channel, currency, amount, gameMoney, goodsName, goodsCount, payChannel, goodsId, userId, roleName);
    }

    /** An order is requested. */
    public void onOrderRequest(String orderId, String channel, String currency, float amount, float gameMoney, String goodsName, int goodsCount,
                  String goodsId, String userId, String roleName) {
        // The request has no payChannel. Its other fields match the payment's.
        record("request", orderId, channel, currency, amount, gameMoney, goodsName, goodsCount, goodsId, userId, roleName);
    }
}
