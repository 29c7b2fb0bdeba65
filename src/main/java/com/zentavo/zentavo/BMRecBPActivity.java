/*
 * Shows a dimmed, dialog-sized screen for recording a blood pressure reading. onCreate takes a
 * JSON string from the launch intent, and getBMData parses it to fill the screen image, due date,
 * last systolic and diastolic readings, goals and thumb icons. saveBPDataProcess checks that both
 * fields are filled, builds a form map with device and registration ids, and hands it to
 * saveBPData, which posts it through TLHTTPRequest. A reply carrying a msg is toasted, sets result
 * code 1 and closes the screen, while a failed request shows a Snackbar.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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

public class BMRecBPActivity extends AppCompatActivity {

    MenuItem mn_notification;
    MenuItem mn_home;

    public int data_id;

    TextView noti_count;

    private BroadcastReceiver broadcastReceiver;
    public Context mContext;
    TLHelper helper;
    private TLStorage storage;
    private View global_view;
    /**
     * Raw JSON from the bmdata launch extra; getBMData re-parses this same string each time it
     * runs.
     */
    String bmdata;

    EditText act_bm_sys;
    EditText act_bm_dia;

    /**
     * Window flags and attributes are set before super.onCreate and setContentView because
     * requestWindowFeature must run before content is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Show as a dimmed, dialog-sized window
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The window takes 90% of the display width and 80% of its height; a 720 x 1280 display
        // gives 648 x 1024.
        width = size.x;
        width = (int) (width * 0.9);
        height = size.y;
        height = (int) (height * 0.8);
        this.getWindow().setLayout(width, height);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bm_rec_bp);

        getSupportActionBar();

        mContext = this;

        helper = new TLHelper(mContext);
        storage = new TLStorage(mContext);

        // The launch intent must carry extras with bmdata; without any extras, getExtras returns
        // null and the next line throws.
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        bmdata = extras.getString("bmdata");

        act_bm_sys = (EditText) findViewById(R.id.act_bp_sys);
        act_bm_dia = (EditText) findViewById(R.id.act_bp_dia);

        global_view = (ViewGroup) getWindow().getDecorView();

        getBMData();

        // The systolic field gets focus and the soft keyboard is asked to show on entry.
        act_bm_sys.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    int width;
    int height;


    /**
     * Steps run in order and any JSONException is only logged, so a missing key skips the
     * remaining steps while the earlier ones keep their output.
     */
    protected void getBMData() {
        try {
            JSONObject jObj = new JSONObject(bmdata);
            updateImages(jObj);
            updateDueDates(jObj);
            updateBPData(jObj);
            updateThumb(jObj.getJSONObject("thumb"));
        } catch (JSONException imageJO) {
            Log.e("JSON Failed", imageJO.getMessage());
            imageJO.printStackTrace();
        }
    }

    /**
     * Posts the form map to the blood pressure endpoint, with the helper's loader shown until
     * either callback hides it. A reply with msg is toasted, returns result code 1 and closes the
     * activity; a reply that is not JSON or lacks msg is only logged and the screen stays open.
     */
    public void saveBPData(HashMap<String, String> data) {
        helper.showLoader("Please Wait...");

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_BIOMARKER_BP, data, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                // Redraws from the launch JSON, not from the reply, before the reply is parsed.
                getBMData();
                Log.e("Output", output);

                helper.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(output);
                    helper.showToast(jObj.getString("msg"));

                    Intent intent = new Intent();
                    setResult(1, intent);
                    finish();

                } catch (JSONException imageJO) {
                    Log.e("JSON Failed", imageJO.getMessage());
                    imageJO.printStackTrace();
                }
            }

            // Every failure, whatever its response code, is shown as a no-connection Snackbar; the
            // details go only to the log.
            @Override
            public void processFailed(int resp_code, String error_msg) {
                helper.hideLoader();

                Log.e("Response Failed", Integer.toString(resp_code) + " - " + error_msg);

                Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        requestHttp.execute();
    }


    /**
     * Click handler for the OK button; fields are only checked for emptiness. Diastolic is checked
     * before systolic, so when both are empty both show errors and focus ends on systolic.
     */
    public void saveBPDataProcess(View v) {

        boolean isValid = true;
        View focusView = null;

        String bm_sys = act_bm_sys.getText().toString();
        String bm_dia = act_bm_dia.getText().toString();

        act_bm_sys.setError(null);
        act_bm_dia.setError(null);

        if (bm_dia.isEmpty()) {
            isValid = false;
            act_bm_dia.setError("Enter Diastolic");

            focusView = act_bm_dia;
        }

        if (bm_sys.isEmpty()) {
            isValid = false;
            act_bm_sys.setError("Enter Systolic");

            focusView = act_bm_sys;
        }

        if(!isValid) {
            focusView.requestFocus();
        } else {
            HashMap<String, String> map = new HashMap<>();

            // The readings travel as bp_sys and bp_dias, alongside device_id, device type A and
            // the stored reg_id.
            map.put("device_id", helper.getDeviceID());
            map.put("device_type", "A");
            map.put("reg_id", storage.getValueString("reg_id"));
            map.put("bp_sys", bm_sys);
            map.put("bp_dias", bm_dia);

            saveBPData(map);
        }
    }

    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);

        getBMData();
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


    /**
     * The thumb object holds one code each under sbp and dbp.
     */
    public void updateThumb(JSONObject dataJO) throws JSONException {
        setThumb((ImageView) findViewById(R.id.thumb_sbp), dataJO.getString("sbp"));
        setThumb((ImageView) findViewById(R.id.thumb_dbp), dataJO.getString("dbp"));
    }

    /**
     * Code 0 hides the icon and 1 to 4 select thumbs_1 to thumbs_4; other codes leave the view
     * unchanged, and a hidden icon is never shown again here.
     */
    public void setThumb(ImageView iv, String type) {
        if(type.equalsIgnoreCase("0")) {
            iv.setVisibility(View.GONE);
        } else if(type.equalsIgnoreCase("1")) {
            iv.setImageResource(R.drawable.thumbs_1);
        } else if(type.equalsIgnoreCase("2")) {
            iv.setImageResource(R.drawable.thumbs_2);
        } else if(type.equalsIgnoreCase("3")) {
            iv.setImageResource(R.drawable.thumbs_3);
        } else if(type.equalsIgnoreCase("4")) {
            iv.setImageResource(R.drawable.thumbs_4);
        }
    }

    /**
     * With last_bp status 1, shows the last readings with their record date and prefills the
     * fields with today's values from the thumb object; otherwise shows No Record and hides the
     * date container.
     */
    public void updateBPData(JSONObject jObj) throws JSONException {

        String last_bp = jObj.getJSONObject("bp").getJSONObject("data").getJSONObject("last_bp").getString("status");
        if(last_bp.equalsIgnoreCase("1")) {
            JSONObject bp_data = jObj.getJSONObject("bp").getJSONObject("data").getJSONObject("last_bp").getJSONObject("data");
            ((TextView) findViewById(R.id.txtYourSyst)).setText(bp_data.getString("bmbp_systolic") + " mmHg");
            ((TextView) findViewById(R.id.txtYourDias)).setText(bp_data.getString("bmbp_diastolic") + " mmHg");

            ((TextView) findViewById(R.id.txtLRDate)).setText(bp_data.getString("rec_date"));

            act_bm_sys.setText(jObj.getJSONObject("thumb").getString("today_sbp"));
            act_bm_dia.setText(jObj.getJSONObject("thumb").getString("today_dbp"));

        } else {
            ((TextView) findViewById(R.id.txtYourSyst)).setText("No Record");
            ((TextView) findViewById(R.id.txtYourDias)).setText("No Record");

            findViewById(R.id.viewLRDateContainer).setVisibility(View.GONE);
        }

        // Goal strings are first shown as given, with a Goal: prefix beside the inputs.
        String bp_goal_sys = jObj.getJSONObject("bp").getJSONObject("data").getJSONObject("goal").getString("bp_sys");
        String bp_goal_dia = jObj.getJSONObject("bp").getJSONObject("data").getJSONObject("goal").getString("bp_dias");

        ((TextView) findViewById(R.id.goal_bp_sys)).setText("Goal: " + bp_goal_sys + " mmHg");
        ((TextView) findViewById(R.id.goal_bp_dia)).setText("Goal: " + bp_goal_dia + " mmHg");

        // The summary goals keep only digits and dots, so a goal such as "<130" becomes "130" and
        // "below 80.5" becomes "80.5".
        bp_goal_sys = bp_goal_sys.replaceAll("[^0-9.]+","");
        bp_goal_dia = bp_goal_dia.replaceAll("[^0-9.]+","");

        ((TextView) findViewById(R.id.txtGoalSyst)).setText(bp_goal_sys + " mmHg");
        ((TextView) findViewById(R.id.txtGoalDias)).setText(bp_goal_dia + " mmHg");
    }

    /**
     * Loads the blood pressure picture from the bp_img URL and the user's picture from the URL
     * kept in storage, both through Glide.
     */
    public void updateImages(JSONObject jObj) throws JSONException {
        ImageView img = ((ImageView) findViewById(R.id.txtImageBP));
        Glide.with(mContext).load(jObj.getString("bp_img")).into(img);

        ImageView user1 = ((ImageView) findViewById(R.id.txtUserImage2));
        Glide.with(mContext).load(storage.getValueString("image")).into(user1);
    }

    /**
     * Shows the due date string exactly as the JSON gives it.
     */
    public void updateDueDates(JSONObject jObj) throws JSONException {
        String date_bp = jObj.getJSONObject("bp_due").getJSONObject("data").getString("due_date");

        ((TextView) findViewById(R.id.txtBPDueDate)).setText(date_bp);
    }

    /**
     * Each goto handler opens another biomarker screen and finishes this one so the dialog does
     * not stay underneath.
     */
    public void gotoWeight(View v) {

        startActivity(new Intent(this, BMWeightActivity.class));
        finish();
    }
    public void gotoBP(View v) {

    }

    public void gotoBG(View v) {

        startActivity(new Intent(this, BMBGActivity.class));
        finish();
    }
    public void gotoCH(View v) {

        startActivity(new Intent(this, BMCHActivity.class));
        finish();
    }

    public void closeActivity(View v) {
        finish();
    }
}
