/*
 * Holds one subscription plan's id, title, duration and price as strings read from a JSON object.
 * Any missing key makes the constructor throw JSONException.
 */
package com.zentavo.zentavo.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class TLSubPlans {
    public String plan_id, plan_title,duration,price;

    public TLSubPlans(JSONObject jobj) throws JSONException {
        this.plan_id = jobj.getString("id");
        this.plan_title = jobj.getString("title");
        this.duration=jobj.getString("duration");
        this.price = jobj.getString("price");
    }
}
