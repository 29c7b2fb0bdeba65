package server;

import com.google.gson.JsonObject;

import java.util.Map;

/** One call: its form and query parameters (without action) and the user its reg_id names. */
public class Request {
    public final Store store;
    public final Map<String, String> params;
    /** The signed-in user named by reg_id, or null. */
    public final JsonObject user;

    Request(Store store, Map<String, String> params) {
        this.store = store;
        this.params = params;
        this.user = store.userBySession(param("reg_id"));
    }

    /** The parameter's value, "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }
}
