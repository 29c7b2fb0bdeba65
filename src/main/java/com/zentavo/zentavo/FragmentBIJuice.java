/*
 * Shows and edits today's count of juice servings, loading it from a server and posting it back.
 * onCreateView inflates the layout, wires the plus, minus, save and reload clicks, then calls
 * initServerData. A reply with status "1" is stored in jData and passed to renderData, which sets
 * the goal, the count and habi_id before updateView redraws. The click handlers, renderData and
 * saveJuiceIntake all share juice_todays, juice_goal and habi_id, so a save sends whatever count
 * and id the last load or click left.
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
import android.widget.TextView;

import appconfig.API;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentBIJuice extends Fragment {

    private static final String TAG = FragmentBIJuice.class.getSimpleName();
    public Context mContext;
    public View windows;
    Parcelable state;
    LinearLayout serverDataReload;
    JSONObject jData;
    TextView txtJuiceTodays;
    LinearLayout addJuice,reduceJuice;
    ImageView btnImgMinus,btnImgPlus;
    Button btn_save_bi;
    String habi_id;
    private TLHelper hlp;
    private TLStorage sto;
    /**
     * max_val is the upper bound for the counter in updateView; juice_goal of -1 means no target,
     * so only the bare count is shown.
     */
    Integer max_val=20,juice_todays,juice_goal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_bi_juice,
                container, false);
        // Until a load succeeds, a save sends habi_id as "0".
        habi_id="0";
        addJuice=(LinearLayout) windows.findViewById(R.id.addJuice);
        reduceJuice=(LinearLayout) windows.findViewById(R.id.reduceJuice);
        btnImgMinus=(ImageView) windows.findViewById(R.id.btnImgMinus);
        btnImgPlus=(ImageView) windows.findViewById(R.id.btnImgPlus);
        btn_save_bi=(Button)windows.findViewById(R.id.btn_save_bi);
        txtJuiceTodays=(TextView)windows.findViewById(R.id.txtJuiceTodays);
        hlp=new TLHelper(mContext);
        sto=new TLStorage(mContext);

        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        serverDataReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                reloadContent(view);
            }
        });
        // Defaults shown before the server replies: zero servings and no goal.
        juice_todays=0;
        juice_goal=-1;

        addJuice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Can briefly pass max_val; updateView clamps it back and disables the plus button
                // at the bound.
                juice_todays++;
                updateView();
            }
        });
        reduceJuice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going from 0 to -1 is undone by updateView, which resets the count to 0.
                juice_todays--;
                updateView();
            }
        });

        btn_save_bi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveJuiceIntake();
            }
        });

        // The request runs each time the view is created, so recreating the fragment reloads the
        // data.
        initServerData();
        return windows;
    }

    /**
     * Clamps juice_todays into 0..max_val, then greys and disables the button at whichever bound
     * is reached. For example, 0 greys minus and 20 greys plus. The label reads "5/8" when the
     * goal is 8, or just "5" when the goal is -1.
     */
    private void updateView(){
        if (juice_todays<=0){
            juice_todays=0;
            btnImgMinus.setImageResource(R.drawable.ic_minus_grey);
            reduceJuice.setClickable(false);
        }else{
            btnImgMinus.setImageResource(R.drawable.ic_minus_blue);
            reduceJuice.setClickable(true);
        }
        if (juice_todays>=max_val){
            juice_todays=max_val;
            btnImgPlus.setImageResource(R.drawable.ic_plus_grey);
            addJuice.setClickable(false);
        }else{
            btnImgPlus.setImageResource(R.drawable.ic_plus_blue);
            addJuice.setClickable(true);
        }
        if(juice_goal==-1){
            txtJuiceTodays.setText(""+juice_todays);
        }else{
            txtJuiceTodays.setText(juice_todays+"/"+juice_goal);
        }
    }

    /**
     * Posts the device id, device type "A" and the stored reg_id. The loader stays up until one of
     * the two callbacks hides it.
     */
    private void initServerData() {
        showLoader();
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_BI_DATA, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                hideLoader();
                Log.e("Response", response);
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(response);
                    // Any status other than "1" leaves the defaults on screen without a message.
                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        jData = jObj.getJSONObject("data");
                        renderData();
                        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // Also reached when renderData throws on a missing or non-numeric key, after
                    // it may have updated part of the screen.
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode)+" - "+output);
                hideLoader();
                // A failed request swaps the content area for the reload panel; tapping that panel
                // calls reloadContent.
                showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * Type "M" fills and shows the coach plan block, and any other type shows the self block with
     * only the date. Each getString or getInt throws JSONException if its key is missing, and the
     * caller handles that.
     */
    public void renderData() throws JSONException {
        if(jData.getString("type").equalsIgnoreCase("M")){
            ((TextView)windows.findViewById(R.id.txtMetricPlan)).setText("Plan: "+jData.getString("title"));
            ((TextView)windows.findViewById(R.id.txtExpertDate)).setText(jData.getString("date"));
            ((TextView)windows.findViewById(R.id.txtCoach)).setText("by Coach: "+jData.getString("coach"));
            windows.findViewById(R.id.linearLayout_expert).setVisibility(View.VISIBLE);
            // An empty target means no goal and hides the goal row. A target of "6" sets
            // juice_goal to 6 and shows "6 times ".
            if(jData.getString("bi_fj_target").equalsIgnoreCase("")){
                juice_goal=-1;
                windows.findViewById(R.id.layoutJuiceGoal).setVisibility(View.GONE);
            }else{
                windows.findViewById(R.id.layoutJuiceGoal).setVisibility(View.VISIBLE);
                juice_goal=jData.getInt("bi_fj_target");
                ((TextView)windows.findViewById(R.id.txtTargetText)).setText(juice_goal+" times ");
                ((TextView)windows.findViewById(R.id.txtJuiceFrequency)).setText(jData.getString("bi_fj_frequency"));
            }
        }else{
            ((TextView)windows.findViewById(R.id.txtSelfDate)).setText(jData.getString("date"));
            windows.findViewById(R.id.linearLayout_self).setVisibility(View.VISIBLE);
        }
        // Kept so that saveJuiceIntake sends the same record id that was loaded.
        habi_id=jData.getString("habi_id");
        // A todays_data of "0" means nothing is logged yet, so habi_fj is not read.
        if(jData.getString("todays_data").equalsIgnoreCase("0")){
            juice_todays=0;
        }else{
            juice_todays=jData.getInt("habi_fj");
        }
        // Runs after juice_todays and juice_goal are set, so a server count above max_val is
        // clamped before it is shown.
        updateView();
    }

    /**
     * Sends the current count with habi_id using a helper loader, not the in-layout
     * loaderContainer.
     */
    public void saveJuiceIntake(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("habi_id", habi_id);
        params.put("habi_juice", String.valueOf(juice_todays));
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_JUICE_DATA, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(output);
                    if(jObj.getString("status").equalsIgnoreCase("1")){
                        JSONObject biData=jObj.getJSONObject("data");
                        // The returned id replaces habi_id, so later saves in this view send it.
                        habi_id=biData.getString("habi_id");
                        hlp.showToast("Juice Intake Saved Successfully");
                    }
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", output);
                    e.printStackTrace();
                }
            }
            @Override
            public void processFailed(int responseCode, String output) {
                // A failed save is only logged; the user sees the loader close with no message.
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode)+" - "+output);
            }
        });
        requestHttp.execute();
    }

    /**
     * Swaps the content container for the reload panel.
     */
    public void showReload(){
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Undoes showReload and refetches; the loader then covers mainContainer until the reply
     * arrives.
     */
    public void reloadContent(View v){
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }

    /**
     * hideLoader and showLoader are opposites: one of loaderContainer and mainContainer is visible
     * at a time.
     */
    private void hideLoader(){
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    private void showLoader(){
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
}
