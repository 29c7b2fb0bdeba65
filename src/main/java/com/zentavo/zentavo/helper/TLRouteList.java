/*
 * Stores one recorded route entry from a JSON object as public strings and parcels it for passing
 * between Android components. The JSON constructor needs 10 keys, each named like its field, and
 * throws JSONException at the first one that is absent. writeToParcel and the Parcel constructor
 * share one fixed field order, and CREATOR connects the Parcel constructor to the framework.
 * Coordinates and distance stay text, so any arithmetic on them needs parsing first.
 */
package com.zentavo.zentavo.helper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TLRouteList implements Parcelable {

    private static final long serialVersionUID = 1L;

    public String metric_id;
    public String data_long;
    public String data_lat;
    public String created;
    public String created_format;
    public String act_type;
    public String track;
    public String distance;
    public String gps_image;
    public String gps_img_status;


    /**
     * Keys match field names one to one, so data_long comes from "data_long" and data_lat from
     * "data_lat".
     */
    public TLRouteList(JSONObject jobj) throws JSONException {
        this.metric_id = jobj.getString("metric_id");
        // Longitude is read before latitude, and the same order is kept in the Parcel. Swapping
        // the two in only one place would silently exchange the coordinates.
        this.data_long = jobj.getString("data_long");
        this.data_lat = jobj.getString("data_lat");
        this.created = jobj.getString("created");
        this.created_format = jobj.getString("created_format");
        this.act_type = jobj.getString("act_type");
        this.track = jobj.getString("track");
        this.distance = jobj.getString("distance");
        this.gps_image = jobj.getString("gps_image");
        this.gps_img_status = jobj.getString("gps_img_status");

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 10 strings by position only; the Parcel constructor must read them in this exact
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(metric_id);
        dest.writeString(data_long);
        dest.writeString(data_lat);
        dest.writeString(created);
        dest.writeString(created_format);
        dest.writeString(act_type);
        dest.writeString(track);
        dest.writeString(distance);
        dest.writeString(gps_image);
        dest.writeString(gps_img_status);

    }

    /**
     * Restores the fields in write order. Nothing is validated, so whatever was parceled,
     * including null, is what comes back.
     */
    public TLRouteList(Parcel in) {
        metric_id = in.readString();
        data_long = in.readString();
        data_lat = in.readString();
        created = in.readString();
        created_format = in.readString();
        act_type = in.readString();
        track = in.readString();
        distance = in.readString();
        gps_image = in.readString();
        gps_img_status = in.readString();


    }

    /**
     * Found by name during unparceling. createFromParcel delegates to the Parcel constructor, and
     * newArray only allocates.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TLRouteList createFromParcel(Parcel in) {
            return new TLRouteList(in);
        }

        public TLRouteList[] newArray(int size) {
            return new TLRouteList[size];
        }
    };

}
