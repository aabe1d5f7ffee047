package com.beldaza.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An order of the game: its id, goods id, name and count, price in fen, and extras (GameMoneyAmount,
 * UserId, UserRoleName, UserServerId, UserRoleId, OutOrderID, UserLevel, UserGamerVip, PlatAdcode;
 * the SDK adds pWay and status).
 */
public class PayData {

    private final String orderId;
    private final String goodsId;
    private final String goodsName;
    private final int goodsCount;
    /**
     * Fen are hundredths of a yuan, e.g. 648 yuan is 64800.
     */
    private final int amount;
    private Map<String, String> extras;

    public PayData(String orderId, String goodsId, String goodsName, int goodsCount, int amount, Map<String, String> extras) {
        this.orderId = orderId;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsCount = goodsCount;
        this.amount = amount;
        // A null extras becomes an empty map. h can still set null later.
        this.extras = extras == null ? new HashMap<String, String>() : extras;
    }

    /** The extras. */
    public Map<String, String> b() {
        // Returns the live map, not a copy, so the caller's changes reach i().
        return extras;
    }

    /** The game's order id. */
    public String c() {
        return orderId;
    }

    /** The goods count. */
    public int d() {
        return goodsCount;
    }

    /** The goods id. */
    public String e() {
        return goodsId;
    }

    /** The goods name. */
    public String f() {
        return goodsName;
    }

    /** The price in fen. */
    public int g() {
        return amount;
    }

    public void h(Map<String, String> extras) {
        this.extras = extras;
    }

    /** The order as JSON, its extras among its fields. */
    public String i() {
        // Extras go in first, so fixed fields overwrite same-named keys. For example, an extras
        // "Amount" is replaced by the int.
        JSONObject json = new JSONObject(extras);
        try {
            // A null orderId, goodsId or goodsName drops that key, because org.json's put removes
            // a key given null.
            json.put("OrderId", orderId).put("GoodsId", goodsId).put("GoodsName", goodsName)
                    .put("GoodsCount", goodsCount).put("Amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
