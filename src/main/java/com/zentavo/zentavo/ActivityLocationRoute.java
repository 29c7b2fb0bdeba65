/*
 * Lets the user mark a point with a draggable marker and returns it to the caller. onCreate picks
 * the start. If the caller's pos_lat is not "--", ChangeMap uses the caller's point. Otherwise
 * initMap uses the device's last known fix or the stored last_lat and last_long pair. ChangeMap
 * always places a marker, while initMap places one only with location permission and a known
 * position. Each placed marker seeds pos_lat and pos_long, and a drag listener rewrites them when
 * a drag ends. gotoInvite returns the pair with result code 2, and the loader and reload helpers
 * only toggle container visibility.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityLocationRoute extends AppCompatActivity {

    TLHelper hlp;
    TLStorage sto;
    /**
     * These are set when a marker is placed and updated when a drag ends. They stay empty only
     * if no marker is shown.
     */
    String pos_long = "";
    String pos_lat = "";
    /**
     * Null until onCreate parses the caller's point. ChangeMap unboxes them into a LatLng, so it
     * must only run after both are set, as onCreate ensures.
     */
    Double vlong;
    Double vlat;
    boolean change_loc = false;

    /**
     * Assigned inside the getMapAsync callbacks, and used only there.
     */
    GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_route);


        hlp = new TLHelper(this);
        sto = new TLStorage(getApplicationContext());

        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b != null) {
            // "--" means the caller has no point. Any other pos_lat and pos_long must parse as
            // doubles.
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
     * All marker and listener work sits inside the permission check. Without location permission
     * no marker appears and pos_lat and pos_long stay "", which gotoInvite then returns.
     */
    public void initMap()
    {
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                googleMap = gMap;

                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);

                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    Criteria criteria = new Criteria();
                    // The empty Criteria with false may yield a disabled provider. The result is
                    // only a cached fix and can be null.
                    Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));

                    if(location != null)
                    {
                        // The toast shows only the fix's latitude.
                        hlp.showToast(String.valueOf(location.getLatitude()));
                        LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12));

                        // A yellow marker marks a live device fix, and the red ones below mark
                        // stored or caller-supplied points, so the hue shows the source.
                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .title("Mark Location")
                                .position(myLocation)
                                .draggable(true)
                                .snippet("Tap hold Icon to mark Location")
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));

                        // Opens the title and snippet at once, so the drag hint shows without a
                        // tap.
                        marker.showInfoWindow();
                        // Seeds the result from the marker, so gotoInvite returns the starting
                        // point if the user never drags.
                        pos_long = String.valueOf(myLocation.longitude);
                        pos_lat = String.valueOf(myLocation.latitude);

                    }else if(!sto.getValueString("last_lat").isEmpty() && !sto.getValueString("last_lat").equalsIgnoreCase("")){
                        // fall back to the last stored position
                        LatLng myLocation = new LatLng(Double.parseDouble(sto.getValueString("last_lat")), Double.parseDouble(sto.getValueString("last_long")));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12));

                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .title("Mark Location")
                                .position(myLocation)
                                .draggable(true)
                                .snippet("Tap hold Icon to mark Location")
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

                        marker.showInfoWindow();
                        pos_long = String.valueOf(myLocation.longitude);
                        pos_lat = String.valueOf(myLocation.latitude);
                    }
                    // Registered even when no marker was placed. It is set on the map, so it
                    // covers whatever marker exists.
                    googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker marker) {
                            hlp.showToast("Geting Position...");
                        }
                        // Left empty because positions are read only at drag end, so during a drag
                        // the fields still hold the previous point.
                        @Override
                        public void onMarkerDrag(Marker marker) {

                        }
                        @Override
                        public void onMarkerDragEnd(Marker marker) {
                            // A marker released at 48.2, 16.37 leaves pos_lat "48.2" and pos_long
                            // "16.37".
                            LatLng position = marker.getPosition();
                            pos_long = String.valueOf(position.longitude);
                            pos_lat = String.valueOf(position.latitude);
                        }
                    });
                }
            }
        });
    }

    /**
     * Always places a red marker at the caller's point at zoom 12, whatever the permission state.
     */
    public void ChangeMap()
    {
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                googleMap = gMap;

                // Location permission only enables the my-location layer; the caller's marker and
                // listener are set regardless.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }

                // LatLng takes latitude first, so vlat precedes vlong.
                LatLng myLocation = new LatLng(vlat, vlong);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 12));

                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .title("Mark Location")
                        .position(myLocation)
                        .draggable(true)
                        .snippet("Tap hold Icon to mark Location")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

                marker.showInfoWindow();
                // String.valueOf yields text that Double.parseDouble in onCreate can read back if
                // the pair is passed in again.
                pos_long = String.valueOf(myLocation.longitude);
                pos_lat = String.valueOf(myLocation.latitude);

                googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDragStart(Marker marker) {
                        hlp.showToast("Geting Position...");
                    }
                    @Override
                    public void onMarkerDrag(Marker marker) {

                    }
                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        LatLng position = marker.getPosition();
                        pos_long = String.valueOf(position.longitude);
                        pos_lat = String.valueOf(position.latitude);
                    }
                });
            }
        });
    }

    //close current activity
    public void closeActivity(View v)
    {
        // Ends without setResult, so the caller receives no pos extras.
        finish();
    }

    public void gotoInvite(View v)
    {
        Intent intent = new Intent();
        intent.putExtra("pos_long", pos_long);
        intent.putExtra("pos_lat", pos_lat);
        // Result code 2 lets the caller recognise this reply.
        setResult(2, intent);
        finish();//finishing activity
    }

    /**
     * Undoes showReload by hiding the reload prompt and showing the data container.
     */
    public void reloadContent(View v){
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of reloadContent: hides the data container and shows the reload prompt.
     */
    public void showReload()
    {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Leaves mainContainer shown and loaderContainer hidden, the opposite of showLoader, so one of
     * the two is visible after either call.
     */
    private void hideLoader()
    {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the main content while the loader shows. hideLoader reverses it.
     */
    private void showLoader()
    {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

}
