package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * diet.php: the diet plan a user follows, made from a template, its recipes of the day and whether
 * each was followed; beverage.php: today's beverage intake against the targets.
 * Catalogue data: "recipes" (id, name, image, rserving, category, serv_no, serv_size, prep_time,
 * cook_time, ingredients, c_direction, youtube, rcp_wg, rcp_rg, rcp_pr, rcp_fr, rcp_vg) and
 * "diet_templates" (id, title, version, days {bf, ln, sn, dn: seven entries, Sunday first, each
 * "" or recipe ids joined by ","}).
 * Table "diet_plans": {id, user_id, source_id (its template), title, type S = the user's own copy
 * of a template | M = a coach's plan, coach, version, start_date, end_date (Y-m-d), status A active
 * | U unfollowed | R replaced, meals [{meal_id, day 1-7 (1 = Sunday), type bf|ln|sn|dn, rc_id}]}.
 * A plan's id follows the catalogue's template ids (a self plan is a diet template of its own).
 * Table "recipe_records": {user_id, meal_id, rc_id, type, date (Y-m-d), followed Y|N}, one per
 * meal a day.
 * Table "bi_intake": {id (habi_id), user_id, date (Y-m-d), habi_water, habi_beer, habi_fj,
 * habi_dietsoda, habi_soda, habi_wmilk, habi_1milk, habi_2milk, habi_ffmilk}, one per user a day.
 * Reads table "bi_plans" (a coach's beverage plan; nothing here writes it): {user_id, title, coach,
 * start_date, end_date (Y-m-d), and the targets get_bi_data answers (BI_TARGETS)}.
 */
public class DietApi {
    private static final String[] MEALS = {"bf", "ln", "sn", "dn"};
    private static final String[] MEAL_NAMES = {"Breakfast", "Lunch", "Snacks", "Dinner"};
    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static final String[] BI_TARGETS = {"bi_water_target", "bi_beer_target", "bi_beer_frequency",
            "bi_fj_target", "bi_fj_frequency", "soda_target_for", "bi_soda_target", "bi_soda_frequency",
            "milk_target_for", "bi_milk_target", "bi_milk_frequency"};
    private static final String[] BI_COUNTS = {"habi_water", "habi_beer", "habi_fj", "habi_dietsoda", "habi_soda",
            "habi_wmilk", "habi_1milk", "habi_2milk", "habi_ffmilk"};
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("y-M-d");

