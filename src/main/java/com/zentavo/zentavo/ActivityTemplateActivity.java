/*
 * Lets the user pick a workout template from a server list, preview its seven-day content, choose
 * start and end dates, and post the plan to the server. onCreate reads optional extras naming the
 * current template and calls getWorkoutList. The list response fills three parallel arrays that
 * back the spinner, and picking a row calls getWorkoutContent, which builds the summary text and
 * the day list through createListView and ItemAdapter. The add button opens a dates dialog whose
 * pickers fill start_date and end_date, and ValidateDates sends those fields with wt_id to
 * addWorkoutData. A notification badge in the action bar shows the count stored under "noti_count"
 * and refreshes whenever the "com.zentavo.zentavo.NCOUNT" broadcast arrives.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.TLTemplateActivityList;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * Screen state sits in fields shared by the network callbacks, the spinner listener and the date
 * dialogs, so wt_id, start_date and end_date hold whatever the latest selection or date pick left
 * in them when a request is built.
 */
public class ActivityTemplateActivity extends AppCompatActivity {

    MenuItem mn_home;
    MenuItem mn_notification;
    /**
     * Badge text view inside the notification action view; stays null until onCreateOptionsMenu
     * runs, which is why updateNotiCount checks it first.
     */
    TextView noti_count;
    public Context mContext;
    /**
     * Local key-value store read for "noti_count" (badge) and "reg_id" (sent with every request).
     */
    private TLStorage sto;

    /**
     * Parallel arrays indexed by spinner position, rebuilt from each list response; slot 0 is
     * always the placeholder entry.
     */
    String workOutNames[];
    String workOutIDs[];
    String workOutCDCLevel[];
    Spinner workout_template;
    LinearLayout workout_content;
    LinearLayout workout_nocontent;
    LinearLayout lbl_dbd;
    TextView txtTotalDuration;
    TextView txtdbdLabel;
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    /**
     * Id of the template chosen in the spinner, sent as "wo_id" when saving; reset to an empty
     * string when the placeholder row is selected.
     */
    private String wt_id;
    /**
     * Chosen start date as year-month-day with a 1-based month and no zero padding; an empty
     * string means no date has been picked.
     */
    private String start_date;
    private String end_date;
    private String wt_ref_id;
    LinearLayout workoutLayout;

    TextView txtWorkoutTitle;
    TextView txtNoData;
    /**
     * Template the user is already on, taken from the extras; it is sent with the list request and
     * left out of the spinner rows.
     */
    private String curr_wt_id;
    private String curr_wt_name;

    TLHelper hlp;

