/*
 * Row object from selectActivityLocations; lati and longi hold the lat and long columns as text.
 */
package com.zentavo.zentavo.helper;

public class DBTableLocation
{
    public int id;
    public int activity_id;
    public String distance;
    public String duration;
    public String calories;
    public String longi;
    public String lati;

}
