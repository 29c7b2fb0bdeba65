/*
 * Represents one ally read from JSON, with isSelected set when its id appears in a comma-separated
 * list of chosen ids.
 */
package com.zentavo.zentavo.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class TLAllyList {

    public String ally_id, ally_name, ally_image;
    public boolean isSelected = false;
    private static final long serialVersionUID = 1L;

    /**
     * @return the itemId
     */
    public String getItemId() {
        return ally_id;
    }

    public TLAllyList(JSONObject jobj, String selected_ids) throws JSONException {
        this.ally_id = jobj.getString("id");
        this.ally_image = jobj.getString("image");
        this.ally_name = jobj.getString("name");
        this.isSelected = checkSelected(this.ally_id, selected_ids);

    }

    /**
     * Splits on commas and compares each part to id ignoring case; empty input gives false, and
     * parts are not trimmed, so "2, 4" matches " 4" but not "4". Example: id "4" with "2,4,9"
     * gives true.
     */
    public boolean checkSelected(String id, String selected_ids) {
        boolean found = false;
        if (selected_ids.isEmpty() || selected_ids.equalsIgnoreCase("")) {
            return false;
        }

        String[] list = selected_ids.split(",");
        for (int i = 0; i < list.length; i++) {
            if (list[i].toString().equalsIgnoreCase(id)) {
                found = true;
                break;
            }
        }
        return found;
    }
}
