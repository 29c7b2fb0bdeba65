/*
 * Holds one notification entry read field by field from a JSON object. It is not Parcelable, so it
 * lives only where it was built.
 */
package com.zentavo.zentavo.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class TLNotificationList {

    public String id;
    public String type;
    public String name;
    public String image;
    public String title;
    public String message;
    public String date;
    public String extras;

    /**
     * All eight keys are required, and the first absent one throws JSONException, so no partly
     * filled entry is created.
     */
    public TLNotificationList(JSONObject jobj) throws JSONException {
        this.id = jobj.getString("id");
        this.type = jobj.getString("type");
        this.name = jobj.getString("name");
        this.image = jobj.getString("image");
        this.title = jobj.getString("title");
        this.message = jobj.getString("message");
        this.date = jobj.getString("date");
        this.extras = jobj.getString("extras");

    }

}
