package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * biomarker.php (recording weight, blood pressure, blood glucose, A1C and cholesterol, the summary
 * of the latest readings against the goals, the saved history), biomarker_graph.php (the trend
 * graphs) and challenge.php (self challenges, which set the goals).
 * Tables kept here, for other areas to read:
 * - "biomarkers": one record per saved reading, in the order saved: {id, user_id, type
 *   wt|bp|bg|a1c|ch, rec_date (Y-m-d), and the values under the app's save fields: wt_lbs |
 *   bp_sys, bp_dias | bg_bm (fasting), bg_am (postprandial) | bg_a1c (%) | ch_ldl, ch_hdl,
 *   ch_trig (mg/dL)}.
 * - "bm_challenges": a user's self challenge of one biomarker {id, user_id, action_bm
 *   wt|bp|bg|ch, start (Y-m-d), weeks, and its goals, "" until set: goal_lbs | goal_sys, goal_dia
 *   | goal_a1c | goal_ldl, goal_hdl, goal_trg}. It runs for weeks weeks from start; while it
 *   runs, a goal set in it replaces the ideal value.
 * BMI comes from the weight and the profile's height (rgs_ht, cm); total cholesterol is LDL + HDL
 * + triglycerides / 5 (Friedewald).
 */
public class BiomarkerApi {
    /**
     * Ideal values, the goals until a self challenge sets others: the weight of BMI 22 at the
     * user's height; blood pressure 120/80 mmHg; fasting glucose 100 and postprandial 140 mg/dL;
     * A1C 6 % (a whole number: the goal dialog reads it as one); LDL 100, HDL 60, triglycerides
     * 150 and total cholesterol 200 mg/dL.
     */
    static final double IDEAL_BMI = 22;
    static final int IDEAL_SYS = 120, IDEAL_DIA = 80, IDEAL_FAST = 100, IDEAL_PP = 140, IDEAL_A1C = 6,
            IDEAL_LDL = 100, IDEAL_HDL = 60, IDEAL_TRG = 150, IDEAL_TOTAL = 200;
    /** Height (cm) taken while the profile has none, the neutral value Store takes for the BMR. */
    static final double DEFAULT_CM = 170;
    static final double KG = 0.453592;
    /** A reading is due this many days after the last one of its kind, and overdue after that. */
    static final int DUE_WT = 7, DUE_BP = 7, DUE_BG = 7, DUE_A1C = 90, DUE_CH = 180;
    /**
     * Rating thresholds of the thumbs: a value below the first is "1" (healthy), below the second
     * "2", below the third "3", else "4"; for HDL (higher is better) at or above each in turn. A
     * BMI under 18.5 (underweight) rates "3". No reading rates "0".
     */
    static final double[] RATE_BMI = {25, 30, 35}, RATE_SYS = {120, 130, 140}, RATE_DIA = {80, 90, 100},
            RATE_FAST = {100, 126, 180}, RATE_PP = {140, 200, 250}, RATE_A1C = {5.7, 6.5, 8},
            RATE_LDL = {100, 130, 160}, RATE_HDL = {60, 40, 35}, RATE_TRG = {150, 200, 500},
            RATE_TOTAL = {200, 240, 280};
    static final String[] LEVELS = {"", "healthy", "slightly out of the healthy range",
            "out of the healthy range", "far out of the healthy range"};
    static final int PAGE = 20;
    static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US),
            DAY = DateTimeFormatter.ofPattern("MMM d", Locale.US);

    static void register(Server s) {
        s.on("biomarker.php", "getallbm", user(BiomarkerApi::summary));
        s.on("biomarker.php", "save_weight", user(req -> save(req, "wt", "Weight saved", "wt_lbs")));
        s.on("biomarker.php", "save_bp", user(req -> save(req, "bp", "Blood pressure saved", "bp_sys", "bp_dias")));
        s.on("biomarker.php", "save_bg", user(req -> save(req, "bg", "Blood glucose saved", "bg_bm", "bg_am")));
        s.on("biomarker.php", "save_a1c", user(req -> save(req, "a1c", "A1C saved", "bg_a1c")));
        s.on("biomarker.php", "save_ch", user(req -> save(req, "ch", "Cholesterol saved", "ch_ldl", "ch_hdl", "ch_trig")));
        s.on("biomarker.php", "get_history", user(BiomarkerApi::history));

        s.on("biomarker_graph.php", "graph_weight", user(req -> {
            boolean kg = req.param("unit").equalsIgnoreCase("kg");
            JsonObject g = goals(req.store, req.user);
            return graph(req, kg ? "kg" : "lbs", kg ? KG : 1, "Goal: " + (kg ? Math.round(num(g, "wt_lbs") * KG) + " kg"
                    : Store.str(g, "wt_lbs") + " lbs") + kind(g, "wt"), new String[][]{{"Weight", "wt", "wt_lbs"}});
        }));
        s.on("biomarker_graph.php", "graph_bp", user(req -> {
            JsonObject g = goals(req.store, req.user);
            return graph(req, "mmHg", 1, "Goal: " + Store.str(g, "sys") + "/" + Store.str(g, "dia") + " mmHg" + kind(g, "bp"),
                    new String[][]{{"Systolic", "bp", "bp_sys"}, {"Diastolic", "bp", "bp_dias"}});
        }));
        s.on("biomarker_graph.php", "graph_bg", user(req -> {
            JsonObject g = goals(req.store, req.user);
            return graph(req, "mg/dL", 1, "Goal: fasting " + IDEAL_FAST + ", postprandial " + IDEAL_PP + " mg/dL, A1C "
                    + Store.str(g, "a1c") + " %" + kind(g, "bg"), new String[][]{{"Fasting", "bg", "bg_bm"},
                    {"Postprandial", "bg", "bg_am"}, {"A1C (%)", "a1c", "bg_a1c"}});
        }));
        s.on("biomarker_graph.php", "graph_ch", user(req -> {
            JsonObject g = goals(req.store, req.user);
            return graph(req, "mg/dL", 1, "Goal: LDL " + Store.str(g, "ldl") + ", HDL " + Store.str(g, "hdl")
                    + ", triglycerides " + Store.str(g, "trg") + " mg/dL" + kind(g, "ch"), new String[][]{
                    {"LDL", "ch", "ch_ldl"}, {"HDL", "ch", "ch_hdl"}, {"Triglycerides", "ch", "ch_trig"}, {"Total", "ch", ""}});
        }));

        s.on("challenge.php", "get_challenge", user(BiomarkerApi::challengeAnswer));
        s.on("challenge.php", "start_challenge", user(req -> {
            JsonObject c = challenge(req.store, req.user, req.param("action_bm"));
            if (c == null) {
                c = new JsonObject();
                c.addProperty("id", req.store.nextId("bm_challenges"));
                c.addProperty("user_id", Store.str(req.user, "id"));
                c.addProperty("action_bm", req.param("action_bm"));
                c.addProperty("start", LocalDate.now().toString());
                for (String k : new String[]{"goal_lbs", "goal_sys", "goal_dia", "goal_a1c", "goal_ldl", "goal_hdl", "goal_trg"}) {
                    c.addProperty(k, "");
                }
                req.store.table("bm_challenges").add(c);
            }
            c.addProperty("weeks", String.valueOf((int) Math.max(12, Math.min(52, num(req.param("weeks"))))));
            return challengeAnswer(req);
        }));
        s.on("challenge.php", "save_challenge_wt", user(req -> saveGoal(req, "wt", "goal_lbs")));
        s.on("challenge.php", "save_challenge_bp", user(req -> saveGoal(req, "bp", "goal_sys", "goal_dia")));
        s.on("challenge.php", "save_challenge_bg", user(req -> saveGoal(req, "bg", "goal_a1c")));
        s.on("challenge.php", "save_challenge_ch", user(req -> saveGoal(req, "ch", "goal_ldl", "goal_hdl", "goal_trg")));
    }

    /** The handler, or "Please sign in again" when reg_id names no user. */
    private static Server.Handler user(Server.Handler h) {
        return req -> req.user == null ? Server.fail("Please sign in again") : h.handle(req);
    }

    // ---- recording and the summary ----

    /** Keeps a reading when each field is a positive number. */
    private static Object save(Request req, String type, String msg, String... fields) {
        JsonObject r = new JsonObject();
        r.addProperty("id", req.store.nextId("biomarkers"));
        r.addProperty("user_id", Store.str(req.user, "id"));
        r.addProperty("type", type);
        r.addProperty("rec_date", LocalDate.now().toString());
        for (String f : fields) {
            if (num(req.param(f)) <= 0) {
                return Server.fail("Please enter a valid reading");
            }
            r.addProperty(f, fmt(num(req.param(f))));
        }
        req.store.table("biomarkers").add(r);
        return Server.ok(msg);
    }

    private static JsonObject summary(Request req) {
        Store st = req.store;
        JsonObject u = req.user, g = goals(st, u), o = Server.ok("Biomarkers");
        JsonObject wt = latest(st, u, "wt"), bp = latest(st, u, "bp"), bg = latest(st, u, "bg"),
                a1c = latest(st, u, "a1c"), ch = latest(st, u, "ch"), thumb = new JsonObject();
        for (String k : new String[]{"wt_img", "bp_img", "bg_img", "ch_img"}) {
            o.addProperty(k, "");
        }
        double cm = height(u), lbs = num(wt, "wt_lbs"), bmi = bmi(lbs, cm);

        JsonObject d = wt == null ? null : obj("bmwt_wt", fmt(lbs), "bmwt_bmi", fmt(bmi), "rec_date", show(wt));
        double goalLbs = num(g, "wt_lbs");
        o.add("weight", section("last_weight", d, obj("wt_kg", fmt(Math.round(goalLbs * KG)), "wt_lbs", fmt(goalLbs),
                "bmi", fmt(bmi(goalLbs, cm)), "type", Store.str(g, "wt_type"), "coach", "")));
        rate(thumb, "wt", "BMI", bmi, "", wt, RATE_BMI);
        if (wt != null && bmi < 18.5) {
            put(thumb, "wt", "3", "wt_msg", "BMI " + fmt(bmi) + ": below the healthy range");
        }
        thumb.addProperty("today_wt_lbs", today(wt, "wt_lbs"));
        thumb.addProperty("today_wt_kg", today(wt, "wt_lbs").isEmpty() ? "" : fmt(Math.round(lbs * KG)));

        d = bp == null ? null : obj("bmbp_systolic", Store.str(bp, "bp_sys"), "bmbp_diastolic", Store.str(bp, "bp_dias"), "rec_date", show(bp));
        o.add("bp", section("last_bp", d, obj("bp_sys", Store.str(g, "sys"), "bp_dias", Store.str(g, "dia"),
                "type", Store.str(g, "bp_type"), "coach", "")));
        rate(thumb, "sbp", "Systolic", num(bp, "bp_sys"), " mmHg", bp, RATE_SYS);
        rate(thumb, "dbp", "Diastolic", num(bp, "bp_dias"), " mmHg", bp, RATE_DIA);
        thumb.addProperty("today_sbp", today(bp, "bp_sys"));
        thumb.addProperty("today_dbp", today(bp, "bp_dias"));

        d = null;
        if (bg != null) {
            d = new JsonObject();
            d.add("bm", obj("bmbg_reading", Store.str(bg, "bg_bm"), "rec_date", show(bg)));
            d.add("am", obj("bmbg_reading", Store.str(bg, "bg_am"), "rec_date", show(bg)));
        }
        o.add("bg", section("last_bg", d, obj("goal_bm", "" + IDEAL_FAST, "goal_am", "" + IDEAL_PP, "type", "ideal", "coach", "")));
        rate(thumb, "fast", "Fasting glucose", num(bg, "bg_bm"), " mg/dL", bg, RATE_FAST);
        rate(thumb, "pp", "Postprandial glucose", num(bg, "bg_am"), " mg/dL", bg, RATE_PP);
        thumb.addProperty("today_fast", today(bg, "bg_bm"));
        thumb.addProperty("today_pp", today(bg, "bg_am"));

        d = a1c == null ? null : obj("bmbg_a1c", Store.str(a1c, "bg_a1c"), "rec_date", show(a1c));
        o.add("a1c", section("last_a1c", d, obj("bg_a1c", Store.str(g, "a1c"), "type", Store.str(g, "bg_type"), "coach", "")));
        rate(thumb, "a1c", "A1C", num(a1c, "bg_a1c"), " %", a1c, RATE_A1C);
        thumb.addProperty("today_a1c", today(a1c, "bg_a1c"));

        d = ch == null ? null : obj("bmch_ldl", Store.str(ch, "ch_ldl"), "bmch_hdl", Store.str(ch, "ch_hdl"),
                "bmch_trig", Store.str(ch, "ch_trig"), "bmch_ch", fmt(total(ch)), "rec_date", show(ch));
        o.add("ch", section("last_ch", d, obj("ch_ldl", Store.str(g, "ldl"), "ch_hdl", Store.str(g, "hdl"), "ch_trig",
                Store.str(g, "trg"), "goal_ch", Store.str(g, "total"), "type", Store.str(g, "ch_type"), "coach", "")));
        rate(thumb, "ldl", "LDL", num(ch, "ch_ldl"), " mg/dL", ch, RATE_LDL);
        rate(thumb, "hdl", "HDL", num(ch, "ch_hdl"), " mg/dL", ch, RATE_HDL);
        rate(thumb, "trg", "Triglycerides", num(ch, "ch_trig"), " mg/dL", ch, RATE_TRG);
        rate(thumb, "tch", "Total cholesterol", ch == null ? 0 : total(ch), " mg/dL", ch, RATE_TOTAL);
        thumb.addProperty("today_ldl", today(ch, "ch_ldl"));
        thumb.addProperty("today_hdl", today(ch, "ch_hdl"));
        thumb.addProperty("today_trg", today(ch, "ch_trig"));
        o.add("thumb", thumb);

        o.add("weight_due", due(wt, DUE_WT));
        o.add("bp_due", due(bp, DUE_BP));
        o.add("bg_due", due(bg, DUE_BG));
        o.add("a1c_due", due(a1c, DUE_A1C));
        o.add("ch_due", due(ch, DUE_CH));
        return o;
    }

    /** {data: {NAME: {status "1" with data | "0"}, goal}}. */
    private static JsonObject section(String name, JsonObject last, JsonObject goal) {
        JsonObject l = obj("status", last == null ? "0" : "1"), d = new JsonObject(), s = new JsonObject();
        if (last != null) {
            l.add("data", last);
        }
        d.add(name, l);
        d.add("goal", goal);
        s.add("data", d);
        return s;
    }

    /** Adds thumb KEY (rating "0" to "4", see RATE_*) and KEY_msg. */
    private static void rate(JsonObject thumb, String key, String name, double v, String unit, JsonObject rec, double[] lim) {
        int r = 4;
        boolean up = lim[0] < lim[2];
        for (int i = 2; i >= 0; i--) {
            if (up ? v < lim[i] : v >= lim[i]) {
                r = i + 1;
            }
        }
        r = rec == null ? 0 : r;
        put(thumb, key, String.valueOf(r), key + "_msg", r == 0 ? "" : name + " " + fmt(v) + unit + ": " + LEVELS[r]);
    }

    /** {msg, data{due_date, overdue}}: due DAYS after the last reading; all empty without one. */
    private static JsonObject due(JsonObject last, int days) {
        JsonObject o = new JsonObject();
        if (last == null) {
            o.addProperty("msg", "");
            o.add("data", obj("due_date", "", "overdue", "0"));
            return o;
        }
        LocalDate due = LocalDate.parse(Store.str(last, "rec_date")).plusDays(days);
        boolean over = due.isBefore(LocalDate.now());
        o.addProperty("msg", (over ? "Your next reading was due on " : "Your next reading is due on ") + SHOW.format(due));
        o.add("data", obj("due_date", SHOW.format(due), "overdue", over ? "1" : "0"));
        return o;
    }

    /**
     * The goals now in force, from the running self challenges or else the ideal values: wt_lbs,
     * sys, dia, a1c, ldl, hdl, trg, total, and wt_type, bp_type, bg_type, ch_type (self | ideal).
     */
    static JsonObject goals(Store st, JsonObject u) {
        JsonObject g = obj("wt_lbs", fmt(idealLbs(u)), "sys", "" + IDEAL_SYS, "dia", "" + IDEAL_DIA,
                "a1c", "" + IDEAL_A1C, "ldl", "" + IDEAL_LDL, "hdl", "" + IDEAL_HDL, "trg", "" + IDEAL_TRG, "total", "" + IDEAL_TOTAL);
        String[][] from = {{"wt", "goal_lbs", "wt_lbs"}, {"bp", "goal_sys", "sys", "goal_dia", "dia"},
                {"bg", "goal_a1c", "a1c"}, {"ch", "goal_ldl", "ldl", "goal_hdl", "hdl", "goal_trg", "trg"}};
        for (String[] f : from) {
            JsonObject c = challenge(st, u, f[0]);
            boolean self = c != null && !Store.str(c, f[1]).isEmpty();
            for (int i = 1; self && i < f.length; i += 2) {
                g.addProperty(f[i + 1], Store.str(c, f[i]));
            }
            g.addProperty(f[0] + "_type", self ? "self" : "ideal");
        }
        if (Store.str(g, "ch_type").equals("self")) {
            g.addProperty("total", fmt(num(g, "ldl") + num(g, "hdl") + num(g, "trg") / 5));
        }
        return g;
    }

    private static String kind(JsonObject goals, String marker) {
        return Store.str(goals, marker + "_type").equals("self") ? ", as per your Self Challenge" : ", the ideal value";
    }

    // ---- history and graphs ----

    /** Newest first, PAGE rows after the row whose id the app sends back as last_date. */
    private static JsonObject history(Request req) {
        List<JsonObject> all = records(req.store, req.user, "wt", "bp", "bg", "a1c", "ch");
        JsonArray data = new JsonArray();
        String last = req.param("last_date");
        double cm = height(req.user);
        for (int i = all.size() - 1; i >= 0 && data.size() < PAGE; i--) {
            JsonObject r = all.get(i);
            if (!last.isEmpty() && num(r, "id") >= num(last)) {
                continue;
            }
            String type = Store.str(r, "type");
            JsonObject row = obj("type", type, "image", "", "date", show(r), "source", "Recorded by you",
                    "rec_source", obj("stype", "M", "msg", "Recorded on the mobile app").toString(),
                    "date_status", i == all.size() - 1 || !Store.str(all.get(i + 1), "rec_date").equals(Store.str(r, "rec_date")) ? "1" : "0");
            double lbs = num(r, "wt_lbs");
            String[] values = type.equals("wt") ? new String[]{"bmwt_wt", fmt(lbs), "bmwt_wt_kg", fmt(lbs * KG), "bmwt_bmi", fmt(bmi(lbs, cm))}
                    : type.equals("bp") ? new String[]{"bmbp_systolic", Store.str(r, "bp_sys"), "bmbp_diastolic", Store.str(r, "bp_dias")}
                    : type.equals("bg") ? new String[]{"BM", Store.str(r, "bg_bm"), "AM", Store.str(r, "bg_am")}
                    : type.equals("a1c") ? new String[]{"bmbg_a1c", Store.str(r, "bg_a1c")}
                    : new String[]{"bmch_ldl", Store.str(r, "ch_ldl"), "bmch_hdl", Store.str(r, "ch_hdl"),
                    "bmch_trig", Store.str(r, "ch_trig"), "bmch_ch", fmt(total(r))};
            for (int k = 0; k < values.length; k += 2) {
                row.addProperty(values[k], values[k + 1]);
            }
            data.add(row);
            last = Store.str(r, "id");
        }
        JsonObject o = Server.ok("History");
        o.addProperty("last_date", last);
        o.add("data", data);
        return o;
    }

    /**
     * {unit, goal, dates[], lines[{label, values[]}]}: a date per reading of the lines' types, in
     * the order saved; a line's value is null at a reading of another type. Each line is {label,
     * type, field}; field "" is the total cholesterol. Values are multiplied by scale.
     */
    private static Object graph(Request req, String unit, double scale, String goal, String[][] lines) {
        List<String> types = new ArrayList<String>();
        for (String[] l : lines) {
            types.add(l[1]);
        }
        JsonArray dates = new JsonArray(), sets = new JsonArray();
        List<JsonObject> recs = records(req.store, req.user, types.toArray(new String[0]));
        for (JsonObject r : recs) {
            dates.add(DAY.format(LocalDate.parse(Store.str(r, "rec_date"))));
        }
        for (String[] l : lines) {
            JsonArray values = new JsonArray();
            for (JsonObject r : recs) {
                values.add(!Store.str(r, "type").equals(l[1]) ? null
                        : Double.valueOf(fmt((l[2].isEmpty() ? total(r) : num(r, l[2])) * scale)));
            }
            JsonObject set = obj("label", l[0]);
            set.add("values", values);
            sets.add(set);
        }
        JsonObject o = Server.ok("Graph");
        o.addProperty("unit", unit);
        o.addProperty("goal", goal);
        o.add("dates", dates);
        o.add("lines", sets);
        return o;
    }

    // ---- self challenges ----

    /**
     * {status, data}: the challenge of action_bm (active "0" when none runs) with the last
     * reading, ideal and goal values of that biomarker; the dialog parses some as whole numbers.
     */
    private static Object challengeAnswer(Request req) {
        String action = req.param("action_bm");
        JsonObject c = challenge(req.store, req.user, action);
        JsonObject d = obj("active", c == null ? "0" : "1", "action_bm", action, "info", c == null
                ? "Start a self challenge of 12 to 52 weeks, then set your goal for it."
                : "Set a goal between your last reading and the ideal value.");
        if (c != null) {
            LocalDate start = LocalDate.parse(Store.str(c, "start"));
            int weeks = (int) num(c, "weeks");
            d.addProperty("start", start.toString());
            d.addProperty("start_format", SHOW.format(start));
            d.addProperty("end_format", SHOW.format(start.plusWeeks(weeks)));
            d.addProperty("weeks", String.valueOf(weeks));
            d.addProperty("completed", String.valueOf(ChronoUnit.WEEKS.between(start, LocalDate.now())));
        }
        JsonObject last = latest(req.store, req.user, action.equals("bg") ? "a1c" : action);
        d.addProperty("last_date", last == null ? "" : show(last));
        if (action.equals("wt")) {
            double lbs = num(last, "wt_lbs"), ideal = idealLbs(req.user);
            String gl = goal(c, "goal_lbs");
            put(d, "last_lbs", last == null ? "" : fmt(lbs), "last_kg", last == null ? "" : fmt(lbs * KG),
                    "ideal_lbs", fmt(ideal), "ideal_kg", fmt(Math.round(ideal * KG)),
                    "goal_lbs", gl, "goal_kg", gl.isEmpty() ? "" : fmt(Math.round(num(gl) * KG)));
        } else if (action.equals("bp")) {
            put(d, "last_sys", whole(last, "bp_sys"), "last_dia", whole(last, "bp_dias"), "ideal_sbp", "" + IDEAL_SYS,
                    "ideal_dbp", "" + IDEAL_DIA, "goal_sys", goal(c, "goal_sys"),
                    "goal_dia", goal(c, "goal_dia"));
        } else if (action.equals("bg")) {
            put(d, "last_a1c", last == null ? "" : Store.str(last, "bg_a1c"), "ideal_a1c", "" + IDEAL_A1C,
                    "goal_a1c", goal(c, "goal_a1c"));
        } else if (action.equals("ch")) {
            // A goal whose last reading already meets the ideal is fixed ("0").
            put(d, "last_ldl", whole(last, "ch_ldl"), "last_hdl", whole(last, "ch_hdl"), "last_trg", whole(last, "ch_trig"),
                    "ideal_ldl", "" + IDEAL_LDL, "ideal_hdl", "" + IDEAL_HDL, "ideal_trg", "" + IDEAL_TRG,
                    "goal_ldl", goal(c, "goal_ldl"), "goal_hdl", goal(c, "goal_hdl"),
                    "goal_trg", goal(c, "goal_trg"),
                    "goal_ldl_status", last != null && num(last, "ch_ldl") < IDEAL_LDL ? "0" : "1",
                    "goal_hdl_status", last != null && num(last, "ch_hdl") >= IDEAL_HDL ? "0" : "1",
                    "goal_trig_status", last != null && num(last, "ch_trig") < IDEAL_TRG ? "0" : "1");
        }
        JsonObject o = Server.ok("Challenge");
        o.add("data", d);
        return o;
    }

    /** Sets the goal fields of the running challenge of the biomarker. */
    private static Object saveGoal(Request req, String action, String... fields) {
        JsonObject c = challenge(req.store, req.user, action);
        if (c == null) {
            return Server.fail("Please start a self challenge first");
        }
        for (String f : fields) {
            if (num(req.param(f)) <= 0) {
                return Server.fail("Please enter a valid goal");
            }
        }
        for (String f : fields) {
            c.addProperty(f, fmt(num(req.param(f))));
        }
        return Server.ok("Goal saved");
    }

    /** A goal of the challenge, "" without one. */
    private static String goal(JsonObject c, String field) {
        return c == null ? "" : Store.str(c, field);
    }

    /** The user's challenge of the biomarker that runs today, or null. */
    static JsonObject challenge(Store st, JsonObject u, String action) {
        for (JsonObject c : st.table("bm_challenges")) {
            if (Store.str(c, "user_id").equals(Store.str(u, "id")) && Store.str(c, "action_bm").equals(action)
                    && !LocalDate.parse(Store.str(c, "start")).plusWeeks((long) num(c, "weeks")).isBefore(LocalDate.now())) {
                return c;
            }
        }
        return null;
    }

    // ---- helpers ----

    /** The user's readings of the types, in the order saved. */
    static List<JsonObject> records(Store st, JsonObject u, String... types) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        List<String> t = Arrays.asList(types);
        for (JsonObject r : st.table("biomarkers")) {
            if (Store.str(r, "user_id").equals(Store.str(u, "id")) && t.contains(Store.str(r, "type"))) {
                list.add(r);
            }
        }
        return list;
    }

    static JsonObject latest(Store st, JsonObject u, String type) {
        List<JsonObject> list = records(st, u, type);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static double height(JsonObject u) {
        double cm = num(Store.str(u, "rgs_ht"));
        return cm > 0 ? cm : DEFAULT_CM;
    }

    /** The weight of IDEAL_BMI at the user's height, in whole lbs. */
    private static long idealLbs(JsonObject u) {
        double in = height(u) / 2.54;
        return Math.round(IDEAL_BMI * in * in / 703);
    }

    private static double bmi(double lbs, double cm) {
        double in = cm / 2.54;
        return 703 * lbs / (in * in);
    }

    private static double total(JsonObject ch) {
        return num(ch, "ch_ldl") + num(ch, "ch_hdl") + num(ch, "ch_trig") / 5;
    }

    /** The field of a reading saved today, else "". */
    private static String today(JsonObject rec, String field) {
        return rec != null && Store.str(rec, "rec_date").equals(LocalDate.now().toString()) ? Store.str(rec, field) : "";
    }

    private static String show(JsonObject rec) {
        return SHOW.format(LocalDate.parse(Store.str(rec, "rec_date")));
    }

    private static String whole(JsonObject rec, String field) {
        return rec == null ? "" : String.valueOf(Math.round(num(rec, field)));
    }

    /** A whole number without decimals, else one decimal: 180, 180.5. */
    static String fmt(double d) {
        double r = Math.round(d * 10) / 10.0;
        return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double num(JsonObject o, String field) {
        return o == null ? 0 : num(Store.str(o, field));
    }

    private static JsonObject obj(String... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject put(JsonObject o, String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }
}
