/*
 * Pairs a day name with that day's data string from a template JSON object. Both values go through
 * a Parcel in the same order, so the pair can be handed between Android components.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLTemplateActivityList implements Parcelable {
    /**
     * Uses the day name, read from the "day" key, as the identifier, so two entries for the same
     * day share an id.
     */
    public String getItemId() {
        return day_name;
    }
    public String day_name;
    /**
     * Raw text of the "data" value. A nested JSON object or array becomes its serialized text and
     * must be parsed again by the caller.
     */
    public String wt_data;

    private static final long serialVersionUID = 1L;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public TLTemplateActivityList createFromParcel(Parcel in) {
            return new TLTemplateActivityList(in);
        }

        @Override
        public TLTemplateActivityList[] newArray(int size) {
            return new TLTemplateActivityList[size];
        }
    };

    public TLTemplateActivityList(JSONObject jobj) throws JSONException {
        this.day_name = jobj.getString("day");
        this.wt_data = jobj.getString("data");
    }

    public TLTemplateActivityList(final Parcel in) {
        this.day_name = in.readString();
        this.wt_data = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(day_name);
        dest.writeString(wt_data);
    }
}
