/*
 * The interactive-ad SDK's endpoints (com.galvedex) on service.example: the placement fetch, the ad page
 * ("scene") and the event report. The placements it knows, with their names and the user events their pages
 * offer, are those of data/galvedex_placements.json; an unknown placement gets 404.
 */
import org.json.JSONArray;
import org.json.JSONObject;

final class GalveDexRoutes {
    private GalveDexRoutes() {
    }

    static void register() {
        StubServer.ROUTES.put("service.example/placement", request -> {
            String sk = request.query.get("sk");
            if (placement(sk) == null) return unknown(sk);
            return StubServer.Reply.json(new JSONObject().put("sk", sk).put("type", request.query.get("type"))
                    .put("mode", Integer.parseInt(request.query.get("mode")))
                    .put("times", Integer.parseInt(request.query.get("times"))));
        });
        StubServer.ROUTES.put("service.example/scene", request -> {
            String sk = request.query.get("sk");
            JSONObject placement = placement(sk);
            if (placement == null) return unknown(sk);
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body><h1>").append(placement.getString("name"))
                    .append("</h1><p>placement ").append(sk).append(", device ").append(request.query.get("lzdid"))
                    .append("</p>");
            JSONArray events = placement.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                page.append("<a href=\"galvedex://interaction?event=").append(events.getString(i)).append("\">")
                        .append(events.getString(i)).append("</a> ");
            }
            return StubServer.Reply.text(200, "text/html; charset=UTF-8",
                    page.append("<a href=\"galvedex://close\">close</a></body></html>").toString());
        });
        StubServer.ROUTES.put("service.example/report",
                request -> StubServer.Reply.json(new JSONObject().put("code", 0).put("type", request.query.get("type"))));
    }

    private static JSONObject placement(String sk) throws Exception {
        return sk == null ? null : new JSONObject(StubServer.data("galvedex_placements.json")).optJSONObject(sk);
    }

    private static StubServer.Reply unknown(String sk) {
        return StubServer.Reply.text(404, "text/plain", "unknown placement " + sk);
    }
}
