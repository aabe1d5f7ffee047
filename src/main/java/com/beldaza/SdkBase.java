/*
 * Declares what the game calls on the channel's SDK object, which registers itself with
 * MainApplication; most calls return nothing, and their results come back through RequestBase to
 * the game's listener.
 */
package com.beldaza;

import android.app.Activity;
import android.app.Application;

import com.beldaza.models.LoginData;
import com.beldaza.models.PayData;
import com.beldaza.models.RoleInfo;

/**
 * The channel SDK's side: what the game asks of it, through {@link MainApplication#getSdkInstance()}.
 */
public interface SdkBase {

    /** How the player signed in; a channel that tells it returns one from {@link #getLoginCode()}. */
    enum LoginCode {
    }

    void initCommonSdkObject(Activity activity);

    void onApplicationStart(Application application);

    void onApplicationTerminate();

    void onActivityCreate(Activity activity);

    void onActivityDestroy();

    void setCurrentActivity(Activity activity);

    void setGameActivity(Activity activity);

    void setMainActivity(Activity activity);

    Activity getCurrentContext();

    void login();

    void login(int loginType);

    void logout();

    void changeAccount();

    void setRestartWhenSwitchAccount(boolean restart);

    /**
     * LoginCode declares no constants, so an implementation can only return null.
     */
    LoginCode getLoginCode();

    LoginData getLoginData();

    void setLoginData(LoginData loginData);

    /**
     * In ChannelSdkObject a failed order check ends in onPaidRequest with code 11, and an order
     * returning with pWay "default" goes to the channel's own pay.
     */
    void pay(PayData payData);

    PayData getPayData();

    void setPayData(PayData payData);

    void createRole(RoleInfo roleInfo);

    void enterGame(RoleInfo roleInfo);

    void userUpLevel(RoleInfo roleInfo);

    /**
     * Answered through MainApplication.onResult with code 29 and the age as msg.
     */
    void getIsAntiAddiction();

    void getOAID();

    String getAppId();

    String getAppKey();

    String getAppSecret();

    String getNotifyUri();

    String getPlatformId();

    void showToolBar();

    void destroyToolBar();

    void showUserCenter();

    void uploadScore(String score, String topId);

    void callMethod(String param);

    void onKeyBack();

    void onGameFade();

    void onGameResume();
}
