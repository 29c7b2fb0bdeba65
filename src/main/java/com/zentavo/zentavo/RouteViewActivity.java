/*
 * Shows a tracked route on a map. The starting coordinates, track id and type arrive as intent
 * extras; the map is centred on those coordinates while a server request fetches the route points.
 * The map callback and the HTTP response can finish in either order, so each sets its own flag
 * (map_status, data_status), and the one that finds the other's flag already set calls
 * createMapView. createMapView draws the points as a red polyline with a red marker at the first
 * point and a green one at the last. A broadcast receiver and an action-bar badge keep a stored
 * notification count on screen, and the home item returns to the dashboard as a fresh task.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;
import appconfig.APP;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class RouteViewActivity extends AppCompatActivity implements OnMapReadyCallback
{
    private GoogleMap mMap;
    /**
     * Initial camera target, parsed from the "lat" and "long" string extras in onCreate; it is
     * only used by onMapReady.
     */
    public double base_lat=0,base_long=0;
    public String track_id="",track_type="";
    /**
     * Replaced by a new PolylineOptions at the start of every createMapView call, so points never
     * accumulate across calls.
     */
    public PolylineOptions po;
    private TLHelper hlp;
    private TLStorage sto;

    /**
     * createMapView reads both mMap and jarr, so it may only run once both flags are true:
     * map_status is set in onMapReady, data_status after the "data" array is parsed.
     */
    boolean data_status=false,map_status=false;
    public JSONArray jarr=null;
    /**
     * Kept so that a repeated createMapView, for example after a reload, removes the previous
     * start and end markers before adding new ones.
     */
    Marker clientMarker1=null,clientMarker2=null;

    MenuItem mn_home;
    MenuItem mn_notification;
    TextView noti_count;

    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_view);

        Intent i=getIntent();
        Bundle b=i.getExtras();

        // Double.parseDouble throws on a missing or non-numeric extra, so "lat" and "long" must be
        // numeric strings or onCreate fails.
        base_lat=Double.parseDouble(b.getString("lat"));
        base_long=Double.parseDouble(b.getString("long"));
        track_id=b.getString("id");
        track_type=b.getString("type");

        po=new PolylineOptions();

        sto=new TLStorage(getApplicationContext());
        hlp=new TLHelper(getApplicationContext());



        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered later to onMapReady on this activity, so mMap is null until then.
        mapFragment.getMapAsync(this);

        broadcastReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                updateNotiCount();

            }
        };

        // Registered here and unregistered in onDestroy, so every broadcast with this action
        // refreshes the badge for the activity's whole lifetime.
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        // The request starts at once, in parallel with map loading; the two readiness flags sort
        // out which one finishes last.
        LoadReport();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home=menu.findItem(R.id.action_home);
        mn_notification=menu.findItem(R.id.action_notification);
        // Replaces the notification item's view with the badge layout; its badge_count TextView is
        // where updateNotiCount writes the count.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count=(TextView)notifCount.findViewById(R.id.badge_count);
        // noti_count only exists once the menu is inflated. A broadcast that reaches
        // updateNotiCount before this point is skipped, and this call shows the count.
        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                // Setting the stored count to "0" makes the following updateNotiCount hide the
                // badge before the notifications screen opens.
                sto.setValueString("noti_count","0");
                updateNotiCount();
                startActivity(new Intent(RouteViewActivity.this, ActivityNotification.class));
            }
        });

        return true;
    }
    @Override
    protected void onDestroy()
    {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
    private void updateNotiCount()
    {
        if (noti_count == null)
        {
            return;
        }
        String bg_count=sto.getValueString("noti_count");
        // The count is stored as a string: exactly "0" hides the badge, and any other value such
        // as "3" is shown as text.
        if(bg_count.equalsIgnoreCase("0"))
        {
            noti_count.setVisibility(View.GONE);
        }
        else
        {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean flag=true;
        int id = item.getItemId();
        if(id==R.id.action_notification)
        {
            // This branch only shows a toast; clearing the count and opening the notifications
            // screen happen in the badge's click listener.
            hlp.showToast("Notification");
        }
        else if(id==R.id.action_home)
        {
            // Together these flags start the dashboard as the root of a new task, removing the
            // existing back stack; finish also ends this activity.
            final Intent i=new Intent(this,DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        else
        {
            flag=super.onOptionsItemSelected(item);
        }

        return flag;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
        LatLng sydney = new LatLng(base_lat, base_long);
        // This only centres on the starting point at the default zoom; fitting all route points
        // happens in createMapView.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));

        map_status=true;
        if(data_status)
        {
            createMapView();
        }
    }
    /**
     * Posts the device id, device type "A", stored reg_id and the track id and type to the routes
     * endpoint. On success the loader is hidden and the "data" array is kept; on failure the
     * reload panel is shown instead.
     */
    public void LoadReport()
    {
        showLoader();

        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        req_data.put("id", track_id);
        req_data.put("type", track_type);

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SHOW_ROUTES, req_data, new TLHTTPCallback()
        {
            @Override
            public void processFinish(String response)
            {
                Log.e("Debug",response);
                hideLoader();
                try
                {
                    final JSONObject jObj=new JSONObject(response);
                    // getJSONArray throws if "data" is missing or is not an array; then
                    // data_status stays false and nothing is drawn.
                    jarr=jObj.getJSONArray("data");
                    data_status=true;
                    if(map_status)
                    {
                        createMapView();
                    }
                }
                catch (JSONException e1)
                {
                    hlp.showToast("Unknown Response");
                    e1.printStackTrace();
                }
            }
            @Override
            public void processFailed(int responseCode, String output)
            {
                Log.e("Response Failed",Integer.toString(responseCode));
                // The reload panel replaces the data container; reloadContent swaps them back and
                // repeats the request.
                showReload();
            }
        });
        requestHttp.execute();

    }
    /**
     * Needs mMap and jarr to be set, which the two flags guarantee. Each point extends the bounds,
     * the first and last also get markers, and the bounds are applied on the next camera change.
     */
    public void createMapView()
    {
        LatLng latLng=new LatLng(0,0);
        Double lat,longi;
        po=new PolylineOptions();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // len finds the last index: with 3 points, i=0 places the red marker, i=1 only extends the
        // bounds, and i=2 places the green marker.
        int len=jarr.length();
        // A point with a bad JSON value or coordinate is skipped, but the remaining points are still
        // drawn. With a single point only the red marker is placed, because the i==0 branch wins.
        for(int i=0;i<jarr.length();i++)
        {
            try
            {
                JSONObject item=jarr.getJSONObject(i);
                lat=(Double.parseDouble(item.getString("lat")));
                longi=(Double.parseDouble(item.getString("long")));
                po.add(new LatLng(lat,longi));
                if(i==0)
                {
                    if(clientMarker1!=null)
                    {
                        clientMarker1.remove();
                    }
                    clientMarker1= mMap.addMarker(new MarkerOptions().position(new LatLng(lat, longi)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red)));
                    builder.include(clientMarker1.getPosition());
                }
                else if(len-1==i)
                {
                    if(clientMarker2!=null)
                    {
                        clientMarker2.remove();
                    }
                    latLng=new LatLng(lat,longi);
                    clientMarker2=mMap.addMarker(new MarkerOptions().position(new LatLng(latLng.latitude, latLng.longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green)));
                    builder.include(clientMarker2.getPosition());
                }
                else
                {
                    builder.include(new LatLng(lat, longi));
                }
            }
            catch (JSONException | NumberFormatException e1)
            {

                e1.printStackTrace();
            }
        }
        po.color(Color.RED);
        po.width(APP.PO_WIDTH);

        // Fitting is put off until the first camera change. The empty catch absorbs the exception
        // that builder.build() throws when no point was included, leaving the camera where
        // onMapReady placed it.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
        {
            @Override
            public void onCameraChange(CameraPosition arg0) {
                // Move camera.
                try
                {
                    // The 10 is padding in pixels between the route bounds and the map edges.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
                    // Remove listener to prevent position reset on camera move.
                    mMap.setOnCameraChangeListener(null);
                }catch(Exception e){}
            }
        });



        // The polyline holds every point that parsed, in array order, including points without
        // markers.
        mMap.addPolyline(po);
    }
    /**
     * Restores the data container and repeats the request; a successful reply redraws the route
     * because map_status is already true.
     */
    public void reloadContent(View v)
    {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        LoadReport();
    }
    public void showReload()
    {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }
    /**
     * Loader and main container are shown one at a time; these two methods are the only switches
     * between them.
     */
    private void hideLoader()
    {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    private void showLoader()
    {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

}
