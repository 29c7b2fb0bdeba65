/*
 * Holds one recipe entry read from a JSON object. name, image, rserving, type, view and strip keep
 * their key names, while food_type comes from "category". A missing key throws JSONException.
 */
package com.zentavo.zentavo.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class TLTemplateRecipeList {
    /**
     * The recipe name doubles as the item's identifier.
     */
    public String getItemId() {
        return name;
    }
    public String name;
    public String type;
    public String image;
    public String rserving;
    public String food_type;
    public String strip;
    public String view;

    public TLTemplateRecipeList(JSONObject jobj) throws JSONException {
        this.name = jobj.getString("name");
        this.image = jobj.getString("image");
        this.rserving = jobj.getString("rserving");
        this.food_type = jobj.getString("category");
        this.type = jobj.getString("type");
        this.view = jobj.getString("view");
        this.strip = jobj.getString("strip");
    }
}
