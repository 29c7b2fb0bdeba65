/*
 * Shows and edits two daily soda counts, the DS count and the NDS count, each kept between 0 and
 * max_val by plus and minus tap areas. Each tap changes a counter, then updateView or
 * updateNDSView clamps it and redraws its icons and text. When the view is built, initServerData
 * loads today's record into jData, and renderData turns it into goals, habi_id and starting
 * counts. If that request fails, a reload panel appears, and tapping it retries. The save button
 * posts both counts with habi_id, and the habi_id the server returns replaces the stored one for
 * later saves.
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

public class FragmentBISoda extends Fragment {

    private static final String TAG = FragmentBISoda.class.getSimpleName();

    /**
     * Tap areas that change the counts; their clickability is switched on and off by the two
     * update methods at the count limits.
     */
    LinearLayout addDS, addNDS, reduceDS, reduceNDS, serverDataReload;
    ImageView btnImgMinus, btnImgPlus, btnImgNDSMinus, btnImgNDSPlus, imgWaterHuman;
    /**
     * max_val is the upper bound for both counts. A goal of -1 means no target, so the count is
     * shown alone rather than as "count/goal".
     */
    Integer max_val = 20, ds_todays, nds_todays, ds_goal, nds_goal;
    TextView txtDSTodays, txtNDSTodays;
    Button btn_save_bi;
    /**
     * Holds the "data" object from the last successful load. renderData reads it, so it must be
     * set before renderData runs.
     */
    JSONObject jData;
    /**
     * Sent with every save and overwritten by the habi_id returned from the load or the save
     * response.
     */
    String habi_id;
    public Context mContext;
    public View windows;
    private TLHelper hlp;
    private TLStorage sto;

    Parcelable state;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_bi_soda, container, false);

        // Reset each time the view is created, so a save made before the load finishes sends "0".
        habi_id = "0";

        addDS = (LinearLayout) windows.findViewById(R.id.addDS);
        reduceDS = (LinearLayout) windows.findViewById(R.id.reduceDS);
        addNDS = (LinearLayout) windows.findViewById(R.id.addNDS);
        reduceNDS = (LinearLayout) windows.findViewById(R.id.reduceNDS);

        btnImgMinus = (ImageView) windows.findViewById(R.id.btnImgMinus);
        btnImgPlus = (ImageView) windows.findViewById(R.id.btnImgPlus);
        btnImgNDSMinus = (ImageView) windows.findViewById(R.id.btnImgNDSMinus);
        btnImgNDSPlus = (ImageView) windows.findViewById(R.id.btnImgNDSPlus);
        imgWaterHuman = (ImageView) windows.findViewById(R.id.imgWaterHuman);

        btn_save_bi = (Button) windows.findViewById(R.id.btn_save_bi);

        txtDSTodays = (TextView) windows.findViewById(R.id.txtDSTodays);
        txtNDSTodays = (TextView) windows.findViewById(R.id.txtNDSTodays);

        /**Initialize Datas*/
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        serverDataReload.setOnClickListener( new LinearLayout.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentBISoda.this.reloadContent(v);

            }

        });

        // Set before the listeners can fire and before the request starts, so taps made before
        // data arrives work from 0 and show plain counts.
        nds_todays = ds_todays = 0;      //Initialize to 0
        ds_goal = nds_goal = -1;    //Initialize to -1

        /**Initialize LinearLayout*/
        addDS.setOnClickListener( new LinearLayout.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The count is raised first and clamped afterwards: at max_val it briefly becomes
                // 21, and updateView puts it back to 20.
                ds_todays++;
                updateView();
            }

        });

        reduceDS.setOnClickListener( new LinearLayout.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The count can drop to -1 here, and updateView resets it to 0.
                ds_todays--;
                updateView();
            }

        });

        addNDS.setOnClickListener( new LinearLayout.OnClickListener() {

            @Override
            public void onClick(View v) {
                nds_todays++;
                updateNDSView();
            }

        });

        reduceNDS.setOnClickListener( new LinearLayout.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nds_todays--;
                updateNDSView();
            }

        });

        btn_save_bi.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Sends the counts as they stand, whether or not the server data has loaded.
                saveDSIntake();
            }
        });

        // Started last, after all views and listeners are bound, because its callback calls
        // renderData and the update methods that use them.
        initServerData();

        return windows;
    }

    /**
     * Clamps ds_todays to the range 0 to max_val. At 0 it greys the minus icon and disables the
     * reduce area, and at max_val it does the same to the plus side. The text shows "3/5" for 3
     * with a goal of 5, or "3" with no goal.
     */
    private void updateView()
    {
        if (ds_todays <= 0) {
            ds_todays = 0;
            btnImgMinus.setImageResource(R.drawable.ic_minus_grey);
            reduceDS.setClickable(false);
        }
        else{
            btnImgMinus.setImageResource(R.drawable.ic_minus_blue);
            reduceDS.setClickable(true);
        }

        // This check runs independently of the one above, so the state of each button depends only
        // on its own bound.
        if(ds_todays>= max_val) {
            ds_todays = max_val;
            btnImgPlus.setImageResource(R.drawable.ic_plus_grey);
            addDS.setClickable(false);
        }
        else
        {
            btnImgPlus.setImageResource(R.drawable.ic_plus_blue);
            addDS.setClickable(true);
        }

        if(ds_goal == -1)
            txtDSTodays.setText(""+ds_todays);
        else
            txtDSTodays.setText(ds_todays+"/"+ds_goal);
    }

    /**
     * Does the same as updateView for nds_todays and the NDS views and goal.
     */
    private void updateNDSView()
    {
        if (nds_todays <= 0) {
            nds_todays = 0;
            btnImgNDSMinus.setImageResource(R.drawable.ic_minus_grey);
            reduceNDS.setClickable(false);
        }
        else{
            btnImgNDSMinus.setImageResource(R.drawable.ic_minus_blue);
            reduceNDS.setClickable(true);
        }

        if(nds_todays>= max_val) {
            nds_todays = max_val;
            btnImgNDSPlus.setImageResource(R.drawable.ic_plus_grey);
            addNDS.setClickable(false);
        }
        else
        {
            btnImgNDSPlus.setImageResource(R.drawable.ic_plus_blue);
            addNDS.setClickable(true);
        }

        if(nds_goal == -1)
            txtNDSTodays.setText(""+nds_todays);
        else
            txtNDSTodays.setText(nds_todays+"/"+nds_goal);
    }

    /**
     * Hides the main container behind the loader, then posts the device id, device type "A" and
     * the stored reg_id to the load endpoint.
     */
    private void initServerData()
    {
        showLoader();
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_BI_DATA, req_data, new TLHTTPCallback(){

            @Override
            public void processFinish(String response) {
                // Runs for any finished response, so the main container reappears even when the
                // status is not "1".
                hideLoader();
                Log.e("Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);

                    // Any status other than "1" keeps the default counts and shows no message.
                    if(jObj.getString("status").equalsIgnoreCase("1")) {
                        jData = jObj.getJSONObject("data");

                        // If renderData throws partway through, the views it already changed stay
                        // changed, and the catch below shows a toast.
                        FragmentBISoda.this.renderData();
                        (FragmentBISoda.this.windows.findViewById(R.id.mainContainer)).setVisibility(View.VISIBLE);
                    }


                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // Network failure swaps the main content for the reload panel. reloadContent hides
                // the panel again and repeats this request.
                Log.e("Response Failed", Integer.toString(responseCode)+" - "+ output);
                FragmentBISoda.this.hideLoader();
                FragmentBISoda.this.showReload();
            }

        });
        requestHttp.execute();
    }

    /**
     * When type is "M", fills the expert panel and applies the single bi_soda_target to the DS
     * goal or the NDS goal, depending on soda_target_for. An empty target sets that goal to -1 and
     * hides its goal row. Any other type shows only the self panel and leaves the goals unchanged.
     */
    public void renderData() throws JSONException
    {
        if(jData.getString("type").equalsIgnoreCase("M"))
        {
            ((TextView)windows.findViewById(R.id.txtMetricPlan)).setText("Plan: "+jData.getString("title"));
            ((TextView)windows.findViewById(R.id.txtExpertDate)).setText(jData.getString("date"));
            ((TextView)windows.findViewById(R.id.txtCoach)).setText("by Coach: "+jData.getString("coach"));

            (windows.findViewById(R.id.linearLayout_expert)).setVisibility(View.VISIBLE);

            if(jData.getString("soda_target_for").equalsIgnoreCase("bi_ds"))
            {
                if(jData.getString("bi_soda_target").equalsIgnoreCase(""))
                {
                    ds_goal = -1;
                    (windows.findViewById(R.id.layoutDSGoal)).setVisibility(View.GONE);
                }
                else
                {
                    (windows.findViewById(R.id.layoutDSGoal)).setVisibility(View.VISIBLE);
                    // getInt also accepts a numeric string such as "8", and throws JSONException
                    // for text that is not a number.
                    ds_goal = jData.getInt("bi_soda_target");

                    ((TextView)windows.findViewById(R.id.txtTargetDSText)).setText(ds_goal + " times ");
                    ((TextView)windows.findViewById(R.id.txtDSFrequency)).setText(jData.getString("bi_soda_frequency"));
                }
            }
            if(jData.getString("soda_target_for").equalsIgnoreCase("bi_nds"))
            {
                if(jData.getString("bi_soda_target").equalsIgnoreCase(""))
                {
                    nds_goal = -1;
                    (windows.findViewById(R.id.layoutNDSGoal)).setVisibility(View.GONE);
                }
                else
                {
                    (windows.findViewById(R.id.layoutNDSGoal)).setVisibility(View.VISIBLE);
                    nds_goal = jData.getInt("bi_soda_target");

                    ((TextView)windows.findViewById(R.id.txtTargetNDSText)).setText(nds_goal + " times ");
                    ((TextView)windows.findViewById(R.id.txtNDSFrequency)).setText(jData.getString("bi_soda_frequency"));
                }
            }
        }
        else
        {
            ((TextView)windows.findViewById(R.id.txtSelfDate)).setText(jData.getString("date"));
            (windows.findViewById(R.id.linearLayout_self)).setVisibility(View.VISIBLE);
        }

        habi_id = jData.getString("habi_id");
        // A todays_data of "0" means nothing is saved for today, so both counts start at 0.
        // Otherwise habi_dietsoda feeds the DS count and habi_soda feeds the NDS count.
        if(jData.getString("todays_data").equalsIgnoreCase("0"))
        {
            ds_todays = nds_todays = 0;
        }
        else
        {
            ds_todays = jData.getInt("habi_dietsoda");
            nds_todays = jData.getInt("habi_soda");
        }

        // Redrawing here also clamps the server values: 25 from the server is shown as 20, and
        // that is what the next save sends.
        updateView();
        updateNDSView();
    }

    /**
     * Posts the identifiers, habi_id and both counts as strings to the save endpoint, so the
     * server sees exactly what the screen shows after clamping.
     */
    public void saveDSIntake()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("habi_id", habi_id);
        params.put("habi_ds", String.valueOf(ds_todays));
        params.put("habi_nds", String.valueOf(nds_todays));

        // Uses the helper's loader instead of loaderContainer, so the counts stay visible while
        // saving.
        hlp.showLoader("Please Wait...");

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_SODA_DATA, params,
                new TLHTTPCallback() {
                    @Override
                    public void processFinish(String output) {

                        Log.e("Output", output);
                        hlp.hideLoader();

                        JSONObject jObj = null;
                        try {
                            jObj = new JSONObject(output);

                            if(jObj.getString("status").equalsIgnoreCase("1"))
                            {
                                JSONObject biData = jObj.getJSONObject("data");
                                // Keeping the returned id means the next save carries it instead
                                // of the earlier value.
                                habi_id = biData.getString("habi_id");
                                hlp.showToast("Soda Intake Saved Successfully");
                            }


                        } catch (JSONException e) {
                            hlp.showToast("Unknown Response");
                            Log.e("Response", output);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void processFailed(int responseCode, String output) {
                        // A failed save only closes the loader and logs the error; no message
                        // reaches the user.
                        hlp.hideLoader();
                        Log.e("Response Failed", Integer.toString(responseCode)
                                + " - " + output);
                    }

                });
        requestHttp.execute();

    }

    /**
     * Swaps serverDataContainer for the reload panel whose click listener calls reloadContent.
     */
    public void showReload()
    {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the reload panel and restores the data container before requesting again, so the
     * loader inside it can show.
     */
    public void reloadContent(View v)
    {
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }

    /**
     * Reveals the main container as the loader hides, so callers need no separate visibility step.
     */
    private void hideLoader()
    {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the main container while the loader is shown, so stale or default counts are not seen
     * during a load.
     */
    private void showLoader()
    {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

}
