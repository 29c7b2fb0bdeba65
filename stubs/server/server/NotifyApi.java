package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * notifications.php (the user's notifications, their unread count, health tips) and tulasi.php
 * (Tulasi points and premium bought with them).
 *
 * Table "notifications", written by the areas whose actions notify someone (AlliesApi.notify):
 * {id (store.nextId("notifications")), user_id (who sees it, as text), type (the app's ntype code:
 * ALYR, AAIN, UECN, ...), name and image (who or what it is about, "" when none), title, message,
 * date (Y-m-d H:i:s), extras (a JSON object as text: the keys the app's routing of that type
 * reads), read ("1" once the user opened the list; absent or "0" = unread)}. Listed newest first,
 * PAGE_SIZE a page; the count is of the unread ones.
 * Tips are catalogue section "tips" [{id, title, image, description (HTML), date}].
 *
 * Tulasi points: every record of the user in tables "activities" (saved exercises) and "runs"
 * (synced GPS runs), matched on user_id, earns POINTS_PER_RECORD points, all redeemable at once
 * (non_valid is "0"). Table "tulasi_subscriptions": {id, user_id, plan_id, tulasi (points paid),
 * start_date, end_date (Y-m-d), pkg_renew_status}; redeemed = the points paid, balance = earned -
 * redeemed. The plan is catalogue section "tulasi_plan" {plan_id, tulasi (price), duration
 * (months)}. save_subscription adds a plan only when none is running and the balance covers the
 * price; featured_status is "1" while a plan runs (Store.featured).
 */
public class NotifyApi {
    static final int PAGE_SIZE = 10;
    static final int POINTS_PER_RECORD = 10;

    static void register(Server s) {
        s.on("notifications.php", "get_allnotifications", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject n : req.store.table("notifications")) {
                if (Store.str(n, "user_id").equals(Store.str(req.user, "id"))) {
                    mine.add(n);
                }
            }
            Collections.reverse(mine);
            int page = req.param("page").isEmpty() ? 1 : Integer.parseInt(req.param("page"));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
                JsonObject n = mine.get(i);
                JsonObject row = new JsonObject();
                for (String k : new String[]{"id", "type", "name", "image", "title", "message", "date", "extras"}) {
                    row.addProperty(k, Store.str(n, k));
                }
                data.add(row);
            }
            JsonObject o = Server.ok(data.size() > 0 ? "Notifications" : "No more notifications");
            o.add("data", data);
            o.addProperty("page", data.size() > 0 ? page + 1 : page);
            return o;
        });
        s.on("notifications.php", "get_notification_count", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonObject o = Server.ok("Unread notifications");
            o.addProperty("count", String.valueOf(unread(req, false)));
            return o;
        });
        s.on("notifications.php", "update_notification_count", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            unread(req, true);
            JsonObject o = Server.ok("Notifications read");
            o.addProperty("count", "0");
            return o;
        });
        s.on("notifications.php", "get_all_tips", req -> {
            JsonArray tips = Store.catalogue("tips").getAsJsonArray();
            int page = req.param("page").isEmpty() ? 1 : Integer.parseInt(req.param("page"));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(tips.size(), page * PAGE_SIZE); i++) {
                data.add(tips.get(i));
            }
            JsonObject o = Server.ok("Tips");
            o.add("data", data);
            return o;
        });
        s.on("tulasi.php", "get_tulasi", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonObject plan = Store.catalogue("tulasi_plan").getAsJsonObject();
            int earned = earned(req), redeemed = 0;
            JsonObject last = null;
            for (JsonObject sub : subscriptions(req)) {
                redeemed += Integer.parseInt(Store.str(sub, "tulasi"));
                last = sub;
            }
            JsonObject d = new JsonObject();
            d.addProperty("tot_earned", String.valueOf(earned));
            d.addProperty("redem", String.valueOf(redeemed));
            d.addProperty("balance", String.valueOf(earned - redeemed));
            d.addProperty("valid", String.valueOf(earned - redeemed));
            d.addProperty("non_valid", "0");
            d.addProperty("plan_id", Store.str(plan, "plan_id"));
            d.addProperty("tulasi", Store.str(plan, "tulasi"));
            d.addProperty("duration", Store.str(plan, "duration"));
            d.addProperty("end_date", last == null ? "" : Store.str(last, "end_date"));
            d.addProperty("plan_status", Store.running(last) ? "1" : "0");
            d.addProperty("pkg_renew_status", last == null ? "0" : Store.str(last, "pkg_renew_status"));
            d.addProperty("sub_status", last == null ? "0" : "1");
            JsonObject o = Server.ok("Tulasi points");
            o.add("data", d);
            return o;
        });
        s.on("tulasi.php", "save_subscription", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonObject plan = Store.catalogue("tulasi_plan").getAsJsonObject();
            if (!Store.str(plan, "plan_id").equals(req.param("plan_id"))) {
                return Server.fail("No such plan");
            }
            List<JsonObject> subs = subscriptions(req);
            int balance = earned(req);
            for (JsonObject sub : subs) {
                balance -= Integer.parseInt(Store.str(sub, "tulasi"));
            }
            if (!subs.isEmpty() && Store.running(subs.get(subs.size() - 1))) {
                return Server.fail("Your subscription is already active");
            }
            int price = Integer.parseInt(Store.str(plan, "tulasi"));
            if (balance < price) {
                return Server.fail("You need " + price + " Tulasi points; your balance is " + balance);
            }
            SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
            Calendar end = Calendar.getInstance();
            end.add(Calendar.MONTH, Integer.parseInt(Store.str(plan, "duration")));
            JsonObject sub = new JsonObject();
            sub.addProperty("id", req.store.nextId("tulasi_subscriptions"));
            sub.addProperty("user_id", Store.str(req.user, "id"));
            sub.addProperty("plan_id", Store.str(plan, "plan_id"));
            sub.addProperty("tulasi", String.valueOf(price));
            sub.addProperty("start_date", ymd.format(new Date()));
            sub.addProperty("end_date", ymd.format(end.getTime()));
            sub.addProperty("pkg_renew_status", req.param("pkg_renew_status").equals("1") ? "1" : "0");
            req.store.table("tulasi_subscriptions").add(sub);
            JsonObject o = Server.ok("Your premium subscription is active");
            o.addProperty("featured_status", req.store.featured(req.user));
            return o;
        });
    }

    /** How many of the user's notifications are unread; markRead marks them all read. */
    private static int unread(Request req, boolean markRead) {
        int count = 0;
        for (JsonObject n : req.store.table("notifications")) {
            if (Store.str(n, "user_id").equals(Store.str(req.user, "id")) && !Store.str(n, "read").equals("1")) {
                count++;
                if (markRead) {
                    n.addProperty("read", "1");
                }
            }
        }
        return count;
    }

    private static int earned(Request req) {
        int records = 0;
        for (String table : new String[]{"activities", "runs"}) {
            for (JsonObject r : req.store.table(table)) {
                if (Store.str(r, "user_id").equals(Store.str(req.user, "id"))) {
                    records++;
                }
            }
        }
        return records * POINTS_PER_RECORD;
    }

    /** The user's subscriptions, oldest first. */
    private static List<JsonObject> subscriptions(Request req) {
        List<JsonObject> subs = new ArrayList<JsonObject>();
        for (JsonObject sub : req.store.table("tulasi_subscriptions")) {
            if (Store.str(sub, "user_id").equals(Store.str(req.user, "id"))) {
                subs.add(sub);
            }
        }
        return subs;
    }
}
