/*
 * Lets the user pick a point by panning a map, and the point chosen is the camera target rather
 * than a marker. onCreate reads the caller's pos_lat and pos_long extras. A real value is parsed
 * and the map is centred on it through ChangeMap, while "--" or missing extras go to initMap,
 * which centres on the device's last known fix or a stored one. Both paths keep the ready map in
 * googleMap and only then attach the camera listener, which keeps pos_lat and pos_long as strings
 * of the latest target. gotoInvite hands these back with result code 2.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityLocationMap extends AppCompatActivity {

    TLHelper hlp;
    TLStorage sto;
    /**
     * These start as the caller's point ("--" when it has none) and follow the camera once it
     * moves. Returning without any map movement hands back the caller's point.
     */
    String pos_long = "";
    String pos_lat = "";
    /**
     * Numeric form of the caller's point, used only by ChangeMap to centre the camera.
     */
    Double vlong = 0.0;
    Double vlat = 0.0;
    boolean change_loc = false;

    /**
     * Null until a getMapAsync callback runs, so initListener may only be called from inside those
     * callbacks.
     */
    GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_map);

        hlp = new TLHelper(this);
        sto = new TLStorage(getApplicationContext());

        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b != null) {
            pos_lat = b.getString("pos_lat");
            pos_long = b.getString("pos_long");
            // "--" marks a caller with no point. Any other value must parse as a double: "51.5"
            // becomes 51.5, and text that does not parse throws here.
            if(!b.getString("pos_lat").equalsIgnoreCase("--")) {

                vlong = Double.parseDouble(b.getString("pos_long"));
                vlat = Double.parseDouble(b.getString("pos_lat"));
                ChangeMap();

            }else{
                initMap();
            }

        }else{
            initMap();
        }

    }

    /**
     * Centres the map at zoom 12 on the best position available, and does not touch pos_lat or
     * pos_long.
     */
    public void initMap()
    {
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                googleMap = gMap;

                // Without either location permission the map starts from its default position.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);

                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    Criteria criteria = new Criteria();
                    // With an empty Criteria and false, getBestProvider may name a disabled
                    // provider. getLastKnownLocation only returns a cached fix, which may be null.
                    Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));

                    // A cached fix wins over the stored last_lat and last_long pair. If neither
                    // exists, the camera is not moved.
                    if(location != null)
                    {
                        LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12));
                    }else if(!sto.getValueString("last_lat").isEmpty() && !sto.getValueString("last_lat").equalsIgnoreCase("")){
                        // fall back to the last stored position
                        LatLng myLocation = new LatLng(Double.parseDouble(sto.getValueString("last_lat")), Double.parseDouble(sto.getValueString("last_long")));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12));
                    }

                }
                // Runs whether or not permission was granted, so panning is tracked in every case.
                initListener();
            }
        });
    }

    /**
     * Overwrites the shared pos fields on every camera change, so the last move before gotoInvite
     * decides what is returned.
     */
    public void initListener()
    {
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LatLng position = cameraPosition.target;
                // String.valueOf gives text such as "51.5" that a later onCreate can parse back
                // with Double.parseDouble.
                pos_long = String.valueOf(position.longitude);
                pos_lat = String.valueOf(position.latitude);
                Log.e("CameraChangeListener",pos_long + "--" + pos_lat);
            }
        });
    }

    /**
     * Centres on vlat and vlong at zoom 14, closer than initMap's 12, and does no location lookup.
     */
    public void ChangeMap()
    {
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                googleMap = gMap;

                // Before API 23, location permissions are granted at install, and the
                // short-circuit keeps the API-23-only checkSelfPermission from running on older
                // devices.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }

                LatLng myLocation = new LatLng(vlat, vlong);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 14));

                initListener();
            }
        });
    }

    //close current activity
    public void closeActivity(View v)
    {
        // Ends without setResult, so the caller gets no pos extras.
        finish();
    }

    public void gotoInvite(View v)
    {
        Intent intent = new Intent();
        intent.putExtra("pos_long", pos_long);
        intent.putExtra("pos_lat", pos_lat);
        // The caller tells this reply apart by result code 2.
        setResult(2, intent);
        finish();//finishing activity
    }

    /**
     * Hides the reload prompt and shows the data container.
     */
    public void reloadContent(View v){
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
    }

}
