package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * charity.php: the user's donated miles by activity and by charity, and a charity's details.
 * Charities are catalogue data (section "charities": id, name, short_desc, mission, money = the
 * sponsor's dollars per mile, logo, sponsor_id, sponsor_name, sponsor_image,
 * ads [{id, small_image, large_image}], banner_image), the same section get_charity serves.
 * Reads table "runs" (GPS area's sync, the app's local activity rows as uploaded): user_id (the
 * user's id), distance (miles), charity_id ("" or "0" = no charity), name (the activity's name),
 * act_type (assumed names; see donated).
 */
public class CharityApi {
    static void register(Server s) {
        s.on("charity.php", "activity_miles", req -> donated(req, false));
        s.on("charity.php", "charity_miles", req -> donated(req, true));
        s.on("charity.php", "charity_details", req -> {
            JsonObject c = charity(req.param("charity_id"));
            if (c == null) {
                return Server.fail("No such charity");
            }
            JsonObject d = new JsonObject();
            for (String k : new String[]{"logo", "sponsor_image", "name", "mission", "short_desc", "sponsor_name",
                    "money", "banner_image"}) {
                d.addProperty(k, Store.str(c, k));
            }
            JsonObject o = Server.ok("Charity");
            o.add("data", d);
            return o;
        });
    }

    /**
     * The user's runs with a charity, summed by charity or by activity (name and type): miles and
     * the money each charity's rate gives, with the totals.
     */
    private static JsonObject donated(Request req, boolean byCharity) {
        if (req.user == null) {
            return Server.fail("Please sign in again");
        }
        Map<String, JsonObject> rows = new LinkedHashMap<String, JsonObject>();
        double totMiles = 0, totMoney = 0;
        for (JsonObject run : req.store.table("runs")) {
            JsonObject c = charity(Store.str(run, "charity_id"));
            if (c == null || !Store.str(run, "user_id").equals(Store.str(req.user, "id"))) {
                continue;
            }
            double miles = Double.parseDouble(Store.str(run, "distance"));
            double money = miles * Double.parseDouble(Store.str(c, "money"));
            String key = byCharity ? Store.str(c, "id") : Store.str(run, "name") + "|" + Store.str(run, "act_type");
            JsonObject r = rows.get(key);
            if (r == null) {
                r = new JsonObject();
                if (byCharity) {
                    r.addProperty("pk_org_id", Store.str(c, "id"));
                    for (String k : new String[]{"name", "short_desc", "logo"}) {
                        r.addProperty(k, Store.str(c, k));
                    }
                } else {
                    r.addProperty("activity_name", Store.str(run, "name"));
                    r.addProperty("type", Store.str(run, "act_type"));
                }
                r.addProperty("miles", 0.0);
                r.addProperty("money", 0.0);
                rows.put(key, r);
            }
            r.addProperty("miles", r.get("miles").getAsDouble() + miles);
            r.addProperty("money", r.get("money").getAsDouble() + money);
            totMiles += miles;
            totMoney += money;
        }
        JsonArray data = new JsonArray();
        for (JsonObject r : rows.values()) {
            r.addProperty("miles", two(r.get("miles").getAsDouble()));
            r.addProperty("money", two(r.get("money").getAsDouble()));
            data.add(r);
        }
        JsonObject o = Server.ok("Donated miles");
        o.addProperty("tot_mile", two(totMiles));
        o.addProperty("tot_money", two(totMoney));
        o.add("data", data);
        return o;
    }

    private static JsonObject charity(String id) {
        for (JsonElement el : Store.catalogue("charities").getAsJsonArray()) {
            if (Store.str(el.getAsJsonObject(), "id").equals(id)) {
                return el.getAsJsonObject();
            }
        }
        return null;
    }

    private static String two(double d) {
        return String.format(java.util.Locale.US, "%.2f", d);
    }
}
