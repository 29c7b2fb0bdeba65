/*
 * Holds one tip read from a JSON object as id, title, image, description and date strings. The
 * constructor throws JSONException if any of these five keys is missing.
 */
package com.zentavo.zentavo.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class TLTipOfDayList {
    public String id;
    public String title;
    public String image;
    public String description;
    public String date;

    public TLTipOfDayList(JSONObject jobj) throws JSONException {
        this.id = jobj.getString("id");
        this.title = jobj.getString("title");
        this.image = jobj.getString("image");
        this.description = jobj.getString("description");
        this.date = jobj.getString("date");
    }
}
