/*
 * Fetches a JSON array over HTTP on the calling thread. When the first element has a non-empty
 * message, that text replaces the owner's anti-addiction tip, which showToast later displays.
 */
package com.beldaza;

import android.text.TextUtils;
import android.util.Log;

import com.beldaza.utils.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TipLoader implements Runnable {

    SdkCommonObject owner;

    @Override
    public void run() {
        String r = HttpClient.a("https://static.gamesdk.example/tip/tip.json");
        Log.d(owner.logTag, "body:" + r);
        try {
            JSONArray jsonArray = new JSONArray(r);
            // Only element 0 is read. An empty or unparsable reply throws JSONException, which is
            // caught and leaves the tip unchanged.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            String text = jsonObject.optString("message");
            if (!TextUtils.isEmpty(text)) {
                Log.d(owner.logTag, "" + text);
                owner.antiAddictionTip = text;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
