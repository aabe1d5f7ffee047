/*
 * The game SDK's server (com.beldaza): anti-addiction (s.api.gamesdk.example/sdk/api?do=…, whose
 * bodies are encrypted as com.beldaza.utils.CryptoUtil does it), the anti-addiction tip, the report
 * endpoints, and the channel's web pay page (pay.gamesdk.example), which answers not paid unless a
 * test has marked the order paid.
 *
 * Its state starts from data/beldaza.json: the server flags (config: every check on), the seconds a
 * minor may play a day and an unverified guest may play on a device, each account's seconds played
 * and fen paid this month (each payment report adds its amount), each device's seconds, and the paid orders. A test's own call,
 * POST http://stub.example/__beldaza with a JSON object, starts it again from the data file with
 * that object's keys (and the keys of its objects) in place of the file's.
 */
import org.json.JSONArray;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class BeldazaRoutes {

    // the key the SDK encrypts with (SdkCommonObject)
    private static final String KEY = "MIGfMA0GCSvZQZc2YWVCZBEFG7FPOOWMiQAXbUGLUkxPEF/aEKrOmU3y4JHz4ds7\ridFnQSSzid6LeWENlquh8kUxU9oBhbAvnuXHUJ+0auQNr7CVD+lBULKEAs5Bx5pZ\r0btwhBLcUpzYhvW66Oc0/JaAbSW39M7EdzURZA9nbsPLEqgkgNhhwsBrgVmLfwyR\r7Ww0d/c9DekfxfjgihGGQDRK";
    private static final String PAY_HOST = "pay.gamesdk.example";
    private static JSONObject state;
    // when each account's last heartbeat while playing came
    private static final Map<String, Long> lastBeat = new ConcurrentHashMap<>();

    static void register() {
        try {
            reset(new JSONObject());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StubServer.ROUTES.put("stub.example/__beldaza", request -> StubServer.Reply.json(reset(new JSONObject(request.text()))));
        StubServer.ROUTES.put("s.api.gamesdk.example/sdk/api", BeldazaRoutes::api);
        StubServer.ROUTES.put("static.gamesdk.example/tip/tip.json", request -> StubServer.Reply.json(new JSONArray(StubServer.data("beldaza-tip.json"))));
        for (String kind : new String[] {"activation", "createrole", "login", "role", "payment", "error"}) {
            StubServer.ROUTES.put("s.api.gamesdk.example/report/" + kind, BeldazaRoutes::report);
        }
        StubServer.ROUTES.put(PAY_HOST + "/pay/toPayModel/" + state.optString("gid"), BeldazaRoutes::payPage);
    }

    private static synchronized JSONObject reset(JSONObject overrides) throws Exception {
        state = new JSONObject(StubServer.data("beldaza.json"));
        for (Iterator<String> keys = overrides.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject given = overrides.optJSONObject(key), kept = state.optJSONObject(key);
            if (given != null && kept != null) {
                for (Iterator<String> inner = given.keys(); inner.hasNext(); ) {
                    String name = inner.next();
                    kept.put(name, given.get(name));
                }
            } else {
                state.put(key, overrides.get(key));
            }
        }
        lastBeat.clear();
        return state;
    }

    private static synchronized StubServer.Reply api(StubServer.Request request) throws Exception {
        JSONObject body = new JSONObject(decrypt(StubServer.parseForm(request.text()).get("data")));
        String account = body.optString("plataccount");
        JSONObject data = new JSONObject();
        switch (String.valueOf(request.query.get("do"))) {
            case "SearchAppConfig":
                data = state.getJSONObject("config");
                break;
            case "AccountHeartBeat": {
                // seconds played today: the time since the last heartbeat while playing counts
                JSONObject played = state.getJSONObject("played");
                long now = System.currentTimeMillis();
                Long last = lastBeat.remove(account);
                long seconds = played.optLong(account) + (last == null ? 0 : (now - last) / 1000);
                played.put(account, seconds);
                if (body.getInt("flag") == 0) lastBeat.put(account, now);
                data.put("ts", seconds).put("pflag", seconds < state.getLong("minorDailySeconds") ? 1 : 0);
                break;
            }
            case "DeviceTimeLimit": {
                // an unverified guest's seconds on this device, against the trial time
                JSONObject devices = state.getJSONObject("devices");
                String device = body.getString("deviceid");
                long seconds = Math.max(devices.optLong(device), body.getLong("ts"));
                devices.put(device, seconds);
                data.put("pflag", seconds < state.getLong("guestTrialSeconds") ? 1 : 0);
                break;
            }
            case "SearchAccountRecharge":
                data.put("amount", state.getJSONObject("recharge").optLong(account));
                break;
            default:
                return StubServer.Reply.json(new JSONObject().put("state", "1").put("msg", "unknown request"));
        }
        return StubServer.Reply.json(new JSONObject().put("state", "0").put("msg", "ok").put("data", data));
    }

    private static String decrypt(String content) throws Exception {
        byte[] secret = MessageDigest.getInstance("MD5").digest(Base64.getMimeDecoder().decode(KEY));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
    }

    /** A report: a JSON object (the ad error: a query string) in the form field data. A payment adds to its payer's month total. */
    private static synchronized StubServer.Reply report(StubServer.Request request) throws Exception {
        String report = StubServer.parseForm(request.text()).get("data");
        boolean taken = report != null && (request.path.endsWith("/error") ? !report.isEmpty() : report.startsWith("{") && new JSONObject(report).length() > 0);
        if (taken && request.path.endsWith("/payment")) {
            JSONObject payment = new JSONObject(report), recharge = state.getJSONObject("recharge");
            String payer = payment.getString("act_account_id");
            recharge.put(payer, recharge.optLong(payer) + payment.getLong("act_amount"));
        }
        return taken ? StubServer.Reply.json(new JSONObject().put("state", "0").put("msg", "ok"))
                : StubServer.Reply.text(400, "text/plain", "no report");
    }

    /** The web pay page: it submits at once and leads to the order's result. */
    private static synchronized StubServer.Reply payPage(StubServer.Request request) throws Exception {
        String tradeNo = request.query.getOrDefault("remark", "").split("\\|")[0];
        boolean paid = false;
        for (int i = 0; i < state.getJSONArray("paid").length(); i++) paid |= tradeNo.equals(state.getJSONArray("paid").getString(i));
        String result = "http://" + PAY_HOST + "/pay/payResult?tradeNo=" + URLEncoder.encode(tradeNo, StandardCharsets.UTF_8)
                + "&result=" + (paid ? "success" : "fail");
        return StubServer.Reply.text(302, "text/html; charset=UTF-8", "<a href=\"" + result + "\">" + result + "</a>").header("Location", result);
    }
}
