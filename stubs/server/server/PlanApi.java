/*
 * Registers handlers for the workout plan, coach goal and meal plate actions, each reading the
 * catalogue section "plan" and the store's tables, matched on the signed-in user's id. Following a
 * template removes the user's existing workout plans before adding one record, so get_workout
 * reports the last one. save_workout_date, workout_unfollow and upgrade_selftworkout find that
 * record by its wt_id. Goal and plate records are keyed by user, today's yyyy-MM-dd date and goal
 * or meal: a save updates today's record or creates it, and get_todays combines it with the
 * catalogue entries. The improvement charts sum activities and runs into weekly buckets counted
 * back from today, using day() to turn a Y-m-d date into local days since the epoch.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The workout plan area: activity.php (templates, following one, the plan's end date, unfollow,
 * upgrade, weekly schedule, the improvement charts), associated.php (today's coach goals and
 * tasks) and ip.php (today's meal plate).
 *
 * Tables kept here, for other areas to read:
 * - "workout_plans" (today's plan in ActivityApi reads the user's last record): id, user_id,
 *   wt_id (the followed template's id, which the exercises' wt_ids name), wt_source_id (the same
 *   template), title, type "self", coach "", start_date and end_date (Y-m-d as the app sends them,
 *   not zero-padded), version (the template's when followed or upgraded). A user has at most one;
 *   following another replaces it and unfollowing removes it.
 * - "associated_records": one per user, day and goal: user_id, date (yyyy-MM-dd), assoc_id, val,
 *   tasks [{id, val Yes|No}].
 * - "plates": one per user, day and meal: user_id, date (yyyy-MM-dd), meal bf|ln|sn|dn, wg, rg,
 *   pr, vg, fr (percent of the plate).
 * Catalogue section "plan": "templates" [{id, title, cdc_level, version}] (a template's days are
 * the "activities" exercises whose wt_ids hold its id), "associated" (the coach's goals, with the
 * weekdays 1 (Monday) to 7 they are due), "plate_title" and "plate" (each meal's suggested shares
 * and the least share of each group).
 * Reads: "activities" (ActivityApi: user_id, date, duration in minutes, calories, dist_km,
 * dist_mile) and "runs" (GpsApi: user_id, date, distance in miles, duration in seconds, calories)
 * for the improvements; "diet_plans" (DietApi: user_id, title, status, end_date) for the plate's
 * plan: the one followed now (status "A", end date not past).
 */
public class PlanApi {
    private static final String[] DAY_NAMES = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private static final String[] GROUPS = {"wg", "rg", "pr", "vg", "fr"};
    private static final String[] MEALS = {"bf", "ln", "sn", "dn"};
    private static final String[] MEAL_NAMES = {"Breakfast", "Lunch", "Snack", "Dinner"};

