package com.beldaza.b;

import com.beldaza.MainApplication;
import com.beldaza.models.LoginData;

import java.util.HashMap;

import channel.ChannelService;

/**
 * The sign-in: asks the channel's sign-in and hands its answer to the SDK as a login (code 4), then
 * asks for the player's age on the channel's real-name record, or as an account switch.
 */
public final class LoginManager extends Tracker {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        start();
    }

    /** Signs in. */
    public void login() {
        signIn(false);
    }

    /** Signs in to another account. */
    public void changeAccount() {
        signIn(true);
    }

    private void signIn(final boolean change) {
        final MainApplication app = MainApplication.getInstance();
        ChannelService.signIn(app.getSdkInstance().getCurrentContext(), new ChannelService.SignInCallback() {
            @Override
            public void onSignedIn(String account, String session) {
                // The event name tells an account switch apart from a first sign-in in the log.
                record(change ? "change" : "login", account);
                // No game account id is known yet. The extras map is empty and mutable, so keys
                // can be added later.
                LoginData loginData = new LoginData(account, session, null, new HashMap<String, String>());
                if (change) {
                    app.getRequestInstance().onChangeAccountRequest(loginData, 4);
                } else {
                    app.getRequestInstance().onLoginedRequest(loginData, 4);
                    // Only a first sign-in goes on to the anti-addiction check. An account switch
                    // skips it.
                    app.getIsAntiAddiction();
                }
            }
        });
    }
}
