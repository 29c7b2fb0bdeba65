/*
 * Shows one saved GPS activity loaded from a server: header totals, a goal popup, and a swipeable
 * pager of pages for the route map, split table, distance graph, calorie graphs, pictures and,
 * when a charity is attached, a charity page. onCreate reads stored user settings and calls
 * initServerData. The response handler fills the header and popup views, decodes the pictures,
 * installs the pager and stores the gps_data rows in map_data_array. Pages and data can become
 * ready in either order, so the flags map_init, split_init, graph_init and mapdata_init record
 * which side is ready, and whichever comes second calls updateMap, updateSplitTable or
 * updateGraph. The inner page classes write their views into activity fields, which those update
 * methods then draw into.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zentavo.zentavo.helper.GPSData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityRunningSavedActivity extends AppCompatActivity  {
    /**
     * Blocks of the goal popup; setActivityInitData picks their background (green, orange, red or
     * grey) from how the achieved values compare with the goals.
     */
    private RelativeLayout achDistanceBlock;
    private RelativeLayout achDurationBlock;
    private RelativeLayout achCaloriesBlock;

    /**
     * Starts from ActivityService.act_name in onCreate and is replaced by the response's act_title
     * before it is shown.
     */
    String act_title;
    /**
     * Both are parsed from stored strings in onCreate and used only as inputs to
     * ActivityService.calorieBurned through getCalories.
     */
    double bmr;
    double wt_lbs;
    long dur;
    long duration_met;
    /**
     * Unit text drawn under each milestone number on the map. It starts as "mi", and
     * getMileStoneArray resets it to "km" or "mi" before updateMap draws any icon.
     */
    private String txtUnit;

    /**
     * Assigned by ThirdFragment (the two calorie charts) and FifthFragment (the distance chart),
     * so they stay null until those pages build their views.
     */
    public LineChart mChart;
    public LineChart mChart2;
    public LineChart mChartDistance;

    /**
     * One-based number of the visible page, set in onPageSelected as position + 1. The scroll
     * buttons treat it as a zero-based index: at position 2 it is 3, so "next" selects 3 and
     * "previous" selects 1.
     */
    public int active_tab = 1;
    private TextView txtDuration;
    private TextView txtDistance;
    private TextView txtCalories;
    private TextView txtPace;
    private TextView txtActivityTitle;
    /**
     * Set by FourthFragment; updateImages touches these only after checking that imageGrid has
     * been created.
     */
    public TextView txtImageCount;
    public TextView txtNoimage;

    /**
     * Assigned in onMapReady; updateMap runs only after the map has loaded, so it is set by then.
     */
    public GoogleMap googleMap;
    public MapView mMapView;
    /**
     * The gps_data rows of the response. The map, split and graph code read data_lat, data_long,
     * distance_segment, duration and calories from each row; duration is a running total of
     * seconds and distance_segment is the distance of that row alone.
     */
    public JSONArray map_data_array;
    /**
     * Totals from the response. The graph code uses the distance only to choose a step size, and
     * the split table uses the duration for its last row.
     */
    public Double rec_total_distance;
    public long rec_total_duration;
    /**
     * Readiness handshake: the map_init, split_init and graph_init flags are set when a page's
     * views exist, and mapdata_init when the response has been stored. Whichever side finishes
     * second triggers the drawing.
     */
    public boolean map_init = false;
    public boolean mapdata_init = false;
    public boolean split_init = false;
    public boolean graph_init = false;

    private TextView txtPaceUnit;
    private TextView txtDistUnit;
    private TextView txtFragment;


    public GridView imageGrid;

    /**
     * Stored unit preference, always compared with "km" ignoring case, so any other value is
     * treated as miles.
     */
    String unit;
    private Handler mHandler = new Handler();

    /**
     * Replaced by the response's met_value, or by 0.0 when the server sends the string "null".
     */
    Double met_value;
    /**
     * The string "1" unlocks the custom split picker and the stored split size. Any other value
     * opens the purchase screen and fixes the split size at 1.
     */
    String app_status = "0";
    /**
     * Response string that setActivityInitData parses, so the handler must set it before calling
     * that method.
     */
    String cal_burned = "0";
    /**
     * Set only when the response carries a non-empty charity_id. It decides the page count, the
     * page order and the header labels, so initPager must run after it is known.
     */
    boolean charity_status = false;

    /**
     * Charity and sponsor texts and image addresses, filled together with charity_status and shown
     * by SixthFragment.
     */
    String charity_name = "";
    String sponsor_image = "";
    String charity_logo = "";
    String sponsor_name = "";
    String sponsor_money = "";
    String ads = "";

    TLStorage sto;

    /**
     * Created by SecondFragment. renderSplitTable skips attaching an adapter while it is still
     * null.
     */
    public RecyclerView mRecyclerView;
    /**
     * Created once in onCreate. Every updateMap call appends all GPS points to it before adding it
     * to the map.
     */
    public PolylineOptions po;
    /**
     * Replaced with a new list on every updateSplitTable call. ItemAdapter receives the current
     * list each time the table is rendered.
     */
    public ArrayList<SplitData> splittable;
    private TextView txtAchDistance;
    private TextView txtAchDuration;
    private TextView txtAchCalories;
    private TextView txtGoalDuration;
    private TextView txtGoalDistance;
    private TextView txtGoalCalories;
    ImageView btnClosePopup;
    /**
     * Full-screen popup over the inflated activity_performance layout. It is built once in
     * onCreate and shown again on each viewGoalMetric call.
     */
    private PopupWindow pwindo;
    TLHelper hlp;
    private ImageView imgActivity;
    /**
     * Gets its adapter only in initPager, after the response arrives.
     */
    public ViewPager pager;
    MenuItem mn_home;
    MenuItem mn_notification;
    TextView noti_count;

    public CameraUpdate cu;
    View tableCalories;
    /**
     * Static, so it is shared by every instance of this screen. CustomAdapter and showImage read
     * it by position.
     */
    public static ArrayList<Bitmap> act_images_bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved pages can't be built again (see FirstPage), so the pager makes new ones.
        if (savedInstanceState != null) savedInstanceState.remove("android:support:fragments");
        super.onCreate(savedInstanceState);
        // Stored only; this class does nothing else with it.
        ab = getSupportActionBar();
        Intent i = getIntent();
        String action = i.getAction();
        setContentView(R.layout.activity_activity_running_saved);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        txtDistance = (TextView) findViewById(R.id.txtDistance);
        txtCalories = (TextView) findViewById(R.id.txtCalories);
        txtPace = (TextView) findViewById(R.id.txtPace);
        txtPaceUnit = (TextView) findViewById(R.id.txtPaceUnit);
        txtDistUnit = (TextView) findViewById(R.id.txtDistUnit);
        // A fresh list on each creation, so the static list does not keep pictures from an earlier
        // activity.
        act_images_bitmap = new ArrayList<Bitmap>();


        // Any NCOUNT broadcast only refreshes the badge from storage. The matching unregister is
        // in onDestroy, so the two must stay paired.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };

        /*registring receiver*/
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        txtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);
        txtFragment = (TextView) findViewById(R.id.txtFragment);
        imgActivity = (ImageView) findViewById(R.id.imgActivity);

        po = new PolylineOptions();
        sto = new TLStorage(getApplicationContext());
        // Both values must already be stored, since equalsIgnoreCase is called on them directly.
        unit = sto.getValueString("UNIT");
        app_status = sto.getValueString("featured_status");

        // Default milestone label until getMileStoneArray replaces it.
        txtUnit = "mi";
        Resources res = getResources();
        // cs_values and cs_array pair by index: the picker shows the unit-specific label from
        // cs_array, and the value saved is cs_values at the same index.
        cs_values = res.getStringArray(R.array.custom_split_values);

        if (unit.equalsIgnoreCase("km")){
            cs_array = res.getStringArray(R.array.custom_split_km);
        }else{
            cs_array = res.getStringArray(R.array.custom_split_miles);
        }

        String bmr_str = sto.getValueString("bmr");
        // Expects numeric strings in storage; an empty or non-numeric value makes parseDouble
        // throw during onCreate.
        bmr = Double.parseDouble(bmr_str);
        String wt_str = sto.getValueString("rgs_wt");
        wt_lbs = Double.parseDouble(wt_str);
        hlp = new TLHelper(this);

        // Initial MET value from the shared ActivityService state; the server's value replaces it
        // once the response arrives.
        String met_st = ActivityService.met_value;
        met_value = Double.parseDouble(met_st);
        act_title = ActivityService.act_name;

        pager = (ViewPager) findViewById(R.id.container);


        //_______________ POPUP Window _________________
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated once. The view lookups below keep references that the response handler and
        // setActivityInitData fill before the popup is shown.
        layout = inflater.inflate(R.layout.activity_performance, (ViewGroup)findViewById(R.id.popup_element));

        txtAchDistance = (TextView) layout.findViewById(R.id.txtAchDistance);
        txtAchDuration = (TextView) layout.findViewById(R.id.txtAchDuration);
        txtAchCalories = (TextView) layout.findViewById(R.id.txtAchCalories);

        txtGoalDuration = (TextView) layout.findViewById(R.id.txtGoalDuration);
        txtGoalDistance = (TextView) layout.findViewById(R.id.txtGoalDistance);
        txtGoalCalories = (TextView) layout.findViewById(R.id.txtGoalCalories);
        achDistanceBlock = (RelativeLayout) layout.findViewById(R.id.achDistanceBlock);
        achDurationBlock = (RelativeLayout) layout.findViewById(R.id.achDurationBlock);
        achCaloriesBlock = (RelativeLayout) layout.findViewById(R.id.achCaloriesBlock);

        tableCalories = (View) layout.findViewById(R.id.tableCalories);
        // The calorie row and block are forced visible because the popup layout can hide them.
        tableCalories.setVisibility(View.VISIBLE);
        achCaloriesBlock.setVisibility(View.VISIBLE);
        // Full-screen, focusable and touchable outside, so a tap on the dimmed area or the back
        // key dismisses it, as does the close button wired in initiatePopupWindow.
        pwindo = new PopupWindow(layout);
        pwindo.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pwindo.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        pwindo.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.black_transparent)));
        pwindo.setOutsideTouchable(true);
        pwindo.setFocusable(true);
        splittable = new ArrayList<SplitData>();

        Intent in = getIntent();
        Bundle b = in.getExtras();
        // Both the "id" and "source" extras are required. They are kept in global_id and
        // global_type so that deleteActivityFinal sends the same pair.
        String id = b.getString("id");
        global_type = b.getString("source");

        Log.e("Data from Intent", id + " " + global_type);
        // Shows the loader and sends the request. Nothing else on screen is filled until the
        // response arrives.
        initServerData(id);
    }

    /**
     * Must run after charity_status is known, because MyPagerAdapter reads it for getCount and for
     * the page order.
     */
    public void initPager(){
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // Sets the header before any page selection; onPageSelected replaces it as the user
        // swipes.
        txtFragment.setText("Miles donated to: " + charity_name );
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Kept for the scroll buttons, which treat it as the index of the following page.
                active_tab = position+1;
                // lblTab turns the position into a label number from 1 (map) to 5 (pictures). With
                // a charity, position 0 is the charity page, so lblTab equals the position: 0
                // matches no label and keeps the charity text, and position 1 shows "Activity
                // Route Map". Without a charity, one is added, so position 0 is the map.
                int lblTab = position;
                if (charity_status){
                    txtFragment.setText("Miles donated to: " + charity_name);
                }else{
                    lblTab = position + 1;
                }
                if (lblTab==1){
                    txtFragment.setText("Activity Route Map");
                }
                else if (lblTab==2){
                    txtFragment.setText("Split Table");
                }
                else if (lblTab==3){
                    txtFragment.setText("Distance Graph");
                }
                else if (lblTab==4){
                    txtFragment.setText("Calorie Graph");
                }
                else if (lblTab==5){
                    txtFragment.setText("Activity Pictures");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        // The notification item's icon is replaced by a badge layout. Its click is handled by the
        // listener below, not by onOptionsItemSelected.
        mn_home = menu.findItem(R.id.action_home);
        //_______________ Set notification click event ______________
        mn_notification = menu.findItem(R.id.action_notification);
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        // Menu creation can come after NCOUNT broadcasts that were skipped, so the badge is
        // refreshed once here.
        updateNotiCount();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the list clears the stored count first, so the badge hides before the
                // notification screen appears.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                startActivity(new Intent(ActivityRunningSavedActivity.this, ActivityNotification.class));
            }
        });

        //_______________ End Set notification click event ______________
        return true;
    }

    /**
     * noti_count exists only after onCreateOptionsMenu has run, so a broadcast that arrives
     * earlier is skipped; the menu shows the count when it is created.
     */
    private void updateNotiCount(){
        if (noti_count == null) {
            return;
        }
        String bg_count = sto.getValueString("noti_count");
        // Only the exact string "0" hides the badge. Any other stored value, an empty string
        // included, is shown as the badge text as it is.
        if (bg_count.equalsIgnoreCase("0")){
            noti_count.setVisibility(View.GONE);
        }else{
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up arrow closes the screen. The notification item does nothing here because its action
        // view consumes the click.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }else if(id == R.id.action_notification){

        }else if (id == R.id.action_home){
            // CLEAR_TASK only takes effect together with NEW_TASK, so the dashboard starts as the
            // root of a fresh task with the old back stack removed.
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else{
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    //________________Split Variables ________
    String[] cs_array;
    /**
     * Raw split values matching cs_array by index, read when the picker changes.
     */
    String[] cs_values;
    /**
     * Changed only by the picker's change listener, so pressing Ok without moving the picker saves
     * whatever value it already holds ("1" on first use).
     */
    public String split_val = "1";
    public String split_pos = "0";


    int gpsDataLen_last = 0;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Click handler for the goal button; it only opens the popup filled earlier.
     */
    public void viewGoalMetric(View v){
        initiatePopupWindow();
    }


    public void viewCustomSplit(View v){

        // Without the unlocked status, the purchase screen opens instead of the picker.
        if (!app_status.equalsIgnoreCase("1")){
            startActivity(new Intent(this, ActivityFeaturesBuy.class));
        }else{
            RelativeLayout linearLayout = new RelativeLayout(this);

            final NumberPicker aNumberPicker = new NumberPicker(this);
            aNumberPicker.setMaxValue(cs_array.length - 1);
            int split_selected = 0;
            // Preselection looks up the stored value by its float string: a stored "1" becomes 1.0
            // and is searched as "1.0" in cs_values. If no entry matches, indexOf returns -1.
            if (!sto.getValueString("split_val").equalsIgnoreCase("")){
                float split_size = Float.parseFloat(sto.getValueString("split_val"));
                split_selected = Arrays.asList(cs_values).indexOf(String.valueOf(split_size));
            }
            aNumberPicker.setValue(split_selected);
            aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            aNumberPicker.setMinValue(0);
            aNumberPicker.setDisplayedValues(cs_array);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
            RelativeLayout.LayoutParams numPickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            numPickerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            linearLayout.setLayoutParams(params);
            linearLayout.addView(aNumberPicker, numPickerParams);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // set title
            alertDialogBuilder.setTitle("Set Split Interval");
            // The picker sits centered in a container used as the dialog's custom view.
            alertDialogBuilder.setView(linearLayout);
            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Saves the chosen value and rebuilds the table. updateSplitTable
                            // reads the size back from storage, so the save must come first.
                            sto.setValueString("split_val", split_val);
                            try { updateSplitTable(); } catch (JSONException e) { e.printStackTrace(); }
                        }
                    })
                    .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

            // Registered after the dialog is shown; each turn copies the raw value and the index
            // out of the picker.
            aNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    split_val = cs_values[newVal];
                    split_pos = ""+newVal;
                }
            });
        }
    }

    /**
     * Colors the three popup blocks by comparing achieved values with goals. Distance and duration
     * arrive as numeric strings, and the calories come from the cal_burned field, which must be
     * set first.
     */
    public void setActivityInitData(String gduration, String gdistance, String gcalories, String aduration, String adistance){
        // The server can send the string "null" for missing goals; these two are turned into "0"
        // so parseDouble accepts them and the grey "No Goal" checks below match.
        if (gduration.equalsIgnoreCase("null")) gduration = "0";
        if (gdistance.equalsIgnoreCase("null")) gdistance = "0";

        double csl_burned = 0;
        String duration_color = "";
        String distance_color = "";

        double goal_dur = Double.parseDouble(gduration);
        distance = Double.parseDouble(adistance);
        double goal_dist = Double.parseDouble(gdistance);
        double ach_duration = Double.parseDouble(aduration);
        //______________________Distance________________
        double goal60 = goal_dist * 0.6;
        double goal90 = goal_dist * 0.9;
        // Distance at or above 90% of the goal is green, from 60% orange, and below that red. With
        // a goal of 5 and an achieved distance of 3.2, the limits are 4.5 and 3.0, so the block is
        // orange.
        if (goal_dist > 0) {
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
        // A "0" or empty distance goal overrides any color with grey and "No Goal" and clears the
        // red marker, so it cannot force the duration block red.
        if (gdistance.equalsIgnoreCase("0") || gdistance.isEmpty()) {
            distance_color = "";
            txtGoalDistance.setText("No Goal");
            txtAchDistance.setTextColor(ContextCompat.getColor(ActivityRunningSavedActivity.this, R.color.grey_light));
            achDistanceBlock.setBackgroundResource(R.drawable.square_box_grey);
        }
        //______________________________________________

        //__________________ Duration ___________________

        double goal120 = goal_dur * 1.2;
        double goal_dur90 = goal_dur * 0.9;
        double goal_dur60 = goal_dur * 0.6;

        // Duration runs from 60% (orange) to 90% (green), but at or above 120% it turns red again.
        // With a 30-minute goal and 37 minutes achieved, 37 ≥ 36, so the block is red and marked
        // "r".
        if (goal_dur != 0 && !gduration.equalsIgnoreCase("")) {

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
            txtAchDuration.setTextColor(ContextCompat.getColor(ActivityRunningSavedActivity.this, R.color.white));
        } else {
            achDurationBlock.setBackgroundResource(R.drawable.square_box_grey);
            txtAchDuration.setTextColor(ContextCompat.getColor(ActivityRunningSavedActivity.this, R.color.grey_light));
            txtGoalDuration.setText("No Goal");
        }
        // A distance below 60% of its goal, or a duration at or above 120% of its goal, turns both
        // blocks red. A duration below 60% turns only its own block red because it sets no marker.
        if (duration_color.equalsIgnoreCase("r") || distance_color.equalsIgnoreCase("r")) {
            achDistanceBlock.setBackgroundResource(R.drawable.square_box_red);
            achDurationBlock.setBackgroundResource(R.drawable.square_box_red);

        }

        // Runs after the red override, so a missing duration goal always ends grey.
        if (gduration.equalsIgnoreCase("0") || gduration.isEmpty()) {
            txtAchDuration.setTextColor(ContextCompat.getColor(ActivityRunningSavedActivity.this, R.color.grey_light));
            achDurationBlock.setBackgroundResource(R.drawable.square_box_grey);
        }
        //___________________ Calories __________________
        if (gcalories.isEmpty() || gcalories.equalsIgnoreCase("0") || gcalories.equalsIgnoreCase("null")) {
            achCaloriesBlock.setBackgroundResource(R.drawable.square_box_grey);
            txtAchCalories.setTextColor(ContextCompat.getColor(ActivityRunningSavedActivity.this, R.color.grey_light));
            txtGoalCalories.setText("No Goal");
        } else {

            // Calories at or above 90% of the goal are green, below 60% red, and anything between
            // orange. With a goal of 500 and 400 burned, the limits are 450 and 300, so the block
            // is orange.
            double goal_cal = Double.parseDouble(gcalories);
            double goal_cal90 = goal_cal * 0.9;
            double goal_cal60 = goal_cal * 0.6;

            csl_burned = Double.parseDouble(cal_burned);
            txtGoalCalories.setText(gcalories);
            if (csl_burned >= goal_cal90 && goal_cal > 0) {
                achCaloriesBlock.setBackgroundResource(R.drawable.square_box_green);
                txtAchCalories.setTextColor(ContextCompat.getColor(ActivityRunningSavedActivity.this, R.color.white));
            } else if (csl_burned < goal_cal60 && goal_cal > 0) {
                achCaloriesBlock.setBackgroundResource(R.drawable.square_box_red);
                txtAchCalories.setTextColor(ContextCompat.getColor(ActivityRunningSavedActivity.this, R.color.white));
            } else if (csl_burned < goal_cal90 && goal_cal > 0) {
                achCaloriesBlock.setBackgroundResource(R.drawable.square_box_orange);
                txtAchCalories.setTextColor(ContextCompat.getColor(ActivityRunningSavedActivity.this, R.color.white));
            }
        }
    }
    View layout;
    /**
     * Shows the prepared popup centered. The close listener is attached again on each call, and
     * any exception is only printed.
     */
    private void initiatePopupWindow() {
        try {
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

    private String global_id;
    private String global_type;
    /**
     * Posts the device and registration data with the activity id and source type to the GPS
     * details endpoint. The id is kept in global_id for deletion.
     */
    private void initServerData(String id){
        showLoader();
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        req_data.put("id", id);
        req_data.put("type", global_type);
        global_id = id;

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_GPSDETAILS, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                // The loader is hidden before parsing, so the main view appears even when the
                // status is not "1". In that case the views keep their defaults, and any JSON
                // error shows "Unknown Response".
                Log.e("Response Data", response);
                hideLoader();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").equalsIgnoreCase("1")){

                        JSONObject data = jObj.getJSONObject("data");

                        // The charity fields must be set before initPager so the adapter builds
                        // the extra page.
                        if (!data.getString("charity_id").isEmpty()){
                            charity_status = true;
                            charity_name = data.getString("charity_name");
                            ads = data.getString("ad_image");
                            sponsor_image = data.getString("sponsor_image");
                            charity_logo = data.getString("charity_logo");
                            sponsor_name = data.getString("sponsor_name");
                        }
                        initPager();


                        // A delete flag of "1" shows the delete bar and leaves a 50dp bottom
                        // margin for it. These params are replaced at the end of this handler by
                        // the l2 margins.
                        if (data.getString("delete").equalsIgnoreCase("1")){
                            findViewById(R.id.deleteContainer).setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, (int) hlp.pxFromDp(185), 0, (int) hlp.pxFromDp(50));
                            Log.e("Margin Bottom", "50dp");
                            findViewById(R.id.layoutFragment).setLayoutParams(layoutParams);
                        }else{
                            findViewById(R.id.deleteContainer).setVisibility(View.GONE);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, (int) hlp.pxFromDp(185), 0, 0);
                            findViewById(R.id.layoutFragment).setLayoutParams(layoutParams);
                            Log.e("Margin Bottom", "00dp");
                        }

                        // Each entry holds a Base64 picture that is decoded into a bitmap and
                        // appended to the shared list. BitmapFactory returns null for bytes it
                        // cannot decode, and that null is appended as well.
                        final JSONArray images = data.getJSONArray("images");
                        int i_size = images.length();
                        for (int i=0; i<i_size; i++){
                            JSONObject jo = images.getJSONObject(i);
                            String st = jo.getString("image");
                            byte[] b = Base64.decode(st, Base64.DEFAULT);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            Bitmap songImage1 = BitmapFactory.decodeByteArray(b, 0, b.length, options);
                            act_images_bitmap.add(songImage1);
                        }


                        // Refreshes the grid if the picture page exists already; otherwise
                        // FourthFragment calls this when it is created.
                        updateImages();

                        ((TextView) findViewById(R.id.lo_date)).setText(data.getString("due_date"));
                        ((TextView) findViewById(R.id.act_date)).setText(data.getString("due_date"));
                        act_title = data.getString("act_title");
                        // getString returns the text "null" for a JSON null, which is why the
                        // value is compared with that text.
                        if (data.getString("met_value")!=null && !data.getString("met_value").equalsIgnoreCase("null")){
                            met_value = Double.parseDouble(data.getString("met_value"));
                        }else{
                            met_value = 0.0;
                        }

                        txtActivityTitle.setText(act_title);
                        Glide.with(getApplicationContext()).load(data.getString("image1")).into(imgActivity);

                        // Divides the dist_km value by 0.621371; for example "1.5" gives about
                        // 2.414. updateGraph uses the result only to choose its step size.
                        rec_total_distance = Double.parseDouble(data.getString("dist_km")) / 0.621371;
                        rec_total_duration = Long.parseLong(data.getString("dur_seconds"));
                        // From this point map_data_array is non-null, and the update methods below
                        // may read it.
                        map_data_array = data.getJSONArray("gps_data");
                        Long dur_sec = Long.parseLong(data.getString("dur_seconds"));

                        // Writes this screen's unit into ActivityService's shared static state.
                        ActivityService.unit = unit;
                        // Default distance-goal text, replaced below only when the unit-specific
                        // goal is neither empty nor "0".
                        txtGoalDistance.setText("No Goal");
                        txtGoalDuration.setText( data.getString("goal_duration") + " min");
                        txtAchDuration.setText(data.getString("total_dur_minute") + " min");
                        // setActivityInitData compares the calories burned with their goal.
                        cal_burned = data.getString("cal_burned");
                        // The unit decides which server fields feed the header and the popup, and
                        // which distance goal the popup colors compare against.
                        if (unit.equalsIgnoreCase("Km")){
                            txtPaceUnit.setText("km/hr");
                            txtDistUnit.setText("km");

                            String dc = data.getString("total_dist_km");
                            String goal_km = data.getString("goal_km");

                            if (!goal_km.isEmpty() && !goal_km.equalsIgnoreCase("0")){
                                txtGoalDistance.setText(goal_km + " km");
                            }

                            txtAchDistance.setText(dc + " km");

                            txtDistance.setText(data.getString("dist_km"));
                            ActivityService.getPace(dur_sec, Double.parseDouble(data.getString("dist_mile")));
                            txtPace.setText(data.getString("pace_km"));

                            // The total_dist_km value and its goal feed the popup, while the
                            // header shows dist_km.
                            setActivityInitData(data.getString("goal_duration"), goal_km, data.getString("goal_calories"), data.getString("total_dur_minute"), dc);
                        }else{
                            String dc = data.getString("total_dist_mile");
                            String goal_mile = data.getString("goal_mile");

                            txtPaceUnit.setText("miles/hr");
                            txtDistUnit.setText("miles");
                            if (!goal_mile.isEmpty() && !goal_mile.equalsIgnoreCase("0")){
                                txtGoalDistance.setText(goal_mile + " miles");
                            }

                            txtAchDistance.setText(dc + " miles");
                            setActivityInitData(data.getString("goal_duration"), goal_mile, data.getString("goal_calories"), data.getString("total_dur_minute"), dc);


                            txtDistance.setText(data.getString("dist_mile"));
                            ActivityService.getPace(dur_sec, Double.parseDouble(data.getString("dist_mile")));
                            txtPace.setText(data.getString("pace_mile"));
                        }

                        // Each component below 10 gets a leading zero, so components 1, 2 and 5
                        // appear as "01:02:05".
                        int[] dura = ActivityService.splitToComponentTimes(dur_sec);

                        String hour = ((dura[0] < 10) ? "0" : "") + Integer.toString(dura[0]);
                        String minute = ((dura[1] < 10) ? "0" : "") + Integer.toString(dura[1]);
                        String seconds = ((dura[2] < 10) ? "0" : "") + Integer.toString(dura[2]);

                        txtDuration.setText(hour + ":" + minute + ":" + seconds);
                        txtCalories.setText(data.getString("cal_burned"));
                        txtAchCalories.setText(data.getString("cal_burned"));
                        // Data is now ready. Each page whose views were created before the
                        // response arrived is drawn here. Pages created later draw themselves when
                        // they see this flag.
                        mapdata_init = true;
                        if (map_init){
                            updateMap();
                        }

                        if (split_init){
                            updateSplitTable();
                        }

                        if (graph_init){
                            updateGraph();
                        }

                        String user_view = data.getString("user_view");

                        // Header height is fixed at 164dp. With a user block shown (user_view "1")
                        // the header moves down 55dp and the pages start at 216dp; otherwise 30dp
                        // and 190dp. The bottom margin is 50dp when the delete bar is shown, and
                        // 1px otherwise.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(164));
                        RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                        if (user_view.equalsIgnoreCase("1")){
                            findViewById(R.id.lo_user).setVisibility(View.VISIBLE);
                            findViewById(R.id.linearLayoutDate).setVisibility(View.GONE);
                            lp.setMargins(0, dpToPx(55), 0, 0);
                            if (data.getString("delete").equalsIgnoreCase("1")){
                                l2.setMargins(0, dpToPx(216), 0, dpToPx(50));
                            }else{
                                l2.setMargins(0, dpToPx(216), 0, 1);

                            }

                            JSONObject userdetails = data.getJSONObject("user");
                            ((TextView) findViewById(R.id.txtUserName)).setText(userdetails.getString("name"));
                            Glide.with(ActivityRunningSavedActivity.this.getApplicationContext()).load(userdetails.getString("image")).into((ImageView) findViewById(R.id.txtImageUser));
                        }else {
                            lp.setMargins(0, dpToPx(30), 0, 0);
                            if (data.getString("delete").equalsIgnoreCase("1")){
                                l2.setMargins(0, dpToPx(190), 0, dpToPx(50));
                            }else{
                                l2.setMargins(0, dpToPx(190), 0, 1);
                            }
                            findViewById(R.id.linearLayoutDate).setVisibility(View.VISIBLE);
                            findViewById(R.id.lo_user).setVisibility(View.GONE);
                        }

                        LinearLayout mainLayer =(LinearLayout) findViewById(R.id.layoutFragment);
                        // These params are the last ones applied to layoutFragment, so they
                        // replace the margins set for the delete bar above.
                        mainLayer.setLayoutParams(l2);
                    }
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // Failure only logs, shows the helper's no-connection message and hides the
                // helper's loader.
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hlp.noConnection();
                hlp.hideLoader();
            }
        });
        requestHttp.execute();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 55dp gives 82.5
     * + 0.5, which is 83 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        return (int)(dp * (displayMetrics.density) + 0.5);
    }

    /**
     * Switches between the loader and the main container; each call leaves exactly one of them
     * visible.
     */
    private void hideLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        // The map exists only if the map page reached onMapReady, so it is cleared only when set.
        if (googleMap !=null){
            googleMap.clear();
        }


        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Passes this screen's MET value, the user's BMR and weight in pounds, and the given duration
     * to ActivityService's calorie formula.
     */
    public String getCalories(double dur_met){
        return ActivityService.calorieBurned(met_value, dur_met, bmr, wt_lbs);
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives hours 1, remainder 125, minutes 2
     * and seconds 5.
     */
    public static int[] splitToComponentTimes(long longVal)
    {
        // The cast binds to longVal before the division, so values beyond the int range wrap
        // before they are split.
        int hours = (int) longVal / 3600;
        int remainder = (int) longVal - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        return new int[]{hours, mins, remainder};
    }


    /**
     * Returns distance per hour from seconds; 1800 s and 3 units give 3 / 0.5 = 6. A zero duration
     * gives an infinite or NaN result from the double division.
     */
    public double getPace(double duration, double distance){
        double hour = duration/3600;
        // In km mode the distance is scaled by APP.KM_FACTOR before dividing.
        if (unit.equalsIgnoreCase("Km")) distance *= APP.KM_FACTOR;
        return distance/hour;
    }

    public ActionBar ab;

    /**
     * Attaches a new adapter over the current splittable each time. If the split page has not been
     * created yet, SecondFragment runs the update again when it is.
     */
    public void renderSplitTable(){
        ItemAdapter adapter = new ItemAdapter(getApplicationContext(), splittable);
        if (mRecyclerView!=null) {
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * active_tab is one past the current index, so this moves forward one page. The previous
     * button subtracts 2 to move back one.
     */
    public void scrollSliderNext(View v) {
        pager.setCurrentItem(active_tab);
    }
    public void scrollSliderPrevious(View v) {
        pager.setCurrentItem(active_tab-2);
    }

    Polyline polyline;
    /**
     * Draws the route once both the map and the data are ready. The first point gets a red marker,
     * the last a green one, and the camera is fitted to all points. Then a numbered icon is added
     * at each whole unit of distance.
     */
    public void updateMap() throws JSONException {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        JSONArray arr = map_data_array;
        int len = arr.length();
        for( int i = 0 ; i < len ; i++){
            JSONObject jobj = arr.getJSONObject(i);
            Double lat = Double.parseDouble(jobj.getString("data_lat"));
            Double longi = Double.parseDouble(jobj.getString("data_long"));
            po.add(new LatLng(lat, longi));
            // A route with a single point gets only the red start marker, because the first branch
            // wins when i is 0.
            if (i==0) {
                Marker start = googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, longi)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red)));
                builder.include(start.getPosition());
            }else if(len-1 == i){
                Marker end = googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, longi)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green)));
                builder.include(end.getPosition());
            }else{
                builder.include(new LatLng(lat, longi));
            }
        }
        LatLngBounds bounds = null;
        // With no GPS rows, a green marker is placed at the stored last position so the bounds are
        // not empty. This needs last_lat and last_long to be stored numbers.
        if (len==0){
            LatLng cur_pos = new LatLng(Double.parseDouble(sto.getValueString("last_lat")), Double.parseDouble(sto.getValueString("last_long")));
            Marker markerEnd = googleMap.addMarker(new MarkerOptions().position(cur_pos).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green)));
            builder.include(markerEnd.getPosition());
            bounds = builder.build();
        }else{
            bounds = builder.build();
        }
        // Fitting bounds with newLatLngBounds needs the map to be laid out, which the onMapLoaded
        // callback ensures before this method runs.
        po.color(Color.RED);
        po.width(APP.PO_WIDTH);
        int padding = 15; // offset from edges of the map in pixels
        // The padding is in pixels, not dp.
        cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        if (cu != null) {
            googleMap.moveCamera(cu);
        }
        // The polyline is added after the camera move; it carries every point appended above.
        polyline = googleMap.addPolyline(po);
        //___________ Mile Stone Data icons _____
        ArrayList<GPSData> msData = new ArrayList<GPSData>();
        // Must run before the icons are drawn, because it also sets txtUnit to the current unit.
        msData = getMileStoneArray();

        // The text positions are in dp, converted to pixels below: pos_x2 and pos_x are the
        // number's x for one and two digits, pos_y its baseline, and pos_x3 and pos_y2 place the
        // unit text.
        float pos_x = 15;
        float pos_x2 = 17;
        float pos_y = 17.5f;
        float pos_x3 = 16;
        float pos_y2 = 24.9f;

        pos_x2 = hlp.pxFromDp(pos_x2);
        pos_x = hlp.pxFromDp(pos_x);
        pos_y = hlp.pxFromDp(pos_y);
        pos_y2 = hlp.pxFromDp(pos_y2);
        pos_x3 = hlp.pxFromDp(pos_x3);

        for (int k=0; k<msData.size(); k++){
            // Decoded resources are immutable, so the text is drawn on a mutable ARGB_8888 copy of
            // the icon.
            Bitmap ms_icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.map_icon_ms);
            Bitmap drawableBitmap = ms_icon.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(drawableBitmap);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.grey_dark));
            paint.setTextSize(23); // Text Size
            paint.setFakeBoldText(true);
            // Icons are numbered in order from 1, not by the distance reached, so a jump past two
            // whole units in one row still produces only the next number.
            String ms_text = (k+1) + "";

            Paint paint_unit = new Paint();
            paint_unit.setColor(getResources().getColor(R.color.grey_dark));
            paint_unit.setTextSize(17); // Text Size
            paint_unit.setFakeBoldText(true);

            // single-digit labels start further right than two-digit ones
            float x_pos = (k<9) ? pos_x2 : pos_x;
            canvas.drawText(ms_text, x_pos, pos_y, paint);
            canvas.drawText(txtUnit, pos_x3, pos_y2, paint_unit);

            BitmapDescriptor bt = BitmapDescriptorFactory.fromBitmap(drawableBitmap);
            GPSData msRow = msData.get(k);
            LatLng latLng = new LatLng(msRow.gps_lat, msRow.gps_long);

            googleMap.addMarker(new MarkerOptions().position(latLng).icon(bt));
        }
    }


    /**
     * Returns one point at each row where the whole part of the running distance goes up. Segments
     * of 0.4, 0.4 and 0.4 miles give totals 0.4, 0.8 and 1.2, so the third row's position becomes
     * milestone 1. Only the latitude and longitude of each GPSData are filled.
     */
    public ArrayList<GPSData> getMileStoneArray() throws JSONException {


        JSONArray arr = map_data_array;
        ArrayList<GPSData> msData = new ArrayList<GPSData>();

        int gpsDataLen = arr.length();

        int last_dis_int = 0;
        double sp_distance = 0;
        Long sp_duration = 0L;
        Long last_rec_duration = 0L;
        Long last_dur_split = 0L;
        double sum_distance = 0;
        for( int i = 0 ; i < gpsDataLen ; i++){
            JSONObject jobj = arr.getJSONObject(i);
            sp_distance = Double.parseDouble(jobj.getString("distance_segment"));
            sp_duration = Long.parseLong(jobj.getString("duration"));
            // In km mode each segment is scaled by APP.KM_FACTOR before it is added, so milestones
            // fall on whole kilometres.
            if (unit.equalsIgnoreCase("km")){
                sum_distance +=( sp_distance * APP.KM_FACTOR);
                txtUnit = "km";
            }else{
                sum_distance += sp_distance;
                txtUnit = "mi";
            }
            last_rec_duration = sp_duration;
            int distance_int = (int)(sum_distance);

            // Truncation means a row going from 0.9 to 2.1 adds only one point, and last_dis_int
            // jumps straight to 2.
            if (distance_int > last_dis_int){
                msData.add(new GPSData(Double.parseDouble(jobj.getString("data_lat")), Double.parseDouble(jobj.getString("data_long")), 0, 0, 0));
                last_dis_int = distance_int;
                last_dur_split = sp_duration;
            }
        }

        return msData;
    }

    /**
     * Rebuilds splittable from the GPS rows and then renders it. A row is added each time the
     * running distance passes the next boundary (a multiple of the split size), plus one row for
     * the remainder of the activity.
     */
    public void updateSplitTable() throws JSONException {
        JSONArray arr = map_data_array;

        int gpsDataLen = arr.length();

        float split_size = 1;

        // Stores a default of "1.0" when nothing is saved, so the parse below and the picker's
        // preselection find a value.
        if (sto.getValueString("split_val").isEmpty()){
            sto.setValueString("split_val", "1.0");
        }
        // Only unlocked users get the stored size; everyone else keeps splits of 1 unit.
        if (app_status.equalsIgnoreCase("1")) {
            split_size = Float.parseFloat(sto.getValueString("split_val"));
        }

        splittable = new ArrayList<SplitData>();
        // last_dis holds the next boundary, and last_dur_split holds the running duration at the
        // previous boundary.
        float last_dis = split_size;
        double sp_distance = 0;
        Long sp_duration = 0L;
        Long last_rec_duration = 0L;
        Long last_dur_split = 0L;
        double sum_distance = 0;
        float distance_int = 0;
        for( int i = 0 ; i < gpsDataLen ; i++){
            JSONObject jobj = arr.getJSONObject(i);
            sp_distance = Double.parseDouble(jobj.getString("distance_segment"));

            sp_duration = Long.parseLong(jobj.getString("duration"));
            if (unit.equalsIgnoreCase("km")){
                sum_distance +=( sp_distance * APP.KM_FACTOR);
            }else{
                sum_distance += sp_distance;
            }
            last_rec_duration = sp_duration;
            distance_int = (float) sum_distance;

            // The boundary must be exceeded, not just reached, and a row that passes several
            // boundaries adds only one split.
            if (distance_int > last_dis){
                // Durations are running totals, so the split's seconds are the current total minus
                // the total at the previous boundary. Dividing by the split size gives seconds per
                // unit.
                float dur_sp = (last_rec_duration - last_dur_split);
                float dur_miles = dur_sp/split_size;
                // The boundary goes through hlp.makeRound with "2" before it becomes the row's
                // distance.
                String final_dist = hlp.makeRound(String.valueOf(last_dis), "2");
                last_dis = Float.parseFloat(final_dist);
                // Example with size 1: rows at 0.6 (300 s) and 1.1 (560 s). The second row passes
                // 1.0, so this adds (1.0, 560, 560) and the next boundary becomes 2.0.
                splittable.add(new SplitData(last_dis, dur_miles, last_rec_duration));
                last_dur_split = sp_duration;
                last_dis += split_size;

            }
        }

        // The last row covers what follows the final boundary. Continuing the example with a total
        // of 620 s, there are 60 s over 1.1 − (2.0 − 1.0) = 0.1, so 600 s per unit at distance
        // 1.1.
        float rec_last_split_duration = rec_total_duration - last_dur_split;
        String final_dist = hlp.makeRound(String.valueOf(distance_int), "2");
        float rem_dist = distance_int - (last_dis - split_size);
        rec_last_split_duration /= rem_dist;

        // Its total duration is the activity's whole duration rather than the last row's running
        // value.
        splittable.add(new SplitData(Float.parseFloat(final_dist), rec_last_split_duration, rec_total_duration));
        renderSplitTable();
    }

    /**
     * Builds the calorie-by-distance chart in mChart and then the calorie-by-time chart through
     * updateGraph2. A point is added each time the running distance reaches target_next, using
     * that row's calories as the y value.
     */
    public void updateGraph() throws JSONException {
        JSONArray arr = map_data_array;
        int gpsDataLen = arr.length();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        double distance_covered = 0;
        double distance_span = 0;
        double calory = 0;

        // target_next copies the 0.1 start before graph_span may become 1. For routes longer than
        // one unit, the targets are therefore 0.1, 1.1, 2.1 and so on.
        double graph_span = 0.1;
        double target_next = graph_span;

        // In km mode the total is scaled by APP.KM_FACTOR before the one-unit comparison, matching
        // the per-row scaling below.
        if (unit.equalsIgnoreCase("km")){
            if ((rec_total_distance * APP.KM_FACTOR)>1){
                graph_span = 1;
            }
        }else{
            if (rec_total_distance >1){
                graph_span = 1;
            }
        }

        int j = 0;
        // Every chart starts from a zero point at index 0. Entry x values are the label indexes
        // held in j.
        xVals.add("0 min");
        yVals.add(new Entry(0, j)); j++;

        boolean data_buffer = false; //indication of buffer data
        JSONObject jobj = new JSONObject();
        for( int i = 0 ; i < gpsDataLen ; i++){
            jobj = arr.getJSONObject(i);
            calory = Double.parseDouble(jobj.getString("calories"));
            distance_span = Double.parseDouble(jobj.getString("distance_segment"));
            data_buffer = true;
            if (unit.equalsIgnoreCase("km")) {
                distance_span *= APP.KM_FACTOR;
                distance_covered +=distance_span;
                if (distance_covered >= target_next) {
                    xVals.add(target_next + " km");
                    yVals.add(new Entry((int) calory, j)); j++;
                    target_next = target_next + graph_span;
                }
            }else{
                distance_covered +=distance_span;
                if (distance_covered >= target_next) {
                    xVals.add(target_next + " mile");
                    yVals.add(new Entry((int) calory, j)); j++;
                    target_next = target_next + graph_span;
                }
            }
        }

        // data_buffer is never reset in this loop, so whenever there is at least one row a final
        // point is added at the covered distance.
        if (data_buffer){
            calory = Double.parseDouble(jobj.getString("calories"));
            distance_span = Double.parseDouble(jobj.getString("distance_segment"));
            if (unit.equalsIgnoreCase("km")) {
                // (int)(distance_covered*10)/10 is an integer division, so the label shows whole
                // units: 2.37 gives 23 / 10, which is "2".
                xVals.add((int)(distance_covered*10)/10 + " km");
                yVals.add(new Entry((int) calory, j));
            }else{
                xVals.add((int)(distance_covered*10)/10 + " mile");
                yVals.add(new Entry((int) calory, j));
            }
        }

        LineDataSet set1 = new LineDataSet(yVals, "Calories burned");
        set1.setColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));

        set1.setCircleColor(ContextCompat.getColor(getApplicationContext(), R.color.greenBtn));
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
        // set data
        mChart.clear();
        mChart.setData(data);
            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(false);
            YAxis leftAxis = mChart.getAxisLeft();
            // The y-axis minimum is set after the data is applied.
            leftAxis.setAxisMinValue(10);

        mChart.refreshDrawableState();
        // The time chart is always refreshed together with the distance chart, so graph_init
        // covers both.
        updateGraph2();
    }


    /**
     * Builds the calorie-by-time chart in mChart2 from each row's running duration in whole
     * minutes, adding a point each time a minute target is reached.
     */
    public void updateGraph2() throws JSONException {
        JSONArray arr = map_data_array;
        int gpsDataLen = arr.length();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        long tm_covered = 0;
        long time_span = 0;
        double calory = 0;
        double graph_span = 1;

        // The step depends on total minutes: 1 up to 20, 10 above 20 and 60 above 100. For 45
        // minutes the targets are 10, 20, 30 and 40.
        tm_covered = (int) rec_total_duration/60;
        if (tm_covered > 20) { graph_span = 10;  }
        if (tm_covered > 100) { graph_span = 60; }

        double target_next = graph_span;
        int j = 0;
        xVals.add("0 min");
        yVals.add(new Entry(0, j)); j++;

        boolean data_buffer = false; //indication of buffer data
        JSONObject jobj = new JSONObject();
        for( int i = 0 ; i < gpsDataLen ; i++) {
            jobj = arr.getJSONObject(i);
            calory = Double.parseDouble(jobj.getString("calories"));
            time_span = Long.parseLong(jobj.getString("duration"));

            // Integer minutes, so 599 s counts as 9.
            time_span = (int) time_span / 60;
            tm_covered = time_span;
            data_buffer = true;
            // Adding a point clears data_buffer, so the trailing point below appears only when the
            // last row did not land on a target.
            if (tm_covered >= target_next) {
                data_buffer = false;
                xVals.add((int)target_next + " min");
                yVals.add(new Entry((int) calory, j)); j++;
                target_next += graph_span;
            }
        }

        // The trailing point is labelled with the last row's own minute count.
        if (data_buffer){
            calory = Double.parseDouble(jobj.getString("calories"));
            time_span = Long.parseLong(jobj.getString("duration"));
            time_span = (int) time_span/60;
            xVals.add((int)time_span + " min");
            yVals.add(new Entry((int) calory, j));

        }

        LineDataSet set1 = new LineDataSet(yVals, "Calories burned");
        set1.setColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
        set1.setCircleColor(ContextCompat.getColor(getApplicationContext(), R.color.greenBtn));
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
        // set data
        mChart2.clear();
        mChart2.setData(data);
        // Styling
        YAxis rightAxis = mChart2.getAxisRight();
        rightAxis.setEnabled(false);
        YAxis leftAxis = mChart2.getAxisLeft();
        // The same axis styling as mChart: right axis off and left minimum 10.
        leftAxis.setAxisMinValue(10);
        mChart2.refreshDrawableState();
    }

    /**
     * Fills the picture page once its views exist. A call made earlier does nothing, and
     * FourthFragment calls it again on creation.
     */
    public void updateImages(){
        if (imageGrid!=null) {
            String img_text = act_images_bitmap.size() + " Pictures";
            txtImageCount.setText(img_text);
            // With no pictures the grid and the count are hidden and the "no image" text is shown.
            if (act_images_bitmap.size()==0){
                txtNoimage.setVisibility(View.VISIBLE);
                imageGrid.setVisibility(View.GONE);
                txtImageCount.setVisibility(View.GONE);
            }else{
                txtNoimage.setVisibility(View.GONE);
                imageGrid.setVisibility(View.VISIBLE);
            }
            // A new adapter each time, reading the shared static bitmap list directly.
            imageGrid.setAdapter(new CustomAdapter(this));
        }
    }

    /**
     * The bitmap is written as PNG to a single fixed path that ends in .jpg, and the viewer
     * receives only that path. Each call overwrites the previous image. A write failure is logged
     * and the viewer is not opened.
     */
    public void showImage(int position){
        Intent intent = new Intent(ActivityRunningSavedActivity.this, ImageViewer.class);
        String filename = getFilename();
        try {
            FileOutputStream out = new FileOutputStream(filename);
            (act_images_bitmap.get(position)).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
        intent.putExtra("BitmapImage", filename);
        Log.e("Show Image", "Full Mode");
        startActivity(intent);
    }

    /**
     * Creates the folder under external storage if it is missing and always returns the same file
     * name, so each picture shown replaces the last one written.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "tulasi/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/"+ "view" + ".jpg";
    }

    double distance;
    /**
     * Asks for confirmation; only the Delete button continues to deleteActivityFinal.
     */
    public void deleteActivity(View v){

        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(ActivityRunningSavedActivity.this, R.style.confirmdialog);
        alertDialog.setTitle("Delete Activity");
        alertDialog.setMessage("Are you sure you want to delete this activity?");
        alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteActivityFinal();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();

    }

    /**
     * Posts the id and type saved when the screen loaded, with gpstype "gps".
     */
    public void deleteActivityFinal(){
        String id = global_id;
        String type = global_type;

        hlp.showLoader("Please wait...");
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));

        Log.e("ID", id);
        Log.e("TYPE", type);
        req_data.put("id", id);
        req_data.put("type", type);
        req_data.put("gpstype", "gps");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_GPS_DELETE, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                // Any finished response, whatever its content, returns result code 200 to the
                // caller and closes the screen.
                hlp.hideLoader();
                Intent intent = new Intent();
                setResult(200, intent);
                finish();
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // On failure the loader is hidden and the screen stays open without a message.
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hlp.hideLoader();
            }
        });
        requestHttp.execute();
    }

    /**
     * The map page. It forwards lifecycle calls to its MapView, centers the map on the last stored
     * position and, after the map loads, draws the route if the data has arrived.
     */
    @SuppressLint("ValidFragment")
    public class FirstFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_googlemap, container, false);
            // The back button is shown only when a charity page sits before the map.
            if (charity_status){
                v.findViewById(R.id.btnBackButton).setVisibility(View.VISIBLE);
            }else{
                v.findViewById(R.id.btnBackButton).setVisibility(View.GONE);
            }
            mMapView = (MapView) v.findViewById(R.id.mapView);
            // MapView needs its host's lifecycle forwarded by hand, starting with onCreate and
            // onResume here.
            mMapView.onCreate(savedInstanceState);
            mMapView.onResume();

            mMapView = (MapView) v.findViewById(R.id.mapView);
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gMap) {
                    // The map is stored on the activity, where updateMap uses it.
                    googleMap = gMap;
                    // The Maps API needs a location permission for this call, so it sits behind a
                    // check for either the fine or the coarse permission.
                    if (ActivityCompat.checkSelfPermission(ActivityRunningSavedActivity.this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(ActivityRunningSavedActivity.this.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(false);
                    }
                    LatLng cur_pos = new LatLng(0,0);

                    // Without a stored position the camera starts at 0,0.
                    if (sto.getValueString("last_lat").isEmpty()){
                        cur_pos = new LatLng(0,0);
                    }else{
                        cur_pos = new LatLng(Double.parseDouble(sto.getValueString("last_lat")), Double.parseDouble(sto.getValueString("last_long")));
                    }
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(cur_pos));
                    // Zooms to level 15 until updateMap fits the camera to the route.
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                         @Override
                         public void onMapLoaded() {
                             // Set only after the map has loaded.
                             map_init = true;

                             if (mapdata_init){
                                 try { updateMap();
                                 } catch (JSONException e) { e.printStackTrace(); }
                             }
                         }
                     });
                }
            });
            return v;
        }
        @Override
        public void onResume() {
            super.onResume();
            // These pass the page's resume, pause and view destruction on to the MapView, which
            // requires them to stay in step with the page.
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


    /**
     * Split-table page: builds the list view, marks it ready, and fills it at once if the data has
     * already arrived.
     */
    @SuppressLint("ValidFragment")
    public class SecondFragment extends Fragment {

        public View windows;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            windows = inflater.inflate(R.layout.fragment_run_split_table, container, false);
            mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            // The flag is set before the check, so a response that arrives afterwards fills the
            // table through split_init.
            split_init = true;
            if (mapdata_init){
                try { updateSplitTable(); } catch (JSONException e) { e.printStackTrace(); }
            }

            return windows;
        }
    }

    /**
     * Calorie graph page holding two charts. A switch toggles between the distance chart and the
     * time chart, and both are filled by updateGraph once the data is ready.
     */
    @SuppressLint("ValidFragment")
    public class ThirdFragment extends Fragment {

        public View windows;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            windows = inflater.inflate(R.layout.fragment_activity_graph, container, false);
            SwitchCompat switchCompat = (SwitchCompat) windows.findViewById(R.id.switch_compat);
            switchCompat.setSwitchPadding(50);

            // Checked shows the time chart and unchecked the distance chart; only one is visible
            // at a time.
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

            mChart = (LineChart) windows.findViewById(R.id.chart);
            mChart2 = (LineChart) windows.findViewById(R.id.chartTime);
            mChart.setDescription("");
            mChart2.setDescription("");
            mChart.setNoDataTextDescription("");
            mChart2.setNoDataTextDescription("");
            // enable touch gestures
            mChart.setBackgroundColor(Color.WHITE);
            mChart2.setBackgroundColor(Color.WHITE);
            mChart.setGridBackgroundColor(Color.WHITE);
            mChart2.setGridBackgroundColor(Color.WHITE);
            mChart.setTouchEnabled(true);
            mChart2.setTouchEnabled(true);
            // disable scaling and dragging
            mChart.setDragEnabled(false);
            mChart2.setDragEnabled(false);
            mChart.setScaleEnabled(false);
            mChart2.setScaleEnabled(false);
            // Fixed pixel offsets leave room for the "Cal" labels on the left and the axis labels
            // at the bottom.
            mChart.setViewPortOffsets(80, 20, 30, 60);
            mChart2.setViewPortOffsets(80, 20, 30, 60);
            XAxis xAxis = mChart.getXAxis();
            YAxis yAxis = mChart.getAxisLeft();
            YAxis yAxis2 = mChart2.getAxisLeft();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            XAxis xAxis2 = mChart2.getXAxis();
            xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_xlight));
            xAxis2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_xlight));
            yAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_xlight));
            yAxis2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_xlight));
            yAxis.setStartAtZero(true);
            yAxis2.setStartAtZero(true);
            yAxis.setAxisLineWidth(2f);
            yAxis2.setAxisLineWidth(2f);
            xAxis.setAxisLineWidth(2f);
            xAxis2.setAxisLineWidth(2f);
            // The left-axis labels are floored whole calories with " Cal" appended, for example
            // 152.7 becomes "152 Cal".
            mChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, YAxis yAxis) {
                    return String.valueOf((int) Math.floor(v)) + " Cal";
                }
            });

            mChart2.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, YAxis yAxis) {
                    return String.valueOf((int) Math.floor(v)) + " Cal";
                }
            });

            // The flag is set before the check, so the response handler refreshes both charts if
            // the data arrives later.
            graph_init = true;
            if (mapdata_init){
                try { updateGraph(); } catch (JSONException e) { e.printStackTrace(); }
            }
            return windows;
        }
    }

    /**
     * Picture page: keeps its grid and labels in activity fields and fills them at once from the
     * bitmaps already decoded.
     */
    @SuppressLint("ValidFragment")
    public class FourthFragment extends Fragment {

        public View windows;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            windows = inflater.inflate(R.layout.fragment_activity_pics, container, false);
            imageGrid = (GridView)windows.findViewById(R.id.imageGrid);
            txtImageCount = (TextView) windows.findViewById(R.id.txtImageCount);
            txtNoimage = (TextView) windows.findViewById(R.id.txtNoimage);
            updateImages();
            return windows;
        }
    }

    /**
     * Grid adapter over the static bitmap list. Each cell is a square half the screen width minus
     * 28 px, and tapping a cell opens it in the image viewer.
     */
    public class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater=null;
        Context context;
        int width; int height;
        public CustomAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater)context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
            // Subtracting 28 px from, for example, a 1080 px screen gives 1052, so each cell is
            // 526 px square.
            width = width - 28;
        }

        public int getCount() {
            return act_images_bitmap.size();
        }

        /**
         * Returns the position itself, not the bitmap.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        public class Holder {
            ImageView img;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            Holder holder = new Holder();
            View rowView = inflater.inflate(R.layout.list_gallery_view, null);
            holder.img = (ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img.setImageBitmap(act_images_bitmap.get(position));
            holder.img.setLayoutParams(new LinearLayout.LayoutParams(width/2, width/2));
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(position);
                }
            });

            return rowView;
        }



    }

    // The support library adds only public static fragment classes; each page carries the activity,
    // so it has no constructor without arguments to rebuild it from saved state.
    public static class FirstPage extends FirstFragment {
        public FirstPage(ActivityRunningSavedActivity a) {
            // A qualified superclass constructor call binds the inherited inner Fragment to the
            // given activity, so the page's code reads that activity's fields.
            a.super();
        }
    }
    public static class SecondPage extends SecondFragment {
        public SecondPage(ActivityRunningSavedActivity a) {
            a.super();
        }
    }
    public static class ThirdPage extends ThirdFragment {
        public ThirdPage(ActivityRunningSavedActivity a) {
            a.super();
        }
    }
    public static class FourthPage extends FourthFragment {
        public FourthPage(ActivityRunningSavedActivity a) {
            a.super();
        }
    }
    public static class FifthPage extends FifthFragment {
        public FifthPage(ActivityRunningSavedActivity a) {
            a.super();
        }
    }
    public static class SixthPage extends SixthFragment {
        public SixthPage(ActivityRunningSavedActivity a) {
            a.super();
        }
    }

    /**
     * Maps pager positions to pages. With a charity: 0 charity, 1 map, 2 split table, 3 distance
     * graph, 4 calorie graphs, 5 pictures. Without one, the same order starting at 0 with the map.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment;
            // FragmentPagerAdapter calls getItem only when it has no page for a position yet, and
            // keeps the pages it has built.
            if (charity_status) {
                Log.e("CHARITY STATUS", "TRUE");
                switch(pos) {
                    case 1: fragment = new FirstPage(ActivityRunningSavedActivity.this); break;
                    case 2: fragment = new SecondPage(ActivityRunningSavedActivity.this); break;
                    case 3: fragment = new FifthPage(ActivityRunningSavedActivity.this); break;
                    case 4: fragment = new ThirdPage(ActivityRunningSavedActivity.this); break;
                    case 5: fragment = new FourthPage(ActivityRunningSavedActivity.this); break;
                    case 0: fragment = new SixthPage(ActivityRunningSavedActivity.this); break;
                    // Positions outside the mapping fall back to the map page.
                    default:  fragment = new FirstPage(ActivityRunningSavedActivity.this); break;
                }
            }else {
                Log.e("CHARITY STATUS", "FALSE");
                switch(pos) {
                    case 0: fragment = new FirstPage(ActivityRunningSavedActivity.this); break;
                    case 1: fragment = new SecondPage(ActivityRunningSavedActivity.this); break;
                    case 2: fragment = new FifthPage(ActivityRunningSavedActivity.this); break;
                    case 3: fragment = new ThirdPage(ActivityRunningSavedActivity.this); break;
                    case 4: fragment = new FourthPage(ActivityRunningSavedActivity.this); break;
                    default:  fragment = new FirstPage(ActivityRunningSavedActivity.this); break;
                }
            }
            return fragment;
        }
        @Override
        public int getCount() {
            // The count must match the positions above and the labels chosen in onPageSelected.
            return (charity_status) ? 6 : 5;
        }
    }

    /**
     * Distance graph page. It styles mChartDistance and draws it at once through
     * updateGraphDistance, without waiting on a readiness flag.
     */
    @SuppressLint("ValidFragment")
    public class FifthFragment extends Fragment {
        public View windows;
        //________ Fragment View Graph ________
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            windows = inflater.inflate(R.layout.fragment_activity_graph_distance, container, false);
            mChartDistance = (LineChart) windows.findViewById(R.id.chart);
            mChartDistance.setDescription("");
            mChartDistance.setNoDataTextDescription("");
            mChartDistance.setBackgroundColor(Color.WHITE);
            mChartDistance.setGridBackgroundColor(Color.WHITE);
            mChartDistance.setTouchEnabled(true);
            // disable scaling and dragging
            mChartDistance.setDragEnabled(false);

            mChartDistance.setScaleEnabled(false);
            mChartDistance.setViewPortOffsets(80, 20, 30, 60);
            XAxis xAxis = mChartDistance.getXAxis();
            YAxis yAxis = mChartDistance.getAxisLeft();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            mChartDistance.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, YAxis yAxis) {
                    return String.valueOf(v);
                }
            });
            yAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_xlight));
            yAxis.setStartAtZero(true);
            yAxis.setAxisLineWidth(2f);
            xAxis.setAxisLineWidth(2f);

            // Any JSON error from the rows is only printed, and the page still shows its empty
            // chart.
            try { updateGraphDistance(); } catch (JSONException e) { e.printStackTrace(); }

            return windows;
        }
    }
    /**
     * One split-table row: the distance at the split end, the seconds per unit for that split, and
     * the running total of seconds when it ended.
     */
    public class SplitData{
        public float km_mile = 1;
        public float duration_split = 0;
        public long duration_total = 0;
        public SplitData(float s1, float s2, long d1){
            km_mile = s1;
            duration_split = s2;
            duration_total = d1;
        }
    }


    /**
     * Plots the running distance against time, one point per time step and rounded with
     * hlp.setRound to 2 places. The step sizes are the same as in updateGraph2.
     */
    public void updateGraphDistance() throws JSONException {
        if (mChartDistance != null) {
            JSONArray arr = map_data_array;
            int gpsDataLen = arr.length();

            ArrayList<String> xVals = new ArrayList<String>();
            ArrayList<Entry> yVals = new ArrayList<Entry>();
            JSONObject jobj;
            double distance_span = 0;
            double distance_covered = 0;
            long time_span = 0;
            double graph_span = 1;
            long tm_covered = 0;

            // For example, 45 total minutes gives a 10-minute step, so the points fall at the rows
            // reaching 10, 20, 30 and 40 minutes.
            tm_covered = (int) rec_total_duration / 60;

            if (tm_covered > 20) {
                graph_span = 10;
            }
            if (tm_covered > 100) {
                graph_span = 60;
            }

            double target_next = graph_span;
            int j = 0;
            xVals.add("0 min");
            yVals.add(new Entry(0, j));
            j++;

            boolean data_buffer = false; //indication of buffer data

            jobj = new JSONObject();
            for (int i = 0; i < gpsDataLen; i++) {
                jobj = arr.getJSONObject(i);
                distance_span = Double.parseDouble(jobj.getString("distance_segment"));

                if (unit.equalsIgnoreCase("km")) {
                    distance_span *= APP.KM_FACTOR;
                    distance_covered += distance_span;
                } else {
                    distance_covered += distance_span;
                }


                time_span = Long.parseLong(jobj.getString("duration"));

                // Each row's running seconds become whole minutes before they are compared with
                // the target.
                time_span = (int) time_span / 60;

                tm_covered = time_span;
                data_buffer = true;
                // Adding a point clears data_buffer, so a trailing point appears only when the
                // last row did not reach a target.
                if (tm_covered >= target_next) {
                    data_buffer = false;
                    xVals.add((int) target_next + " min");
                    yVals.add(new Entry((float) hlp.setRound(distance_covered, 2), j));
                    j++;
                    target_next = target_next + graph_span;
                }
            }

            // The trailing point is labelled with the next target minute: with a last row at 43
            // minutes and a 10-minute step, the label reads "50 min".
            if (data_buffer) {
                xVals.add((int) target_next + " min");
                yVals.add(new Entry((float) hlp.setRound(distance_covered, 2), j));
            }

            // The legend defaults to miles and is rebuilt with the km label in km mode.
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
            // set data
            mChartDistance.clear();
            mChartDistance.setData(data);

            YAxis rightAxis = mChartDistance.getAxisRight();
            rightAxis.setEnabled(false);
            YAxis leftAxis = mChartDistance.getAxisLeft();
            // Unlike the calorie charts, the distance axis starts at 0.
            leftAxis.setAxisMinValue(0);
            mChartDistance.refreshDrawableState();
        }
    }

    /**
     * Charity page, built only when charity_status adds it to the pager. It shows the charity
     * logo, sponsor image, names and the ad image.
     */
    @SuppressLint("ValidFragment")
    public class SixthFragment extends Fragment {
        public View windows;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            windows = inflater.inflate(R.layout.fragment_activity_charity, container, false);
            // The ad is loaded as a bitmap so setImageBitmap can resize the view to the ad's
            // aspect ratio once it arrives.
            if (charity_status) {
                final ImageView iv = (ImageView) windows.findViewById(R.id.imgAds);
                Glide.with(this).load(ads).asBitmap().into(new BitmapImageViewTarget(iv) {
                    @Override
                    public void onResourceReady(Bitmap drawable, GlideAnimation anim) {
                        super.onResourceReady(drawable, anim);
                        setImageBitmap(drawable, iv);
                    }
                });
            }
            // The logo and sponsor images are center-cropped; the pledged amount fields are
            // hidden.
            Glide.with(ActivityRunningSavedActivity.this).load(charity_logo).centerCrop().into((ImageView) windows.findViewById(R.id.imgCharity));
            Glide.with(ActivityRunningSavedActivity.this).load(sponsor_image).centerCrop().into((ImageView) windows.findViewById(R.id.imgSponcer));
            ((TextView) windows.findViewById(R.id.txtTitle)).setText(charity_name);
            ((TextView) windows.findViewById(R.id.txtPleasedBy)).setText("Sponsored by: " + sponsor_name);
            ((TextView) windows.findViewById(R.id.txtPleasedAmount)).setVisibility(View.GONE);
            ((TextView) windows.findViewById(R.id.txtPleasedAmountLabel)).setVisibility(View.GONE);

            return windows;
        }
    }

    /**
     * Keeps the view's current width and sets its height in proportion to the bitmap. A 1000 px
     * wide view and a 500×250 bitmap give a scale of 2 and a height of 500 px.
     */
    private void setImageBitmap(final Bitmap bitmap, ImageView imageView) {
        float imageWidth = imageView.getWidth();
        float i;
        // A view that is not yet laid out has width 0, which gives a height of 0.
        i = imageWidth / bitmap.getWidth();
        float imageHeight = i * bitmap.getHeight();
        imageView.setLayoutParams(new LinearLayout.LayoutParams((int) imageWidth, (int) imageHeight));
        imageView.setImageBitmap(bitmap);
    }

    //___________ Split Table Adapter ________
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        /**
         * The list passed in is kept by reference, so a later updateSplitTable builds a new list
         * and a new adapter rather than changing this one.
         */
        private ArrayList<SplitData> items;
        private Context mContext;

        public ItemAdapter(Context context, ArrayList<SplitData> items) {
            this.items = items;
            mContext = context;
        }
        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_split_table, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            // Null rows are left unbound.
            SplitData tic = items.get(i);
            if (tic != null){
                int[] split_d = ActivityService.splitToComponentTimes(tic.duration_split);
                // The first component times 60 plus the second gives minutes, followed by the
                // third, with no zero padding: 0, 9 and 5 show as "9:5".
                String time_s = Integer.toString(split_d[1] + (split_d[0]*60)) + ":" + Integer.toString(split_d[2]);

                int[] total_d = ActivityService.splitToComponentTimes(tic.duration_total);
                String time_ttl = Integer.toString(total_d[0]) + ":" + Integer.toString(total_d[1]) + ":" + Integer.toString(total_d[2]);
                customViewHolder.txtSplitMinute.setText("-");
                if (unit.equalsIgnoreCase("km")){
                    customViewHolder.txtDistance.setText(Float.toString(tic.km_mile) + " km");
                    // The pace column stays "-" for splits of 0.1 unit or less.
                    if (tic.km_mile >0.1)customViewHolder.txtSplitMinute.setText(time_s + " min/km");
                    customViewHolder.txtTotalMinute.setText(time_ttl);
                }else{
                    customViewHolder.txtDistance.setText(Float.toString(tic.km_mile) + " mile");
                    if (tic.km_mile >0.1)customViewHolder.txtSplitMinute.setText(time_s + " min/mile");
                    customViewHolder.txtTotalMinute.setText(time_ttl);
                }
            }
        }


        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return (null != items ? items.size() : 0);
        }

        /**
         * Holds the three text views of a split row.
         */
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

    }
}
