package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * community.php (allies, requests, sharing, relations, wishes), activity.php (invitations and
 * RSVPs) and leaderboard.php; the invite's activity list is RandomApi's get_rand_activity.
 *
 * Tables kept here, for other areas to read:
 * - "allies": one record per pair {id, user_id (who sent the request), ally_id (who got it),
 *   status "R" requested | "A" accepted, user_share / ally_share ("1" = that side shares its health
 *   with the other), user_wishes / ally_wishes and user_motivates / ally_motivates (counts that
 *   side sent), rel_name, rel_by (user id that proposed it), rel_state "" none | "P" proposed |
 *   "A" accepted}. Ids are user ids as text.
 * - "invitations": {id, user_id (sender), activity_id, activity_name, act_image, act_date (Y-m-d as
 *   sent), act_time, venue, venue_lat, venue_long ("--" = no map point), created, invitees:
 *   [{user_id, reply "0" none | "1" yes | "2" no | "3" maybe}]}.
 * - "notifications": {id, user_id (who sees it), type (ALYR ally request, ALRA request accepted,
 *   GWSW get-well wish, RLSR relation request, RLAC relation accepted, AAIN invitation, AAIR
 *   invitation reply), name and image (who acted), title, message, date (Y-m-d H:i:s), extras
 *   (a JSON object as text)}.
 * Catalogue: "random_activities" [{id, name, image, ...}] (shared with the random-activity area),
 * "ally_relations" (the relation names offered).
 * Reads (assumed field names): "activities" and "runs" {user_id, calories, and a date in date,
 * rec_date, created, timestamp or start_time starting "Y-m-d"} for the leaderboard and the health
 * rating; "biomarkers" {user_id, type wt|bp|bg|ch, wt_lbs, bp_sys, bp_dias, bg_bm, ch_ldl} (the
 * app's save fields) for an ally's health strips, the latest record of each type, the weight falling
 * back to the profile's rgs_wt.
 */
public class AlliesApi {
    static final int PAGE = 20;
    static final String[] REPLIES = {"Awaiting reply", "Yes", "No", "Maybe"};

    static void register(Server s) {
        s.on("community.php", "get_allies", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            return page(req, allyRows(req.store, req.user), num(req.param("page")));
        });
        s.on("community.php", "allysearch", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            return page(req, searchRows(req.store, req.user, req.param("search_key")), num(req.param("page")));
        });
        s.on("community.php", "allyaction", AlliesApi::allyAction);
        s.on("activity.php", "invitation_allys_by_activity", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonArray data = new JsonArray();
            for (JsonObject u : allies(req.store, req.user)) {
                JsonObject r = new JsonObject();
                r.addProperty("id", Store.str(u, "id"));
                r.addProperty("image", Store.str(u, "image"));
                r.addProperty("name", Store.str(u, "name"));
                data.add(r);
            }
            return dataStatus(data);
        });
        s.on("activity.php", "save_invitation_allys", AlliesApi::saveInvitation);
        s.on("activity.php", "get_invitation_list", AlliesApi::invitationList);
        s.on("activity.php", "save_invitation_rsvp", AlliesApi::rsvp);
        s.on("leaderboard.php", "get_leaderboard", AlliesApi::leaderboard);
    }

    // ---- allies ----

    /** One action on the pair of the user and friend_id; answers the list named by listtype. */
    private static Object allyAction(Request req) {
        JsonObject me = req.user;
        JsonObject friend = user(req.store, req.param("friend_id"));
        if (me == null) {
            return Server.fail("Please sign in again");
        }
        if (friend == null || friend == me) {
            return Server.fail("Unknown user");
        }
        String myId = Store.str(me, "id"), hisId = Store.str(friend, "id"), name = Store.str(friend, "name");
        JsonObject p = pair(req.store, myId, hisId);
        String mine = p == null ? "" : Store.str(p, "user_id").equals(myId) ? "user" : "ally";
        boolean accepted = p != null && Store.str(p, "status").equals("A");
        boolean relMine = p != null && Store.str(p, "rel_by").equals(myId);
        String relState = p == null ? "" : Store.str(p, "rel_state");
        String action = req.param("action"), msg;
        if (action.equals("send") && p == null) {
            p = new JsonObject();
            p.addProperty("id", req.store.nextId("allies"));
            p.addProperty("user_id", myId);
            p.addProperty("ally_id", hisId);
            p.addProperty("status", "R");
            for (String k : new String[]{"user_share", "ally_share", "user_wishes", "ally_wishes",
                    "user_motivates", "ally_motivates"}) {
                p.addProperty(k, "0");
            }
            p.addProperty("rel_name", "");
            p.addProperty("rel_by", "");
            p.addProperty("rel_state", "");
            req.store.table("allies").add(p);
            notify(req.store, hisId, "ALYR", me, "Ally request", Store.str(me, "name") + " wants to be your ally", "ally_id", myId);
            msg = "Ally request sent to " + name;
        } else if ((action.equals("accept") || action.equals("deny")) && p != null && !accepted && mine.equals("ally")) {
            if (action.equals("accept")) {
                p.addProperty("status", "A");
                notify(req.store, hisId, "ALRA", me, "Ally request accepted", Store.str(me, "name") + " accepted your ally request", "ally_id", myId);
                msg = name + " is now your ally";
            } else {
                req.store.table("allies").remove(p);
                msg = "Ally request denied";
            }
        } else if (action.equals("cancel") && p != null && !accepted && mine.equals("user")) {
            req.store.table("allies").remove(p);
            msg = "Ally request cancelled";
        } else if (!accepted) {
            return Server.fail(name + " is not your ally");
        } else if (action.equals("unally")) {
            req.store.table("allies").remove(p);
            msg = name + " is no longer your ally";
        } else if (action.equals("share") || action.equals("unshare")) {
            p.addProperty(mine + "_share", action.equals("share") ? "1" : "0");
            msg = action.equals("share") ? "Your health is shared with " + name : "You stopped sharing your health with " + name;
        } else if (action.equals("gws") || action.equals("motivate")) {
            String k = mine + (action.equals("gws") ? "_wishes" : "_motivates");
            p.addProperty(k, String.valueOf(num(zero(p, k)) + 1));
            if (action.equals("gws")) {
                notify(req.store, hisId, "GWSW", me, "Get well soon", Store.str(me, "name") + " wishes you get well soon", "ally_id", myId);
            }
            msg = action.equals("gws") ? "Your wish has been sent to " + name : "Your motivation has been sent to " + name;
        } else if (action.equals("setrel") && !req.param("relation").isEmpty()) {
            p.addProperty("rel_name", req.param("relation"));
            p.addProperty("rel_by", myId);
            p.addProperty("rel_state", "P");
            notify(req.store, hisId, "RLSR", me, "Relation request", Store.str(me, "name") + " wants to set your relation as " + req.param("relation"), "ally_id", myId);
            msg = "Relation request sent to " + name;
        } else if ((action.equals("rel_cancel") && relMine || action.equals("rel_deny") && !relMine) && relState.equals("P")) {
            p.addProperty("rel_name", "");
            p.addProperty("rel_by", "");
            p.addProperty("rel_state", "");
            msg = action.equals("rel_cancel") ? "Relation request cancelled" : "Relation request denied";
        } else if (action.equals("rel_accept") && !relMine && relState.equals("P")) {
            p.addProperty("rel_state", "A");
            notify(req.store, hisId, "RLAC", me, "Relation accepted", Store.str(me, "name") + " accepted the relation " + Store.str(p, "rel_name"), "ally_id", myId);
            msg = "Relation accepted";
        } else {
            return Server.fail("This action is not possible now");
        }
        JsonObject o;
        if (req.param("listtype").equals("search")) {
            // The list the search tab shows: the pages before the one it would load next.
            int loaded = Math.max(num(req.param("page")) - 1, 1);
            List<JsonObject> rows = searchRows(req.store, me, req.param("search_key"));
            o = page(req, rows.subList(0, Math.min(rows.size(), loaded * PAGE)), 1);
            o.addProperty("next_page", String.valueOf(loaded + 1));
        } else {
            o = page(req, allyRows(req.store, me), 1);
        }
        o.addProperty("msg", msg);
        return o;
    }

    /** Requests to the user first, then allies, then the user's own requests, each by name. */
    private static List<JsonObject> allyRows(Store store, JsonObject me) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (String status : new String[]{"AR", "C", "CR"}) {
            for (JsonObject u : sortedUsers(store)) {
                if (u != me && status(store, me, u).equals(status)) {
                    rows.add(row(store, me, u));
                }
            }
        }
        return rows;
    }

    /** Everyone but the user whose name or email holds the key (all of them for an empty key). */
    private static List<JsonObject> searchRows(Store store, JsonObject me, String key) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        String k = key.trim().toLowerCase();
        for (JsonObject u : sortedUsers(store)) {
            if (u != me && (Store.str(u, "name").toLowerCase().contains(k) || Store.str(u, "email").toLowerCase().contains(k))) {
                rows.add(row(store, me, u));
            }
        }
        return rows;
    }

    /** Page p of the rows; next_page is p + 1 after a page with rows, else p again. */
    private static JsonObject page(Request req, List<JsonObject> rows, int p) {
        p = Math.max(p, 1);
        JsonArray data = new JsonArray();
        for (int i = (p - 1) * PAGE; i < rows.size() && i < p * PAGE; i++) {
            data.add(rows.get(i));
        }
        JsonObject o = Server.ok("Allies");
        o.add("data", data);
        o.addProperty("next_page", String.valueOf(data.size() > 0 ? p + 1 : p));
        return o;
    }

    /** A community row: who the other user is, the pair's state, sharing, relation and health. */
    private static JsonObject row(Store store, JsonObject me, JsonObject u) {
        String myId = Store.str(me, "id");
        JsonObject p = pair(store, myId, Store.str(u, "id"));
        String mine = p != null && Store.str(p, "user_id").equals(myId) ? "user" : "ally";
        String his = mine.equals("user") ? "ally" : "user";
        JsonObject r = new JsonObject();
        r.addProperty("id", Store.str(u, "id"));
        r.addProperty("username", Store.str(u, "name"));
        r.addProperty("email", Store.str(u, "email"));
        r.addProperty("userimage", Store.str(u, "image"));
        r.addProperty("address", Store.str(u, "address"));
        r.addProperty("rating", String.valueOf(rating(store, Store.str(u, "id"))));
        r.addProperty("ally_status", status(store, me, u));
        r.addProperty("share_status", zero(p, mine + "_share"));
        r.addProperty("share_status_ally", zero(p, his + "_share"));
        r.addProperty("wish_count", zero(p, mine + "_wishes"));
        r.addProperty("motivate_count", zero(p, mine + "_motivates"));
        r.add("health", health(store, u));
        JsonObject rel = new JsonObject();
        String state = p == null ? "" : Store.str(p, "rel_state"), relName = p == null ? "" : Store.str(p, "rel_name");
        boolean relMine = p != null && Store.str(p, "rel_by").equals(myId);
        String code = state.equals("A") ? "CR" : state.equals("P") ? (relMine ? "CL" : "AD") : "SR";
        rel.addProperty("status", code);
        rel.addProperty("rel_name", state.isEmpty() ? "Not set" : relName);
        rel.addProperty("msg", state.equals("A") ? relName : "");
        rel.addProperty("msg2", code.equals("AD") ? Store.str(u, "name") + " wants to set your relation as " + relName : "");
        rel.addProperty("msg3", code.equals("CL") ? "Relation " + relName + " awaits " + Store.str(u, "name")
                : code.equals("AD") ? Store.str(u, "name") + " asks for the relation " + relName : "");
        r.add("rel_status", rel);
        r.add("rel_option", Store.catalogue("ally_relations"));
        return r;
    }

    /** C accepted, AR the other asked the user, CR the user asked the other, NR neither. */
    private static String status(Store store, JsonObject me, JsonObject u) {
        JsonObject p = pair(store, Store.str(me, "id"), Store.str(u, "id"));
        if (p == null) {
            return "NR";
        }
        if (Store.str(p, "status").equals("A")) {
            return "C";
        }
        return Store.str(p, "user_id").equals(Store.str(me, "id")) ? "CR" : "AR";
    }

    /** The "allies" record of two users, either way round, or null. */
    static JsonObject pair(Store store, String a, String b) {
        for (JsonObject p : store.table("allies")) {
            if (Store.str(p, "user_id").equals(a) && Store.str(p, "ally_id").equals(b)
                    || Store.str(p, "user_id").equals(b) && Store.str(p, "ally_id").equals(a)) {
                return p;
            }
        }
        return null;
    }

    /** The user's accepted allies, by name. */
    static List<JsonObject> allies(Store store, JsonObject me) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject u : sortedUsers(store)) {
            if (u != me && status(store, me, u).equals("C")) {
                list.add(u);
            }
        }
        return list;
    }

    /**
     * Health strips {wt, bp, bg, ch: {color green|orange|red|grey, msg2}} from the user's latest
     * biomarker records (the weight from the profile when none).
     */
    private static JsonObject health(Store store, JsonObject u) {
        JsonObject h = new JsonObject();
        JsonObject wt = latest(store, u, "wt");
        double lbs = dbl(wt != null ? Store.str(wt, "wt_lbs") : Store.str(u, "rgs_wt"));
        double inch = dbl(Store.str(u, "rgs_ht")) / 2.54;
        double bmi = inch > 0 ? 703 * lbs / (inch * inch) : 0;
        h.add("wt", lbs <= 0 ? strip("grey", "No reading yet") : strip(bmi <= 0 ? "grey" : bmi >= 18.5 && bmi < 25 ? "green"
                : bmi < 30 && bmi >= 18.5 ? "orange" : "red", Math.round(lbs) + " lbs" + (bmi > 0 ? ", BMI " + Math.round(bmi) : "")));
        JsonObject bp = latest(store, u, "bp");
        double sys = bp == null ? 0 : dbl(Store.str(bp, "bp_sys")), dia = bp == null ? 0 : dbl(Store.str(bp, "bp_dias"));
        h.add("bp", bp == null ? strip("grey", "No reading yet") : strip(sys < 120 && dia < 80 ? "green"
                : sys < 140 && dia < 90 ? "orange" : "red", Math.round(sys) + "/" + Math.round(dia) + " mmHg"));
        JsonObject bg = latest(store, u, "bg");
        double fast = bg == null ? 0 : dbl(Store.str(bg, "bg_bm"));
        h.add("bg", bg == null ? strip("grey", "No reading yet") : strip(fast < 100 ? "green" : fast < 126 ? "orange" : "red",
                "Fasting " + Math.round(fast) + " mg/dL"));
        JsonObject ch = latest(store, u, "ch");
        double ldl = ch == null ? 0 : dbl(Store.str(ch, "ch_ldl"));
        h.add("ch", ch == null ? strip("grey", "No reading yet") : strip(ldl < 100 ? "green" : ldl < 160 ? "orange" : "red",
                "LDL " + Math.round(ldl) + " mg/dL"));
        return h;
    }

    private static JsonObject latest(Store store, JsonObject u, String type) {
        JsonObject last = null;
        for (JsonObject b : store.table("biomarkers")) {
            if (Store.str(b, "user_id").equals(Store.str(u, "id")) && Store.str(b, "type").equals(type)) {
                last = b;
            }
        }
        return last;
    }

    private static JsonObject strip(String color, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("color", color);
        o.addProperty("msg2", msg);
        return o;
    }

    // ---- invitations ----

    private static Object saveInvitation(Request req) {
        if (req.user == null) {
            return Server.fail("Please sign in again");
        }
        JsonObject act = null;
        for (JsonElement e : Store.catalogue("random_activities").getAsJsonArray()) {
            if (Store.str(e.getAsJsonObject(), "id").equals(req.param("activity_id"))) {
                act = e.getAsJsonObject();
            }
        }
        List<JsonObject> mine = allies(req.store, req.user);
        JsonArray invitees = new JsonArray();
        Set<String> seen = new HashSet<String>();
        for (String id : req.param("ally_ids").split(",")) {
            JsonObject u = user(req.store, id.trim());
            if (u != null && mine.contains(u) && seen.add(id.trim())) {
                JsonObject i = new JsonObject();
                i.addProperty("user_id", id.trim());
                i.addProperty("reply", "0");
                invitees.add(i);
            }
        }
        if (act == null || invitees.size() == 0 || req.param("act_date").isEmpty() || req.param("act_time").isEmpty()
                || req.param("venue").isEmpty()) {
            return Server.fail("Choose an activity, a date, a time, a venue and your allies");
        }
        JsonObject inv = new JsonObject();
        inv.addProperty("id", req.store.nextId("invitations"));
        inv.addProperty("user_id", Store.str(req.user, "id"));
        inv.addProperty("activity_id", Store.str(act, "id"));
        inv.addProperty("activity_name", Store.str(act, "name"));
        inv.addProperty("act_image", Store.str(act, "image"));
        for (String k : new String[]{"act_date", "act_time", "venue", "venue_lat", "venue_long"}) {
            inv.addProperty(k, req.param(k));
        }
        inv.addProperty("created", now());
        inv.add("invitees", invitees);
        req.store.table("invitations").add(inv);
        for (JsonElement e : invitees) {
            notify(req.store, Store.str(e.getAsJsonObject(), "user_id"), "AAIN", req.user, "Activity invitation",
                    Store.str(req.user, "name") + " invited you to " + Store.str(act, "name") + " on " + req.param("act_date")
                            + " at " + req.param("venue"), "invite_id", Store.str(inv, "id"));
        }
        return Server.ok("Invitation has been sent");
    }

    /** Invitations to the user ("in") and from the user ("out"), upcoming ones for type C, by date. */
    private static Object invitationList(Request req) {
        if (req.user == null) {
            return Server.fail("Please sign in again");
        }
        String myId = Store.str(req.user, "id"), today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<JsonObject> invs = new ArrayList<JsonObject>();
        for (JsonObject inv : req.store.table("invitations")) {
            if ((!req.param("type").equals("C") || ymd(Store.str(inv, "act_date")).compareTo(today) >= 0)
                    && (Store.str(inv, "user_id").equals(myId) || reply(inv, myId) != null)) {
                invs.add(inv);
            }
        }
        Collections.sort(invs, (a, b) -> ymd(Store.str(a, "act_date")).compareTo(ymd(Store.str(b, "act_date"))));
        JsonArray data = new JsonArray();
        for (JsonObject inv : invs) {
            boolean in = !Store.str(inv, "user_id").equals(myId);
            JsonObject r = new JsonObject();
            r.addProperty("invite_id", Store.str(inv, "id"));
            r.addProperty("activity_id", Store.str(inv, "activity_id"));
            r.addProperty("name", Store.str(inv, "activity_name"));
            r.addProperty("venue", Store.str(inv, "venue"));
            // "--" (no map point) reads as no coordinates
            r.addProperty("venue_lat", Store.str(inv, "venue_lat").equals("--") ? "" : Store.str(inv, "venue_lat"));
            r.addProperty("venue_long", Store.str(inv, "venue_long").equals("--") ? "" : Store.str(inv, "venue_long"));
            r.addProperty("activity_date", Store.str(inv, "act_date"));
            r.addProperty("activity_time", Store.str(inv, "act_time"));
            r.addProperty("type", in ? "in" : "out");
            r.addProperty("act_image", Store.str(inv, "act_image"));
            String my = in ? Store.str(reply(inv, myId), "reply") : "0";
            r.addProperty("reply_status", my);
            r.addProperty("reply_text", REPLIES[num(my)]);
            JsonObject sender = user(req.store, Store.str(inv, "user_id"));
            r.addProperty("invited_by", sender == null ? "" : Store.str(sender, "name"));
            JsonArray allys = new JsonArray();
            for (JsonElement e : inv.getAsJsonArray("invitees")) {
                JsonObject u = user(req.store, Store.str(e.getAsJsonObject(), "user_id"));
                String rep = Store.str(e.getAsJsonObject(), "reply");
                JsonObject a = new JsonObject();
                a.addProperty("ally_name", u == null ? "" : Store.str(u, "name"));
                a.addProperty("image", u == null ? "" : Store.str(u, "image"));
                a.addProperty("reply_status", rep);
                a.addProperty("reply_text", REPLIES[num(rep)]);
                allys.add(a);
            }
            r.add("allys", allys);
            data.add(r);
        }
        return dataStatus(data);
    }

    private static Object rsvp(Request req) {
        if (req.user == null) {
            return Server.fail("Please sign in again");
        }
        String myId = Store.str(req.user, "id"), reply = req.param("reply");
        for (JsonObject inv : req.store.table("invitations")) {
            JsonObject mine = reply(inv, myId);
            if (Store.str(inv, "id").equals(req.param("invite_id")) && mine != null) {
                if (!reply.equals("1") && !reply.equals("2") && !reply.equals("3")) {
                    return Server.fail("Reply Yes, No or Maybe");
                }
                mine.addProperty("reply", reply);
                notify(req.store, Store.str(inv, "user_id"), "AAIR", req.user, "Invitation reply",
                        Store.str(req.user, "name") + " replied " + REPLIES[num(reply)] + " to your invitation for "
                                + Store.str(inv, "activity_name"), "invite_id", Store.str(inv, "id"));
                return Server.ok("Your response has been saved");
            }
        }
        return Server.fail("Unknown invitation");
    }

    /** The invitee entry of a user in an invitation, or null. */
    private static JsonObject reply(JsonObject inv, String userId) {
        for (JsonElement e : inv.getAsJsonArray("invitees")) {
            if (Store.str(e.getAsJsonObject(), "user_id").equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** "2025-1-3" as "2025-01-03", so dates sort as text. */
    private static String ymd(String d) {
        String[] a = d.split("-");
        return a.length < 3 ? d : String.format("%s-%02d-%02d", a[0], num(a[1]), num(a[2]));
    }

    // ---- leaderboard ----

    /**
     * The user and the user's allies ranked by the calories of their records saved in the last 7
     * days, then by health rating, then by name; 20 rows a page, page = the next page to ask for.
     */
    private static Object leaderboard(Request req) {
        if (req.user == null) {
            return Server.fail("Please sign in again");
        }
        List<JsonObject> people = allies(req.store, req.user);
        people.add(0, req.user);
        final Store st = req.store;
        Collections.sort(people, (a, b) -> {
            int c = Double.compare(weekCalories(st, Store.str(b, "id")), weekCalories(st, Store.str(a, "id")));
            c = c != 0 ? c : Integer.compare(rating(st, Store.str(b, "id")), rating(st, Store.str(a, "id")));
            return c != 0 ? c : Store.str(a, "name").compareToIgnoreCase(Store.str(b, "name"));
        });
        int p = Math.max(num(req.param("page")), 1);
        JsonArray data = new JsonArray();
        for (int i = (p - 1) * PAGE; i < people.size() && i < p * PAGE; i++) {
            JsonObject u = people.get(i), r = new JsonObject();
            boolean self = u == req.user;
            JsonObject pr = self ? null : pair(st, Store.str(req.user, "id"), Store.str(u, "id"));
            r.addProperty("rgs_id", Store.str(u, "id"));
            r.addProperty("name", Store.str(u, "name"));
            r.addProperty("utype", self ? "self" : "ally");
            r.addProperty("relation", self ? "You" : pr != null && Store.str(pr, "rel_state").equals("A") ? Store.str(pr, "rel_name") : "Ally");
            r.addProperty("rgs_gender", Store.str(u, "rgs_gender"));
            r.addProperty("image", Store.str(u, "image"));
            r.addProperty("health_rating", String.valueOf(rating(st, Store.str(u, "id"))));
            r.addProperty("pos", String.valueOf(i + 1));
            data.add(r);
        }
        JsonObject o = Server.ok("Leaderboard");
        o.add("data", data);
        o.addProperty("page", p + 1);
        return o;
    }

    /** The health rating 0-5: the days of the last 7 with a saved activity or run. */
    static int rating(Store store, String userId) {
        Set<String> days = new HashSet<String>();
        for (JsonObject rec : recentRecords(store, userId)) {
            days.add(recordDate(rec));
        }
        return Math.min(5, days.size());
    }

    private static double weekCalories(Store store, String userId) {
        double cal = 0;
        for (JsonObject rec : recentRecords(store, userId)) {
            cal += dbl(Store.str(rec, "calories"));
        }
        return cal;
    }

    /** The user's "activities" and "runs" dated within the last 7 days (today included). */
    private static List<JsonObject> recentRecords(Store store, String userId) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -6);
        String from = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (String t : new String[]{"activities", "runs"}) {
            for (JsonObject rec : store.table(t)) {
                String d = recordDate(rec);
                if (Store.str(rec, "user_id").equals(userId) && !d.isEmpty() && d.compareTo(from) >= 0) {
                    list.add(rec);
                }
            }
        }
        return list;
    }

    /** The Y-m-d a record was saved for, "" when it has none. */
    private static String recordDate(JsonObject rec) {
        for (String k : new String[]{"date", "rec_date", "created", "timestamp", "start_time"}) {
            String d = Store.str(rec, k);
            if (d.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
                return ymd(d.split("[ T]")[0]);
            }
        }
        return "";
    }

    // ---- shared ----

    /** Adds a notification for userId about what the user "by" did. */
    static void notify(Store store, String userId, String type, JsonObject by, String title, String message,
                       String extraKey, String extraValue) {
        JsonObject n = new JsonObject();
        n.addProperty("id", store.nextId("notifications"));
        n.addProperty("user_id", userId);
        n.addProperty("type", type);
        n.addProperty("name", Store.str(by, "name"));
        n.addProperty("image", Store.str(by, "image"));
        n.addProperty("title", title);
        n.addProperty("message", message);
        n.addProperty("date", now());
        JsonObject extras = new JsonObject();
        extras.addProperty(extraKey, extraValue);
        n.addProperty("extras", extras.toString());
        store.table("notifications").add(n);
    }

    /** {data_status "1", data} or data_status "0" when the list is empty. */
    private static JsonObject dataStatus(JsonArray data) {
        JsonObject o = Server.ok(data.size() > 0 ? "Found" : "Nothing found");
        o.addProperty("data_status", data.size() > 0 ? "1" : "0");
        o.add("data", data);
        return o;
    }

    private static JsonObject user(Store store, String id) {
        for (JsonObject u : store.table("users")) {
            if (Store.str(u, "id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    private static List<JsonObject> sortedUsers(Store store) {
        List<JsonObject> list = new ArrayList<JsonObject>(store.table("users"));
        Collections.sort(list, (a, b) -> Store.str(a, "name").compareToIgnoreCase(Store.str(b, "name")));
        return list;
    }

    /** A flag or count of a pair, "0" when there is no pair or no value. */
    private static String zero(JsonObject p, String key) {
        String v = p == null ? "" : Store.str(p, key);
        return v.isEmpty() ? "0" : v;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
