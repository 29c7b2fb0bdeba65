package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server's in-memory state. Users are the records of table("users"), each a JsonObject with
 * id, email, password, name, reg_id and the profile keys; other areas keep their records in their
 * own tables. Handlers run locked on the Store, so it needs no locking of its own.
 */
public class Store {
    /** Neutral values standing in for a profile's missing weight (lbs), height (cm) and age. */
    private static final double DEFAULT_CM = 170, DEFAULT_AGE = 30;
    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};
    private static JsonObject catalogue;
    /** Tells this start's chat accounts from those a running chat server kept from an earlier one. */
    private static final String START = Long.toString(System.currentTimeMillis(), 36);

    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private final Map<String, Integer> ids = new HashMap<String, Integer>();
    private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();

    /** The records of a table, created empty on first use. */
    public List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<JsonObject>();
            tables.put(name, t);
        }
        return t;
    }

    /** The next id of a table: 1, 2, 3... */
    public int nextId(String table) {
        Integer id = ids.get(table);
        id = id == null ? 1 : id + 1;
        ids.put(table, id);
        return id;
    }

    /** A new user with an empty profile, added to table("users"). */
    public JsonObject addUser(String name, String email, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId("users"));
        u.addProperty("email", email);
        u.addProperty("password", password);
        u.addProperty("name", name);
        for (String k : new String[]{"image", "rgs_age", "rgs_gender", "rgs_wt", "rgs_ht", "rgs_waist",
                "rgs_hip", "rgs_neck", "rgs_foodtype", "rgs_marital", "race"}) {
            u.addProperty(k, "");
        }
        u.addProperty("rgs_marital", "0"); // "0" is "not given" to the profile screen; "" would show Single
        u.addProperty("charity_status", "1");
        u.addProperty("subscription", "0");
        u.addProperty("xmpp_password", UUID.randomUUID().toString().substring(0, 8));
        u.addProperty("wizard_done", "0");
        table("users").add(u);
        return u;
    }

    /** Premium ("1") while one of the user's Tulasi subscriptions runs to today or later, else "0". */
    public String featured(JsonObject u) {
        for (JsonObject sub : table("tulasi_subscriptions")) {
            if (str(sub, "user_id").equals(str(u, "id")) && running(sub)) {
                return "1";
            }
        }
        return "0";
    }

    /** Whether a Tulasi subscription runs today (its end date is not past). */
    static boolean running(JsonObject sub) {
        return sub != null && str(sub, "end_date").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0;
    }

    public JsonObject userByEmail(String email) {
        for (JsonObject u : table("users")) {
            if (str(u, "email").equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** The user a reg_id belongs to, or null. */
    public JsonObject userBySession(String regId) {
        return sessions.get(regId);
    }

    /** Opens a session for the user; its token becomes the user's reg_id. */
    public String newSession(JsonObject user) {
        String regId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(regId, user);
        user.addProperty("reg_id", regId);
        return regId;
    }

    /**
     * The profile keys the app stores, computed from the user: bmr once the weight is known
     * (missing height and age taken as the neutral defaults above), featured_status from the
     * user's Tulasi subscriptions.
     */
    public JsonObject profile(JsonObject u) {
        JsonObject p = new JsonObject();
        String id = str(u, "id");
        p.addProperty("reg_id", str(u, "reg_id"));
        p.addProperty("rgs_id", id);
        p.addProperty("name", str(u, "name"));
        p.addProperty("rgs_name", str(u, "name"));
        p.addProperty("rgs_email", str(u, "email"));
        for (String k : new String[]{"image", "rgs_age", "rgs_gender", "rgs_ht", "rgs_waist", "rgs_hip",
                "rgs_neck", "rgs_foodtype", "rgs_marital", "race", "charity_status",
                "subscription", "xmpp_password", "wizard_done"}) {
            p.addProperty(k, str(u, k));
        }
        p.addProperty("featured_status", featured(u));
        int[] dob = date(str(u, "rgs_age"));
        p.addProperty("dob_print", dob == null ? "" : dob[2] + " " + MONTHS[dob[1] - 1] + ", " + dob[0]);
        String wt = str(u, "rgs_wt");
        p.addProperty("rgs_wt", wt);
        double age = DEFAULT_AGE;
        if (dob != null) {
            Calendar born = Calendar.getInstance();
            born.set(dob[0], dob[1] - 1, dob[2]);
            age = (System.currentTimeMillis() - born.getTimeInMillis()) / (365.25 * 24 * 3600 * 1000);
        }
        // Mifflin-St Jeor; an unknown gender takes the midpoint of the male (+5) and female (-161) terms.
        String gender = str(u, "rgs_gender");
        double s = gender.equalsIgnoreCase("Male") ? 5 : gender.equalsIgnoreCase("Female") ? -161 : -78;
        double bmr = 10 * num(wt, 0) * 0.453592 + 6.25 * num(str(u, "rgs_ht"), DEFAULT_CM) - 5 * age + s;
        p.addProperty("bmr", wt.isEmpty() ? "" : String.valueOf(Math.round(bmr)));
        p.addProperty("race_list", catalogue("races").toString());
        p.addProperty("share_text", catalogue("share_text").getAsString());
        p.addProperty("xmpp_user", "u" + id + "s" + START);
        return p;
    }

    /** A section of stubs/server/catalogue.json (read from the working directory), as a copy. */
    public static synchronized JsonElement catalogue(String section) {
        if (catalogue == null) {
            try (Reader r = new InputStreamReader(new FileInputStream("stubs/server/catalogue.json"), "UTF-8")) {
                catalogue = JsonParser.parseReader(r).getAsJsonObject();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return catalogue.get(section).deepCopy();
    }

    /** A field as text, "" when absent or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(String s, double dflt) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** {year, month, day} of a "Y-m-d" date, or null when there is none. */
    private static int[] date(String ymd) {
        String[] a = ymd.split("-");
        try {
            int[] d = {Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2])};
            return d[0] > 0 && d[1] >= 1 && d[1] <= 12 ? d : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
