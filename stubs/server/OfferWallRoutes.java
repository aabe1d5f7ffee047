/*
 * Stand-in endpoints of the offer wall (com.alrebex.ow), answering from data/offerwall.json: each app's wall
 * setting and ad units, the wall's offers and their tasks, the users (region, remaining play time, a held wall) and the
 * risky devices. It keeps each user's progress (finished steps, done events) for as long as it runs.
 * The regional host a user's region names answers the task, play-time, device-state and task-list paths too.
 */
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class OfferWallRoutes {

    /** user id → offer id → finished step (events: the number of events done). */
    private static final Map<String, Map<String, Integer>> PROGRESS = new ConcurrentHashMap<>();

    private OfferWallRoutes() {
    }

    static void register() {
        StubServer.ROUTES.put("owsdk-setting.sdk.example/unit/v1", OfferWallRoutes::setting);
        StubServer.ROUTES.put("owsdk-tracking.sdk.example/request", OfferWallRoutes::request);
        StubServer.ROUTES.put("owsdk-tracking.sdk.example/track", request -> new StubServer.Reply(204, null, new byte[0]));
        StubServer.ROUTES.put("owsdk-tracking.sdk.example/click", OfferWallRoutes::click);
        StubServer.ROUTES.put("api.offerwall.example/v2/get_area_domain", OfferWallRoutes::areaDomain);
        StubServer.ROUTES.put("owsdk.offerwall.example/sdk/v3", OfferWallRoutes::wallOffers);
        StubServer.ROUTES.put("owsdk.offerwall.example/img", OfferWallRoutes::image);
        regional("owsdk.example", "api.offerwall.example", "owsdk.offerwall.example");
        try {
            JSONObject regions = data().getJSONObject("regions");
            for (String region : names(regions)) {
                String host = regions.getString(region);
                regional(host, host, host);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The paths the code sends through the user's regional host: on their own hosts, or all on a region's. */
    private static void regional(String taskHost, String deviceHost, String listHost) {
        StubServer.ROUTES.put(taskHost + "/v2/my_play_time", OfferWallRoutes::playTime);
        StubServer.ROUTES.put(taskHost + "/v2/report_task_step", OfferWallRoutes::reportStep);
        StubServer.ROUTES.put(taskHost + "/sdk/report_task_event", OfferWallRoutes::reportEvent);
        StubServer.ROUTES.put(deviceHost + "/devstate", OfferWallRoutes::deviceState);
        StubServer.ROUTES.put(listHost + "/v3/my_task_list", OfferWallRoutes::taskList);
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(StubServer.data("offerwall.json"));
    }

    private static StubServer.Reply status(int status, String msg) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("status", status).put("msg", msg));
    }

    private static StubServer.Reply ok(Object data) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("status", 1).put("msg", "ok").put("data", data));
    }

    private static JSONObject user(String userId) throws Exception {
        JSONObject user = data().getJSONObject("users").optJSONObject(userId);
        return user != null ? user : data().getJSONObject("default_user");
    }

    private static JSONObject offer(String offerId) throws Exception {
        JSONArray offers = data().getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            if (offers.getJSONObject(i).getString("id").equals(offerId)) return offers.getJSONObject(i);
        }
        return null;
    }

    private static Map<String, Integer> progress(String userId) {
        return PROGRESS.computeIfAbsent(userId, k -> new ConcurrentHashMap<>());
    }

    /** The end of today (UTC), in epoch seconds, and the play time the user has left. */
    private static JSONObject withPlayTime(JSONObject json, String userId) throws Exception {
        long dayEnd = LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        return json.put("day_end_time", dayEnd).put("total_play_time", user(userId).getLong("total_play_time"));
    }

    /** Form app_id: the app's wall setting (status 1), else 1006. */
    static StubServer.Reply setting(StubServer.Request request) throws Exception {
        String appId = StubServer.parseForm(request.text()).getOrDefault("app_id", "");
        JSONObject app = data().getJSONObject("apps").optJSONObject(appId);
        if (app == null) return status(1006, "app id " + appId + " not found");
        return ok(app.getJSONObject("setting"));
    }

    /**
     * Form app_id, unit_id, ad_type, user_id: an unknown app, or another app's unit, gets 1006; an unknown unit, or one of another
     * ad type, 204 (no bid); a unit held at a status gets it, one under maintenance an HTML page, one without an
     * offer status 1 without data; else status 1 with the unit's offer (after the unit's latency_ms, if any),
     * its tracking URLs naming unit and user.
     */
    static StubServer.Reply request(StubServer.Request request) throws Exception {
        Map<String, String> form = StubServer.parseForm(request.text());
        JSONObject app = data().getJSONObject("apps").optJSONObject(form.getOrDefault("app_id", ""));
        if (app == null) return status(1006, "app id not match");
        JSONObject unit = app.getJSONObject("units").optJSONObject(form.getOrDefault("unit_id", ""));
        for (String other : names(data().getJSONObject("apps"))) {
            if (unit == null && data().getJSONObject("apps").getJSONObject(other).getJSONObject("units").has(form.get("unit_id"))) {
                return status(1006, "app id not match");
            }
        }
        if (unit == null || !String.valueOf(unit.getInt("ad_type")).equals(form.get("ad_type"))) {
            return new StubServer.Reply(204, null, new byte[0]);
        }
        Thread.sleep(unit.optLong("latency_ms"));
        if (unit.has("status")) return status(unit.getInt("status"), unit.optString("msg"));
        if (unit.optBoolean("maintenance")) return StubServer.Reply.text(200, "text/html", "<html><body>down for maintenance</body></html>");
        if (!unit.has("offer")) return status(1, "no offer data");
        JSONObject offer = unit.getJSONObject("offer");
        if (offer.length() == 0) return ok(offer);
        String ids = "unit_id=" + enc(form.get("unit_id")) + "&user_id=" + enc(form.get("user_id"));
        String track = "https://owsdk-tracking.sdk.example/track?" + ids + "&ev=";
        return ok(new JSONObject(offer.toString())
                .put("unit_impression_url", track + "unit_impression")
                .put("unit_notice_url", track + "unit_click")
                .put("ow_impression_url", track + "wall_impression")
                .put("append_params", ids + "&ad_type=" + form.get("ad_type")));
    }

    /** Form user_id: the host of the user's region ({} without one); an unknown user's is none. */
    static StubServer.Reply areaDomain(StubServer.Request request) throws Exception {
        String userId = StubServer.parseForm(request.text()).getOrDefault("user_id", "");
        if (userId.isEmpty()) return status(2, "no user id");
        String region = user(userId).optString("region");
        JSONObject domain = new JSONObject();
        if (!region.isEmpty()) domain.put("domain", data().getJSONObject("regions").getString(region));
        return ok(domain);
    }

    /** Form user_id: the day's end, the user's play time left and the per-offer play time left it has. */
    static StubServer.Reply playTime(StubServer.Request request) throws Exception {
        String userId = StubServer.parseForm(request.text()).getOrDefault("user_id", "");
        if (userId.isEmpty()) return status(2, "no user id");
        JSONArray list = new JSONArray();
        JSONObject perOffer = user(userId).optJSONObject("offer_play_time");
        for (String offerId : perOffer == null ? List.<String>of() : names(perOffer)) {
            list.put(new JSONObject().put("offer_id", Integer.parseInt(offerId)).put("task_play_time", perOffer.getLong(offerId)));
        }
        return ok(withPlayTime(new JSONObject().put("list", list), userId));
    }

    /**
     * Form user_id, offer_id, step: step 0 starts the offer, each further step must follow the last one
     * finished (a repeat answers the same); the reward is the sum of the finished steps' rewards.
     */
    static StubServer.Reply reportStep(StubServer.Request request) throws Exception {
        Map<String, String> form = StubServer.parseForm(request.text());
        String userId = form.getOrDefault("user_id", ""), offerId = form.getOrDefault("offer_id", "");
        JSONObject offer = offer(offerId);
        if (userId.isEmpty() || offer == null || !offer.has("task_award")) return status(2, "no time task " + offerId);
        int step = Integer.parseInt(form.getOrDefault("step", "-1"));
        Integer finished = progress(userId).get(offerId);
        JSONArray awards = offer.getJSONArray("task_award");
        if (step < 0 || step > awards.length() || step > (finished == null ? 0 : finished + 1)) {
            return status(2, "step " + step + " out of order");
        }
        progress(userId).merge(offerId, step, Math::max);
        return ok(withPlayTime(item(offer, userId), userId));
    }

    /** The offer as the user's task list shows it: progress, rewards, status, play time left. */
    private static JSONObject item(JSONObject offer, String userId) throws Exception {
        String offerId = offer.getString("id");
        int finished = progress(userId).getOrDefault(offerId, 0), myReward = 0, total = 0, next = 0;
        JSONArray awards = offer.has("task_award") ? offer.getJSONArray("task_award") : offer.getJSONArray("task_event");
        for (int i = 0; i < awards.length(); i++) {
            int reward = awards.getJSONObject(i).getInt("rw");
            total += reward;
            if (i < finished) myReward += reward;
            if (i == finished) next = reward;
        }
        JSONObject perOffer = user(userId).optJSONObject("offer_play_time");
        JSONObject item = new JSONObject().put("offer_id", Integer.parseInt(offerId)).put("finish_step", finished)
                .put("start_time", System.currentTimeMillis() / 1000).put("offer_status", offer.getInt("offer_status"))
                .put("my_reward", myReward).put("total_reward", total).put("next_step_reward", next)
                .put("task_total_step", awards.length()).put("task_award", offer.optJSONArray("task_award"));
        if (perOffer != null && perOffer.has(offerId)) item.put("task_play_time", perOffer.getLong(offerId));
        return item;
    }

    /** The offer's events, each with status 1 once the user has done it, else 2. */
    private static JSONArray events(JSONObject offer, String userId) throws Exception {
        JSONArray events = new JSONArray(offer.optString("task_event", "[]"));
        int done = progress(userId).getOrDefault(offer.getString("id"), 0);
        for (int i = 0; i < events.length(); i++) events.getJSONObject(i).put("status", i < done ? 1 : 2);
        return events;
    }

    /** Form user_id, offer_id, task_id: an event task's event done (status 1), else status 2. */
    static StubServer.Reply reportEvent(StubServer.Request request) throws Exception {
        Map<String, String> form = StubServer.parseForm(request.text());
        String userId = form.getOrDefault("user_id", ""), offerId = form.getOrDefault("offer_id", "");
        JSONObject offer = offer(offerId);
        if (userId.isEmpty() || offer == null || !offer.has("task_event")
                || !String.valueOf(offer.getInt("task_id")).equals(form.get("task_id"))) {
            return status(2, "no event task " + form.get("task_id") + " in offer " + offerId);
        }
        int events = offer.getJSONArray("task_event").length();
        progress(userId).merge(offerId, 1, (a, b) -> Math.min(a + b, events));
        return status(1, "ok");
    }

    /** Form adid, fpid: 1 for an advertising id or fingerprint on the risky lists, else 0. */
    static StubServer.Reply deviceState(StubServer.Request request) throws Exception {
        Map<String, String> form = StubServer.parseForm(request.text());
        JSONObject risky = data().getJSONObject("risky");
        return ok(new JSONObject()
                .put("u_stat_list", listed(risky.getJSONArray("fpids"), form.get("fpid")) ? "1" : "0")
                .put("d_stat", listed(risky.getJSONArray("adids"), form.get("adid")) ? "1" : "0"));
    }

    private static List<String> names(JSONObject json) {
        List<String> names = new ArrayList<>();
        json.keys().forEachRemaining(names::add);
        return names;
    }

    private static boolean listed(JSONArray list, String value) {
        for (int i = 0; i < list.length(); i++) if (list.optString(i).equals(value)) return true;
        return false;
    }

    /** Form user_id, offset: ten of the wall's offers the user has not started, from offset, with tracking URLs; a held user's status. */
    static StubServer.Reply wallOffers(StubServer.Request request) throws Exception {
        Map<String, String> form = StubServer.parseForm(request.text());
        String userId = form.getOrDefault("user_id", "");
        if (userId.isEmpty()) return status(2, "no user id");
        if (user(userId).has("wall_status")) return status(user(userId).getInt("wall_status"), "wall held");
        JSONArray offers = data().getJSONArray("offers"), page = new JSONArray();
        int offset = Integer.parseInt(form.getOrDefault("offset", "0")), seen = 0;
        for (int i = 0; i < offers.length() && page.length() < 10; i++) {
            JSONObject offer = new JSONObject(offers.getJSONObject(i).toString());
            if (progress(userId).containsKey(offer.getString("id")) || seen++ < offset) continue;
            String track = "https://owsdk-tracking.sdk.example/track?offer_id=" + offer.getString("id") + "&user_id=" + enc(userId) + "&ev=";
            page.put(offer.put("impression_url", track + "impression").put("notice_url", track + "notice")
                    .put("click_url", track.replace("/track?", "/click?") + "click")
                    .put("total_reward", item(offer, userId).getInt("total_reward")));
        }
        return ok(withPlayTime(new JSONObject().put("ad_info", page), userId));
    }

    /** Query offer_id: a 302 to the offer's app in the market; an unknown offer 404. */
    static StubServer.Reply click(StubServer.Request request) throws Exception {
        JSONObject offer = offer(request.query.getOrDefault("offer_id", ""));
        if (offer == null) return StubServer.Reply.text(404, "text/plain", "no offer");
        return StubServer.Reply.text(302, "text/plain", "").header("Location", "market://details?id=" + offer.getString("package_name"));
    }

    /** Form user_id: the offers the user started, with progress (events done); the first also carries the play time. */
    static StubServer.Reply taskList(StubServer.Request request) throws Exception {
        String userId = StubServer.parseForm(request.text()).getOrDefault("user_id", "");
        if (userId.isEmpty()) return status(2, "no user id");
        JSONArray tasks = new JSONArray(), offers = data().getJSONArray("offers");
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            if (!progress(userId).containsKey(offer.getString("id"))) continue;
            JSONObject task = item(offer, userId).put("package_name", offer.getString("package_name"))
                    .put("task_name", offer.getString("title")).put("task_icon", offer.getString("icon"))
                    .put("task_introduction", offer.getString("body")).put("task_image_material", offer.getString("image"))
                    .put("award_des", offer.getString("award_des")).put("task_type", offer.getInt("task_type"))
                    .put("task_id", offer.getInt("task_id")).put("link_type", offer.getInt("link_type"))
                    .put("task_event", events(offer, userId));
            if (offer.has("task_event")) task.put("task_event_status", task.getInt("finish_step") == task.getInt("task_total_step") ? 1 : 2);
            tasks.put(tasks.length() == 0 ? withPlayTime(task, userId) : task);
        }
        return ok(tasks);
    }

    /** Query w, h (default 64): a PNG of one colour, taken from the image's name. */
    static StubServer.Reply image(StubServer.Request request) throws Exception {
        int w = Integer.parseInt(request.query.getOrDefault("w", "64")), h = Integer.parseInt(request.query.getOrDefault("h", "64"));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int colour = request.query.getOrDefault("name", "").hashCode() | 0x404040;
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) image.setRGB(x, y, colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StubServer.Reply(200, "image/png", png.toByteArray());
    }

    private static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