    static void register(Server s) {
        s.on("activity.php", "get_stworkout", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : templates()) {
                JsonObject t = e.getAsJsonObject();
                if (!Store.str(t, "id").equals(req.param("curr_wt_id"))) {
                    JsonObject r = new JsonObject();
                    for (String k : new String[]{"id", "title", "cdc_level"}) {
                        r.addProperty(k, Store.str(t, k));
                    }
                    list.add(r);
                }
            }
            JsonObject o = Server.ok("Workout templates");
            o.addProperty("data_status", list.size() > 0 ? "1" : "0");
            o.add("wo_data", list);
            return o;
        });
        s.on("activity.php", "get_workout_content", req -> content(req.param("wt_id")));
        s.on("activity.php", "get_weekly_schedule", req -> content(req.param("wt_id")));
        s.on("activity.php", "add_selftworkout", req -> {
            JsonObject t = template(req.param("wo_id"));
            if (req.user == null || t == null) {
                return Server.fail(req.user == null ? "Please sign in again" : "Choose a workout template");
            }
            if (ymd(req.param("start_date")) == null || ymd(req.param("end_date")) == null) {
                return Server.fail("Choose the plan's start and end dates");
            }
            req.store.table("workout_plans").removeAll(plans(req));
            JsonObject p = new JsonObject();
            p.addProperty("id", req.store.nextId("workout_plans"));
            p.addProperty("user_id", Store.str(req.user, "id"));
            p.addProperty("wt_id", Store.str(t, "id"));
            p.addProperty("wt_source_id", Store.str(t, "id"));
            p.addProperty("title", Store.str(t, "title"));
            p.addProperty("type", "self");
            p.addProperty("coach", "");
            p.addProperty("start_date", req.param("start_date"));
            p.addProperty("end_date", req.param("end_date"));
            p.addProperty("version", Store.str(t, "version"));
            req.store.table("workout_plans").add(p);
            return Server.ok("Workout plan added");
        });
        s.on("activity.php", "get_workout", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            List<JsonObject> mine = plans(req);
            JsonObject o = Server.ok("Workout plan");
            if (mine.isEmpty()) {
                o.addProperty("type", "na");
                return o;
            }
            JsonObject p = mine.get(mine.size() - 1);
            JsonObject t = template(Store.str(p, "wt_source_id"));
            int[] end = ymd(Store.str(p, "end_date"));
            Calendar c = Calendar.getInstance();
            c.set(end[0], end[1] - 1, end[2]);
            o.addProperty("type", Store.str(p, "type"));
            o.addProperty("plan", Store.str(p, "title"));
            o.addProperty("wt_id", Store.str(p, "wt_id"));
            o.addProperty("end_date", new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(c.getTime()));
            o.addProperty("edate", end[2] + "_" + end[1] + "_" + end[0]);
            o.addProperty("coach", Store.str(p, "coach"));
            o.addProperty("wt_source_id", Store.str(p, "wt_source_id"));
            boolean newer = t != null && num(Store.str(t, "version")) > num(Store.str(p, "version"));
            o.addProperty("update_status", newer ? "1" : "0");
            return o;
        });
        s.on("activity.php", "save_workout_date", req -> {
            JsonObject p = plan(req, req.param("wt_id"));
            if (p == null || ymd(req.param("end_date")) == null) {
                return Server.fail("No such plan or date");
            }
            p.addProperty("end_date", req.param("end_date"));
            return Server.ok("Workout date updated");
        });
        s.on("activity.php", "workout_unfollow", req -> {
            JsonObject p = plan(req, req.param("wt_id"));
            if (p == null) {
                return Server.fail("No such plan");
            }
            req.store.table("workout_plans").remove(p);
            return Server.ok("Workout plan unfollowed");
        });
        s.on("activity.php", "upgrade_selftworkout", req -> {
            JsonObject p = plan(req, req.param("curr_wo_id"));
            JsonObject t = template(req.param("wo_id"));
            if (p == null || t == null) {
                return Server.fail("No such plan");
            }
            p.addProperty("wt_source_id", Store.str(t, "id"));
            p.addProperty("version", Store.str(t, "version"));
            return Server.ok("Workout plan upgraded");
        });
        s.on("activity.php", "get_dist_improvement", req -> improvement(req, 0));
        s.on("activity.php", "get_duration_improvement", req -> improvement(req, 1));
        s.on("activity.php", "get_cal_improvement", req -> improvement(req, 2));

        s.on("associated.php", "get_todays", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            String today = String.valueOf((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
            JsonArray data = new JsonArray();
            for (JsonElement e : section().getAsJsonArray("associated")) {
                JsonObject g = e.getAsJsonObject();
                JsonObject rec = record(req, Store.str(g, "met_id"));
                JsonObject r = new JsonObject();
                for (String k : new String[]{"met_id", "primary", "title", "goal", "target", "unit", "sch_type",
                        "frequency", "coach_name"}) {
                    r.addProperty(k, Store.str(g, k));
                }
                boolean due = Arrays.asList(Store.str(g, "days").split(",")).contains(today);
                r.addProperty("today", due ? "1" : "0");
                r.addProperty("pending", due && rec == null ? "1" : "0");
                r.addProperty("value", rec == null ? "" : Store.str(rec, "val"));
                JsonArray tasks = new JsonArray();
                for (JsonElement te : g.getAsJsonArray("tasks")) {
                    JsonObject task = te.getAsJsonObject().deepCopy();
                    String done = "No";
                    for (JsonElement d : rec == null ? new JsonArray() : rec.getAsJsonArray("tasks")) {
                        if (Store.str(d.getAsJsonObject(), "id").equals(Store.str(task, "task_id"))) {
                            done = Store.str(d.getAsJsonObject(), "val");
                        }
                    }
                    task.addProperty("completed", done);
                    tasks.add(task);
                }
                r.add("tasks", tasks);
                data.add(r);
            }
            JsonObject o = Server.ok("Today's goals");
            o.add("data", data);
            return o;
        });
        s.on("associated.php", "save_associated", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonObject d = JsonParser.parseString(req.param("data")).getAsJsonObject();
            JsonObject rec = record(req, Store.str(d, "assoc_id"));
            if (rec == null) {
                rec = new JsonObject();
                rec.addProperty("user_id", Store.str(req.user, "id"));
                rec.addProperty("date", today());
                rec.addProperty("assoc_id", Store.str(d, "assoc_id"));
                req.store.table("associated_records").add(rec);
            }
            rec.addProperty("val", Store.str(d, "val"));
            rec.add("tasks", d.getAsJsonArray("tasks"));
            return Server.ok("Saved");
        });

        s.on("ip.php", "get_todays", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonObject today = new JsonObject();
            for (String meal : MEALS) {
                JsonObject sugg = section().getAsJsonObject("plate").getAsJsonObject(meal);
                JsonObject rec = plate(req, meal);
                JsonObject m = new JsonObject();
                int sum = 0, rcSum = 0;
                for (String g : GROUPS) {
                    String rc = rec == null ? Store.str(sugg, "min_" + g) : Store.str(rec, g);
                    m.addProperty(g, Store.str(sugg, g));
                    m.addProperty("min_" + g, Store.str(sugg, "min_" + g));
                    m.addProperty("rc_" + g, rc);
                    sum += (int) num(Store.str(sugg, g));
                    rcSum += (int) num(rc);
                }
                m.addProperty("empty", String.valueOf(100 - sum));
                m.addProperty("rc_empty", String.valueOf(100 - rcSum));
                m.addProperty("rc_status", rec == null ? "0" : "1");
                today.add(meal, m);
            }
            String plan = "";
            for (JsonObject p : req.store.table("diet_plans")) {
                if (Store.str(p, "user_id").equals(Store.str(req.user, "id")) && Store.str(p, "status").equals("A")
                        && Store.str(p, "end_date").compareTo(today()) >= 0) {
                    plan = Store.str(p, "title");
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("type", "SELF");
            d.addProperty("plan", plan);
            d.addProperty("title", section().get("plate_title").getAsString());
            d.add("today", today);
            JsonObject o = Server.ok("Today's plate");
            o.add("data", d);
            return o;
        });
        s.on("ip.php", "save_todays", req -> {
            int i = Arrays.asList(MEALS).indexOf(req.param("meal"));
            if (req.user == null || i < 0) {
                return Server.fail("No such meal");
            }
            JsonObject rec = plate(req, MEALS[i]);
            if (rec == null) {
                rec = new JsonObject();
                rec.addProperty("user_id", Store.str(req.user, "id"));
                rec.addProperty("date", today());
                rec.addProperty("meal", MEALS[i]);
                req.store.table("plates").add(rec);
            }
            for (String g : GROUPS) {
                rec.addProperty(g, req.param("today_" + g));
            }
            return Server.ok("Today's " + MEAL_NAMES[i] + " plate saved");
        });
    }

    /** A template's week: per weekday its exercises, the week's cardio minutes and strength days. */
    private static JsonObject content(String wtId) {
        JsonObject o = Server.ok("Workout content");
        if (template(wtId) == null) {
            o.addProperty("data_status", "0");
            return o;
        }
        JsonObject wo = new JsonObject();
        int minutes = 0, msDays = 0;
        for (int day = 1; day <= 7; day++) {
            JsonArray list = new JsonArray();
            boolean ms = false;
            for (JsonElement e : Store.catalogue("activities").getAsJsonObject().getAsJsonArray("exercises")) {
                JsonObject x = e.getAsJsonObject();
                if (Arrays.asList(Store.str(x, "wt_ids").split(",")).contains(wtId)
                        && Arrays.asList(Store.str(x, "activity_days").split(",")).contains(String.valueOf(day))) {
                    JsonObject r = new JsonObject();
                    r.addProperty("title", Store.str(x, "name"));
                    r.addProperty("duration", Store.str(x, "activity_duration"));
                    r.addProperty("img", Store.str(x, "image1"));
                    list.add(r);
                    if (Store.str(x, "activity_type").equals("C")) {
                        minutes += (int) num(Store.str(x, "activity_duration"));
                    } else {
                        ms = true;
                    }
                }
            }
            msDays += ms ? 1 : 0;
            JsonObject d = new JsonObject();
            d.addProperty("day", DAY_NAMES[day - 1]);
            d.add("data", list);
            wo.add(String.valueOf(day), d);
        }
        wo.addProperty("total_duration", String.valueOf(minutes));
        wo.addProperty("ms_count", String.valueOf(msDays));
        o.addProperty("data_status", "1");
        o.add("wo_content", wo);
        return o;
    }

    /**
     * Weekly totals of the user's saved activities and runs for the last 4, 12, 26 and 52 weeks
     * (data1..data4, oldest week first, the last ending today); max_value "1" marks the weeks with
     * the most of the metric (0 distance, 1 minutes, 2 calories).
     */
    private static Object improvement(Request req, int metric) {
        if (req.user == null) {
            return Server.fail("Please sign in again");
        }
        List<double[]> done = new ArrayList<double[]>();  // {days ago, miles, minutes, calories}
        long now = day(today());
        for (JsonObject a : req.store.table("activities")) {
            if (Store.str(a, "user_id").equals(Store.str(req.user, "id"))) {
                double miles = !Store.str(a, "dist_mile").isEmpty() ? num(Store.str(a, "dist_mile"))
                        : num(Store.str(a, "dist_km")) * 0.621371;
                done.add(new double[]{now - day(Store.str(a, "date")), miles, num(Store.str(a, "duration")),
                        num(Store.str(a, "calories"))});
            }
        }
        for (JsonObject r : req.store.table("runs")) {
            if (Store.str(r, "user_id").equals(Store.str(req.user, "id"))) {
                done.add(new double[]{now - day(Store.str(r, "date")), num(Store.str(r, "distance")),
                        num(Store.str(r, "duration")) / 60, num(Store.str(r, "calories"))});
            }
        }
        JsonObject o = Server.ok("Improvement");
        int[] ranges = {4, 12, 26, 52};
        for (int n = 0; n < ranges.length; n++) {
            double[][] weeks = new double[ranges[n]][3];
            double max = 0;
            for (double[] d : done) {
                int w = ranges[n] - 1 - (int) (d[0] / 7);
                if (d[0] >= 0 && w >= 0) {
                    for (int k = 0; k < 3; k++) {
                        weeks[w][k] += d[k + 1];
                    }
                    max = Math.max(max, weeks[w][metric]);
                }
            }
            JsonArray arr = new JsonArray();
            for (double[] w : weeks) {
                JsonObject r = new JsonObject();
                r.addProperty("max_value", max > 0 && w[metric] == max ? "1" : "0");
                r.addProperty("dist_mile", String.format(Locale.US, "%.2f", w[0]));
                r.addProperty("dist_km", String.format(Locale.US, "%.2f", w[0] * 1.60934));
                r.addProperty("minute", String.valueOf(Math.round(w[1])));
                r.addProperty("calories", String.valueOf(Math.round(w[2])));
                arr.add(r);
            }
            o.add("data" + (n + 1), arr);
        }
        return o;
    }

    private static JsonObject section() {
        return Store.catalogue("plan").getAsJsonObject();
    }

    private static JsonArray templates() {
        return section().getAsJsonArray("templates");
    }

    private static JsonObject template(String id) {
        for (JsonElement e : templates()) {
            if (Store.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's workout plans (at most one). */
    private static List<JsonObject> plans(Request req) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject p : req.store.table("workout_plans")) {
            if (req.user != null && Store.str(p, "user_id").equals(Store.str(req.user, "id"))) {
                mine.add(p);
            }
        }
        return mine;
    }

    private static JsonObject plan(Request req, String wtId) {
        for (JsonObject p : plans(req)) {
            if (Store.str(p, "wt_id").equals(wtId)) {
                return p;
            }
        }
        return null;
    }

    /** The user's record of a coach goal for today, or null. */
    private static JsonObject record(Request req, String assocId) {
        for (JsonObject r : req.store.table("associated_records")) {
            if (Store.str(r, "user_id").equals(Store.str(req.user, "id")) && Store.str(r, "date").equals(today())
                    && Store.str(r, "assoc_id").equals(assocId)) {
                return r;
            }
        }
        return null;
    }

    /** The user's plate of a meal for today, or null. */
    private static JsonObject plate(Request req, String meal) {
        for (JsonObject r : req.store.table("plates")) {
            if (Store.str(r, "user_id").equals(Store.str(req.user, "id")) && Store.str(r, "date").equals(today())
                    && Store.str(r, "meal").equals(meal)) {
                return r;
            }
        }
        return null;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Days since the epoch of a "Y-m-d" date (local), -1 when it is not one. */
    private static long day(String date) {
        int[] d = ymd(date);
        if (d == null) {
            return -1;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(d[0], d[1] - 1, d[2]);
        return (c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
    }

    /** {year, month, day} of a "Y-m-d" date, zero-padded or not, or null. */
    private static int[] ymd(String date) {
        String[] a = date.split("-");
        try {
            return a.length == 3 ? new int[]{Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2])} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
