/*
 * Shows and edits today's count of water glasses as a glass graphic whose fill height grows with
 * the count. onCreateView binds the views and click handlers, then initServerData fetches the
 * plan, goal and today's count. renderData turns the goal into gb_factor, the fill in dp per
 * glass. The plus and minus handlers change water_todays and pass ceil(count × gb_factor) to
 * updateView, which clamps both the fill and the count and greys out a button at either limit.
 * saveWaterIntake posts the count with habi_id, and a stored bi_voice flag drives the reminder
 * toggle.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentBIWater extends Fragment {
    public View windows;
    public Context mContext;
    /**
     * Last computed fill height in dp, taken before updateView clamps it.
     */
    int gb_height;
    /**
     * Upper limit for water_todays, set to 50 in onCreateView.
     */
    int max_val;
    /**
     * Full glass height in dp, converted with pxFromDp; the fill never exceeds it.
     */
    int tot_height;
    /**
     * Dp of fill per glass, tot_height / water_goal. It stays 0.0 until renderData runs, so taps
     * before then change the count but leave the fill empty.
     */
    double gb_factor;
    /**
     * Id of today's record sent with each save. It is "0" until a fetch or save response supplies
     * one.
     */
    String habi_id;
    Integer water_todays, water_goal;
    /**
     * The "data" object of the latest successful fetch or save response.
     */
    JSONObject jData;
    private static final String TAG = FragmentBIWater.class.getSimpleName();
    private TLHelper hlp;
    private TLStorage sto;
    LinearLayout addWater, reduceWater, serverDataReload;
    ImageView imgWaterHuman, btnImgMinus, btnImgPlus, biVolume;
    TextView txtReminder, txtReminderMute;
    Parcelable state;
    Button btn_save_bi;
    public FragmentBIWater(){
            // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        gb_height = 0;
        max_val = 50;
        windows = inflater.inflate(R.layout.fragment_bi_water, container, false);
        habi_id = "0";
        addWater = (LinearLayout) windows.findViewById(R.id.addWater);
        reduceWater = (LinearLayout) windows.findViewById(R.id.reduceWater);
        btnImgMinus = (ImageView) windows.findViewById(R.id.btnImgMinus);
        btnImgPlus = (ImageView) windows.findViewById(R.id.btnImgPlus);
        imgWaterHuman = (ImageView) windows.findViewById(R.id.imgWaterHuman);
        txtReminder = (TextView) windows.findViewById(R.id.txtReminder);
        txtReminderMute = (TextView) windows.findViewById(R.id.txtReminderMute);
        biVolume = (ImageView) windows.findViewById(R.id.biVolume);
        btn_save_bi = (Button) windows.findViewById(R.id.btn_save_bi);
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);
        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadContent(v);
            }
        });
        // Must be set before initServerData, since renderData divides this value by the goal.
        tot_height = 160;
        water_goal = water_todays = 0;
        addWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count changes first and updateView applies the limits afterwards. Add is
                // disabled once the count reaches max_val.
                water_todays += 1;
                // Example: a goal of 8 gives a factor of 20.0, so a third glass gives 60 dp. A
                // goal of 6 gives 26.67, so one glass rounds up to 27.
                gb_height = (int)Math.ceil(water_todays * gb_factor);
                updateView(gb_height);
            }
        });
        reduceWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 0 the minus control is made unclickable. A count of -1 would give a negative
                // height, which updateView draws as 0 before resetting the count.
                water_todays -= 1;
                gb_height = (int)Math.ceil(water_todays * gb_factor);
                updateView(gb_height);
            }
        });
        btn_save_bi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWaterIntake();
            }
        });
        // Any value other than "Male", ignoring case and including an empty one, shows the female
        // figure.
        if(sto.getValueString("rgs_gender").equalsIgnoreCase("Male")) {
            imgWaterHuman.setImageResource(R.drawable.ic_bi_man_water);
        } else {
            imgWaterHuman.setImageResource(R.drawable.ic_bi_woman_water);
        }
        // All three reminder views share one toggle.
        txtReminderMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateReminderStatus();
            }
        });
        txtReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateReminderStatus();
            }
        });
        biVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateReminderStatus();
            }
        });
        // Shows the stored reminder state before any server data arrives.
        updateReminderIcon();
        initServerData();
        return windows;
    }
    /**
     * An empty or "Y" flag counts as enabled, so an unset flag means reminders are on.
     */
    private void updateReminderIcon(){
        if(sto.getValueString("bi_voice").equalsIgnoreCase("")||sto.getValueString("bi_voice").equalsIgnoreCase("Y")) {
            biVolume.setImageResource(R.drawable.ic_volume_high_blue_24dp);
            txtReminder.setVisibility(View.VISIBLE);
            txtReminderMute.setVisibility(View.GONE);
        } else {
            biVolume.setImageResource(R.drawable.ic_volume_off_grey_24dp);
            txtReminderMute.setVisibility(View.VISIBLE);
            txtReminder.setVisibility(View.GONE);
        }
    }
    /**
     * Flips the stored flag using the same empty-or-"Y" rule as updateReminderIcon. The toast
     * reports the new state.
     */
    private void updateReminderStatus(){
        if(sto.getValueString("bi_voice").equalsIgnoreCase("")||sto.getValueString("bi_voice").equalsIgnoreCase("Y")) {
            biVolume.setImageResource(R.drawable.ic_volume_off_grey_24dp);
            sto.setValueString("bi_voice", "N");
            hlp.showToast("Voice Reminder has been disabled");
            txtReminderMute.setVisibility(View.VISIBLE);
            txtReminder.setVisibility(View.GONE);
        } else {
            biVolume.setImageResource(R.drawable.ic_volume_high_blue_24dp);
            sto.setValueString("bi_voice", "Y");
            hlp.showToast("Voice Reminder has been enabled");
            txtReminder.setVisibility(View.VISIBLE);
            txtReminderMute.setVisibility(View.GONE);
        }
    }
    /**
     * newHeight is in dp and is converted to px. Values above tot_height fill the glass, and
     * values below 0 give an empty fill.
     */
    private void updateView(int newHeight){
        RelativeLayout glass_bg = (RelativeLayout) windows.findViewById(R.id.glass_bg);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) glass_bg.getLayoutParams();
        if(newHeight > tot_height) {
            lp.height = (int)hlp.pxFromDp(tot_height);
        } else if(newHeight < 0){
            lp.height = 0;
        } else {
            lp.height = (int)hlp.pxFromDp(newHeight);
        }
        glass_bg.setLayoutParams(lp);
        // Checking for min and max values and disabling the controls
        if(water_todays <= 0) {
            // Runs after the height is set, so it only corrects the stored count and the label.
            water_todays = 0;
            btnImgMinus.setImageResource(R.drawable.ic_minus_grey);
            reduceWater.setClickable(false);
        } else {
            btnImgMinus.setImageResource(R.drawable.ic_minus_red);
            reduceWater.setClickable(true);
        }
        if(water_todays >= max_val) {
            // Caps the count so the label never shows more than max_val.
            water_todays = max_val;
            btnImgPlus.setImageResource(R.drawable.ic_plus_grey);
            addWater.setClickable(false);
        } else {
            btnImgPlus.setImageResource(R.drawable.ic_plus_green);
            addWater.setClickable(true);
        }
        ((TextView) windows.findViewById(R.id.txtWaterGoal)).setText(water_todays + "/" + water_goal);
    }
    private void initServerData(){
        // Hides the main container while the request is pending.
        showLoader();
        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_BI_DATA, req_data,
                new TLHTTPCallback() {
                    @Override
                    public void processFinish(String response) {
                        // hideLoader shows the main container again even when the status is not
                        // "1".
                        hideLoader();
                        Log.e("Response", response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Any other status leaves the defaults in place and offers no reload.
                            if(jObj.getString("status").equalsIgnoreCase("1")) {
                                jData = jObj.getJSONObject("data");
                                // A missing key makes renderData throw a JSONException, which the
                                // catch below also handles.
                                renderData();
                                windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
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
                        hideLoader();
                        // Swaps the data container for the reload view. reloadContent reverses the
                        // swap and fetches again.
                        showReload();
                    }
                });
        requestHttp.execute();
    }
    /**
     * Requires jData to hold a fetched "data" object. Any missing field throws before the
     * remaining views are filled in.
     */
    public void renderData() throws JSONException {
        // "M" selects the coach-assigned layout with plan and coach. Anything else shows the
        // self-plan layout.
        if(jData.getString("type").equalsIgnoreCase("M")){
            ((TextView) windows.findViewById(R.id.txtMetricPlan)).setText("Plan: " + jData.getString("title"));
            ((TextView) windows.findViewById(R.id.txtExpertDate)).setText(jData.getString("date"));
            ((TextView) windows.findViewById(R.id.txtCoach)).setText("by Coach: " + jData.getString("coach"));
            windows.findViewById(R.id.linearLayout_expert).setVisibility(View.VISIBLE);
        } else {
            ((TextView) windows.findViewById(R.id.txtSelfDate)).setText(jData.getString("date"));
            windows.findViewById(R.id.linearLayout_self).setVisibility(View.VISIBLE);
        }
        habi_id = jData.getString("habi_id");
        water_goal = jData.getInt("bi_water_target");
        ((TextView) windows.findViewById(R.id.txtTargetText)).setText(water_goal + " Glasses per day");
        // The cast forces double division. Example: 160 / 8 = 20.0 dp per glass.
        gb_factor = (double) tot_height / water_goal;
        // A todays_data value of "0" means nothing was saved today, so habi_water is not read.
        if(jData.getString("todays_data").equalsIgnoreCase("0")) {
            water_todays = 0;
        } else {
            water_todays = jData.getInt("habi_water");
        }
        gb_height = (int) Math.ceil(water_todays * gb_factor);
        updateView(gb_height);
    }
    /**
     * Posts the current count together with habi_id, so the server can tie it to today's record.
     */
    public void saveWaterIntake(){
        HashMap<String, String> params= new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("habi_id", habi_id);
        params.put("habi_water", String.valueOf(water_todays));
        // Stored locally before the request is sent, so the value is kept whatever the result.
        sto.setValueString("todays_water", String.valueOf(water_todays));
        // Uses the helper's loader rather than the in-layout loader, so the glass stays visible.
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_WATER_DATA, params,
                new TLHTTPCallback() {
                    @Override
                    public void processFinish(String output) {
                        Log.e("Output", output);
                        hlp.hideLoader();
                        // A status other than "1" keeps the previous habi_id.
                        try {
                            JSONObject jObj = new JSONObject(output);
                            if(jObj.getString("status").equalsIgnoreCase("1")) {
                                // Replaces the fetched data with the save response. From here on,
                                // only habi_id is read from it.
                                jData = jObj.getJSONObject("data");
                                habi_id = jData.getString("habi_id");
                                hlp.showToast("Water Intake Saved Successfully");
                            }
                        } catch (JSONException e) {
                            hlp.showToast("Unknown Response");
                            Log.e("Response", output);
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void processFailed(int responseCode, String output) {
                        // Only closes the dialog and logs. The on-screen count and the stored
                        // value stay as they are.
                        hlp.hideLoader();
                        Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                    }
                });
        requestHttp.execute();
    }
    /**
     * Called when the initial fetch fails.
     */
    public void showReload(){
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }
    /**
     * Restores the data container and repeats the fetch from the start.
     */
    public void reloadContent(View v){
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }
    private void hideLoader(){
        // Reveals the main container even before any data has been rendered.
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    private void showLoader(){
        // Paired with hideLoader around each fetch.
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
}
