package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The GPS run area: synced runs, live tracks, the GPS sampling upload and the charity list.
 * Records other areas read (all values text, as the app sends them):
 * - table "runs", one per run uploaded by the app's SyncService (sync.php activitysync):
 *   id (server id), local_id (the app's row id), user_id (the user's id), activity_id, name (the
 *   activity's catalogue name: "random_activities" when act_type is Random, else
 *   "activities".exercises), act_type (the app's act_from: Random or the plan type), distance
 *   (miles), duration (seconds), calories (kcal), pace (distance per hour in the user's unit),
 *   timestamp, start_time, stop_time (epoch seconds), date (Y-m-d of start_time), image,
 *   ally_share (ally ids "3,7"), fb_share, tw_share, goal_distance (miles), goal_duration
 *   (minutes), goal_calories, charity_id, sponsor_id, ads_id ("" = none), locations [{lat, long,
 *   distance (miles since the previous point), duration (seconds since the start), calories (kcal
 *   so far)}], images [{image (base64)}].
 * - table "tracks", one per live track (tracking.php savetrack/stoptrack): id (server id),
 *   track_id (the app's start epoch), device_id, user_id, act_id, act_name, act_source,
 *   start_time, stop_time (epoch seconds), status ("1" live, "2" ended), duration (seconds),
 *   distance (miles), calories, ads_data (the charity as JSON text with small_image, or "null"),
 *   points [{lat, long, duration, index (1-based)}].
 * - table "positions" (activity.php save_pos): id, pos_data (TLGPS's JSON text).
 * Catalogue "charities" (shared with the charity area): see CharityApi.
 */
public class GpsApi {
    static void register(Server s) {
        s.on("sync.php", "activitysync", req -> {
            JsonArray done = new JsonArray();
            for (JsonElement el : JsonParser.parseString(req.param("data")).getAsJsonArray()) {
                JsonObject run = el.getAsJsonObject();
                JsonObject ack = new JsonObject();
                ack.addProperty("id", Store.str(run, "id"));
                done.add(ack);
                run.addProperty("local_id", Store.str(run, "id"));
                run.addProperty("id", req.store.nextId("runs"));
                run.addProperty("name", activityName(Store.str(run, "activity_id"), Store.str(run, "act_type")));
                long start = Long.parseLong(Store.str(run, "start_time"));
                run.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(start * 1000)));
                req.store.table("runs").add(run);
            }
            JsonObject o = Server.ok("Activities synced");
            o.add("data", done);
            return o;
        });
        s.on("tracking.php", "savetrack", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonObject t = track(req);
            if (t == null) {
                t = new JsonObject();
                t.addProperty("id", req.store.nextId("tracks"));
                t.addProperty("track_id", req.param("track_id"));
                t.addProperty("device_id", req.param("device_id"));
                t.addProperty("user_id", Store.str(req.user, "id"));
                t.addProperty("status", "1");
                t.add("points", new JsonArray());
                req.store.table("tracks").add(t);
            }
            for (String k : new String[]{"act_id", "act_name", "act_source", "start_time", "stop_time", "duration",
                    "distance", "calories", "ads_data"}) {
                t.addProperty(k, req.param(k));
            }
            // Points come with their 1-based index; one already kept (a resend) is skipped.
            JsonArray points = t.getAsJsonArray("points");
            for (JsonElement el : JsonParser.parseString(req.param("data")).getAsJsonArray()) {
                if (Integer.parseInt(Store.str(el.getAsJsonObject(), "index")) > points.size()) {
                    points.add(el);
                }
            }
            JsonObject o = Server.ok("Track saved");
            o.addProperty("max_id", points.size() - 1);
            o.addProperty("status", Store.str(t, "status"));
            o.addProperty("track_id", Store.str(t, "track_id"));
            return o;
        });
        s.on("tracking.php", "stoptrack", req -> {
            JsonObject t = track(req);
            if (t == null) {
                return Server.fail("No such track");
            }
            t.addProperty("status", "2");
            t.addProperty("stop_time", req.param("stop_time"));
            JsonObject o = Server.ok("Track stopped");
            o.addProperty("track_id", Store.str(t, "track_id"));
            return o;
        });
        s.on("activity.php", "save_pos", req -> {
            JsonObject p = new JsonObject();
            p.addProperty("id", req.store.nextId("positions"));
            p.addProperty("pos_data", req.param("pos_data"));
            req.store.table("positions").add(p);
            return Server.ok("Positions saved");
        });
        s.on("charity.php", "get_charity", req -> {
            JsonObject o = Server.ok("Charities");
            o.add("data", Store.catalogue("charities"));
            return o;
        });
    }

    /** The live track the request's track_id and device_id name, or null. */
    private static JsonObject track(Request req) {
        for (JsonObject t : req.store.table("tracks")) {
            if (Store.str(t, "track_id").equals(req.param("track_id"))
                    && Store.str(t, "device_id").equals(req.param("device_id"))) {
                return t;
            }
        }
        return null;
    }

    /** The catalogue name of a run's activity, "" when the catalogue has none with that id. */
    private static String activityName(String id, String actType) {
        JsonElement list = actType.equalsIgnoreCase("Random") ? Store.catalogue("random_activities")
                : Store.catalogue("activities").getAsJsonObject().get("exercises");
        for (JsonElement el : list.getAsJsonArray()) {
            if (Store.str(el.getAsJsonObject(), "id").equals(id)) {
                return Store.str(el.getAsJsonObject(), "name");
            }
        }
        return "";
    }
}
