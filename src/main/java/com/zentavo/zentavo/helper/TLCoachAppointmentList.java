/*
 * Holds one coach appointment as nine string fields, filled from a JSON object or from a Parcel.
 * writeToParcel and the Parcel constructor share a fixed field order, so an instance written out
 * and read back has the same values.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLCoachAppointmentList implements Parcelable {
    public String id;
    public String wp_name;
    public String sess_type;
    public String duration;
    public String purpose;
    public String date;
    public String venue;
    public String type;
    public String reschedule_request;

    /**
     * Returns the id exactly as stored; nothing is converted to a number.
     */
    public String getItemId() {
            return id;
        }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads nine required keys from a flat object. A missing key throws JSONException. Values such
     * as date and duration stay as the server's strings with no parsing or validation.
     */
    public TLCoachAppointmentList(JSONObject info) throws JSONException {
        id = info.getString("id");
        wp_name = info.getString("wp_name");
        sess_type = info.getString("sess_type");
        duration = info.getString("duration");
        purpose = info.getString("purpose");
        date = info.getString("date");
        venue = info.getString("venue");
        type = info.getString("type");
        reschedule_request = info.getString("reschedule_request");
    }

    /**
     * Restores fields in the exact order writeToParcel wrote them, from id through
     * reschedule_request.
     */
    public TLCoachAppointmentList(Parcel in) {
        id = in.readString();
        wp_name = in.readString();
        sess_type = in.readString();
        duration = in.readString();
        purpose = in.readString();
        date = in.readString();
        venue = in.readString();
        type = in.readString();
        reschedule_request = in.readString();
    }

    /**
     * Keep in step with the Parcel constructor; reordering either side scrambles fields after a
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(wp_name);
        dest.writeString(sess_type);
        dest.writeString(duration);
        dest.writeString(purpose);
        dest.writeString(date);
        dest.writeString(venue);
        dest.writeString(type);
        dest.writeString(reschedule_request);
    }

    /**
     * The framework calls createFromParcel to rebuild an instance; newArray gives an array of
     * nulls.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TLCoachAppointmentList createFromParcel(Parcel in) {
            return new TLCoachAppointmentList(in);
        }

        @Override
        public TLCoachAppointmentList[] newArray(int size) {
            return new TLCoachAppointmentList[size];
        }
    };
}
