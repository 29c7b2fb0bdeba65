/*
 * Shows one cholesterol biomarker record (LDL, HDL, triglycerides and total) as a dimmed,
 * dialog-sized window, and lets the user enter new readings. The launching intent supplies the
 * record as a JSON string in the "bmdata" extra. getCHData parses it and fills the images, due
 * date, latest values, goals and thumb icons. saveCHDataProcess checks the three inputs and posts
 * them through saveCHData; the server's message is shown and the activity finishes with result
 * code 1. A broadcast receiver and the options menu keep a notification badge in step with the
 * count held in TLStorage.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class BMRecCHActivity extends AppCompatActivity {

    public Context mContext;
    private TLStorage sto;
    TLHelper hlp;
    public int data_id;
    EditText act_ch_ldl;
    EditText act_ch_hdl;
    EditText act_ch_trg;
    private View global_view;
    int width;
    int height;
    /**
     * Raw JSON from the launching intent; getCHData re-parses this same string on every call, and
     * nothing here ever replaces it.
     */
    String bmdata;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private BroadcastReceiver broadcastReceiver;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Dims whatever is behind the window to 70% while keeping this window fully opaque, so it
        // reads as a popup over the previous screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.alpha = 1.0f;
        wlmp.dimAmount = 0.7f;
        getWindow().setAttributes(wlmp);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        // The window takes 90% of the display width and 80% of its height; for example a 1080x1920
        // display gives a 972x1536 window.
        width = (int)(width * 0.9);
        height = size.y;
        height = (int)(height * 0.8);
        getWindow().setLayout(width, height);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bm_rec_ch);
        getSupportActionBar();
        mContext = this;
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        Intent intent = getIntent();
        // The extra is required: if the intent carries no extras, getExtras returns null and this
        // line throws.
        bmdata = intent.getExtras().getString("bmdata");

        act_ch_ldl = (EditText)findViewById(R.id.act_ch_ldl);
        act_ch_hdl = (EditText)findViewById(R.id.act_ch_hdl);
        act_ch_trg = (EditText)findViewById(R.id.act_ch_trg);

        // The decor view serves only as the anchor for the Snackbar shown when a save fails.
        global_view = (ViewGroup) getWindow().getDecorView();

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };
        // Any broadcast with this action refreshes the badge; updateNotiCount ignores calls made
        // before the menu exists.
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        // Fills the screen before the focus request, so the LDL field may already hold today's
        // value from the thumb data.
        getCHData();

        act_ch_ldl.requestFocus();
        // Opens the soft keyboard at start so the user can type the LDL value straight away.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    MenuItem mn_home;
    MenuItem mn_notification;
    TextView noti_count;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);

        mn_notification = menu.findItem(R.id.action_notification);
        // Swaps the notification item for a custom badge layout; clicks on that layout go to its
        // own listener below, which opens ActivityNotification.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount     = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        // Broadcasts that arrived before the menu existed were dropped, so the badge is brought up
        // to date here.
        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BMRecCHActivity.this, ActivityNotification.class);
                startActivity(intent);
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
     * noti_count is only set once the options menu is inflated, so a broadcast that arrives before
     * that is skipped; the menu refreshes the badge when it is created.
     */
    private void updateNotiCount() {
        if (noti_count == null) {
            return;
        }
        String bg_count = sto.getValueString("noti_count");
        // A stored "0" hides the badge; any other string, for example "3", is shown as is.
        if (bg_count.equalsIgnoreCase("0")) {
            noti_count.setVisibility(View.GONE);
        } else {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
            return true;
        } else if (id == R.id.action_home) {

            // The combined clear flags make DashboardActivity the only activity in a new task, so
            // Back from there does not return here.
            Intent intent = new Intent(BMRecCHActivity.this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void getCHData() {
        try {
            // The steps run in order and share one catch, so a missing key stops the rest; for
            // example, no "ch_due" object leaves the values and thumbs unfilled, and the error is
            // only logged.
            JSONObject jObj = new JSONObject(bmdata);
            updateImages(jObj);
            updateDueDates(jObj);
            updateCHData(jObj);
            JSONObject thumb = jObj.getJSONObject("thumb");
            updateThumb(thumb);
        } catch (JSONException e) {
            Log.e("JSON Failed", e.getMessage());
            e.printStackTrace();
        }
    }





    public void saveCHData(HashMap<String, String> params) {
        hlp.showLoader("Please Wait...");
        // The request runs asynchronously once execute is called below, and exactly one of the two
        // callbacks handles its outcome.
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_BIOMARKER_CH, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                // Re-renders from the original bmdata, not from the response, so the values on
                // screen stay the ones the activity was opened with.
                getCHData();
                Log.e("Output", output);
                hlp.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(output);
                    // The response must carry "msg"; without it a JSONException is logged and the
                    // activity stays open, with the loader already hidden.
                    hlp.showToast(jObj.getString("msg"));
                    gotoBiomarker();
                } catch (JSONException e) {
                    Log.e("JSON Failed", e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                // Every failure is reported as no internet connection, whatever the response code.
                Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        requestHttp.execute();
    }

    public void saveCHDataProcess(View v) {
        boolean cancel = false;
        View focusView = null;

        String ch_ldl = act_ch_ldl.getText().toString();
        String ch_hdl = act_ch_hdl.getText().toString();
        String ch_trg = act_ch_trg.getText().toString();



        // Clears earlier error marks so that only fields still empty on this attempt get flagged.
        act_ch_ldl.setError(null);
        act_ch_hdl.setError(null);
        act_ch_trg.setError(null);


        // The checks run bottom-up so the last assignment leaves focusView on the topmost empty
        // field; for example, with HDL and triglycerides both empty, focus goes to HDL.
        if (ch_trg.isEmpty()) {
            act_ch_trg.setError("Enter Triglycerides");
            cancel = true;
            focusView = act_ch_trg;
        }

        if (ch_hdl.isEmpty()) {
            act_ch_hdl.setError("Enter HDL");
            cancel = true;
            focusView = act_ch_hdl;
        }

        if (ch_ldl.isEmpty()) {
            act_ch_ldl.setError("Enter LDL");
            cancel = true;
            focusView = act_ch_ldl;
        }

        if (cancel) {
            // There was an error; don't attempt to save and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            // Besides the three readings, each save sends the device id, device type "A" and the
            // stored reg_id.
            params.put("device_id", hlp.getDeviceID());
            params.put("device_type", "A");
            params.put("reg_id", sto.getValueString("reg_id"));
            params.put("ch_ldl", ch_ldl);
            params.put("ch_hdl", ch_hdl);
            // The server key is "ch_trig", while the field and the error text use "trg" and
            // "Triglycerides".
            params.put("ch_trig", ch_trg);

            saveCHData(params);
        }
    }





    /**
     * Hides the reload panel, shows the data container again and re-renders from bmdata.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getCHData();
    }

    /**
     * Hides the data container and shows the reload panel, whose button leads back to
     * reloadContent.
     */
    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Switches the layout's own loader container off and the main container on; this is separate
     * from the loader that hlp shows.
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
     * Expects all four keys "ldl", "hdl", "trg" and "tch"; getString throws on any missing one,
     * which skips the rest.
     */
    public void updateThumb(JSONObject json) throws JSONException {
        setThumb((ImageView)findViewById(R.id.thumb_ldl), json.getString("ldl"));
        setThumb((ImageView)findViewById(R.id.thumb_hdl), json.getString("hdl"));
        setThumb((ImageView)findViewById(R.id.thumb_trg), json.getString("trg"));
        setThumb((ImageView)findViewById(R.id.thumb_tch), json.getString("tch"));

    }

    public void setThumb(ImageView imageView, String type) {
        // "0" hides the icon and "1" to "4" choose a thumb drawable; any other value leaves the
        // image and its visibility as they were.
        if (type.equalsIgnoreCase("0")) {
            imageView.setVisibility(View.GONE);
        } else if (type.equalsIgnoreCase("1")) {
            imageView.setImageResource(R.drawable.thumbs_1);
        } else if (type.equalsIgnoreCase("2")) {
            imageView.setImageResource(R.drawable.thumbs_2);
        } else if (type.equalsIgnoreCase("3")) {
            imageView.setImageResource(R.drawable.thumbs_3);
        } else if (type.equalsIgnoreCase("4")) {
            imageView.setImageResource(R.drawable.thumbs_4);
        }
    }

    public void updateCHData(JSONObject json) throws JSONException {
        // A status of "1" marks an existing last record; any other status fills the latest-value
        // fields with "No Record".
        if ((json.getJSONObject("ch").getJSONObject("data").getJSONObject("last_ch").getString("status")).equalsIgnoreCase("1")) {
            JSONObject ch_data = json.getJSONObject("ch").getJSONObject("data").getJSONObject("last_ch").getJSONObject("data");

            ((TextView)findViewById(R.id.txtYourLDL)).setText(ch_data.getString("bmch_ldl") + " mg/dL");
            ((TextView)findViewById(R.id.txtYourHDL)).setText(ch_data.getString("bmch_hdl") + " mg/dL");
            ((TextView)findViewById(R.id.txtYourTRI)).setText(ch_data.getString("bmch_trig") + " mg/dL");
            ((TextView)findViewById(R.id.txtYourTotal)).setText(ch_data.getString("bmch_ch") + " mg/dL");
            ((TextView)findViewById(R.id.txtLRDate)).setText(ch_data.getString("rec_date"));

            // Prefills the inputs with today's values from the thumb object, so a save without
            // edits sends those values back.
            act_ch_ldl.setText(json.getJSONObject("thumb").getString("today_ldl"));
            act_ch_hdl.setText(json.getJSONObject("thumb").getString("today_hdl"));
            act_ch_trg.setText(json.getJSONObject("thumb").getString("today_trg"));

        } else {
            ((TextView)findViewById(R.id.txtYourLDL)).setText("No Record");
            ((TextView)findViewById(R.id.txtYourHDL)).setText("No Record");
            ((TextView)findViewById(R.id.txtYourTRI)).setText("No Record");
            ((TextView)findViewById(R.id.txtYourTotal)).setText("No Record");
            // With no record there is no date to show, so the whole date row is hidden.
            findViewById(R.id.viewLRDateContainer).setVisibility(View.GONE);
        }

        // Goals are shown whether or not a last record exists, both in the summary and beside each
        // input.
        JSONObject ch_goal = json.getJSONObject("ch").getJSONObject("data").getJSONObject("goal");

        ((TextView)findViewById(R.id.txtGoalLDL)).setText(ch_goal.getString("ch_ldl") + " mg/dL");
        ((TextView)findViewById(R.id.txtGoalHDL)).setText(ch_goal.getString("ch_hdl") + " mg/dL");
        ((TextView)findViewById(R.id.txtGoalTRI)).setText(ch_goal.getString("ch_trig") + " mg/dL");
        ((TextView)findViewById(R.id.txtGoalTotal)).setText(ch_goal.getString("goal_ch") + " mg/dL");

        ((TextView)findViewById(R.id.goal_ch_ldl)).setText("Goal: " + ch_goal.getString("ch_ldl") + " mg/dL");
        ((TextView)findViewById(R.id.goal_ch_hdl)).setText("Goal: " + ch_goal.getString("ch_hdl") + " mg/dL");
        ((TextView)findViewById(R.id.goal_ch_trg)).setText("Goal: " + ch_goal.getString("ch_trig") + " mg/dL");


    }

    public void updateImages(JSONObject json) throws JSONException {
        ImageView ch_img = (ImageView) findViewById(R.id.txtImageCH);
        // Glide loads the record's image URL into this view asynchronously; the user picture comes
        // from the "image" value kept in TLStorage.
        Glide.with(mContext)
                .load(json.getString("ch_img"))
                .into(ch_img);

        ImageView user4 = (ImageView)findViewById(R.id.txtUserImage4);
        Glide.with(mContext)
                .load(sto.getValueString("image"))
                .into(user4);

    }

    public void updateDueDates(JSONObject json) throws JSONException {

        // Shows the server's due date string as it arrives, without formatting.
        String date_ch = json.getJSONObject("ch_due").getJSONObject("data").getString("due_date");
        ((TextView) findViewById(R.id.txtCHDueDate)).setText(date_ch);
    }

    public void closeActivity(View v) {
        finish();
    }

    public void gotoBiomarker() {
        Intent intent = new Intent();
        // Result code 1 with an empty intent tells the caller that a save succeeded; closing via
        // closeActivity sets no result.
        setResult(1,intent);
        finish();
    }
}
