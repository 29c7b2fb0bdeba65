/*
 * Shows one logged non-GPS activity that it loads from the server, and lets the user view its
 * photos or delete it. onCreate reads the id and source from the intent, sets up the bar chart,
 * image grid and notification-badge receiver, and then calls initServerData. The response callback
 * stores the "data" object in jData and allowdelete, decodes the photos into act_images_bitmap for
 * updateImages, and then calls renderData, which reads jData and hands matching achieved and goal
 * lists to setData. Tapping a thumbnail writes that bitmap to a file for ImageViewer. The delete
 * button confirms first, then deleteActivityFinal posts the same id and type and finishes with
 * result 200.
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
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ActivityDetailsActivity extends AppCompatActivity {

    /**
     * Holds "0" until a successful response overwrites it from the "delete" key; renderData shows
     * the delete container only when it equals "1", ignoring case.
     */
    String allowdelete="0";
    /**
     * unit_wt decides whether the repetitions chart shows kilograms or pounds; both values are
     * read once in onCreate, so a later settings change takes effect only when the screen is
     * opened again.
     */
    private String unit_wt,unit_dist;

    TLHelper hlp;
    TLStorage sto;

    /**
     * Copied from the intent extras in onCreate; both the load request and the delete request send
     * these two values as "id" and "type".
     */
    private String global_id, global_type;
    /**
     * Set by the load callback before it calls renderData, which reads every field from it, so
     * renderData must not run before a successful response.
     */
    public JSONObject jData;

    protected BarChart mChart;

    public GridView imageGrid;
    /**
     * Filled in response order, so a grid position is also the index used by the adapter and by
     * showImage.
     */
    public ArrayList<Bitmap> act_images_bitmap;

    public TextView txtImageCount,txtNoimage;
    /**
     * After onCreate, width holds a quarter of the display width in pixels, and each thumbnail is
     * sized from it; for example, a 1080 px display gives 270, so each image is 260 by 255.
     */
    public int height, width;

    MenuItem mn_notification, mn_home;
    private BroadcastReceiver broadcastReceiver;
    TextView noti_count;

    String unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_details);

        hlp = new TLHelper(this);
        sto = new TLStorage(getApplicationContext());

        unit=sto.getValueString("UNIT");


        Intent in = getIntent();
        Bundle b = in.getExtras();
        // Both extras are read without a default; id and source are later sent to the server
        // unchanged.
        String id = b.getString("id");
        String type = b.getString("source");

        unit_wt=sto.getValueString("unit_weight");
        unit_dist = sto.getValueString("UNIT");


        mChart = (BarChart) findViewById(R.id.chart1);
        mChart.setDrawBarShadow(false);

        mChart.setDrawValueAboveBar(true);

        mChart.setDescription("");

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        mChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawBarShadow(true);
        mChart.setDrawGridBackground(false);

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);

        xl.setSpaceBetweenLabels(2);



        YAxis leftAxis = mChart.getAxisLeft();
        // Six labels are requested but not forced, and the left axis is pinned to start at zero,
        // so bars always grow from a zero baseline.
        leftAxis.setLabelCount(6, false);
        leftAxis.setStartAtZero(false);
        leftAxis.setAxisMinValue(0f);


        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);


        xl.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_xlight));
        leftAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_xlight));

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_xlight));
        l.setXEntrySpace(4f);

        // Both axes animate over 2000 ms when the chart first draws.
        mChart.animateXY(2000, 2000);



        global_id = id;
        global_type = type;


        imageGrid = (GridView) findViewById(R.id.imageGrid);
        // The bitmap list belongs to this copy of the screen and is made new on each create.
        act_images_bitmap = new ArrayList<Bitmap>();

        txtImageCount = (TextView) findViewById(R.id.txtImageCount);
        txtNoimage = (TextView) findViewById(R.id.txtNoimage);

        // getSize gives the display size in pixels; only the width is used later, after being
        // divided by four.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        width = width / 4;

        // Each broadcast with this action refreshes the badge from storage. The receiver is
        // registered here and unregistered in onDestroy, so the two calls stay paired over the
        // screen's lifetime.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        // Runs last so that the views and the bitmap list used by the callback already exist.
        initServerData();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);

        mn_home = menu.findItem(R.id.action_home);

        mn_notification = menu.findItem(R.id.action_notification);

        // The notification item gets a custom badge layout, so taps land on that view, and the
        // click listener is attached below.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);

        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);

        // The menu can be built after a broadcast has already arrived, so the badge is filled in
        // once here as well.
        updateNotiCount();


        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored count is reset to "0" before the notifications screen opens, which
                // hides the badge when the user returns.
                sto.setValueString("noti_count", "0");
                updateNotiCount();

                startActivity(new Intent(ActivityDetailsActivity.this, ActivityNotification.class));
            }
        });


        return true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void updateNotiCount() {
        // The badge view exists only after onCreateOptionsMenu, so a broadcast that comes earlier
        // is ignored here and picked up when the menu is built.
        if (this.noti_count == null) {
            return;
        }
        String bg_count = sto.getValueString("noti_count");
        // A stored "0" hides the badge; any other string is shown exactly as stored.
        if (bg_count.equalsIgnoreCase("0")) {
            this.noti_count.setVisibility(View.GONE);
        } else {
            this.noti_count.setVisibility(View.VISIBLE);
            this.noti_count.setText(bg_count);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
            return true;
        }

        if (id == R.id.action_home) {
            // NEW_TASK together with CLEAR_TASK clears the current task, so the dashboard becomes
            // its only screen; finish also closes this one at once.
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return true;
        }

        // The action-bar up arrow just closes this screen without starting anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Server Data Loader
    private void initServerData() {
        // Copies the ids into finals and logs them before the request is built.
        final String id = this.global_id;
        final String type = this.global_type;

        // The main container stays hidden until one of the two callbacks calls hideLoader.
        this.showLoader();

        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", this.hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", this.sto.getValueString("reg_id"));

        Log.e("ID", id);
        Log.e("TYPE", type);

        req_data.put("id", id);
        req_data.put("type", type);

        //Pass Server URL Here
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_NONGPSDETAILS, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Response Data", output);

                // The loader is hidden before parsing, so it is removed even if parsing throws.
                hideLoader();

                try {
                    JSONObject jObj = new JSONObject(output);
                    String status = jObj.getString("status");
                    // A status other than "1" leaves the layout as it is, with no message shown.
                    if (status.equalsIgnoreCase("1")) {
                        //Success Response
                        jData = jObj.getJSONObject("data");

                        // getString throws JSONException when a key is missing; the catch below
                        // turns that into the "Unknown Response" toast.
                        allowdelete=jData.getString("delete");


                        // With user_view "1" the owner's name and photo replace the date row;
                        // otherwise the date row is shown and the owner block hidden.
                        if(jData.getString("user_view").equalsIgnoreCase("1")){

                            findViewById(R.id.lo_user).setVisibility(View.VISIBLE);
                            findViewById(R.id.linearLayoutDate).setVisibility(View.GONE);

                            JSONObject userdetails=jData.getJSONObject("user");

                            ((TextView) findViewById(R.id.txtUserName)).setText(userdetails.getString("name"));
                            Glide.with(getApplicationContext()).load(userdetails.getString("image")).into((ImageView) findViewById(R.id.txtImageUser));

                        }else {
                            findViewById(R.id.linearLayoutDate).setVisibility(View.VISIBLE);
                            findViewById(R.id.lo_user).setVisibility(View.GONE);
                        }

                        //Images
                        JSONArray images = jData.getJSONArray("images");
                        int i_size = images.length();
                        for (int i = 0; i < i_size; i++) {
                            // Each entry's "image" field is Base64 text. If the decoded bytes are
                            // not a valid image, decodeByteArray returns null and a null is added,
                            // so the grid shows an empty cell at that position.
                            byte[] b = Base64.decode(images.getJSONObject(i).getString("image"), Base64.DEFAULT);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            Bitmap songImage1 = BitmapFactory.decodeByteArray(b, 0, b.length, options);
                            act_images_bitmap.add(songImage1);
                        }

                        // Images are bound before renderData, so they remain visible even if
                        // renderData throws during parsing.
                        updateImages();

                        //Process Data
                        renderData();

                    }

                } catch (JSONException | NumberFormatException e1) {
                    //Process Failed
                    hlp.showToast("Unknown Response");
                    Log.e("Response", output);
                    e1.printStackTrace();
                }

            }

            @Override
            public void processFailed(int responseCode, String output) {
                //Invalid Response
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);

                hideLoader();
                //Show Reload Here
                showReload();
            }
        });
        requestHttp.execute();
    }

    //Show/Hide Loader / Main Container
    private void hideLoader() {
        // hideLoader and showLoader always set the two containers to opposite visibility.
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    //Render Data
    public void renderData() throws JSONException {

        // Entry i in yVals1 (achieved, from exe_data) and in yVals2 (goal, from target) both
        // belong to label i in xVals. Every branch below adds one label and one entry to each list
        // at the same index.
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();


        JSONObject exeData = jData.getJSONObject("exe_data");
        JSONObject exeTarget = jData.getJSONObject("target");


        ((TextView) findViewById(R.id.txtTitle)).setText(jData.getString("name"));
        ((TextView) findViewById(R.id.txtActivityType)).setText(jData.getString("act_type"));

        ImageView img = (ImageView) findViewById(R.id.txtImage);
        Glide.with(getApplicationContext()).load(jData.getString("image1")).centerCrop().into(img);

        ((TextView) findViewById(R.id.act_date)).setText(exeData.getString("date"));
        ((TextView) findViewById(R.id.act_date2)).setText(exeData.getString("date"));

        // An empty goal duration becomes "0" so that the parseFloat in the duration branch does
        // not throw.
        String target_dur = exeTarget.getString("dur_minute");
        if (target_dur.isEmpty()) {
            target_dur = "0";
        }

        // "Repetitions" or "Repetition", in any case, goes to the weight, reps, sets and rest
        // chart; every other type is matched below.
        if (!jData.getString("act_target_type").equalsIgnoreCase("Repetitions")&&!jData.getString("act_target_type").equalsIgnoreCase("Repetition")) {
            if (jData.getString("act_target_type").equalsIgnoreCase("Count")) {

                // These four labels take indexes 0 to 3, in the same order as the entries added
                // after them.
                xVals.add("Steps");
                xVals.add("Hops");
                xVals.add("Aerobic Steps");
                xVals.add("Laps");

                ((TextView) findViewById(R.id.txtDurationCount)).setText(hlp.getDuration(exeData.getString("dur_second")));
                ((TextView) findViewById(R.id.txtCalBurnedCount)).setText(exeData.getString("cal_burned"));

                ((TextView) findViewById(R.id.txtSteps)).setText(exeData.getString("cnt_steps"));
                // Each BarEntry takes its x index from the matching label in xVals; achieved and
                // goal entries share that index so the two datasets draw side by side.
                // Integer.parseInt throws NumberFormatException on an empty or decimal string, and
                // the caller's handler catches that exception alongside JSONException.
                yVals1.add(new BarEntry(Integer.parseInt(exeData.getString("cnt_steps")), 0));
                yVals2.add(new BarEntry(Integer.parseInt(exeTarget.getString("count_steps")), 0));

                ((TextView) findViewById(R.id.txtHops)).setText(exeData.getString("cnt_hops"));
                yVals1.add(new BarEntry(Integer.parseInt(exeData.getString("cnt_hops")), 1));
                yVals2.add(new BarEntry(Integer.parseInt(exeTarget.getString("count_hops")), 1));

                ((TextView) findViewById(R.id.txtAerobic)).setText(exeData.getString("cnt_asteps"));
                yVals1.add(new BarEntry(Integer.parseInt(exeData.getString("cnt_asteps")), 2));
                yVals2.add(new BarEntry(Integer.parseInt(exeTarget.getString("count_asteps")), 2));

                ((TextView) findViewById(R.id.txtLaps)).setText(exeData.getString("cnt_laps"));
                yVals1.add(new BarEntry(Integer.parseInt(exeData.getString("cnt_laps")), 3));
                yVals2.add(new BarEntry(Integer.parseInt(exeTarget.getString("count_laps")), 3));

                findViewById(R.id.layout_count).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_reps).setVisibility(View.GONE);
                findViewById(R.id.layout_distance).setVisibility(View.GONE);
                findViewById(R.id.layout_duration).setVisibility(View.GONE);

            } else if (jData.getString("act_target_type").equalsIgnoreCase("duration")) {

                ((TextView) findViewById(R.id.txtDurarionDuration)).setText(hlp.getDuration(exeData.getString("dur_second")));
                xVals.add("Duration (min)");
                // Durations are parsed as floats and truncated toward zero, so "12.7" minutes
                // draws as 12.
                yVals1.add(new BarEntry((int) Float.parseFloat(exeData.getString("dur_minute")), 0));
                yVals2.add(new BarEntry((int) Float.parseFloat(target_dur), 0));

                // Empty calorie strings stay 0. A decimal such as "12.5" makes Long.parseLong
                // throw, which the caller's catch handles.
                long cal_burned = 0;
                long cal_target = 0;

                String cal_b = exeData.getString("cal_burned");
                String cal_t = exeData.getString("cal_target");
                if (cal_b != null && !cal_b.isEmpty()) {
                    cal_burned = Long.parseLong(cal_b);
                }
                if (cal_t != null && !cal_t.isEmpty()) {
                    cal_target = Long.parseLong(cal_t);
                }

                // The calorie text needs burned calories above zero. The Calories bar at index 1
                // also needs a goal above zero; without one, the chart has only the Duration bar.
                // With no burned calories the calorie box is hidden.
                if (cal_burned > 0) {

                    ((TextView) findViewById(R.id.txtCalBurnedCount)).setText(exeData.getString("cal_burned"));
                    ((TextView) findViewById(R.id.txtCalBurnedDuration)).setText(exeData.getString("cal_burned"));

                    if (cal_target > 0) {
                        xVals.add("Calories");
                        yVals1.add(new BarEntry((int) Float.parseFloat(exeData.getString("cal_burned")), 1));
                        yVals2.add(new BarEntry((int) Float.parseFloat(exeData.getString("cal_target")), 1));
                    }
                } else {
                    findViewById(R.id.durationCalorieBox).setVisibility(View.GONE);
                }
                findViewById(R.id.layout_duration).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_count).setVisibility(View.GONE);
                findViewById(R.id.layout_reps).setVisibility(View.GONE);
                findViewById(R.id.layout_distance).setVisibility(View.GONE);

            } else if (jData.getString("act_target_type").equalsIgnoreCase("Distance")) {

                // This branch hides every detail layout and adds no labels or entries, so setData
                // receives empty lists.
                findViewById(R.id.layout_distance).setVisibility(View.GONE);
                findViewById(R.id.layout_reps).setVisibility(View.GONE);
                findViewById(R.id.layout_count).setVisibility(View.GONE);
                findViewById(R.id.layout_duration).setVisibility(View.GONE);

            }

        } else {


            // In kg mode, the result of hlp.lbsToKg goes through Integer.parseInt, so a
            // non-integer string throws. The goal comes from "param_weight" here, but from
            // "param_weight_lbs" in the lbs mode, where values are truncated floats.
            if(unit_wt.equalsIgnoreCase("kg")){
                xVals.add("Weight (kg)");
                ((TextView) findViewById(R.id.txtWeightUnit)).setText("kg");
                ((TextView) findViewById(R.id.txtWeight)).setText(hlp.lbsToKg(exeData.getString("weight")));
                yVals1.add(new BarEntry(Integer.parseInt(hlp.lbsToKg(exeData.getString("weight"))), 0));
                yVals2.add(new BarEntry(Integer.parseInt(hlp.lbsToKg(exeTarget.getString("param_weight"))), 0));

            }else {
                xVals.add("Weight (lbs)");
                ((TextView) findViewById(R.id.txtWeightUnit)).setText("lbs");
                ((TextView) findViewById(R.id.txtWeight)).setText(exeData.getString("weight"));
                yVals1.add(new BarEntry((int) Float.parseFloat(exeData.getString("weight")), 0));
                yVals2.add(new BarEntry((int) Float.parseFloat(exeTarget.getString("param_weight_lbs")), 0));
            }

            // These labels take indexes 1 to 3, after the weight label at 0, matching the entries
            // added below.
            xVals.add("Repetition");
            xVals.add("Sets");
            xVals.add("Rest (sec)");

            ((TextView) findViewById(R.id.txtReps)).setText(exeData.getString("reps"));
            yVals1.add(new BarEntry(Integer.parseInt(exeData.getString("reps")), 1));
            yVals2.add(new BarEntry(Integer.parseInt(exeTarget.getString("param_reps")), 1));

            ((TextView) findViewById(R.id.txtSets)).setText(exeData.getString("sets"));
            yVals1.add(new BarEntry(Integer.parseInt(exeData.getString("sets")), 2));
            yVals2.add(new BarEntry(Integer.parseInt(exeTarget.getString("param_sets")), 2));

            ((TextView) findViewById(R.id.txtRest)).setText(exeData.getString("rest"));
            yVals1.add(new BarEntry(Integer.parseInt(exeData.getString("rest")), 3));

            // A goal rest given as the text "null" or as an empty string becomes "0", so the bar
            // can still be drawn.
            String param_rest = exeTarget.getString("param_rest");
            if (param_rest.equalsIgnoreCase("null") || param_rest.isEmpty()) {
                param_rest = "0";
            }

            yVals2.add(new BarEntry(Integer.parseInt(param_rest), 3));

            ((TextView) findViewById(R.id.txtDurationReps)).setText(exeData.getString("dur_minute"));

            ((TextView) findViewById(R.id.txtDurationReps)).setText(hlp.getDuration(exeData.getString("dur_second")));

            // Only the repetitions layout stays visible for this type.
            findViewById(R.id.layout_reps).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_count).setVisibility(View.GONE);
            findViewById(R.id.layout_distance).setVisibility(View.GONE);
            findViewById(R.id.layout_duration).setVisibility(View.GONE);

        }

        // Every branch has added the same number of entries to both lists, so each label gets one
        // achieved bar and one goal bar.
        setData(xVals, yVals1, yVals2);

        // The delete button is shown only when the server sent "delete" equal to "1".
        if(allowdelete.equalsIgnoreCase("1")){
           findViewById(R.id.deleteContainer).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.deleteContainer).setVisibility(View.GONE);
        }

    }

    private void setData(ArrayList<String> xVals, ArrayList<BarEntry> yVals1, ArrayList<BarEntry> yVals2) {

        // Achievement is drawn green and Goal blue, each with 8% spacing between bars. BarData
        // pairs the labels with both datasets, so bars that share an x index are grouped together.
        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "Achievement");
        set1.setBarSpacePercent(8f);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarDataSet set2;
        set2 = new BarDataSet(yVals2, "Goal");
        set2.setBarSpacePercent(8f);

        set1.setColor(ContextCompat.getColor(getApplicationContext(), R.color.greenLight));
        set2.setColor(ContextCompat.getColor(getApplicationContext(), R.color.blue_new));

        dataSets.add(set2);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(8f);

        mChart.setData(data);
    }

    //Reload Content
    public void reloadContent(View v) {
        // Restores the data container before sending the request again; the loader then covers it
        // until the response arrives.
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);

        initServerData();
    }

    //Show Reload
    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    public void updateImages() {
        // Uses "Pictures" above one image and "Picture" otherwise. With zero images the count is
        // hidden and the no-image text shown instead.
        if (act_images_bitmap.size() > 1) {
            txtImageCount.setText("(" + act_images_bitmap.size() + " Pictures)");
        } else {
            txtImageCount.setText("(" + act_images_bitmap.size() + " Picture)");
        }


        if (act_images_bitmap.size() == 0) {
            txtImageCount.setVisibility(View.GONE);
            txtNoimage.setVisibility(View.VISIBLE);
        }

        // A new adapter is set on each call, and it reads act_images_bitmap directly rather than a
        // copy.
        imageGrid.setAdapter(new CustomAdapter(this));
    }

    /**
     * Grid adapter over act_images_bitmap; the number of cells is the list size, and each cell
     * shows the bitmap at its own position.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater = null;

        public CustomAdapter(Context activity_details) {
            context = activity_details;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return act_images_bitmap.size();
        }

        /**
         * Returns the position itself, not the bitmap; the id is the position as well.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView; the holder is not kept on
            // the row.
            Holder holder = new Holder();
            final View rowView;
            rowView = inflater.inflate(R.layout.list_gallery_view_small, null);

            holder.img = (ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img.setImageBitmap(act_images_bitmap.get(position));
            // The width and height come from the quarter-screen width; for example, 270 gives an
            // image of 260 by 255 px.
            holder.img.setLayoutParams(new LinearLayout.LayoutParams(width - 10, width - 15));

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // The position is captured as final, so each row opens its own image.
                    showImage(position);
                }
            });
            return rowView;
        }

        public class Holder {
            ImageView img;
        }
    }

    public void showImage(int position) {


        // The intent is built first and carries only the file path, not the bitmap.
        Intent intent = new Intent(ActivityDetailsActivity.this, ImageViewer.class);
        String filename = getFilename();
        try {
            // The bitmap is written as PNG even though the file is named view.jpg. Every tap
            // writes to the same path, so the viewer always reads whichever image was tapped last.
            // If the write fails, the viewer is not started.
            FileOutputStream out = new FileOutputStream(filename);
            act_images_bitmap.get(position).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        intent.putExtra("BitmapImage", filename);
        Log.e("Show Image", "Full Mode");
        startActivity(intent);
    }

    public String getFilename() {
        // Uses the "tulasi/Images" directory under external storage, creating it if it is missing.
        // If it cannot be created, opening the file in showImage throws and the viewer is not
        // started.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "tulasi/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name never changes, so each call returns the same path.
        return file.getAbsolutePath() + "/" + "view.jpg";
    }


    public void deleteActivity(View v){
        // Asks for confirmation; only "Delete" goes on to deleteActivityFinal, and "Cancel" just
        // closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityDetailsActivity.this,R.style.confirmdialog);
        // Setting Dialog Title
        alertDialog.setTitle("Delete Activity");
        // Setting Dialog Message
        alertDialog.setMessage("Are you sure you want to delete this activity?");
        // On pressing Delete button
        alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                deleteActivityFinal();
            }
        });
        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    public void deleteActivityFinal() {
        // Sends the same device fields, id and type as the load request, plus gpstype "ngps".
        final String id = this.global_id;
        final String type = this.global_type;

        this.hlp.showLoader("Please wait...");

        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", this.hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", this.sto.getValueString("reg_id"));

        Log.e("ID", id);
        Log.e("TYPE", type);

        req_data.put("id", id);
        req_data.put("type", type);
        req_data.put("gpstype", "ngps");

        //Pass Server URL Here
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_NONGPS_DELETE, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                // The response body is not inspected: any reply that reaches processFinish returns
                // result code 200 to the calling screen and closes this one.
                hlp.hideLoader();


                Intent intent = new Intent();
                setResult(200,intent);
                finish();

            }

            @Override
            public void processFailed(int responseCode, String output) {
                //Invalid Response
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                // On failure the loader is hidden and the screen stays open, and only a log line
                // records the failure.
                hlp.hideLoader();
            }
        });
        requestHttp.execute();
    }

}
