package com.beldaza;

import android.app.Activity;

import com.beldaza.b.LoginManager;
import com.beldaza.models.LoginData;
import com.beldaza.models.PayData;
import com.beldaza.utils.ThreadPool;

import channel.ChannelService;

/**
 * The channel's adapter, which MainApplication creates. Sign-in and payment go to the channel
 * (channel.ChannelService): an order reaches it only once SdkCommonObject's checks have let it
 * through, by the web pay page (isOther) or, when that lacks its settings, the channel's own way.
 */
public class ChannelSdkObject extends SdkCommonObject {

    // the order let through to isOther, which may come back by the default way
    private volatile PayData passedOrder;

    @Override
    public void initCommonSdkObject(Activity activity) {
        super.initCommonSdkObject(activity);
        TipLoader tipLoader = new TipLoader();
        tipLoader.owner = this;
        ThreadPool.b().a(tipLoader);
        // Init is reported with code 1 as soon as the loader has been handed over.
        onInitComplete(1, "init success");
    }

    @Override
    public void logout() {
        // Logout is answered at once with code 7, without asking the channel.
        onLogoutRequest(7);
    }

    @Override
    public void changeAccount() {
        LoginManager.getInstance().changeAccount();
    }

    /** The account switched to becomes the SDK's, with its session, and its age is asked, as a login does. */
    @Override
    public void onChangeAccountRequest(LoginData loginData, int code) {
        // Account and session are set before the base class's report runs; the age is asked last.
        setLoginData(loginData);
        platAccount = loginData.e();
        sessionId = loginData.d();
        super.onChangeAccountRequest(loginData, code);
        getIsAntiAddiction();
    }

    /** The age on the channel's real-name record of the signed-in account. */
    @Override
    public void getIsAntiAddiction() {
        // Reported through onResult as code 29, with the age as the message.
        MainApplication.getInstance().onResult(29, String.valueOf(ChannelService.age(platAccount)));
    }

    @Override
    public void onKeyBack() {
        defaultOnkeyBack();
    }

    @Override
    public void pay(final PayData payData) {
        // Compared by identity: only the very order let through to isOther may take the channel's
        // own way, and only when its pWay is "default".
        if (payData == passedOrder && "default".equals(payData.b().get("pWay"))) {
            // Cleared first, so the same order cannot take this way twice.
            passedOrder = null;
            ChannelService.pay(getParentActivity(), payData.c(), payData.g(), new ChannelService.PayCallback() {
                @Override
                public void onPayResult(boolean paid) {
                    onPaidRequest(payData, paid ? 10 : 11);
                }
            });
        } else if (!isCreateOrder()) {
            super.pay(payData);
        } else if (isCreated(payData)) {
            // Remembered before isOther, since isOther may hand the same order back to pay.
            passedOrder = payData;
            isOther(payData);
        } else {
            // An order that fails isCreated is reported as failed with 11.
            onPaidRequest(payData, 11);
        }
    }
}
