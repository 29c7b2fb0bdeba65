package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * events.php: the event lists, an event's details, signing up (alone or with family) and the
 * allies a family sign-up can take.
 * Events are catalogue data (section "events": evnt_id, event_name, type open|coach|employer,
 * image, posted_by, start_date, end_date, event_activity, family_status "1" = family sign-up,
 * venue, ev_descp, ev_orgname, ev_orgcon, ev_lati, ev_longi, owner_email = the user whose own
 * event it is, listed under "my events").
 * Table "event_participants": {event_id, user_id (the participant), by_user_id (who signed them
 * up)}; an event is "signed" for each user_id on it and reg_participants counts its records.
 * Reads table "allies" (allies area): {user_id, ally_id, status}, a pair linked either way,
 * status "A" = accepted (assumed; see allyIds).
 */
public class EventsApi {
    static void register(Server s) {
        s.on("events.php", "all_open_events", req -> list(req, "open"));
        s.on("events.php", "coach_events", req -> list(req, "coach"));
        s.on("events.php", "employer_events", req -> list(req, "employer"));
        s.on("events.php", "my_signed_events", req -> list(req, "signed"));
        s.on("events.php", "my_event", req -> list(req, "mine"));
        s.on("events.php", "event_details", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonObject e = event(req.param("event_id"));
            if (e == null) {
                return Server.fail("No such event");
            }
            JsonObject d = row(req, e);
            d.addProperty("tc_posted_by", Store.str(e, "posted_by"));
            d.addProperty("ev_image", Store.str(e, "image"));
            for (String k : new String[]{"venue", "ev_descp", "ev_orgname", "ev_orgcon", "ev_lati", "ev_longi"}) {
                d.addProperty(k, Store.str(e, k));
            }
            d.addProperty("reg_participants", String.valueOf(participants(req.store, Store.str(e, "evnt_id")).size()));
            JsonObject o = Server.ok("Event");
            o.add("data", d);
            return o;
        });
        s.on("events.php", "event_participate", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            String id = req.param("event_id");
            if (event(id) == null) {
                return Server.fail("No such event");
            }
            String me = Store.str(req.user, "id");
            signUp(req.store, id, me, me);
            List<String> allies = allyIds(req.store, me);
            for (String a : req.param("family_ids").split(",")) {
                if (allies.contains(a.trim())) {
                    signUp(req.store, id, a.trim(), me);
                }
            }
            return Server.ok("You have signed up for the event");
        });
        s.on("events.php", "get_ally_list", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            List<String> in = participants(req.store, req.param("event_id"));
            JsonArray data = new JsonArray();
            for (String a : allyIds(req.store, Store.str(req.user, "id"))) {
                for (JsonObject u : req.store.table("users")) {
                    if (Store.str(u, "id").equals(a)) {
                        JsonObject r = new JsonObject();
                        r.addProperty("id", a);
                        r.addProperty("image", Store.str(u, "image"));
                        r.addProperty("name", Store.str(u, "name"));
                        r.addProperty("reg_status", in.contains(a) ? "1" : "0");
                        data.add(r);
                    }
                }
            }
            if (data.size() == 0) {
                return Server.fail("No allies yet");
            }
            JsonObject o = Server.ok("Allies");
            o.add("data", data);
            return o;
        });
    }

    /** The events of a tab as list rows: a catalogue type, "signed" or "mine". */
    private static JsonObject list(Request req, String which) {
        if (req.user == null) {
            return Server.fail("Please sign in again");
        }
        JsonArray data = new JsonArray();
        for (JsonElement el : Store.catalogue("events").getAsJsonArray()) {
            JsonObject e = el.getAsJsonObject();
            JsonObject r = row(req, e);
            boolean take = which.equals("signed") ? Store.str(r, "signed").equals("1")
                    : which.equals("mine") ? Store.str(e, "owner_email").equalsIgnoreCase(Store.str(req.user, "email"))
                    : Store.str(e, "type").equals(which);
            if (take) {
                data.add(r);
            }
        }
        if (data.size() == 0) {
            return Server.fail("No events found");
        }
        JsonObject o = Server.ok("Events");
        o.add("data", data);
        return o;
    }

    /** An event's list fields with the user's sign-up state. */
    private static JsonObject row(Request req, JsonObject e) {
        String id = Store.str(e, "evnt_id");
        boolean signed = participants(req.store, id).contains(Store.str(req.user, "id"));
        JsonObject r = new JsonObject();
        for (String k : new String[]{"evnt_id", "event_name", "image", "posted_by", "start_date", "end_date",
                "event_activity", "family_status"}) {
            r.addProperty(k, Store.str(e, k));
        }
        r.addProperty("signed", signed ? "1" : "0");
        // A family event is signed up for through the family sign-up, which signs up the user too.
        r.addProperty("family_reg_status", signed && Store.str(e, "family_status").equals("1") ? "1" : "0");
        return r;
    }

    private static JsonObject event(String id) {
        for (JsonElement el : Store.catalogue("events").getAsJsonArray()) {
            if (Store.str(el.getAsJsonObject(), "evnt_id").equals(id)) {
                return el.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user ids signed up for an event. */
    private static List<String> participants(Store store, String eventId) {
        List<String> ids = new ArrayList<String>();
        for (JsonObject p : store.table("event_participants")) {
            if (Store.str(p, "event_id").equals(eventId)) {
                ids.add(Store.str(p, "user_id"));
            }
        }
        return ids;
    }

    private static void signUp(Store store, String eventId, String userId, String by) {
        if (participants(store, eventId).contains(userId)) {
            return;
        }
        JsonObject p = new JsonObject();
        p.addProperty("event_id", eventId);
        p.addProperty("user_id", userId);
        p.addProperty("by_user_id", by);
        store.table("event_participants").add(p);
    }

    /** The ids of the user's accepted allies, read from the allies area's table "allies". */
    static List<String> allyIds(Store store, String userId) {
        List<String> ids = new ArrayList<String>();
        for (JsonObject a : store.table("allies")) {
            if (!Store.str(a, "status").equals("A")) {
                continue;
            }
            String other = Store.str(a, "user_id").equals(userId) ? Store.str(a, "ally_id")
                    : Store.str(a, "ally_id").equals(userId) ? Store.str(a, "user_id") : "";
            if (!other.isEmpty() && !ids.contains(other)) {
                ids.add(other);
            }
        }
        return ids;
    }
}
