package com.beldaza.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** A sign-in: the channel's account id and session, the game's account id, and extras (PlatformId; the SDK adds status). */
public class LoginData {

    private final String platAccount;
    private final String sessionId;
    private final String gameAccountId;
    private HashMap<String, String> extras;

    public LoginData(String platAccount, String sessionId, String gameAccountId, HashMap<String, String> extras) {
        this.platAccount = platAccount;
        this.sessionId = sessionId;
        this.gameAccountId = gameAccountId;
        // A null extras becomes an empty map. f can still set null later.
        this.extras = extras == null ? new HashMap<String, String>() : extras;
    }

    /** The extras. */
    public HashMap<String, String> b() {
        // Returns the live map, so the caller's changes show up in later JSON.
        return extras;
    }

    /** The game's account id. */
    public String c() {
        return gameAccountId;
    }

    /** The session id. */
    public String d() {
        return sessionId;
    }

    /** The channel's account id. */
    public String e() {
        return platAccount;
    }

    public void f(HashMap<String, String> extras) {
        this.extras = extras;
    }

    /** The sign-in as JSON, its extras among its fields. */
    public String g() {
        // Extras go in first, so an extras key named PlatAccount, SessionId or GameAccountId is
        // overwritten by the field.
        JSONObject json = new JSONObject(extras);
        try {
            // org.json's put removes a key given null. For example, LoginManager's null
            // gameAccountId leaves GameAccountId out of the JSON.
            json.put("PlatAccount", platAccount).put("SessionId", sessionId).put("GameAccountId", gameAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
