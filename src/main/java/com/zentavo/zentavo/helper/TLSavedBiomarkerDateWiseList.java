/*
 * Wraps one biomarker entry as its "type" string plus the whole JSON object serialized into data.
 * Callers can re-parse every value later while the type stays quick to read. Both strings go
 * through a Parcel in the same order in which they are written.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLSavedBiomarkerDateWiseList implements Parcelable {
    public String type;
    public String data;
    private static final long serialVersionUID = 1L;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public TLSavedBiomarkerDateWiseList createFromParcel(Parcel in) {
            return new TLSavedBiomarkerDateWiseList(in);
        }

        @Override
        public TLSavedBiomarkerDateWiseList[] newArray(int size) {
            return new TLSavedBiomarkerDateWiseList[size];
        }
    };

    public TLSavedBiomarkerDateWiseList(JSONObject jobj) throws JSONException {
        this.type = jobj.getString("type");
        // For jobj {"type":"X","v":1}, type becomes "X" and data holds that whole object as text,
        // including the type key.
        this.data = jobj.toString();
    }

    public TLSavedBiomarkerDateWiseList(final Parcel in) {
        this.type = in.readString();
        this.data = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(type);
        dest.writeString(data);
    }
}
