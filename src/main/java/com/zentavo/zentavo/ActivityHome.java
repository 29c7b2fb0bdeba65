/*
 * Shows the user's current workout plan and a weekly bar chart of distance, duration or calories,
 * and lets the user change, unfollow or upgrade the plan or edit its end date. getWorkoutData
 * fetches the plan status, fills the plan block and stores the end date in the day, month and year
 * fields, which the date picker and updateDates later read. createChart fetches the 4, 12, 26 and
 * 52 week series for the selected tab into jArr1 to jArr4 and draws the one that matches weeks.
 * The period buttons redraw from those cached arrays without a request, while a tab change fetches
 * again. Editing the end date runs openEditDatePopoup, then addListenerOnEnd and its listener,
 * which fill end_date, then updateDates and saveDates; every server call hides its loader on both
 * finish and failure.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;
import appconfig.APP;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.zentavo.zentavo.helper.MyAxisValueFormatter;
import com.zentavo.zentavo.helper.MyXAxisValueFormatter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityHome extends AppCompatActivity {

    TLHelper hlp;
    /**
     * Created in onCreate; holds the persisted strings this screen reads and writes, such as
     * reg_id, UNIT, noti_count and featured_status.
     */
    private TLStorage sto;
    public Context mContext;
    String act_from;

    /**
     * Plan id taken from the status response's "wt_id". It is sent as wt_id when unfollowing,
     * saving dates and opening the plan screens, and as curr_wo_id when upgrading. It stays empty
     * until a status response with a plan arrives.
     */
    String curr_self_wt_id = "";
    String curr_self_wt_name = "";
    /**
     * Set only in the "metric" and "self" branches of the status response; it is null before
     * either branch runs.
     */
    String wt_type;

    /**
     * Taken from "wt_source_id" of a self plan; upgradePlan sends it as wo_id.
     */
    String wt_ref_id = "";

    MenuItem mn_home;
    MenuItem mn_notification;
    /**
     * Badge text view inside the notification action view; assigned in onCreateOptionsMenu.
     */
    TextView noti_count;
    private BroadcastReceiver broadcastReceiver;

    private View global_view;
    /**
     * The period button that is currently selected. It starts as the 4-week button, and
     * allTabSetting clears its background before another button is selected.
     */
    View current_view;

    /**
     * The saved end date, parsed from the status response's "edate" and replaced by saveDates
     * after a successful save. month is zero-based, as Calendar uses. These fields stay null until
     * the status response sets them.
     */
    Integer day;
    Integer month;
    Integer year;

    TextView txtTitle,goal_duration;
    TextView txtValidity,txtWorkoutTitle,txtActivityType;
    TextView txtPreTitle,txtPreValidity;
    LinearLayout workoutBlock,templateBlock;

    String act_type;
    Button  btnUpgrade;
    RelativeLayout upgradeLayout;
    LinearLayout selfEditLayout;

    String plan_source;

    EditText txtEndDate;

    /**
     * Holds the date picked in the current edit; initCalendarData resets it to the current time.
     */
    Calendar endCalendar;
    /**
     * The picked date as year-month-day, with a 1-based month and no padding. It is empty when
     * nothing has been picked, after Cancel, and after a successful save.
     */
    String end_date = "";
    /**
     * Display text of the end date from the status response; the edit popup shows it until a save
     * in this activity has set updated_edate.
     */
    String edate = "";
    String updated_edate = "";
    /**
     * Selected period as a string: "4", "12", "26" or "52". It picks which cached array is drawn
     * and which zoom updateGraph applies.
     */
    String weeks="4";
    /**
     * Read from storage on each onCreate. A case-insensitive "Km" makes the distance tab plot
     * dist_km; any other value plots dist_mile.
     */
    static String unit;

    /**
     * Cached chart series for 4, 12, 26 and 52 weeks, in order through jArr4. They are replaced
     * together by each createChart response.
     */
    JSONArray jArr1;
    JSONArray jArr2;
    JSONArray jArr3;
    JSONArray jArr4;

    /**
     * Starting with empty arrays means a period button tapped before the first chart response
     * draws an empty chart, not a null array.
     */
    public ActivityHome(){
        super();
        jArr1 = new JSONArray();
        jArr2 = new JSONArray();
        jArr3 = new JSONArray();
        jArr4 = new JSONArray();

    }
    /**
     * Selected tab index: 0 is distance, 1 is duration, and anything else is calories. createChart
     * uses it to choose the URL and updateGraph uses it to choose the plotted field.
     */
    public int activetab =0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getSupportActionBar();
        // The subtitle is an HTML string from APP, rendered through Html.fromHtml.
        getSupportActionBar().setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));

        mContext = this;
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        // Read once per activity creation; a unit change made while this screen is alive shows
        // only after it is recreated.
        unit = sto.getValueString("UNIT");

        // Marks this screen's footer item as selected.
        findViewById(R.id.footer_activities).setBackgroundResource(R.drawable.menu_selected);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        txtActivityType = (TextView) findViewById(R.id.txtActivityType);
        txtValidity = (TextView) findViewById(R.id.txtValidity);
        txtPreValidity = (TextView) findViewById(R.id.txtPreValidity);
        txtPreTitle = (TextView) findViewById(R.id.txtPreTitle);
        txtWorkoutTitle = (TextView) findViewById(R.id.txtWorkoutTitle);
        workoutBlock = (LinearLayout) findViewById(R.id.workoutBlock);
        templateBlock = (LinearLayout) findViewById(R.id.templateBlock);
        selfEditLayout = (LinearLayout) findViewById(R.id.selfEditLayout);
        upgradeLayout = (RelativeLayout) findViewById(R.id.upgradeLayout);
        btnUpgrade = (Button) findViewById(R.id.btnUpgrade);

        // When a broadcast with the NCOUNT action arrives, the badge is redrawn from the stored
        // count.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        global_view = (ViewGroup) getWindow().getDecorView();
        // The 4-week button starts selected to match the default weeks of "4", and it is made
        // unclickable so it cannot be selected again.
        current_view = findViewById(R.id.btn1month);
        current_view.setClickable(false);

        // The plan status request starts here, but the first chart request starts in
        // onCreateOptionsMenu.
        getWorkoutData();
        initCalendarData();

        TabLayout tabLayout = (TabLayout) findViewById(R.id.txtTabs);

            // Selecting a tab stores its index and fetches again for the current period.
            // Reselecting the same tab does nothing, so it sends no request.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                activetab  =tab.getPosition();
                createChart(weeks);

            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    public void checkTab(View v)
    {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        // Replaces the menu icon with the badge layout; taps on that view reach the click listener
        // set below.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        // Draws the badge as soon as it exists, because broadcasts that arrived before this point
        // were ignored.
        updateNotiCount();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the stored count to "0" first makes updateNotiCount hide the badge
                // before the notification screen opens.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                startActivity( new Intent(ActivityHome.this, ActivityNotification.class));
            }
        });
        // First chart load. It runs every time the options menu is created, and each run sends a
        // request for the current tab and period.
        createChart(weeks);
        return true;
    }


    @Override
    protected void onDestroy() {
        // Unregistering here stops the receiver registered in onCreate from outliving this
        // activity.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The closing animation must be set after super.onBackPressed starts finishing the
        // activity.
        overridePendingTransition(R.anim.activityclose, R.anim.activityclose2);
    }

    /**
     * The badge is hidden only when the stored count is exactly "0". noti_count is null until the
     * options menu is created, so a broadcast that arrives earlier is ignored here; the badge is
     * refreshed when the menu is created.
     */
    private void updateNotiCount()
    {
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

            if (id == R.id.action_notification) {
            hlp.showToast("Notification");
        }else if(id == R.id.action_home){
            Intent i = new Intent(mContext, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }else{
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Posts the device id and reg_id. It hides mainContainer behind the loader until the response
     * arrives, then fills the plan or template block according to the response's "type".
     */
    public void getWorkoutData()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));

        showLoader();
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_WORKOUT_STATUS, params, new TLHTTPCallback() {
            public void processFinish(String output) {
                hideLoader();
                Log.e("Output Data", output);

                try {
                    JSONObject wt = new JSONObject(output);

                    // Resetting the upgrade banner and plan_source before each parse means a
                    // reload starts with the banner hidden and an empty source.
                    upgradeLayout.setVisibility(View.GONE);
                    plan_source = "";
                    // A "na" type shows only the template block and hides the previous-plan lines;
                    // no other response field is read.
                    if (wt.getString("type").toString().equalsIgnoreCase("na")) {
                        templateBlock.setVisibility(View.VISIBLE);
                        workoutBlock.setVisibility(View.GONE);
                        txtPreTitle.setVisibility(View.GONE);
                        txtPreValidity.setVisibility(View.GONE);


                    } else {
                        workoutBlock.setVisibility(View.VISIBLE);
                        templateBlock.setVisibility(View.GONE);
                        txtTitle.setText("Current Plan: " + wt.getString("plan"));
                        curr_self_wt_name = wt.getString("plan");
                        curr_self_wt_id = wt.getString("wt_id");

                        txtValidity.setText("Valid Till: " + wt.getString("end_date"));
                        edate = wt.getString("end_date");

                        // "edate" is split on underscores into day, month and year. For example,
                        // "5_3_2024" gives day 5, month 2 (zero-based) and year 2024.
                        String[] date_parts = wt.getString("edate").split("_");

                        day = Integer.parseInt(date_parts[0]);
                        month = Integer.parseInt(date_parts[1]) - 1;
                        year = Integer.parseInt(date_parts[2]);


                        // The raw type is persisted under "act_from" whichever branch follows.
                        sto.setValueString("act_from", wt.getString("type"));
                        // A metric plan shows its coach, and the self-edit controls become
                        // INVISIBLE, so they still keep their space.
                        if (wt.getString("type").equalsIgnoreCase("metric")) {
                            wt_type = "metric";
                            plan_source = wt.getString("coach");
                            txtActivityType.setText("*Plan By Coach: " + wt.getString("coach"));

                            txtWorkoutTitle.setText("Trainer-Customized* Workout");
                            selfEditLayout.setVisibility(View.INVISIBLE);
                        } else if (wt.getString("type").equalsIgnoreCase("self")) {
                            wt_type = "self";
                            plan_source = "As per CDC Pysical Activity guidelines";

                            selfEditLayout.setVisibility(View.VISIBLE);
                            wt_ref_id = wt.getString("wt_source_id");


                            if(wt.getString("update_status").equalsIgnoreCase("1")) {
                                upgradeLayout.setVisibility(View.VISIBLE);
                            }else{
                                upgradeLayout.setVisibility(View.GONE);
                            }

                        } else {

                            // Any other type hides the plan block that was just filled, and shows
                            // the previous plan only when "pre_plan_status" is "1".
                            workoutBlock.setVisibility(View.GONE);
                            if (wt.getString("pre_plan_status").equalsIgnoreCase("1")) {
                                txtPreTitle.setText("Previous Plan: " + wt.getString("pre_plan"));
                                txtPreValidity.setText("Expired on: " + wt.getString("pre_end_date"));
                                txtPreTitle.setVisibility(View.VISIBLE);
                                txtPreValidity.setVisibility(View.VISIBLE);
                            } else {
                                txtPreTitle.setVisibility(View.GONE);
                                txtPreValidity.setVisibility(View.GONE);
                            }

                            txtWorkoutTitle.setText("Self* Plan");
                            txtActivityType.setText("*As per CDC Pysical Activity guidelines");

                        }
                    }

                } catch (JSONException e1) {
                    // A missing key is only logged; views changed before the failing getString
                    // keep their new state.
                    Log.e("JSON Failed", e1.getMessage());
                    e1.printStackTrace();
                }
            }

            public void processFailed(int ret, String output) {
                // On failure the data container is swapped for the reload view, which
                // reloadContent later reverses.
                showReload();
                hideLoader();
                Log.e("Response Failed", Integer.toString(ret) + " - " + output);
            }
        });
        requestHttp.execute();
    }

    /**
     * Restores the data container and repeats the status request.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getWorkoutData();
    }

    public void gotoWorkoutTemplate(View v) {
        // Only a stored featured_status of "1" opens the template list; any other value opens the
        // other screen.
        if(sto.getValueString("featured_status").equalsIgnoreCase("1")) {
            Intent intent = new Intent(this, ActivityTemplateActivity.class);
            startActivity(intent);
        }else{

            Intent intent = new Intent(this, ActivityTulasiCurrency.class);
            startActivity(intent);
        }
    }

    public void getRandomActivity(View v){
        Intent i = new Intent(mContext,ActivityRandomMain.class);
        startActivity(i);
    }


    public void gotoWorkout(View v) {
        Intent intent = new Intent(this, ActivityActivity.class);
        // Passes an empty id if the status response has not yet supplied one.
        intent.putExtra("wt_id", curr_self_wt_id);
        startActivity(intent);
    }

    public void gotoWeeklySchedule(View v) {

        Intent i = new Intent(mContext, ActivityWeeklySchedule.class);
        i.putExtra("curr_wt_name", curr_self_wt_name);
        i.putExtra("wt_id", curr_self_wt_id);
        // wt_type and plan_source come from the last status response; wt_type is null if no metric
        // or self plan was seen.
        i.putExtra("wt_type", wt_type);
        i.putExtra("plan_source", plan_source);
        startActivity(i);

    }

    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    // Plan options menu (change plan / unfollow)
    public void showFilterPopup(View v) {
        // Change plan passes the current plan name and id as curr_wt_name and curr_wt_id. Unfollow
        // goes through a confirmation dialog first.
        PopupMenu popup = new PopupMenu(ActivityHome.this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.activity_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.menu_change_plan:
                        Intent i = new Intent(mContext, ActivityTemplateActivity.class);
                        i.putExtra("curr_wt_name", curr_self_wt_name);
                        i.putExtra("curr_wt_id", curr_self_wt_id);
                        startActivity(i);
                        return true;
                    case R.id.menu_unfollow:
                        unfollowPlan();
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    // Unfollow Workout Plan
    private void unfollowPlan() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityHome.this);
        alertDialogBuilder.setTitle("Unfollow Workout Plan");
        alertDialogBuilder.setMessage("Are you sure, You want to unfollow current Workout Plan");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Only Yes sends the unfollow request; No just closes the dialog.
                saveUnfollowStatus();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    // Send unfollow request to server
    public void saveUnfollowStatus() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("wt_id", curr_self_wt_id);
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_WORKOUT_UNFOLLOW, params, new TLHTTPCallback() {
            public void processFinish(String output) {
                hlp.hideLoader();
                Log.e("Output Data", output);
                hlp.showToast("Workout Plan has been unfollowed");
                getWorkoutData();
            }

            public void processFailed(int ret, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(ret) + " - " + output);
            }
        });
        requestHttp.execute();
    }

    //Open End Date Edit Popup (the self plan's "Edit End Date" link)
    public void openEditDatePopoup(View view) {
        AlertDialog.Builder date_popup = new AlertDialog.Builder(ActivityHome.this);
        date_popup.setTitle("Edit End Date");
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.workout_date_edit, null);
        date_popup.setView(v);
        txtEndDate = (EditText) v.findViewById(R.id.txtEndDate);

        // updated_edate is set only by a successful save in this activity, so it takes precedence
        // over the status text in edate.
        if (!updated_edate.isEmpty() && !updated_edate.equalsIgnoreCase("")) {
            txtEndDate.setText(updated_edate);

        } else {
            txtEndDate.setText(edate);

        }

        // This empty listener makes the dialog create the button; its real handler is attached
        // after show().
        date_popup.setPositiveButton("Update Date", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        date_popup.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel discards the pick and resets endCalendar to now, so the next picker opens
                // at the saved date.
                end_date = "";
                initCalendarData();
                dialog.dismiss();
            }
        });
        final AlertDialog date_popup1 = date_popup.create();
        date_popup1.show();
        // The positive button's handler is replaced after show(). updateDates starts the request,
        // which completes after the dialog has been dismissed.
        date_popup1.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDates();
                date_popup1.dismiss();
            }
        });

    }

    void initCalendarData() {
        // Resets endCalendar to the current date and time.
        endCalendar = Calendar.getInstance();
        int year = endCalendar.get(Calendar.YEAR);
        int month = endCalendar.get(Calendar.MONTH);
        int day = endCalendar.get(Calendar.DAY_OF_MONTH);

    }

    //Date Picker Code
    private DatePickerDialog.OnDateSetListener endDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int myear, int monthOfYear, int dayOfMonth) {

            endCalendar.set(myear, monthOfYear, dayOfMonth);
            // The display text is the name from hlp.getMonthName for the zero-based month, then
            // the day, " , " and the year.
            String edate = hlp.getMonthName(endCalendar.get(Calendar.MONTH)) + " " + Integer.toString(endCalendar.get(Calendar.DAY_OF_MONTH)) + " , " + Integer.toString(endCalendar.get(Calendar.YEAR));

            // For example, year 2024, monthOfYear 2 and day 5 give "2024-3-5": the month is
            // shifted to 1-based and no field is padded.
            end_date = String.valueOf(myear) + "-" + String.valueOf(monthOfYear+1) + "-" + String.valueOf(dayOfMonth);
            txtEndDate.setText(edate);
        }
    };

    public void addListenerOnEnd(View v) {
        Calendar now = Calendar.getInstance();

        final DatePickerDialog dpd;
        // Once a date has been picked in this edit, the picker reopens at that pick; otherwise it
        // opens at the saved day, month and year.
        if (!end_date.equalsIgnoreCase("") && !end_date.isEmpty()) {
            dpd = DatePickerDialog.newInstance(
                    endDatePickerListener,
                    endCalendar.get(Calendar.YEAR),
                    endCalendar.get(Calendar.MONTH),
                    endCalendar.get(Calendar.DAY_OF_MONTH)
            );
        } else {
            dpd = DatePickerDialog.newInstance(
                    endDatePickerListener,
                    year,        // Initial year selection
                    month,       // Initial month selection
                    day    // Inital day selection
            );
        }


        dpd.setThemeDark(true);
        // Dates before today cannot be selected.
        dpd.setMinDate(now);
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    //Update Date OnServer
    public void updateDates() {
        // This rebuilds the current end date in the same y-M-d form, without zero padding, that
        // onDateSet writes to end_date. That lets a string comparison detect an unchanged pick;
        // for example, 2024-3-5 equals 2024-3-5. If no date was picked, end_date is empty and no
        // request is sent.
        String old_date = year + "-" + String.valueOf(month + 1) + "-" + day;
        if (old_date.equalsIgnoreCase(end_date) || end_date.isEmpty()) {
            hlp.showToast("Workout Date has been updated");
            return;
        } else {

            // The request carries the new end_date together with the plan id and the device and
            // registration identifiers.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("device_id", hlp.getDeviceID());
            params.put("device_type", "A");
            params.put("reg_id", sto.getValueString("reg_id"));
            params.put("wt_id", curr_self_wt_id);
            params.put("end_date", end_date);

            saveDates(params);

        }

    }

    //Update Date OnServer
    public void saveDates(HashMap<String, String> params) {
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_WORKOUT_DATE_SAVE, params, new TLHTTPCallback() {
            public void processFinish(String output) {
                hlp.hideLoader();
                Log.e("Output Data", output);

                hlp.showToast("Workout Date has been updated");
                // The displayed text is kept so the next popup shows it instead of the older
                // status text.
                updated_edate = txtEndDate.getText().toString();
                txtValidity.setText("Valid Till: " + txtEndDate.getText().toString());
                // end_date is in year-month-day form, so "2024-3-5" gives year 2024, month 2 and
                // day 5: the same zero-based form that getWorkoutData writes.
                String[] date_parts = end_date.split("-");

                day = Integer.parseInt(date_parts[2]);
                month = Integer.parseInt(date_parts[1]) - 1;
                year = Integer.parseInt(date_parts[0]);

                // Clearing end_date makes the next date picker open at the newly saved day, month
                // and year fields instead of at endCalendar.
                end_date = "";

            }

            public void processFailed(int ret, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(ret) + " - " + output);
            }
        });
        requestHttp.execute();
    }

    /**
     * Asks for confirmation; only YES calls upgradePlan.
     */
    public void upgradePlanProcess(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityHome.this);
        alertDialog.setTitle("Confirm Upgrade");
        alertDialog.setMessage("Are you sure to Upgrade this Plan?");
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                upgradePlan();
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    public void upgradePlan() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        // wo_id is the self plan's source id and curr_wo_id is the current plan id, both taken
        // from the last status response.
        params.put("wo_id", wt_ref_id);
        params.put("curr_wo_id", curr_self_wt_id);


        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_WORKOUT_TEMPLATE_UPGRADE, params, new TLHTTPCallback() {
            public void processFinish(String output) {
                Log.e("Output", output);

                // The loader is hidden before parsing, so a response that is not JSON still clears
                // it.
                hlp.hideLoader();
                try {
                    // Only a response with status "1" counts as success and hides the banner.
                    JSONObject resp = new JSONObject(output);
                    if (resp.getString("status").equalsIgnoreCase("1")) {
                        hlp.showToast("Trainer-Designed Workout Plan Upgraded Successfully");
                        upgradeLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e1) {
                    Log.e("JSON Failed", output);
                    e1.printStackTrace();
                }
            }

            public void processFailed(int ret, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(ret) + " - " + output);
            }
        });
        requestHttp.execute();
    }


    public void gotoActivities(View v){
    }


    public void gotoSettings(View v) {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        // Passing 0 and 0 turns off the transition animation when moving between footer screens.
        overridePendingTransition(0, 0);
    }

    public void gotoActivityLog(View v){

        Intent i = new Intent(this, SavedActivity.class);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    public void gotoInviteAlly(View v){
        startActivity(new Intent(this, ActivityInviteAlly.class));
        overridePendingTransition(0, 0);
    }

    /**
     * The weeks parameter shadows the field, and the callback uses the value passed in. The
     * response replaces all four cached arrays, and only the one matching weeks is drawn; a value
     * other than the four periods caches the arrays but draws nothing.
     */
    public void createChart(String weeks){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("weeks",weeks);

        hlp.showLoader("Please Wait...");

        String url = "";
        // Tab 0 uses the distance URL, tab 1 the duration URL, and any other index the calories
        // URL.
        if(activetab == 0)
        {
            url = API.URL_GET_DISTANCE_IMP;

        }else if(activetab ==1){
            url = API.URL_GET_DURATION_IMP;
        }else{
            url = API.URL_GET_CALORIES_IMP;
        }
        TLHTTPRequest requestHttp = new TLHTTPRequest(url, params, new TLHTTPCallback() {
            public void processFinish(String output) {
                Log.e("Output", output);

                hlp.hideLoader();
                try {
                    JSONObject jObj =new JSONObject(output);
                     // All four keys are required. If one is missing, getJSONArray throws, the
                     // arrays assigned before it keep their new values and the rest keep their old
                     // ones.
                     jArr1 = jObj.getJSONArray("data1");
                     jArr2 = jObj.getJSONArray("data2");
                     jArr3 = jObj.getJSONArray("data3");
                     jArr4 = jObj.getJSONArray("data4");


                    if(weeks.equalsIgnoreCase("4")) {
                        updateGraph(jArr1);
                    }else if(weeks.equalsIgnoreCase("12")) {
                        updateGraph(jArr2);
                    }else if(weeks.equalsIgnoreCase("26")) {
                        updateGraph(jArr3);
                    }else if(weeks.equalsIgnoreCase("52")) {
                        updateGraph(jArr4);
                    }


                } catch (JSONException e1) {
                    Log.e("JSON Failed", output);
                    e1.printStackTrace();
                }
            }

            public void processFailed(int ret, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(ret) + " - " + output);
            }
        });
        requestHttp.execute();

    }

    /**
     * Builds one bar per element: labels "Wk 1", "Wk 2" and so on, a color from "max_value", and a
     * value from the field that activetab selects. The zoom comes from the weeks field, not from
     * the array passed in.
     */
    public void updateGraph(JSONArray jArr) throws JSONException {

        ArrayList<String> xAxis = new ArrayList<String>();
        ArrayList<BarEntry> valueSet1 = new ArrayList<>();

        BarChart chart = (BarChart) findViewById(R.id.chart);
        YAxis leftAxis = chart.getAxisLeft();
        XAxis xAxiss = chart.getXAxis();
        // One color per element, matched to the bar entries by index i.
        int[] color = new int[jArr.length()];


        for (int i = 0; i < jArr.length(); i++) {
            JSONObject jo = jArr.getJSONObject(i);
            xAxis.add("Wk " + (i +1));
            // An element whose "max_value" is "1" gets the first color; every other element gets
            // the second.
            if(jo.getString("max_value").equalsIgnoreCase("1")){
                color[i] = Color.rgb(43, 165, 54);
            }else{
                color[i] = Color.rgb(50, 143, 234);
            }

            if(activetab ==0) {
                if(unit.equalsIgnoreCase("Km")) {
                    float dist_km = Float.parseFloat(jo.getString("dist_km"));
                    BarEntry v1e1 = new BarEntry(dist_km, i,"dtfs");
                    valueSet1.add(v1e1);
                    // The same axis suffix is set again on every iteration; with an empty array no
                    // formatter is set in this call.
                    leftAxis.setValueFormatter(new MyAxisValueFormatter("km"));
                }else{
                    float dist_mile = Float.parseFloat(jo.getString("dist_mile"));
                    BarEntry v1e1 = new BarEntry(dist_mile, i,"hjh");
                    valueSet1.add(v1e1);
                    leftAxis.setValueFormatter(new MyAxisValueFormatter("mile"));
                }
            }

            if(activetab ==1) {
                float minutes = Float.parseFloat(jo.getString("minute"));
                BarEntry v1e1 = new BarEntry(minutes, i);
                leftAxis.setValueFormatter(new MyAxisValueFormatter("min"));
                valueSet1.add(v1e1);
            }

            if(activetab ==2) {
                float calories = Float.parseFloat(jo.getString("calories"));
                leftAxis.setValueFormatter(new MyAxisValueFormatter("cal"));
                BarEntry v1e1 = new BarEntry(calories, i);
                valueSet1.add(v1e1);
            }




        }



        // The data set label is empty because the legend is turned off below.
        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "");
        barDataSet1.setValueFormatter(new MyXAxisValueFormatter());
        barDataSet1.setColors(color);
        barDataSet1.setHighlightEnabled(false);
        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet1);

        // The x labels are matched to the entries by the index i passed to each BarEntry.
        BarData data = new BarData(xAxis, dataSets);
        chart.setData(data);
        chart.setDescription("");
        chart.animateXY(1000, 1000);
        // zoomOut clears the zoom left by a previous draw before the zoom for this period is
        // applied.
        chart.zoomOut();
        chart.zoom(0f,0f,0f,0f);
        
        // For example, 4 elements give 0, 12 give 1.5, 26 give 3.25 and 52 give 6.5; only the
        // period branch matching weeks uses it.
        float zoom_level = getZoomLevel(jArr.length());
        if(weeks.equalsIgnoreCase("4")) {
            chart.zoom(zoom_level, 0f, 1000f, 0f);
        }

        if(weeks.equalsIgnoreCase("12")) {
            chart.zoom(zoom_level, 0f, 2000f, 0f);
        }

        if(weeks.equalsIgnoreCase("26")) {
            chart.zoom(zoom_level, 0f, 3000f, 0f);
        }

        if(weeks.equalsIgnoreCase("52")) {
            chart.zoom(zoom_level, 0f, 6000f, 0f);
        }



        chart.getLegend().setEnabled(false);
        xAxiss.setTextSize(10f);
        xAxiss.setAvoidFirstLastClipping(true);
        xAxiss.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.invalidate();

    }

    /**
     * Returns 0 for 4 or fewer weeks; otherwise it returns 1.5 times the week count divided by 12,
     * for example 1.5 for 12 weeks.
     */
    private float getZoomLevel(int wk)
    {
        float zoom_factor =0;
        if(wk > 4) {
            zoom_factor = (1.5f * (float) wk) / 12;
        }

        return zoom_factor;
    }
    /**
     * Clears the previous selection, makes all four period buttons clickable again and then
     * disables the tapped one, so a selected period cannot be tapped again. It also hides the
     * border that only the year button shows.
     */
    private void allTabSetting(View v)
    {
        current_view.setBackgroundResource(0);
        findViewById(R.id.btn1month).setClickable(true);
        findViewById(R.id.btn3month).setClickable(true);
        findViewById(R.id.btn6month).setClickable(true);
        findViewById(R.id.btnyear).setClickable(true);
        v.setClickable(false);
        findViewById(R.id.lastBorder).setVisibility(View.GONE);
    }

    /**
     * Selects the 4-week period and redraws from the cached array without a request; the end
     * buttons use a rounded drawable, while the middle ones use a flat color.
     */
    public void month1Click(View v){
        allTabSetting(v);
        v.setBackgroundResource(R.drawable.rounded_green);
        current_view = v;
        weeks = "4";
        try{
            updateGraph(jArr1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the 12-week period with a flat background color and redraws from jArr2.
     */
    public void month3Click(View v){
        allTabSetting(v);
        v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_box));
        current_view = v;
        weeks = "12";
        try{
            updateGraph(jArr2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the 26-week period and redraws from jArr3.
     */
    public void month6Click(View v){
        allTabSetting(v);
        v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_box));
        current_view = v;
        weeks = "26";
        try{
            updateGraph(jArr3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void yearClick(View v){
        allTabSetting(v);
        // The border is shown again after allTabSetting hides it, so it appears only while the
        // year button is selected.
        findViewById(R.id.lastBorder).setVisibility(View.VISIBLE);
        v.setBackgroundResource(R.drawable.rounded_green);
        current_view = v;
        weeks = "52";
        try{
            updateGraph(jArr4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
