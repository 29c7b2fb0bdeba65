/*
 * Holds one leaderboard entry, copying eight string fields out of a JSON object. Any missing key
 * makes getString throw, so the whole entry fails rather than being left partly filled.
 */
package com.zentavo.zentavo;

import org.json.JSONException;
import org.json.JSONObject;

public class TLLeaderBoardList
{
    public String id, name, utype, relation, gender, image, rating, pos;
    private static final long serialVersionUID = 1L;

    public TLLeaderBoardList(JSONObject jobj) throws JSONException
    {
        id = jobj.getString("rgs_id");
        name = jobj.getString("name");
        utype = jobj.getString("utype");
        relation = jobj.getString("relation");
        gender = jobj.getString("rgs_gender");
        image = jobj.getString("image");
        rating = jobj.getString("health_rating");
        pos = jobj.getString("pos");
    }
}
