/*
 * Answers coach.php actions from the catalogue's coach data and from per-user rows in the
 * request's Store, with register binding each action to a handler. status() derives a connection's
 * state from its coach_connections record or, when that record is missing or has no status, from
 * the coach's "answers" value. connectStatus moves the state through its allowed transitions and,
 * through start and allot, updates the user's coach_services row, which services() creates on
 * first use. A purchase begins at the end of the current subscription, or today if there is none,
 * and runs for the plan's months; dates are yyyy-MM-dd strings compared as text. The coach search
 * pages ten per page and sorts by great-circle distance only when lat and long both parse.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * coach.php: finding coaches, the connection and its services, the connected coach's wellness
 * program and appointments, and the coach subscription.
 *
 * Coaches are catalogue data (section "coaches": id, name, email, mobile, image, gender, address,
 * city, zip, lati, longi, rating, review, coach_type open|tulasi, tulasi_coach "1" = official coach
 * that needs a subscription, answers, professions [prof_id], activities, specialties, degrees,
 * program {title, content, plans {fp|diet|bi|wt|bp|bg|bg_a1c|ch: {title, image, weeks, cdc_level,
 * frequency, target}}}, appointments [{days after connecting, time, sess_type, duration, purpose,
 * venue, type}]); "coach_professions" [{prof_id, prof_name}], "coach_plans" [{id, title, duration
 * (months), price}]. A coach "answers" a request at once ("accept") or never ("later"); an
 * "invite" coach has asked every user to connect.
 *
 * Tables kept here, for other areas to read (ids as text):
 * - "coach_connections": {user_id, coach_id, status P requested | PC the coach asked | A connected
 *   | R ended (cancelled, denied or disconnected), req_ha, req_wa, req_diet, req_bm (services asked
 *   with the request, "1"/"0"), reason, since (Y-m-d it became A)}. No record: N (or PC for an
 *   "invite" coach).
 * - "coach_services": {user_id, ha, wa, diet, bm: the coach id each service is allotted to, or ""}.
 * - "coach_subscriptions": {id, user_id, plan_id, title, price, duration, txn_id, start, end (Y-m-d)};
 *   a purchase sets the user's profile key subscription to "1".
 * Writes "notifications" (AlliesApi's table): CRAC when a coach accepts the user's request.
 */
public class CoachApi {
    static final int PAGE = 10;
    static final String[] SERVICES = {"ha", "wa", "diet", "bm"};
    static final String[] SERVICE_NAMES = {"Health Assessment", "Workout Assessment", "Diet Assessment", "Biomarker Assessment"};
    static final String[] PLANS = {"fp", "diet", "bi", "wt", "bp", "bg", "bg_a1c", "ch"};

