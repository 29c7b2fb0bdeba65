package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.List;

/**
 * chat.php get_chat_users and the chat endpoints (path "chat"): messages between the user and
 * its chat contacts, who are its accepted allies (AlliesApi's table "allies", type P) and its
 * connected coaches (CoachApi, type C; they never answer). XMPP ids: a user's is the xmpp_user of
 * its login answer (Store.profile), a coach's "c" + its id (no account: notices to it go nowhere).
 *
 * Table kept here, for other areas to read: "chats": {id, msg_from, msg_to, from_type, to_type
 * (P user | C coach), msg, status P sent | S seen by the receiver, timestamp (seconds)}; ids as text.
 */
public class ChatApi {

    static void register(Server s) {
        s.on("chat.php", "get_chat_users", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonArray data = new JsonArray();
            for (JsonObject c : CoachApi.connected(req.store, req.user)) {
                data.add(contact(req, Store.str(c, "id"), "C", Store.str(c, "name"), Store.str(c, "image"),
                        Store.str(c, "tulasi_coach").equals("1") ? "Tulasi Coach" : "Coach", "c" + Store.str(c, "id")));
            }
            for (JsonObject u : AlliesApi.allies(req.store, req.user)) {
                data.add(contact(req, Store.str(u, "id"), "P", Store.str(u, "name"), Store.str(u, "image"), "Ally",
                        xmpp(req.store, "P", Store.str(u, "id"))));
            }
            JsonObject o = Server.ok("Chat users");
            o.add("data", data);
            return o;
        });
        s.on("chat", "sync_message", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonObject m = save(req, req.param("user_type"), req.param("user_id"), req.param("msg"), "");
            if (m == null) {
                return Server.fail("Not a chat contact");
            }
            JsonObject o = Server.ok("Sent");
            o.addProperty("pk_chat_id", Store.str(m, "id"));
            o.addProperty("id", req.param("id"));
            return o;
        });
        s.on("chat", "sync_message_multi", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonArray data = new JsonArray();
            for (JsonElement e : JsonParser.parseString(req.param("data")).getAsJsonArray()) {
                JsonObject ch = e.getAsJsonObject();
                JsonObject m = save(req, Store.str(ch, "to_type"), Store.str(ch, "msg_to"), Store.str(ch, "msg"),
                        Store.str(ch, "msg_timestamp"));
                if (m != null) {
                    JsonObject r = new JsonObject();
                    r.addProperty("pk_chat_id", Store.str(m, "id"));
                    r.addProperty("id", Store.str(ch, "id"));
                    r.addProperty("msg_to", Store.str(m, "msg_to"));
                    data.add(r);
                }
            }
            JsonObject o = Server.ok("Sent");
            o.add("data", data);
            return o;
        });
        s.on("chat", "get_chat_message", ChatApi::messages);
        s.on("chat", "update_seen", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            long upTo = num(req.param("pk_chat_id"));
            for (JsonObject m : req.store.table("chats")) {
                if (Store.str(m, "msg_to").equals(Store.str(req.user, "id")) && Store.str(m, "to_type").equals("P")
                        && Store.str(m, "msg_from").equals(req.param("from_user_id")) && num(Store.str(m, "id")) <= upTo) {
                    m.addProperty("status", "S");
                }
            }
            return Server.ok("Seen");
        });
        s.on("chat", "get_image", req -> {
            // The notification reads the answer as the sender's picture: the bytes of a user's last
            // upload (AccountApi's table "profile_pics"); coaches have none stored here.
            byte[] pic = null;
            for (JsonObject r : req.store.table("profile_pics")) {
                if (req.param("type").equals("P") && Store.str(r, "user_id").equals(req.param("id"))) {
                    pic = Base64.getDecoder().decode(Store.str(r, "data"));
                }
            }
            return pic != null ? pic : Server.fail("No picture");
        });
    }

    /** A contact row with the count of its messages the user has not seen. */
    private static JsonObject contact(Request req, String id, String type, String name, String image, String title,
                                      String xmpp) {
        int unread = 0;
        for (JsonObject m : req.store.table("chats")) {
            if (Store.str(m, "msg_from").equals(id) && Store.str(m, "from_type").equals(type)
                    && Store.str(m, "msg_to").equals(Store.str(req.user, "id")) && Store.str(m, "status").equals("P")) {
                unread++;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", Integer.parseInt(id));
        r.addProperty("name", name);
        r.addProperty("type_title", title);
        r.addProperty("image", image);
        r.addProperty("xmpp_id", xmpp);
        r.addProperty("type", type);
        r.addProperty("msg_count", unread);
        return r;
    }

    /** Stores a message from the user to a chat contact (null if the receiver is none). */
    private static JsonObject save(Request req, String toType, String to, String msg, String timestamp) {
        boolean contact = false;
        List<JsonObject> peers = toType.equals("C") ? CoachApi.connected(req.store, req.user) : AlliesApi.allies(req.store, req.user);
        for (JsonObject p : peers) {
            contact |= Store.str(p, "id").equals(to);
        }
        if (!contact) {
            return null;
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(req.store.nextId("chats")));
        m.addProperty("msg_from", Store.str(req.user, "id"));
        m.addProperty("msg_to", to);
        m.addProperty("from_type", "P");
        m.addProperty("to_type", toType);
        m.addProperty("msg", msg);
        m.addProperty("status", "P");
        m.addProperty("timestamp", timestamp.isEmpty() ? String.valueOf(System.currentTimeMillis() / 1000) : timestamp);
        req.store.table("chats").add(m);
        return m;
    }

    /**
     * The user's messages, both ways, after max_id; max_id and min_id span what was sent (the
     * request's when nothing is new). name is the sender's, xmpp_user the other side's.
     */
    private static Object messages(Request req) {
        if (req.user == null) {
            return Server.fail("Please sign in again");
        }
        String me = Store.str(req.user, "id");
        long after = num(req.param("max_id")), max = after, min = num(req.param("min_id"));
        JsonArray data = new JsonArray();
        for (JsonObject m : req.store.table("chats")) {
            long id = num(Store.str(m, "id"));
            boolean in = Store.str(m, "msg_to").equals(me) && Store.str(m, "to_type").equals("P");
            boolean out = Store.str(m, "msg_from").equals(me) && Store.str(m, "from_type").equals("P");
            if (id <= after || !in && !out) {
                continue;
            }
            String peerType = in ? Store.str(m, "from_type") : Store.str(m, "to_type");
            String peerId = in ? Store.str(m, "msg_from") : Store.str(m, "msg_to");
            JsonObject sender = Store.str(m, "from_type").equals("C") ? CoachApi.coach(Store.str(m, "msg_from"))
                    : user(req.store, Store.str(m, "msg_from"));
            JsonObject r = new JsonObject();
            r.addProperty("id", Store.str(m, "id"));
            r.addProperty("msg_from", Store.str(m, "msg_from"));
            r.addProperty("msg_to", Store.str(m, "msg_to"));
            r.addProperty("from_type", Store.str(m, "from_type"));
            r.addProperty("name", Store.str(sender, "name"));
            r.addProperty("xmpp_user", xmpp(req.store, peerType, peerId));
            r.addProperty("type", "T");
            r.addProperty("direction", in ? "in" : "out");
            r.addProperty("file", "");
            r.addProperty("msg", Store.str(m, "msg"));
            r.addProperty("status", Store.str(m, "status"));
            r.addProperty("timestamp", Store.str(m, "timestamp"));
            data.add(r);
            max = Math.max(max, id);
            min = min == 0 ? id : Math.min(min, id);
        }
        JsonObject o = Server.ok("Messages");
        o.addProperty("max_id", String.valueOf(max));
        o.addProperty("min_id", String.valueOf(min));
        o.add("data", data);
        return o;
    }

    /** The XMPP user of a user (P) or a coach (C). */
    private static String xmpp(Store store, String type, String id) {
        return type.equals("C") ? "c" + id : Store.str(store.profile(user(store, id)), "xmpp_user");
    }

    private static JsonObject user(Store store, String id) {
        for (JsonObject u : store.table("users")) {
            if (Store.str(u, "id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
