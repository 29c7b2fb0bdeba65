/*
 * Holds one charity entry as eleven string fields, including sponsor and banner details. It is
 * filled from a JSON object or from a Parcel, and it writes itself back into a Parcel in the same
 * field order so instances survive being passed between components.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLCharityList implements Parcelable {
    public String id;
    public String name;
    public String short_desc;
    public String mission;
    public String money;
    public String logo;
    public String sponsor_id;
    public String sponsor_name;
    public String sponsor_image;
    public String ads;
    public String banner_image;

    /**
     * Returns the raw id string as given by the JSON or Parcel source. It may be null after
     * unparceling if null was written.
     */
    public String getItemId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each of the eleven keys must be present, or JSONException is thrown before the object
     * exists. Numeric values such as money are kept as their string form and are not parsed.
     */
    public TLCharityList(JSONObject jobj) throws JSONException {
        id = jobj.getString("id");
        name = jobj.getString("name");
        short_desc = jobj.getString("short_desc");
        mission = jobj.getString("mission");
        money = jobj.getString("money");
        logo = jobj.getString("logo");
        sponsor_id = jobj.getString("sponsor_id");
        sponsor_name = jobj.getString("sponsor_name");
        sponsor_image = jobj.getString("sponsor_image");
        ads = jobj.getString("ads");
        banner_image = jobj.getString("banner_image");
    }

    /**
     * The read order must match writeToParcel exactly, starting with id and ending with
     * banner_image.
     */
    public TLCharityList(Parcel in) {
        id = in.readString();
        name = in.readString();
        short_desc = in.readString();
        mission = in.readString();
        money = in.readString();
        logo = in.readString();
        sponsor_id = in.readString();
        sponsor_name = in.readString();
        sponsor_image = in.readString();
        ads = in.readString();
        banner_image = in.readString();
    }

    /**
     * Used by the framework to recreate instances; createFromParcel simply delegates to the Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TLCharityList createFromParcel(Parcel in) {
            return new TLCharityList(in);
        }

        @Override
        public TLCharityList[] newArray(int size) {
            return new TLCharityList[size];
        }
    };

    /**
     * Any field added to the class must also be written here and read at the same position in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(short_desc);
        dest.writeString(mission);
        dest.writeString(money);
        dest.writeString(logo);
        dest.writeString(sponsor_id);
        dest.writeString(sponsor_name);
        dest.writeString(sponsor_image);
        dest.writeString(ads);
        dest.writeString(banner_image);
    }
}