    static void register(Server s) {
        s.on("diet.php", "get_breakfast", req -> recipesOfDay(req, "bf"));
        s.on("diet.php", "get_lunch", req -> recipesOfDay(req, "ln"));
        s.on("diet.php", "get_snack", req -> recipesOfDay(req, "sn"));
        s.on("diet.php", "get_dinner", req -> recipesOfDay(req, "dn"));
        s.on("diet.php", "get_recipe_details", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            // The snacks list opens the details without rec_id: its meal names the recipe.
            JsonObject[] pm = meal(req, req.param("meal_id"));
            String rc = !req.param("rec_id").isEmpty() ? req.param("rec_id") : pm == null ? "" : Store.str(pm[1], "rc_id");
            JsonObject r = find(Store.catalogue("recipes").getAsJsonArray(), "id", rc);
            if (r == null) {
                return Server.fail("No such recipe");
            }
            JsonObject d = new JsonObject();
            for (String k : new String[]{"name", "rserving", "serv_no", "serv_size", "prep_time", "cook_time",
                    "ingredients", "c_direction", "category", "image", "youtube", "rcp_wg", "rcp_rg", "rcp_pr",
                    "rcp_fr", "rcp_vg"}) {
                d.addProperty(k, Store.str(r, k));
            }
            d.addProperty("recipe_days", pm == null ? "" : recipeDays(pm[0], Store.str(pm[1], "type"), rc));
            JsonObject rec = record(req, req.param("meal_id"));
            d.addProperty("recipe_taken", rec == null ? "" : Store.str(rec, "followed"));
            JsonObject o = Server.ok("Recipe");
            o.add("data", d);
            return o;
        });
        s.on("diet.php", "recipe_recording", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonObject[] pm = meal(req, req.param("meal_id"));
            String followed = req.param("followed");
            if (pm == null || !followed.equals("Y") && !followed.equals("N")) {
                return Server.fail("No such meal");
            }
            JsonObject rec = record(req, req.param("meal_id"));
            if (rec == null) {
                rec = new JsonObject();
                rec.addProperty("user_id", Store.str(req.user, "id"));
                rec.addProperty("meal_id", req.param("meal_id"));
                rec.addProperty("rc_id", Store.str(pm[1], "rc_id"));
                rec.addProperty("type", Store.str(pm[1], "type"));
                rec.addProperty("date", LocalDate.now().toString());
                req.store.table("recipe_records").add(rec);
            }
            rec.addProperty("followed", followed);
            return Server.ok("Your response has been saved");
        });
        s.on("diet.php", "get_diet_templete_list", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            // The plan being changed is left out through the template it was made from.
            JsonObject curr = plan(req, req.param("curr_diet_id"));
            JsonArray data = new JsonArray();
            for (JsonElement el : Store.catalogue("diet_templates").getAsJsonArray()) {
                JsonObject t = el.getAsJsonObject();
                if (curr == null || !Store.str(t, "id").equals(Store.str(curr, "source_id"))) {
                    JsonObject r = new JsonObject();
                    r.addProperty("id", Store.str(t, "id"));
                    r.addProperty("title", Store.str(t, "title"));
                    data.add(r);
                }
            }
            if (data.size() == 0) {
                return Server.fail("No diet templates");
            }
            JsonObject o = Server.ok("Diet templates");
            o.add("data", data);
            return o;
        });
        s.on("diet.php", "get_std_diet_meal", req -> {
            JsonObject t = find(Store.catalogue("diet_templates").getAsJsonArray(), "id", req.param("plan_id"));
            int day = num(req.param("day"));
            if (t == null || day < 1 || day > 7) {
                return Server.fail("No such plan or day");
            }
            JsonArray data = new JsonArray();
            for (int m = 0; m < MEALS.length; m++) {
                String ids = t.getAsJsonObject("days").getAsJsonArray(MEALS[m]).get(day - 1).getAsString();
                String[] rcs = ids.isEmpty() ? new String[]{""} : ids.split(",");
                for (int i = 0; i < rcs.length; i++) {
                    JsonObject r = find(Store.catalogue("recipes").getAsJsonArray(), "id", rcs[i]);
                    JsonObject row = new JsonObject();
                    for (String k : new String[]{"name", "image", "rserving", "category"}) {
                        row.addProperty(k, r == null ? "" : Store.str(r, k));
                    }
                    row.addProperty("type", MEAL_NAMES[m]);
                    row.addProperty("view", r == null ? "0" : "1");
                    row.addProperty("strip", i == 0 ? "1" : "0");
                    data.add(row);
                }
            }
            JsonObject o = Server.ok("Diet plan for the day");
            o.add("data", data);
            return o;
        });
        s.on("diet.php", "save_diet_template", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonObject t = find(Store.catalogue("diet_templates").getAsJsonArray(), "id", req.param("id"));
            if (t == null) {
                return Server.fail("Choose a Diet Plan");
            }
            // The app sends no dates (its date dialog is not reached): the plan then starts today
            // and runs four weeks of the template's seven days.
            LocalDate start = date(req.param("start_date"));
            start = start == null ? LocalDate.now() : start;
            LocalDate end = date(req.param("end_date"));
            end = end == null ? start.plusDays(27) : end;
            if (end.isBefore(start)) {
                return Server.fail("The end date is before the start date");
            }
            JsonObject old = current(req);
            if (old != null) {
                old.addProperty("status", "R");
            }
            JsonObject p = new JsonObject();
            p.addProperty("id", String.valueOf(Store.catalogue("diet_templates").getAsJsonArray().size()
                    + req.store.nextId("diet_plans")));
            p.addProperty("user_id", Store.str(req.user, "id"));
            p.addProperty("source_id", Store.str(t, "id"));
            p.addProperty("title", Store.str(t, "title"));
            p.addProperty("type", "S");
            p.addProperty("coach", "");
            p.addProperty("start_date", start.toString());
            p.addProperty("end_date", end.toString());
            p.addProperty("status", "A");
            copyMeals(req.store, t, p);
            req.store.table("diet_plans").add(p);
            return Server.ok("Diet plan added");
        });
        s.on("diet.php", "get_diet", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonObject p = current(req);
            JsonObject o = Server.ok("Diet plan");
            if (p == null) {
                o.addProperty("type", "N");
                return o;
            }
            LocalDate end = LocalDate.parse(Store.str(p, "end_date"));
            JsonObject t = find(Store.catalogue("diet_templates").getAsJsonArray(), "id", Store.str(p, "source_id"));
            o.addProperty("type", Store.str(p, "type"));
            o.addProperty("id", Store.str(p, "id"));
            o.addProperty("title", Store.str(p, "title"));
            o.addProperty("coach", Store.str(p, "coach"));
            o.addProperty("end_date", end.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)));
            o.addProperty("edate", end.getDayOfMonth() + "_" + end.getMonthValue() + "_" + end.getYear());
            // A self plan can be upgraded once its template has a newer version than the copy.
            o.addProperty("update_status", t != null && !Store.str(t, "version").equals(Store.str(p, "version")) ? "1" : "0");
            o.addProperty("dt_source_id", Store.str(p, "source_id"));
            return o;
        });
        s.on("diet.php", "save_diet_date", req -> {
            JsonObject p = plan(req, req.param("dt_id"));
            LocalDate end = date(req.param("end_date"));
            if (p == null || !Store.str(p, "status").equals("A")) {
                return Server.fail("No such diet plan");
            }
            if (end == null || end.isBefore(LocalDate.now()) || end.isBefore(LocalDate.parse(Store.str(p, "start_date")))) {
                return Server.fail("Choose an end date from today on");
            }
            p.addProperty("end_date", end.toString());
            return Server.ok("Diet Plan Date has been updated");
        });
        s.on("diet.php", "diet_unfollow", req -> {
            JsonObject p = plan(req, req.param("dt_id"));
            if (p == null) {
                return Server.fail("No such diet plan");
            }
            p.addProperty("status", "U");
            return Server.ok("Diet Plan has been unfollowed");
        });
        s.on("diet.php", "upgrade_selfdiet", req -> {
            JsonObject p = plan(req, req.param("curr_dt_id"));
            JsonObject t = find(Store.catalogue("diet_templates").getAsJsonArray(), "id", req.param("dt_id"));
            if (p == null || t == null || !Store.str(p, "source_id").equals(Store.str(t, "id"))) {
                return Server.fail("No such diet plan");
            }
            copyMeals(req.store, t, p);
            return Server.ok("Nutrition Plan Upgraded Successfully");
        });

        s.on("beverage.php", "get_bi_data", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            String today = LocalDate.now().toString();
            JsonObject bp = null;
            for (JsonObject b : req.store.table("bi_plans")) {
                if (Store.str(b, "user_id").equals(Store.str(req.user, "id"))
                        && Store.str(b, "start_date").compareTo(today) <= 0 && Store.str(b, "end_date").compareTo(today) >= 0) {
                    bp = b;
                }
            }
            JsonObject rec = intake(req);
            JsonObject d = new JsonObject();
            d.addProperty("type", bp == null ? "self" : "M");
            d.addProperty("title", bp == null ? "" : Store.str(bp, "title"));
            d.addProperty("coach", bp == null ? "" : Store.str(bp, "coach"));
            d.addProperty("date", LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)));
            d.addProperty("habi_id", rec == null ? "0" : Store.str(rec, "id"));
            d.addProperty("todays_data", rec == null ? "0" : "1");
            for (String k : BI_TARGETS) {
                d.addProperty(k, bp == null ? "" : Store.str(bp, k));
            }
            if (Store.str(d, "bi_water_target").isEmpty()) {
                // Half the weight (lbs) in ounces, in 8-ounce glasses; 8 glasses while the weight is unknown.
                String wt = Store.str(req.user, "rgs_wt");
                d.addProperty("bi_water_target", wt.isEmpty() ? "8" : String.valueOf(Math.max(1, Math.round(Double.parseDouble(wt) / 16))));
            }
            for (String k : BI_COUNTS) {
                d.addProperty(k, rec == null ? "0" : Store.str(rec, k));
            }
            JsonObject o = Server.ok("Beverage intake");
            o.add("data", d);
            return o;
        });
        s.on("beverage.php", "save_water", req -> saveIntake(req, "Water", "habi_water", "habi_water"));
        s.on("beverage.php", "save_beer", req -> saveIntake(req, "Beer", "habi_beer", "habi_beer"));
        s.on("beverage.php", "save_juice", req -> saveIntake(req, "Juice", "habi_juice", "habi_fj"));
        s.on("beverage.php", "save_soda", req -> saveIntake(req, "Soda", "habi_ds", "habi_dietsoda", "habi_nds", "habi_soda"));
        s.on("beverage.php", "save_milk", req -> saveIntake(req, "Milk", "habi_wmilk", "habi_wmilk", "habi_1milk",
                "habi_1milk", "habi_2milk", "habi_2milk", "habi_ffmilk", "habi_ffmilk"));
    }

    /** The meal's rows of today (the plan's day of the week) with the user's answers, under the plan. */
    private static JsonObject recipesOfDay(Request req, String type) {
        if (req.user == null) {
            return Server.fail("Please sign in again");
        }
        JsonObject p = current(req);
        LocalDate today = LocalDate.now();
        JsonObject plan = new JsonObject();
        plan.addProperty("type", p != null && Store.str(p, "type").equals("M") ? "M" : "self");
        plan.addProperty("id", p == null ? "" : Store.str(p, "id"));
        plan.addProperty("title", p == null ? "" : Store.str(p, "title"));
        plan.addProperty("coach", p == null ? "" : Store.str(p, "coach"));
        plan.addProperty("date", today.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)));
        JsonArray data = new JsonArray();
        if (p != null && !today.isBefore(LocalDate.parse(Store.str(p, "start_date")))) {
            String day = String.valueOf(today.getDayOfWeek().getValue() % 7 + 1);
            for (JsonElement el : p.getAsJsonArray("meals")) {
                JsonObject m = el.getAsJsonObject();
                JsonObject r = find(Store.catalogue("recipes").getAsJsonArray(), "id", Store.str(m, "rc_id"));
                if (r == null || !Store.str(m, "type").equals(type) || !Store.str(m, "day").equals(day)) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", Store.str(m, "meal_id"));
                for (String k : new String[]{"name", "image", "rserving", "category"}) {
                    row.addProperty(k, Store.str(r, k));
                }
                JsonObject rec = record(req, Store.str(m, "meal_id"));
                row.addProperty("recipe_taken", rec == null ? "" : Store.str(rec, "followed"));
                row.addProperty("recipe_days", recipeDays(p, type, Store.str(m, "rc_id")));
                row.addProperty("meal_id", Store.str(m, "meal_id"));
                row.addProperty("rc_id", Store.str(m, "rc_id"));
                data.add(row);
            }
        }
        JsonObject o = Server.ok("Recipes of the day");
        o.add("plan", plan);
        o.add("data", data);
        return o;
    }

    /** The days of the week on which the plan serves the recipe for the meal, e.g. "Sun, Tue, Thu". */
    private static String recipeDays(JsonObject p, String type, String rc) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement el : p.getAsJsonArray("meals")) {
            JsonObject m = el.getAsJsonObject();
            if (Store.str(m, "type").equals(type) && Store.str(m, "rc_id").equals(rc)) {
                sb.append(sb.length() == 0 ? "" : ", ").append(DAYS[num(Store.str(m, "day")) - 1]);
            }
        }
        return sb.toString();
    }

    /** Gives the plan the template's meals, each with a new meal id, and the template's version. */
    private static void copyMeals(Store store, JsonObject t, JsonObject p) {
        JsonArray meals = new JsonArray();
        for (String type : MEALS) {
            JsonArray days = t.getAsJsonObject("days").getAsJsonArray(type);
            for (int d = 0; d < 7; d++) {
                String ids = days.get(d).getAsString();
                for (String rc : ids.isEmpty() ? new String[0] : ids.split(",")) {
                    JsonObject m = new JsonObject();
                    m.addProperty("meal_id", String.valueOf(store.nextId("diet_meals")));
                    m.addProperty("day", String.valueOf(d + 1));
                    m.addProperty("type", type);
                    m.addProperty("rc_id", rc);
                    meals.add(m);
                }
            }
        }
        p.add("meals", meals);
        p.addProperty("version", Store.str(t, "version"));
    }

    /** The user's plan that is followed now (active, not past its end date), or null. */
    private static JsonObject current(Request req) {
        JsonObject cur = null;
        for (JsonObject p : req.store.table("diet_plans")) {
            if (Store.str(p, "user_id").equals(Store.str(req.user, "id")) && Store.str(p, "status").equals("A")
                    && !LocalDate.parse(Store.str(p, "end_date")).isBefore(LocalDate.now())) {
                cur = p;
            }
        }
        return cur;
    }

    /** The signed-in user's plan with that id, or null. */
    private static JsonObject plan(Request req, String id) {
        for (JsonObject p : req.store.table("diet_plans")) {
            if (req.user != null && Store.str(p, "user_id").equals(Store.str(req.user, "id")) && Store.str(p, "id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** {plan, meal} of one of the user's meals, or null. */
    private static JsonObject[] meal(Request req, String mealId) {
        for (JsonObject p : req.store.table("diet_plans")) {
            if (Store.str(p, "user_id").equals(Store.str(req.user, "id"))) {
                JsonObject m = find(p.getAsJsonArray("meals"), "meal_id", mealId);
                if (m != null) {
                    return new JsonObject[]{p, m};
                }
            }
        }
        return null;
    }

    /** The user's answer for a meal today, or null. */
    private static JsonObject record(Request req, String mealId) {
        for (JsonObject r : req.store.table("recipe_records")) {
            if (Store.str(r, "user_id").equals(Store.str(req.user, "id")) && Store.str(r, "meal_id").equals(mealId)
                    && Store.str(r, "date").equals(LocalDate.now().toString())) {
                return r;
            }
        }
        return null;
    }

    /** The user's intake record of today, or null. */
    private static JsonObject intake(Request req) {
        for (JsonObject r : req.store.table("bi_intake")) {
            if (Store.str(r, "user_id").equals(Store.str(req.user, "id"))
                    && Store.str(r, "date").equals(LocalDate.now().toString())) {
                return r;
            }
        }
        return null;
    }

    /** Stores today's counts: pairs of request parameter and record field. */
    private static JsonObject saveIntake(Request req, String what, String... pairs) {
        if (req.user == null) {
            return Server.fail("Please sign in again");
        }
        for (int i = 0; i < pairs.length; i += 2) {
            if (num(req.param(pairs[i])) < 0) {
                return Server.fail("Invalid count");
            }
        }
        JsonObject rec = intake(req);
        if (rec == null) {
            rec = new JsonObject();
            rec.addProperty("id", String.valueOf(req.store.nextId("bi_intake")));
            rec.addProperty("user_id", Store.str(req.user, "id"));
            rec.addProperty("date", LocalDate.now().toString());
            for (String k : BI_COUNTS) {
                rec.addProperty(k, "0");
            }
            req.store.table("bi_intake").add(rec);
        }
        for (int i = 0; i < pairs.length; i += 2) {
            rec.addProperty(pairs[i + 1], String.valueOf(num(req.param(pairs[i]))));
        }
        JsonObject o = Server.ok(what + " intake saved");
        JsonObject d = new JsonObject();
        d.addProperty("habi_id", Store.str(rec, "id"));
        o.add("data", d);
        return o;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement el : a) {
            if (Store.str(el.getAsJsonObject(), key).equals(value)) {
                return el.getAsJsonObject();
            }
        }
        return null;
    }

    /** A Y-m-d date (month and day unpadded or padded), or null. */
    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s, YMD);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A whole number, or -1 when it is none. */
    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
