package com.beldaza;

/**
 * The game's side: the SDK's results, each as a JSON string (logout: its code).
 */
public interface ZqgameSdkListener {

    void onInitComplete(String result);

    void onLoginResult(String result);

    void onLogoutResult(String result);

    void onChangeAccountResult(String result);

    void onPayResult(String result);

    /**
     * The only call without a result string.
     */
    void onExitAppResult();

    void onResult(String result);
}
