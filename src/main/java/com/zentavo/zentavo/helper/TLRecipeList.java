/*
 * Holds one recipe entry copied from a JSON object as public strings, for use in the process that
 * built it. It is not Parcelable.
 */
package com.zentavo.zentavo.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class TLRecipeList {

    public String id;
    public String name;
    public String image;
    public String rserving;
    public String recipe_taken;
    public String recipe_days;
    public String meal_id;
    public String rc_id;
    public String food_type;


    public String getItemId() {
        return id;
    }

    /**
     * Each of the nine keys is required; a missing key throws JSONException before the object is
     * complete.
     */
    public TLRecipeList(JSONObject jobj) throws JSONException {

        this.id = jobj.getString("id");
        this.name = jobj.getString("name");
        this.image = jobj.getString("image");
        this.rserving = jobj.getString("rserving");
        this.recipe_taken = jobj.getString("recipe_taken");
        this.recipe_days = jobj.getString("recipe_days");
        this.meal_id = jobj.getString("meal_id");
        this.rc_id = jobj.getString("rc_id");
        // The field food_type is filled from the key "category", not from a key with its own name.
        this.food_type = jobj.getString("category");

    }

}
