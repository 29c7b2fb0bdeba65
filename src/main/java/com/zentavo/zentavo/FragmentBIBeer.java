/*
 * Tracks today's beer count against an optional goal and posts it to the server. onCreateView
 * wires the plus, minus and save controls and then calls initServerData. On status "1", renderData
 * fills either the coach-plan section or the self section, sets beer_goal, habi_id and
 * beer_todays, and calls updateView. Each tap changes beer_todays and then calls updateView, which
 * clamps the count to 0..max_val and updates the icons and text. saveBeerIntake sends habi_id with
 * the count, and a successful save replaces habi_id with the value the server returns, so later
 * saves carry that id.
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

public class FragmentBIBeer extends Fragment {
    private static final String TAG = FragmentBIBeer.class.getSimpleName();
    public Context mContext;
    public View windows;
    Parcelable state;
    LinearLayout serverDataReload;
    JSONObject jData;
    LinearLayout addBeer;
    LinearLayout reduceBeer;
    ImageView btnImgMinus;
    ImageView btnImgPlus;
    Button btn_save_bi;
    TextView txtBeerTodays;
    Integer beer_goal;
    Integer beer_todays;
    String habi_id;
    ImageView imgWaterHuman;
    /**
     * This is the upper limit for the count; updateView clamps to it and greys out the plus
     * control.
     */
    Integer max_val = 20;
    private TLHelper hlp;
    private TLStorage sto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_bi_beer, container, false);
        // If a save happens before any load or save has set the id, "0" is sent as habi_id.
        habi_id = "0";
        addBeer = (LinearLayout)windows.findViewById(R.id.addBeer);
        reduceBeer = (LinearLayout)windows.findViewById(R.id.reduceBeer);
        btnImgMinus = (ImageView)windows.findViewById(R.id.btnImgMinus);
        btnImgPlus = (ImageView)windows.findViewById(R.id.btnImgPlus);
        imgWaterHuman = (ImageView)windows.findViewById(R.id.imgWaterHuman);
        btn_save_bi = (Button)windows.findViewById(R.id.btn_save_bi);
        txtBeerTodays = (TextView)windows.findViewById(R.id.txtBeerTodays);

        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);
        serverDataReload = (LinearLayout)windows.findViewById(R.id.serverDataReload);
        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                reloadContent(view);
            }
        });

        beer_todays = 0;
        // A goal of -1 means there is no goal, so updateView shows only the count.
        beer_goal = -1;
        addBeer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is not bounded here; updateView pulls it back into 0..max_val right
                // after.
                beer_todays++;
                updateView();
            }
        });
        reduceBeer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value that drops below zero is reset to 0 by updateView.
                beer_todays--;
                updateView();
            }
        });
        btn_save_bi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBeerIntake();
            }
        });

        initServerData();
        return windows;
    }

    /**
     *
     * UpdateView Beers
     */
    private void updateView(){
        // At zero the minus icon turns grey and its container stops responding to taps.
        if (beer_todays<=0){
            beer_todays = 0;
            btnImgMinus.setImageResource(R.drawable.ic_minus_grey);
            reduceBeer.setClickable(false);
        }else{
            btnImgMinus.setImageResource(R.drawable.ic_minus_blue);
            reduceBeer.setClickable(true);
        }
        // At max_val (20) the plus icon turns grey and adding is disabled; a count of 21 becomes
        // 20.
        if (beer_todays>=max_val){
            beer_todays = max_val;
            btnImgPlus.setImageResource(R.drawable.ic_plus_grey);
            addBeer.setClickable(false);
        }else{
            btnImgPlus.setImageResource(R.drawable.ic_plus_blue);
            addBeer.setClickable(true);
        }


        // For example, a count of 3 with goal 8 shows "3/8", and with no goal it shows "3".
        if (beer_goal==-1){
            txtBeerTodays.setText(""+beer_todays);
        }else{
            txtBeerTodays.setText(beer_todays+"/"+beer_goal);
        }
    }

    /**
     * Initialise Server Data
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
                // mainContainer is shown before parsing, whatever the status turns out to be.
                hideLoader();
                Log.e("Response", response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Any other status skips renderData, so the count, goal and habi_id keep their
                    // initial values.
                    if (jObj.getString("status").equalsIgnoreCase("1")) {

                        jData = jObj.getJSONObject("data");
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
                showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * Render Data and show
     * @throws JSONException
     */
    public void renderData() throws JSONException {
        // Type "M" fills the plan section with title, date and coach; any other type fills the
        // self section with the date only.
        if (jData.getString("type").equalsIgnoreCase("M")){
            ((TextView)windows.findViewById(R.id.txtMetricPlan)).setText("Plan: "+jData.getString("title"));
            ((TextView)windows.findViewById(R.id.txtExpertDate)).setText(jData.getString("date"));
            ((TextView)windows.findViewById(R.id.txtCoach)).setText("by Coach: "+jData.getString("coach"));
            windows.findViewById(R.id.linearLayout_expert).setVisibility(View.VISIBLE);
            // An empty target means no goal. Otherwise getInt parses the target, and a non-numeric
            // value throws a JSONException that the response callback catches.
            if (jData.getString("bi_beer_target").equalsIgnoreCase("")){
                beer_goal = -1;
                windows.findViewById(R.id.layoutBeerGoal).setVisibility(View.GONE);
            } else{
                windows.findViewById(R.id.layoutBeerGoal).setVisibility(View.VISIBLE);
                beer_goal = jData.getInt("bi_beer_target");
                ((TextView)windows.findViewById(R.id.txtTargetText)).setText(beer_goal+" times ");
                ((TextView)windows.findViewById(R.id.txtBeerFrequency)).setText(jData.getString("bi_beer_frequency"));
            }
        } else{
            ((TextView)windows.findViewById(R.id.txtSelfDate)).setText(jData.getString("date"));
            windows.findViewById(R.id.linearLayout_self).setVisibility(View.VISIBLE);
        }
        // The loaded id is what saveBeerIntake sends next.
        habi_id = jData.getString("habi_id");
        // A "todays_data" value of "0" starts the count at 0; any other value takes it from
        // "habi_beer".
        if (jData.getString("todays_data").equalsIgnoreCase("0")){
            beer_todays = 0;
        } else{
            beer_todays = jData.getInt("habi_beer");
        }
        // updateView applies the clamps, sets the icons and formats the text for the loaded
        // values.
        updateView();
    }

    /**
     *
     * Save Data to the Server
     */
    public void saveBeerIntake(){
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("habi_id",habi_id);
        // The count is sent as it is shown, already clamped to 0..max_val.
        params.put("habi_beer", String.valueOf(beer_todays));
        // This is the helper's loader, separate from the loaderContainer in the layout.
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_BEER_DATA, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(output);
                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        JSONObject biData = jObj.getJSONObject("data");
                        // The server's habi_id is stored so that the next save carries it.
                        habi_id = biData.getString("habi_id");
                        hlp.showToast("Beer Intake Saved Successfully");
                    }
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", output);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                // On failure the loader is only hidden and the error logged; the local count is
                // kept and no toast is shown.
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });
        requestHttp.execute();
    }

    /**
     * Server data reload
     */
    public void showReload() {
        // The reload panel replaces serverDataContainer until it is tapped.
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Reload Screen Content
     */
    public void reloadContent(View v) {
        // The panel is hidden and the container shown again before the load repeats.
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }

    /**
     * Loader Hide and Show
     */
    private void hideLoader() {
        // Hiding the loader always makes mainContainer visible.
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }


}