    static void register(Server s) {
        s.on("coach.php", "get_professions", req -> {
            JsonObject o = Server.ok("Professions");
            o.add("data", Store.catalogue("coach_professions"));
            return o;
        });
        s.on("coach.php", "get_connectedcoach", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonArray data = new JsonArray();
            for (JsonObject c : connected(req.store, req.user)) {
                data.add(listRow(req.store, req.user, c, ""));
            }
            JsonObject o = Server.ok("Connected coaches");
            o.add("data", data);
            o.addProperty("emp_status", "0");
            o.addProperty("ins_status", "0");
            return o;
        });
        s.on("coach.php", "get_available_coach", CoachApi::available);
        s.on("coach.php", "get_coach_profile", CoachApi::profile);
        s.on("coach.php", "get_coach_connected_profile", req -> {
            JsonObject c = coach(req.param("id"));
            if (req.user == null || c == null) {
                return Server.fail(req.user == null ? "Please sign in again" : "Unknown coach");
            }
            JsonObject data = new JsonObject();
            data.addProperty("name", Store.str(c, "name"));
            JsonObject o = Server.ok("Coach");
            o.add("data", data);
            return o;
        });
        s.on("coach.php", "manage_connect_status", CoachApi::connectStatus);
        s.on("coach.php", "get_service_alloted", req -> {
            JsonObject c = coach(req.param("id"));
            if (req.user == null || c == null) {
                return Server.fail(req.user == null ? "Please sign in again" : "Unknown coach");
            }
            JsonObject alloted = services(req.store, req.user);
            JsonObject data = new JsonObject();
            for (String k : SERVICES) {
                JsonObject holder = coach(Store.str(alloted, k));
                data.addProperty(k + "_coach", holder == null ? "Not alloted to any coach" : "Alloted to " + Store.str(holder, "name"));
                data.addProperty(k + "_coach_self", holder != null && Store.str(holder, "id").equals(Store.str(c, "id")) ? "1" : "0");
            }
            JsonObject o = Server.ok("Services");
            o.add("data", data);
            return o;
        });
        s.on("coach.php", "set_service_alloted", req -> {
            JsonObject c = coach(req.param("id"));
            if (req.user == null || c == null) {
                return Server.fail(req.user == null ? "Please sign in again" : "Unknown coach");
            }
            if (!status(req.store, req.user, c).equals("A")) {
                return Server.fail("You are not connected with " + Store.str(c, "name"));
            }
            allot(req.store, req.user, c, req.param("req_ha"), req.param("req_wa"), req.param("req_diet"), req.param("req_bm"));
            return Server.ok("The services of " + Store.str(c, "name") + " are saved");
        });
        s.on("coach.php", "get_wellness", CoachApi::wellness);
        s.on("coach.php", "get_coach_appointment", req -> {
            JsonObject c = coach(req.param("id"));
            if (req.user == null || c == null) {
                return Server.fail(req.user == null ? "Please sign in again" : "Unknown coach");
            }
            JsonArray data = new JsonArray();
            JsonObject con = connection(req.store, req.user, c);
            if (status(req.store, req.user, c).equals("A")) {
                int n = 0;
                for (JsonElement e : c.getAsJsonArray("appointments")) {
                    JsonObject a = e.getAsJsonObject();
                    JsonObject r = new JsonObject();
                    r.addProperty("id", Store.str(c, "id") + "-" + (++n));
                    r.addProperty("wp_name", Store.str(c.getAsJsonObject("program"), "title"));
                    r.addProperty("sess_type", Store.str(a, "sess_type"));
                    r.addProperty("duration", Store.str(a, "duration"));
                    r.addProperty("purpose", Store.str(a, "purpose"));
                    r.addProperty("date", addDays(Store.str(con, "since"), a.get("days").getAsInt()) + " " + Store.str(a, "time"));
                    r.addProperty("venue", Store.str(a, "venue"));
                    r.addProperty("type", Store.str(a, "type"));
                    r.addProperty("reschedule_request", "0");
                    data.add(r);
                }
            }
            JsonObject o = Server.ok("Appointments");
            o.add("data", data);
            return o;
        });
        s.on("coach.php", "get_coach_subs", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonObject sub = subscription(req.store, req.user);
            JsonObject plan = new JsonObject();
            plan.addProperty("plan_status", sub == null ? "0" : "1");
            plan.addProperty("msg", sub == null ? "" : "Your <b>" + Store.str(sub, "title") + "</b> subscription is active until "
                    + Store.str(sub, "end") + ".");
            JsonObject o = Server.ok("Subscription plans");
            o.add("data", Store.catalogue("coach_plans"));
            o.add("plan", plan);
            return o;
        });
        s.on("coach.php", "update_subscription", CoachApi::subscribe);
    }

    /** Coaches of the type not connected with the user that pass the filters, page by page. */
    private static Object available(Request req) {
        if (req.user == null) {
            return Server.fail("Please sign in again");
        }
        final double lat = dbl(req.param("lat")), lng = dbl(req.param("long"));
        final boolean located = !Double.isNaN(lat) && !Double.isNaN(lng);
        String name = req.param("filter_name").trim().toLowerCase();
        String place = req.param("filter_city_zip").trim().toLowerCase();
        String prof = req.param("filter_prof_id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject c : coaches()) {
            if (Store.str(c, "coach_type").equals(req.param("type")) && !status(req.store, req.user, c).equals("A")
                    && Store.str(c, "name").toLowerCase().contains(name)
                    && (Store.str(c, "city").toLowerCase().contains(place) || Store.str(c, "zip").startsWith(place))
                    && (prof.isEmpty() || c.getAsJsonArray("professions").toString().contains("\"" + prof + "\""))) {
                rows.add(c);
            }
        }
        if (located) {
            Collections.sort(rows, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(km(a, lat, lng), km(b, lat, lng));
                }
            });
        }
        double pg = dbl(req.param("page"));
        int page = pg >= 1 ? (int) pg : 1;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE; i < rows.size() && i < page * PAGE; i++) {
            JsonObject c = rows.get(i);
            data.add(listRow(req.store, req.user, c, located ? String.valueOf(Math.round(km(c, lat, lng) * 100) / 100.0) : ""));
        }
        JsonObject o = Server.ok("Coaches");
        o.add("data", data);
        return o;
    }

    /** A coach as the lists read it (TLCoachList): "info" and the tag arrays of {name}. */
    private static JsonObject listRow(Store store, JsonObject user, JsonObject c, String distance) {
        JsonObject info = new JsonObject();
        info.addProperty("user_id_fkx", Store.str(c, "id"));
        info.addProperty("user_fname", Store.str(c, "name"));
        info.addProperty("user_email", Store.str(c, "email"));
        info.addProperty("user_mob", Store.str(c, "mobile"));
        info.addProperty("tc_tuser_image", Store.str(c, "image"));
        info.addProperty("tc_nut_gender", Store.str(c, "gender"));
        info.addProperty("distance", distance);
        JsonObject r = new JsonObject();
        r.add("info", info);
        r.addProperty("address", Store.str(c, "address"));
        r.add("activities", tags(c.getAsJsonArray("activities"), "name"));
        r.add("specialities", tags(c.getAsJsonArray("specialties"), "name"));
        r.add("professions", tags(professions(c), "name"));
        r.addProperty("review", Store.str(c, "review"));
        r.addProperty("rating", Store.str(c, "rating"));
        r.addProperty("coach_type", Store.str(c, "coach_type"));
        r.addProperty("status", status(store, user, c));
        return r;
    }

    private static Object profile(Request req) {
        JsonObject c = coach(req.param("coach_id"));
        if (req.user == null || c == null) {
            return Server.fail(req.user == null ? "Please sign in again" : "Unknown coach");
        }
        JsonObject p = new JsonObject();
        for (String k : new String[]{"longi", "lati", "image", "tulasi_coach", "name", "email", "address", "rating"}) {
            p.addProperty(k, Store.str(c, k));
        }
        p.addProperty("distance", "");
        p.add("profession", tags(professions(c), "prof_name"));
        p.add("activities", tags(c.getAsJsonArray("activities"), "act_name"));
        p.add("specialties", tags(c.getAsJsonArray("specialties"), "sp_name"));
        p.add("degrees", tags(c.getAsJsonArray("degrees"), "degree_name"));
        JsonObject st = new JsonObject();
        st.addProperty("connect_status", status(req.store, req.user, c));
        st.addProperty("coach_type", Store.str(c, "tulasi_coach").equals("1") ? "Official Coach" : "Self Employed Coach");
        JsonObject o = Server.ok("Coach profile");
        o.add("profile", p);
        o.add("coach_status", st);
        o.addProperty("sub_status", subscription(req.store, req.user) == null ? "0" : "1");
        return o;
    }

    /**
     * P asks to connect (an official coach only with a subscription), CR cancels that request, A and
     * D accept or deny the coach's own request, L disconnects. A coach that answers at once accepts
     * P; the services asked with P or A are allotted when the connection starts, and leave with it.
     */
    private static Object connectStatus(Request req) {
        JsonObject c = coach(req.param("coach_id"));
        if (req.user == null || c == null) {
            return Server.fail(req.user == null ? "Please sign in again" : "Unknown coach");
        }
        String type = req.param("req_type"), status = status(req.store, req.user, c), name = Store.str(c, "name"), msg;
        JsonObject con = connection(req.store, req.user, c);
        if (con == null) {
            con = new JsonObject();
            con.addProperty("user_id", Store.str(req.user, "id"));
            con.addProperty("coach_id", Store.str(c, "id"));
            req.store.table("coach_connections").add(con);
        }
        if (type.equals("P") && (status.equals("N") || status.equals("R"))) {
            if (Store.str(c, "tulasi_coach").equals("1") && subscription(req.store, req.user) == null) {
                return Server.fail("A subscription is needed to connect with " + name);
            }
            for (String k : SERVICES) {
                con.addProperty("req_" + k, req.param("req_" + k));
            }
            con.addProperty("status", "P");
            msg = "Your request has been sent to " + name;
            if (Store.str(c, "answers").equals("accept")) {
                start(req.store, req.user, c, con);
                AlliesApi.notify(req.store, Store.str(req.user, "id"), "CRAC", c, "Coach request accepted",
                        name + " accepted your request", "id", Store.str(c, "id"));
            }
        } else if (type.equals("CR") && status.equals("P")) {
            con.addProperty("status", "R");
            msg = "Your request to " + name + " is cancelled";
        } else if (type.equals("A") && status.equals("PC")) {
            for (String k : SERVICES) {
                con.addProperty("req_" + k, req.param("req_" + k));
            }
            start(req.store, req.user, c, con);
            msg = "You are now connected with " + name;
        } else if (type.equals("D") && status.equals("PC")) {
            con.addProperty("status", "R");
            msg = "You denied the request of " + name;
        } else if (type.equals("L") && status.equals("A")) {
            con.addProperty("status", "R");
            con.addProperty("reason", req.param("reason"));
            allot(req.store, req.user, c, "0", "0", "0", "0");
            msg = "You are disconnected from " + name;
        } else {
            return Server.fail("This is not possible now");
        }
        return Server.ok(msg);
    }

    private static void start(Store store, JsonObject user, JsonObject c, JsonObject con) {
        con.addProperty("status", "A");
        con.addProperty("since", today());
        allot(store, user, c, Store.str(con, "req_ha"), Store.str(con, "req_wa"), Store.str(con, "req_diet"), Store.str(con, "req_bm"));
    }

    /** Each service asked ("1") goes to the coach; one not asked leaves the coach if it had it. */
    private static void allot(Store store, JsonObject user, JsonObject c, String... asked) {
        JsonObject alloted = services(store, user);
        for (int i = 0; i < SERVICES.length; i++) {
            if (asked[i].equals("1")) {
                alloted.addProperty(SERVICES[i], Store.str(c, "id"));
            } else if (Store.str(alloted, SERVICES[i]).equals(Store.str(c, "id"))) {
                alloted.addProperty(SERVICES[i], "");
            }
        }
    }

    /** The program of a connected coach, with its plans dated from the connection's start. */
    private static Object wellness(Request req) {
        JsonObject c = coach(req.param("id"));
        if (req.user == null || c == null) {
            return Server.fail(req.user == null ? "Please sign in again" : "Unknown coach");
        }
        JsonObject alloted = services(req.store, req.user);
        JsonObject allotment = new JsonObject();
        for (String k : new String[]{"wa", "diet", "bm"}) {
            allotment.addProperty(k + "_coach_self", Store.str(alloted, k).equals(Store.str(c, "id")) ? "1" : "0");
        }
        JsonObject program = c.getAsJsonObject("program");
        boolean on = status(req.store, req.user, c).equals("A") && !Store.str(program, "title").isEmpty();
        String since = on ? Store.str(connection(req.store, req.user, c), "since") : "";
        JsonObject o = Server.ok("Wellness program");
        o.add("allotment", allotment);
        o.addProperty("wp_status", on ? "1" : "0");
        o.addProperty("wp_title", on ? Store.str(program, "title") : "");
        o.addProperty("wp_created", on ? since : "");
        o.addProperty("wp_content", on ? Store.str(program, "content") : "");
        JsonObject plans = program.getAsJsonObject("plans");
        for (String k : PLANS) {
            JsonObject plan = on && plans.has(k) ? plans.getAsJsonObject(k) : null;
            o.addProperty(k + "_status", plan == null ? "0" : "1");
            if (plan != null) {
                JsonObject data = plan.deepCopy();
                data.addProperty("start", since);
                data.addProperty("end", addDays(since, 7 * data.remove("weeks").getAsInt()));
                o.add(k + "_data", data);
            }
        }
        return o;
    }

    /** A purchase the app reports after the payment service approved it, for a listed plan. */
    private static Object subscribe(Request req) {
        if (req.user == null) {
            return Server.fail("Please sign in again");
        }
        JsonObject plan = null;
        for (JsonElement e : Store.catalogue("coach_plans").getAsJsonArray()) {
            if (Store.str(e.getAsJsonObject(), "id").equals(req.param("plan_id"))) {
                plan = e.getAsJsonObject();
            }
        }
        if (plan == null || !Store.str(plan, "price").equals(req.param("plan_price"))
                || !Store.str(plan, "duration").equals(req.param("duration")) || req.param("txn_id").isEmpty()) {
            return Server.fail("This payment does not match a plan");
        }
        JsonObject old = subscription(req.store, req.user);
        String start = old == null ? today() : Store.str(old, "end");
        Calendar end = calendar(start);
        end.add(Calendar.MONTH, Integer.parseInt(Store.str(plan, "duration")));
        JsonObject sub = new JsonObject();
        sub.addProperty("id", req.store.nextId("coach_subscriptions"));
        sub.addProperty("user_id", Store.str(req.user, "id"));
        sub.addProperty("plan_id", Store.str(plan, "id"));
        sub.addProperty("title", Store.str(plan, "title"));
        sub.addProperty("price", Store.str(plan, "price"));
        sub.addProperty("duration", Store.str(plan, "duration"));
        sub.addProperty("txn_id", req.param("txn_id"));
        sub.addProperty("start", start);
        sub.addProperty("end", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()));
        req.store.table("coach_subscriptions").add(sub);
        req.user.addProperty("subscription", "1");
        return Server.ok("Your subscription is active until " + Store.str(sub, "end"));
    }

    /** The user's subscription running today (the one ending last), or null. */
    static JsonObject subscription(Store store, JsonObject user) {
        JsonObject found = null;
        for (JsonObject s : store.table("coach_subscriptions")) {
            if (Store.str(s, "user_id").equals(Store.str(user, "id")) && Store.str(s, "end").compareTo(today()) >= 0
                    && (found == null || Store.str(s, "end").compareTo(Store.str(found, "end")) > 0)) {
                found = s;
            }
        }
        return found;
    }

    static List<JsonObject> coaches() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : Store.catalogue("coaches").getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The catalogue's coach with this id, or null. */
    static JsonObject coach(String id) {
        for (JsonObject c : coaches()) {
            if (Store.str(c, "id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The coaches connected with the user (status A). */
    static List<JsonObject> connected(Store store, JsonObject user) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : coaches()) {
            if (status(store, user, c).equals("A")) {
                list.add(c);
            }
        }
        return list;
    }

    private static JsonObject connection(Store store, JsonObject user, JsonObject c) {
        for (JsonObject con : store.table("coach_connections")) {
            if (Store.str(con, "user_id").equals(Store.str(user, "id")) && Store.str(con, "coach_id").equals(Store.str(c, "id"))) {
                return con;
            }
        }
        return null;
    }

    /** The connection's status; without a record N, or PC when the coach invites every user. */
    static String status(Store store, JsonObject user, JsonObject c) {
        JsonObject con = connection(store, user, c);
        if (con != null && !Store.str(con, "status").isEmpty()) {
            return Store.str(con, "status");
        }
        return Store.str(c, "answers").equals("invite") ? "PC" : "N";
    }

    private static JsonObject services(Store store, JsonObject user) {
        for (JsonObject s : store.table("coach_services")) {
            if (Store.str(s, "user_id").equals(Store.str(user, "id"))) {
                return s;
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("user_id", Store.str(user, "id"));
        for (String k : SERVICES) {
            s.addProperty(k, "");
        }
        store.table("coach_services").add(s);
        return s;
    }

    /** The names of the coach's professions, as {prof_id, prof_name} records' names. */
    private static JsonArray professions(JsonObject c) {
        JsonArray names = new JsonArray();
        for (JsonElement id : c.getAsJsonArray("professions")) {
            for (JsonElement p : Store.catalogue("coach_professions").getAsJsonArray()) {
                if (Store.str(p.getAsJsonObject(), "prof_id").equals(id.getAsString())) {
                    names.add(Store.str(p.getAsJsonObject(), "prof_name"));
                }
            }
        }
        return names;
    }

    /** ["a", "b"] as [{key: "a"}, {key: "b"}]. */
    private static JsonArray tags(JsonArray names, String key) {
        JsonArray a = new JsonArray();
        for (JsonElement n : names) {
            JsonObject t = new JsonObject();
            t.addProperty(key, n.getAsString());
            a.add(t);
        }
        return a;
    }

    /** Great-circle distance in km from the coach to the point. */
    private static double km(JsonObject c, double lat, double lng) {
        double la = Math.toRadians(dbl(Store.str(c, "lati"))), lb = Math.toRadians(lat);
        double d = Math.toRadians(lng - dbl(Store.str(c, "longi")));
        double cos = Math.sin(la) * Math.sin(lb) + Math.cos(la) * Math.cos(lb) * Math.cos(d);
        return 6371 * Math.acos(Math.min(1, cos));
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static Calendar calendar(String ymd) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(ymd));
        } catch (java.text.ParseException e) {
            c.setTime(new Date());
        }
        return c;
    }

    private static String addDays(String ymd, int days) {
        Calendar c = calendar(ymd);
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
