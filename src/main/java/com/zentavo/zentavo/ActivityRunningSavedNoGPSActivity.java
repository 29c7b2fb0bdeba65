/*
 * Shows one saved activity record that has no GPS track, with its figures, a
 * goal-versus-achievement bar chart, a goal popup and attached pictures. onCreate reads the record
 * id and source type from the launching intent, sets up the chart and popup views, then calls
 * initServerData, whose callback keeps the response's "data" object in jData, decodes its Base64
 * images into the shared bitmap list for the grid, and calls renderData. renderData fills the
 * screen and chart and hands goal and achieved values to setActivityInitData, which colours the
 * popup's blocks. The stored unit preference picks kilometre or mile fields throughout, a
 * registered broadcast receiver keeps the notification badge current, and deletion runs through a
 * confirm dialog and a second request.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityRunningSavedNoGPSActivity extends AppCompatActivity {

    TLHelper hlp;
    TLStorage sto;
    /**
     * The "data" object from the last successful detail response; renderData reads every field
     * from it, so it must be set before renderData runs.
     */
    public JSONObject jData;
    MenuItem mn_home,mn_notification;
    TextView noti_count;
    /**
     * Stored "UNIT" preference: "Km", in any case, selects kilometre fields and labels, and any
     * other value selects miles.
     */
    String unit;
    /**
     * Static, and replaced with a new empty list in every onCreate; the grid adapter, the picture
     * count and showImage all index into it.
     */
    public static ArrayList<Bitmap> act_images_bitmap;
    public GridView imageGrid;
    public TextView txtImageCount;
    public TextView txtNoimage;
    /**
     * After onCreate, width holds a quarter of the display width in pixels and sizes each grid
     * picture; height keeps the full display height.
     */
    public int width,height;
    /**
     * Record id from the "id" extra, sent by both the detail request and the delete request.
     */
    private String shared_id;
    /**
     * Value of the "source" extra, sent to the server as "type" in both requests.
     */
    private String act_type;
    private BroadcastReceiver broadcastReceiver;
    private String unit_dist;
    private TextView txtGoalDuration, txtGoalDistance,txtGoalCalories;
    /**
     * Set from the "multiple" object's cal_burned in renderData.
     */
    String cal_burned="0";
    private String unit_wt;
    private RelativeLayout achDistanceBlock , achDurationBlock, achCaloriesBlock;
    /* for graph*/
    protected BarChart mChart;
    ImageView btnClosePopup;
    /*pop up*/
    private PopupWindow pwindo;
    View tableCalories;
    /**
     * Root view of the popup content; the goal and achievement views are all looked up from it, so
     * they can be filled before the popup is ever shown.
     */
    View layout;
    /**
     * Calories from exe_data, reset to "0" when empty or "null"; setActivityInitData parses it, so
     * renderData must set it before calling that method.
     */
    String cal_burned_total="0";

    private TextView txtAchDistance,  txtAchDuration, txtAchCalories;
    /**
     * Achieved distance in the selected unit, parsed from the total-distance string in
     * setActivityInitData.
     */
    double distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_running_nogps);

        hlp = new TLHelper(this);
        sto = new TLStorage(getApplicationContext());
        unit = sto.getValueString("UNIT");
        Intent in = getIntent();
        Bundle b =in.getExtras();
        // Id and source are read straight from the extras bundle, so the launching intent must
        // supply them.
        String id = b.getString("id");
        act_type = b.getString("source");
        unit_wt = sto.getValueString("unit_weight");
        unit_dist = sto.getValueString("UNIT");
        mChart = (BarChart) findViewById(R.id.chart1);
        mChart.setDrawBarShadow(false);

        mChart.setDrawValueAboveBar(true);

        mChart.setDescription("");
        // MPAndroidChart draws value labels only while fewer than 60 entries are visible; this
        // chart holds at most six bars, so labels always show.
        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(true);
        mChart.setDrawGridBackground(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setLabelCount(6, false);
        leftAxis.setStartAtZero(false);
        // A minimum of 0 keeps every bar rising from zero, whatever the smallest value.
        leftAxis.setAxisMinValue(0f);

        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis carries labels; the right one is switched off.
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);

        xAxis.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.grey_xlight));
        leftAxis.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.grey_xlight));

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.grey_xlight));
        l.setXEntrySpace(4f);
        // Bars animate in along both axes over 2000 ms once data is set.
        mChart.animateXY(2000, 2000);

        // Refreshes the badge whenever the "com.zentavo.zentavo.NCOUNT" broadcast arrives; the
        // matching unregister is in onDestroy.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };

        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));



        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup layout is inflated once here so renderData and setActivityInitData can write
        // into its views before the user opens it.
        layout = inflater.inflate(R.layout.activity_performance,(ViewGroup) findViewById(R.id.popup_element));
        txtAchDistance = (TextView)layout.findViewById(R.id.txtAchDistance);
        txtAchDuration = (TextView) layout.findViewById(R.id.txtAchDuration);
        txtAchCalories = (TextView)layout.findViewById(R.id.txtAchCalories);
        txtGoalDuration = (TextView) layout.findViewById(R.id.txtGoalDuration);
        txtGoalDistance = (TextView) layout.findViewById(R.id.txtGoalDistance);
        txtGoalCalories= (TextView) layout.findViewById(R.id.txtGoalCalories);

        achDistanceBlock = (RelativeLayout)layout.findViewById(R.id.achDistanceBlock);
        achDurationBlock = (RelativeLayout)layout.findViewById(R.id.achDurationBlock);
        achCaloriesBlock = (RelativeLayout)layout.findViewById(R.id.achCaloriesBlock);
        tableCalories =layout.findViewById(R.id.tableCalories);
        // The calories table starts visible; setActivityInitData hides it when the record has no
        // calorie goal.
        tableCalories.setVisibility(View.VISIBLE);
        pwindo = new PopupWindow(layout);
        pwindo.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pwindo.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pwindo.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(),R.color.black_transparent)));
        // With a background drawable set and focus enabled, a touch outside the content or the
        // back key can dismiss the popup.
        pwindo.setOutsideTouchable(true);
        pwindo.setFocusable(true);
        shared_id = id;


        /*Images*/
        imageGrid = (GridView) findViewById(R.id.imageGrid);
        act_images_bitmap = new ArrayList<Bitmap>();
        txtImageCount = (TextView) findViewById(R.id.txtImageCount);
        txtNoimage = (TextView) findViewById(R.id.txtNoimage);


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // For example, a 1080 px wide display gives 270, so each grid picture in getView becomes
        // 260 by 255 px.
        width=width/4;


        // Started last because its callback writes into every view bound above.
        initServerData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home =  menu.findItem(R.id.action_home);
        mn_notification =  menu.findItem(R.id.action_notification);
        // Notification
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        // Shows the stored count as soon as the badge exists.
        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored count is cleared before the notification screen opens, so the refresh
                // hides the badge.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                startActivity(new Intent(ActivityRunningSavedNoGPSActivity.this, ActivityNotification.class));

            }
        });
        return true;
    }

    private void updateNotiCount() {
        // The badge exists only after the options menu is created; a broadcast that arrives
        // earlier is ignored.
        if (noti_count == null) {
            return;
        }
        String bg_count = sto.getValueString("noti_count");
        // A stored "0" hides the badge; any other stored string is shown as it is.
        if(bg_count.equalsIgnoreCase("0")){
            noti_count.setVisibility(View.GONE);
        }
        else{
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");


        }
        else if (id == R.id.action_home) {
            Intent i = new Intent(this, DashboardActivity.class);
            // Together these flags clear the task, so the dashboard becomes its only activity, and
            // finish closes this screen as well.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        else {
            // Items that are not handled here fall through to the default handling.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    private void initServerData() {


        String id = shared_id;
        // The loader stays up until either callback hides it.
        showLoader();
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID() );
        req_data.put("device_type", "A" );
        req_data.put("reg_id", sto.getValueString("reg_id") );
        req_data.put("type", act_type );
        Log.e("ID", id);
        req_data.put("id",id);

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_GPSDETAILSNODATA, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                hideLoader();
                try {
                    Log.e("response", response);
                    // Malformed JSON or any missing key raises JSONException and ends in the
                    // catch; a status other than "1" leaves the screen as it is, with no message.
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");

                    if(status.equalsIgnoreCase("1")) {

                        jData = jObj.getJSONObject("data");
                        // The server's "delete" flag decides whether the delete control is
                        // offered; "1" shows it.
                        if(jData.getString("delete").equalsIgnoreCase("1")){
                            findViewById(R.id.deleteContainer).setVisibility(View.VISIBLE);
                        }
                        else{
                            findViewById(R.id.deleteContainer).setVisibility(View.GONE);
                        }
                        // When "user_view" is "1" the owner's name and photo replace the date row,
                        // otherwise the date row shows.
                        if(jData.getString("user_view").equalsIgnoreCase("1")){

                            findViewById(R.id.lo_user).setVisibility(View.VISIBLE);
                            findViewById(R.id.linearLayoutDate).setVisibility(View.GONE);
                            JSONObject userdetails = jData.getJSONObject("user");
                            ((TextView) findViewById(R.id.txtUserName)).setText(userdetails.getString("name"));
                            Glide.with(ActivityRunningSavedNoGPSActivity.this.getApplicationContext())
                                    .load(userdetails.getString("image")).into((ImageView)findViewById(R.id.txtImageUser));

                        }
                        else{
                            findViewById(R.id.linearLayoutDate).setVisibility(View.VISIBLE);
                            findViewById(R.id.lo_user).setVisibility(View.GONE);
                        }

                        // Each entry holds a Base64 string decoded into a bitmap; decodeByteArray
                        // returns null for undecodable bytes, and that null is still added, so
                        // positions stay aligned with the server list.
                        JSONArray images = jData.getJSONArray("images");
                        int i_size = images.length();
                        for (int i = 0; i < i_size; i++) {
                            String imageData =  (images.getJSONObject(i).getString("image"));
                            byte[] b = Base64.decode(imageData, Base64.DEFAULT);

                            BitmapFactory.Options options=new BitmapFactory.Options();
                            options.inPurgeable = true;

                            Bitmap songImage1 = BitmapFactory.decodeByteArray(b, 0, b.length, options);
                            act_images_bitmap.add(songImage1);
                        }

                        // The grid is filled before renderData; a JSONException thrown part-way
                        // through renderData is caught below, and views already set keep their
                        // values.
                        updateImages();

                        renderData();
                    }

                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }

            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                // A failed request swaps in the reload panel, whose button calls reloadContent.
                showReload();
                hideLoader();
            }});
        requestHttp.execute();
    }

    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
    public void renderData() throws JSONException {

        ArrayList<String> xVals = new ArrayList<String>();

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();

        // exe_data supplies date, seconds and calories, target supplies goal distances, and
        // multiple supplies distance, pace and displayed calories.
        JSONObject exeData = jData.getJSONObject("exe_data");
        JSONObject exeTarget  = jData.getJSONObject("target");
        JSONObject data = jData.getJSONObject("multiple");

        String dist,dist_unit,pace_unit;


        ((TextView) findViewById(R.id.txtTitle)).setText(jData.getString("name"));

        ((TextView)findViewById(R.id.txtActivityType)).setText(jData.getString("act_type"));
        ImageView img = ((ImageView) findViewById(R.id.txtImage));

        Glide.with(getApplicationContext()).load(jData.getString("image1")).centerCrop().into(img);

        ((TextView) findViewById(R.id.act_date)).setText(exeData.getString("date"));
        ((TextView) findViewById(R.id.act_date2)).setText(exeData.getString("date"));

        Double km_self;
        Long dur_seconds;

        String target_dur =  exeTarget.getString("dur_minute");
        if(target_dur.isEmpty()){

        }

        // Blank distance gives 0.0, otherwise dist_km is divided by 0.621371, so "5" gives about
        // 8.05.
        km_self = data.getString("dist_km").isEmpty() ? 0.0 : Double.parseDouble(data.getString("dist_km"))/0.621371;
        dur_seconds = Long.parseLong(data.getString("dur_seconds"));

        // The chart pairs entries by x index: 0 is duration, 1 is distance and 2 is calories, with
        // yVals1 holding achievement and yVals2 holding goal at the same index.
        xVals.add("Duration (min)");
        yVals1.add(new BarEntry(Float.parseFloat(jData.getString("total_dur_minute")), 0));
        // A goal duration sent as the string "null" becomes a zero-height goal bar.
        yVals2.add(new BarEntry(jData.getString("goal_duration").equalsIgnoreCase("null") ? 0f : Float.parseFloat(jData.getString("goal_duration")), 0));



        ((TextView)findViewById(R.id.txtDuration)).setText(hlp.getDuration(exeData.getString("dur_second")));
        txtGoalDuration.setText(jData.getString("goal_duration") + " min");
        txtAchDuration.setText(jData.getString("total_dur_minute") + " min");
        txtAchCalories.setText(exeData.getString("cal_burned"));
        cal_burned_total = exeData.getString("cal_burned");
        // Normalising here lets both the calorie bar and setActivityInitData parse the value
        // without failing on an empty or "null" string.
        if(cal_burned_total.isEmpty() || cal_burned_total.equalsIgnoreCase("null")){
            cal_burned_total = "0";
        }
        if(unit.equalsIgnoreCase("Km")){
            pace_unit = "km/hr";
            dist_unit= "km";
            dist = data.getString("dist_km");
            ((TextView) findViewById(R.id.txtPaceUnit)).setText(pace_unit);
            ((TextView) findViewById(R.id.txtDistUnit)).setText(dist_unit);
            ((TextView) findViewById(R.id.txtDistance)).setText(dist);
            String dc = jData.getString("total_dist_km");
            String goal_km= exeTarget.getString("dist_km");
            // The goal label is written only for a real goal; otherwise setActivityInitData writes
            // "No Goal".
            if(!goal_km.isEmpty() && !goal_km.equalsIgnoreCase("0")){
                txtGoalDistance.setText(goal_km + " km");
            }

            txtAchDistance.setText(dc+" km");


            xVals.add("Distance (km)");
            // Blank distances become zero bars, so index 1 always has both an achievement and a
            // goal entry.
            if(!data.getString("dist_km").isEmpty()){
                yVals1.add(new BarEntry(Float.parseFloat(data.getString("dist_km")), 1));

            }
            else{
                yVals1.add(new BarEntry(0f, 1));
            }
            if(!exeTarget.getString("dist_km").isEmpty()){

                yVals2.add(new BarEntry(Float.parseFloat(exeTarget.getString("dist_km")), 1));
            }
            else{
                yVals2.add(new BarEntry(0f, 1));
            }

            // Passes the goal and the total achieved distance in kilometres, together with the
            // duration and calorie figures.
            setActivityInitData(jData.getString("goal_duration"),goal_km, jData.getString("goal_calories"),jData.getString("total_dur_minute"),dc);


            ((TextView)findViewById(R.id.txtPace)).setText(data.getString("pace_km"));
        }
        else{

            pace_unit = "miles/hr";
            dist_unit= "miles";
            dist = data.getString("dist_mile");

            ((TextView) findViewById(R.id.txtPaceUnit)).setText(pace_unit);
            ((TextView) findViewById(R.id.txtDistUnit)).setText(dist_unit);
            ((TextView) findViewById(R.id.txtDistance)).setText(dist);
            // Same steps as the kilometre branch, reading the mile fields and labels instead.
            String dc = jData.getString("total_dist_mile");
            String goal_mile= exeTarget.getString("dist_mile");
            if(!goal_mile.isEmpty() && !goal_mile.equalsIgnoreCase("0")){
                txtGoalDistance.setText(goal_mile+" miles");
            }
            txtAchDistance.setText(dc+" miles");
            xVals.add("Distance (mile)");
            if(!data.getString("dist_mile").isEmpty()){
                yVals1.add(new BarEntry(Float.parseFloat(data.getString("dist_mile")), 1));

            }
            else{
                yVals1.add(new BarEntry(0f, 1));
            }
            if(!exeTarget.getString("dist_mile").isEmpty()){

                yVals2.add(new BarEntry(Float.parseFloat(exeTarget.getString("dist_mile")), 1));
            }
            else{
                yVals2.add(new BarEntry(0f, 1));
            }

            setActivityInitData(jData.getString("goal_duration"),goal_mile, jData.getString("goal_calories"),jData.getString("total_dur_minute"),dc);
            ((TextView)findViewById(R.id.txtPace)).setText(data.getString("pace_mile"));
        }




        ((TextView) findViewById(R.id.txtCalories)).setText(data.getString("cal_burned"));



        // Assigning this static changes the unit for every other user of ActivityService in the
        // process, not only for the getPace call below.
        ActivityService.unit = unit;
        Double pse = data.getString("dist_mile").isEmpty() ? 0.0 : ActivityService.getPace(Double.parseDouble((exeData.getString("dur_second"))),Double.parseDouble(((data.getString("dist_mile")))));

        String gc = jData.getString("goal_calories");
        cal_burned = data.getString("cal_burned");

        // The calorie bar appears only with a real calorie goal; for example, a goal of "500" and
        // 420 burned adds bars of 420 and 500 at index 2, using exe_data calories rather than the
        // displayed multiple value.
        if(!gc.equalsIgnoreCase("null") && !gc.equalsIgnoreCase("0") && !gc.isEmpty()) {


            xVals.add("Calories");

            yVals1.add(new BarEntry(Float.parseFloat((cal_burned_total)), 2));
            yVals2.add(new BarEntry(Float.parseFloat(gc), 2));
        }

        // The chart gets its data once, after every label and entry has been built.
        setData(xVals,yVals1,yVals2);





    }
    private void setData(ArrayList<String> xVals,ArrayList<BarEntry> yVals1,ArrayList<BarEntry> yVals2) {



        // Two data sets over the same x labels draw as grouped bars, achievement next to goal.
        BarDataSet set1 = new BarDataSet(yVals1, "Achievement");
        set1.setBarSpacePercent(8f);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarDataSet set2 = new BarDataSet(yVals2, "Goal");
        set2.setBarSpacePercent(8f);

        set1.setColor(ContextCompat.getColor(getApplicationContext(),R.color.greenLight));
        set2.setColor(ContextCompat.getColor(getApplicationContext(),R.color.blue_xdark));
        dataSets.add(set2);



        // Each x label is added together with its pair of entries, so the label count always
        // matches the highest x index plus one.
        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(8f);


        mChart.setData(data);
    }
    /**
     * The View parameter fits an android:onClick handler declared in layout XML.
     */
    public void viewGoalMetric(View v){

        initiatePopupWindow();
    }
    // Shows the goal/achievement popup
    private void initiatePopupWindow() {
        try {
            pwindo.setAnimationStyle(R.style.AnimationPopup);
            // Shown centred over the window, and the close button's listener is attached again on
            // every showing.
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
            btnClosePopup = (ImageView) layout.findViewById(R.id.btn_close_popup);
            btnClosePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwindo.dismiss();
                }
            });

        } catch (Exception e) {
            // Any exception while showing, such as no window being attached yet, is printed and
            // the popup is simply not shown.
            e.printStackTrace();
        }
    }

    public void setActivityInitData(String gduration,String gdistance,String gcalories,String aduration,String adistance){
        // Goals sent as "null", and an empty distance goal, become "0" so the parses below
        // succeed.
        if(gduration.equalsIgnoreCase("null")) gduration="0";
        if(gdistance.equalsIgnoreCase("null") || gdistance.isEmpty()) gdistance  = "0";
        String duration_color ="";
        String distance_color ="";

        double goal_dur,ach_duration, goal_dist;
        goal_dur=  Double.parseDouble(gduration);
        distance = Double.parseDouble(adistance);
        goal_dist = Double.parseDouble(gdistance);
        ach_duration = Double.parseDouble(aduration);



        // Distance is green at 90% of goal or above, orange from 60%, and red below that; with a
        // 10 km goal, 9.5 is green, 7 is orange and 5 is red.
        double goal60= goal_dist*0.6;
        double goal90= goal_dist*0.9;
        if(goal_dist >0) {
            if (distance >= goal90) {
                achDistanceBlock.setBackgroundResource(R.drawable.square_box_green);
            } else if (distance >= goal60) {
                achDistanceBlock.setBackgroundResource(R.drawable.square_box_orange);
                distance_color="o";
            } else {
                distance_color="r";
                achDistanceBlock.setBackgroundResource(R.drawable.square_box_red);
            }
        }
        // With no distance goal the label reads "No Goal"; the block is set green here and later
        // greyed.
        if (gdistance.equalsIgnoreCase("0") || gdistance.equalsIgnoreCase("")) { // no goal
            txtGoalDistance.setText("No Goal");
            achDistanceBlock.setBackgroundResource(R.drawable.square_box_green);
        }

        if ( gduration.equalsIgnoreCase("0") || gduration.equalsIgnoreCase("") ) { // no goal
            txtGoalDuration.setText("No Goal");
        }



        // Duration is red at 120% of goal or above, orange above the goal and green otherwise;
        // with a 30 min goal, 36 is red, 31 is orange and 30 is green. With a goal of 0, any
        // duration of 0 or more counts as red.
        double goal120= goal_dur*1.2;

        if(ach_duration >= goal120){
            duration_color="r";
            achDurationBlock.setBackgroundResource(R.drawable.square_box_red);
        }else{

            if(ach_duration >goal_dur) {
                achDurationBlock.setBackgroundResource(R.drawable.square_box_orange);
                duration_color ="o";

            } else{
                achDurationBlock.setBackgroundResource(R.drawable.square_box_green);
            }
        }
        // A red result on either measure marks both blocks red, so overrunning the time also flags
        // the distance.
        if(duration_color.equalsIgnoreCase("r") || distance_color.equalsIgnoreCase("r")){
            achDistanceBlock.setBackgroundResource(R.drawable.square_box_red);
            achDurationBlock.setBackgroundResource(R.drawable.square_box_red);
        }

        double goal_dur90= goal_dur *0.9;
        double goal_dur60= goal_dur *0.6;

        // Without a distance goal, the distance block is greyed and the duration is instead judged
        // as a shortfall, overriding the colours above: with a 30 min goal, 25 is orange and 15 is
        // red.
        if (gdistance.equalsIgnoreCase("0") || gdistance.equalsIgnoreCase("") ) { // no goal
            achDistanceBlock.setBackgroundResource(R.drawable.square_box_grey);
            txtAchDistance.setTextColor(ContextCompat.getColor(this,R.color.grey_light));
            if(ach_duration < goal_dur90) {
                achDurationBlock.setBackgroundResource(R.drawable.square_box_orange);
            }
            if(ach_duration < goal_dur60) {
                achDurationBlock.setBackgroundResource(R.drawable.square_box_red);
            }
        }



        // No calorie goal hides the calorie table; otherwise the result is red below 60%, orange
        // below 90% and green from there, so with a goal of 500, 280 is red, 400 is orange and 460
        // is green.
        if( gcalories.isEmpty() || gcalories.equalsIgnoreCase("0") || gcalories.equalsIgnoreCase("null")){
            tableCalories.setVisibility(View.GONE);
        }else
        {

            double goal_cal =  Double.parseDouble(gcalories);
            double goal_cal90= goal_cal*0.9;
            double goal_cal60= goal_cal*0.6;
            // Relies on renderData having normalised cal_burned_total before this call.
            double csl_burned = Double.parseDouble((cal_burned_total));

            txtAchCalories.setText(cal_burned_total);
            txtGoalCalories.setText(gcalories);
            achCaloriesBlock.setBackgroundResource(R.drawable.square_box_grey);
            if(csl_burned < goal_cal60){
                achCaloriesBlock.setBackgroundResource(R.drawable.square_box_red);
            }else{
                if(csl_burned < goal_cal90){
                    achCaloriesBlock.setBackgroundResource(R.drawable.square_box_orange);
                }
                else{
                    achCaloriesBlock.setBackgroundResource(R.drawable.square_box_green);
                }
            }

        }




    }
    public void reloadContent(View v){
        Log.e("Clicked","Clicked");
        // Swaps the reload panel back for the content panel, then repeats the detail request.
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();

    }
    public void showReload(){
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    public void updateImages() {

        // "Pictures" is used above one; zero is hidden just below in favour of the no-image text.
        if(act_images_bitmap.size() >1){
            txtImageCount.setText("(" + act_images_bitmap.size() + " Pictures)");
        }
        else{
            txtImageCount.setText("(" + act_images_bitmap.size() + " Picture)");
        }
        if(act_images_bitmap.size() ==0){
            txtImageCount.setVisibility(View.GONE);
            txtNoimage.setVisibility(View.VISIBLE);
        }
        // A new adapter is set on each call, so the grid redraws from the current list.
        imageGrid.setAdapter(new CustomAdapter(this));
    }
    /**
     * Reads the activity's bitmap list and cell width directly, so it reflects whatever the list
     * holds when the grid asks.
     */
    public class CustomAdapter extends BaseAdapter {

        Context context;
        private LayoutInflater inflater=null;
        public CustomAdapter(Context context) {
            this.context = context;
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return act_images_bitmap.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bitmap.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        public class Holder
        {
            ImageView img;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Copied into a final so the click listener can reach it.
            final int p = position;
            Holder holder=new Holder();
            View rowView;

            // A new row is inflated for every position, so the Holder lives only for this call.
            rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img=(ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img.setImageBitmap(act_images_bitmap.get(position));
            // Cells are slightly smaller than a quarter of the screen, a few pixels less high than
            // wide.
            holder.img.setLayoutParams(new LinearLayout.LayoutParams(( width -10), ( width-15)));


            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(p);
                }
            });

            return rowView;
        }

    }
    /**
     * Passes a file path instead of the bitmap itself. The image is written as PNG to a single
     * fixed file, so each view overwrites the previous one. If writing fails, the viewer is not
     * started.
     */
    public void showImage(int position){
        Intent intent = new Intent(this, ImageViewer.class);

        // Always the same path, so the file is replaced on every call.
        String filename = getFilename();

        try {
            FileOutputStream out = new FileOutputStream(filename);
            // PNG is lossless, so the quality value of 100 has no effect.
            act_images_bitmap.get(position).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Only the file path goes in the "BitmapImage" extra; the viewer is expected to read the
        // file.
        intent.putExtra("BitmapImage", filename);
        Log.e("Show Image","Full Mode");
        startActivity(intent);
    }
    public String getFilename() {
        // Creates the folder under the external storage root when it is missing, then returns a
        // fixed file name inside it.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "tulasi/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + "view.jpg";
    }
    public void deleteActivity(View v){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.confirmdialog);

        alertDialog.setTitle("Delete Activity");
        alertDialog.setMessage("Are you sure you want to delete this activity?");

        // Only "Delete" sends the request; "Cancel" just closes the dialog.
        alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteActivityFinal();

                return;
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                return;
            }
        });
        alertDialog.show();
    }
    public void deleteActivityFinal(){

        String id = shared_id;
        String type = act_type;

        hlp.showLoader("Please wait...");

        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID() );
        req_data.put("device_type", "A" );
        req_data.put("reg_id", sto.getValueString("reg_id") );
        Log.e("ID",id);
        Log.e("TYPE",type);
        req_data.put("id", id);
        req_data.put("type", type);
        // "ngps" sends the delete request as the no-GPS kind of record.
        req_data.put("gpstype", "ngps");



        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_GPS_DELETE, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                // Any completed response, whatever its content, returns result code 200 to the
                // caller and closes this screen.
                hlp.hideLoader();

                Intent intent = new Intent();
                setResult(200,intent);
                finish();

            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                // On failure only the loader is hidden, and the screen stays open without a
                // message.
                hlp.hideLoader();
            }});
        requestHttp.execute();
    }
}
