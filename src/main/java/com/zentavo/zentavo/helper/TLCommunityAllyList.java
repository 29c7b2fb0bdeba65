/*
 * Holds one community ally entry as fourteen string fields covering profile, share and
 * relationship status. It is built from a JSON object or from a Parcel, and writeToParcel flattens
 * it in the same order the Parcel constructor reads.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLCommunityAllyList implements Parcelable {
    /**
     * CREATOR comes before the instance fields, but it only runs when the framework unparcels, so
     * declaration order does not matter here.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TLCommunityAllyList createFromParcel(Parcel in) {
            return new TLCommunityAllyList(in);
        }

        @Override
        public TLCommunityAllyList[] newArray(int size) {
            return new TLCommunityAllyList[size];
        }
    };
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String email;
    public String image;
    public String rating;
    public String share_status;
    public String ally_status;
    public String address;
    public String wish_count;
    public String motivate_count;
    public String share_status_ally;
    public String health;
    public String rel_status;
    public String rel_option;

    /**
     * Several fields use JSON keys with other names: name is read from "username" and image from
     * "userimage". All fourteen keys are required, and any missing key throws JSONException.
     */
    public TLCommunityAllyList(JSONObject jobj) throws JSONException {
        id = jobj.getString("id");
        name = jobj.getString("username");
        email = jobj.getString("email");
        image = jobj.getString("userimage");
        rating = jobj.getString("rating");
        share_status = jobj.getString("share_status");
        ally_status = jobj.getString("ally_status");
        address = jobj.getString("address");
        wish_count = jobj.getString("wish_count");
        motivate_count = jobj.getString("motivate_count");
        share_status_ally = jobj.getString("share_status_ally");
        health = jobj.getString("health");
        rel_status = jobj.getString("rel_status");
        rel_option = jobj.getString("rel_option");
    }

    /**
     * Reads the strings in the exact order writeToParcel writes them, from id through rel_option.
     */
    public TLCommunityAllyList(Parcel in) {
        id = in.readString();
        name = in.readString();
        email = in.readString();
        image = in.readString();
        rating = in.readString();
        share_status = in.readString();
        ally_status = in.readString();
        address = in.readString();
        wish_count = in.readString();
        motivate_count = in.readString();
        share_status_ally = in.readString();
        health = in.readString();
        rel_status = in.readString();
        rel_option = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel has no field tags, so this order must match the Parcel constructor line for line.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(image);
        dest.writeString(rating);
        dest.writeString(share_status);
        dest.writeString(ally_status);
        dest.writeString(address);
        dest.writeString(wish_count);
        dest.writeString(motivate_count);
        dest.writeString(share_status_ally);
        dest.writeString(health);
        dest.writeString(rel_status);
        dest.writeString(rel_option);
    }
}
