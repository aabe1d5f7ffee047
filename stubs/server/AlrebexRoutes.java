/*
 * Stand-in endpoints of the ad SDK (com.alrebex): the stat server its event sender posts to, and the
 * settings server its init asks (answers from data/alrebex_settings.json, the settings of each app id).
 */
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AlrebexRoutes {

    private AlrebexRoutes() {
    }

    static void register() {
        StubServer.ROUTES.put("sdk-stat.adsdk.example/sdk_analytics", AlrebexRoutes::analytics);
        StubServer.ROUTES.put("sdk-stat.sdkvendor.example/sdk_analytics", AlrebexRoutes::analytics);
        StubServer.ROUTES.put("settings.adsdk.example/ad/v1", AlrebexRoutes::settings);
    }

    /** Form field app_id: a known app gets status 1 and its settings by unit id; another gets 1006. */
    static StubServer.Reply settings(StubServer.Request request) throws Exception {
        String appId = StubServer.parseForm(request.text()).getOrDefault("app_id", "");
        JSONObject settings = new JSONObject(StubServer.data("alrebex_settings.json")).optJSONObject(appId);
        if (settings == null) {
            return StubServer.Reply.json(new JSONObject().put("status", 1006).put("msg", "app id " + appId + " not found"));
        }
        return StubServer.Reply.json(new JSONObject().put("status", 1).put("msg", "ok").put("data", settings));
    }

    /** Form field message = JSON array of {key, value}; answers how many events it took. */
    static StubServer.Reply analytics(StubServer.Request request) throws JSONException {
        try {
            JSONArray events = new JSONArray(StubServer.parseForm(request.text()).getOrDefault("message", ""));
            for (int i = 0; i < events.length(); i++) {
                if (events.getJSONObject(i).optString("key").isEmpty()) throw new JSONException("event " + i + " has no key");
            }
            return StubServer.Reply.json(new JSONObject().put("status", 1).put("count", events.length()));
        } catch (JSONException e) {
            return StubServer.Reply.text(400, "application/json", new JSONObject().put("status", 0).put("msg", e.getMessage()).toString());
        }
    }
}
