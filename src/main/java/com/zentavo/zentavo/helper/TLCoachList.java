/*
 * Holds one coach profile as fifteen string fields. The JSON constructor pulls identity and
 * contact fields from a nested "info" object and profile details from the outer object. The Parcel
 * constructor and writeToParcel carry all fifteen fields in one fixed order, so a parceled coach
 * keeps both groups together.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLCoachList implements Parcelable {
    public String id;
    public String name;
    public String email;
    public String mobile;
    public String image;
    public String gender;
    public String distance;
    public String address;
    public String activities;
    public String specialities;
    public String professions;
    public String review;
    public String rating;
    public String coach_type;
    public String status;

    public String getItemId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TLCoachList(JSONObject jobj) throws JSONException {
        // If the "info" object is missing, JSONException is thrown here before any field is set.
        JSONObject info = jobj.getJSONObject("info");
        // id, name, email, mobile, image and gender come from keys with different names in the
        // nested object; for example, id is read from "user_id_fkx". distance is also read from
        // the nested object.
        id = info.getString("user_id_fkx");
        name = info.getString("user_fname");
        email = info.getString("user_email");
        mobile = info.getString("user_mob");
        image = info.getString("tc_tuser_image");
        gender = info.getString("tc_nut_gender");
        distance = info.getString("distance");
        // From here on, the values come from the outer object, not from info. Moving a key between
        // the two objects on the server side would make getString throw.
        address = jobj.getString("address");
        activities = jobj.getString("activities");
        specialities = jobj.getString("specialities");
        professions = jobj.getString("professions");
        review = jobj.getString("review");
        rating = jobj.getString("rating");
        coach_type = jobj.getString("coach_type");
        status = jobj.getString("status");
    }

    /**
     * The Parcel holds a flat list, so the nested layout is lost. Values are read in the same
     * order writeToParcel writes them.
     */
    public TLCoachList(Parcel in) {
        id = in.readString();
        name = in.readString();
        email = in.readString();
        mobile = in.readString();
        image = in.readString();
        gender = in.readString();
        distance = in.readString();
        address = in.readString();
        activities = in.readString();
        specialities = in.readString();
        professions = in.readString();
        review = in.readString();
        rating = in.readString();
        coach_type = in.readString();
        status = in.readString();
    }



    /**
     * The write order puts the nested info fields first and the outer fields after, matching the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(image);
        dest.writeString(gender);
        dest.writeString(distance);
        dest.writeString(address);
        dest.writeString(activities);
        dest.writeString(specialities);
        dest.writeString(professions);
        dest.writeString(review);
        dest.writeString(rating);
        dest.writeString(coach_type);
        dest.writeString(status);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public TLCoachList createFromParcel(Parcel in) {
            return new TLCoachList(in);
        }

        @Override
        public TLCoachList[] newArray(int size) {
            return new TLCoachList[size];
        }
    };
}
