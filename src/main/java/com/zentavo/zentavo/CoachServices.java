/*
 * Shows, in a dimmed window covering part of the screen, which of four coach services the user
 * grants to one coach, lets the user toggle each one, and hands the four choices back to the
 * calling screen. onCreate sizes the window, reads the coach id and name from the launching intent
 * and calls initServerData. Its callback fills jData and calls renderData, which sets the labels,
 * the four req_ flags and their checkboxes. The toggle handlers then flip those same flags, and
 * gotoParent returns them as extras; nothing is written to the server from here.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import appconfig.API;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class CoachServices extends AppCompatActivity {
    TLHelper hlp;
    TLStorage sto;
    String coach_id;
    String coach_name;
    String srevices;
    /**
     * Holds the "data" object of the last successful response; renderData reads it, so it must
     * only run after this is set.
     */
    JSONObject jData;
    int height;
    int width;

    /**
     * One flag per service, 0 for off and any other value for on; they start at 0, are loaded by
     * renderData, flipped by the toggle handlers and returned by gotoParent.
     */
    int req_ha; int req_wa; int req_diet;int req_bm;
    String unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate and setContentView because a
        // window feature can only be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        // Keeps this window fully opaque while the activity behind it is dimmed by 70 percent.
        layoutParams.dimAmount = 0.7f;
        getWindow().setAttributes(layoutParams);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        req_ha = 0; req_wa = 0; req_diet=0; req_bm =0;
        width = size.x;
        // The window takes 90 percent of the screen width and 80 percent of its height, each
        // truncated to an int, so a 1080 by 1920 screen gives a 972 by 1536 window.
        width = (int) (width*.9);
        height = size.y;
        height =(int)(height*.80);
        getWindow().setLayout(width, height);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_services);
        hlp = new TLHelper(this);
        sto = new TLStorage(getApplicationContext());
        Intent i = getIntent();
        // Expects the launching intent to carry coach_id and coach_name extras; coach_id is sent
        // as the request id and coach_name fills the heading.
        Bundle b = i.getExtras();
        coach_id = b.getString("coach_id");
        coach_name = b.getString("coach_name");
        TextView serv = (TextView) findViewById(R.id.service_text);
        serv.setText("I wish to grant permission and authority to "+coach_name+" for my:");
        initServerData();
    }
    private void initServerData(){
        // The main content stays hidden behind the loader until the request answers; both
        // callbacks call hideLoader, and a failure switches to the reload view.
        showLoader();
        HashMap<String, String> req_data = new HashMap<>();

        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A"); // For Andoid
        req_data.put("reg_id", sto.getValueString("reg_id"));
        req_data.put("id", coach_id);

        TLHTTPRequest requestHttp = new TLHTTPRequest(
                API.URL_COACH_SERVICE_ALLOTED,
                req_data,
                new TLHTTPCallback() {
                    @Override
                    public void processFinish(String response) {
                        hideLoader();
                        Log.e("Response",response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String status = jObj.getString("status");
                            // Only status "1", in any letter case, counts as data; any other
                            // status shows the empty-state container. A JSONException, including
                            // one thrown inside renderData, ends in a toast and leaves the
                            // empty-state container as it was.
                            if(status.equalsIgnoreCase("1")){
                                jData =  jObj.getJSONObject("data");
                                renderData();
                                findViewById(R.id.nodataContainer).setVisibility(View.GONE);
                            }else{
                                findViewById(R.id.nodataContainer).setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            hlp.showToast("Unknown Response");
                            Log.e("Response",response);
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void processFailed(int responseCode, String output) {
                        Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                        hideLoader();
                        showReload();

                    }
                }
        );
        requestHttp.execute();
    }
    public void closeActivity(View v){
        finish();
    }

    public void gotoParent(View v){
        // Returns the current flags with result code 1, the value of Activity.RESULT_FIRST_USER,
        // so the caller can read them in its onActivityResult; closeActivity finishes without a
        // result, which the caller sees as RESULT_CANCELED.
        Intent intent = new Intent();
        Log.e("Service Setting", req_ha+"-"+req_wa+"-"+req_diet+"-"+req_bm);
        intent.putExtra("req_ha", req_ha);
        intent.putExtra("req_wa", req_wa);
        intent.putExtra("req_diet", req_diet);
        intent.putExtra("req_bm", req_bm);

        setResult(1,intent);
        finish();
    }
    public void renderData() throws JSONException {
        TextView ha_coach = (TextView) findViewById(R.id.txtHaCoach); ha_coach.setText(jData.getString("ha_coach"));
        TextView wa_coach = (TextView) findViewById(R.id.txtWaCoach); wa_coach.setText(jData.getString("wa_coach"));
        TextView diet_coach = (TextView) findViewById(R.id.txtDietCoach); diet_coach.setText(jData.getString("diet_coach"));
        TextView bm_coach = (TextView) findViewById(R.id.txtBmCoach); bm_coach.setText(jData.getString("bm_coach"));



        // The *_self values arrive as strings and are parsed to ints; a checkbox is checked for
        // any nonzero value, so "1" checks it and "0" clears it.
        req_ha = Integer.parseInt(jData.getString("ha_coach_self"));
        req_wa = Integer.parseInt(jData.getString("wa_coach_self"));
        req_diet = Integer.parseInt(jData.getString("diet_coach_self"));
        req_bm = Integer.parseInt(jData.getString("bm_coach_self"));
        if(req_ha == 0){
            ((CheckBox)findViewById(R.id.ha_chk)).setChecked(false);
        }else{
            ((CheckBox)findViewById(R.id.ha_chk)).setChecked(true);
        }
        if(req_wa == 0){
            ((CheckBox)findViewById(R.id.wa_chk)).setChecked(false);
        }else{
            ((CheckBox)findViewById(R.id.wa_chk)).setChecked(true);
        }
        if(req_diet == 0){
            ((CheckBox)findViewById(R.id.diet_chk)).setChecked(false);
        }else{
            ((CheckBox)findViewById(R.id.diet_chk)).setChecked(true);
        }
        if(req_bm == 0){
            ((CheckBox)findViewById(R.id.bm_chk)).setChecked(false);
        }else{
            ((CheckBox)findViewById(R.id.bm_chk)).setChecked(true);
        }
    }

    public void haService(View v){
        // Flips req_ha between 0 and 1 and mirrors it on the checkbox; a loaded value other than 0
        // or 1 counts as on and becomes 0 on the first click. v.findViewById searches v and its
        // children, so this handler must be attached to the checkbox or to a view that contains
        // it.
        if(req_ha == 0){
            ((CheckBox)v.findViewById(R.id.ha_chk)).setChecked(true);
            req_ha = 1;
        }else{
            ((CheckBox)v.findViewById(R.id.ha_chk)).setChecked(false);
            req_ha = 0;
        }
    }
    /**
     * Same toggle as haService, for req_wa and the wa_chk checkbox.
     */
    public void workoutService(View v){
        if(req_wa == 0){
            ((CheckBox)v.findViewById(R.id.wa_chk)).setChecked(true);
            req_wa = 1;
        }else{
            ((CheckBox)v.findViewById(R.id.wa_chk)).setChecked(false);
            req_wa = 0;
        }
    }
    /**
     * Same toggle as haService, for req_diet and the diet_chk checkbox.
     */
    public void dietService(View v){
        if(req_diet == 0){
            ((CheckBox)v.findViewById(R.id.diet_chk)).setChecked(true);
            req_diet = 1;
        }else{
            ((CheckBox)v.findViewById(R.id.diet_chk)).setChecked(false);
            req_diet = 0;
        }
    }
    /**
     * Same toggle as haService, for req_bm and the bm_chk checkbox.
     */
    public void bmService(View v){
        if(req_bm == 0){
            ((CheckBox)v.findViewById(R.id.bm_chk)).setChecked(true);
            req_bm = 1;
        }else{
            ((CheckBox)v.findViewById(R.id.bm_chk)).setChecked(false);
            req_bm = 0;
        }
    }


    public void reloadContent (View v){
        // Brings back the data container hidden by showReload before retrying, so the loader and
        // then the results replace the retry view.
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }

    /**
     * Called when the request fails; swaps the data container for the reload view.
     */
    public void showReload(){
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }
    /**
     * hideLoader and showLoader switch between the loader and the main container; initServerData
     * shows the loader before each request and both callbacks hide it.
     */
    private void hideLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);

    }
    private void showLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
}
