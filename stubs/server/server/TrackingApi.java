package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * tracking.php: who is live now, a live track, and routes near a place. It keeps no table of its
 * own; it reads GpsApi's "tracks" (id, user_id, act_name, start_time, status "1" live | "2" ended,
 * duration in seconds, distance in miles, calories, ads_data, points [{lat, long, index}]) and
 * "runs" (id, user_id, act_type, date, start_time, distance in miles, locations [{lat, long}]), and
 * the users' name, image and rgs_gender.
 */
public class TrackingApi {
    private static final int PAGE = 10;
    private static final double KM_PER_MILE = 1.60934;

    static void register(Server s) {
        s.on("tracking.php", "getlist", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonArray data = new JsonArray();
            for (JsonObject t : req.store.table("tracks")) {
                JsonObject u = user(req, Store.str(t, "user_id"));
                if (Store.str(t, "status").equals("1") && u != null
                        && !Store.str(u, "id").equals(Store.str(req.user, "id"))) {
                    JsonObject r = new JsonObject();
                    r.addProperty("id", Store.str(t, "id"));
                    r.addProperty("name", Store.str(t, "act_name"));
                    r.addProperty("username", Store.str(u, "name"));
                    r.addProperty("userimage", Store.str(u, "image"));
                    r.addProperty("started_at", new SimpleDateFormat("h:mm a", Locale.US)
                            .format(new Date((long) num(Store.str(t, "start_time")) * 1000)));
                    data.add(r);
                }
            }
            JsonObject o = Server.ok("Live now");
            o.add("data", data);
            return o;
        });
        s.on("tracking.php", "gettracklive_info", req -> {
            JsonObject t = track(req);
            JsonObject u = t == null ? null : user(req, Store.str(t, "user_id"));
            if (u == null) {
                return Server.fail("No such live track");
            }
            String ads = Store.str(t, "ads_data");
            JsonObject d = new JsonObject();
            d.addProperty("userimage", Store.str(u, "image"));
            d.addProperty("username", Store.str(u, "name"));
            d.addProperty("name", Store.str(t, "act_name"));
            d.addProperty("gender", Store.str(u, "rgs_gender"));
            d.addProperty("ads_data", ads.equals("null") ? "" : ads);
            JsonObject o = Server.ok("Live track");
            o.add("data", d);
            return o;
        });
        s.on("tracking.php", "gettracklive", req -> {
            JsonObject t = track(req);
            JsonObject d = new JsonObject();
            if (t == null || !Store.str(t, "status").equals("1")) {
                d.addProperty("duration", "null");
            } else {
                long seconds = (long) num(Store.str(t, "duration"));
                double dist = num(Store.str(t, "distance")) * (req.param("unit").equalsIgnoreCase("km") ? KM_PER_MILE : 1);
                JsonArray track = new JsonArray();
                for (JsonElement e : t.getAsJsonArray("points")) {
                    JsonObject p = e.getAsJsonObject();
                    if (num(Store.str(p, "index")) > num(req.param("max_index"))) {
                        JsonObject r = new JsonObject();
                        r.addProperty("tlat", Store.str(p, "lat"));
                        r.addProperty("tlong", Store.str(p, "long"));
                        track.add(r);
                    }
                }
                d.addProperty("duration", String.valueOf(seconds));
                d.addProperty("status", "0");
                d.addProperty("status_msg", "LIVE");
                d.addProperty("status_color", "#D32F2F");
                d.addProperty("distance", String.format(Locale.US, "%.2f", dist));
                d.addProperty("calories", Store.str(t, "calories"));
                d.addProperty("pace", String.format(Locale.US, "%.2f", seconds > 0 ? dist * 3600 / seconds : 0));
                d.add("track", track);
            }
            JsonObject o = Server.ok("Live track");
            o.add("data", d);
            return o;
        });
        s.on("tracking.php", "getroute", req -> {
            boolean km = req.param("unit_dist").equals("km");
            double lat = num(req.param("lat")), lng = num(req.param("long"));
            List<JsonObject> near = new ArrayList<JsonObject>();
            for (JsonObject r : req.store.table("runs")) {
                JsonArray locs = r.getAsJsonArray("locations");
                if (locs != null && locs.size() > 0) {
                    JsonObject start = locs.get(0).getAsJsonObject();
                    double miles = miles(lat, lng, num(Store.str(start, "lat")), num(Store.str(start, "long")));
                    if ((km ? miles * KM_PER_MILE : miles) <= num(req.param("circle_distance"))) {
                        near.add(0, r);
                    }
                }
            }
            int page = Math.max(1, (int) num(req.param("page")));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * PAGE; i < Math.min(near.size(), page * PAGE); i++) {
                JsonObject r = near.get(i);
                JsonObject start = r.getAsJsonArray("locations").get(0).getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("metric_id", Store.str(r, "id"));
                row.addProperty("data_lat", Store.str(start, "lat"));
                row.addProperty("data_long", Store.str(start, "long"));
                row.addProperty("created", Store.str(r, "date"));
                row.addProperty("created_format", new SimpleDateFormat("MMMM d, yyyy", Locale.US)
                        .format(new Date((long) num(Store.str(r, "start_time")) * 1000)));
                row.addProperty("act_type", Store.str(r, "act_type"));
                row.addProperty("track", String.valueOf(r.getAsJsonArray("locations").size()));
                row.addProperty("distance", String.format(Locale.US, "%.2f",
                        num(Store.str(r, "distance")) * (km ? KM_PER_MILE : 1)));
                row.addProperty("gps_image", "");
                row.addProperty("gps_img_status", "0");
                data.add(row);
            }
            JsonObject o = Server.ok("Routes");
            o.addProperty("next", String.valueOf(page + 1));
            o.add("data", data);
            return o;
        });
        s.on("tracking.php", "getroutedata", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject r : req.store.table("runs")) {
                if (Store.str(r, "id").equals(req.param("id")) && r.has("locations")) {
                    for (JsonElement e : r.getAsJsonArray("locations")) {
                        JsonObject p = new JsonObject();
                        p.addProperty("lat", Store.str(e.getAsJsonObject(), "lat"));
                        p.addProperty("long", Store.str(e.getAsJsonObject(), "long"));
                        data.add(p);
                    }
                }
            }
            JsonObject o = Server.ok("Route");
            o.add("data", data);
            return o;
        });
    }

    /** The live track the app names by its server id (track_id), or null. */
    private static JsonObject track(Request req) {
        for (JsonObject t : req.store.table("tracks")) {
            if (Store.str(t, "id").equals(req.param("track_id"))) {
                return t;
            }
        }
        return null;
    }

    private static JsonObject user(Request req, String id) {
        for (JsonObject u : req.store.table("users")) {
            if (Store.str(u, "id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** Great-circle distance in miles. */
    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
