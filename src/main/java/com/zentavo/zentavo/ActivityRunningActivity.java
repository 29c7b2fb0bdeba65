/*
 * Shows a workout that ActivityService records, and controls it while it runs; all live figures
 * are static fields of that service, and this screen only reads and formats them. Each broadcast
 * on the activity's intent filter runs updateUI. updateUI refreshes the counters on every call
 * and, when the elapsed second is 1 or a multiple of 5, rebuilds whichever pager page is in view:
 * the route map, split table, distance graph, calorie graphs or picture grid. A charity page is
 * added in front when charity_status is set. Play, pause and stop, and the foreground
 * notification, are sent to the service as startService actions. The system LocationManager feeds
 * the GPS signal tile, and a GoogleApiClient's last known location centres the map.
 */
package com.zentavo.zentavo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import appconfig.APP;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zentavo.zentavo.helper.GPSData;
import com.zentavo.zentavo.helper.ImageCapture;
import com.zentavo.zentavo.helper.TLImageCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * The activity is its own listener for text-to-speech start-up, system location and GPS status,
 * and Google API client connection events. Of these callbacks, only onGpsStatusChanged and
 * onConnected do any work; the others have empty bodies.
 */
public class ActivityRunningActivity extends AppCompatActivity implements TextToSpeech.OnInitListener, LocationListener, GpsStatus.Listener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private TextView txtDuration;
    private TextView txtDistance;
    private TextView txtCalories;
    private TextView txtPace;
    private TextView txtDistUnit, txtPaceUnit;
    private Button btnPlay;
    private Button btnPause;
    private Button btnStop;
    private ImageView imgActivity;
    private TextView txtActivityTitle;
    private TextView txtFragment, txtGPS;
    private ImageView imgGPS;
    /**
     * This is a 1-based index of the pager page in view, set in onPageSelected to pos + 1.
     * updateUI maps it to a content page, and scrollSliderNext and scrollSliderPrevious use it to
     * find the neighbouring 0-based pager positions.
     */
    public int active_tab = 1;
    private BroadcastReceiver broadcastReceiver;
    private Timer mTimer = null;
    private Handler mHandler = new Handler();
    ImageView btnClosePopup;
    FloatingActionButton btnActivityPic;
    /**
     * Holds the service's calorie total as a whole-number string, written by updateUI on each
     * refresh. updateGraph2 parses it back for the trailing point of the time chart, so that graph
     * relies on updateUI having run first.
     */
    public String calories;
    /**
     * Total distance from ActivityService.rec_total_distance rounded by setRound with 2; it is
     * kept in the service's own unit, and the km figure is derived from it with APP.KM_FACTOR only
     * when text is shown.
     */
    double distance;
    Double met_value;
    double bmr;
    double wt_lbs;
    TLStorage sto;
    public ViewPager pager;
    Polyline polyline;
    public LineChart mChart, mChart2, mChartDistance;
    /**
     * Set by updateUI to the number of GPS points in the last route polyline drawn.
     */
    int gpsDataLen_last = 0;
    public GoogleMap googleMap;
    public ArrayList<SplitData> splittable;
    public RecyclerView mRecyclerView;
    public LocationManager manager;
    String[] cs_array, cs_values;
    /**
     * The split size chosen in the custom split dialog, as a cs_values entry. updateSplitTable
     * does not read this field; it reads the stored "split_val" value, which the dialog's Ok
     * button writes.
     */
    public String split_val = "1";
    /**
     * Copied from the stored "featured_status" value; only "1" enables the custom split picker and
     * a split size other than 1.
     */
    String app_status = "0";
    public MapView mMapView;
    private Location mLastLocation;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private GoogleApiClient mGoogleApiClient;
    private TextToSpeech tts;
    /**
     * A static handle on the running instance, set in onCreate. onDestroy clears it only if it
     * still points to the instance being destroyed, so a newer instance keeps its own reference.
     */
    public static Activity selfIntent;
    TLHelper hlp;
    /**
     * dur is the elapsed workout time in whole seconds, copied from ActivityService.duration by
     * updateUI. The 5-second refresh test and updateGraph2's trailing point both read this copy.
     */
    long dur; View tableCalories;
    /**
     * The field is static because the static ItemAdapter reads it when it labels split rows. It is
     * loaded from the stored "UNIT" value, and every comparison ignores case, so "km", "Km" and
     * "KM" all select kilometres.
     */
    static String unit;
    public ImageCapture ic;
    public GridView imageGrid;
    public JSONArray map_data_array;
    public TextView txtImageCount;
    String act_title;
    /**
     * Unit text drawn under each milestone number on the map; it becomes "km" or "mi" depending on
     * the stored unit.
     */
    private String txtUnit;
    private RelativeLayout achDistanceBlock, achCaloriesBlock, achDurationBlock;

    private TextView txtAchDistance, txtAchDuration,txtAchCalories,
            txtGoalDuration,txtGoalDistance,txtGoalCalories;

    /**
     * An empty override consumes the back key, so the system does not finish this screen when back
     * is pressed.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved pages can't be built again (see FirstPage), so the pager makes new ones.
        if (savedInstanceState != null) savedInstanceState.remove("android:support:fragments");
        super.onCreate(savedInstanceState);
        // Stores this instance in the static handle before any other set-up runs.
        selfIntent = this;
        Intent i = getIntent();
        String action = i.getAction();

        // When the launch intent carries the service's MAIN_ACTION, the foreground notification is
        // withdrawn at once, because the screen is now shown.
        if (ActivityService.MAIN_ACTION.equalsIgnoreCase(i.getAction())) {
            removeNotificationToUI();
        }
        ic = new ImageCapture();
        txtUnit = "mi";
        setContentView(R.layout.activity_activity_running);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        txtDistance = (TextView) findViewById(R.id.txtDistance);
        txtCalories = (TextView) findViewById(R.id.txtCalories);
        txtPace = (TextView) findViewById(R.id.txtPace);
        txtPaceUnit = (TextView) findViewById(R.id.txtPaceUnit);
        txtDistUnit = (TextView) findViewById(R.id.txtDistUnit);
        btnPlay = (Button) findViewById(R.id.btnActPlay);
        btnPause = (Button) findViewById(R.id.btnActPause);
        btnStop = (Button) findViewById(R.id.btnActStop);
        imgActivity = (ImageView) findViewById(R.id.imgActivity);
        txtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);
        txtFragment = (TextView) findViewById(R.id.txtFragment);
        imgGPS = (ImageView) findViewById(R.id.imgGPS);
        txtGPS = (TextView) findViewById(R.id.txtGPS);
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Fixes are requested from the GPS provider every 1000 ms or 10 m, but onLocationChanged
        // ignores them. The registration is what keeps the GPS provider running for the status
        // listener that follows.
        if (manager != null && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
        }

        // GpsStatus throws above Android 11 (R), so there the signal tile keeps its layout text.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) manager.addGpsStatusListener(this);
        // The activity is passed as the OnInitListener. onInit is empty, so nothing waits for the
        // engine to be ready.
        tts = new TextToSpeech(this, this);
        sto = new TLStorage(getApplicationContext());
        // The unit is read before the split labels and the unit texts below, because both choose
        // their values from it.
        unit = sto.getValueString("UNIT");
        app_status = sto.getValueString("featured_status");
        txtUnit = "mi";
        Resources res = getResources();
        // cs_values and cs_array are parallel resource arrays. The picker shows the cs_array label
        // at an index and saves the cs_values entry at the same index, so both arrays must keep
        // the same length and order for km and miles alike.
        cs_values = res.getStringArray(R.array.custom_split_values);

        if (unit.equalsIgnoreCase("km")) {
            cs_array = res.getStringArray(R.array.custom_split_km);
        } else {
            cs_array = res.getStringArray(R.array.custom_split_miles);
        }

        // Double.parseDouble throws NumberFormatException on an empty or non-numeric string, so
        // the stored "bmr" and "rgs_wt" values must be numeric before this screen opens.
        bmr = Double.parseDouble(sto.getValueString("bmr"));
        wt_lbs = Double.parseDouble(sto.getValueString("rgs_wt"));
        hlp = new TLHelper(this);
        if (unit.equalsIgnoreCase("Km")) {
            txtDistUnit.setText("km");
            txtPaceUnit.setText("km/hr");
            txtUnit = "km";
        } else {
            txtPaceUnit.setText("miles/hr");
            txtDistUnit.setText("miles");
            txtUnit = "mi";
        }

        // Sets ActivityService's static flag to 1 while the screen is shown. onPause and onDestroy
        // set it back to 0, and onResume sets it to 1 again.
        ActivityService.ui_status = 1;
        txtActivityTitle.setText(ActivityService.act_name);
        // Glide loads the activity image only when ActivityService.act_image is not an empty
        // string; otherwise the layout's own image stays in place.
        if (!ActivityService.act_image.equalsIgnoreCase("")) {
            Glide.with(this).load(ActivityService.act_image).into(imgActivity);
        }
        // The MET value arrives as a string and is parsed once here. It throws like the parses
        // above if the string is empty.
        met_value = Double.parseDouble(ActivityService.met_value);
        // This call changes nothing yet, because googleMap is still null at this point. The first
        // real refresh comes from the map-ready callback in FirstFragment or from the next
        // broadcast.
        updateUI();

        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }

        // onReceive runs on the main thread for a receiver registered this way, so updateUI can
        // touch views directly. The receiver is registered again in onResume and unregistered in
        // onPause.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                updateUI();
            }
        };

        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.ACTIVITYBROADCAST"));

        act_title = ActivityService.act_name;
        // With charity on, the header shows the charity text and the GPS tile is hidden, because
        // pager page 0 is then the charity page rather than the map.
        if (ActivityService.charity_status) {
            txtFragment.setText(APP.CHARITY_TEXT);
            findViewById(R.id.gpsSignalContainer).setVisibility(View.GONE);
        } else {
            txtFragment.setText("Activity Route Map");
            findViewById(R.id.gpsSignalContainer).setVisibility(View.VISIBLE);
        }

        pager = (ViewPager) findViewById(R.id.container);
        // Fragments are created on demand by MyPagerAdapter, and the page order depends on
        // charity_status, which must not change while the activity lives.
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float v, int i1) {


            }

            @Override
            public void onPageSelected(int pos) {

                // Example: without charity, selecting position 2 sets active_tab to 3 and lblTab
                // to 3, giving "Distance Graph". This matches FifthPage at position 2 in
                // MyPagerAdapter.
                active_tab = pos + 1;
                int lblTab = pos;
                // With charity on, position 0 is the charity page, so lblTab is pos itself. That
                // shifts the map to lblTab 1. The charity page, lblTab 0, matches none of the
                // branches below and keeps the charity text.
                if (ActivityService.charity_status) {
                    txtFragment.setText(APP.CHARITY_TEXT);
                } else {
                    lblTab = pos + 1;
                }

                // The GPS tile is hidden first and shown again only for the map page, so each
                // other page ends up without it.
                findViewById(R.id.gpsSignalContainer).setVisibility(View.GONE);
                if (lblTab == 1) {
                    txtFragment.setText("Activity Route Map");
                    findViewById(R.id.gpsSignalContainer).setVisibility(View.VISIBLE);
                    // Selecting the map re-centres the camera on the last fused location at once,
                    // instead of waiting for the next refresh.
                    displayLocation();
                } else if (lblTab == 2) {
                    txtFragment.setText("Split Table");
                    // The split table is rebuilt immediately on selection, because updateUI
                    // rebuilds it only on a 5-second tick.
                    updateSplitTable();
                } else if (lblTab == 3) {
                    txtFragment.setText("Distance Graph");
                } else if (lblTab == 4) {
                    txtFragment.setText("Calorie Graph");
                } else if (lblTab == 5) {
                    txtFragment.setText("Activity Pictures");
                }
                Log.e("Active Tab", Integer.toString(active_tab));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Starts empty so renderSplitTable has a list to show even before the first split
        // computation.
        splittable = new ArrayList<SplitData>();
        // Must run after the buttons have been found. With act_status 0 it also sends PLAY_ACTION,
        // so opening this screen starts a workout that has not begun.
        updateUIButtons();
        btnActivityPic = (FloatingActionButton) findViewById(R.id.btnActivityPic);
        btnActivityPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // act_images holds the raw bytes and act_images_bitmap holds the decoded bitmaps.
                // They are filled and emptied together at the same index, so their sizes always
                // match, and the limit of 4 is checked on the bitmap list.
                if (ActivityService.act_images_bitmap.size() >= 4) {
                    hlp.showAlert("Picture limit full", "Max picture limit is 4. Please remove existing picture to add new.");
                } else {
                    // The picture arrives later through this callback. onActivityResult below
                    // forwards every result to the same ImageCapture instance, which is what lets
                    // the callback fire.
                    ic.getImage(ActivityRunningActivity.this, "700", new TLImageCallback() {
                        @Override
                        public void processFinish(byte[] output) {
                            // A null byte array means no picture, and only a toast is shown. A
                            // picture is stored both as bytes and as a decoded bitmap before the
                            // grid is rebuilt.
                            if (output != null) {
                                ActivityService.act_images.add(output);
                                ActivityService.act_images_bitmap.add(BitmapFactory.decodeByteArray(output, 0, output.length));
                                updateImages();
                            } else {
                                hlp.showToast("Unable to add image");
                            }
                        }

                        @Override
                        public void processFailed(int responseCode) {

                        }
                    });
                }
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The goal popup layout is inflated once, and its text views are kept in fields. This lets
        // updateUI and setActivityInitData write achieved values and colours even while the popup
        // is hidden.
        layout = inflater.inflate(R.layout.activity_performance, (ViewGroup) findViewById(R.id.popup_element));
        txtAchDistance = (TextView) layout.findViewById(R.id.txtAchDistance);
        txtAchDuration = (TextView) layout.findViewById(R.id.txtAchDuration);
        txtAchCalories = (TextView) layout.findViewById(R.id.txtAchCalories);
        txtGoalDuration = (TextView) layout.findViewById(R.id.txtGoalDuration);
        txtGoalDistance = (TextView) layout.findViewById(R.id.txtGoalDistance);
        txtGoalCalories = (TextView) layout.findViewById(R.id.txtGoalCalories);
        tableCalories = layout.findViewById(R.id.tableCalories);
        achDistanceBlock = (RelativeLayout) layout.findViewById(R.id.achDistanceBlock);
        achDurationBlock = (RelativeLayout) layout.findViewById(R.id.achDurationBlock);
        achCaloriesBlock = (RelativeLayout) layout.findViewById(R.id.achCaloriesBlock);

        // All three achievement blocks start visible. setActivityInitData only recolours them,
        // grey meaning no goal.
        achDistanceBlock.setVisibility(View.VISIBLE);
        achDurationBlock.setVisibility(View.VISIBLE);
        achCaloriesBlock.setVisibility(View.VISIBLE);

        // A calorie goal that is empty or "0" is shown as "No Goal". Any other value also makes
        // the calorie table visible.
        if(ActivityService.goal_calories.isEmpty() || ActivityService.goal_calories.equalsIgnoreCase("0")){
            txtGoalCalories.setText("No Goal");
        }else{
            tableCalories.setVisibility(View.VISIBLE);
            if(ActivityService.goal_calories.isEmpty()){
                txtGoalCalories.setText("No Goal");
            }else{
                txtGoalCalories.setText(ActivityService.goal_calories);
            }
        }

        // The popup fills the screen over a semi-transparent background. A background drawable
        // together with outside-touchable and focusable lets a tap outside its content or the back
        // key dismiss it.
        pwindo = new PopupWindow(layout);
        pwindo.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pwindo.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        pwindo.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.black_transparent)));
        pwindo.setOutsideTouchable(true);
        pwindo.setFocusable(true);

        // The API client exists only when Play services report success. If they do not,
        // mGoogleApiClient stays null, so onStart never connects and onConnected never runs.
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }

        if (ActivityService.charity_status) {
            // After 7000 ms the pager moves from the charity page (position 0) to the map
            // (position 1), but only if it is still on the charity page.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int ci = pager.getCurrentItem();
                    if (ci == 0) {
                        pager.setCurrentItem(1);
                    }

                }
            }, 7000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The image capture result must be forwarded first, so that its callback can store the
        // picture before the pager moves.
        ic.onActivityResult(requestCode, resultCode, data);


        // Jumps to the picture page: position 5 with charity, position 4 without, matching
        // FourthPage's place in MyPagerAdapter. This runs for every request code, including the
        // Play services error dialog's.
        if (ActivityService.charity_status) {
            pager.setCurrentItem(5);
        } else {
            pager.setCurrentItem(4);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityService.ui_status = 1;
        // Registering again here pairs with the unregister in onPause. Broadcasts sent while the
        // screen is paused are not received, and updateUI catches up on the next one.
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.ACTIVITYBROADCAST"));
        Log.e("Resune Acrtivity", "Resume");
        // While the screen is visible the service is asked to drop its foreground notification,
        // and onPause asks for it again. updateUIButtons then re-reads the service state, which
        // may have changed from the notification while the screen was hidden.
        removeNotificationToUI();
        updateUIButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the visibility flag and stops UI refreshes before STARTFOREGROUND_ACTION is sent,
        // so the service runs in the foreground while this screen is hidden.
        ActivityService.ui_status = 0;
        unregisterReceiver(broadcastReceiver);
        sendNotificationToUI();
    }

    @Override
    protected void onDestroy() {


        // The same notification request as in onPause is sent again here, before the map, location
        // listeners and speech engine are released.
        ActivityService.ui_status = 0;
        sendNotificationToUI();
        if (googleMap != null) {
            googleMap.clear();
        }
        if (manager != null) {
            manager.removeUpdates(this);
            // The GPS status listener is removed only under the same API-level condition that
            // onCreate used to add it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) manager.removeGpsStatusListener(this);
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            Log.d("TextToSpeech", "TTS Destroyed");
        }
        if (selfIntent == this) selfIntent = null;
        super.onDestroy();
        // This only asks the runtime for a garbage collection once the activity has been torn
        // down.
        Runtime.getRuntime().gc();
    }

    /**
     * The buttons are switched at once, without waiting for the service. updateUIButtons later
     * derives the same state from ActivityService.act_status.
     */
    public void actionActPause(View v) {
        btnPause.setVisibility(View.GONE);
        btnPlay.setVisibility(View.VISIBLE);
        Intent pauseIntent = new Intent(this, ActivityService.class);
        pauseIntent.setAction(ActivityService.PAUSE_ACTION);
        startService(pauseIntent);
    }


    /**
     * This is the mirror of actionActPause. It sends PLAY_ACTION and shows the pause button.
     */
    public void actionActPlay(View v) {
        btnPlay.setVisibility(View.GONE);
        btnPause.setVisibility(View.VISIBLE);
        Intent pauseIntent = new Intent(this, ActivityService.class);
        pauseIntent.setAction(ActivityService.PLAY_ACTION);
        startService(pauseIntent);
    }

    public void actionActStop(View v) {
        // The service's static unit is refreshed from storage before STOP_ACTION is sent. The
        // summary screen is then started, and this activity is not finished here.
        ActivityService.unit = sto.getValueString("UNIT");
        Intent pauseIntent = new Intent(this, ActivityService.class);
        pauseIntent.setAction(ActivityService.STOP_ACTION);
        startService(pauseIntent);
        Intent i = new Intent(this, ActivitySummaryActivity.class);
        startActivity(i);
    }

    @Override
    public void onInit(int status) {
    }

    public void viewCustomSplit(View v) {

        // Custom splits are a paid feature (as on the saved screen): without featured_status "1"
        // the split dialog is replaced by a toast, and updateSplitTable keeps the split size at 1.
        if (!app_status.equalsIgnoreCase("1")) {
            hlp.showToast("Open Custom Split");
        } else {
            // The dialog content is built in code: a NumberPicker centred in a RelativeLayout.
            RelativeLayout linearLayout = new RelativeLayout(this);
            final NumberPicker aNumberPicker = new NumberPicker(this);
            // The picker value is an index into cs_array, from 0 to length - 1, and
            // setDisplayedValues shows the labels in place of numbers.
            aNumberPicker.setMaxValue(cs_array.length - 1);
            int split_selected = 0;
            // The stored split is parsed to a float and back to text, so it must match a cs_values
            // entry in that form. For example, a stored "1" becomes "1.0". indexOf returns -1 when
            // no entry matches.
            if (!sto.getValueString("split_val").equalsIgnoreCase("")) {
                float split_size = Float.parseFloat(sto.getValueString("split_val"));
                split_selected = Arrays.asList(cs_values).indexOf(String.valueOf(split_size));
            }
            aNumberPicker.setValue(split_selected);
            // Blocking descendant focus keeps the picker's text field from taking focus, so the
            // soft keyboard does not open and values can only be scrolled.
            aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            aNumberPicker.setMinValue(0);
            aNumberPicker.setDisplayedValues(cs_array);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
            RelativeLayout.LayoutParams numPickerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            numPickerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            linearLayout.setLayoutParams(params);
            linearLayout.addView(aNumberPicker, numPickerParams);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Set Split Interval");
            alertDialogBuilder.setView(linearLayout);
            // setCancelable(false) means the dialog closes only through Ok or Cancel. Ok saves the
            // split size and rebuilds the table at once.
            alertDialogBuilder.setCancelable(false).setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // This saves the split value that the picker currently shows.
                            split_val = cs_values[aNumberPicker.getValue()];
                            sto.setValueString("split_val", split_val);
                            updateSplitTable();
                        }
                    }).setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            // The field follows the picker as it scrolls, so split_val changes even if Cancel is
            // pressed later. Only Ok writes the stored "split_val" that updateSplitTable reads.
            aNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    split_val = cs_values[newVal];
                }
            });
        }
    }

    /**
     * Called for each service broadcast and once the map is ready. Nothing happens until googleMap
     * is set, so every field and page refresh here depends on FirstFragment's map being loaded.
     */
    public void updateUI() {
        if (googleMap != null) {
            dur = ActivityService.duration;
            // Example: dur 3725 gives hours 1, minutes 2 and seconds 5, which the padding below
            // turns into "01:02:05".
            int[] dura = splitToComponentTimes(dur);
            String hour = (dura[0] < 10 ? "0" : "") + Integer.toString(dura[0]);
            String minute = (dura[1] < 10 ? "0" : "") + Integer.toString(dura[1]);
            String seconds = (dura[2] < 10 ? "0" : "") + Integer.toString(dura[2]);
            txtDuration.setText(hour + ":" + minute + ":" + seconds);
            double cal = hlp.setRound((met_value * 3.50 * 1000 / (bmr)), 5);
            distance = hlp.setRound(ActivityService.rec_total_distance, 2);
            // The duration goal is shown in minutes unless it is "0" or empty, in which case "No
            // Goal" is shown.
            if(!ActivityService.goal_duration.equalsIgnoreCase("0") && !ActivityService.goal_duration.isEmpty()){
                txtGoalDuration.setText(ActivityService.goal_duration+" min");
            }else{
                txtGoalDuration.setText("No Goal");
            }

            txtGoalDistance.setText(ActivityService.goal_distance);

            Log.e("RUNNING ACTIVITY","DISTANCE GOAL 1: "+ActivityService.goal_distance);

            Log.e("RUNNING ACTIVITY","DISTANCE GOAL 2: "+ActivityService.goal_distance_main);

            // Elapsed minutes for the goal popup. For example, 125 s becomes 2.08 min, and this
            // same value is compared with the duration goal.
            Double duration_minute = hlp.setRound((double)dur/60.0,2);
            txtAchDuration.setText(Double.toString(duration_minute)+" min");

            // The distance is converted with APP.KM_FACTOR only for km, and is shown both on the
            // main tile and in the goal popup.
            if (unit.equalsIgnoreCase("Km")) {
                txtDistance.setText(Double.toString(hlp.setRound((distance * APP.KM_FACTOR), 2)));
                txtAchDistance.setText(Double.toString(hlp.setRound((distance * APP.KM_FACTOR), 2))+" km");

            } else {
                txtDistance.setText(Double.toString(hlp.setRound(distance, 2)));
                txtAchDistance.setText(Double.toString(hlp.setRound(distance, 2))+" mile");
            }

            // Colours the popup's goal blocks from the main goal strings, using the achieved
            // minutes and distance computed above.
            setActivityInitData(ActivityService.goal_duration_main,ActivityService.goal_distance_main,duration_minute,distance);

            // The service keeps calories as text. It is parsed as a float and cut to a whole
            // number, so "123.9" shows as 123.
            calories = String.valueOf((int) Float.parseFloat(ActivityService.calories));
            txtCalories.setText(calories);
            txtAchCalories.setText(calories);

            // Maps the pager tab to a content page, so page 1 is always the map. For example, with
            // charity on, active_tab 2 (position 1) gives page 1.
            int page = ActivityService.charity_status ? active_tab - 1 : active_tab;
            // The heavier work runs when dur is 1 or a multiple of 5 seconds, for example at 1, 5,
            // 10 and 15 but not at 11. dur 0 also passes this test.
            if ((dur % 5 == 0) || dur == 1) {
                // At dur 0, getPace divides by zero hours, which for doubles gives NaN when the
                // distance is 0 and Infinity otherwise.
                double pace = getPace(dur, distance);
                if (unit.equalsIgnoreCase("Km")) {
                    txtPace.setText(Double.toString(hlp.setRound(pace, 2)));
                } else {
                    txtPace.setText(Double.toString(hlp.setRound(pace, 2)));
                }

                if (page == 1) {

                    // The route is rebuilt from every recorded point on each refresh. The old
                    // polyline is removed first, so only one line is drawn.
                    int gpsDataLen = ActivityService.gpsdata.size();
                    PolylineOptions po = new PolylineOptions();
                    if (gpsDataLen_last == 0) {
                        gpsDataLen_last = 1;
                    }
                    for (int i = 0; i < gpsDataLen; i++) {
                        GPSData n = ActivityService.gpsdata.get(i);
                        po.add(new LatLng(n.gps_lat, n.gps_long));
                    }
                    gpsDataLen_last = gpsDataLen;
                    po.color(Color.RED);
                    po.width(APP.PO_WIDTH);


                    if (polyline != null) {
                        polyline.remove();
                        polyline = null;

                    }
                    polyline = googleMap.addPolyline(po);

                    ArrayList<GPSData> msData = new ArrayList<GPSData>();
                    try {
                        msData = getMileStoneArray();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }


                    // Text offsets are given in dp and turned into pixels, so the numbers sit in
                    // the same place on the marker icon at any screen density.
                    float pos_x = 15;
                    float pos_y = 17.5f;
                    float pos_x2 = 17;
                    float pos_x3 = 16;
                    float pos_y2 = 24.9f;
                    pos_x2 = hlp.pxFromDp(pos_x2);
                    pos_x = hlp.pxFromDp(pos_x);
                    pos_y = hlp.pxFromDp(pos_y);
                    pos_y2 = hlp.pxFromDp(pos_y2);
                    pos_x3 = hlp.pxFromDp(pos_x3);
                    for (int k = 0; k < msData.size(); k++) {
                        // decodeResource returns an immutable bitmap, and a Canvas can draw only
                        // on a mutable one, so each marker icon is copied as ARGB_8888 before its
                        // number and unit are drawn.
                        Bitmap ms_icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.map_icon_ms);
                        Bitmap drawableBitmap = ms_icon.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(drawableBitmap);
                        Paint paint = new Paint();
                        paint.setColor(getResources().getColor(R.color.grey_dark));
                        paint.setTextSize(23);
                        paint.setFakeBoldText(true);
                        String ms_text = "" + (k + 1);
                        Paint paint_unit = new Paint();
                        paint_unit.setColor(getResources().getColor(R.color.grey_dark));
                        paint_unit.setTextSize(17);
                        paint_unit.setFakeBoldText(true);

                        // Milestone labels 1 to 9 are drawn at the pos_x2 offset.
                        if (k < 9) {
                            pos_x = pos_x2;
                        }
                        canvas.drawText(ms_text, pos_x, pos_y, paint);
                        canvas.drawText(txtUnit, pos_x3, pos_y2, paint_unit);
                        BitmapDescriptor bt = BitmapDescriptorFactory.fromBitmap(drawableBitmap);
                        GPSData msRow = msData.get(k);
                        LatLng latLng = new LatLng(msRow.gps_lat, msRow.gps_long);
                        // A marker is added at each milestone point. The map is cleared only in
                        // onDestroy.
                        googleMap.addMarker(new MarkerOptions().position(latLng).icon(bt));
                    }

                }
            }
            // The split table and the graphs use the same 5-second rule as the map, so a page left
            // open is redrawn at most once every five seconds.
            if (page == 2) {

                if ((dur % 5 == 0) || dur == 1) {
                    updateSplitTable();
                }
            }

            if (page == 3) {
                if ((dur % 5 == 0) || dur == 1) {
                    updateGraphDistance();
                }
            }

            if (page == 4) {
                if ((dur % 5 == 0) || dur == 1) {
                    updateGraph();
                }
            }

        }
    }


    /**
     * Sums each point's distance, converted for km, and records the point where the whole-number
     * part of the running total first rises. Example: totals of 0.6, 0.9, 1.3, 1.8 and 2.1 give
     * markers at the third and fifth points. If one point jumps the total from 0.9 to 3.2, only
     * one marker is added there. The returned points carry only latitude and longitude; their
     * other values are 0.
     */
    public ArrayList<GPSData> getMileStoneArray() throws JSONException {

        ArrayList<GPSData> msData = new ArrayList<GPSData>();
        int gpsDataLen = ActivityService.gpsdata.size();


        int distance_int = 0;
        int last_dis_int = 0;
        double sum_distance = 0;
        long last_rec_duration = 0;
        double sp_distance = 0;
        long sp_duration = 0;
        long dur_sp = 0;
        long last_dur_split = 0;

        for (int i = 0; i < gpsDataLen; i++) {
            GPSData n = ActivityService.gpsdata.get(i);
            sp_distance = n.distance;
            sp_duration = n.duration;

            if (unit.equalsIgnoreCase("km")) {
                sum_distance = sum_distance + (sp_distance * APP.KM_FACTOR);
            } else {
                sum_distance = sum_distance + sp_distance;
            }
            last_rec_duration = sp_duration;
            distance_int = (int) sum_distance;

            // a milestone marker every time a whole km/mile is crossed
            if (distance_int > last_dis_int) {
                dur_sp = last_rec_duration - last_dur_split;
                msData.add(new GPSData(n.gps_lat, n.gps_long, 0, 0, 0));
                last_dis_int = distance_int;
                last_dur_split = sp_duration;
            }
        }

        return msData;


    }

    /**
     * longVal is narrowed to int before dividing, so only values within int range split correctly.
     * Example: 3725 gives 1 hour, then remainder 125, then 2 minutes and 5 seconds.
     */
    public static int[] splitToComponentTimes(long longVal) {

        int hours = (int) longVal / 3600;
        int remainder = (int) longVal - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        return new int[]{hours, mins, remainder};
    }


    /**
     * Returns speed in distance per hour, not time per distance. Example: 1800 s and 3 miles give
     * 0.5 h and 6.0 miles per hour. In km mode, the distance is converted with APP.KM_FACTOR
     * first.
     */
    public double getPace(double duration, double distance) {

        double hour = duration / 3600;

        if (unit.equalsIgnoreCase("Km")) {
            distance = distance * APP.KM_FACTOR;
        }
        return distance / hour;
    }

    private void sendNotificationToUI() {

        // The notification is controlled only by actions on ActivityService: this method sends
        // STARTFOREGROUND_ACTION and removeNotificationToUI sends STOPFOREGROUND_ACTION.
        Intent startIntent = new Intent(this, ActivityService.class);
        startIntent.setAction(ActivityService.STARTFOREGROUND_ACTION);
        startService(startIntent);
    }

    private void removeNotificationToUI() {
        Intent stopIntent = new Intent(this, ActivityService.class);
        stopIntent.setAction(ActivityService.STOPFOREGROUND_ACTION);
        startService(stopIntent);
    }

    /**
     * Builds one row per split of split_size distance units, plus a final row for the unfinished
     * remainder. Distance is summed from the per-point GPSData.distance values, which are
     * multiplied by 1.60934 when the unit is km. A row closes on the first point whose running
     * total passes the current boundary. Its split time is the seconds since the previous boundary
     * divided by split_size, so a 0.5 mile split that took 300 s is shown at 600 s per mile. Unless
     * app_status is "1" the split size stays 1 whatever is stored.
     */
    public void updateSplitTable() {

        // A new list is built on each call, so rows never pile up across refreshes.
        int gpsDataLen = ActivityService.gpsdata.size();
        splittable = new ArrayList<SplitData>();
        float split_size = 1;
        float distance_int = 0;
        // last_dis_int is the next boundary to cross. It starts at 1, or at split_size when custom
        // splits are enabled, and grows by split_size after each closed row.
        float last_dis_int = 1;
        double sum_distance = 0;
        long last_rec_duration = 0;
        double sp_distance;
        float dur_sp = 0;
        long last_dur_split = 0;

        // An empty stored split is replaced with "1.0" before it can be parsed, so
        // Float.parseFloat never sees an empty string here.
        if (sto.getValueString("split_val").isEmpty()) {
            sto.setValueString("split_val", "1.0");
        }

        if (app_status.equalsIgnoreCase("1")) {
            split_size = Float.parseFloat(sto.getValueString("split_val"));
            last_dis_int = split_size;
        }

        for (int i = 0; i < gpsDataLen; i++) {
            GPSData n = ActivityService.gpsdata.get(i);
            sp_distance = n.distance;


            if (unit.equalsIgnoreCase("km")) {
                sum_distance = sum_distance + (sp_distance * APP.KM_FACTOR);
            } else {
                sum_distance = sum_distance + sp_distance;
            }
            last_rec_duration = n.duration;
            distance_int = (float) sum_distance;


            // Example with split size 1: running totals of 0.7, 1.2 and 2.4 close a row at the
            // second point, when the boundary is 1. At the third point the boundary is 2. That
            // row's time is the third point's duration minus the second point's. One point that
            // crosses several boundaries closes only one row.
            if (distance_int > last_dis_int) {
                dur_sp = last_rec_duration - last_dur_split;
                dur_sp = dur_sp / split_size;
                // The boundary goes through hlp.makeRound with "2" and back to a float before it
                // is stored as the row distance and advanced.
                String final_dist = hlp.makeRound(String.valueOf(last_dis_int), "2");
                last_dis_int = Float.parseFloat(final_dist);

                splittable.add(new SplitData(last_dis_int, dur_sp, last_rec_duration));
                last_dis_int = last_dis_int + split_size;
                last_dur_split = n.duration;
            }
        }

        // remaining partial split after the last full interval
        dur_sp = ActivityService.duration - last_dur_split;
        // The final row's distance is the last running total, not a boundary.
        String final_dist = hlp.makeRound(String.valueOf(distance_int), "2");

        // Example: with split 1 and rows closed at 1 and 2, last_dis_int is 3. A total of 2.4 then
        // gives rem_dist 0.4, and 120 s become 300 s per unit. With no GPS points, rem_dist is 0
        // and the float division gives Infinity or NaN.
        float rem_dist = distance_int - (last_dis_int - split_size);
        dur_sp = dur_sp / rem_dist;

        splittable.add(new SplitData(Float.parseFloat(final_dist), dur_sp, ActivityService.duration));

        // The table is drawn right after it is built. renderSplitTable does nothing but keep
        // splittable if the split page has not been created.
        renderSplitTable();

    }

    @Override
    public void onGpsStatusChanged(int event) {
        int satellites = 0;
        int satellitesInFix = 0;
        // The GPS status is fetched again on each event, and only satellites that report usedInFix
        // are counted for the signal tile.
        int timetofix = manager.getGpsStatus(null).getTimeToFirstFix();
        for (GpsSatellite sat : manager.getGpsStatus(null).getSatellites()) {
            if (sat.usedInFix()) {
                satellitesInFix++;
            }
            satellites++;
        }
        updateGPSStatus(satellitesInFix);
    }

    /**
     * Thresholds on satellites used in the fix: over 12 is Excellent, 10 to 12 Good, 7 to 9 Fair,
     * 3 to 6 Poor, and 0 to 2 No Signal.
     */
    public void updateGPSStatus(int gps_val) {

        if (gps_val > 12) {
            imgGPS.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.signal4));
            txtGPS.setText("Excellent");
        } else if (gps_val >= 10) {
            imgGPS.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.signal3));
            txtGPS.setText("Good");
        } else if (gps_val >= 7) {
            imgGPS.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.signal2));
            txtGPS.setText("Fair");
        } else if (gps_val >= 3) {
            imgGPS.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.signal1));
            txtGPS.setText("Poor");
        } else {
            imgGPS.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.signal0));
            txtGPS.setText("No Signal");
        }
    }

    public void renderSplitTable() {

        // A new adapter is made on each render instead of notifying the old one, so the list is
        // redrawn from the current splittable.
        ItemAdapter adapter = new ItemAdapter(getApplicationContext(), splittable);
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Static, so it cannot reach the activity's instance fields; it reads the static unit and
     * ActivityService directly.
     */
    public static class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<SplitData> items;
        private Context mContext;


        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView txtDistance;
            private TextView txtSplitMinute;
            private TextView txtTotalMinute;

            public CustomViewHolder(View view) {
                super(view);
                this.txtDistance = (TextView) view.findViewById(R.id.txtDistance);
                this.txtSplitMinute = (TextView) view.findViewById(R.id.txtSplitMinute);
                this.txtTotalMinute = (TextView) view.findViewById(R.id.txtTotalMinute);

            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                SplitData data = items.get(position);
            }

        }

        public ItemAdapter(Context context, ArrayList<SplitData> items) {
            this.items = items;
            this.mContext = context;

        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_split_table, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;

        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            SplitData tic = items.get(i);
            if (tic != null) {
                // duration_split is the seconds per unit from updateSplitTable. The first index is
                // folded into minutes (index 0 × 60 + index 1), then the seconds are added.
                // Seconds are not zero-padded, so 5 s shows as ":5".
                int[] split_d = ActivityService.splitToComponentTimes(tic.duration_split);
                String time_s = Integer.toString(split_d[1] + (split_d[0] * 60)) + ":" + Integer.toString(split_d[2]);
                int[] total_d = ActivityService.splitToComponentTimes(tic.duration_total);
                String time_ttl = Integer.toString(total_d[0]) + ":" + Integer.toString(total_d[1]) + ":" + Integer.toString(total_d[2]);
                // The split time defaults to "-". It is replaced only when the row distance is
                // above 0.1, so a very short final row shows no pace.
                customViewHolder.txtSplitMinute.setText("-");

                if (unit.equalsIgnoreCase("km")) {
                    customViewHolder.txtDistance.setText(Float.toString(tic.km_mile) + " km");
                    if (tic.km_mile > 0.1) {
                        customViewHolder.txtSplitMinute.setText(time_s + " min/km");
                    }

                    customViewHolder.txtTotalMinute.setText(time_ttl);
                } else {

                    customViewHolder.txtDistance.setText(Float.toString(tic.km_mile) + " mile");
                    if (tic.km_mile > 0.1) {
                        customViewHolder.txtSplitMinute.setText(time_s + " min/mile");
                    }

                    customViewHolder.txtTotalMinute.setText(time_ttl);
                }

            }

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return (null != items ? items.size() : 0);

        }
    }

    /**
     * active_tab is 1-based, so used as a 0-based pager position it names the next page. For
     * example, on position 2 active_tab is 3, next goes to 3 and previous goes to 1.
     */
    public void scrollSliderNext(View v) {
        pager.setCurrentItem(active_tab);
    }

    public void scrollSliderPrevious(View v) {
        pager.setCurrentItem(active_tab - 2);
    }


    /**
     * Fixes are requested in onCreate but not used here. The route comes from
     * ActivityService.gpsdata, and the camera from the fused location.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    @SuppressLint("ValidFragment")
    public class ThirdFragment extends Fragment {
        public View windows;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final SwitchCompat switchCompat;
            windows = inflater.inflate(R.layout.fragment_activity_graph, container, false);
            switchCompat = (SwitchCompat) windows.findViewById(R.id.switch_compat);
            switchCompat.setSwitchPadding(40);
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        windows.findViewById(R.id.chart).setVisibility(View.GONE);
                        windows.findViewById(R.id.chartTime).setVisibility(View.VISIBLE);
                    } else {
                        windows.findViewById(R.id.chartTime).setVisibility(View.GONE);
                        windows.findViewById(R.id.chart).setVisibility(View.VISIBLE);
                    }
                }
            });

            // Both charts are stored on the activity. Until this page is built, both stay null and
            // updateGraph and updateGraph2 return at once.
            mChart = (LineChart) windows.findViewById(R.id.chart);
            mChart2 = (LineChart) windows.findViewById(R.id.chartTime);


            mChart.setDescription("");
            mChart2.setDescription("");
            mChart.setNoDataTextDescription("");
            mChart2.setNoDataTextDescription("");
            mChart.setBackgroundColor(Color.WHITE);
            mChart2.setBackgroundColor(Color.WHITE);
            mChart.setGridBackgroundColor(Color.WHITE);
            mChart2.setGridBackgroundColor(Color.WHITE);

            mChart.setTouchEnabled(true);
            mChart2.setTouchEnabled(true);
            // Touch stays on, so values can be highlighted, but dragging and scaling are off, so
            // the view always shows the whole series.
            mChart.setDragEnabled(false);
            mChart2.setDragEnabled(false);
            mChart.setScaleEnabled(false);
            mChart2.setScaleEnabled(false);

            mChart.setViewPortOffsets(80f, 20f, 30f, 60f);
            mChart2.setViewPortOffsets(80f, 20f, 30f, 60f);


            XAxis xAxis = mChart.getXAxis();
            YAxis yAxis = mChart.getAxisLeft();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            XAxis xAxis2 = mChart2.getXAxis();
            YAxis yAxis2 = mChart2.getAxisLeft();
            xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);

            // Left axis labels are floored to whole numbers, so 152.7 is shown as 152.
            mChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, YAxis yAxis) {
                    float flt_v = value;
                    int int_value = (int) Math.floor(flt_v);

                    return String.valueOf(int_value);
                }
            });


            mChart2.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, YAxis yAxis) {
                    float flt_v = value;
                    int int_value = (int) Math.floor(flt_v);

                    return String.valueOf(int_value);
                }
            });


            xAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_xlight));
            xAxis2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_xlight));
            yAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_xlight));
            yAxis2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_xlight));

            //Filter Y-Axis to start from Zero
            yAxis.setStartAtZero(true);
            yAxis2.setStartAtZero(true);

            yAxis.setAxisLineWidth(2f);
            yAxis2.setAxisLineWidth(2f);
            xAxis.setAxisLineWidth(2f);
            xAxis2.setAxisLineWidth(2f);
            // Draws the charts from the data already recorded as soon as the page is built,
            // instead of waiting for the next 5-second tick.
            updateGraph();

            return windows;
        }
    }

    /**
     * Builds the calories-against-distance series. Marks start at 0.1 and step by graph_span,
     * which is 0.1 until the total distance (in the chosen unit) passes 1, and 1 after that.
     * Example: a 2.5-mile total gives marks at 0.1, 1.1 and 2.1 miles. Each mark takes the
     * calories value of the first point that reaches it, and one point that passes several marks
     * adds only one entry.
     */
    public void updateGraph() {

        if (mChart != null) {
            int gpsDataLen = ActivityService.gpsdata.size();
            int i = (int) ActivityService.rec_total_distance;
            double graph_span = 0.1;

            double distance_span;
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<Entry> yVals = new ArrayList<Entry>();

            double target_next = 0.1;
            double distance_covered = 0;
            if (unit.equalsIgnoreCase("km")) {

                if (ActivityService.rec_total_distance * APP.KM_FACTOR > 1) {
                    graph_span = 1;
                }

            } else {
                if (ActivityService.rec_total_distance > 1) {
                    graph_span = 1;
                }
            }

            int j = 0;
            // Every series starts with a zero entry labelled "0 min", so x index 0 is always the
            // origin.
            xVals.add("0 min");
            yVals.add(new Entry(0f, j));
            j++;

            for (int s = 0; s < gpsDataLen; s++) {
                GPSData gd = ActivityService.gpsdata.get(s);

                distance_span = gd.distance;
                if (unit.equalsIgnoreCase("km")) {
                    distance_span = distance_span * APP.KM_FACTOR;
                    distance_covered = distance_covered + distance_span;
                    if (distance_covered >= target_next) {
                        String x_data = target_next + " km";
                        xVals.add(x_data);
                        yVals.add(new Entry((float) gd.calories, j));
                        target_next = target_next + graph_span;
                        j++;
                    }
                } else {
                    distance_covered = distance_covered + distance_span;
                    if (distance_covered >= target_next) {
                        String x_data = target_next + " mile";
                        xVals.add(x_data);
                        yVals.add(new Entry((float) gd.calories, j));
                        target_next = target_next + graph_span;
                        j++;
                    }
                }
            }

            LineDataSet set1 = new LineDataSet(yVals, "Calories burned");
            set1.setColor(Color.BLUE);
            set1.setCircleColor(Color.GREEN);
            set1.setLineWidth(1f);
            set1.setCircleSize(3f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setFillAlpha(65);
            set1.setFillColor(Color.BLACK);

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);
            // The old data is cleared before the new LineData is set, then the right axis is
            // turned off and the left minimum is set on the new data.
            mChart.clear();
            mChart.setData(data);
            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(false);
            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setAxisMinValue(10f);
            mChart.refreshDrawableState();
            // The time chart is refreshed every time the distance chart is, so both show the same
            // moment.
            updateGraph2();
        }
    }

    /**
     * Builds the calories-against-time series. Marks are every minute while the total duration is
     * 20 minutes or less, every 10 minutes above 20, and every 60 above 100. Example: 1500 s is 25
     * minutes, so marks fall at 10 and 20 minutes. A point counts in whole minutes of its own
     * duration, and takes the first mark it reaches.
     */
    public void updateGraph2() {
        if (mChart2 != null) {
            long tm_covered = 0;
            long time_span;
            int gpsDataLen = ActivityService.gpsdata.size();

            double calory;
            double graph_span = 1;
            double target_next = 1;

            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<Entry> yVals = new ArrayList<Entry>();

            // Seconds are cut to whole minutes, so 1199 s counts as 19 and keeps the 1-minute
            // span.
            tm_covered = (int) ActivityService.duration / 60;
            if (tm_covered > 20) {
                graph_span = 10;
            }
            if (tm_covered > 100) {
                graph_span = 60;
            }
            target_next = graph_span;

            int j = 0;
            xVals.add("0 min");
            yVals.add(new Entry(0f, j));
            j++;
            boolean data_buffer = false;
            for (int s = 0; s < gpsDataLen; s++) {
                GPSData gd = ActivityService.gpsdata.get(s);
                calory = gd.calories;
                time_span = gd.duration;
                time_span = (int) time_span / 60;
                long time_covered = time_span;
                data_buffer = true;
                if (time_covered >= target_next) {

                    data_buffer = false;

                    String x_data = (int) target_next + " min";


                    xVals.add(x_data);
                    // Calories are cut to whole numbers before plotting.
                    yVals.add(new Entry((int) calory, j));
                    target_next = target_next + graph_span;
                    j++;
                }


            }
            // data_buffer is still true when the last GPS point fell short of a mark. The current
            // totals (calories and dur) are then added as a final point, labelled with the elapsed
            // whole minutes.
            if (data_buffer) {
                calory = Double.parseDouble(calories);

                time_span = dur;
                time_span = (int) time_span / 60;
                String x_data = (int) time_span + " min";
                xVals.add(x_data);
                yVals.add(new Entry((int) calory, j));
            }


            LineDataSet set1 = new LineDataSet(yVals, "Calories burned");
            set1.setColor(Color.BLUE);
            set1.setCircleColor(Color.GREEN);
            set1.setLineWidth(1f);
            set1.setCircleSize(3f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setFillAlpha(65);
            set1.setFillColor(Color.BLACK);

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);
            mChart2.clear();
            mChart2.setData(data);
            YAxis rightAxis = mChart2.getAxisRight();


            rightAxis.setEnabled(false);
            YAxis leftAxis = mChart2.getAxisLeft();
            leftAxis.setAxisMinValue(10f);

            mChart2.refreshDrawableState();
        }

    }

    public void updateUIButtons() {
        // act_status 0 shows the pause button and sends PLAY_ACTION, so the workout is started.
        // Status 1 shows the play button, as after actionActPause. Status 2 shows the pause
        // button, as after actionActPlay.
        if (ActivityService.act_status == 0) {
            btnPlay.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
            Intent pauseIntent = new Intent(this, ActivityService.class);
            pauseIntent.setAction(ActivityService.PLAY_ACTION);
            startService(pauseIntent);
        } else if (ActivityService.act_status == 1) {
            btnPause.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
        } else if (ActivityService.act_status == 2) {
            btnPlay.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
        }

    }

    @SuppressLint("ValidFragment")
    public class FirstFragment extends Fragment {

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_googlemap, container, false);


            // The back button is shown only with charity on, where the map is the second page and
            // the charity page comes before it.
            if(ActivityService.charity_status){
                v.findViewById(R.id.btnBackButton).setVisibility(View.VISIBLE);
            }else{
                v.findViewById(R.id.btnBackButton).setVisibility(View.GONE);
            }
            mMapView = (MapView) v.findViewById(R.id.mapView);
            // A MapView inside a fragment must be given lifecycle calls by hand; onCreate and
            // onResume are forwarded here, the later calls in the overrides below.
            mMapView.onCreate(savedInstanceState);

            mMapView.onResume();

            mMapView = (MapView) v.findViewById(R.id.mapView);

            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gMap) {
                    // Storing the map here is what lets updateUI run from now on.
                    googleMap = gMap;
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);

                        // The camera starts at the stored "last_lat" and "last_long", which
                        // displayLocation writes. Double.parseDouble throws if they were never
                        // stored.
                        LatLng latLng = new LatLng(Double.parseDouble(sto.getValueString("last_lat")), Double.parseDouble(sto.getValueString("last_long")));
                        Log.e("GEO POS", latLng.latitude + "--" + latLng.longitude);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                        // A 1 ms post runs displayLocation after this callback returns, and again
                        // only when Play services are available.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (checkPlayServices()) {
                                    displayLocation();
                                }
                            }
                        }, 1);

                        // Refreshes at once, now that the map exists, instead of waiting for the
                        // next service broadcast. This happens only when a location permission is
                        // granted.
                        updateUI();
                    }
                }
            });

            return v;
        }
        @Override
        public void onResume() {
            super.onResume();
            mMapView.onResume();
        }
        @Override
        public void onPause() {
            mMapView.onPause();
            super.onPause();
        }
        @Override
        public void onDestroyView() {
            mMapView.onDestroy();
            super.onDestroyView();
        }
    }


    @SuppressLint("ValidFragment")
    public class FifthFragment extends Fragment {
        public View windows;

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            windows = inflater.inflate(R.layout.fragment_activity_graph_distance, container, false);

            mChartDistance = (LineChart) windows.findViewById(R.id.chart);


            mChartDistance.setDescription("");
            mChartDistance.setNoDataTextDescription("");
            mChartDistance.setBackgroundColor(Color.WHITE);
            mChartDistance.setGridBackgroundColor(Color.WHITE);

            mChartDistance.setTouchEnabled(true);
            mChartDistance.setDragEnabled(false);
            mChartDistance.setScaleEnabled(false);


            mChartDistance.setViewPortOffsets(80f, 20f, 30f, 60f);


            XAxis xAxis = mChartDistance.getXAxis();
            YAxis yAxis = mChartDistance.getAxisLeft();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);


            // Distance labels keep their decimals, so 1.25 stays 1.25, unlike the calorie charts.
            mChartDistance.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, YAxis yAxis) {

                    return String.valueOf(value);
                }
            });
            yAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_xlight));


            //Filter Y-Axis to start from Zero
            yAxis.setStartAtZero(true);

            yAxis.setAxisLineWidth(2f);
            xAxis.setAxisLineWidth(2f);

            // Draws the chart from the data already recorded as soon as the page exists.
            updateGraphDistance();

            return windows;
        }
    }

    /**
     * Plots cumulative distance against whole minutes, with the same 1, 10 or 60-minute marks as
     * updateGraph2. Each mark takes the running total, rounded by setRound with 2, at the first
     * point that reaches it. A trailing point is labelled with the next mark not yet reached.
     * Example: with a 1-minute span and points up to 6.5 minutes, marks 1 to 6 are added, and the
     * last value is labelled "7 min".
     */
    public void updateGraphDistance() {
        if (mChartDistance != null) {
            long tm_covered = 0;
            long time_span;
            int gpsDataLen = ActivityService.gpsdata.size();
            double distance_span;
            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<Entry> yVals = new ArrayList<Entry>();

            double calories;
            double graph_span = 1;
            double target_next = 1;


            tm_covered = (int) ActivityService.duration / 60;


            if (tm_covered > 20) {
                graph_span = 10;
            }
            if (tm_covered > 100) {
                graph_span = 60;
            }

            target_next = graph_span;


            int j = 0;
            xVals.add("0 min");
            yVals.add(new Entry(0f, j));
            j++;
            boolean data_buffer = false;

            double distance_covered = 0;
            for (int s = 0; s < gpsDataLen; s++) {
                GPSData gd = ActivityService.gpsdata.get(s);

                distance_span = gd.distance;
                // Each point's distance is converted for km before it is added, so the running
                // total is in the unit being shown.
                if (unit.equalsIgnoreCase("km")) {
                    distance_span = distance_span * APP.KM_FACTOR;
                    distance_covered = distance_covered + distance_span;

                } else {
                    distance_covered = distance_covered + distance_span;
                }

                calories = gd.calories;
                time_span = gd.duration;
                time_span = (int) time_span / 60;
                long time_covered = time_span;
                data_buffer = true;
                if (time_covered >= target_next) {

                    data_buffer = false;

                    String x_data = (int) target_next + " min";

                    xVals.add(x_data);
                    yVals.add(new Entry((float) hlp.setRound(distance_covered, 2), j));
                    target_next = target_next + graph_span;


                    j++;
                }
            }
            if (data_buffer) {
                String x_data = (int) target_next + " min";

                xVals.add(x_data);
                yVals.add(new Entry((float) hlp.setRound(distance_covered, 2), j));
            }

            // The legend names the unit: "Distance (km)" replaces the mile label when the unit is
            // km.
            LineDataSet set1 = new LineDataSet(yVals, "Distance (mile)");
            if (unit.equalsIgnoreCase("km")) {
                set1 = new LineDataSet(yVals, "Distance (km)");
            }
            set1.setColor(Color.BLUE);
            set1.setCircleColor(Color.GREEN);
            set1.setLineWidth(1f);
            set1.setCircleSize(3f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(9f);
            set1.setFillAlpha(65);
            set1.setFillColor(Color.BLACK);


            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);
            mChartDistance.clear();
            mChartDistance.setData(data);
            YAxis rightAxis = mChartDistance.getAxisRight();


            rightAxis.setEnabled(false);
            YAxis leftAxis = mChartDistance.getAxisLeft();
            // The distance axis starts at 0.
            leftAxis.setAxisMinValue(0f);

            mChartDistance.refreshDrawableState();
        }

    }

    @SuppressLint("ValidFragment")
    public class FourthFragment extends Fragment {
        public View windows;

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            windows = inflater.inflate(R.layout.fragment_activity_pics, container, false);

            imageGrid = (GridView) windows.findViewById(R.id.imageGrid);
            txtImageCount = (TextView) windows.findViewById(R.id.txtImageCount);
            updateImages();

            return windows;
        }
    }

    /**
     * Shows "n of 4" or "No Image Available", and sets a new CustomAdapter so the grid matches the
     * current picture lists.
     */
    public void updateImages() {


        if (imageGrid != null) {
            if (ActivityService.act_images.size() > 0) {
                txtImageCount.setText(ActivityService.act_images.size() + " of 4");
            } else {
                txtImageCount.setText("No Image Available");
            }
            imageGrid.setAdapter(new CustomAdapter(this));
        }

    }

    /**
     * The bitmap at this position is written to a fixed file, and the viewer gets its path in the
     * "BitmapImage" extra. Each view overwrites the previous file.
     */
    public void showImage(int position) {

        Intent intent = new Intent(this, ImageViewer.class);

        String filename = this.getFilename();
        try {
            // If writing fails, the viewer is not started.
            FileOutputStream out = new FileOutputStream(filename);
            try {
                // A PNG is written at quality 100, which PNG ignores because it is lossless.
                ActivityService.act_images_bitmap.get(position).compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        intent.putExtra("BitmapImage", filename);
        Log.e("Show Image","Full Mode");
        startActivity(intent);
    }


    /**
     * The "tulasi/Images" folder on external storage is created if it is missing. The same file
     * path is returned every time.
     */
    public String getFilename() {

        File file = new File(Environment.getExternalStorageDirectory().getPath(), "tulasi/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + "view.jpg";
    }

    /**
     * Keeps the bitmap's aspect ratio at the view's current width. Example: a view 600 px wide and
     * a 300 × 200 bitmap give a height of 400. A view not yet laid out has width 0, so the height
     * is 0.
     */
    private void setImageBitmap(Bitmap bitmap, ImageView imageView) {
        int imageWidth = imageView.getWidth();
        float i = ((float) imageWidth / bitmap.getWidth());
        float imageHeight = i * bitmap.getHeight();
        imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, (int) imageHeight));
        imageView.setImageBitmap(bitmap);
    }

    /**
     * The grid always has 4 cells: the first cells show the stored pictures, and the rest show a
     * camera placeholder.
     */
    public class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        Context context;
        int width, height;

        public CustomAdapter(Context context) {

            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The cell size comes from the screen width less 28 px. For example, 1080 px gives
            // 1052, so each square cell is 526 px.
            width = size.x;
            height = size.y;
            width = width - 28;
        }

        @Override
        public int getCount() {

            return 4;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {


            return position;
        }

        public class Holder {
            ImageView img;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on each call, and convertView is not reused.
            int items_size = ActivityService.act_images.size();
            Holder holder = new Holder();
            View rowView;

            rowView = inflater.inflate(R.layout.list_gallery_view, null);

            holder.img = (ImageView) rowView.findViewById(R.id.galleryImage);
            if (position < items_size) {

                // Picture cells open the full-size viewer on tap and offer deletion on long press.
                holder.img.setImageBitmap(ActivityService.act_images_bitmap.get(position));
                holder.img.setLayoutParams(new LinearLayout.LayoutParams(width / 2, width / 2));
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(position);
                    }
                });
                rowView.setLongClickable(true);
                rowView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                ActivityRunningActivity.this, R.style.confirmdialog);

                        // Setting Dialog Title
                        alertDialog.setTitle("Delete Picture");

                        // Setting Dialog Message
                        alertDialog.setMessage("Are you sure you want to delete this picture?");

                        // Setting Positive "Delete" Button
                        alertDialog.setPositiveButton("Delete",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both lists are removed at the same position, so bytes
                                        // and bitmaps stay paired, and the grid is rebuilt
                                        // afterwards.
                                        ActivityService.act_images_bitmap.remove(position);
                                        ActivityService.act_images.remove(position);
                                        updateImages();
                                    }
                                });
                        // Setting Negative "Cancel" Button
                        alertDialog.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        alertDialog.show();
                        return true;
                    }
                });
            } else {
                holder.img.setImageDrawable(ContextCompat.getDrawable(ActivityRunningActivity.this, R.drawable.ic_camera_thumb));
                holder.img.setLayoutParams(new LinearLayout.LayoutParams(width / 2, width / 2));
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The placeholder runs the picture button's click handler, including its
                        // limit of 4.
                        btnActivityPic.callOnClick();
                    }
                });

            }


            return rowView;
        }
    }

    @SuppressLint("ValidFragment")
    public class SecondFragment extends Fragment {
        public View windows;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            windows = inflater.inflate(R.layout.fragment_run_split_table, container, false);
            mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            return windows;
        }
    }

    @SuppressLint("ValidFragment")
    public class SixthFragment extends Fragment {
        public View windows;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            windows = inflater.inflate(R.layout.fragment_activity_charity, container, false);
            if (ActivityService.charity_status) {
                String ads = ActivityService.charityList.ads;

                // centerCrop fills the charity logo and sponsor views, cropping the images rather
                // than stretching them.
                Glide.with(ActivityRunningActivity.this).load(ActivityService.charityList.logo).centerCrop().into((ImageView) windows.findViewById(R.id.imgCharity));
                Glide.with(ActivityRunningActivity.this).load(ActivityService.charityList.sponsor_image).centerCrop().into((ImageView) windows.findViewById(R.id.imgSponcer));
                ((TextView) windows.findViewById(R.id.txtTitle)).setText(ActivityService.charityList.name);
                ((TextView) windows.findViewById(R.id.txtSD)).setText(ActivityService.charityList.short_desc);

                ((TextView) windows.findViewById(R.id.txtPleasedBy)).setText("Sponsored by: " + ActivityService.charityList.sponsor_name);
                ((TextView) windows.findViewById(R.id.txtPleasedAmount)).setText("$" + ActivityService.charityList.money);
                ((TextView) windows.findViewById(R.id.charityHeader)).setText(ActivityService.charityList.sponsor_name+getResources().getString(R.string.charitytext));

                // An empty ads array hides the ad area. Text that is not a valid JSON array only
                // prints the stack trace, and the ad area stays as laid out.
                try {
                    JSONArray jsonArray = new JSONArray(ads);
                    if (jsonArray.length() > 0) {
                        JSONObject jAds = jsonArray.getJSONObject(0);

                        final ImageView iv = (ImageView) windows.findViewById(R.id.imgAds);
                        Glide.with(this).load(jAds.getString("small_image"))
                                .asBitmap()
                                .into(new BitmapImageViewTarget(iv) {
                                    @Override
                                    public void onResourceReady(Bitmap drawable, GlideAnimation anim) {
                                        super.onResourceReady(drawable, anim);

                                        // After Glide sets the bitmap, the view is resized to the
                                        // bitmap's aspect ratio at its current width.
                                        setImageBitmap(drawable, iv);

                                    }
                                });
                    } else {
                        // This lookup goes through the fragment's windows view.
                        windows.findViewById(R.id.layoutAds).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return windows;
        }
    }

    // The support library adds only public static fragment classes; each page carries the activity,
    // so it has no constructor without arguments to rebuild it from saved state.
    public static class FirstPage extends FirstFragment {
        public FirstPage(ActivityRunningActivity a) {
            // A qualified superclass constructor call: the inner fragment class it extends is
            // bound to the activity passed in, so the page can reach the activity's fields.
            a.super();
        }
    }
    public static class SecondPage extends SecondFragment {
        public SecondPage(ActivityRunningActivity a) {
            a.super();
        }
    }
    public static class ThirdPage extends ThirdFragment {
        public ThirdPage(ActivityRunningActivity a) {
            a.super();
        }
    }
    public static class FourthPage extends FourthFragment {
        public FourthPage(ActivityRunningActivity a) {
            a.super();
        }
    }
    public static class FifthPage extends FifthFragment {
        public FifthPage(ActivityRunningActivity a) {
            a.super();
        }
    }
    public static class SixthPage extends SixthFragment {
        public SixthPage(ActivityRunningActivity a) {
            a.super();
        }
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem only
     * for a position that has none yet. Each page is therefore built once per activity.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {

            super(fm);
        }


        @Override
        public android.support.v4.app.Fragment getItem(int pos) {
            android.support.v4.app.Fragment fragment;
            // The charity layout puts the charity page first and moves every other page one place
            // right: map, split table, distance graph, calorie graphs, then pictures. An unknown
            // position falls back to the map.
            if (ActivityService.charity_status == true) {
                Log.e("CHARITY STATUS", "TRUE");
                switch (pos) {
                    case 0:
                        return fragment = new SixthPage(ActivityRunningActivity.this);
                    case 1:
                        return fragment = new FirstPage(ActivityRunningActivity.this);
                    case 2:
                        return fragment = new SecondPage(ActivityRunningActivity.this);
                    case 3:
                        return fragment = new FifthPage(ActivityRunningActivity.this);
                    case 4:
                        return fragment = new ThirdPage(ActivityRunningActivity.this);
                    case 5:
                        return fragment = new FourthPage(ActivityRunningActivity.this);
                    default:
                        return fragment = new FirstPage(ActivityRunningActivity.this);
                }
            } else {
                Log.e("CHARITY STATUS", "FALSE");
                switch (pos) {
                    case 0:
                        return fragment = new FirstPage(ActivityRunningActivity.this);
                    case 1:
                        return fragment = new SecondPage(ActivityRunningActivity.this);
                    case 2:
                        return fragment = new FifthPage(ActivityRunningActivity.this);
                    case 3:
                        return fragment = new ThirdPage(ActivityRunningActivity.this);
                    case 4:
                        return fragment = new FourthPage(ActivityRunningActivity.this);
                    default:
                        return fragment = new FirstPage(ActivityRunningActivity.this);
                }
            }
        }

        @Override
        public int getCount() {
            // The count must agree with getItem and with onPageSelected's mapping: 6 pages with
            // charity, 5 without.
            if (ActivityService.charity_status == true) {
                return 6;
            } else {
                return 5;
            }
        }
    }

    /**
     * Both the popup window and its layout are created once in onCreate and reused each time the
     * popup opens.
     */
    private PopupWindow pwindo;
    View layout;

    /**
     * Opens the goal popup, whose values updateUI has already been keeping current.
     */
    public void viewGoalMetric(View v) {
        initiatePopupWindow();
    }

    private void initiatePopupWindow() {
        try {
            // The popup is shown centred, and its close button is wired on each opening. Any
            // exception while showing it is only printed.
            pwindo.setAnimationStyle(R.style.AnimationPopup);
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
            btnClosePopup = (ImageView) layout.findViewById(R.id.btn_close_popup);
            btnClosePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwindo.dismiss();
                }
            });



        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * One split table row: km_mile is the boundary distance, or the total distance for the final
     * row; duration_split is seconds per unit; duration_total is the workout seconds at the row's
     * end.
     */
    public class SplitData {

        public float km_mile;
        public float duration_split;
        public long duration_total;

        public SplitData(float km_mile, float duration_split, long duration_total) {
            this.km_mile = 1;
            this.duration_split = 0;
            this.duration_total = 0;
            this.km_mile = km_mile;
            this.duration_split = duration_split;
            this.duration_total = duration_total;
        }

    }

    /**
     * Colours the goal blocks. Distance is green at 90% of the goal, orange at 60%, and red below.
     * Example: with a goal of 5, 4.6 is green, 3.2 orange and 2 red. Duration is red at 120% of
     * the goal or more, green at 90%, orange at 60%, and red below. Calories use the same 90% and
     * 60% bands. A goal of "0" or empty turns its block grey.
     */
    public void setActivityInitData(String gduration,String gdistance, Double ach_duration, Double distance){

        String duration_color = "";
        String distance_color = "";

        // Empty goals become "0" so that Double.parseDouble does not throw. The "0" checks below
        // then treat them as no goal.
        if(gduration.isEmpty()){
            gduration = "0";
        }

        if(gdistance.isEmpty()){
            gdistance = "0";
        }

        double goal_dur = Double.parseDouble(gduration);
        double goal_dist = Double.parseDouble(gdistance);

        double goal60 = goal_dist * 0.6;
        double goal90 = goal_dist * 0.9;

        if(goal_dist>0) {
            if (distance >= goal90 && goal90 > 0) {
                achDistanceBlock.setBackgroundResource(R.drawable.square_box_green);
            } else if (distance >= goal60 && goal60 > 0) {
                achDistanceBlock.setBackgroundResource(R.drawable.square_box_orange);
                distance_color = "o";
            } else {
                achDistanceBlock.setBackgroundResource(R.drawable.square_box_red);
                distance_color = "r";
            }
        }

        // With no distance goal, the goal text becomes "No Goal" and the block turns grey.
        // distance_color is cleared, so a distance without a goal cannot force red below.
        if(gdistance.equalsIgnoreCase("0") || gdistance.isEmpty()){
            distance_color = "";
            txtGoalDistance.setText("No Goal");
            txtAchDistance.setTextColor(ContextCompat.getColor(this, R.color.grey_light));
            achDistanceBlock.setBackgroundResource(R.drawable.square_box_grey);
        }

        double goal120 = goal_dur * 1.20;
        double goal_dur90 = goal_dur * 0.9;
        double goal_dur60 = goal_dur * 0.60;

        // The duration bands are applied only when a distance goal is set. Otherwise the duration
        // block turns grey here.
        if(!gdistance.equalsIgnoreCase("0") && !gdistance.equalsIgnoreCase("")) {
            if (ach_duration >= goal120) {
                duration_color = "r";
                achDurationBlock.setBackgroundResource(R.drawable.square_box_red);
            } else if (ach_duration >= goal_dur90) {
                achDurationBlock.setBackgroundResource(R.drawable.square_box_green);
            } else if (ach_duration >= goal_dur60) {
                achDurationBlock.setBackgroundResource(R.drawable.square_box_orange);
            } else if (ach_duration < goal_dur60) {
                achDurationBlock.setBackgroundResource(R.drawable.square_box_red);
            }
            txtAchDuration.setTextColor(ContextCompat.getColor(this,R.color.white));
        }else{
            achDurationBlock.setBackgroundResource(R.drawable.square_box_grey);
            txtAchDuration.setTextColor(ContextCompat.getColor(this,R.color.grey_light));
        }

        // If either distance or duration is red, both blocks turn red, overriding any green or
        // orange set above.
        if(duration_color.equalsIgnoreCase("r") || distance_color.equalsIgnoreCase("r")){
            achDistanceBlock.setBackgroundResource(R.drawable.square_box_red);
            achDurationBlock.setBackgroundResource(R.drawable.square_box_red);
        }

        // This runs after the red override, so a missing duration goal always leaves the duration
        // block grey.
        if(gduration.equalsIgnoreCase("0") || gduration.isEmpty()){
            txtAchDuration.setTextColor(ContextCompat.getColor(this, R.color.grey_light));
            achDurationBlock.setBackgroundResource(R.drawable.square_box_grey);
        }

        // The calorie block starts grey, and a band is applied only when the goal is above 0. Both
        // the goal and ActivityService.calories must be numeric text here.
        if(!ActivityService.goal_calories.isEmpty()) {
            double goal_cal = Double.parseDouble(ActivityService.goal_calories);
            double goal_cal90 = goal_cal * 0.9;
            double goal_cal60 = goal_cal * 0.6;

            double csl_burned = Double.parseDouble(ActivityService.calories);
            achCaloriesBlock.setBackgroundResource(R.drawable.square_box_grey);
            txtAchCalories.setTextColor(ContextCompat.getColor(this, R.color.grey_light));

            if (csl_burned >= goal_cal90 && goal_cal > 0) {
                achCaloriesBlock.setBackgroundResource(R.drawable.square_box_green);
                txtAchCalories.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else if (csl_burned < goal_cal60 && goal_cal > 0) {
                achCaloriesBlock.setBackgroundResource(R.drawable.square_box_red);
                txtAchCalories.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else if (csl_burned < goal_cal90 && goal_cal > 0) {
                achCaloriesBlock.setBackgroundResource(R.drawable.square_box_orange);
                txtAchCalories.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        }else{
            achCaloriesBlock.setBackgroundResource(R.drawable.square_box_grey);
            txtAchCalories.setTextColor(ContextCompat.getColor(this, R.color.grey_light));
        }
    }

    /**
     * The fused last location is stored as "last_lat" and "last_long", which FirstFragment reads
     * to place the camera on the next start. If a map is ready, the camera moves there at zoom 15.
     * A null location changes nothing.
     */
    private void displayLocation() {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation != null) {
                double latitude = mLastLocation.getLatitude();
                double longitude = mLastLocation.getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);
                sto.setValueString("last_lat", latitude + "");
                sto.setValueString("last_long", longitude + "");

                if (googleMap != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting in onStart and disconnecting in onStop tie the client to the visible
        // lifetime; onConnected then re-centres the map.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * The client uses the LocationServices API, with this activity as both connection and failure
     * listener. onStart connects it.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Returns true only on SUCCESS. A recoverable error shows the Play services dialog with
     * request code 1000, whose result reaches onActivityResult. Any other error shows a toast and
     * finishes the activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }

            return false;
        }
        return true;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Once connected, the last known location is read and the map is centred on it.
        displayLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
