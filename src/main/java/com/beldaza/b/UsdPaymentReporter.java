package com.beldaza.b;

/** Payments in the dollar report: each order's request and payment, with the goods and the player. */
public final class UsdPaymentReporter extends Tracker {

    private static final UsdPaymentReporter INSTANCE = new UsdPaymentReporter();

    public static UsdPaymentReporter b() {
        return INSTANCE;
    }

    public void c() {
        start();
    }

    public void a() {
        end();
    }

    /** An order is paid. */
    public void d(String orderId, String channel, String currency, float amount, float gameMoney, String goodsName, int goodsCount, int payChannel,
                  String goodsId, String userId, String roleName) {
        record("paid", orderId, channel, currency, amount, gameMoney, goodsName, goodsCount, payChannel, goodsId, userId, roleName);
    }

    /** An order is requested. */
    public void e(String orderId, String channel, String currency, float amount, float gameMoney, String goodsName, int goodsCount,
                  String goodsId, String userId, String roleName) {
        record("request", orderId, channel, currency, amount, gameMoney, goodsName, goodsCount, goodsId, userId, roleName);
    }
}
