/*
 * Draws one saved activity's recorded track from the local database. The "id" extra selects all
 * location rows whose activity_table_id matches. The rows are loaded in onCreate before the map is
 * requested, so the map callback can use them directly. Once the map is ready it joins the points
 * into a red polyline in list order and centres the camera at zoom 15 on the last point.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import appconfig.APP;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zentavo.zentavo.helper.DBHelper;
import com.zentavo.zentavo.helper.DBTableActivity;
import com.zentavo.zentavo.helper.DBTableLocation;

import java.util.ArrayList;

public class SQLSavedDetailsActivity extends AppCompatActivity
{
    private GoogleMap googleMap;
    private ArrayList<DBTableLocation> tl;
    private DBHelper db;
    public String id = "";
    private ArrayList<DBTableActivity> ta;
    /**
     * After the loop these hold the last parsed point, which becomes the camera target.
     */
    private double last_lat=0,last_long=0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqlsaved_details);

        Intent i = getIntent();
        final Bundle b = i.getExtras();
        // Without extras id stays empty and the query still runs with it.
        if (b != null)
        {
            id = b.getString("id").toString();
        }

        db = new DBHelper(this);
        // Escape quotes so the id cannot break out of the string literal
        String Sql = "SELECT * FROM locations WHERE activity_table_id='" + id.replace("'", "''") + "'";

        // With id "5" the query matches rows where activity_table_id='5'; tl is filled before the
        // map is requested.
        tl = db.selectActivityLocations(Sql);

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        supportMapFragment.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap gMap)
            {
                googleMap = gMap;
                // The my-location layer is enabled only when a location permission has already been
                // granted; the route is drawn either way. No permission request is made here.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    googleMap.setMyLocationEnabled(true);
                }
                PolylineOptions po = new PolylineOptions();

                long listsize = tl.size();
                for (int i = 0; i < listsize; i++)
                {
                    DBTableLocation lc = tl.get(i);
                    // Coordinates are stored as strings; a non-numeric value throws here and ends
                    // the callback before the polyline is added.
                    last_lat = Double.parseDouble(lc.lati);
                    last_long = Double.parseDouble(lc.longi);
                    po.add(new LatLng(last_lat, last_long));
                }
                // With no locations the camera is left alone, and an empty polyline is still
                // added.
                if(listsize>0)
                {
                    LatLng latLng = new LatLng(last_lat, last_long);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    // moveCamera sets the target immediately, and animateCamera then zooms to
                    // level 15 around it.
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                }

                po.color(Color.RED);
                po.width(APP.PO_WIDTH);
                googleMap.addPolyline(po);

            }
        });
    }
}
