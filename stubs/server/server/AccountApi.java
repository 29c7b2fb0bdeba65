/*
 * Registers the user.php actions with the server, each one reading request parameters, reading or
 * changing users and table rows in the store, and answering a JSON success or failure.
 * get_profile, wizard_data and profile_pic need a signed-in user. profile_photo answers the
 * picture's raw bytes instead of JSON.
 */
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * user.php: sign-in, sign-up, password reset, profile, profile photo and push-token endpoints.
 * wizard_data stores the sent profile fields on the user under the profile's names: rgs_dob as
 * rgs_age (Y-m-d as sent), rgs_weight_lbs as rgs_wt, rgs_height_cm as rgs_ht, rgs_waist_inch,
 * rgs_hip_inch and rgs_neck_inch as rgs_waist, rgs_hip and rgs_neck (inches), rgs_foodtype
 * (1 veg, 2 non-veg), maritalstatus as rgs_marital (1 married, 2 single) and rgs_race, the
 * position in race_list counted from 0, as race counted from 1 (the profile screen reads it so).
 * Table "profile_pics": {id, user_id, data (the picture, Base64)}; the user's image is the URL of
 * the profile_photo action that answers the picture's bytes.
 */
public class AccountApi {
    static void register(Server s) {
        s.on("user.php", "login", req -> {
            JsonObject u = req.store.userByEmail(req.param("email"));
            if (u == null) {
                return Server.fail("This email is not registered");
            }
            if (!Store.str(u, "password").equals(req.param("password"))) {
                return Server.fail("Wrong password");
            }
            return signIn(req, u, "Login successful");
        });
        s.on("user.php", "register", req -> {
            if (req.store.userByEmail(req.param("email")) != null) {
                return Server.fail("This email is already registered");
            }
            JsonObject u = req.store.addUser(req.param("name"), req.param("email"), req.param("password"));
            return signIn(req, u, "Your account has been created");
        });
        s.on("user.php", "forgot_password", req -> {
            String email = req.param("email");
            JsonObject u = req.store.userByEmail(email);
            if (u == null) {
                return Server.fail(email + " is not registered");
            }
            // Storing this password_resets row is all that happens: no mail is sent here, though
            // the answer says a link was sent.
            JsonObject r = new JsonObject();
            r.addProperty("id", req.store.nextId("password_resets"));
            r.addProperty("user_id", Store.str(u, "id"));
            r.addProperty("email", email);
            r.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            req.store.table("password_resets").add(r);
            return Server.ok("A link to reset your password has been sent to " + email);
        });
        s.on("user.php", "get_profile", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            JsonObject o = Server.ok("Profile");
            o.add("data", req.store.profile(req.user));
            return o;
        });
        s.on("user.php", "wizard_data", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            String[][] fields = {{"rgs_dob", "rgs_age"}, {"rgs_weight_lbs", "rgs_wt"}, {"rgs_height_cm", "rgs_ht"},
                    {"rgs_waist_inch", "rgs_waist"}, {"rgs_hip_inch", "rgs_hip"}, {"rgs_neck_inch", "rgs_neck"},
                    {"rgs_foodtype", "rgs_foodtype"}, {"maritalstatus", "rgs_marital"}};
            for (String[] f : fields) {
                if (req.params.containsKey(f[0])) {
                    req.user.addProperty(f[1], req.param(f[0]));
                }
            }
            if (req.params.containsKey("rgs_race")) {
                req.user.addProperty("race", String.valueOf(Integer.parseInt(req.param("rgs_race")) + 1));
            }
            boolean done = true;
            for (String k : new String[]{"rgs_age", "rgs_wt", "rgs_ht", "rgs_waist", "rgs_foodtype"}) {
                done &= !Store.str(req.user, k).isEmpty();
            }
            req.user.addProperty("wizard_done", done ? "1" : "0");
            JsonObject o = Server.ok("Your profile has been saved");
            o.add("data", req.store.profile(req.user));
            return o;
        });
        s.on("user.php", "profile_pic", req -> {
            if (req.user == null) {
                return Server.fail("Please sign in again");
            }
            byte[] pic;
            try {
                pic = Base64.getMimeDecoder().decode(req.param("rgs_pic"));
            } catch (IllegalArgumentException e) {
                pic = new byte[0];
            }
            if (pic.length == 0) {
                return Server.fail("The picture could not be read");
            }
            JsonObject r = new JsonObject();
            int id = req.store.nextId("profile_pics");
            r.addProperty("id", id);
            r.addProperty("user_id", Store.str(req.user, "id"));
            r.addProperty("data", Base64.getEncoder().encodeToString(pic));
            req.store.table("profile_pics").add(r);
            // The image URL points at this server's own loopback address and port, so
            // profile_photo here serves the picture back.
            String url = "http://127.0.0.1:" + s.port() + "/api/user.php?action=profile_photo&id=" + id;
            req.user.addProperty("image", url);
            JsonObject o = Server.ok("Profile image changed");
            o.addProperty("image", url);
            return o;
        });
        s.on("user.php", "profile_photo", req -> {
            for (JsonObject r : req.store.table("profile_pics")) {
                if (Store.str(r, "id").equals(req.param("id"))) {
                    return Base64.getDecoder().decode(Store.str(r, "data"));
                }
            }
            return Server.fail("No such picture");
        });
        s.on("user.php", "updatereg", req -> {
            boolean found = false;
            for (JsonObject u : req.store.table("users")) {
                if (u == req.user || req.user == null && !req.param("device_id").isEmpty()
                        && Store.str(u, "device_id").equals(req.param("device_id"))) {
                    u.addProperty("registration_id", req.param("registration_id"));
                    found = true;
                }
            }
            return found ? Server.ok("Registration updated") : Server.fail("Unknown device");
        });
    }

    /** Opens a session, keeps the device's ids on the user and answers the profile. */
    private static JsonObject signIn(Request req, JsonObject u, String msg) {
        req.store.newSession(u);
        u.addProperty("device_id", req.param("device_id"));
        u.addProperty("device_type", req.param("device_type"));
        if (!req.param("gcm_id").isEmpty()) {
            u.addProperty("registration_id", req.param("gcm_id"));
        }
        JsonObject o = Server.ok(msg);
        o.add("data", req.store.profile(u));
        return o;
    }
}
