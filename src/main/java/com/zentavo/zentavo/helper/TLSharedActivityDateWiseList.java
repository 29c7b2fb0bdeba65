/*
 * Holds one activity entry shared by another user, built from a server JSON object or from a
 * Parcel. It carries the same fields, from id through gps, as TLSavedActivityDateWiseList,
 * followed by username and userimage. The JSON constructor fails with JSONException on any missing
 * key. It blanks type, coach and date_status because they are not read from this JSON.
 * writeToParcel and the Parcel constructor must list fields in the same order, since parcel
 * strings are matched only by position.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLSharedActivityDateWiseList implements Parcelable {
    /**
     * Returns id, read from the "id" key, as the entry's identifier.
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
     * Filled from the JSON key "ex_date".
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
    public String ach_distance_miles;
    public String ach_distance_km;
    public String pace_km;
    public String pace_miles;
    public String ach_cal;
    public String act_type;
    public String ex_source;
    public String gps_count;
    public String gps;
    /**
     * username and userimage come from JSON keys of the same names and are parcelled last, after
     * gps.
     */
    public String username;
    public String userimage;

    private static final long serialVersionUID = 1L;

    /**
     * Returns 0 because only strings are written, with no file descriptors to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances and typed arrays when
     * unparcelling.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TLSharedActivityDateWiseList createFromParcel(Parcel in) {
            return new TLSharedActivityDateWiseList(in);
        }

        @Override
        public TLSharedActivityDateWiseList[] newArray(int size) {
            return new TLSharedActivityDateWiseList[size];
        }
    };

    /**
     * Copies each field from jobj by its server key. getString turns numeric JSON values into
     * text, so 12 arrives as "12".
     */
    public TLSharedActivityDateWiseList(JSONObject jobj) throws JSONException {
        this.id = jobj.getString("id");
        this.gps_id = jobj.getString("gps_id");
        this.ex_type = jobj.getString("ex_type");
        this.gps_img_status = jobj.getString("gps_img_status");
        this.gps_image = jobj.getString("gps_image");
        this.name = jobj.getString("name");
        this.cdc_level = jobj.getString("cdc_level");
        this.image1 = jobj.getString("image1");
        this.act_target_type = jobj.getString("act_target_type");
        // These three are set to empty strings rather than null, so they round-trip through the
        // Parcel as "" and equals checks on them will not meet a null.
        this.type = "";
        this.coach = "";
        this.act_date = jobj.getString("ex_date");
        this.date_status = "";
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
        this.username = jobj.getString("username");
        this.userimage = jobj.getString("userimage");
    }

    /**
     * Reads strings in the exact order writeToParcel writes them. Strings 32 and 33 are username
     * and userimage, so any insertion earlier in the list must be mirrored in writeToParcel.
     */
    public TLSharedActivityDateWiseList(final Parcel in) {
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
        this.username=in.readString();
        this.userimage=in.readString();
    }

    /**
     * Writes all fields, including the three blanked ones, so the parcel layout stays fixed
     * whichever constructor built the object.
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
        dest.writeString(username);
        dest.writeString(userimage);
    }
}
