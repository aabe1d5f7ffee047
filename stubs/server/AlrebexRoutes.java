/*
 * Stand-in endpoints of the ad SDK (com.alrebex): the stat server its event sender posts to, the
 * settings server its init asks (answers from data/alrebex_settings.json, the settings of each app id),
 * the ad server's template and bid endpoints and the interactive-offer endpoint (answers from
 * data/alrebex_units.json, each app's units: template, offers, or a status the unit is held at), and
 * the offers' click links: redirect chains and APK downloads.
 */
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

final class AlrebexRoutes {

    private AlrebexRoutes() {
    }

    static void register() {
        StubServer.ROUTES.put("sdk-stat.adsdk.example/sdk_analytics", AlrebexRoutes::analytics);
        StubServer.ROUTES.put("sdk-stat.sdkvendor.example/sdk_analytics", AlrebexRoutes::analytics);
        StubServer.ROUTES.put("settings.adsdk.example/ad/v1", AlrebexRoutes::settings);
        StubServer.ROUTES.put("settings.adserver.example/ad/v1", AlrebexRoutes::template);
        StubServer.ROUTES.put("sdk.adserver.example/sdk/v1", AlrebexRoutes::bid);
        StubServer.ROUTES.put("sdk.example/sdk/v1", AlrebexRoutes::bid);
        StubServer.ROUTES.put("sdk.example/click", AlrebexRoutes::click);
        StubServer.ROUTES.put("sdk.example/download", AlrebexRoutes::download);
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

    /** The unit of the form's unit_id among the app's units of data/alrebex_units.json, or null. */
    private static JSONObject unit(Map<String, String> form, String appId) throws Exception {
        JSONObject app = new JSONObject(StubServer.data("alrebex_units.json")).optJSONObject(appId);
        return app == null ? null : app.optJSONObject(form.getOrDefault("unit_id", ""));
    }

    /** Whether another app than the form's holds the unit. */
    private static boolean ownedByOtherApp(Map<String, String> form) throws Exception {
        JSONObject apps = new JSONObject(StubServer.data("alrebex_units.json"));
        for (Iterator<String> it = apps.keys(); it.hasNext(); ) {
            String appId = it.next();
            if (!appId.equals(form.get("app_id")) && unit(form, appId) != null) return true;
        }
        return false;
    }

    /** Form app_id, unit_id: the unit's template (status 1), else status 2. */
    static StubServer.Reply template(StubServer.Request request) throws Exception {
        Map<String, String> form = StubServer.parseForm(request.text());
        JSONObject unit = unit(form, form.getOrDefault("app_id", ""));
        JSONObject template = unit == null ? null : unit.optJSONObject("template");
        if (template == null) return StubServer.Reply.json(new JSONObject().put("status", 2).put("msg", "no template"));
        return StubServer.Reply.json(new JSONObject().put("status", 1).put("msg", "ok").put("data", template));
    }

    /**
     * Form app_id, unit_id, bid_floor: a unit of another app gets 1006, an unknown unit 204 (no bid), a unit
     * held at a status gets it, a unit under maintenance an HTML page; else status 1 with ad_info = the
     * unit's offers priced at the floor or above (after the unit's latency_ms, if any).
     */
    static StubServer.Reply bid(StubServer.Request request) throws Exception {
        Map<String, String> form = StubServer.parseForm(request.text());
        JSONObject unit = unit(form, form.getOrDefault("app_id", ""));
        if (unit == null) {
            if (ownedByOtherApp(form)) return StubServer.Reply.json(new JSONObject().put("status", 1006).put("msg", "app id not match"));
            return new StubServer.Reply(204, null, new byte[0]);
        }
        Thread.sleep(unit.optLong("latency_ms"));
        if (unit.has("status")) return StubServer.Reply.json(new JSONObject().put("status", unit.getInt("status")).put("msg", unit.optString("msg")));
        if (unit.optBoolean("maintenance")) return StubServer.Reply.text(200, "text/html", "<html><body>down for maintenance</body></html>");
        double floor = Double.parseDouble(form.getOrDefault("bid_floor", "0"));
        JSONArray offers = unit.optJSONArray("offers"), adInfo = new JSONArray();
        for (int i = 0; offers != null && i < offers.length(); i++) {
            if (offers.getJSONObject(i).optDouble("price", 0) >= floor) adInfo.put(offers.getJSONObject(i));
        }
        return StubServer.Reply.json(new JSONObject().put("status", 1).put("msg", "ok").put("data", new JSONObject().put("ad_info", adInfo)));
    }

    /**
     * An offer's click link: with hops above 0 a 302 to the same link with one hop fewer (a relative
     * Location); at 0 a 302 to the query's "to", or without one the offer's landing page. With loop=a a 302 to
     * loop=b and back, without end.
     */
    static StubServer.Reply click(StubServer.Request request) {
        String loop = request.query.get("loop");
        if (loop != null) return StubServer.Reply.text(302, "text/plain", "").header("Location", "/click?loop=" + ("a".equals(loop) ? "b" : "a"));
        int hops = Integer.parseInt(request.query.getOrDefault("hops", "0"));
        String to = request.query.get("to");
        if (hops > 0) {
            String next = "/click?hops=" + (hops - 1) + (to == null ? "" : "&to=" + java.net.URLEncoder.encode(to, java.nio.charset.StandardCharsets.UTF_8));
            return StubServer.Reply.text(302, "text/plain", "").header("Location", next);
        }
        if (to != null) return StubServer.Reply.text(302, "text/plain", "").header("Location", to);
        return StubServer.Reply.text(200, "text/html", "<html><body>offer landing page</body></html>");
    }

    /** Query package: the APK of that package (data/alrebex_<package>.apk), else 404. */
    static StubServer.Reply download(StubServer.Request request) throws Exception {
        File apk = new File(StubServer.dataDir, "alrebex_" + request.query.getOrDefault("package", "").replaceAll("[^\\w.]", "") + ".apk");
        if (!apk.isFile()) return StubServer.Reply.text(404, "text/plain", "no such APK");
        return new StubServer.Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
    }
}
