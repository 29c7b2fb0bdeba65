/*
 * Holds one activity entry along with its target settings: parameters, distance, duration, count
 * and calories. The JSON constructor reads the activity and target values from a JSON object and
 * takes type and coach from the caller. The Parcel constructor and writeToParcel carry all
 * thirty-five values in one shared order, so an instance can be written out and rebuilt intact.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLFragmentCardioList implements Parcelable {
    public String start_date;
    public String end_date;
    public String for_unit;
    public String for_val;
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String met_value;
    public String activity_type;
    public String cdc_level;
    public String activity_days;
    public String activity_duration;
    public String image1;
    public String image2;
    public String act_target_type;
    public String days;
    /**
     * Unlike most fields, type and coach are not read from JSON; they hold whatever the caller
     * passed to the JSON constructor.
     */
    public String type;
    public String coach;
    /**
     * The tar_ fields come from JSON keys without the prefix; for example, tar_param is read from
     * "param" and tar_param_reps from "param_reps".
     */
    public String tar_param;
    public String tar_param_reps;
    public String tar_param_sets;
    public String tar_param_weight;
    public String tar_param_weight_lbs;
    public String tar_param_rest;
    /**
     * Distance and duration targets are each stored in several forms, for example tar_dist,
     * tar_dist_km and tar_dist_mile, each read from its own key; the code does no unit conversion.
     */
    public String tar_dist;
    public String tar_dist_km;
    public String tar_dist_mile;
    public String tar_dur;
    public String tar_dur_hour;
    public String tar_dur_minute;
    /**
     * Count targets come from "count" and the "count_" keys, kept as strings with no numeric
     * parsing.
     */
    public String tar_count;
    public String tar_count_hops;
    public String tar_count_steps;
    public String tar_count_asteps;
    public String tar_count_laps;
    public String equipment;
    public String body_part;
    public String met_range;
    public String youtube;
    public String tar_calories;

    /**
     * Returns the activity id read from "id" or from the Parcel.
     */
    public String getItemId() {
        return id;
    }

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every listed key must be present, or getString throws JSONException before construction
     * finishes. Values are stored as text, so any numeric use must parse them.
     */
    public TLFragmentCardioList(JSONObject jobj,JSONObject plan, String type, String coach) throws JSONException {
            id = jobj.getString("id");
            name = jobj.getString("name");
            met_value = jobj.getString("met_value");
            activity_type = jobj.getString("activity_type");
            cdc_level = jobj.getString("cdc_level");
            activity_days = jobj.getString("activity_days");
            activity_duration = jobj.getString("activity_duration");
            image1 = jobj.getString("image1");
            image2 = jobj.getString("image2");
            act_target_type = jobj.getString("act_target_type");
            days = jobj.getString("days");
            // this. is needed because the parameters share their names with the fields; without
            // it, the assignments would change only the parameters.
            this.type = type;
            this.coach = coach;
            tar_param = jobj.getString("param");
            tar_param_reps = jobj.getString("param_reps");
            tar_param_sets = jobj.getString("param_sets");
            tar_param_weight = jobj.getString("param_weight");
            tar_param_weight_lbs = jobj.getString("param_weight_lbs");
            tar_param_rest = jobj.getString("param_rest");
            tar_dist = jobj.getString("dist");
        tar_dist_km = jobj.getString("dist_km");
        tar_dist_mile = jobj.getString("dist_mile");
        tar_dur = jobj.getString("dur");
            tar_dur_hour = jobj.getString("dur_hour");
            tar_dur_minute = jobj.getString("dur_minute");
            tar_count = jobj.getString("count");
            tar_count_hops = jobj.getString("count_hops");
            tar_count_steps = jobj.getString("count_steps");
            tar_count_asteps = jobj.getString("count_asteps");
            tar_count_laps = jobj.getString("count_laps");
            equipment = jobj.getString("equipment");
            body_part = jobj.getString("body_part");
            met_range = jobj.getString("met_range");
            youtube = jobj.getString("youtube");
            // The last key read is "calories", stored as tar_calories; the names do not match one
            // to one.
            tar_calories = jobj.getString("calories");
    }

    /**
     * Reads in the same order writeToParcel writes: the activity fields, then type and coach, then
     * the param, distance, duration and count targets, then equipment through tar_calories.
     */
    public TLFragmentCardioList(Parcel in) {
        id = in.readString();
        name = in.readString();
        met_value = in.readString();
        activity_type = in.readString();
        cdc_level = in.readString();
        activity_days = in.readString();
        activity_duration = in.readString();
        image1 = in.readString();
        image2 = in.readString();
        act_target_type = in.readString();
        days = in.readString();
        type = in.readString();
        coach = in.readString();
        tar_param = in.readString();
        tar_param_reps = in.readString();
        tar_param_sets = in.readString();
        tar_param_weight = in.readString();
        tar_param_weight_lbs = in.readString();
        tar_param_rest = in.readString();
        tar_dist = in.readString();
        tar_dist_km = in.readString();
        tar_dist_mile = in.readString();
        tar_dur = in.readString();
        tar_dur_hour = in.readString();
        tar_dur_minute = in.readString();
        tar_count = in.readString();
        tar_count_hops = in.readString();
        tar_count_steps = in.readString();
        tar_count_asteps = in.readString();
        tar_count_laps = in.readString();
        equipment = in.readString();
        body_part = in.readString();
        met_range = in.readString();
        youtube = in.readString();
        tar_calories = in.readString();
    }

    /**
     * Each field written here must be read at the same position in the Parcel constructor. Adding
     * a field to only one side shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(met_value);
        dest.writeString(activity_type);
        dest.writeString(cdc_level);
        dest.writeString(activity_days);
        dest.writeString(activity_duration);
        dest.writeString(image1);
        dest.writeString(image2);
        dest.writeString(act_target_type);
        dest.writeString(days);
        dest.writeString(type);
        dest.writeString(coach);
        dest.writeString(tar_param);
        dest.writeString(tar_param_reps);
        dest.writeString(tar_param_sets);
        dest.writeString(tar_param_weight);
        dest.writeString(tar_param_weight_lbs);
        dest.writeString(tar_param_rest);
        dest.writeString(tar_dist);
        dest.writeString(tar_dist_km);
        dest.writeString(tar_dist_mile);
        dest.writeString(tar_dur);
        dest.writeString(tar_dur_hour);
        dest.writeString(tar_dur_minute);
        dest.writeString(tar_count);
        dest.writeString(tar_count_hops);
        dest.writeString(tar_count_steps);
        dest.writeString(tar_count_asteps);
        dest.writeString(tar_count_laps);
        dest.writeString(equipment);
        dest.writeString(body_part);
        dest.writeString(met_range);
        dest.writeString(youtube);
        dest.writeString(tar_calories);
    }

    /**
     * The framework uses this to rebuild instances: createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TLFragmentCardioList createFromParcel(Parcel in) {
            return new TLFragmentCardioList(in);
        }

        @Override
        public TLFragmentCardioList[] newArray(int size) {
            return new TLFragmentCardioList[size];
        }
    };
}
