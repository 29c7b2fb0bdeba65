/*
 * Holds one activity invite as fourteen strings, filled either from a server JSON object or from a
 * Parcel so it can be passed between Android components. The JSON constructor reads fixed keys
 * with getString, so any missing key throws JSONException. writeToParcel and the Parcel
 * constructor handle the same fields in the same order, because Parcel strings are read back by
 * position.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLActivityInviteList implements Parcelable {

    /**
     * Static field Android looks up to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TLActivityInviteList createFromParcel(Parcel in) {
            return new TLActivityInviteList(in);
        }

        public TLActivityInviteList[] newArray(int size) {
            return new TLActivityInviteList[size];
        }
    };

    public String invite_id, activity_id, activity_name, venue, activity_date, activity_time, type, allys, act_image, reply_status, reply_text, invited_by, venue_lat, venue_long;

    /**
     * The invite id serves as the item's identifier.
     */
    public String getItemId() {
        return invite_id;
    }

    @Override
    public int describeContents() {
        // 0 means no special objects such as file descriptors are written.
        return 0;
    }

    public TLActivityInviteList(JSONObject jobj) throws JSONException {
        this.invite_id = jobj.getString("invite_id");
        this.activity_id = jobj.getString("activity_id");
        // The JSON key is name, not activity_name.
        this.activity_name = jobj.getString("name");
        this.venue = jobj.getString("venue");

        this.activity_date = jobj.getString("activity_date");
        this.activity_time = jobj.getString("activity_time");

        this.type = jobj.getString("type");
        this.allys = jobj.getString("allys");
        this.act_image = jobj.getString("act_image");
        this.reply_status = jobj.getString("reply_status");
        this.reply_text = jobj.getString("reply_text");
        this.invited_by = jobj.getString("invited_by");
        this.venue_lat = jobj.getString("venue_lat");
        this.venue_long = jobj.getString("venue_long");
    }

    /**
     * Recreates an invite from a parcel.
     *
     * @param in the in
     */
    public TLActivityInviteList(Parcel in) {
        invite_id = in.readString();
        activity_id = in.readString();
        activity_name = in.readString();
        venue = in.readString();
        activity_date = in.readString();
        activity_time = in.readString();

        type = in.readString();
        allys = in.readString();
        act_image = in.readString();
        reply_status = in.readString();
        reply_text = in.readString();
        invited_by = in.readString();
        venue_lat = in.readString();
        venue_long = in.readString();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    public void writeToParcel(Parcel dest, int flags) {

        // A write out of step with the Parcel constructor would shift every later field into the
        // wrong member.
        dest.writeString(invite_id);
        dest.writeString(activity_id);
        dest.writeString(activity_name);
        dest.writeString(venue);

        dest.writeString(activity_date);
        dest.writeString(activity_time);

        dest.writeString(type);
        dest.writeString(allys);
        dest.writeString(act_image);
        dest.writeString(reply_status);
        dest.writeString(reply_text);
        dest.writeString(invited_by);
        dest.writeString(venue_lat);
        dest.writeString(venue_long);
    }
}
