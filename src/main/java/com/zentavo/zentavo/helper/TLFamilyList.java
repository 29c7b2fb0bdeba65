/*
 * Holds one family member entry and derives its selected and enabled flags from the registration
 * status text in the JSON.
 */
package com.zentavo.zentavo.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class TLFamilyList {

    private static final long serialVersionUID = 1L;
    public boolean isSelected = false;
    public boolean isEnabled = false;
    public String ally_id;
    public String ally_image;
    public String ally_name;

    public TLFamilyList(JSONObject jobj) throws JSONException {
            ally_id = jobj.getString("id");
            ally_image = jobj.getString("image");
            ally_name = jobj.getString("name");
            // Compared case-insensitively. For "0", isSelected is false and isEnabled is true. For
            // "1", isSelected is true and isEnabled is false. Any other value sets both to true.
            isSelected = !jobj.getString("reg_status").equalsIgnoreCase("0");
            isEnabled = !jobj.getString("reg_status").equalsIgnoreCase("1");
        }

    public String getItemId() {
        return ally_id;
    }
}
