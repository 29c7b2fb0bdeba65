/*
 * Shows a dialog-sized screen for recording a body weight. It sizes and dims its window, then
 * fills labels, images and thumb icons from a JSON string passed in the launching intent under
 * "bmdata". It keeps a pounds field and a kilograms field in step as the user types, and two focus
 * flags decide which field drives the other. On submit, saveWeightDataProcess checks the field
 * that matches the stored "unit_weight" setting and builds a form map. saveWeightData posts that
 * map and closes the screen with result code 1 once a JSON reply arrives.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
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

public class BMRecWeightActivity extends AppCompatActivity {
    public Context mContext;
    private TLStorage storage;
    TLHelper helper;
    /**
     * Raw JSON text from the intent extra; getBMData parses it again on each call, including calls
     * from reloadContent.
     */
    String bmdata;
    private View global_view;
    EditText act_weight_lbs;
    EditText act_weight_kg;
    /**
     * Preferred unit read from storage; "kg" in any case selects kilograms, and any other value
     * falls back to pounds for validation.
     */
    String unit_wt;
    /**
     * After a field gains focus, only its own flag is true; both start false, so text set by code
     * before any focus triggers no conversion.
     */
    Boolean lbs,kg;
    /**
     * Window size in pixels after scaling the display to 90% width and 80% height.
     */
    int height,width;
    public int data_id;
    MenuItem mn_home;
    MenuItem mn_notification;
    TextView noti_count;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha=1.0f;
        // With FLAG_DIM_BEHIND set above, whatever is behind this window is darkened by 0.7 while
        // the window itself stays fully opaque.
        params.dimAmount=0.7f;
        getWindow().setAttributes(params);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        // Example: a 1080 by 1920 display gives a 972 by 1536 window.
        width = (int) (width * 0.9);
        height = size.y;
        height = (int) (height * 0.8);
        getWindow().setLayout(width, height);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bm_rec_weight);
        getSupportActionBar();
        mContext = this;
        helper = new TLHelper(mContext);
        storage = new TLStorage(mContext);
        Intent i =  getIntent();
        // getExtras() returns null when the starter supplied no extras, so the starting intent
        // must carry "bmdata".
        bmdata = i.getExtras().getString("bmdata");
        unit_wt = storage.getValueString("unit_weight");
        act_weight_lbs = (EditText) findViewById(R.id.act_weight_lbs);
        act_weight_kg = (EditText) findViewById(R.id.act_weight_kg);

        // The decor view serves as the anchor for the network-failure Snackbar.
        global_view = (ViewGroup) getWindow().getDecorView();
        lbs = kg = false;
        // Gaining focus makes this field the driver; losing focus changes nothing, so the last
        // focused field stays the driver.
        act_weight_lbs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    lbs = true;
                    kg = false;
                }
            }
        });
        act_weight_kg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    lbs = false;
                    kg = true;
                }
            }
        });

        act_weight_lbs.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Clears the partner's error and converts only while lbs drives. Writing into the kg
            // field fires its own watcher, but kg is false then, so the update does not bounce
            // back and loop.
            public void onTextChanged(final CharSequence s, int start,
                                      int before, int count) {
                act_weight_kg.setError(null);
                if (lbs) {
                    act_weight_kg.setText(helper.lbsToKg(s.toString()));
                }
            }
        });
        act_weight_kg.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Mirror of the pounds watcher: converts only while kg drives, so writing the pounds
            // field does not echo back here.
            public void onTextChanged(final CharSequence s, int start,
                                      int before, int count) {
                act_weight_lbs.setError(null);
                if (kg) {
                    act_weight_lbs.setText(helper.kgToLbs(s.toString()));
                }
            }
        });

        // Runs while both flags are still false, so the weights that updateWTData writes into the
        // fields are not converted over each other; the focus request after it then makes kg the
        // driver.
        getBMData();
        act_weight_kg.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    /**
     * Performs the same conversion as the pounds watcher, but without checking the focus flags.
     */
    protected void lbsToKg(String lbs) {
        act_weight_kg.setText(helper.lbsToKg(lbs));
    }
    protected void kgToLbs(String kg) {
        act_weight_lbs.setText(helper.kgToLbs(kg));
    }
    /**
     * The steps run in order inside one try block, so a missing key in an earlier step skips all
     * later ones; the error is only logged, and the screen keeps whatever was already set.
     */
    protected void getBMData() {
        try {
            JSONObject jObj = new JSONObject(bmdata);
            updateImages(jObj);
            updateDueDates(jObj);
            updateWTData(jObj);
            updateThumb(jObj.getJSONObject("thumb"));
        } catch (JSONException e) {
            Log.e("JSON Failed", e.getMessage());
            e.printStackTrace();
        }
    }



    /**
     * The loader is shown before the request starts and is hidden in both callbacks. A reply that
     * parses shows its "msg", returns result code 1 with an empty intent and closes the screen. A
     * reply that is not JSON or lacks "msg" leaves the screen open with only a log entry. Every
     * failure shows the same connectivity message, whatever the responseCode.
     */
    public void saveWeightData(HashMap<String, String> response) {
        helper.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest (API.URL_SAVE_BIOMARKER_WEIGHT, response, new TLHTTPCallback(){
            @Override
            public void processFinish(String output){
                Log.e("Output", output);
                helper.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(output);
                    helper.showToast(jObj.getString("msg"));
                    Intent intent = new Intent();
                    setResult(1, intent);
                    finish();
                } catch (JSONException e) {
                    Log.e("JSON Failed", e.getMessage());
                    e.printStackTrace();
                }
            }
            @Override
            public void processFailed(int responseCode, String output){
                helper.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode)+" - "+output);
                Snackbar snackbar = Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG).setAction("Action", null);
                snackbar.show();
            }
        });
        requestHttp.execute();
    }


    public void saveWeightDataProcess (View v){
        boolean valid = true;
        View focusView = null;
        String weight_lbs = act_weight_lbs.getText().toString();
        String weight_kg = act_weight_kg.getText().toString();
        act_weight_lbs.setError(null);
        act_weight_kg.setError(null);
        // The two checks are exclusive on unit_wt, so at most one field is flagged: with unit "kg"
        // only an empty kg field fails, and with any other unit only an empty lbs field fails.
        if (weight_lbs.isEmpty() && !unit_wt.equalsIgnoreCase("kg")) {
            act_weight_lbs.setError("Enter Weight in lbs");
            valid = false;
            focusView = act_weight_lbs;
        }
        if (weight_kg.isEmpty() && unit_wt.equalsIgnoreCase("kg")) {
            act_weight_kg.setError("Enter Weight in kg");
            valid = false;
            focusView = act_weight_kg;
        }
        if (!valid) {
            focusView.requestFocus();
        } else {
            // The payload carries the pounds text under "wt_lbs" whichever unit is preferred; in
            // kg mode that text is what the kg watcher wrote through kgToLbs.
            HashMap<String, String> response = new HashMap<String, String>();
            response.put("device_id", helper.getDeviceID());
            response.put("device_type", "A");
            response.put("reg_id", storage.getValueString("reg_id"));
            response.put("wt_lbs", weight_lbs);
            response.put("action", "save_weight");
            saveWeightData(response);
        }
    }


    /**
     * Restores the data container and parses the same bmdata string again; no new request is made.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getBMData();
    }
    public void showReload(){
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
    public void updateThumb(JSONObject jo) throws JSONException{
        setThumb((ImageView) findViewById(R.id.thumb_wt),jo.getString("wt"));
        setThumb((ImageView) findViewById(R.id.thumb_bmi),jo.getString("wt"));
    }
    /**
     * Codes "1" to "4" pick a matching drawable and "0" hides the view; any other string leaves
     * the view as it was. Nothing here makes a hidden view visible again.
     */
    public void setThumb(ImageView iv,String type){
        if(type.equalsIgnoreCase("0")){
            iv.setVisibility(View.GONE);
        }
        else if(type.equalsIgnoreCase("1")){
            iv.setImageResource(R.drawable.thumbs_1);
        }
        else if(type.equalsIgnoreCase("2")){
            iv.setImageResource(R.drawable.thumbs_2);
        }
        else if(type.equalsIgnoreCase("3")){
            iv.setImageResource(R.drawable.thumbs_3);
        }
        else if(type.equalsIgnoreCase("4")){
            iv.setImageResource(R.drawable.thumbs_4);
        }
    }

    /**
     * This local unit_wt reads storage again rather than using the field set in onCreate.
     */
    public void updateWTData(JSONObject jo) throws JSONException{
        String unit_wt = storage.getValueString("unit_weight");
        // Status "1" means a last weight record exists; otherwise the labels show "No Record" and
        // the date row is hidden. The goal section below runs in either case.
        if(jo.getJSONObject("weight").getJSONObject("data").getJSONObject("last_weight").getString("status").equalsIgnoreCase("1")){
            JSONObject weight_data = jo.getJSONObject("weight").getJSONObject("data").getJSONObject("last_weight").getJSONObject("data");
            // bmwt_wt is treated as pounds: it is shown as-is with " lbs", or passed through
            // helper.lbsToKg for kg display.
            if(unit_wt.equalsIgnoreCase("kg")) {
                ((TextView) findViewById(R.id.txtYourWeight)).setText(helper.lbsToKg(weight_data.getString("bmwt_wt"))+ " kg");
            }
            else{
                ((TextView) findViewById(R.id.txtYourWeight)).setText(weight_data.getString("bmwt_wt")+ " lbs");
            }
            ((TextView) findViewById(R.id.txtYourBMI)).setText(weight_data.getString("bmwt_bmi"));
            // Pre-fills both inputs from the thumb object; when this runs from onCreate both flags
            // are false, so neither watcher converts.
            act_weight_kg.setText(jo.getJSONObject("thumb").getString("today_wt_kg"));
            act_weight_lbs.setText(jo.getJSONObject("thumb").getString("today_wt_lbs"));
            findViewById(R.id.viewLRDateContainer).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtLRDate)).setText(weight_data.getString("rec_date"));
        }
        else{
            ((TextView) findViewById(R.id.txtYourWeight)).setText("No Record");
            ((TextView) findViewById(R.id.txtYourBMI)).setText("No Record");
            findViewById(R.id.viewLRDateContainer).setVisibility(View.GONE);
        }
        // Goals arrive in both units, so no conversion is needed here; the separate kg and lbs
        // goal labels are always both filled.
        String weight_goal = jo.getJSONObject("weight").getJSONObject("data").getJSONObject("goal").getString("wt_kg");
        String weight_goal_lbs = jo.getJSONObject("weight").getJSONObject("data").getJSONObject("goal").getString("wt_lbs");
        String weight_goal_bmi = jo.getJSONObject("weight").getJSONObject("data").getJSONObject("goal").getString("bmi");
        if(unit_wt.equalsIgnoreCase("kg")) {
            ((TextView) findViewById(R.id.txtGoalWeight)).setText(weight_goal+ " kg");
        }
        else{
            ((TextView) findViewById(R.id.txtGoalWeight)).setText(weight_goal_lbs+ " lbs");
        }

        ((TextView) findViewById(R.id.goal_weight_kg)).setText("Goal: "+weight_goal+ " kg");
        ((TextView) findViewById(R.id.goal_weight_lbs)).setText("Goal: "+weight_goal_lbs+ " lbs");
        ((TextView) findViewById(R.id.txtGoalBMI)).setText(weight_goal_bmi);
    }
    /**
     * Glide loads both images asynchronously into their views; the user image URL comes from
     * storage, not from bmdata.
     */
    public void updateImages(JSONObject jo) throws JSONException{
        ImageView wt_img = (ImageView) findViewById(R.id.txtImageWeight);
        Glide.with(mContext).load(jo.getString("wt_img")).into(wt_img);
        ImageView user1 = (ImageView) findViewById(R.id.txtUserImage1);
        Glide.with(mContext).load(storage.getValueString("image")).into(user1);
    }
    /**
     * Shows the due date text exactly as received, with no reformatting.
     */
    public void updateDueDates(JSONObject jo) throws JSONException{
        String date_wt = jo.getJSONObject("weight_due").getJSONObject("data").getString("due_date");
        ((TextView) findViewById(R.id.txtWeightDueDate)).setText(date_wt);
    }
    public void gotoWeight(View v){

    }
    /**
     * Each navigation starts the sibling screen and finishes this one so it does not stay on the
     * back stack.
     */
    public void gotoBP(View v){
        startActivity(new Intent(this, BMBPActivity.class));
        finish();
    }
    public void gotoBG(View v){
        startActivity(new Intent(this, BMBGActivity.class));
        finish();
    }
    public void gotoCH(View v){
        startActivity(new Intent(this, BMCHActivity.class));
        finish();
    }

    /**
     * Closes without calling setResult, so the caller receives the default canceled result.
     */
    public void closeActivity(View v){
        finish();
    }
}
