/*
 * Holds one saved activity entry as plain public String fields. It is built either from a server
 * JSON object or from an Android Parcel, so it can be passed between components. The JSON
 * constructor reads each value by key with getString, which throws JSONException when a key is
 * absent, so one missing key aborts the whole object. type and coach are not read from the JSON
 * but supplied by the caller. writeToParcel and the Parcel constructor must keep the same field
 * order, because Parcel strings carry no names and are matched only by position.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLSavedActivityDateWiseList implements Parcelable {
    /**
     * Returns id, the value read from the "id" key, for callers that key entries by an identifier.
     */
    public String getItemId() {
        return id;
    }
    public String id;
    public String gps_id;
    public String ex_type;
    public String gps_img_status;
    public String gps_image;
    public String name;
    public String cdc_level;
    public String image1;
    public String act_target_type;
    public String type;
    public String coach;
    /**
     * Filled from the JSON key "ex_date", not "act_date".
     */
    public String act_date;
    public String date_status;
    public String ach_duration;
    public String ach_reps;
    public String ach_sets;
    public String ach_weight;
    public String ach_rest;
    public String ach_hops;
    public String ach_steps;
    public String ach_laps;
    /**
     * Filled from the JSON key "ach_asteps".
     */
    public String ach_aerobics;
    /**
     * Filled from "ach_dist_mile" and ach_distance_km from "ach_dist_km". Like the other
     * achievement fields it stays text, so callers must parse it before doing arithmetic.
     */
    public String ach_distance_miles;
    public String ach_distance_km;
    /**
     * Filled from "avg_pace_km", and pace_miles from "avg_pace_miles".
     */
    public String pace_km;
    public String pace_miles;
    /**
     * Filled from "cal_burned", which is a different key from the one that fills tot_cal_burned.
     */
    public String ach_cal;
    /**
     * Filled from the JSON key "atype".
     */
    public String act_type;
    public String ex_source;
    public String gps_count;
    public String gps;
    public String tot_cal_burned;
    public String plan_by;
    public String rec_source;

    public String ad_image;
    public String charity_image;

    private static final long serialVersionUID = 1L;

    /**
     * Returns 0 because the parcel holds only strings, with no file descriptors or other special
     * objects that would need flagging.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel and to allocate typed arrays
     * when a list of these is unparcelled. It must be public, static and named CREATOR to be
     * found.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TLSavedActivityDateWiseList createFromParcel(Parcel in) {
            return new TLSavedActivityDateWiseList(in);
        }

        @Override
        public TLSavedActivityDateWiseList[] newArray(int size) {
            return new TLSavedActivityDateWiseList[size];
        }
    };

    /**
     * Copies each field from jobj by its server key. getString turns non-string JSON values such
     * as numbers into their text form, so a count sent as 30 arrives as "30".
     */
    public TLSavedActivityDateWiseList(JSONObject jobj, JSONObject plan, String type, String coach) throws JSONException {
        this.id = jobj.getString("id");
        this.gps_id = jobj.getString("gps_id");
        this.ex_type = jobj.getString("ex_type");
        this.gps_img_status = jobj.getString("gps_img_status");
        this.gps_image = jobj.getString("gps_image");
        this.name = jobj.getString("name");
        this.cdc_level = jobj.getString("cdc_level");
        this.image1 = jobj.getString("image1");
        this.act_target_type = jobj.getString("act_target_type");
        // These two come from the arguments, so two entries built from the same JSON can still
        // differ in type and coach.
        this.type = type;
        this.coach = coach;
        this.act_date = jobj.getString("ex_date");
        this.date_status = jobj.getString("date_status");
        this.ach_duration = jobj.getString("ach_duration");
        this.ach_reps = jobj.getString("ach_reps");
        this.ach_sets = jobj.getString("ach_sets");
        this.ach_weight = jobj.getString("ach_weight");
        this.ach_rest = jobj.getString("ach_rest");
        this.ach_hops = jobj.getString("ach_hops");
        this.ach_steps = jobj.getString("ach_steps");
        this.ach_laps = jobj.getString("ach_laps");
        this.ach_aerobics = jobj.getString("ach_asteps");
        this.ach_distance_miles = jobj.getString("ach_dist_mile");
        this.ach_distance_km = jobj.getString("ach_dist_km");
        this.pace_km = jobj.getString("avg_pace_km");
        this.pace_miles = jobj.getString("avg_pace_miles");
        this.ach_cal = jobj.getString("cal_burned");
        this.act_type = jobj.getString("atype");
        this.ex_source = jobj.getString("ex_source");
        this.gps_count = jobj.getString("gps_count");
        this.gps = jobj.getString("gps");
        this.tot_cal_burned=jobj.getString("tot_cal_burned");
        this.plan_by=jobj.getString("plan_by");
        this.rec_source=jobj.getString("rec_source");

        this.ad_image=jobj.getString("ad_image");
        this.charity_image=jobj.getString("charity_image");
    }

    /**
     * Reads the strings back in exactly the order writeToParcel wrote them. For example, the first
     * string read is id and the twelfth is act_date. Adding or moving a line here without the same
     * change in writeToParcel shifts every later value into the wrong field.
     */
    public TLSavedActivityDateWiseList(final Parcel in) {
        this.id = in.readString();
        this.gps_id = in.readString();
        this.ex_type = in.readString();
        this.gps_img_status = in.readString();
        this.gps_image = in.readString();
        this.name = in.readString();
        this.cdc_level = in.readString();
        this.image1 = in.readString();
        this.act_target_type = in.readString();
        this.type = in.readString();
        this.coach = in.readString();
        this.act_date = in.readString();
        this.date_status=in.readString();
        this.ach_duration = in.readString();
        this.ach_reps = in.readString();
        this.ach_sets = in.readString();
        this.ach_weight = in.readString();
        this.ach_rest = in.readString();
        this.ach_hops = in.readString();
        this.ach_steps = in.readString();
        this.ach_laps = in.readString();
        this.ach_aerobics = in.readString();
        this.ach_distance_miles = in.readString();
        this.ach_distance_km = in.readString();
        this.pace_km = in.readString();
        this.pace_miles = in.readString();
        this.ach_cal = in.readString();
        this.act_type = in.readString();
        this.ex_source = in.readString();
        this.gps_count = in.readString();
        this.gps = in.readString();
        this.tot_cal_burned=in.readString();
        this.plan_by=in.readString();
        this.rec_source=in.readString();

        this.ad_image=in.readString();
        this.charity_image=in.readString();
    }

    /**
     * Writes every field as a string in a fixed order, ending with ad_image and charity_image. A
     * null field is written as a null string and comes back as null.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(gps_id);
        dest.writeString(ex_type);
        dest.writeString(gps_img_status);
        dest.writeString(gps_image);
        dest.writeString(name);
        dest.writeString(cdc_level);
        dest.writeString(image1);
        dest.writeString(act_target_type);
        dest.writeString(type);
        dest.writeString(coach);
        dest.writeString(act_date);
        dest.writeString(date_status);
        dest.writeString(ach_duration);
        dest.writeString(ach_reps);
        dest.writeString(ach_sets);
        dest.writeString(ach_weight);
        dest.writeString(ach_rest);
        dest.writeString(ach_hops);
        dest.writeString(ach_steps);
        dest.writeString(ach_laps);
        dest.writeString(ach_aerobics);
        dest.writeString(ach_distance_miles);
        dest.writeString(ach_distance_km);
        dest.writeString(pace_km);
        dest.writeString(pace_miles);
        dest.writeString(ach_cal);
        dest.writeString(act_type);
        dest.writeString(ex_source);
        dest.writeString(gps_count);
        dest.writeString(gps);
        dest.writeString(tot_cal_burned);
        dest.writeString(plan_by);
        dest.writeString(rec_source);

        dest.writeString(ad_image);
        dest.writeString(charity_image);
    }
}
