/*
 * Row object filled by selectActivity, one field per activity column; measurements stay as stored
 * strings, so callers parse them.
 */
package com.zentavo.zentavo.helper;

public class DBTableActivity
{
    public int id;
    public int activity_id;
    public int user_id;
    public String distance;
    public String duration;
    public String name;
    public String calories;
    public String pace;
    public String timestamp;
    public String act_type;
    public String start_time;
    public String stop_time;
    public String image;
    public String ally_share;
    public String fb_share;
    public String tw_share;
    /**
     * Only field besides the ids read with getInt, from the sync INTEGER column.
     */
    public int sync;
    public String goal_distance;
    public String goal_duration;
    public String goal_calories;
    public String charity_id;
    public String sponsor_id;
    public String ads_id;
}
