package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity log: activity.php get_saved_activity (the user's own records by date) and
 * get_shared_activity (what allies shared with the user), activity_saved.php a record's details
 * (get_activity_savednongps, get_activity_savedgps, get_activity_savedgpsnodata) and its delete
 * (activity_deletenongps, activity_deletegps), which removes it from its table.
 *
 * Reads table "activities" (fields in ActivityApi's header; a random activity's save has source
 * RANDOM and the user's goals, RandomApi's header) and table "runs" (GpsApi's header; the goals are
 * the run's own). Both name their exercise by a catalogue exercise id (exe_id, activity_id). In these
 * lists a run's id is "g" + its id, so it never meets an activity's id; the run actions also take
 * the bare id.
 * An ally sees a record when the two are allies (table "allies", status "A", AlliesApi) and the
 * record's ally_ids (activities) or ally_share (runs) names the ally: the allies chosen when it was
 * recorded. The pair's user_share/ally_share flags share health readings, not activities.
 */
public class LogApi {
    static final int PAGE = 10;

    /** One stored record: its table's object, whether it is a run, its sort key (when + id), its Y-m-d. */
    static class Rec {
        JsonObject o;
        boolean run;
        String key, ymd;
    }

    static void register(Server s) {
        s.on("activity.php", "get_saved_activity", LogApi::saved);
        s.on("activity.php", "get_shared_activity", LogApi::shared);
        s.on("activity_saved.php", "get_activity_savednongps", req -> details(req, "ngps"));
        s.on("activity_saved.php", "get_activity_savedgpsnodata", req -> details(req, "nodata"));
        s.on("activity_saved.php", "get_activity_savedgps", req -> details(req, "gps"));
        s.on("activity_saved.php", "activity_deletenongps", req -> delete(req, false));
        s.on("activity_saved.php", "activity_deletegps", req -> delete(req, req.param("gpstype").equals("gps")));
    }

    /** The user's records, newest first, a page of whole dates older than last_date. */
    private static Object saved(Request req) {
        if (req.user == null) {
            return Server.fail("Please sign in again");
        }
        String me = Store.str(req.user, "id"), cursor = req.param("last_date");
        List<Rec> mine = new ArrayList<Rec>();
        for (Rec r : records(req.store)) {
            if (Store.str(r.o, "user_id").equals(me)) {
                mine.add(r);
            }
        }
        JsonArray list = new JsonArray();
        String last = cursor;
        for (Rec r : mine) {
            if (!cursor.isEmpty() && r.ymd.compareTo(cursor) >= 0 || list.size() >= PAGE && !r.ymd.equals(last)) {
                continue;
            }
            JsonObject i = item(r);
            i.addProperty("date_status", r.ymd.equals(last) ? "0" : "1");
            double day = 0;
            for (Rec d : mine) {
                day += d.ymd.equals(r.ymd) ? num(Store.str(d.o, "calories")) : 0;
            }
            i.addProperty("tot_cal_burned", String.valueOf(Math.round(day)));
            String plan = Store.str(r.o, r.run ? "act_type" : "plan_type");
            i.addProperty("plan_by", plan.equalsIgnoreCase("metric") ? "Coach" : "Self");
            i.addProperty("rec_source", "{\"stype\":\"M\",\"msg\":\"Recorded with the mobile app\"}");
            JsonObject c = r.run ? charity(Store.str(r.o, "charity_id")) : null;
            i.addProperty("ad_image", c == null ? "" : ad(c));
            i.addProperty("charity_image", c == null ? "" : Store.str(c, "logo"));
            list.add(i);
            last = r.ymd;
        }
        // Today's plan, as activity.php get_activity tells it.
        JsonObject plan = null;
        for (JsonObject p : req.store.table("workout_plans")) {
            plan = Store.str(p, "user_id").equals(me) ? p : plan;
        }
        JsonObject o = Server.ok("Saved activities");
        o.addProperty("type", plan == null ? "na" : Store.str(plan, "type").isEmpty() ? "self" : Store.str(plan, "type"));
        o.addProperty("coach", plan == null ? "" : Store.str(plan, "coach"));
        JsonObject p = new JsonObject();
        p.addProperty("title", plan == null ? "No plan followed" : Store.str(plan, "title"));
        o.add("plan", p);
        o.addProperty("last_date", last);
        o.add("activity", list);
        return o;
    }

    /** What allies shared with the user, newest first, a page after the last_date cursor (a key). */
    private static Object shared(Request req) {
        if (req.user == null) {
            return Server.fail("Please sign in again");
        }
        String cursor = req.param("last_date"), last = cursor;
        JsonArray list = new JsonArray();
        for (Rec r : records(req.store)) {
            if (list.size() < PAGE && (cursor.isEmpty() || r.key.compareTo(cursor) < 0) && sharedWith(req.store, r, req.user)) {
                JsonObject owner = user(req.store, Store.str(r.o, "user_id")), i = item(r);
                i.addProperty("username", Store.str(owner, "name"));
                i.addProperty("userimage", Store.str(owner, "image"));
                list.add(i);
                last = r.key;
            }
        }
        JsonObject o = Server.ok("Shared activities");
        o.addProperty("last_id", last);
        o.add("activity", list);
        return o;
    }

    /**
     * A record's details for its owner or an ally it was shared with, with the keys of the screen
     * that asks (kind: ngps the non-GPS details, nodata a distance without points, gps a run), all
     * numbers as that screen parses them.
     */
    private static Object details(Request req, String kind) {
        Rec r = find(req.store, req.param("id"), kind.equals("gps"));
        if (req.user == null || r == null || !owns(req.user, r) && !sharedWith(req.store, r, req.user)) {
            return Server.fail(req.user == null ? "Please sign in again" : "Activity not found");
        }
        JsonObject owner = user(req.store, Store.str(r.o, "user_id")), x = exercise(r), d = new JsonObject();
        d.addProperty("delete", owns(req.user, r) ? "1" : "0");
        d.addProperty("user_view", owns(req.user, r) ? "0" : "1");
        JsonObject u = new JsonObject();
        u.addProperty("name", Store.str(owner, "name"));
        u.addProperty("image", Store.str(owner, "image"));
        d.add("user", u);
        JsonArray images = new JsonArray();
        if (r.o.get("images") != null && r.o.get("images").isJsonArray()) {
            for (JsonElement e : r.o.getAsJsonArray("images")) {
                JsonObject i = new JsonObject();
                i.addProperty("image", e.isJsonObject() ? Store.str(e.getAsJsonObject(), "image") : e.getAsString());
                images.add(i);
            }
        }
        d.add("images", images);
        d.addProperty("image1", image(x));
        double miles = miles(r), seconds = seconds(r), cal = num(Store.str(r.o, "calories"));
        // A run's or a random activity's goals are the user's own, a planned exercise's the plan's.
        boolean own = r.run || random(r);
        double goalMiles = own ? num(Store.str(r.o, "goal_distance")) : num(Store.str(x, "dist_km")) * 0.621371;
        String goalMin = own ? Store.str(r.o, "goal_duration") : Store.str(x, "activity_duration");
        String goalCal = own ? Store.str(r.o, "goal_calories") : target(x, owner);
        goalCal = goalCal.isEmpty() ? "" : whole(goalCal);
        String[] totals = {"dist_km", two(miles * 1.60934), "dist_mile", two(miles), "dur_seconds",
                String.valueOf(Math.round(seconds)), "pace_km", two(pace(miles * 1.60934, seconds)), "pace_mile",
                two(pace(miles, seconds)), "cal_burned", String.valueOf(Math.round(cal))};
        if (!kind.equals("gps")) {
            d.addProperty("name", name(r, x));
            d.addProperty("act_type", type(x));
            JsonObject e = new JsonObject(), t = new JsonObject();
            e.addProperty("date", shown(r.ymd));
            e.addProperty("dur_second", String.valueOf(Math.round(seconds)));
            e.addProperty("cal_burned", String.valueOf(Math.round(cal)));
            t.addProperty("dur_minute", goalMin);
            if (kind.equals("ngps")) {
                d.addProperty("act_target_type", Store.str(r.o, "kind"));
                e.addProperty("dur_minute", trim(seconds / 60));
                e.addProperty("cal_target", goalCal);
                for (String[] k : new String[][]{{"cnt_steps", "steps"}, {"cnt_hops", "hops"}, {"cnt_asteps", "asteps"},
                        {"cnt_laps", "laps"}, {"reps", "reps"}, {"sets", "sets"}, {"rest", "rest"}}) {
                    e.addProperty(k[0], whole(Store.str(r.o, k[1])));
                }
                e.addProperty("weight", trim(num(Store.str(r.o, "weight"))));
                for (String[] k : new String[][]{{"count_steps", "goal_steps"}, {"count_hops", "goal_hops"},
                        {"count_asteps", "goal_asteps"}, {"count_laps", "goal_laps"}, {"param_reps", "goal_reps"},
                        {"param_sets", "goal_sets"}, {"param_rest", "goal_rest"}}) {
                    t.addProperty(k[0], whole(own ? Store.str(r.o, k[1]) : Store.str(x, k[0])));
                }
                double kg = own ? num(Store.str(r.o, "goal_weight")) * 0.453592 : num(Store.str(x, "param_weight"));
                t.addProperty("param_weight", trim(kg));
                t.addProperty("param_weight_lbs", String.valueOf(Math.round(kg * 2.20462)));
            } else {
                t.addProperty("dist_km", goalMiles > 0 ? two(goalMiles * 1.60934) : "");
                t.addProperty("dist_mile", goalMiles > 0 ? two(goalMiles) : "");
                JsonObject m = new JsonObject();
                for (int i = 0; i < totals.length; i += 2) {
                    m.addProperty(totals[i], totals[i + 1]);
                }
                d.add("multiple", m);
            }
            d.add("exe_data", e);
            d.add("target", t);
        } else {
            for (int i = 0; i < totals.length; i += 2) {
                d.addProperty(totals[i], totals[i + 1]);
            }
            d.addProperty("act_title", name(r, x));
            d.addProperty("met_value", Store.str(x, "met_value").isEmpty() ? "null" : Store.str(x, "met_value"));
            d.addProperty("due_date", shown(r.ymd));
            d.addProperty("goal_km", two(goalMiles * 1.60934));
            d.addProperty("goal_mile", two(goalMiles));
            JsonObject c = charity(Store.str(r.o, "charity_id"));
            d.addProperty("charity_id", c == null ? "" : Store.str(c, "id"));
            d.addProperty("charity_name", c == null ? "" : Store.str(c, "name"));
            d.addProperty("charity_logo", c == null ? "" : Store.str(c, "logo"));
            d.addProperty("sponsor_name", c == null ? "" : Store.str(c, "sponsor_name"));
            d.addProperty("sponsor_image", c == null ? "" : Store.str(c, "sponsor_image"));
            d.addProperty("ad_image", c == null ? "" : ad(c));
            JsonArray points = new JsonArray();
            if (r.o.get("locations") != null) {
                for (JsonElement el : r.o.getAsJsonArray("locations")) {
                    JsonObject l = el.getAsJsonObject(), g = new JsonObject();
                    g.addProperty("data_lat", Store.str(l, "lat"));
                    g.addProperty("data_long", Store.str(l, "long"));
                    g.addProperty("distance_segment", String.valueOf(num(Store.str(l, "distance"))));
                    g.addProperty("duration", String.valueOf(Math.round(num(Store.str(l, "duration")))));
                    g.addProperty("calories", String.valueOf(num(Store.str(l, "calories"))));
                    points.add(g);
                }
            }
            d.add("gps_data", points);
        }
        if (!kind.equals("ngps")) {
            d.addProperty("total_dur_minute", two(seconds / 60));
            d.addProperty("total_dist_km", two(miles * 1.60934));
            d.addProperty("total_dist_mile", two(miles));
            d.addProperty("goal_duration", trim(num(goalMin)));
            d.addProperty("goal_calories", goalCal);
        }
        JsonObject o = Server.ok("Activity details");
        o.add("data", d);
        return o;
    }

    /** The owner deletes a record: it leaves its table, so the next list lacks it. */
    private static Object delete(Request req, boolean gps) {
        Rec r = find(req.store, req.param("id"), gps);
        if (req.user == null || r == null || !owns(req.user, r)) {
            return Server.fail(req.user == null ? "Please sign in again" : "Activity not found");
        }
        req.store.table(r.run ? "runs" : "activities").remove(r.o);
        return Server.ok("Activity deleted");
    }

    /** Both tables' records, newest first. */
    private static List<Rec> records(Store store) {
        List<Rec> list = new ArrayList<Rec>();
        for (String t : new String[]{"activities", "runs"}) {
            for (JsonObject o : store.table(t)) {
                list.add(rec(o, t.equals("runs")));
            }
        }
        Collections.sort(list, (a, b) -> b.key.compareTo(a.key));
        return list;
    }

    private static Rec rec(JsonObject o, boolean run) {
        Rec r = new Rec();
        r.o = o;
        r.run = run;
        // A run's start_time is epoch seconds.
        String when = !run ? Store.str(o, "date") + " " + Store.str(o, "time")
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(Store.str(o, "start_time")) * 1000));
        r.ymd = when.split(" ")[0];
        r.key = String.format("%s %s%08d", when, run ? "g" : "a", (int) num(Store.str(o, "id")));
        return r;
    }

    /** The record an id names: "g" + id a run, else a run when gps, else an activity. */
    private static Rec find(Store store, String id, boolean gps) {
        boolean run = gps || id.startsWith("g");
        String bare = id.startsWith("g") ? id.substring(1) : id;
        for (JsonObject o : store.table(run ? "runs" : "activities")) {
            if (Store.str(o, "id").equals(bare)) {
                return rec(o, run);
            }
        }
        return null;
    }

    /** A row of the log: the keys both lists read. */
    private static JsonObject item(Rec r) {
        JsonObject x = exercise(r), i = new JsonObject();
        String id = (r.run ? "g" : "") + Store.str(r.o, "id");
        double miles = miles(r), seconds = seconds(r);
        i.addProperty("id", id);
        i.addProperty("gps_id", id);
        i.addProperty("ex_type", Store.str(x, "activity_type"));
        i.addProperty("gps_img_status", "0");
        i.addProperty("gps_image", "");
        i.addProperty("name", name(r, x));
        i.addProperty("cdc_level", Store.str(x, "cdc_level"));
        i.addProperty("image1", image(x));
        i.addProperty("act_target_type", r.run ? "Distance" : Store.str(r.o, "kind"));
        i.addProperty("ex_date", shown(r.ymd));
        i.addProperty("ach_duration", String.valueOf(Math.round(seconds)));
        for (String k : new String[]{"reps", "sets", "weight", "rest", "hops", "steps", "laps", "asteps"}) {
            i.addProperty("ach_" + k, Store.str(r.o, k));
        }
        i.addProperty("ach_dist_mile", miles > 0 ? two(miles) : "");
        i.addProperty("ach_dist_km", miles > 0 ? two(miles * 1.60934) : "");
        i.addProperty("avg_pace_km", miles > 0 ? two(pace(miles * 1.60934, seconds)) : "");
        i.addProperty("avg_pace_miles", miles > 0 ? two(pace(miles, seconds)) : "");
        i.addProperty("cal_burned", String.valueOf(Math.round(num(Store.str(r.o, "calories")))));
        i.addProperty("atype", type(x));
        i.addProperty("ex_source", r.run ? (random(r) ? "RANDOM" : "SELF") : Store.str(r.o, "source"));
        i.addProperty("gps_count", r.run && r.o.get("locations") != null ? String.valueOf(r.o.getAsJsonArray("locations").size()) : "0");
        i.addProperty("gps", r.run ? "1" : Store.str(r.o, "gps").isEmpty() ? "0" : Store.str(r.o, "gps"));
        return i;
    }

    private static boolean owns(JsonObject user, Rec r) {
        return Store.str(r.o, "user_id").equals(Store.str(user, "id"));
    }

    /** Whether the record's owner is an ally of the user and tagged the user on it. */
    private static boolean sharedWith(Store store, Rec r, JsonObject user) {
        String me = Store.str(user, "id");
        JsonObject p = AlliesApi.pair(store, Store.str(r.o, "user_id"), me);
        String tagged = Store.str(r.o, r.run ? "ally_share" : "ally_ids");
        return p != null && Store.str(p, "status").equals("A") && Arrays.asList(tagged.split("\\s*,\\s*")).contains(me);
    }

    private static boolean random(Rec r) {
        return Store.str(r.o, r.run ? "act_type" : "source").equalsIgnoreCase("random");
    }

    /** The catalogue exercise of the record, empty when unknown. */
    private static JsonObject exercise(Rec r) {
        JsonObject x = ActivityApi.exercise(Store.str(r.o, r.run ? "activity_id" : "exe_id"));
        return x == null ? new JsonObject() : x;
    }

    private static String name(Rec r, JsonObject x) {
        return Store.str(r.o, "name").isEmpty() ? Store.str(x, "name") : Store.str(r.o, "name");
    }

    private static String image(JsonObject x) {
        return Store.str(x, "image1");
    }

    private static String type(JsonObject x) {
        return Store.str(x, "activity_type").equals("M") ? "Muscles" : "Cardio";
    }

    /** The goal's calories for the exercise's planned minutes, "" when unknown. */
    private static String target(JsonObject x, JsonObject owner) {
        long cal = ActivityApi.calories(Store.str(x, "met_value"), owner, num(Store.str(x, "activity_duration")));
        return cal > 0 ? String.valueOf(cal) : "";
    }

    private static double miles(Rec r) {
        if (r.run) {
            return num(Store.str(r.o, "distance"));
        }
        double mi = num(Store.str(r.o, "dist_mile"));
        return mi > 0 ? mi : num(Store.str(r.o, "dist_km")) * 0.621371;
    }

    /** A run's seconds, an activity's minutes in seconds. */
    private static double seconds(Rec r) {
        return num(Store.str(r.o, "duration")) * (r.run ? 1 : 60);
    }

    /** Distance per hour. */
    private static double pace(double dist, double seconds) {
        return seconds > 0 ? dist * 3600 / seconds : 0;
    }

    private static JsonObject charity(String id) {
        for (JsonElement e : Store.catalogue("charities").getAsJsonArray()) {
            if (!id.isEmpty() && Store.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String ad(JsonObject charity) {
        JsonArray ads = charity.getAsJsonArray("ads");
        return ads == null || ads.size() == 0 ? "" : Store.str(ads.get(0).getAsJsonObject(), "large_image");
    }

    private static JsonObject user(Store store, String id) {
        for (JsonObject u : store.table("users")) {
            if (Store.str(u, "id").equals(id)) {
                return u;
            }
        }
        return new JsonObject();
    }

    /** "Monday, March 4, 2024" for "2024-03-04". */
    private static String shown(String ymd) {
        try {
            return new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd").parse(ymd));
        } catch (ParseException e) {
            return ymd;
        }
    }

    /** A whole number as text, "0" when empty or not a number. */
    private static String whole(String s) {
        return String.valueOf(Math.round(num(s)));
    }

    private static String trim(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : two(d);
    }

    private static String two(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
