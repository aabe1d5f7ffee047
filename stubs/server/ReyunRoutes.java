/*
 * Stand-in for the analytics SDK's servers (com.reyun.solar.engine):
 * - api-receiver.example/datareceiver/receive/v1/api: takes the JSON array of events, checks each
 *   event's properties._si (HMAC-MD5 of its k=v& text, as the SDK signs it) and answers
 *   {"status":0,"count":n}; a bad signature answers 400. The server keeps every request, so a test
 *   reads back what arrived.
 * - api-receiver.attribution.example/receiver/api/sdk/attr: checks the Sig header over
 *   _appkey, _distinct_id, _distinct_id_type and _ts; answers status 1 for a bad signature, 2 for an
 *   app key that data/reyun.json does not list, else status 0 with data.user_data (the app's
 *   channel from the data file plus the request's distinct id and time).
 * - api-receiver.example/__down?on=true|false: makes the event receiver answer 503 (unreachable)
 *   until switched back, so a run can see the SDK's retries and stored rows.
 * - api-receiver.example/__garbled?on=true|false: makes the event receiver answer 200 with an HTML
 *   page instead of JSON until switched back.
 */
import org.json.JSONArray;
import org.json.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;

final class ReyunRoutes {
    private static volatile boolean receiverDown;
    private static volatile boolean receiverGarbled;

    static void register() {
        StubServer.ROUTES.put("api-receiver.example/__down", request -> {
            receiverDown = Boolean.parseBoolean(request.query.get("on"));
            return StubServer.Reply.json(new JSONObject().put("down", receiverDown));
        });
        StubServer.ROUTES.put("api-receiver.example/__garbled", request -> {
            receiverGarbled = Boolean.parseBoolean(request.query.get("on"));
            return StubServer.Reply.json(new JSONObject().put("garbled", receiverGarbled));
        });
        StubServer.ROUTES.put("api-receiver.example/datareceiver/receive/v1/api", request -> {
            if (receiverDown) return StubServer.Reply.text(503, "text/plain", "receiver unavailable");
            if (receiverGarbled) return StubServer.Reply.text(200, "text/html", "<html>sign in to this network</html>");
            JSONObject data = new JSONObject(StubServer.data("reyun.json"));
            JSONArray events = new JSONArray(request.text());
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                JSONObject properties = event.optJSONObject("properties");
                if (properties == null || !sign(eventSignText(event, data), data).equals(properties.optString("_si"))) {
                    return StubServer.Reply.text(400, "application/json", new JSONObject().put("msg", "bad signature at " + i).toString());
                }
            }
            return StubServer.Reply.json(new JSONObject().put("status", 0).put("count", events.length()));
        });
        StubServer.ROUTES.put("api-receiver.attribution.example/receiver/api/sdk/attr", request -> {
            JSONObject data = new JSONObject(StubServer.data("reyun.json"));
            JSONObject body = new JSONObject(request.text());
            String distinctId = body.optString("_distinct_id");
            String text = "_appkey=" + body.optString("_appkey") + "&"
                    + (distinctId.isEmpty() ? "" : "_distinct_id=" + distinctId + "&_distinct_id_type=" + body.optString("_distinct_id_type") + "&")
                    + "_ts=" + body.optString("_ts");
            if (!sign(text, data).equals(request.header("Sig"))) {
                return StubServer.Reply.json(new JSONObject().put("status", 1).put("msg", "bad signature"));
            }
            JSONObject app = data.getJSONObject("apps").optJSONObject(body.optString("_appkey"));
            if (app == null) return StubServer.Reply.json(new JSONObject().put("status", 2).put("msg", "unknown app key"));
            JSONObject userData = new JSONObject(app.toString()).put("_distinct_id", distinctId).put("attribution_time", body.optString("_ts"));
            return StubServer.Reply.json(new JSONObject().put("status", 0).put("data", new JSONObject().put("user_data", userData)));
        });
    }

    /** The text the SDK signs for one event; request-cost events are signed with the fixed key and tenant. */
    static String eventSignText(JSONObject event, JSONObject data) {
        boolean requestCost = event.optInt("_event_type") == -1 && event.optString("_event_name").equals("sdkRCRequestCost");
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {"_account_id", "_appkey", "_distinct_id", "_event_id", "_event_name", "_session_id", "_tenant_id"}) {
            String value = !requestCost ? event.optString(key)
                    : key.equals("_appkey") ? data.optString("requestCostAppKey")
                    : key.equals("_tenant_id") ? data.optString("requestCostTenantId") : event.optString(key);
            if (!value.isEmpty()) text.append(key).append('=').append(value).append('&');
        }
        text.append("_ts=").append(event.optLong("_ts")).append('&');
        String visitorId = event.optString("_visitor_id");
        if (!visitorId.isEmpty()) text.append("_visitor_id=").append(visitorId);
        return text.toString();
    }

    /** HMAC-MD5 of the text (ASCII) with the salt of the data file, as lowercase hex. */
    static String sign(String text, JSONObject data) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(data.getString("salt").getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.US_ASCII))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
