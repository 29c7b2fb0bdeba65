/*
 * Holds one activity's name, type, miles and money as strings read from JSON; image stays null
 * after construction, and a missing key throws JSONException.
 */
package com.zentavo.zentavo.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class TLActivityWiseMiles {

    public String act_name, act_type, miles, money, image;

    public TLActivityWiseMiles(JSONObject jobj) throws JSONException {
        this.act_name = jobj.getString("activity_name");
        this.act_type = jobj.getString("type");
        this.miles = jobj.getString("miles");
        this.money = jobj.getString("money");
    }

}
