/*
 * Loads the user's diet plan status from the server and shows one of several views: the template
 * picker, an expert plan, a self plan, or details of a previous plan. From the loaded plan the
 * user can change its end date, unfollow it or upgrade it, and each of these sends its own HTTP
 * request through a TLHTTPRequest callback. getDietData fills the shared fields curr_self_dt_id,
 * dt_ref_id and day/month/year. The date dialog and picker write end_date and txtEndDate, and
 * updateDates and saveDates read them back. A broadcast receiver keeps the notification badge in
 * the action bar up to date.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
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

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityDietHome extends AppCompatActivity{

    public Context mContext;
    TLHelper hlp;
    private TLStorage sto;
    private View global_view;
    private BroadcastReceiver broadcastReceiver;
    MenuItem mn_notification,mn_home;
    TextView noti_count,txtTitle,txtValidity,txtDietTitle,txtActivityType,txtPreValidity,txtPreTitle,goal_duration;
    LinearLayout dietBlock,templateBlock,selfEditLayout;
    Button btnUpgrade;
    /**
     * Both stay empty until a reply with a type other than N arrives. They are then passed to the
     * recipe and template screens and sent as dt_id in the unfollow, date and upgrade requests.
     */
    String curr_self_dt_id="",curr_self_dt_name="";
    RelativeLayout upgradeLayout;
    /**
     * Set only for a self plan whose update_status is "1". upgradePlan sends it as dt_id.
     */
    String act_from,dt_ref_id="";
    /**
     * end_date is the date picked in the picker, in unpadded year-month-day form, and an empty
     * value means nothing has been picked. updated_edate is the display text kept after a
     * successful save. edate is the server's display end date.
     */
    String act_type,end_date="",updated_edate = "",edate="";
    /**
     * The picker's working calendar. initCalendarData resets it to now and endDatePickerListener
     * moves it to the picked day.
     */
    Calendar endCalendar;
    EditText txtEndDate;
    /**
     * The saved end date, with a zero-based month as Calendar uses. They are filled by getDietData
     * and refreshed by saveDates. addListenerOnEnd and updateDates read them.
     */
    Integer day,month,year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_diet_home);
        getSupportActionBar();
        mContext = this;
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtActivityType = (TextView) findViewById(R.id.txtActivityType);
        txtValidity = (TextView) findViewById(R.id.txtValidity);
        txtPreValidity = (TextView) findViewById(R.id.txtPreValidity);
        txtPreTitle = (TextView) findViewById(R.id.txtPreTitle);
        txtDietTitle = (TextView) findViewById(R.id.txtDietTitle);
        dietBlock = (LinearLayout) findViewById(R.id.dietBlock);
        templateBlock = (LinearLayout) findViewById(R.id.templateBlock);
        selfEditLayout = (LinearLayout) findViewById(R.id.selfEditLayout);
        upgradeLayout = (RelativeLayout) findViewById(R.id.upgradeLayout);
        btnUpgrade = (Button) findViewById(R.id.btnUpgrade);

        //////// For Notifications
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                //updating noti count in header
                updateNotiCount();
            }
        };
        // Registered here and unregistered in onDestroy. Both calls must stay paired, or the
        // activity leaks the receiver or fails when unregistering.
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        global_view = (ViewGroup) getWindow().getDecorView();

        // getDietData only starts an asynchronous request. initCalendarData points endCalendar at
        // today until a date is picked.
        getDietData();
        initCalendarData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so that the custom close animation replaces the default
        // one as this activity finishes.
        overridePendingTransition(R.anim.activityclose, R.anim.activityclose2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.top_action_menu, menu);

        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);

        // Replaces the menu icon with the badge layout. noti_count exists only after this point,
        // which is why updateNotiCount returns early when it is called before the menu is built.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);

        noti_count = (TextView)  notifCount.findViewById(R.id.badge_count);

        updateNotiCount();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored count is reset to "0" before updateNotiCount runs, so the badge hides
                // before the notification screen opens.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                startActivity(new Intent(ActivityDietHome.this, ActivityNotification.class));
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void updateNotiCount(){

        // The badge does not exist until the menu is created; onCreateOptionsMenu refreshes it.
        if(noti_count == null) {
            return;
        }

        // The count is stored as a string. Only "0", in any case, hides the badge, and any other
        // value is shown as the badge text.
        String bg_count = sto.getValueString("noti_count");

        if(bg_count.equalsIgnoreCase("0")){
            noti_count.setVisibility(View.GONE);
        } else {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();

        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
        } else if (id == R.id.action_home) {
            // These flags clear the existing task so the dashboard becomes its root. finish() then
            // also ends this activity.
            Intent i = new Intent(mContext, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();

        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Posts device_id and reg_id, swapping the main container for the loader until the reply or a
     * failure arrives. The reply's type picks the view: N shows the template block, M an expert
     * plan, S a self plan, and any other value the previous plan details.
     */
    public void getDietData(){

        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));

        showLoader();
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_DIET_STATUS, params, new TLHTTPCallback()
        {
            @Override
            public void processFinish(String output) {
                hideLoader();

                Log.e("Output Data", output);


                try {
                    JSONObject dt = new JSONObject(output);

                    // For any type other than N, the reply must carry title, id, end_date and
                    // edate. getString throws on a missing key, and the remaining view updates are
                    // then skipped and only logged.
                    if(dt.getString("type").toString().equalsIgnoreCase("N")) {
                        templateBlock.setVisibility(View.VISIBLE);
                        dietBlock.setVisibility(View.GONE);
                        txtPreTitle.setVisibility(View.GONE);
                        txtPreValidity.setVisibility(View.GONE);

                    } else {
                        dietBlock.setVisibility(View.VISIBLE);
                        templateBlock.setVisibility(View.GONE);

                        txtTitle.setText("Current Plan: "+dt.getString("title"));
                        curr_self_dt_name = dt.getString("title");
                        curr_self_dt_id = dt.getString("id");
                        txtValidity.setText("Valid Till: "+dt.getString("end_date"));
                        // The field edate keeps the display text from end_date. The reply's
                        // separate "edate" key is the parseable form used on the next line.
                        edate = dt.getString("end_date");
                        // That key is split on underscores as day_month_year. The month is made
                        // zero-based for Calendar and the picker: a month part of 3 becomes 2.
                        String dates[] = dt.getString("edate").split("_");
                        day =  Integer.parseInt(dates[0]);
                        month =  Integer.parseInt(dates[1]) - 1;
                        year =  Integer.parseInt(dates[2]);
                        // The upgrade banner starts hidden and is shown again only for a self plan
                        // whose update_status is "1".
                        upgradeLayout.setVisibility(View.GONE);

                        if(dt.getString("type").equalsIgnoreCase("M")) {
                            txtActivityType.setText("*Plan By Coach: "+dt.getString("coach"));
                            txtDietTitle.setText("Expert* Plan");
                            // INVISIBLE hides the edit controls but keeps their space in the
                            // layout.
                            selfEditLayout.setVisibility(View.INVISIBLE);
                        } else if(dt.getString("type").equalsIgnoreCase("S")) {
                            selfEditLayout.setVisibility(View.VISIBLE);
                            if(dt.getString("update_status").equalsIgnoreCase("1")) {
                                upgradeLayout.setVisibility(View.VISIBLE);
                                dt_ref_id = dt.getString("dt_source_id");
                            } else {
                                dt_ref_id = "";
                                upgradeLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // For any other type, dietBlock is hidden again, even though it was
                            // made visible above. curr_self_dt_id and day/month/year have still
                            // been set from this reply.
                            dietBlock.setVisibility(View.GONE);
                            if(dt.getString("pre_plan_status").equalsIgnoreCase("1")) {
                                txtPreTitle.setText("Previous Plan: "+dt.getString("pre_plan"));
                                txtPreValidity.setText("Expired on: "+dt.getString("pre_end_date"));
                                txtPreTitle.setVisibility(View.VISIBLE);
                                txtPreValidity.setVisibility(View.VISIBLE);
                            } else {
                                txtPreTitle.setVisibility(View.GONE);
                                txtPreValidity.setVisibility(View.GONE);
                            }

                            txtDietTitle.setText("Self* Plan");
                            txtActivityType.setText("*As per CDC Pysical Activity guidelines");
                        }
                    }

                } catch (JSONException e) {
                    Log.e("JSON Failed",e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int output, String e_msg) {
                // Swaps the data container for the reload view. reloadContent reverses the swap
                // and fetches again.
                showReload();
                hideLoader();
                Log.e("Response Failed", Integer.toString(output)+" - "+e_msg);
            }
        });
        requestHttp.execute();
    }

    /**
     * Takes a View so it can serve as a click handler. It restores the data container before
     * calling getDietData again.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getDietData();
    }

    public void gotoDietTemplate(View v){
        // A featured_status of "1" opens the template screen. Any other value opens the currency
        // screen.
        if(sto.getValueString("featured_status").equalsIgnoreCase("1")) {
            Intent intent = new Intent(this, ActivityTemplateDiet.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ActivityTulasiCurrency.class);
            startActivity(intent);
        }
    }


    public void getRandomActivity(View v){
        Intent i = new Intent(mContext, ActivityRandomMain.class);
    }
    /**
     * Both handlers only delegate to gotoChangeDietPlan.
     */
    public void openMenu(View v){
        gotoChangeDietPlan(v);
    }
    public void getDietActivity(View v){
        gotoChangeDietPlan(v);
    }
 public void gotoDiet(View v){
        Intent intent = new Intent(this, ActivityRecipeMain.class);
        // If no plan has loaded, the id passed is the empty string.
        intent.putExtra("dt_id", curr_self_dt_id);
        startActivity(intent);
    }
    public void gotoSettings(View v){
        startActivity(new Intent(this, SettingActivity.class));
        // finish() removes this screen, so going back from the new screen does not return here.
        // The same holds for the navigation methods below.
        finish();
    }

    public void gotoActivityLog(View v){
        startActivity(new Intent(this, SavedActivity.class));
        finish();
    }

    public void gotoInviteAlly(View v){
        startActivity(new Intent(this, ActivityInviteAlly.class));
        finish();
    }

    public void gotoIP(View v){
        startActivity(new Intent(this, ActivityIPMain.class));
        finish();
    }

    public void gotoActivities(View v){
    }

    /**
     * Passes the current plan name and id to the template screen, then finishes this activity. The
     * popup's change-plan case repeats these steps.
     */
    public void gotoChangeDietPlan(View v){
        Intent i = new Intent(mContext, ActivityTemplateDiet.class);
        i.putExtra("curr_diet_name",curr_self_dt_name);
        i.putExtra("curr_diet_id",curr_self_dt_id);
        startActivity(i);
        finish();
    }

    ///Loader Function
    public void showReload(){
        // Uses a different pair of containers from showLoader and hideLoader, which switch between
        // loaderContainer and mainContainer.
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    private void hideLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    public void showFilterPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.activity_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_change_plan:
                        Intent i = new Intent(mContext, ActivityTemplateDiet.class);
                        i.putExtra("curr_diet_name",curr_self_dt_name);
                        i.putExtra("curr_diet_id",curr_self_dt_id);
                        startActivity(i);
                        finish();
                        return true;
                    case R.id.menu_unfollow:
                        // Unfollowing only asks for confirmation here. The request is sent from
                        // saveUnfollowStatus once the user taps Yes.
                        unfollowPlan();
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    private void unfollowPlan(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Unfollow Diet Plan");
        alertDialogBuilder.setMessage("Are you sure, You want to unfollow current Diet Plan");
        alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // Only the Yes button sends the unfollow request.
                saveUnfollowStatus();
            }
        });
        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void openEditDatePopoup(View view) {
        AlertDialog.Builder date_popup = new AlertDialog.Builder(this);
        date_popup.setTitle("Edit End Date");
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.workout_date_edit, null);
        date_popup.setView(v);

        // txtEndDate is rebound each time the dialog opens, so the picker listener and saveDates
        // both act on the most recently opened dialog.
        txtEndDate = (EditText) v.findViewById(R.id.txtEndDate);

        // After a successful save in this session, the dialog shows the saved date. Otherwise it
        // shows the server's end date.
        if(!updated_edate.isEmpty() && !updated_edate.equalsIgnoreCase("")) {
            txtEndDate.setText(updated_edate);
        } else {
            txtEndDate.setText(edate);
        }

        // the real click handler is attached after show() so the dialog stays open
        date_popup.setPositiveButton("Update Date",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        date_popup.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling clears end_date and resets endCalendar to today, dropping any
                        // date picked in the dialog.
                        end_date = "";
                        // initCalendarData replaces endCalendar with a new instance set to now.
                        initCalendarData();
                        dialog.dismiss();
                    }
                });

        final AlertDialog date_popup1 = date_popup.create();
        date_popup1.show();

        // getButton returns the button only after show() has created the dialog's views, which is
        // why the listener is attached here.
        Button b = date_popup1.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed right after updateDates starts its work. The save
                // request itself runs asynchronously.
                updateDates();
                date_popup1.dismiss();
            }
        });
    }


    void initCalendarData(){
        endCalendar = Calendar.getInstance();
        int mYear = endCalendar.get(Calendar.YEAR);
        int mMonth = endCalendar.get(Calendar.MONTH);
        int mDay =endCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Builds two forms of the picked date: a display string made with hlp.getMonthName for the
     * dialog, and an unpadded request value with a one-based month. Picking month index 2, day 7
     * of year Y gives end_date "Y-3-7".
     */
    private DatePickerDialog.OnDateSetListener endDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePickerDialog view, int myear, int monthOfYear,
                              int dayOfMonth) {
            // endCalendar keeps the picked date, so later pickers open on it.
            endCalendar.set(myear, monthOfYear, dayOfMonth);
            // This local edate shadows the field edate, so the server's display date is left
            // unchanged.
            String edate = hlp.getMonthName(endCalendar.get(Calendar.MONTH)) +" "+Integer
                    .toString(endCalendar.get(Calendar.DATE))+" , "+Integer
                    .toString(endCalendar.get(Calendar.YEAR));
            end_date=(myear+"-"+(monthOfYear+1)+"-"+dayOfMonth);
            txtEndDate.setText(edate);
        }
    };

    /**
     * Opens the date picker for the end date, with the earliest selectable day set to today.
     */
    public void addListenerOnEnd(View v){
        DatePickerDialog dpd;
        final Calendar now = Calendar.getInstance();
        int mYear = now.get(Calendar.YEAR);
        int mMonth = now.get(Calendar.MONTH);
        int mDay =now.get(Calendar.DAY_OF_MONTH);

        // Until a date has been picked, the picker opens on the plan's current end date. After
        // that it reopens on the last picked date held in endCalendar.
        if(end_date.equalsIgnoreCase("") || end_date.isEmpty()) {
            // This branch needs day/month/year to be set, which happens only after getDietData has
            // parsed a plan.
            dpd = DatePickerDialog.newInstance(
                    endDatePickerListener,
                    year,
                    month,
                    day
            );
        } else {
            dpd = DatePickerDialog.newInstance(
                    endDatePickerListener,
                    endCalendar.get(Calendar.YEAR),
                    endCalendar.get(Calendar.MONTH),
                    endCalendar.get(Calendar.DAY_OF_MONTH)
            );
        }

        dpd.setThemeDark(true);

        // Days before today cannot be selected.
        dpd.setMinDate(now);
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }


    public void updateDates(){

        // Built in the same unpadded year-month-day shape as end_date, so an equal string means
        // the picked date is the one already saved. In that case, or when no date was picked, no
        // request is sent.
        String old_date = year+"-"+String.valueOf(month+1)+"-"+day;

        // When the date is unchanged or nothing was picked, the success toast is shown without
        // sending a request. With year Y, month 2 and day 7, old_date is "Y-3-7", so picking that
        // same day skips the request.
        if(old_date.equalsIgnoreCase(end_date) || end_date.isEmpty()) {
            hlp.showToast("Diet Plan Date has been updated");
        } else {
            // The same device fields go with every write request in this activity. The device type
            // is "A", and the plan is identified by curr_self_dt_id.
            HashMap<String, String> params = new HashMap<>();
            params.put("device_id", hlp.getDeviceID());
            params.put("device_type", "A");
            params.put("reg_id", sto.getValueString("reg_id"));
            params.put("dt_id", String.valueOf(curr_self_dt_id));
            params.put("end_date", end_date);

            saveDates(params);
        }

    }

    /**
     * Sends the unfollow request using hlp's loader rather than the in-layout loader. The reply
     * body is not checked: any successful response shows the toast and refetches the status so the
     * view is rebuilt. On failure, the loader is hidden and the error is only logged.
     */
    public void saveUnfollowStatus(){

        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("dt_id", String.valueOf(curr_self_dt_id));
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_DIET_UNFOLLOW, params, new TLHTTPCallback()
        {
            @Override
            public void processFinish(String output) {

                hlp.hideLoader();

                Log.e("Output Data", output);

                hlp.showToast("Diet Plan has been unfollowed");

                getDietData();

            }

            @Override
            public void processFailed(int output, String e_msg) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(output)+" - "+e_msg);
            }
        });
        requestHttp.execute();
    }



    /**
     * Posts the new end date. The reply body is not parsed, so any successful response counts as
     * saved.
     */
    public void saveDates(HashMap<String, String> params){

        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_DIET_DATE_SAVE, params, new TLHTTPCallback()
        {
            @Override
            public void processFinish(String output) {

                hlp.hideLoader();

                Log.e("Output Data", output);

                hlp.showToast("Diet Plan Date has been updated");

                // Keeping the dialog text lets a reopened dialog show the newly saved date instead
                // of the server's original one.
                updated_edate = txtEndDate.getText().toString();

                txtValidity.setText("Valid Till: "+txtEndDate.getText().toString());

                 // end_date is in year-month-day order, the reverse of the server's
                 // day_month_year. "Y-3-7" gives year Y, month 2 and day 7, so the next
                 // updateDates compares against the new date.
                 String dates[] =  end_date.split("-");
                 day = Integer.parseInt(dates[2]);
                 month = Integer.parseInt(dates[1]) - 1;
                 year = Integer.parseInt(dates[0]);

            }

            @Override
            public void processFailed(int output, String e_msg) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(output)+" - "+e_msg);
            }
        });
        requestHttp.execute();
    }

    /**
     * Asks for confirmation, and only YES calls upgradePlan. NO cancels the dialog without sending
     * anything.
     */
    public void upgradePlanProcess(View v){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("Confirm Upgrade");

        // Setting Dialog Message
        alertDialog.setMessage("Are you sure to Upgrade this Plan?");

        // On pressing YES button
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                upgradePlan();
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }


    /**
     * Sends dt_ref_id as the plan to upgrade to and curr_self_dt_id as the plan being replaced.
     * The banner stays visible if the reply's status is not "1", if the reply cannot be parsed, or
     * if the request fails.
     */
    public void upgradePlan() {

        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("dt_id", String.valueOf(dt_ref_id));
        params.put("curr_dt_id", String.valueOf(curr_self_dt_id));

        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_DIET_PLAN_UPGRADE, params, new TLHTTPCallback()
        {
            @Override
            public void processFinish(String output) {

                Log.e("Output",output);
                hlp.hideLoader();

                try {
                    JSONObject dt = new JSONObject(output);

                    // The banner is hidden only when the reply has status "1".
                    if (dt.getString("status").equalsIgnoreCase("1")) {
                        hlp.showToast("Nutrition Plan Upgraded Successfully");
                        upgradeLayout.setVisibility(View.GONE);
                    }


                } catch (JSONException e) {
                    Log.e("JSON Failed",output);
                    e.printStackTrace();
                }

            }

            @Override
            public void processFailed(int output, String e_msg) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(output)+" - "+e_msg);
            }
        });
        requestHttp.execute();
    }

}
