/*
 * Holds one tracking entry as strings: its id, name, a username and user image, and a start time.
 * It is built from a JSON object, where any missing key throws, or read back from a Parcel.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLTrackList implements Parcelable {
    public String id;
    public String name;
    public String username;
    public String userimage;
    public String started_at;

    /**
     * Returns 0 because only strings are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static CREATOR to rebuild entries and typed arrays from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TLTrackList createFromParcel(Parcel in) {
            return new TLTrackList(in);
        }

        @Override
        public TLTrackList[] newArray(int size) {
            return new TLTrackList[size];
        }
    };

    public TLTrackList(JSONObject jobj) throws JSONException {
        this.id = jobj.getString("id");
        this.name = jobj.getString("name");
        this.username = jobj.getString("username");
        this.userimage = jobj.getString("userimage");
        this.started_at = jobj.getString("started_at");
    }

    /**
     * Reads the five strings back in the order writeToParcel writes them: id, name, username,
     * userimage and started_at.
     */
    public TLTrackList(final Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.username = in.readString();
        this.userimage = in.readString();
        this.started_at = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(username);
        dest.writeString(userimage);
        dest.writeString(started_at);
    }
}
