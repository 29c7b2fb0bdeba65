package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * activity.php: today's plan and recording a planned exercise.
 *
 * The exercises are catalogue section "activities": "exercises" (id, name, activity_type C|M,
 * act_target_type Repetitions|Count|Distance|Duration, met_value, cdc_level, wt_ids = the
 * templates that hold it, activity_days = weekdays 1 (Monday) to 7, activity_duration in minutes,
 * the goals, equipment, body_part, met_range, youtube) and "instructions" per template id.
 *
 * Today's plan is read from the last record of table "workout_plans" whose user_id is the user's:
 * wt_id, title, type (self|metric; "self" when absent), coach. The plan area writes it when a
 * template is followed; with none the plan is empty and its type "na".
 *
 * Each save adds a record to table "activities", which the activity log and the leaderboard read:
 * id, user_id, date (yyyy-MM-dd), time (HH:mm:ss), source "SELF", plan_type (the app's type:
 * self|metric), kind (the exercise's act_target_type), activity_type C|M, exe_id, name, met_value,
 * duration (minutes), calories (MET x weight in kg x hours, from the profile's rgs_wt in lbs; "0"
 * when the weight is unknown), and what was achieved: reps, sets, weight (lbs), weight_kg, rest,
 * steps, asteps, hops, laps, dist_km, dist_mile ("" when not recorded); images (array of the base64
 * pictures), images_count, ally_ids (comma-separated user ids tagged), fb_share, tw_share, gps "0".
 */
public class ActivityApi {
    /** Every key of a plan item; the app skips an item that lacks one. */
    private static final String[] ITEM_KEYS = {"id", "name", "met_value", "activity_type", "cdc_level",
            "activity_days", "activity_duration", "image1", "image2", "act_target_type", "days", "param",
            "param_reps", "param_sets", "param_weight", "param_weight_lbs", "param_rest", "dist", "dist_km",
            "dist_mile", "dur", "dur_hour", "dur_minute", "count", "count_hops", "count_steps", "count_asteps",
            "count_laps", "equipment", "body_part", "met_range", "youtube", "calories"};
    private static final String[] ACHIEVED = {"reps", "sets", "weight", "weight_kg", "rest", "steps", "asteps",
            "hops", "laps", "dist_km", "dist_mile"};
    private static final String[] DAY_NAMES = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    static void register(Server s) {
        s.on("activity.php", "get_activity", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonObject plan = currentPlan(req);
            String wtId = plan == null ? "" : Store.str(plan, "wt_id");
            String type = plan == null ? "na" : Store.str(plan, "type").isEmpty() ? "self" : Store.str(plan, "type");
            JsonObject o = Server.ok("Today's plan");
            o.addProperty("type", type);
            o.addProperty("coach", plan == null ? "" : Store.str(plan, "coach"));
            JsonObject p = new JsonObject();
            p.addProperty("title", plan == null ? "No plan followed" : Store.str(plan, "title"));
            o.add("plan", p);
            o.addProperty("date", new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(new Date()));
            JsonObject activity = new JsonObject();
            activity.add("C", new JsonArray());
            activity.add("M", new JsonArray());
            int cardioMinutes = 0;
            String today = String.valueOf((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
            for (JsonElement e : exercises()) {
                JsonObject x = e.getAsJsonObject();
                if (!wtId.isEmpty() && list(x, "wt_ids").contains(wtId) && list(x, "activity_days").contains(today)) {
                    activity.getAsJsonArray(Store.str(x, "activity_type")).add(item(x, req.user));
                    if (Store.str(x, "activity_type").equals("C")) {
                        cardioMinutes += (int) num(Store.str(x, "activity_duration"));
                    }
                }
            }
            o.addProperty("cduration", String.valueOf(cardioMinutes));
            JsonElement ins = ((JsonObject) Store.catalogue("activities")).getAsJsonObject("instructions").get(wtId);
            JsonObject instruction = new JsonObject();
            for (String t : new String[]{"C", "M"}) {
                instruction.addProperty(t, ins == null ? "" : Store.str(ins.getAsJsonObject(), t));
            }
            o.add("instruction", instruction);
            o.add("activity", activity);
            return o;
        });
        s.on("activity.php", "get_activity_details", req -> {
            JsonObject x = exercise(req.param("exe_id"));
            if (req.user == null || x == null) {
                return Server.fail(req.user == null ? "Please sign in again" : "Unknown activity");
            }
            JsonObject o = Server.ok("Activity details");
            o.addProperty("met_value", Store.str(x, "met_value"));
            o.addProperty("equipments", Store.str(x, "equipment"));
            o.addProperty("youtube", Store.str(x, "youtube"));
            o.addProperty("body_parts", Store.str(x, "body_part"));
            // What the user already recorded of this exercise today, the last save first.
            JsonObject done = null;
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            for (JsonObject a : req.store.table("activities")) {
                if (Store.str(a, "user_id").equals(Store.str(req.user, "id")) && Store.str(a, "exe_id").equals(Store.str(x, "id"))
                        && Store.str(a, "source").equals("SELF") && Store.str(a, "date").equals(today)) {
                    done = a;
                }
            }
            o.addProperty("data_status", done == null ? "0" : "1");
            if (done != null) {
                JsonObject d = new JsonObject();
                d.addProperty("dur_minute", Store.str(done, "duration"));
                d.addProperty("dist_km", Store.str(done, "dist_km"));
                o.add("exe_data", d);
            }
            return o;
        });
        s.on("activity.php", "save_activity_Repetitions", ActivityApi::save);
        s.on("activity.php", "save_activity_Count", ActivityApi::save);
        s.on("activity.php", "save_activity_Dist_Ngsm", ActivityApi::save);
    }

    /** Stores what the user recorded of a planned exercise; answers the calories it burned. */
    static Object save(Request req) {
        JsonObject x = exercise(req.param("exe_id"));
        if (req.user == null || x == null) {
            return Server.fail(req.user == null ? "Please sign in again" : "Unknown activity");
        }
        Date now = new Date();
        JsonObject a = new JsonObject();
        a.addProperty("id", req.store.nextId("activities"));
        a.addProperty("user_id", Store.str(req.user, "id"));
        a.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(now));
        a.addProperty("time", new SimpleDateFormat("HH:mm:ss").format(now));
        a.addProperty("source", "SELF");
        a.addProperty("plan_type", req.param("type"));
        a.addProperty("kind", Store.str(x, "act_target_type"));
        a.addProperty("activity_type", Store.str(x, "activity_type"));
        a.addProperty("exe_id", Store.str(x, "id"));
        a.addProperty("name", Store.str(x, "name"));
        a.addProperty("met_value", Store.str(x, "met_value"));
        a.addProperty("duration", req.param("duration"));
        long cal = calories(Store.str(x, "met_value"), req.user, num(req.param("duration")));
        a.addProperty("calories", String.valueOf(cal));
        for (String k : ACHIEVED) {
            a.addProperty(k, req.param(k));
        }
        JsonArray images = new JsonArray();
        if (!req.param("images").isEmpty()) {
            for (JsonElement i : JsonParser.parseString(req.param("images")).getAsJsonArray()) {
                images.add(Store.str(i.getAsJsonObject(), "image"));
            }
        }
        a.add("images", images);
        a.addProperty("images_count", String.valueOf(images.size()));
        a.addProperty("ally_ids", req.param("ally_ids"));
        a.addProperty("fb_share", req.param("fb_share"));
        a.addProperty("tw_share", req.param("tw_share"));
        a.addProperty("gps", "0");
        req.store.table("activities").add(a);
        JsonObject o = Server.ok("Activity saved");
        JsonObject d = new JsonObject();
        d.addProperty("cal_status", cal > 0 ? "1" : "0");
        d.addProperty("cal_burned", String.valueOf(cal));
        o.add("data", d);
        return o;
    }

    /** kcal = MET x weight (kg) x hours, rounded; 0 when the user's weight is unknown. */
    static long calories(String met, JsonObject user, double minutes) {
        return Math.round(num(met) * num(Store.str(user, "rgs_wt")) * 0.453592 * minutes / 60);
    }

    private static JsonObject currentPlan(Request req) {
        JsonObject plan = null;
        for (JsonObject p : req.store.table("workout_plans")) {
            if (Store.str(p, "user_id").equals(Store.str(req.user, "id"))) {
                plan = p;
            }
        }
        return plan;
    }

    /** A plan item: the catalogue's values, the derived units and days, the goal's calories. */
    private static JsonObject item(JsonObject x, JsonObject user) {
        JsonObject i = new JsonObject();
        for (String k : ITEM_KEYS) {
            i.addProperty(k, Store.str(x, k));
        }
        if (!Store.str(x, "param_weight").isEmpty()) {
            i.addProperty("param_weight_lbs", String.valueOf(Math.round(num(Store.str(x, "param_weight")) * 2.20462)));
        }
        if (!Store.str(x, "dist_km").isEmpty()) {
            i.addProperty("dist_mile", String.format(Locale.US, "%.2f", num(Store.str(x, "dist_km")) * 0.621371));
        }
        List<String> days = list(x, "activity_days");
        StringBuilder names = new StringBuilder();
        for (String d : days) {
            names.append(names.length() > 0 ? ", " : "").append(DAY_NAMES[Integer.parseInt(d) - 1]);
        }
        i.addProperty("days", days.size() == 7 ? "Every day" : names.toString());
        long cal = calories(Store.str(x, "met_value"), user, num(Store.str(x, "activity_duration")));
        i.addProperty("calories", cal > 0 ? String.valueOf(cal) : "");
        return i;
    }

    private static JsonArray exercises() {
        return ((JsonObject) Store.catalogue("activities")).getAsJsonArray("exercises");
    }

    /** The catalogue exercise with that id, or null. */
    static JsonObject exercise(String id) {
        for (JsonElement e : exercises()) {
            if (Store.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<String> list(JsonObject o, String key) {
        return Arrays.asList(Store.str(o, key).split(","));
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
