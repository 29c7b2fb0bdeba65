/*
 * Turns one activity record held in a JSON object into a set of public string fields, and lets
 * that record travel between Android components as a Parcelable. The JSON constructor copies each
 * required key and adds the caller's type and coach; it stops with JSONException at the first
 * absent key, so no half-filled object is ever returned. writeToParcel and the Parcel constructor
 * walk the same fields in the same order, and CREATOR hands the Parcel constructor to the
 * framework when the object is rebuilt. Every value stays a string, so any numeric field has to be
 * parsed by whoever reads it.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLFragmentCardioList_old implements Parcelable {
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
    public String type;
    public String coach;
    public String start_date;
    public String end_date;

    public String tar_param;

    //activity params
    public String tar_param_reps;
    public String tar_param_sets;
    public String tar_param_weight;
    public String tar_param_weight_lbs;
    public String tar_param_rest;

    //target dist
    public String tar_dist;
    public String tar_dist_km;
    public String tar_dist_mile;

    //target dur
    public String tar_dur;
    public String tar_dur_hour;
    public String tar_dur_minute;

    //target count
    public String tar_count;
    public String tar_count_hops;
    public String tar_count_steps;
    public String tar_count_asteps;
    public String tar_count_laps;

    public String equipment;
    public String body_part;
    public String met_range;
    public String youtube;


    /**
     * Returns the id that came from the JSON "id" key or was restored from a Parcel; every other
     * field is read directly.
     */
    public String getItemId() {
        return id;
    }

    /**
     * type and coach come from the caller rather than from jobj, so two records built from the
     * same JSON can still differ in these two fields.
     */
    public TLFragmentCardioList_old(JSONObject jobj, JSONObject plan, String type, String coach) throws JSONException {
        this.id = jobj.getString("id");
        this.name = jobj.getString("name");
        this.met_value = jobj.getString("met_value");
        this.activity_type = jobj.getString("activity_type");
        this.cdc_level = jobj.getString("cdc_level");
        this.activity_days = jobj.getString("activity_days");
        this.activity_duration = jobj.getString("activity_duration");
        this.image1 = jobj.getString("image1");
        this.image2 = jobj.getString("image2");
        this.act_target_type = jobj.getString("act_target_type");
        this.days = jobj.getString("days");
        this.type = type;
        this.coach = coach;

        // The JSON keys drop the tar_ prefix: "param" fills tar_param, "dist_km" fills
        // tar_dist_km, "count_laps" fills tar_count_laps, and so on. Renaming a field here does
        // not change the key it is read from.
        this.tar_param = jobj.getString("param");
        //params
        this.tar_param_reps = jobj.getString("param_reps");
        this.tar_param_sets = jobj.getString("param_sets");
        this.tar_param_weight = jobj.getString("param_weight");
        this.tar_param_weight_lbs = jobj.getString("param_weight_lbs");
        this.tar_param_rest = jobj.getString("param_rest");

        //dists
        this.tar_dist = jobj.getString("dist");
        this.tar_dist_km = jobj.getString("dist_km");
        this.tar_dist_mile = jobj.getString("dist_mile");
        //durs
        this.tar_dur = jobj.getString("dur");
        this.tar_dur_hour = jobj.getString("dur_hour");
        this.tar_dur_minute = jobj.getString("dur_minute");
        //counts
        this.tar_count = jobj.getString("count");
        this.tar_count_hops = jobj.getString("count_hops");
        this.tar_count_steps = jobj.getString("count_steps");
        this.tar_count_asteps = jobj.getString("count_asteps");
        this.tar_count_laps = jobj.getString("count_laps");

        this.equipment = jobj.getString("equipment");
        this.body_part = jobj.getString("body_part");

        this.met_range = jobj.getString("met_range");
        this.youtube = jobj.getString("youtube");

    }

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 34 strings with no names and no count, so a value is identified only by its position.
     * Inserting a field here without the same insertion at the matching spot in the Parcel
     * constructor shifts every later value; for example, youtube would then receive met_range.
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

    }

    /**
     * Reads the 34 strings back in exactly the order writeToParcel wrote them. A null that was
     * written comes back as null, so a field left unset before parceling is still unset
     * afterwards.
     */
    public TLFragmentCardioList_old(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.met_value = in.readString();
        this.activity_type = in.readString();
        this.cdc_level = in.readString();
        this.activity_days = in.readString();
        this.activity_duration = in.readString();
        this.image1 = in.readString();
        this.image2 = in.readString();
        this.act_target_type = in.readString();
        this.days = in.readString();
        this.type = in.readString();
        this.coach = in.readString();

        this.tar_param = in.readString();
        this.tar_param_reps = in.readString();
        this.tar_param_sets = in.readString();
        this.tar_param_weight = in.readString();
        this.tar_param_weight_lbs = in.readString();
        this.tar_param_rest = in.readString();

        this.tar_dist = in.readString();
        this.tar_dist_km = in.readString();
        this.tar_dist_mile = in.readString();
        this.tar_dur = in.readString();
        this.tar_dur_hour = in.readString();
        this.tar_dur_minute = in.readString();
        this.tar_count = in.readString();
        this.tar_count_hops = in.readString();
        this.tar_count_steps = in.readString();
        this.tar_count_asteps = in.readString();
        this.tar_count_laps = in.readString();

        this.equipment = in.readString();
        this.body_part = in.readString();
        this.met_range = in.readString();
        this.youtube = in.readString();

    }

    /**
     * The framework finds this static field by the name CREATOR when it unparcels.
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TLFragmentCardioList_old createFromParcel(Parcel in) {
            return new TLFragmentCardioList_old(in);
        }

        public TLFragmentCardioList_old[] newArray(int size) {
            return new TLFragmentCardioList_old[size];
        }
    };


}
