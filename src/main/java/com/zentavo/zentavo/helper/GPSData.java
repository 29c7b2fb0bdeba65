/*
 * Value holder for one GPS sample plus running distance, duration and calories; the constructor
 * copies its five arguments in that order.
 */
package com.zentavo.zentavo.helper;

public class GPSData
{
    public double gps_lat;
    public double gps_long;
    public double distance;
    public long duration;
    public double calories;

    public GPSData(double lat,double lng,double dist,long dur,double cal)
    {
        this.gps_lat=lat;
        this.gps_long=lng;
        this.distance=dist;
        this.duration=dur;
        this.calories=cal;
    }

}
