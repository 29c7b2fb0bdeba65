package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/** user.php: sign-in, sign-up, password reset, profile and push-token endpoints. */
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
