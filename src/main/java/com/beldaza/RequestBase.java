package com.beldaza;

import com.beldaza.models.LoginData;
import com.beldaza.models.PayData;

/**
 * What the channel answers: its results, which the SDK reports and hands on to the game's
 * {@link ZqgameSdkListener}.
 */
public interface RequestBase {

    /**
     * ChannelSdkObject reports 1 with "init success".
     */
    void onInitComplete(int code, String msg);

    void onLoginedRequest(LoginData loginData, int code);

    /**
     * ChannelSdkObject always reports 7.
     */
    void onLogoutRequest(int code);

    void onChangeAccountRequest(LoginData loginData, int code);

    /**
     * ChannelSdkObject uses 10 for paid, and 11 for failed or not let through.
     */
    void onPaidRequest(PayData payData, int code);

    void onExitAppRequest();

    /** Any other result, as JSON {"code", "msg"}: 29/30 carry the player's age, 33 the device ids. */
    void onRequest(String requestType, String requestValues);
}
