/*
 * Holds one event entry as ten string fields read from a JSON object, including sign-up and family
 * registration flags. It is not Parcelable.
 */
package com.zentavo.zentavo.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class TLEventList {
    public String evnt_id;
    public String event_name;
    public String image;
    public String posted_by;
    public String start_date;
    public String end_date;
    public String event_activity;
    public String signed;
    public String family_status;
    public String family_reg_status;

    /**
     * Returns the event id read from "evnt_id".
     */
    public String getItemId() {
        return evnt_id;
    }

    /**
     * All ten keys are required, and a missing one throws JSONException.
     */
    public TLEventList(JSONObject jobj) throws JSONException {
        evnt_id = jobj.getString("evnt_id");
        event_name = jobj.getString("event_name");
        image = jobj.getString("image");
        posted_by = jobj.getString("posted_by");
        start_date = jobj.getString("start_date");
        end_date = jobj.getString("end_date");
        event_activity = jobj.getString("event_activity");
        signed = jobj.getString("signed");
        family_status = jobj.getString("family_status");
        family_reg_status = jobj.getString("family_reg_status");
    }
}
