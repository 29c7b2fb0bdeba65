/*
 * Runs a screen for inviting allies to an activity. onCreate asks the server for the activity list
 * and puts it in a spinner. The user then picks a date and time in material picker dialogs, picks
 * allies and a map location in child activities whose results come back through onActivityResult,
 * and types a venue. Each choice is kept in a String field. saveDataProcess checks those fields
 * and hands them to saveInviteData, which posts them and clears the form on success. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy refreshes the action-bar
 * notification badge from the count in storage.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import appconfig.API;
import appconfig.APP;

import com.bumptech.glide.Glide;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * The form state lives in plain fields. The dialog listeners, the spinner listener and
 * onActivityResult write them, and saveDataProcess reads them, so any new input must be stored
 * here before saving.
 */
public class ActivityInviteAlly extends AppCompatActivity {
    public Context mContext;
    TLHelper hlp;
    private View global_view;
    private TLStorage sto;
    public Calendar actDateCalendar;
    public Calendar actTimeCalendar;
    /**
     * An empty string means "not chosen yet", and saveDataProcess tests exactly that. actDate
     * holds year-month-day with a 1-based month and no padding. actTime holds 24-hour H:m.
     * ally_ids is a comma-separated id list.
     */
    public String actDate="",actTime="", actID="", ally_ids="";
    EditText act_date,act_time, actIDText, allies, act_venue;
    Spinner act_id;
    /**
     * Both coordinates stay "--" until the map screen returns values, and they are sent as they
     * are even if no location was picked.
     */
    public String venue_lat, venue_long;
    MenuItem mn_home, mn_notification;
    TextView noti_count;
    ImageView imgTick;
    String act_from;
    List<CharSequence> list = new ArrayList<>();
    /**
     * These three arrays run in parallel and are indexed by spinner position. Index 0 is the
     * "Choose Activity" placeholder, so server row i sits at i + 1.
     */
    String[] act_ids,
            act_names,
            act_images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_invite_ally);
        ActionBar ab = getSupportActionBar();
        // The subtitle is HTML, so the string is parsed before display rather than shown raw.
        ab.setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));
        mContext = this;
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        actDateCalendar = Calendar.getInstance();
        actTimeCalendar = Calendar.getInstance();
        // Only the hour and minute of this calendar are read later, so the time picker first opens
        // at 6:00.
        actTimeCalendar.set(Calendar.YEAR, 2, 7, 6, 0);

        act_date = (EditText) findViewById(R.id.act_date);
        act_time = (EditText) findViewById(R.id.act_time);
        allies = (EditText) findViewById(R.id.allies);
        act_venue = (EditText) findViewById(R.id.act_venue);
        actIDText = (EditText) findViewById(R.id.actIDText);
        act_id = (Spinner) findViewById(R.id.act_id);
        imgTick = (ImageView) findViewById(R.id.imgTick);

        ally_ids = "";
        venue_lat = "--";
        venue_long = "--";

        // When the screen is opened with extras, the single ally is fixed from "ally_id" and the
        // ally chooser is hidden. clearForm checks the same extras to keep ally_ids after a
        // successful send.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ally_ids = extras.getString("ally_id");
            ((TextView) findViewById(R.id.txtHeading)).setText("Invite " + extras.getString("ally_name") + " to Perform Activity");
            findViewById(R.id.layoutChooseAlly).setVisibility(View.GONE);
        }

        global_view = (ViewGroup) getWindow().getDecorView();

        // Each broadcast refreshes the badge. Before the menu exists, updateNotiCount returns at
        // once, because noti_count is still null.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };

        // This registration is paired with unregisterReceiver in onDestroy. Registering anywhere
        // else would break that pairing.
        this.registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));
        // The activity list is fetched as soon as the views are bound. The loader hides the form
        // until the response arrives.
        getActivityList();
    }

    /**
     * The current actID and ally_ids are passed so the chooser can start from the present
     * selection. Request code 1 is what onActivityResult matches.
     */
    public void showAllies(View v) {

        Intent i = new Intent(this, ActivityAlliesMain.class);
        i.putExtra("act_id", actID);
        i.putExtra("ally_ids", ally_ids);
        startActivityForResult(i, 1);
    }

    /**
     * The current coordinates go to the map, and they are "--" on the first open. Request code 2
     * is matched in onActivityResult.
     */
    public void openMap(View v) {
        Intent i = new Intent(this, ActivityLocationMap.class);
        i.putExtra("pos_long", venue_long);
        i.putExtra("pos_lat", venue_lat);
        startActivityForResult(i, 2);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: the ally chooser must answer with result code 1, or the selection
        // is ignored. For example, "4,9,12" splits into three ids and shows "3 Allies Chosen",
        // while an empty string keeps "Choose Allies".
        if(requestCode==1 && resultCode==1) {
            String[] ally_array = {};
            ally_ids = data.getStringExtra("allies");

            if(!(ally_ids.length()<1 || ally_ids.equalsIgnoreCase("") || ally_ids.isEmpty()))
                ally_array = ally_ids.split(",");

            allies.setText(ally_array.length>0?ally_array.length + " Allies Chosen": "Choose Allies");
        }
        if(requestCode==2 && resultCode==2) {
            // The tick marks that a location has been picked. clearForm hides it again.
            imgTick.setVisibility(View.VISIBLE);
            venue_long = data.getStringExtra("pos_long");
            venue_lat = data.getStringExtra("pos_lat");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        // The badge layout replaces the notification item's view, so taps on it are handled by the
        // click listener set below.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        // This is the first call in which noti_count is set, so the badge shows the stored count
        // as soon as the menu appears.
        updateNotiCount();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored count is reset to "0" before the notification screen opens, which
                // hides the badge.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                startActivity(new Intent(ActivityInviteAlly.this, ActivityNotification.class));
            }
        });

        return true;
    }

    /**
     * The field is assigned in onCreate and read in onDestroy for unregistering.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean ret_val;

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_notification) {
            // Unlike the badge tap, this path closes the invite screen after opening
            // notifications.
            Intent i = new Intent(this, ActivityNotification.class);
            startActivity(i);
            finish();
        } else if (id==R.id.action_home) {
            // CLEAR_TASK and NEW_TASK are distinct bit flags, so adding them equals OR-ing them.
            // The dashboard then starts as the only activity in a new task.
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK+Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else {
            // Items other than notification and home fall through to the default handling and
            // return its result.
            ret_val = super.onOptionsItemSelected(item);
            return ret_val;
        }

        return true;
    }

    /**
     * The count is kept in storage as a string. Exactly "0" hides the badge, and any other value
     * is shown as its text.
     */
    private void updateNotiCount() {
        if (noti_count == null) {
            return;
        }
        String bg_count = sto.getValueString("noti_count");
        if(bg_count.equalsIgnoreCase("0")) {
            noti_count.setVisibility(View.GONE);
        } else {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }

    /**
     * The date dialog opens on the last chosen date, held in actDateCalendar. Its minimum is the
     * current moment, so past days can't be picked.
     */
    public void addListenerOnButton(View v) {

        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(datePickerListener,actDateCalendar.get(Calendar.YEAR),actDateCalendar.get(Calendar.MONTH),actDateCalendar.get(Calendar.DAY_OF_MONTH));

        dpd.setThemeDark(true);
        dpd.setMinDate(now);
        dpd.show(getFragmentManager(), "Datepickerdialog");

    }

    private com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener datePickerListener
            = new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int myear, int monthOfYear,
                              int dayOfMonth) {
            DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
            // Storing the pick in the calendar lets the weekday name be read and lets the next
            // dialog open on this day.
            actDateCalendar.set(myear, monthOfYear, dayOfMonth);
            // The weekday name uses the US locale, so it stays English whatever the device
            // language is.
            String dname = actDateCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
            String edate = dname + ", " +  hlp.getMonthName(monthOfYear) + " " + dayOfMonth + " , " + myear;
            // monthOfYear is 0-based, so a picked month index of 4 is written as "5". Day and
            // month are not zero-padded.
            actDate = String.valueOf(myear) + "-" + String.valueOf(monthOfYear+1) + "-" + String.valueOf(dayOfMonth);
            act_date.setText(edate);
        }
    };

    /**
     * The time dialog opens on the last chosen time. The false argument selects 12-hour mode,
     * matching the AM/PM text built in onTimeSet.
     */
    public void getTimePicker(View v) {
        final com.wdullaer.materialdatetimepicker.time.TimePickerDialog dp_time = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                timePickerListener,
                actTimeCalendar.get(Calendar.HOUR_OF_DAY),
                actTimeCalendar.get(Calendar.MINUTE),
                false
        );
        dp_time.setThemeDark(true);
        dp_time.show(getFragmentManager(), "Timepickerdialog");
    }

    private com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener timePickerListener =
            new com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(com.wdullaer.materialdatetimepicker.time.RadialPickerLayout view, int hourOfDay, int minute) {

                    // The date fields are rewritten with fixed values, and only hour and minute
                    // carry the pick.
                    actTimeCalendar.set(Calendar.YEAR, 2, 7, hourOfDay, minute);
                    // Calendar.HOUR is the 12-hour field and reads 0 at midnight and noon, so 12
                    // is shown then (hourOfDay 0 or 12 gives "12: 05  AM/PM"); minutes below 10
                    // get a leading zero, e.g. 7 becomes "07".
                    String time = (actTimeCalendar.get(Calendar.HOUR) == 0 ? 12 : actTimeCalendar.get(Calendar.HOUR)) + ": " + (minute > 9 ? minute : ("0" + minute)) + " "
                            + (hourOfDay < 12 ? " AM" : " PM");
                    // The value sent to the server is not padded: hourOfDay 19 with minute 5
                    // becomes "19:5", while the field shows "7: 05  PM".
                    actTime = hourOfDay + ":" + minute;
                    act_time.setText(time);
                }
            };

    /**
     * The list request sends only the device id and the stored reg_id. The loader is shown before
     * the call and hidden in both callbacks.
     */
    public void getActivityList() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));
        showLoader();
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_RANDOM_DDL, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                hideLoader();
                Log.e("Output Data: ", output);
                try {
                    JSONObject jObj = new JSONObject(output);
                    // Only data_status "1" fills the spinner. Any other status leaves it empty
                    // without showing the reload view.
                    if (jObj.getString("data_status").equalsIgnoreCase("1")) {
                        JSONArray act_data = jObj.getJSONArray("data");
                        // Each array is one longer than the server list to make room for the
                        // placeholder at index 0.
                        act_ids = new String[act_data.length()+1];
                        act_names = new String[act_data.length()+1];
                        act_images = new String[act_data.length()+1];

                        act_ids[0] = "0";
                        act_names[0] = "Choose Activity";
                        act_images[0] = "--";

                        for (int i = 0; i < act_data.length(); i++) {
                            JSONObject row = act_data.getJSONObject(i);
                            act_ids[i + 1] = row.getString("id");
                            act_names[i + 1] = row.getString("name");
                            act_images[i + 1] = row.getString("image");
                        }

                        // The adapter draws rows from the outer act_names and act_images fields by
                        // position. Those arrays must therefore stay in step with what the adapter
                        // holds.
                        act_id.setAdapter(new actAdapter(mContext, R.layout.activity_list_dropdown, act_names));
                        act_id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Selecting the placeholder empties actID, so saveDataProcess
                                // reports "Choose Activity". clearForm's setSelection(0) relies on
                                // this listener as well.
                                if(position>0) {
                                    actID = act_ids[position];
                                } else {
                                    actID = "";
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                hlp.showToast("None");
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A response that isn't valid JSON, or lacks an expected key, shows the reload
                    // view just like a failed request.
                    showReload();
                    Log.e("JSON Failed", e.getMessage());
                    e.printStackTrace();
                }
            }
            @Override
            public void processFailed(int responseCode, String output) {
                // A failed request swaps the form for the reload view; reloadContent switches the
                // views back and requests the list again.
                showReload();
                hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });
        requestHttp.execute();
    }

    /**
     * Every check runs, so all missing fields get an error at once. focusView ends on the last
     * failing field in check order: allies, then activity, venue, time, date.
     */
    public void saveDataProcess(View v) {
        boolean cancel = false;
        View focusView = null;

        String actVenue = act_venue.getText().toString();

        act_date.setError(null);
        act_time.setError(null);
        act_venue.setError(null);
        actIDText.setError(null);
        allies.setError(null);

        // An empty string and equalsIgnoreCase("") give the same answer here, so either test alone
        // decides.
        if(actDate.isEmpty() || actDate.equalsIgnoreCase("")) {
            act_date.setError("Choose Activity Date");
            cancel = true;
            focusView = act_date;
        }

        if(actTime.isEmpty() || actTime.equalsIgnoreCase("")) {
            act_time.setError("Choose Activity Time");
            cancel = true;
            focusView = act_time;
        }

        if(actVenue.isEmpty() || actVenue.equalsIgnoreCase("")) {
            act_venue.setError("Enter Activity Venue");
            cancel = true;
            focusView = act_venue;
        }

        if(actID.isEmpty() || actID.equalsIgnoreCase("")) {
            actIDText.setError("Choose Activity");
            cancel = true;
            focusView = actIDText;
        }

        if(ally_ids.isEmpty() || ally_ids.equalsIgnoreCase("")) {
            allies.setError("Choose Allies");
            cancel = true;
            focusView = allies;
        }

        if (cancel) {
            // Focus moves to the last failing field, and no request is sent.
            focusView.setFocusable(true);
            focusView.requestFocus();
        } else {
            final HashMap<String, String> params = new HashMap<>();
            params.put("device_id", hlp.getDeviceID());
            // The device type is always sent as "A" from this screen.
            params.put("device_type", "A");
            params.put("reg_id", sto.getValueString("reg_id"));
            params.put("act_date", actDate);
            params.put("act_time", actTime);
            params.put("ally_ids", ally_ids);
            params.put("activity_id", actID);
            params.put("venue", actVenue);
            params.put("venue_long", venue_long);
            params.put("venue_lat", venue_lat);

            // Nothing here stops a second tap from sending the same invitation again while the
            // first request is still running.
            saveInviteData(params);
        }
    }

    /**
     * A status of "1" shows a toast and clears the form. Any other status only shows "Error". A
     * JSON parse failure or a request failure is just logged and hides the loader, leaving the
     * form as it was for another try.
     */
    public void saveInviteData(final HashMap<String, String> params) {
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_INVITATION_ALLIES, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(output);
                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        hlp.showToast("Invitation has been Sent");
                        clearForm();
                    } else {
                        hlp.showToast("Error");
                    }
                } catch (JSONException e) {
                    Log.e("JSON Failed", e.getMessage());
                    e.printStackTrace();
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
     * The views, actDate, actTime and the venue coordinates are reset; ally_ids is kept only when
     * the screen was opened for one ally, and setSelection(0) clears actID through the spinner
     * listener.
     */
    public void clearForm() {
        actDate = "";
        actTime = "";
        venue_lat = "--";
        venue_long = "--";
        if (getIntent().getExtras() == null) {
            ally_ids = "";
        }
        act_date.setText("");
        act_time.setText("");
        act_venue.setText("");
        allies.setText("Choose Allies");
        act_id.setSelection(0);
        imgTick.setVisibility(View.GONE);
    }

    /**
     * reloadContent undoes showReload, showing the form container again, and then repeats the list
     * request.
     */
    public void reloadContent(View v){
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getActivityList();
    }

    /**
     * showReload hides the form container and shows the reload view; reloadContent is what
     * switches them back.
     */
    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * The loader and the main container are shown one at a time. hideLoader must follow every
     * showLoader, or the form stays hidden.
     */
    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Each navigation method opens its screen without a transition animation and closes this one,
     * so back does not return here.
     */
    public void gotoSettings(View v) {
        startActivity(new Intent(this,SettingActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    public void gotoActivityLog(View v){
        startActivity(new Intent(this,SavedActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    public void gotoActivities(View v){
        startActivity(new Intent(this,ActivityHome.class));
        overridePendingTransition(0, 0);
        finish();
    }

    public void gotoInviteAlly(View v){
    }

    /**
     * The same custom row is used for the closed spinner and for its dropdown, so both show the
     * name and the image.
     */
    public class actAdapter extends ArrayAdapter<String> {
        public actAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused. Each call
            // builds a fresh view and starts a fresh image load.
            View row = getLayoutInflater().inflate(R.layout.activity_list_dropdown, parent, false);
            ImageView actImage = (ImageView) row.findViewById(R.id.actImage);
            TextView actName = (TextView) row.findViewById(R.id.actName);

            actName.setText(act_names[position]);

            // The placeholder at position 0 has no image, shown by its "--" entry, so its image
            // view is hidden. Every real activity loads its image URL with Glide, center-cropped.
            if(position>0) {
                actImage.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(act_images[position])
                        .centerCrop()
                        .into(actImage);
            } else {
                actImage.setVisibility(View.GONE);
            }

            return row;
        }
    }
}
