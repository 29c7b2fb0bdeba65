/*
 * Holds one charity's miles and money totals, read from a JSON object. Unlike the other list types
 * it is not Parcelable, so it cannot be put into a Parcel as-is.
 */
package com.zentavo.zentavo.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class TLCharityWiseMiles {
    public String charity_id;
    public String charity_name;
    public String short_desc;
    public String logo;
    public String miles;
    public String money;

    public TLCharityWiseMiles(JSONObject jobj) throws JSONException {
        // The id comes from the "pk_org_id" key, not "id". Every key must exist or JSONException
        // is thrown.
        charity_id = jobj.getString("pk_org_id");
        charity_name = jobj.getString("name");
        short_desc = jobj.getString("short_desc");
        logo = jobj.getString("logo");
        miles = jobj.getString("miles");
        money = jobj.getString("money");
    }
}
