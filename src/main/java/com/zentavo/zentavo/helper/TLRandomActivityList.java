/*
 * Copies one activity entry from a JSON object into public string fields and carries it between
 * Android components as a Parcelable. The JSON constructor reads 15 required keys, and any missing
 * key aborts it with JSONException. writeToParcel writes those 15 strings in one fixed order; the
 * Parcel constructor, which the framework reaches through CREATOR, reads them back in that same
 * order. Since all values are strings, numbers such as met_value or duration_minut have to be
 * parsed by the reader.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLRandomActivityList implements Parcelable {

    public String id;
    public String name;
    public String description;
    public String met_value;
    public String activity_type;
    public String image;
    public String image2;
    public String equipment;
    public String body_part;
    public String gps;
    public String activity_duration;
    public String duration_minut;
    public String met_range;
    public String youtube;
    public String act_target_type;


    /**
     * Returns the id from the JSON "id" key, or the one restored from a Parcel.
     */
    public String getItemId() {
        return id;
    }

    /**
     * Most keys match their field names, but two do not, as shown below. Renaming a field leaves
     * its JSON key unchanged.
     */
    public TLRandomActivityList(JSONObject jobj) throws JSONException {
        this.id = jobj.getString("id");
        this.name = jobj.getString("name");
        this.description = jobj.getString("description");
        this.met_value = jobj.getString("met_value");
        this.activity_type = jobj.getString("activity_type");
        this.image = jobj.getString("image");
        this.image2 = jobj.getString("image2");
        // The keys "equipments_data" and "body_parts_data" fill equipment and body_part.
        this.equipment = jobj.getString("equipments_data");
        this.body_part = jobj.getString("body_parts_data");
        this.gps = jobj.getString("gps");
        this.activity_duration = jobj.getString("activity_duration");
        this.duration_minut = jobj.getString("duration_minut");
        this.met_range = jobj.getString("met_range");
        this.youtube = jobj.getString("youtube");
        this.act_target_type = jobj.getString("act_target_type");
    }

    /**
     * Returns 0 since the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: the 15 strings have no labels, so the read side depends
     * on position alone.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(met_value);
        dest.writeString(activity_type);
        dest.writeString(image);
        dest.writeString(image2);
        dest.writeString(equipment);
        dest.writeString(body_part);
        dest.writeString(gps);
        dest.writeString(activity_duration);
        dest.writeString(duration_minut);
        dest.writeString(met_range);
        dest.writeString(youtube);
        dest.writeString(act_target_type);

    }

    /**
     * Mirrors writeToParcel one for one. If one read is moved, every later field receives its
     * neighbour's value without any error being raised.
     */
    public TLRandomActivityList(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        met_value = in.readString();
        activity_type = in.readString();
        image = in.readString();
        image2 = in.readString();
        equipment = in.readString();
        body_part = in.readString();
        gps = in.readString();
        activity_duration = in.readString();
        duration_minut = in.readString();
        met_range = in.readString();
        youtube = in.readString();
        act_target_type = in.readString();

    }

    /**
     * The framework locates CREATOR by name. createFromParcel delegates to the Parcel constructor,
     * and newArray sizes an empty array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TLRandomActivityList createFromParcel(Parcel in) {
            return new TLRandomActivityList(in);
        }

        public TLRandomActivityList[] newArray(int size) {
            return new TLRandomActivityList[size];
        }
    };


}
