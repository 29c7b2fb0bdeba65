package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * activity_random.php: the random (self-chosen) activities.
 *
 * The list is catalogue section "random_activities": id (an exercise id of "activities".exercises,
 * so activity.php get_activity_details and the saves find it), name, description, gps ("1": a GPS
 * run, the app opens the GPS run screens). The other fields of a list item are the exercise's.
 *
 * A save (save_activity) is stored like a planned one, by ActivityApi.save, in table "activities"
 * with the fields ActivityApi documents, and then: source "RANDOM", plan_type the app's type
 * ("Random"; "" from the record screen, which sends none), kind what was recorded (Repetitions,
 * Count or Duration; "Duration" when the app sends no exe_type), and the goals the user set in the
 * goal dialog: goal_duration (minutes), goal_calories, goal_reps, goal_sets, goal_rest (seconds),
 * goal_weight (lbs), goal_steps, goal_asteps, goal_hops, goal_laps ("" when the screen has no such
 * goal or none was set; "0" when the dialog was left at zero).
 */
public class RandomApi {
    private static final String[] GOALS = {"goal_duration", "goal_calories", "goal_reps", "goal_sets",
            "goal_rest", "goal_weight", "goal_steps", "goal_asteps", "goal_hops", "goal_laps"};

    static void register(Server s) {
        s.on("activity_random.php", "get_activity", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonArray data = new JsonArray();
            for (JsonObject r : randoms()) {
                JsonObject x = ActivityApi.exercise(Store.str(r, "id"));
                if (req.param("type").isEmpty() || Store.str(x, "activity_type").equals(req.param("type"))) {
                    JsonObject i = new JsonObject();
                    for (String[] k : new String[][]{{"met_value", "met_value"}, {"activity_type", "activity_type"},
                            {"image", "image1"}, {"image2", "image2"}, {"equipments_data", "equipment"},
                            {"body_parts_data", "body_part"}, {"activity_duration", "activity_duration"},
                            {"duration_minut", "activity_duration"}, {"met_range", "met_range"}, {"youtube", "youtube"},
                            {"act_target_type", "act_target_type"}}) {
                        i.addProperty(k[0], Store.str(x, k[1]));
                    }
                    for (Map.Entry<String, JsonElement> e : r.entrySet()) {
                        i.add(e.getKey(), e.getValue());
                    }
                    data.add(i);
                }
            }
            JsonObject o = Server.ok("Random activities");
            o.add("data", data);
            return o;
        });
        s.on("activity_random.php", "get_rand_activity", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonArray data = new JsonArray();
            for (JsonObject r : randoms()) {
                JsonObject i = new JsonObject();
                i.addProperty("id", Store.str(r, "id"));
                i.addProperty("name", Store.str(r, "name"));
                i.addProperty("image", Store.str(ActivityApi.exercise(Store.str(r, "id")), "image1"));
                data.add(i);
            }
            JsonObject o = Server.ok("Random activities");
            o.addProperty("data_status", data.size() > 0 ? "1" : "0");
            o.add("data", data);
            return o;
        });
        s.on("activity_random.php", "save_activity", req -> {
            JsonObject o = (JsonObject) ActivityApi.save(req);
            if (Store.str(o, "status").equals("1")) {
                List<JsonObject> t = req.store.table("activities");
                JsonObject a = t.get(t.size() - 1);
                a.addProperty("source", "RANDOM");
                String kind = req.param("exe_type");
                a.addProperty("kind", kind.isEmpty() ? "Duration" : kind.equals("Repetition") ? "Repetitions" : kind);
                for (String g : GOALS) {
                    a.addProperty(g, req.param(g));
                }
            }
            return o;
        });
        s.on("activity_random.php", "get_activity_data", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            // The user's last random record of this exercise.
            JsonObject last = null;
            for (JsonObject a : req.store.table("activities")) {
                if (Store.str(a, "user_id").equals(Store.str(req.user, "id")) && Store.str(a, "source").equals("RANDOM")
                        && Store.str(a, "exe_id").equals(req.param("exe_id"))) {
                    last = a;
                }
            }
            if (last == null) {
                return Server.fail("Not recorded yet");
            }
            JsonObject o = Server.ok("Last record");
            JsonObject d = new JsonObject();
            d.addProperty("date", Store.str(last, "date"));
            d.addProperty("dur_minute", Store.str(last, "duration"));
            d.addProperty("cal_burned", Store.str(last, "calories"));
            o.add("exe_data", d);
            return o;
        });
    }

    /** The entries of catalogue section "random_activities". */
    private static List<JsonObject> randoms() {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : Store.catalogue("random_activities").getAsJsonArray()) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }
}
