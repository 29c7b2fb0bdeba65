/*
 * Shows the pre-start screen for one chosen exercise and hands it to ActivityService when the user
 * starts. onCreate reads the intent's act_type, charity flag and data object to fill the goal,
 * MET, equipment and body-part fields. While the screen is open, GPS satellite counts drive the
 * signal indicator and the start gate, and location callbacks keep last_lat/last_long and the map
 * camera in step. Those coordinates are also saved in TLStorage for the next visit.
 * startActivityFinal copies the goal and settings into ActivityService's static fields, starts the
 * service and opens ActivityRunningActivity.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import appconfig.APP;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zentavo.zentavo.helper.CustomSpinner;
import com.zentavo.zentavo.helper.CustomTimePicker;
import com.zentavo.zentavo.helper.TLCharityList;
import com.zentavo.zentavo.helper.TLFragmentCardioList;
import com.zentavo.zentavo.helper.TLFragmentMusclesList;
import com.zentavo.zentavo.helper.TLMETList;
import com.zentavo.zentavo.helper.TLRandomActivityList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityDistanceActivity extends AppCompatActivity implements LocationListener, GpsStatus.Listener, TextToSpeech.OnInitListener,CompoundButton.OnCheckedChangeListener,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
    Button btnStart,btnGPS;
    LocationManager lm;
    /**
     * Both counts are rebuilt from zero on every GPS status event. satellitesInFix is what the
     * start button checks.
     */
    private int satellites = 0;
    private int satellitesInFix = 0;
    private long mLastLocationMillis = 0l;
    private Boolean isGPSFix;
    GoogleMap googleMap;
    MenuItem mn_home,mn_notification;
    TextView noti_count,gl__view;
    TLHelper hlp;
    TLStorage sto;
    TextView txtGPS,txtEquipments,txtBP;
    ImageView imgGPS,mapViewTemp;
    RelativeLayout layoutDistance;
    LinearLayout googleMapLayout,layoutEQP,layoutBP,act_details;
    ImageView act_img,txtImage;
    private BroadcastReceiver broadcastReceiver;
    public Context mContext;
    /**
     * goal holds the distance text shown on screen, and "--" means no distance goal. goal_distance
     * stays null when a list item has no distance, and startActivityFinal turns that into "0".
     */
    String act_title,act_image,act_type,act_id,goal,goal_distance,metvalues_str;
    String body_parts,eqipments;
    String goal_duration,yt_path,goal_distance_double,goal_duration_double;
    static String unit;
    String act_source,met_value;
    boolean mapview = false;
    private TextToSpeech tts;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    SwitchCompat track_switch;
    /**
     * Default coordinates, used only until a stored or live location replaces them.
     */
    double last_lat = 38.8833, last_long = 77.0167;
    /**
     * Becomes true only through the track switch, and only when featured_status is "1".
     * startActivityFinal copies it to ActivityService.track_enabled.
     */
    boolean live_track_status = false;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    public ArrayList<TLMETList> metvalues = new ArrayList<TLMETList>();
    boolean frtxt = false;
    boolean sctxt = false;
    /**
     * An empty or "0" value counts as no calorie goal and hides the calories row.
     */
    String goal_calories = "";
    /**
     * This is the positive button text of the goal dialog. It starts as "Save" and becomes
     * "Update" after the first confirm, which also changes the dialog title to "Edit Goal".
     */
    String UpdateGoalLabel = "Save";
    /**
     * Both are set only when the charity extra is "1". They are passed to ActivityService at
     * start, and charity_status also makes onWindowFocusChanged skip its margin change.
     */
    TLCharityList charityList;
    boolean charity_status = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry extras and a non-null act_type, because act_type is compared with
        // equalsIgnoreCase below.
        Intent i = getIntent();
        Bundle b = i.getExtras();
        act_type = b.getString("act_type");
        act_source= b.getString("act_from");
        String charity = b.getString("charity");
        // Only "1" picks the charity layout. A null or any other value uses the normal layout.
        if(charity==null){
            setContentView(R.layout.activity_activity_distance_normal);
        }else if(charity.equalsIgnoreCase("1")){
            setContentView(R.layout.activity_activity_distance);
        }else{
            setContentView(R.layout.activity_activity_distance_normal);
        }
        sto = new TLStorage(getApplicationContext());
        // This runs after the layout is chosen. A stored "0" turns even a null extra into "0", so
        // the ChooseCharityBefore redirect and the ads block are both skipped.
        if(sto.getValueString("charity_status").equalsIgnoreCase("0")){
            charity = "0";
        }

        ActionBar ab = getSupportActionBar();
        ab.setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));
        // Clears the charity flag that ActivityService holds in a static field. startActivityFinal
        // sets it again from this screen's state.
        ActivityService.charity_status =false;
        mContext = this;

        hlp=new TLHelper(getApplicationContext());
        btnGPS = (Button) findViewById(R.id.btnEnableGPS);
        yt_path = "";
        act_details = (LinearLayout) findViewById(R.id.act_details);
        googleMapLayout = (LinearLayout) findViewById(R.id.googleMapLayout);
        btnStart = (Button) findViewById(R.id.btnStartActivity);
        mapViewTemp = (ImageView) findViewById(R.id.googleMapTemp);
        txtGPS = (TextView) findViewById(R.id.txtGPS);
        imgGPS = (ImageView) findViewById(R.id.imgGPS);
        act_img = (ImageView) findViewById(R.id.act_img);
        txtImage = (ImageView) findViewById(R.id.txtImage);
        txtEquipments = (TextView) findViewById(R.id.txtEquipments);
        txtBP = (TextView) findViewById(R.id.txtBP);
        layoutDistance = (RelativeLayout) findViewById(R.id.layoutDistance);
        layoutEQP = (LinearLayout) findViewById(R.id.layoutEQP);
        layoutBP = (LinearLayout) findViewById(R.id.layoutBP);
        unit = sto.getValueString("UNIT");
        SupportMapFragment supportMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.googleMap);
        // The map arrives asynchronously, so googleMap stays null until this runs; the location
        // callbacks below skip the camera move until the map is ready.
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                googleMap = gMap;
                // Either fine or coarse permission is enough. Without both, the map keeps its
                // default camera and the my-location layer stays off.
                int hasWriteContactsPermission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
                int hasWriteContactsPermission2 = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
                if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED || hasWriteContactsPermission2 == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                    String tmp_lat = sto.getValueString("last_lat");
                    String tmp_long = sto.getValueString("last_long");
                    // Stored coordinates replace the defaults only when both are non-empty. For
                    // example, "12.5" and "3.25" put the camera at that point at zoom 15.
                    if (!tmp_lat.isEmpty() && !tmp_long.isEmpty()) {
                        last_lat = Double.parseDouble(tmp_lat);
                        last_long = Double.parseDouble(tmp_long);
                    }
                    LatLng latLng = new LatLng(last_lat, last_long);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                }
            }
        });

        String unit = sto.getValueString("UNIT");

        // This activity is the init listener, but onInit does nothing. tts is only stopped and
        // shut down in onDestroy.
        tts = new TextToSpeech(this, this);
        track_switch = (SwitchCompat) findViewById(R.id.track_switch);
        track_switch.setOnCheckedChangeListener(this);

        ImageView myView = (ImageView) findViewById(R.id.imgGPS);
        ((Animatable) myView.getDrawable()).start();

        // Each NCOUNT broadcast refreshes the badge. The receiver is unregistered in onDestroy, so
        // these two calls must stay paired.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));
        //Location
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Updates are requested at most once a second and only after a 10 m move, and only when
        // fine location is granted.
        if(lm !=null && ContextCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,     10, this);
        // GpsStatus throws above Android 11 (R), so there the satellite count stays 0.
        if (ContextCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) lm.addGpsStatusListener(this);

        //For Hide Charity Layout
        View layoutAds = findViewById(R.id.layoutAds);
        // The ads block starts hidden and is shown again only on the charity "1" path.
        if (layoutAds != null)findViewById(R.id.layoutAds).setVisibility(View.GONE);

        // A missing charity choice sends the same act_type, act_from and data_obj to
        // ChooseCharityBefore. finish() does not return, so the rest of onCreate still runs with
        // these extras.
        if(charity==null){
            Intent ch = new Intent(this,ChooseCharityBefore.class);
            ch.putExtra("act_type",act_type);
            ch.putExtra("act_from",act_source);
            ch.putExtra("data_obj",(Parcelable) i.getParcelableExtra("data_obj"));
            startActivity(ch);
            finish();
        }else{
            if(charity.equalsIgnoreCase("1")){
                charityList = (TLCharityList) i.getParcelableExtra("charity_data");
                charity_status = true;
                findViewById(R.id.layoutAds).setVisibility(View.VISIBLE);
                displayAds(charityList);
            }

        }
        // frequency stays empty for the "R" path, which hides the frequency row below.
        String frequency = "";
        findViewById(R.id.editGoal).setVisibility(View.GONE);
        // The "R" path reads a TLRandomActivityList with no preset goal and shows the Edit Goal
        // button. "C" reads a TLFragmentCardioList, and any other value reads a
        // TLFragmentMusclesList.
        if(act_type.equalsIgnoreCase("R")){
            findViewById(R.id.editGoal).setVisibility(View.VISIBLE);
            TLRandomActivityList data = (TLRandomActivityList) i.getParcelableExtra("data_obj");
            act_title = data.name;
            act_image = data.image;
            act_id = data.id;
            // Zero distances and "--" mean no goal until editGoal sets one. The duration row stays
            // hidden.
            goal_distance = "0";
            goal = "--";
            goal_duration ="0";
            goal_distance_double = "0";
            met_value = data.met_value;
            body_parts = data.body_part;
            eqipments = data.equipment;
            metvalues_str = data.met_range;
            // youtube must be non-null. The video row appears only when it is non-empty.
            if(!data.youtube.equalsIgnoreCase(""))findViewById(R.id.layoutYT).setVisibility(View.VISIBLE);
            yt_path = data.youtube;
            findViewById(R.id.layoutDuration).setVisibility(View.GONE);
        }else if(act_type.equalsIgnoreCase("C")){
            TLFragmentCardioList data = (TLFragmentCardioList) i.getParcelableExtra("data_obj");
            act_title = data.name;
            act_image = data.image1;
            act_id = data.id;
            frequency = data.days;
            // goal_distance_double always takes the mile value, whatever unit the user chose.
            // goal_distance follows the unit: with unit "km" and tar_dist_km "5", goal becomes "5
            // km " and goal_distance "5".
            goal_distance_double = data.tar_dist_mile;

            if(data.tar_dist_km.equalsIgnoreCase("0") || data.tar_dist_km.isEmpty()){
                goal = "--";
            }else{
                if(unit.equalsIgnoreCase("km")){
                    goal = data.tar_dist_km+ " km ";
                    goal_distance = data.tar_dist_km;
                }else{
                    goal = data.tar_dist_mile+ " miles";
                    goal_distance = data.tar_dist_mile;
                }
                layoutDistance.setVisibility(View.VISIBLE);
            }
            goal_duration = data.activity_duration;
            if(!data.youtube.equalsIgnoreCase(""))findViewById(R.id.layoutYT).setVisibility(View.VISIBLE);
            yt_path = data.youtube;
            met_value = data.met_value;
            metvalues_str = data.met_range;
            body_parts = data.body_part;
            eqipments = data.equipment;
            goal_calories = data.tar_calories;
        }else{
            TLFragmentMusclesList data = (TLFragmentMusclesList) i.getParcelableExtra("data_obj");
            act_title = data.name;
            act_image = data.image1;
            act_id = data.id;
            frequency = data.days;
            // As in the cardio path, the mile value always goes to goal_distance_double.
            goal_distance_double = data.tar_dist_mile;
            if(!data.youtube.equalsIgnoreCase(""))findViewById(R.id.layoutYT).setVisibility(View.VISIBLE);
            yt_path = data.youtube;

            // As for cardio, a distance of "0" or empty means no distance goal.
            if(data.tar_dist_km.equalsIgnoreCase("0") || data.tar_dist_km.isEmpty()){
                goal = "--";
            }else{
                if(unit.equalsIgnoreCase("km")){
                    goal = data.tar_dist_km+ " km ";
                    goal_distance = data.tar_dist_km;
                }else{
                    goal = data.tar_dist_mile+ " miles";
                    goal_distance = data.tar_dist_mile;
                }
                layoutDistance.setVisibility(View.VISIBLE);
            }
            goal_duration = data.activity_duration;
            met_value = data.met_value;
            metvalues_str = data.met_range;
            body_parts = data.body_part;
            eqipments = data.equipment;
            goal_calories = data.tar_calories;
        }
        // An empty met_range becomes a one-entry array. For example, met_value "7.0" gives
        // [{"value":"0","met":"7.0"}]. Both branches clear the shared list so the previous
        // exercise's values are replaced.
        if(metvalues_str.isEmpty()){
            ActivityService.metvalues.clear();
            metvalues_str = "[{\"value\":\"0\",\"met\":\""+met_value+"\"}]";
        }else{
            ActivityService.metvalues.clear();
        }
        Log.e("MET String",metvalues_str);
        // Each object becomes one TLMETList in ActivityService.metvalues. A bad element is
        // skipped, and a malformed array leaves the list empty.
        try {
            JSONArray aj = new JSONArray(metvalues_str);
            for (int li = 0; li < aj.length(); li++) {
                try {
                    JSONObject no = aj.getJSONObject(li);
                    TLMETList mlst = new TLMETList(no);
                    ActivityService.metvalues.add(mlst);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        gl__view = (TextView) findViewById(R.id.lblGoal);
        // The goal label follows the same "--" rule that editGoal applies later.
        if(goal.equalsIgnoreCase("--")){
            layoutDistance.setVisibility(View.GONE);
            gl__view.setText("No Goal");
        }else{
            layoutDistance.setVisibility(View.VISIBLE);
            gl__view.setText(goal);
        }

        if(frequency.equalsIgnoreCase("") || frequency.isEmpty()){
            findViewById(R.id.actFrequency).setVisibility(View.GONE);
        }else{
            findViewById(R.id.actFrequency).setVisibility(View.VISIBLE);
            TextView txtFre = (TextView)findViewById(R.id.txtActivityFrequency);
            txtFre.setText(frequency);
        }

        if(!eqipments.isEmpty()){
            txtEquipments.setText(eqipments);
            layoutEQP.setVisibility(View.VISIBLE);
        }else{
            layoutEQP.setVisibility(View.GONE);
        }
        if(!body_parts.isEmpty()){
            txtBP.setText(body_parts);
            layoutBP.setVisibility(View.VISIBLE);
        }else{
            layoutBP.setVisibility(View.GONE);
        }

        // Glide loads the activity image asynchronously and center-crops it into txtImage.
        Glide.with(this).load(act_image).centerCrop().into(txtImage);
        TextView lblActivityName = (TextView) findViewById(R.id.lblActivity);
        lblActivityName.setText(act_title);
        TextView view = (TextView) findViewById(R.id.lblDuration);
        // An empty duration becomes "0". goal_duration_double keeps this text for the service.
        if(goal_duration.equalsIgnoreCase("")){
            goal_duration = "0";
        }
        goal_duration_double = goal_duration;
        // A non-zero duration must be an integer string, or parseInt throws. "1" shows "1 minute"
        // and "30" shows "30 minutes".
        if(goal_duration.isEmpty() || goal_duration.equalsIgnoreCase("0")){
            findViewById(R.id.layoutDuration).setVisibility(View.GONE);
        }else{
            findViewById(R.id.layoutDuration).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.lblDuration)).setText(goal_duration);
            int duration = Integer.parseInt(goal_duration);
            ((TextView) findViewById(R.id.lblDuration)).setText(goal_duration+" minute"+(duration>1?"s":""));
        }

        // With GPS on, the enable button and placeholder are hidden. With GPS off, the start
        // button and map are hidden and the placeholder is shown. The provider callbacks toggle
        // these later.
        if (isGPSAvailable()) {
            btnGPS.setVisibility(View.GONE);
            mapViewTemp.setVisibility(View.GONE);
        }else{
            btnStart.setVisibility(View.GONE);
            googleMapLayout.setVisibility(View.GONE);
            mapViewTemp.setVisibility(View.VISIBLE);
        }

        // The client is built here but connected in onStart. onConnected calls displayLocation
        // again once the connection exists.
        if (checkPlayServices()) {
            buildGoogleApiClient();
            displayLocation();
        }
        // Uses the same empty-or-"0" rule as editGoal for hiding the calories row.
        if(goal_calories.isEmpty() || goal_calories.equalsIgnoreCase("0")){
            findViewById(R.id.layoutCalories).setVisibility(View.GONE);
        }else{
            findViewById(R.id.layoutCalories).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.lblCalories)).setText(goal_calories);
        }
    }
    /**
     * Called from the layout; it is reachable only when yt_path was non-empty and the video row
     * was shown.
     */
    public void openVideo(View v){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(yt_path)));
    }
    /**
     * Returns to the random list for "R" and to ActivityActivity otherwise, finishing this screen
     * in both cases.
     */
    public void backToActivityList(View v){
        if(act_type.equalsIgnoreCase("R")){
            startActivity(new Intent(this,ActivityRandomMain.class));
            finish();
        }else{
            startActivity(new Intent(this,ActivityActivity.class));
            finish();
        }
    }
    /**
     * This runs on every focus change and recomputes the margin from act_details' current height.
     * linearLayout2 gets a bottom margin of that height plus hlp.pxFromDp(50), in the normal
     * layout only.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!charity_status){
            RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,0, 0, act_details.getHeight() + (int)hlp.pxFromDp(50));
            ((RelativeLayout)findViewById(R.id.linearLayout2)).setLayoutParams(params);
        }

    }
    /**
     * Swaps the notification item for a badge view and fills it from storage. Clicks on the badge
     * go to its own listener.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout)MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView)notifCount.findViewById(R.id.badge_count);
        updateNotiCount();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting before updateNotiCount hides the badge before the notification list
                // opens.
                sto.setValueString("noti_count","0");//Reset the stored notification count to 0
                updateNotiCount();
                startActivity(new Intent(ActivityDistanceActivity.this,ActivityNotification.class));
            }
        });

        return true;
    }
    /**
     * A stored count of "0" hides the badge; any other value is shown as is. noti_count exists
     * only after the menu is created, so a broadcast arriving earlier is skipped and the menu
     * shows the count.
     */
    private void updateNotiCount(){
        if (noti_count == null) {
            return;
        }
        String bg_count = sto.getValueString("noti_count");
        if(bg_count.equalsIgnoreCase("0")){
            noti_count.setVisibility(View.GONE);
        }else{
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }
    /**
     * Home clears the whole task and starts DashboardActivity as a fresh root. Items not handled
     * here go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean blnReturn = true;
        if(id == R.id.action_notification){
            hlp.showToast("Notification");
        }else if(id == R.id.action_home){
            Intent i = new Intent(this,DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }else{
            blnReturn = super.onOptionsItemSelected(item);
        }

        return blnReturn;
    }
    /**
     * Releases what onCreate acquired: speech, the broadcast receiver and location updates.
     */
    @Override
    protected void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            Log.d("TextToSpeech", "TTS Destroyed in DistanceActivity");
        }
        unregisterReceiver(broadcastReceiver);
        lm.removeUpdates(this);
        // Uses the same version check as the registration in onCreate, so only a listener that was
        // added gets removed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) lm.removeGpsStatusListener(this);
        super.onDestroy();
        Runtime.getRuntime().gc();
        System.gc();
    }
    /**
     * Reads the provider's enabled state fresh on each call. It says nothing about permission or
     * whether a fix exists.
     */
    public boolean isGPSAvailable(){
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGPSEnabled;
    }
    /**
     * Opens the system location settings. If GPS gets enabled there, onProviderEnabled updates the
     * buttons.
     */
    public void enableGPS(View v){
        Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
        startActivity(intent);
    }
    /**
     * This click handler overloads startActivity by taking a View, so it does not clash with
     * startActivity(Intent). Seven satellites in fix is the same floor that updateGPSStatus labels
     * "Fair". Below it, WAIT closes the dialog and CONTINUE starts anyway.
     */
    public void startActivity(View v){

        if(satellitesInFix>=7){
            startActivityFinal();
        }else{
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    this,R.style.confirmdialog);
            alertDialog.setTitle("Location Unavailable");
            alertDialog.setMessage("GPS Accuracy is Poor in your current location. For Stridewell to correctly track your progress you need to be outdoors with direct line of sight to the sky. You can continue, but your activity may not be accurate");
            alertDialog.setPositiveButton("WAIT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.setNegativeButton("CONTINUE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startActivityFinal();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Saves the last position for the next map load. It then fills ActivityService's static
     * fields, calls startExercise and sends EX_START. The remaining goal and charity fields are
     * assigned after startService, still within this method, before it opens the running screen
     * and finishes.
     */
    public void startActivityFinal(){
        sto.setValueString("last_lat", Double.toString(last_lat));
        sto.setValueString("last_long",Double.toString(last_long));
        ActivityService.act_image = act_image;
        ActivityService.reg_id = sto.getValueString("reg_id");
        ActivityService.track_enabled = live_track_status;//Setting Live Track Status
        // A null or empty distance becomes "0" so Double.parseDouble cannot fail on it. The stored
        // bmr and rgs_wt values must be numeric, or the parse below throws.
        if(goal_distance == null){
            goal_distance ="0";
        }
        if(goal_distance.equalsIgnoreCase("")){
            goal_distance ="0";
        }

        ActivityService.act_source = act_source;
        ActivityService.startExercise(getApplicationContext(),act_id,act_title,goal,Double.parseDouble(goal_distance),goal_duration,met_value,Double.parseDouble(sto.getValueString("bmr")),Double.parseDouble(sto.getValueString("rgs_wt")));
        ActivityService.unit = sto.getValueString("UNIT");
        Intent actIntent = new Intent(this, ActivityService.class);
        actIntent.setAction("com.zentavo.zentavo.action.EX_START");
        startService(actIntent);
        ActivityService.goal_distance_main = goal_distance_double;/// goal distance in mile, do not convert km
        ActivityService.goal_duration_main = goal_duration_double;
        Log.e("Calory Goal",goal_calories+"---");
        ActivityService.goal_calories = goal_calories;
        ActivityService.charity_status = charity_status;
        ActivityService.charityList = charityList;
        Intent intent = new Intent( getApplicationContext(), ActivityRunningActivity.class );
        startActivity(intent);
        finish();
    }
    /**
     * With GPS on, the enable button is hidden; otherwise the start button is. Every fix is
     * stored, and the camera moves only once onMapReady has set googleMap.
     */
    @Override
    public void onLocationChanged(Location location) {
        if(isGPSAvailable()){
            btnGPS.setVisibility(View.GONE);
        }else{
            btnStart.setVisibility(View.GONE);
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        last_lat = latitude;
        last_long = longitude;
        sto.setValueString("last_lat", Double.toString(last_lat));
        sto.setValueString("last_long",Double.toString(last_long));
        if (googleMap != null) {
            LatLng latLng = new LatLng(latitude, longitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Only the GPS provider matters here. Enabling it shows the start button and the live map.
     */
    @Override
    public void onProviderEnabled(String s) {
        if(LocationManager.GPS_PROVIDER.equals(s)){
            btnGPS.setVisibility(View.GONE);
            btnStart.setVisibility(View.VISIBLE);
            googleMapLayout.setVisibility(View.VISIBLE);
            mapViewTemp.setVisibility(View.GONE);
        }
    }

    /**
     * Disabling GPS hides start and shows the enable button, but leaves the map as it is.
     */
    @Override
    public void onProviderDisabled(String s) {
        if(LocationManager.GPS_PROVIDER.equals(s)){
            btnStart.setVisibility(View.GONE);
            btnGPS.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onInit(int status) {

    }

    /**
     * Recounts from scratch on every event. For example, 12 listed satellites with 8 used in fix
     * give satellites 12 and satellitesInFix 8. Without fine permission, both stay 0, so the start
     * button always warns.
     */
    @Override
    public void onGpsStatusChanged( int event ) {
        satellites = 0;
        satellitesInFix = 0;
        int hasWriteContactsPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if(hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED) {
            lm.getGpsStatus(null).getTimeToFirstFix();
            for (GpsSatellite sat : lm.getGpsStatus(null).getSatellites()) {
                if (sat.usedInFix()) {
                    satellitesInFix++;
                }
                satellites++;
            }
            updateGPSStatus(satellitesInFix);
        }
    }
    /**
     * Buckets the count as above 12 Excellent, 10–12 Good, 7–9 Fair, 3–6 Poor, and 0–2 Searching.
     * For example, 11 shows signal3 with "Good".
     */
    public void updateGPSStatus(int gps_val){
        if(gps_val>12){
            imgGPS.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.signal4));
            txtGPS.setText("Excellent");
        }else if(gps_val>=10){
            imgGPS.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.signal3));
            txtGPS.setText("Good");
        }else if(gps_val>=7){
            imgGPS.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.signal2));
            txtGPS.setText("Fair");
        }else if(gps_val>=3){
            imgGPS.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.signal1));
            txtGPS.setText("Poor");
        }else{
            // The image is swapped only on entering the searching state, so repeated low counts do
            // not replace it on every event.
            if(!txtGPS.getText().toString().equalsIgnoreCase("Searching")){
                imgGPS.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gps_gif));
                txtGPS.setText("Searching");
            }
        }
    }

    /**
     * Only track_switch is handled. Without featured_status "1", the upsell screen opens and the
     * switch is set back. That re-enters this method with isChecked false, so live_track_status
     * ends up false.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch(buttonView.getId()) {

            case R.id.track_switch:
                if(isChecked){
                    if(sto.getValueString("featured_status").equalsIgnoreCase("1")){
                        live_track_status = true;
                    }else{
                        Intent intent = new Intent(this,ActivityTulasiCurrency.class);
                        startActivity(intent);
                        buttonView.setChecked(false);
                    }
                }else{
                    live_track_status = false;
                }
                break;
        }
    }
    /**
     * The dialog treats goal_distance as miles. With unit "km" it shows hlp.mileToKm of it, and
     * empty, "0" or "0.0" show "0". Confirming writes the distance, duration and calories back and
     * refreshes the same rows that onCreate set up.
     */
    public void editGoal(View v){
        View promptsView = LayoutInflater.from(mContext).inflate(R.layout.prompt_random_goal, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        if(UpdateGoalLabel.equalsIgnoreCase("Update")) alertDialogBuilder.setTitle("Edit Goal");else alertDialogBuilder.setTitle("Set Goal");
        alertDialogBuilder.setView(promptsView);
        final CustomSpinner txtDistance = (CustomSpinner)promptsView.findViewById(R.id.txtDistance);
        final CustomTimePicker txtDuration = (CustomTimePicker)promptsView.findViewById(R.id.txtDuration);
        final CustomSpinner txtCalories = (CustomSpinner)promptsView.findViewById(R.id.txtCalories);
        if(unit.equalsIgnoreCase("km")){
            txtDistance.setText(hlp.mileToKm(goal_distance));
            txtDistance.setUnit("km");
        }else{
            txtDistance.setText(goal_distance);
            txtDistance.setUnit("mile");
        }


        if(goal_distance.isEmpty() || goal_distance.equalsIgnoreCase("0") || goal_distance.equalsIgnoreCase("0.0")){
            txtDistance.setText("0");
        }
        txtCalories.setText(goal_calories);
        txtDuration.setText(goal_duration);
        txtCalories.setUnit("Cal");
        alertDialogBuilder.setCancelable(true).setPositiveButton(UpdateGoalLabel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                ((Button)findViewById(R.id.editGoal)).setText("Edit Goal");
                UpdateGoalLabel = "Update";
                // With unit "km", typing "5" stores hlp.kmToMile("5") as goal_distance and shows
                // "5 km". With miles, typing "3" stores "3" and shows "3 mile".
                if(unit.equalsIgnoreCase("km")){
                    goal_distance = hlp.kmToMile(txtDistance.getText().toString());
                    goal = txtDistance.getText().toString()+" km";
                }else{
                    goal_distance = txtDistance.getText().toString();
                    goal = goal_distance+" mile";
                }
                // Only empty text and exactly "0.0" count as no distance goal here. Those set goal
                // to "--" and goal_distance_double to "0".
                if(goal_distance.isEmpty() || goal_distance.equalsIgnoreCase("0.0")){
                    goal_distance_double = "0";
                    goal = "--";
                }else{
                    goal_distance_double = goal_distance;
                }

                // An empty duration sends "0" to the service but hides the row. A non-empty one
                // must parse as an integer below.
                goal_duration = txtDuration.getText().toString();
                if(goal_duration.isEmpty()){
                    goal_duration_double = "0";
                }else{
                    goal_duration_double = goal_duration;
                }
                goal_calories = txtCalories.getText().toString();


                if(goal_duration.isEmpty() || goal_duration.equalsIgnoreCase("0")){
                    findViewById(R.id.layoutDuration).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.layoutDuration).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.lblDuration)).setText(goal_duration);
                    int duration = Integer.parseInt(goal_duration);
                    ((TextView) findViewById(R.id.lblDuration)).setText(goal_duration+" minute"+(duration>1?"s":""));
                }



                if(goal_calories.isEmpty() || goal_calories.equalsIgnoreCase("0")){
                    findViewById(R.id.layoutCalories).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.layoutCalories).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.lblCalories)).setText(goal_calories);
                }

                if(goal.equalsIgnoreCase("--")){
                    layoutDistance.setVisibility(View.GONE);
                    gl__view.setText("No Goal");
                }else{
                    layoutDistance.setVisibility(View.VISIBLE);
                    gl__view.setText(goal);
                }

            }
        })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * chl.ads must be a JSON array. If it has entries, the charity name and the first entry's
     * small_image are shown. An empty array hides the block, and malformed JSON only prints the
     * error, leaving the block visible.
     */
    public void displayAds(TLCharityList chl){
        String ads = chl.ads;
        try {
            JSONArray jsonArray = new JSONArray(ads);
            if(jsonArray.length()>0){
                TextView charity_name = ((TextView)findViewById(R.id.txtCharityName));
                charity_name.setText("Chosen Charity: "+ chl.name);
                JSONObject jAds = jsonArray.getJSONObject(0);
                final ImageView iv = ((ImageView)findViewById(R.id.imgAds));
                Glide
                        .with(this)
                        .load(jAds.getString("small_image"))
                        .asBitmap()
                        .into(new BitmapImageViewTarget(iv) {
                            @Override
                            public void onResourceReady(Bitmap drawable, GlideAnimation anim) {
                                super.onResourceReady(drawable, anim);
                                setImageBitmap(drawable,iv);
                            }
                        });
                Log.e("Hrllo","asda");

            }else{
                findViewById(R.id.layoutAds).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Scales the height to keep the bitmap's aspect ratio at the view's current width. For
     * example, a 600 px view and a 300×100 bitmap give a ratio of 2 and a height of 200. A view
     * not yet laid out has width 0 and gets height 0. The new RelativeLayout params replace any
     * earlier rules or margins.
     */
    private void setImageBitmap(Bitmap bitmap,ImageView imageView) {
        int imageWidth = imageView.getWidth();

        //keeping the aspect ratio
        float i = (float)imageWidth/(float)bitmap.getWidth();
        float imageHeight = i*(float)bitmap.getHeight();
        Log.e("Image SIZE",imageWidth+"---"+imageHeight);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, (int) imageHeight));
        imageView.setImageBitmap(bitmap);
    }
    /**
     * Connects only if buildGoogleApiClient ran, which happens only when Play Services was
     * available in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }
    /**
     * Disconnects in step with onStart, before the superclass stops.
     */
    @Override
    protected void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }
    /**
     * Checks again on each resume and ignores the result. An unrecoverable result still finishes
     * the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
    }
    /**
     * Runs once the client connects in onStart, so the last fused location can be read.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        displayLocation();
    }





    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
    /**
     * Either permission is enough. The live map is shown and the placeholder hidden even when GPS
     * is off. A null last location leaves the stored and default coordinates unchanged.
     */
    private void displayLocation() {
        int hasWriteContactsPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasWriteContactsPermission2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if(hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED || hasWriteContactsPermission2 == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            googleMapLayout.setVisibility(View.VISIBLE);
            mapViewTemp.setVisibility(View.GONE);
            if (mLastLocation != null) {
                double latitude = mLastLocation.getLatitude();
                double longitude = mLastLocation.getLongitude();
                last_lat = latitude;
                last_long = longitude;
                sto.setValueString("last_lat", Double.toString(last_lat));
                sto.setValueString("last_long", Double.toString(last_long));
                if (googleMap != null) {
                    LatLng latLng = new LatLng(latitude, longitude);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                }
            }
        }
    }
    /**
     * This activity is both the connection and the failure callback. The client only connects
     * later, in onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }
    /**
     * Returns true only on SUCCESS. A recoverable error shows Play Services' dialog with request
     * code 1000, and any other error shows a toast and finishes the activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),"This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }
}
