/*
 * Shows a live view of one tracked session, named by the "id" intent extra: a profile, an optional
 * sponsor and charity panel, running stats, and the route drawn on a Google map. onCreate sets
 * unit labels from the stored "UNIT", starts the map asynchronously, and registers a receiver that
 * refreshes the notification badge. It then calls getLiveInfo and starts a timer that calls
 * LoadTracking("refresh") every five seconds from time zero. getLiveInfo loads the profile and, on
 * status "1", calls LoadTracking("new"). Each live response updates the stat texts and hands the
 * "track" array to renderMap, which swaps the previous polyline and end markers for new ones.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;
import appconfig.APP;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class TrackViewActivity extends AppCompatActivity {
    /**
     * Null until onMapReady runs. renderMap does nothing while it is null, so track responses that
     * arrive before the map is ready draw nothing.
     */
    GoogleMap googleMap;
    TLStorage sto;
    LocationManager lm;
    TLHelper hlp;
    public MapView mMapView;
    public CameraUpdate cu;
    public PolylineOptions po;
    /**
     * TrackId comes from the intent extra and max_index starts at "0"; both go with every live
     * request. unit holds the stored "UNIT": "km" selects kilometre labels and any other value
     * selects miles. It is also sent to the server.
     */
    String TrackId = "",max_index="0",unit="";
    /**
     * Set after the first non-empty track has centred the camera, so later refreshes leave the
     * camera where the user put it.
     */
    boolean firstLoad=false;
    private Timer mTimer = null;
    /**
     * clientMarker1 is the red start marker and clientMarker2 the green end marker. They are kept
     * so the next render can remove them before adding new ones.
     */
    Marker clientMarker1= null;
    Marker clientMarker2= null;
    /**
     * True while the badge shows a nonzero count. It blocks further badge updates until the stored
     * count returns to "0".
     */
    boolean stopped=false;
    /**
     * Period in milliseconds between refresh requests: 5000 is five seconds.
     */
    public static final long NOTIFY_INTERVAL=5000;
    MenuItem mn_notification,mn_home;
    TextView noti_count;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Runs on the java.util.Timer background thread each time the schedule fires. The "refresh"
     * type keeps the loader hidden, so the screen does not flash every five seconds.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            LoadTracking("refresh");
        }};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_view);
        // The subtitle text is HTML taken from APP.CHARITY_TEXT_NEW.
        getSupportActionBar().setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));
        hlp     =   new TLHelper(getApplicationContext());
        this.sto    =   new TLStorage(getApplicationContext());
        // Both stay hidden until getLiveInfo receives a non-empty ads_data.
        this.findViewById(R.id.adsFooter).setVisibility(View.GONE);
        this.findViewById(R.id.upperTagline).setVisibility(View.GONE);

        unit    =   sto.getValueString("UNIT");
        if (unit.equalsIgnoreCase("km"))
        {
            ((TextView)this.findViewById(R.id.txtPaceUnit)).setText("km/hr");
            ((TextView)this.findViewById(R.id.txtDistUnit)).setText("km");
        }
        else
        {
            ((TextView)this.findViewById(R.id.txtPaceUnit)).setText("miles/hr");
            ((TextView)this.findViewById(R.id.txtDistUnit)).setText("miles");
        }
        // Prepare the PolylineOptions
        this.po     =   new PolylineOptions();
        mMapView    =   (MapView) findViewById(R.id.mapView);
        // MapView needs its host's lifecycle forwarded to it: onCreate here, then onResume,
        // onPause and onDestroy in the methods below.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();// needed to get the map to display immediately
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                googleMap = gMap;

                // The blue location layer is turned on only if either location permission is
                // already granted. Without one, this callback neither enables it nor moves the
                // camera.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                { googleMap.setMyLocationEnabled(true);
                    // An empty stored value means no location was ever saved: the camera waits
                    // for the track instead.
                    if (!sto.getValueString("last_lat").isEmpty() && !sto.getValueString("last_long").isEmpty()) {
                    // The stored strings are parsed as doubles. The camera jumps to that saved
                    // point and then animates to zoom level 15.
                    LatLng sydney = new LatLng(Double.parseDouble(sto.getValueString("last_lat")), Double.parseDouble(sto.getValueString("last_long")));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                    }
                }


            }
        });
        // Listens for "com.zentavo.zentavo.NCOUNT" broadcasts and re-reads the stored count. It is
        // registered here and unregistered in onDestroy.
        broadcastReceiver	=		new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
                updateNotiCount();
            }};;

        registerReceiver(broadcastReceiver,new IntentFilter("com.zentavo.zentavo.NCOUNT"));
        Intent i = getIntent();
        // The launching intent must carry an "id" extra.
        this.TrackId  =  i.getExtras().getString("id");
        // The timer below fires first at delay 0, so a "refresh" request can be in flight at the
        // same time as the profile request.
        this.getLiveInfo();

        mTimer = new Timer();
        // schedule with delay 0 runs the task at once, then repeats about every NOTIFY_INTERVAL,
        // timed from when the previous run actually started.
        mTimer.schedule(timerTask, 0, NOTIFY_INTERVAL);

    }
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        this.mn_home    =   menu.findItem(R.id.action_home);
        this.mn_notification    =   menu.findItem(R.id.action_notification);
        // The badge layout replaces the plain icon. Taps on it go to the listener set below rather
        // than to onOptionsItemSelected.
        MenuItemCompat.setActionView(this.mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount       = (RelativeLayout) MenuItemCompat.getActionView(this.mn_notification);
        noti_count			            = (TextView) notifCount.findViewById(R.id.badge_count);
        // This is the first call that can reach the badge. Receiver calls made before the menu
        // existed returned early because noti_count was null.
        this.updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored count is reset to "0" before opening the notification screen, so
                // updateNotiCount hides the badge and clears stopped.
                sto.setValueString("noti_count","0");
                updateNotiCount();
                startActivity(new Intent(TrackViewActivity.this, ActivityNotification.class));
            }
        });
        return true;
    }
    private void updateNotiCount()
    {
        String bg_count	=	sto.getValueString("noti_count");
        // The menu is inflated after onCreate, so broadcasts can arrive before the badge view
        // exists.
        if (noti_count == null)
        {
            return;
        }
        if (bg_count.equalsIgnoreCase("0"))
        {
            noti_count.setVisibility(View.GONE);
            stopped=false;
        }
        else
        if (!stopped)
        {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
            stopped=true;;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Choosing this item through the menu callback opens LoginActivity and closes this screen.
        if (id == R.id.action_notification) {
            Intent i	=	new Intent(getApplicationContext(),LoginActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        else if (id == R.id.action_home) {
            // CLEAR_TOP brings an existing DashboardActivity forward and closes the activities
            // above it. NEW_TASK with TASK_ON_HOME puts that task on top of the home screen.
            Intent i = new Intent(TrackViewActivity.this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        // googleMap is still null if the map never became ready. The catch absorbs that, so
        // mMapView.onDestroy and super.onDestroy still run. Both cancels happen before that
        // dereference.
        try
        {
        mTimer.cancel();
        timerTask.cancel();
        googleMap.clear();
        } catch (Exception e)
        {

        }
        mMapView.onDestroy();
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }
    /**
     * Swaps the reload panel back for the data container and retries only the live request, with
     * the loader shown. The profile request is not repeated.
     */
    public void reloadContent(View v)
    {
        this.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        this.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        this.LoadTracking("new");
    }
    /**
     * Called by the failure callbacks of both requests.
     */
    public void showReload()
    {
        this.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        this.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }
    /**
     * The loader and the main container are toggled as a pair, so exactly one of them is visible.
     */
    private void hideLoader()
    {
        this.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        this.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    private void showLoader()
    {
        this.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        this.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
    public void getLiveInfo()
    {
        // The loader stays up until a response arrives. processFinish hides it first, even if
        // parsing then fails.
        this.showLoader();
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id",       hlp.getDeviceID());
        req_data.put("device_type",     "A");
        req_data.put("track_id",        this.TrackId);
        // TLHTTPRequest is started with execute(). On success it calls processFinish with the
        // body; on failure it calls processFailed with a response code.
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_TRACK_INFO, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                Log.e("Track Data", response);
                TrackViewActivity.this.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status		    =	jObj.getString("status");
                    // Only status "1" carries a "data" object. Any other status shows the no-data
                    // panel and starts no live load, although the timer keeps refreshing.
                    if (status.equalsIgnoreCase("1"))
                    {
                        JSONObject jarr	    =	jObj.getJSONObject("data");
                        ((TextView)TrackViewActivity.this.findViewById(R.id.txtTitle)).setText(jarr.getString("username"));
                        ((TextView)TrackViewActivity.this.findViewById(R.id.txtSubTitle)).setText(jarr.getString("name"));
                        Glide.with(TrackViewActivity.this).load(jarr.getString("userimage")).centerCrop().into((ImageView)TrackViewActivity.this.findViewById(R.id.txtImage));
                        TrackViewActivity.this.findViewById(R.id.trackLayout).setVisibility(View.VISIBLE);
                        TrackViewActivity.this.findViewById(R.id.noData).setVisibility(View.GONE);
                        // ads_data holds a JSON document inside a string, parsed again below. An
                        // empty string means there is no sponsor, and the footer stays hidden.
                        String ads_data = jarr.getString("ads_data");

                        if (!ads_data.isEmpty())
                        {
                            TrackViewActivity.this.findViewById(R.id.adsFooter).setVisibility(View.VISIBLE);
                            TrackViewActivity.this.findViewById(R.id.upperTagline).setVisibility(View.VISIBLE);

                            JSONObject adsdataJSON = new JSONObject(ads_data);

                            String tagline = adsdataJSON.getString("sponsor_name")+", helping convert "+jarr.getString("username")+"'s donated 'sweat' and miles for the greater good. ";
                            ((TextView) TrackViewActivity.this.findViewById(R.id.charityHeader)).setText(tagline);
                            // Any gender other than "Female" (compared case-insensitively) gives
                            // "his".
                            String hisher = "his";
                            if (jarr.getString("gender").equalsIgnoreCase("Female"))
                            {
                                 hisher = "her";
                            }
                            ((TextView) TrackViewActivity.this.findViewById(R.id.chBottomHead)).setText("The charity participant is donating "+hisher+" miles to:");
                            Glide.with(TrackViewActivity.this).load(adsdataJSON.getString("logo")).centerCrop().into((ImageView) TrackViewActivity.this.findViewById(R.id.imgCharity));
                            Glide.with(TrackViewActivity.this).load(adsdataJSON.getString("sponsor_image")).centerCrop().into((ImageView) TrackViewActivity.this.findViewById(R.id.imgSponcer));
                            ((TextView)TrackViewActivity.this.findViewById(R.id.txtTitleAd)).setText(adsdataJSON.getString("name"));
                            ((TextView)TrackViewActivity.this.findViewById(R.id.txtSD)).setText(adsdataJSON.getString("short_desc"));
                            ((TextView)TrackViewActivity.this.findViewById(R.id.txtPleasedBy)).setText("Sponsored by: "+adsdataJSON.getString("sponsor_name"));
                            ((TextView)TrackViewActivity.this.findViewById(R.id.txtPleasedAmount)).setText("$"+adsdataJSON.getString("money"));
                            String small_image = adsdataJSON.getString("small_image");
                            // An empty small_image hides the whole ad block. Otherwise the image
                            // is loaded as a Bitmap so its size is known when it arrives.
                            if (small_image.isEmpty())
                            {
                                TrackViewActivity.this.findViewById(R.id.layoutAds).setVisibility(View.GONE);
                            }
                            else
                            {
                                final ImageView iv          =   (ImageView)TrackViewActivity.this.findViewById(R.id.imgAds);
                                Glide.with(TrackViewActivity.this).load(small_image).asBitmap().into(new BitmapImageViewTarget(iv) {
                                    @Override
                                    public void onResourceReady(Bitmap drawable, GlideAnimation anim) {
                                        super.onResourceReady(drawable, anim);
                                        // After super shows the bitmap, setImageBitmap resizes the
                                        // view to the bitmap's aspect ratio.
                                        setImageBitmap(drawable,iv);
                                    }
                                });
                            }
                        }

                        // Live loading starts only after the profile loads successfully, so the
                        // loader for the "new" load follows the profile loader.
                        TrackViewActivity.this.LoadTracking("new");
                    }
                    else
                    {
                        TrackViewActivity.this.findViewById(R.id.trackLayout).setVisibility(View.GONE);
                        TrackViewActivity.this.findViewById(R.id.noData).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A missing key throws JSONException partway through. Views already filled in
                    // keep their values.
                    TrackViewActivity.this.hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }
            @Override
            public void processFailed(int responseCode,String output) {
                Log.e("Response Failed", Integer.toString(responseCode)+" - ");
                // Only the response code is logged; the output text is ignored.
                TrackViewActivity.this.showReload();
            }
        });
        requestHttp.execute();

    }
    public void LoadTracking(final String ltype)
    {
        // "new" shows the full-screen loader. "refresh" updates the screen silently.
        if (ltype.equalsIgnoreCase("new"))
        {
            this.showLoader();
        }
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id",       hlp.getDeviceID());
        req_data.put("device_type",     "A");
        // The stored "reg_id" is sent along with the device fields.
        req_data.put("reg_id",          sto.getValueString("reg_id"));
        req_data.put("max_index",       this.max_index);
        req_data.put("track_id",        this.TrackId);
        req_data.put("unit",    this.unit);
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_TRACK_LIVE, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                Log.e("Track Data", response);
                if (ltype.equalsIgnoreCase("new"))
                {
                    TrackViewActivity.this.hideLoader();
                }
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject jarr	    =	jObj.getJSONObject("data");
                    // org.json turns a JSON null into the text "null", so a null duration and the
                    // literal string both take this branch.
                    if (jarr.getString("duration").equalsIgnoreCase("null"))
                    {
                        // That means tracking is stopped
                        // So send them back to tracking page
                        startActivity(new Intent(TrackViewActivity.this,TrackingActivity.class));
                        // Finishing triggers onDestroy, which cancels the refresh timer.
                        finish();
                    }
                    else
                    {
                        // The duration is read as whole seconds. Example: 3725 splits into {1, 2,
                        // 5} and is shown as "01:02:05".
                        int[] dura              =   splitToComponentTimes(Long.parseLong(jarr.getString("duration").toString()));
                        // Values under 10 get a leading zero. Hours of 100 or more are printed
                        // unpadded.
                        String hour             =  new StringBuilder().append(dura[0]<10 ? "0" : "").append(Integer.toString(dura[0])).toString();
                        String minute           =  new StringBuilder().append(dura[1]<10 ? "0" : "").append(Integer.toString(dura[1])).toString();
                        String seconds          =  new StringBuilder().append(dura[2]<10 ? "0" : "").append(Integer.toString(dura[2])).toString();
                        ((TextView)TrackViewActivity.this.findViewById(R.id.txtDuration)).setText(hour+":"+minute+":"+seconds);
                        ((TextView)TrackViewActivity.this.findViewById(R.id.txtDistance)).setText(jarr.getString("distance"));
                        ((TextView)TrackViewActivity.this.findViewById(R.id.txtCalories)).setText(jarr.getString("calories"));
                        ((TextView)TrackViewActivity.this.findViewById(R.id.txtPace)).setText(jarr.getString("pace"));
                        TextView myText 	= 	(TextView) findViewById(R.id.liveStatus);
                        // Fades from invisible to fully visible over 500 ms after a 100 ms delay,
                        // and plays backwards on each repeat, which makes a blink.
                        Animation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setDuration(500); //You can manage the time of the blink with this parameter
                        anim.setStartOffset(100);
                        anim.setRepeatMode(Animation.REVERSE);

                        anim.setRepeatCount(Animation.INFINITE);
                        myText.setText(jarr.getString("status_msg"));
                        myText.setTextColor(Color.parseColor(jarr.getString("status_color")));
                        // Status "0" blinks without end. Any other status plays one fade-in,
                        // because a repeat count of 0 means a single run.
                        if (jarr.getString("status").equalsIgnoreCase("0"))
                        {
                            anim.setRepeatCount(Animation.INFINITE);
                            myText.startAnimation(anim);
                        }
                        else
                        {   anim.setRepeatCount(0);
                            myText.startAnimation(anim);
                        }
                        // The stats above are already updated if reading "track" throws. The catch
                        // below then reports the error, but the screen keeps the new numbers.
                        TrackViewActivity.this.renderMap(jarr.getJSONArray("track"));
                    }

                } catch (JSONException e) {
                    TrackViewActivity.this.hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }
            @Override
            public void processFailed(int responseCode,String output) {
                Log.e("Response Failed", Integer.toString(responseCode)+" - "+ltype);
                TrackViewActivity.this.showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * Example: 3725 gives hours 1 and remainder 3725 − 3600 = 125, then mins 2 and remainder 125 −
     * 120 = 5, so {1, 2, 5}.
     */
    public static int[] splitToComponentTimes(long longVal)
    {
        // The cast applies to longVal before the division, so all later arithmetic is int.
        int hours = (int) longVal / 3600;
        int remainder = (int) longVal - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        return new int[]{hours, mins, remainder};
    }
    public void renderMap(JSONArray arr)
    {
        // While the map is not ready the track is dropped. The next refresh sends the whole track
        // again.
        if (this.googleMap!=null) {
            Double lat = 0.0;
            Double longi = 0.0;
            LatLng mapcenter    =   new LatLng(0,0);
            // A fresh PolylineOptions for each render keeps one response's points from being
            // appended to the previous response's list.
            this.po = new PolylineOptions();
            // Polylines are useful for marking paths and routes on the map.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // len finds the last index, which gets the end marker.
            int len = arr.length();
            for (int i = 0; i < arr.length(); i++) {
                try {
                    JSONObject item         =   arr.getJSONObject(i);
                    // An item that lacks these keys throws JSONException. The catch below skips
                    // that item and the loop goes on.
                    lat         =   Double.parseDouble(item.getString("tlat"));
                    longi       =   Double.parseDouble(item.getString("tlong"));
                    this.po.add(new LatLng(lat, longi )); // Add the point to the polyline.
                      // The first point gets the red marker. Any red marker left from the previous
                      // render is removed first, so only one exists.
                      if (i==0)
                      {
                         if (clientMarker1!=null)
                         {
                             clientMarker1.remove();
                         }
                          mapcenter    =   new LatLng(lat, longi);
                          clientMarker1    =   this.googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, longi)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red)));
                          builder.include(clientMarker1.getPosition());
                      }
                    else
                      if ((len-1) == i)
                      {
                          if (clientMarker2!=null)
                          {
                              clientMarker2.remove();
                          }
                          // mapcenter ends up at the last point, or at the single point. With an
                          // empty array it stays at (0,0) and the camera is not moved.
                          mapcenter    =   new LatLng(lat, longi);
                          clientMarker2    =   this.googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, longi)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green)));
                          builder.include(clientMarker2.getPosition());
                      }
                    else
                      {
                          // Middle points go only into the polyline and the bounds builder, with
                          // no marker.
                          builder.include(new LatLng(lat, longi ));
                      }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Set the color and width of the polyline
            this.po.color(Color.RED);
            // The line width comes from APP.PO_WIDTH.
            this.po.width(APP.PO_WIDTH);


            // On the first non-empty render the camera centres on mapcenter, which is the last
            // point, and zooms to 15. The len check keeps an empty track from centring on (0,0).
            if (!this.firstLoad && len > 0)
            {
                this.firstLoad = true;
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(mapcenter));
                this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            }
            // The old line is removed before the new one is added, so the map shows one route at a
            // time.
            if (this.polyline != null) {
                this.polyline.remove();
                this.polyline = null;
            }

            this.polyline = this.googleMap.addPolyline(this.po);
        }
    }
    /**
     * The line currently on the map, or null before the first render.
     */
    Polyline polyline;
    private void setImageBitmap(Bitmap bitmap,ImageView imageView)
    {
        // Keeps the view's width and scales the height to match. Example: a view 300 wide and a
        // 600×200 bitmap give a ratio of 0.5 and a height of 100.
        int imageWidth              =   imageView.getWidth();
        float i                     =   (float)imageWidth/bitmap.getWidth();
        float imageHeight           =  i*bitmap.getHeight();
        // New LinearLayout.LayoutParams replace the view's existing layout parameters.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, (int)imageHeight));
        imageView.setImageBitmap(bitmap);
    }
}