    View layout;
    /**
     * Both point at the fields of the most recently built dates dialog, because
     * initiatePopupWindow rebinds them each time it runs.
     */
    EditText txtEndDate;
    EditText txtStartDate;
    /**
     * Hold the picked dates; startCalendar also sets the minimum date allowed in both pickers.
     */
    Calendar startCalendar;
    Calendar endCalendar;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it only refreshes the
     * badge while the activity exists.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_template);
        ActionBar ab = getSupportActionBar();

        mContext = this;
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        // Start every id and date as an empty string so the comparisons in getWorkoutList and the
        // empty checks in ValidateDates have a value even when the activity opens without extras.
        wt_ref_id = "";
        end_date = "";
        start_date = "";
        wt_id = "";
        curr_wt_name = "";
        curr_wt_id = "";

        workout_template = (Spinner) findViewById(R.id.workout_template);
        workout_content = (LinearLayout) findViewById(R.id.workout_content);
        workout_nocontent = (LinearLayout) findViewById(R.id.workout_nocontent);
        workoutLayout = (LinearLayout) findViewById(R.id.workoutLayout);
        lbl_dbd = (LinearLayout) findViewById(R.id.lbl_dbd);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        txtdbdLabel = (TextView) findViewById(R.id.txtdbdLabel);
        txtTotalDuration = (TextView) findViewById(R.id.txtTotalDuration);
        txtWorkoutTitle = (TextView) findViewById(R.id.txtWorkoutTitle);
        txtNoData = (TextView) findViewById(R.id.txtNoData);

        // The broadcast carries no data; the receiver only re-reads the stored count through
        // updateNotiCount.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };
        // Must be paired with unregisterReceiver in onDestroy; otherwise the receiver would
        // outlive the activity.
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.workout_dates,
                (ViewGroup) findViewById(R.id.popup_element));

        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // With extras present the screen works in change-template mode: it shows the current
        // template's title and switches the action bar title.
        if (extras != null) {
            curr_wt_id = extras.getString("curr_wt_id");
            curr_wt_name = extras.getString("curr_wt_name");
            wt_ref_id = extras.getString("wt_ref_id");

            txtWorkoutTitle.setText(curr_wt_name);
            workoutLayout.setVisibility(View.VISIBLE);
            ab.setTitle(R.string.title_workout_template_change);
        }

        // The calendars must exist before any date picker opens, since both pickers read
        // startCalendar.
        initCalendarData();
        getWorkoutList();
    }

    /**
     * Resets both calendars to the current moment, so the start picker's minimum date goes back to
     * today; Cancel in the dates dialog calls this too.
     */
    void initCalendarData() {
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startCalendar.get(Calendar.YEAR);
        startCalendar.get(Calendar.MONTH);
        startCalendar.get(Calendar.DAY_OF_MONTH);

        endCalendar.get(Calendar.YEAR);
        endCalendar.get(Calendar.MONTH);
        endCalendar.get(Calendar.DAY_OF_MONTH);
    }

    // Add a menu item to the action bar.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Add the menu items to action bar
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        // Replaces the notification item with a badge layout; taps on a custom action view go to
        // its own click listener instead of onOptionsItemSelected.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat
                .getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        // noti_count is set by now, so this call actually shows or hides the badge.
        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored count before opening the notifications screen, so the badge is
                // hidden on return.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                Intent i = new Intent(ActivityTemplateActivity.this,
                        ActivityNotification.class);
                startActivity(i);
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Shows the stored count as badge text, hiding the badge when the stored value is "0"; does
     * nothing until the menu has been created.
     */
    private void updateNotiCount() {
        if (noti_count == null) {
            return;
        }
        String bg_count = sto.getValueString("noti_count");
        if (bg_count.equalsIgnoreCase("0")) {
            noti_count.setVisibility(View.GONE);
        } else {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }

    /**
     * Requests the template list with device id, registration id and the current template id,
     * covering the screen with the full-screen loader until a response or failure arrives.
     */
    public void getWorkoutList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("curr_wt_id", curr_wt_id);

        showLoader();
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_WORKOUT_TEMPLATE_LIST, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                // Hide the loader before parsing so the main container comes back even when
                // parsing fails; a JSON error then switches to the reload view.
                hideLoader();
                Log.e("Output Data: ", output);
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(output);
                    String data_status = jObj.getString("data_status");
                    // A data_status of "1" means templates exist; any other value shows the
                    // no-workout layout and hides the content and label.
                    if (data_status.equalsIgnoreCase("1")) {
                        findViewById(R.id.layoutWorkout).setVisibility(View.VISIBLE);
                        findViewById(R.id.layoutNoWorkout).setVisibility(View.GONE);
                        lbl_dbd.setVisibility(View.VISIBLE);

                        JSONArray wo_data = jObj.getJSONArray("wo_data");

                        // Each array gets one extra slot so index 0 can hold the "Choose"
                        // placeholder; spinner position p maps straight to workOutIDs[p],
                        // workOutNames[p] and workOutCDCLevel[p]. For example, 3 rows from the
                        // server give arrays of length 4, trimmed to 3 if the current template
                        // is among them.
                        workOutIDs = new String[wo_data.length() + 1];
                        workOutNames = new String[wo_data.length() + 1];
                        workOutCDCLevel = new String[wo_data.length() + 1];

                        // Placeholder id "0" sits at position 0, which the selection listener
                        // treats as "nothing chosen".
                        workOutIDs[0] = "0";
                        workOutNames[0] = "Choose Any Workout Templates";
                        workOutCDCLevel[0] = "";

                        // j is the next free slot, starting after the placeholder; after the loop
                        // it equals the number of filled slots.
                        int j = 1;
                        for (int i = 0; i < wo_data.length(); i++) {
                            JSONObject row = wo_data.getJSONObject(i);

                            // Skip the template the user is currently on
                            if (curr_wt_id.equalsIgnoreCase(row.getString("id"))) {

                            } else {
                                workOutIDs[j] = row.getString("id");
                                workOutNames[j] = row.getString("title");
                                workOutCDCLevel[j] = row.getString("cdc_level");
                                j++;
                            }
                        }
                        // Trim to the filled length: with 3 rows and one matching curr_wt_id, j
                        // ends at 3 and each array keeps the placeholder plus 2 templates; with no
                        // match j is 4 and the length is unchanged.
                        workOutIDs = Arrays.copyOf(workOutIDs, j);
                        workOutNames = Arrays.copyOf(workOutNames, j);
                        workOutCDCLevel = Arrays.copyOf(workOutCDCLevel, j);
                        // The adapter's count comes from the array passed here, while
                        // getCustomView reads the fields; both refer to the same trimmed arrays
                        // until the next list response replaces them.
                        MyAdapter adapter = new MyAdapter(mContext, R.layout.template_dropdown, workOutNames);
                        workout_template.setAdapter(adapter);

                        // A Spinner reports its initial position 0 once it is laid out, so the
                        // placeholder branch runs first and shows "Choose a Workout Plan".
                        workout_template.setOnItemSelectedListener(
                                new AdapterView.OnItemSelectedListener() {
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                        if (position > 0) {
                                            getWorkoutContent(workOutIDs[position]);
                                            wt_id = workOutIDs[position];
                                            // Label uses the row's cdc_level, e.g. "Moderate"
                                            // gives "Day by Day Moderate Intensity Workout Plan".
                                            txtdbdLabel.setText("Day by Day " + workOutCDCLevel[position] + " Intensity Workout Plan");
                                            workout_nocontent.setVisibility(View.GONE);
                                        } else {
                                            workout_content.setVisibility(View.GONE);
                                            lbl_dbd.setVisibility(View.GONE);
                                            workout_nocontent.setVisibility(View.VISIBLE);
                                            txtNoData.setText("Choose a Workout Plan");
                                            wt_id = "";
                                        }

                                    }

                                    public void onNothingSelected(AdapterView<?> parent) {
                                        hlp.showToast("None");
                                    }
                                }
                        );

                    } else {

                        workout_content.setVisibility(View.GONE);
                        lbl_dbd.setVisibility(View.GONE);
                        findViewById(R.id.layoutWorkout).setVisibility(View.GONE);
                        findViewById(R.id.layoutNoWorkout).setVisibility(View.VISIBLE);
                    }


                } catch (JSONException e1) {
                    Log.e("JSON Failed", e1.getMessage());
                    e1.printStackTrace();
                    showReload();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // On a transport failure the reload view replaces the data container, and the
                // loader is hidden so that view can be seen.
                showReload();
                hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);

            }
        });
        requestHttp.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_notification:
                hlp.showToast("Notification");
                return true;
            case R.id.action_home:
                // NEW_TASK with CLEAR_TASK starts the dashboard as the root of a fresh task, so
                // Back cannot return to this screen; finish also removes this activity.
                Intent i = new Intent(this, DashboardActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Renders both the closed spinner and its dropdown rows with template_dropdown, showing the
     * template name over its CDC level.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Inflates a new row on every call instead of reusing convertView, and reads the parent
         * activity's arrays by position; the placeholder row shows an empty level.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View mySpinner = getLayoutInflater().inflate(R.layout.template_dropdown, parent, false);

            TextView main_text = (TextView) mySpinner.findViewById(R.id.textView1);
            main_text.setText(workOutNames[position]);

            TextView sub_text = (TextView) mySpinner.findViewById(R.id.textView2);
            sub_text.setText(workOutCDCLevel[position]);

            return mySpinner;
        }
    }

    /**
     * Fetches one template's content by id without the full-screen loader; on success it fills the
     * duration summary and rebuilds the day list.
     */
    public void getWorkoutContent(String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("wt_id", id);

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_WORKOUT_TEMPLATE_CONTENT, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output Data: ", output);
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(output);
                    String data_status = jObj.getString("data_status");
                    if (data_status.equalsIgnoreCase("1")) {
                        JSONObject wo_content = jObj.getJSONObject("wo_content");
                        // Example: total_duration "150" and ms_count "2" give "Total 150 minutes
                        // Cardio & 2 days Muscle Strengthening"; an ms_count of "0" leaves only
                        // the cardio part.
                        String durationText = "Total " + wo_content.getString("total_duration") + " minutes Cardio";
                        if (wo_content.getString("ms_count").toString().equalsIgnoreCase("0")) {

                        } else {
                            durationText += " & " + wo_content.getString("ms_count") + " days Muscle Strengthening";
                        }

                        txtTotalDuration.setText(durationText);
                        lbl_dbd.setVisibility(View.VISIBLE);

                        createListView(wo_content);
                        workout_nocontent.setVisibility(View.GONE);
                        lbl_dbd.setVisibility(View.VISIBLE);
                        workout_content.setVisibility(View.VISIBLE);

                    } else {
                        // Any other status, and a parse failure below, both show "No Activities
                        // Available" in place of the content.
                        workout_content.setVisibility(View.GONE);
                        lbl_dbd.setVisibility(View.GONE);
                        txtNoData.setText("No Activities Available");
                        workout_nocontent.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e1) {
                    Log.e("JSON Failed", e1.getMessage());
                    e1.printStackTrace();
                    workout_content.setVisibility(View.GONE);
                    lbl_dbd.setVisibility(View.GONE);
                    txtNoData.setText("No Activities Available");
                    workout_nocontent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // A transport failure here swaps the whole data container for the reload view, and
                // reloading refetches the list, not this content.
                showReload();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);

            }
        });
        requestHttp.execute();
    }

    /**
     * The save counts as successful when the response has status "1". Success shows a toast and
     * leaves for ActivityActivity. Another status, a parse failure or a request failure only hides
     * the loader and logs.
     */
    public void addWorkoutData(HashMap<String, String> params) {
        // Uses the helper's loader with a message rather than the full-screen loader used for the
        // list.
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_WORKOUT_TEMPLATE_SAVE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                try {
                    if (new JSONObject(output).getString("status").equalsIgnoreCase("1")) {
                        hlp.showToast("Trainer-Designed Workout Plan Saved Successfully");
                        goToActivity();
                    }
                } catch (JSONException e1) {
                    Log.e("JSON Failed", output);
                    e1.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });
        requestHttp.execute();
    }

    /**
     * Button entry point; the plan's dates dialog appears before anything is sent.
     */
    public void addWorkoutPlan(View v) {
        initiatePopupWindow();
    }

    /**
     * Opens the activity list and removes this screen from the back stack; the intent is built
     * before finish so the call order does not matter to startActivity.
     */
    private void goToActivity() {
        final Intent intent = new Intent(this, ActivityActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Each call builds a new dialog with a newly inflated dates layout and points txtStartDate and
     * txtEndDate at its fields, which the picker listeners then write into.
     */
    private void initiatePopupWindow() {
        AlertDialog.Builder date_popup = new AlertDialog.Builder(ActivityTemplateActivity.this);
        date_popup.setTitle("Choose Workout Plan Duration");

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.workout_dates, null);
        date_popup.setView(v);

        txtStartDate = (EditText) v.findViewById(R.id.txtStartDate);
        txtEndDate = (EditText) v.findViewById(R.id.txtEndDate);

        // A listener is required here to create the button; it is replaced after show() with one
        // that validates.
        date_popup.setPositiveButton("Add Workout", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        date_popup.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel clears start_date and end_date and resets the calendars before it
                // dismisses the dialog.
                start_date = "";
                end_date = "";
                initCalendarData();
                dialog.dismiss();
            }
        });
        AlertDialog date_popup1 = date_popup.create();

        date_popup1.show();

        // Overridden after show() so the dialog stays open when validation fails
        date_popup1.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValidateDates();
            }
        });


    }

    /*
    * START DATES
    *
    * */

    public void addListenerOnStart(View v) {

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                startDatePickerListener,
                startCalendar.get(Calendar.YEAR),
                startCalendar.get(Calendar.MONTH),
                startCalendar.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setThemeDark(true);
        dpd.setMinDate(startCalendar);
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    private DatePickerDialog.OnDateSetListener startDatePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        // called when a date is picked in the dialog
        @Override
        public void onDateSet(DatePickerDialog view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            // Display text is month name, day and year; the stored value adds 1 to the 0-based
            // month, so month index 0 with day 5 gives the month and day parts "1" and "5".
            startCalendar.set(selectedYear, selectedMonth, selectedDay);
            String sdate = hlp.getMonthName(startCalendar.get(Calendar.MONTH)) + " " + Integer.toString(startCalendar.get(Calendar.DAY_OF_MONTH)) + " , " + Integer.toString(startCalendar.get(Calendar.YEAR));

            txtStartDate.setText(sdate);
            start_date = String.valueOf(selectedYear) + "-" + String.valueOf(selectedMonth + 1) + "-" + String.valueOf(selectedDay);
            // A new start date clears the end date, so the end has to be picked again against the
            // new minimum.
            end_date = "";
            txtEndDate.setText("");
        }
    };

    /*
   * END DATES
   *
   * */
    public void addListenerOnEnd(View v) {
        Calendar.getInstance();
        // An empty end field opens the picker at the start date; otherwise it opens at the last
        // picked end date. The minimum is always startCalendar.
        if (txtEndDate.getText().toString().isEmpty()) {
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    endDatePickerListener,
                    startCalendar.get(Calendar.YEAR),
                    startCalendar.get(Calendar.MONTH),
                    startCalendar.get(Calendar.DAY_OF_MONTH)
            );
            dpd.setThemeDark(true);
            dpd.setMinDate(startCalendar);
            dpd.show(getFragmentManager(), "Datepickerdialog");
        } else {
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    endDatePickerListener,
                    endCalendar.get(Calendar.YEAR),
                    endCalendar.get(Calendar.MONTH),
                    endCalendar.get(Calendar.DAY_OF_MONTH)
            );
            dpd.setThemeDark(true);
            dpd.setMinDate(startCalendar);
            dpd.show(getFragmentManager(), "Datepickerdialog");
        }

    }

    private DatePickerDialog.OnDateSetListener endDatePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        // called when a date is picked in the dialog
        @Override
        public void onDateSet(DatePickerDialog view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            // Same formatting as the start listener; only end_date and the end field change, and
            // the start date is left as it is.
            endCalendar.set(selectedYear, selectedMonth, selectedDay);
            String edate = hlp.getMonthName(endCalendar.get(Calendar.MONTH)) + " " + Integer.toString(endCalendar.get(Calendar.DAY_OF_MONTH)) + " , " + Integer.toString(endCalendar.get(Calendar.YEAR));
            end_date = String.valueOf(selectedYear) + "-" + String.valueOf(selectedMonth + 1) + "-" + String.valueOf(selectedDay);
            txtEndDate.setText(edate);
        }
    };

    /**
     * Checks that both dates have been picked and, if so, posts the plan; when both are missing
     * the end field gets the focus because it is checked last.
     */
    public void ValidateDates() {
        Boolean isValid = true;
        View focusView = null;

        if (start_date.isEmpty()) {
            txtStartDate.setError("Please Enter Start Date");
            isValid = false;
            focusView = txtStartDate;
        }

        if (end_date.isEmpty()) {
            txtEndDate.setError("Please Enter End Date");
            isValid = false;
            focusView = txtEndDate;
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("device_id", hlp.getDeviceID());
            // "A" is sent as the device type with every save request.
            params.put("device_type", "A");
            params.put("reg_id", sto.getValueString("reg_id"));
            params.put("wo_id", wt_id);
            params.put("start_date", start_date);
            params.put("end_date", end_date);

            addWorkoutData(params);

        } else {
            // focusView is set whenever isValid turns false, so it is non-null in this branch.
            focusView.requestFocus();
        }
    }

    /**
     * Builds the same save request as ValidateDates but asks for confirmation first; params are
     * captured when this method runs, so later date picks do not change what Yes sends.
     */
    public void saveWorkoutPlan() {
        final HashMap<String, String> params = new HashMap<String, String>();

        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("wo_id", wt_id);
        params.put("start_date", start_date);
        params.put("end_date", end_date);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Add Workout Plan");
        alertDialogBuilder.setMessage("Are you sure, You want to add this Workout Plan");

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                addWorkoutData(params);
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows one row per day; each row lists that day's activities, parsed from the JSON text in
     * wt_data.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLTemplateActivityList> items;
        private Context mContext;

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            private TextView txtDay;
            private LinearLayout layout_content_right;
            private LinearLayout bgDays;
            Button btn_open_popup;

            public CustomViewHolder(View view) {
                super(view);
                txtDay = (TextView) view.findViewById(R.id.txtDay);
                btn_open_popup = (Button) view.findViewById(R.id.btn_open_popup);
                layout_content_right = (LinearLayout) view.findViewById(R.id.layout_content_right);
                bgDays = (LinearLayout) view.findViewById(R.id.bgDays);
            }
        }


        public ItemAdapter(Context context, ArrayList<TLTemplateActivityList> items) {
            this.items = items;
            mContext = context;

        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_activity_items, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            // A null item leaves the row with the button hidden; a wt_data parse failure leaves
            // jarr null, so no activity rows are added.
            TLTemplateActivityList tic = items.get(i);
            JSONArray jarr = null;
            customViewHolder.btn_open_popup.setVisibility(View.GONE);
            if (tic != null) {
                try {
                    jarr = new JSONArray(tic.wt_data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Colours follow adapter position, not the day key: position 5 (the sixth item) is
                // orange, position 6 is red and shows the popup button, and the rest are blue.
                if (i == 5) {
                    customViewHolder.bgDays.setBackgroundResource(R.drawable.square_orange);
                } else if (i == 6) {
                    customViewHolder.btn_open_popup.setVisibility(View.VISIBLE);
                    customViewHolder.bgDays.setBackgroundResource(R.drawable.square_red);
                } else {
                    customViewHolder.btn_open_popup.setVisibility(View.GONE);
                    customViewHolder.bgDays.setBackgroundResource(R.drawable.square_blue);
                }

                customViewHolder.txtDay.setText(tic.day_name);
                if (jarr != null) {
                    // Holders are recycled, so the previous day's activity views must be cleared
                    // before adding this day's.
                    customViewHolder.layout_content_right.removeAllViews();
                    for (int r = 0; r < jarr.length(); r++) {
                        try {

                            JSONObject row = jarr.getJSONObject(r);

                            View content_right = getLayoutInflater().inflate(
                                    R.layout.template_content_sections
                                    , customViewHolder.layout_content_right, false);

                            // A duration of "0" or empty hides the duration and unit and shows the
                            // bare title; otherwise the title gets a " - " suffix followed by the
                            // duration.
                            if (row.getString("duration").equalsIgnoreCase("0") || row.getString("duration").isEmpty()) {
                                ((TextView) content_right.findViewById(R.id.txtDurationUnit)).setVisibility(View.GONE);
                                ((TextView) content_right.findViewById(R.id.txtDuration)).setVisibility(View.GONE);
                                ((TextView) content_right.findViewById(R.id.activity_title)).setText(row.getString("title"));
                            } else {
                                ((TextView) content_right.findViewById(R.id.activity_title)).setText(row.getString("title") + " - ");
                                ((TextView) content_right.findViewById(R.id.txtDuration)).setText(row.getString("duration"));
                                ((TextView) content_right.findViewById(R.id.txtDuration)).setVisibility(View.VISIBLE);
                                ((TextView) content_right.findViewById(R.id.txtDurationUnit)).setVisibility(View.VISIBLE);
                            }
                            // When a day has a single activity, its section fills the parent with
                            // a 24-pixel top margin.
                            if (jarr.length() == 1) {
                                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                ll.setMargins(0, 24, 0, 0);
                                ((LinearLayout) content_right.findViewById(R.id.layout_right)).setLayoutParams(ll);
                            }
                            // An empty img string hides the image view; otherwise Glide loads the
                            // image center-cropped.
                            if (!row.getString("img").toString().isEmpty()) {
                                Glide.with(mContext).load(row.getString("img")).centerCrop().into(((ImageView) content_right.findViewById(R.id.txtImage)));
                            } else {
                                ((ImageView) content_right.findViewById(R.id.txtImage)).setVisibility(View.GONE);
                            }
                            customViewHolder.layout_content_right.addView(content_right);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty.
            return (null != items ? items.size() : 0);
        }

    }

    /**
     * Builds one item per day key; a missing or malformed day is skipped, so the list can have
     * fewer than seven items and later items move up a position. Each call replaces the adapter.
     */
    public void createListView(JSONObject content) {
        final ArrayList<TLTemplateActivityList> itemiList = new ArrayList<TLTemplateActivityList>();

        // Days are keyed "1" to "7"
        for (int i = 1; i <= 7; i++) {
            JSONObject item;
            try {
                item = content.getJSONObject(String.valueOf(i));
                itemiList.add(new TLTemplateActivityList(item));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        adapter = new ItemAdapter(mContext, itemiList);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Undoes showReload by bringing back the data container, then asks for the template list
     * again.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getWorkoutList();
    }

    /**
     * Server Connection Failed
     * Show Reload button
     */
    public void showReload() {
        // Hides the data container and shows the reload view; reloadContent reverses this.
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Hide Full Screen Loader
     */
    private void hideLoader() {
        // Called in both list callbacks so the main container is never left hidden after a
        // response or failure.
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Show Full Screen Loader
     */
    private void showLoader() {
        // Only getWorkoutList uses this full-screen loader; the content and save requests do not.
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

}
