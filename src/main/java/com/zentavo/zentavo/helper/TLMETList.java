/*
 * Keeps one pair of strings from a JSON object and parcels it for passing between Android
 * components. CREATOR rebuilds the pair through the Parcel constructor, which must read in the
 * order that writeToParcel writes.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLMETList implements Parcelable {
    public String speed;
    public String met_val;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The JSON key "value" fills speed and "met" fills met_val. Either key missing throws
     * JSONException.
     */
    public TLMETList(JSONObject jobj) throws JSONException {
        this.speed = jobj.getString("value");
        this.met_val = jobj.getString("met");
    }

    /**
     * speed is written before met_val; the Parcel constructor reads them in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(speed);
        dest.writeString(met_val);
    }

    public TLMETList(Parcel in) {
        speed = in.readString();
        met_val = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TLMETList createFromParcel(Parcel in) {
            return new TLMETList(in);
        }

        public TLMETList[] newArray(int size) {
            return new TLMETList[size];
        }
    };

}
