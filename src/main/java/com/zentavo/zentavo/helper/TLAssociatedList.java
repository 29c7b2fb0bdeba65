/*
 * Holds one associated item as thirteen string fields. It is built either from a server JSON
 * object or from an Android Parcel, and it can flatten itself back into a Parcel. The Parcel
 * constructor and writeToParcel form a pair that must stay in the same field order for a round
 * trip to give back the same values.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLAssociatedList implements Parcelable {
    public String met_id;
    public String primary;
    public String title;
    public String goal;
    public String target;
    public String unit;
    public String sch_type;
    public String frequency;
    public String pending;
    public String coach_name;
    public String value;
    public String tasks;
    public String today;

    /**
     * Every key is required: getString throws JSONException at the first missing key, so no
     * half-built object is returned. Non-string JSON values such as numbers are turned into their
     * string form.
     */
    public TLAssociatedList(JSONObject jobj) throws JSONException {
        met_id = jobj.getString("met_id");
        primary = jobj.getString("primary");
        title = jobj.getString("title");
        goal = jobj.getString("goal");
        target = jobj.getString("target");
        unit = jobj.getString("unit");
        sch_type = jobj.getString("sch_type");
        frequency = jobj.getString("frequency");
        pending = jobj.getString("pending");
        coach_name = jobj.getString("coach_name");
        value = jobj.getString("value");
        tasks = jobj.getString("tasks");
        today = jobj.getString("today");
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so moving or adding a line on only one side puts values into the wrong fields.
     */
    public TLAssociatedList(Parcel in) {
        met_id = in.readString();
        primary = in.readString();
        title = in.readString();
        goal = in.readString();
        target = in.readString();
        unit = in.readString();
        sch_type = in.readString();
        frequency = in.readString();
        pending = in.readString();
        coach_name = in.readString();
        value = in.readString();
        tasks = in.readString();
        today = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the order the Parcel constructor reads them. A null field is
        // written as null and read back as null.
        dest.writeString(met_id);
        dest.writeString(primary);
        dest.writeString(title);
        dest.writeString(goal);
        dest.writeString(target);
        dest.writeString(unit);
        dest.writeString(sch_type);
        dest.writeString(frequency);
        dest.writeString(pending);
        dest.writeString(coach_name);
        dest.writeString(value);
        dest.writeString(tasks);
        dest.writeString(today);
    }

    /**
     * The Android framework looks up this static field to rebuild instances from a Parcel.
     * newArray returns an array whose slots are all null.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TLAssociatedList createFromParcel(Parcel in) {
            return new TLAssociatedList(in);
        }

        @Override
        public TLAssociatedList[] newArray(int size) {
            return new TLAssociatedList[size];
        }
    };
}
