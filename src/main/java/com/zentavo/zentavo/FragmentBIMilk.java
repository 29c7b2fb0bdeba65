/*
 * Shows four daily milk counters, loads their stored counts and an optional goal from a server,
 * and posts the counts back. onCreateView inflates the layout and wires a plus and a minus tapper
 * to each counter, then starts initServerData. That request's callback stores the reply in jData
 * and calls renderData, which sets habi_id, the one goal named by the reply, and the four counts,
 * then redraws every row. Each tap changes a counter and calls that row's update method, which
 * clamps the counter to 0..max_val, greys the button at either end, and prints the count.
 * saveDSIntake sends the counts with habi_id and keeps the id the server returns.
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

public class FragmentBIMilk extends Fragment {
    private static final String TAG = FragmentBIMilk.class.getSimpleName();
    LinearLayout addWM, reduceWM, add1M, reduce1M, add2M, reduce2M, addFF, reduceFF, serverDataReload;
    ImageView btnImgWMMinus, btnImg1MMinus, btnImg2MMinus, btnImgFFMinus;
    ImageView btnImgWMPlus, btnImg1MPlus, btnImg2MPlus, btnImgFFPlus;
    ImageView imgWaterHuman;
    Button btn_save_bi;
    TextView txtWMTodays, txt1MTodays, txt2MTodays, txtFFTodays;
    public View windows;
    /**
     * max_val is the upper bound that all four update methods clamp to. A goal of -1 means no
     * goal, so the row prints only the count. The counters are boxed Integers and stay null until
     * they are assigned, so no update method may run before then.
     */
    Integer max_val = 20, wm_todays, m1_todays, m2_todays, ff_todays, milk_goal, m1_goal, m2_goal, ff_goal;
    private TLHelper hlp;
    private TLStorage sto;

    /**
     * Id of the stored record. It starts as "0" and is replaced by the server's value after a
     * fetch and after each successful save.
     */
    String habi_id;
    /**
     * Data object from the last fetch whose status was "1"; renderData reads only from it.
     */
    JSONObject jData;

    public Context mContext;
    Parcelable state;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper and the storage below are both built on the application context, not on the
        // activity itself.
        mContext = getActivity().getApplicationContext();

        windows = inflater.inflate(R.layout.fragment_bi_milk, container, false);
        habi_id = "0";
        // Every goal starts at -1, so before data arrives each row shows a bare count such as "0".
        milk_goal = m1_goal = m2_goal = ff_goal = -1;

        addWM = (LinearLayout) windows.findViewById(R.id.addWM);
        reduceWM = (LinearLayout) windows.findViewById(R.id.reduceWM);
        add1M = (LinearLayout) windows.findViewById(R.id.add1M);
        reduce1M = (LinearLayout) windows.findViewById(R.id.reduce1M);
        add2M = (LinearLayout) windows.findViewById(R.id.add2M);
        reduce2M = (LinearLayout) windows.findViewById(R.id.reduce2M);
        addFF = (LinearLayout) windows.findViewById(R.id.addFF);
        reduceFF = (LinearLayout) windows.findViewById(R.id.reduceFF);

        btnImgWMMinus = (ImageView) windows.findViewById(R.id.btnImgWMMinus);
        btnImg1MMinus = (ImageView) windows.findViewById(R.id.btnImg1MMinus);
        btnImg2MMinus = (ImageView) windows.findViewById(R.id.btnImg2MMinus);
        btnImgFFMinus = (ImageView) windows.findViewById(R.id.btnImgFFMinus);

        btnImgWMPlus = (ImageView) windows.findViewById(R.id.btnImgWMPlus);
        btnImg1MPlus = (ImageView) windows.findViewById(R.id.btnImg1MPlus);
        btnImg2MPlus = (ImageView) windows.findViewById(R.id.btnImg2MPlus);
        btnImgFFPlus = (ImageView) windows.findViewById(R.id.btnImgFFPlus);

        imgWaterHuman = (ImageView) windows.findViewById(R.id.imgWaterHuman);

        btn_save_bi = (Button) windows.findViewById(R.id.btn_save_bi);

        txtWMTodays = (TextView) windows.findViewById(R.id.txtWMTodays);
        txt1MTodays = (TextView) windows.findViewById(R.id.txt1MTodays);
        txt2MTodays = (TextView) windows.findViewById(R.id.txt2MTodays);
        txtFFTodays = (TextView) windows.findViewById(R.id.txtFFTodays);

        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadContent(v);
            }
        });
        // This must come before any listener or update method runs, since the update methods unbox
        // and compare these values.
        wm_todays = m1_todays = m2_todays = ff_todays = 0;
        addWM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The count is raised first and clamped afterwards, e.g. a tap at 19 gives 20, and
                // updateView then greys the plus button and disables it.
                wm_todays++;
                updateView();
            }
        });
        reduceWM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A decrement below zero is undone by the clamp in updateView, e.g. 0 becomes -1
                // and is reset to 0.
                wm_todays--;
                updateView();
            }
        });
        add1M.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m1_todays++;
                update1MView();
            }
        });
        reduce1M.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m1_todays--;
                update1MView();
            }
        });
        add2M.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m2_todays++;
                update2MView();
            }
        });
        reduce2M.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m2_todays--;
                update2MView();
            }
        });
        addFF.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ff_todays++;
                updateFFView();
            }
        });
        reduceFF.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ff_todays--;
                updateFFView();
            }
        });
        btn_save_bi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever the four counters hold at the moment of the tap.
                saveDSIntake();
            }
        });
        // The fetch starts only after every view and listener exists, because its callback writes
        // to these views and calls the update methods.
        initServerData();
        return windows;
    }

    private void updateView() {

        // The lower bound is checked first. At 0 the minus control is greyed and made unclickable,
        // so further minus taps no longer reach the listener.
        if (wm_todays <= 0) {
            wm_todays = 0;
            btnImgWMMinus.setImageResource(R.drawable.ic_minus_grey);
            reduceWM.setClickable(false);
        } else {
            btnImgWMMinus.setImageResource(R.drawable.ic_minus_blue);
            reduceWM.setClickable(true);
        }

        // At max_val (20) the plus control is disabled in the same way; any larger value, e.g. 25
        // from the server, is cut down to 20.
        if (wm_todays >= max_val) {
            wm_todays = max_val;
            btnImgWMPlus.setImageResource(R.drawable.ic_plus_grey);
            addWM.setClickable(false);
        } else {
            btnImgWMPlus.setImageResource(R.drawable.ic_plus_blue);
            addWM.setClickable(true);
        }

        // With no goal the text reads "3"; with a goal of 8 it reads "3/8".
        if (milk_goal == -1) {
            txtWMTodays.setText("" + wm_todays);
        } else {
            txtWMTodays.setText(wm_todays + "/" + milk_goal);
        }
    }

    /**
     * Applies the same clamp, button states and text format as updateView, but to the m1 counter
     * and m1_goal.
     */
    private void update1MView() {

        if (m1_todays <= 0) {
            m1_todays = 0;
            btnImg1MMinus.setImageResource(R.drawable.ic_minus_grey);
            reduce1M.setClickable(false);
        } else {
            btnImg1MMinus.setImageResource(R.drawable.ic_minus_blue);
            reduce1M.setClickable(true);
        }

        if (m1_todays >= max_val) {
            m1_todays = max_val;
            btnImg1MPlus.setImageResource(R.drawable.ic_plus_grey);
            add1M.setClickable(false);
        } else {
            btnImg1MPlus.setImageResource(R.drawable.ic_plus_blue);
            add1M.setClickable(true);
        }

        if (m1_goal == -1) {
            txt1MTodays.setText("" + m1_todays);
        } else {
            txt1MTodays.setText(m1_todays + "/" + m1_goal);
        }
    }

    /**
     * Applies the same rules to the m2 counter and m2_goal.
     */
    private void update2MView() {

        if (m2_todays <= 0) {
            m2_todays = 0;
            btnImg2MMinus.setImageResource(R.drawable.ic_minus_grey);
            reduce2M.setClickable(false);
        } else {
            btnImg2MMinus.setImageResource(R.drawable.ic_minus_blue);
            reduce2M.setClickable(true);
        }

        if (m2_todays >= max_val) {
            m2_todays = max_val;
            btnImg2MPlus.setImageResource(R.drawable.ic_plus_grey);
            add2M.setClickable(false);
        } else {
            btnImg2MPlus.setImageResource(R.drawable.ic_plus_blue);
            add2M.setClickable(true);
        }

        if (m2_goal == -1) {
            txt2MTodays.setText("" + m2_todays);
        } else {
            txt2MTodays.setText(m2_todays + "/" + m2_goal);
        }
    }

    /**
     * Applies the same rules to the ff counter and ff_goal.
     */
    private void updateFFView() {

        if (ff_todays <= 0) {
            ff_todays = 0;
            btnImgFFMinus.setImageResource(R.drawable.ic_minus_grey);
            reduceFF.setClickable(false);
        } else {
            btnImgFFMinus.setImageResource(R.drawable.ic_minus_blue);
            reduceFF.setClickable(true);
        }

        if (ff_todays >= max_val) {
            ff_todays = max_val;
            btnImgFFPlus.setImageResource(R.drawable.ic_plus_grey);
            addFF.setClickable(false);
        } else {
            btnImgFFPlus.setImageResource(R.drawable.ic_plus_blue);
            addFF.setClickable(true);
        }

        if (ff_goal == -1) {
            txtFFTodays.setText("" + ff_todays);
        } else {
            txtFFTodays.setText(ff_todays + "/" + ff_goal);
        }
    }

    private void initServerData() {
        // The loader hides mainContainer until the reply comes; both callbacks call hideLoader
        // first.
        showLoader();

        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        // reg_id is read from local storage; the same three identifying fields are also sent by
        // saveDSIntake.
        req_data.put("reg_id", sto.getValueString("reg_id"));

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_BI_DATA, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                hideLoader();
                Log.e("Response", response);
                JSONObject jObj;
                try {
                    jObj = new JSONObject(response);
                    // Only status "1" fills the view. Any other status leaves the screen as
                    // hideLoader left it and shows no message.
                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        jData = jObj.getJSONObject("data");
                        // renderData throws JSONException on a missing or non-numeric key. That
                        // lands in the catch below, so the user sees "Unknown Response", possibly
                        // after part of the view was already filled.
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
                // The reload panel's click listener calls reloadContent, which repeats this fetch.
                showReload();
            }
        });
        requestHttp.execute();
    }

    public void renderData() throws JSONException {
        // habi_id is set before any other key is read, so a later save refers to this record even
        // if a later key fails.
        habi_id = jData.getString("habi_id");
        // Type "M" fills the plan, date and coach texts and may set one goal; any other type only
        // fills the date in the other block and sets no goal.
        if (jData.getString("type").equalsIgnoreCase("M")) {
            ((TextView) windows.findViewById(R.id.txtMetricPlan)).setText("Plan: " + jData.getString("title"));
            ((TextView) windows.findViewById(R.id.txtExpertDate)).setText(jData.getString("date"));
            ((TextView) windows.findViewById(R.id.txtCoach)).setText("by Coach: " + jData.getString("coach"));
            windows.findViewById(R.id.linearLayout_expert).setVisibility(View.VISIBLE);

            // milk_target_for is compared with four different values, so at most one row gets a
            // goal from a reply. Rows not named keep their earlier goal and goal-layout
            // visibility. For example, "bi_1m" with target "4" sets m1_goal to 4, and that row
            // then reads "2/4".
            if (jData.getString("milk_target_for").equalsIgnoreCase("bi_whm")) {
                // An empty target clears the goal and hides its row. Otherwise getInt parses the
                // target, and a value that is not numeric throws JSONException.
                if (jData.getString("bi_milk_target").equalsIgnoreCase("")) {
                    milk_goal = -1;
                    windows.findViewById(R.id.layoutWMGoal).setVisibility(View.GONE);
                } else {
                    windows.findViewById(R.id.layoutWMGoal).setVisibility(View.VISIBLE);
                    milk_goal = jData.getInt("bi_milk_target");
                    ((TextView) windows.findViewById(R.id.txtTargetWMText)).setText(milk_goal + " times ");
                    ((TextView) windows.findViewById(R.id.txtWMFrequency)).setText(jData.getString("bi_milk_frequency"));
                }
            }

            if (jData.getString("milk_target_for").equalsIgnoreCase("bi_1m")) {
                if (jData.getString("bi_milk_target").equalsIgnoreCase("")) {
                    m1_goal = -1;
                    windows.findViewById(R.id.layout1MGoal).setVisibility(View.GONE);
                } else {
                    windows.findViewById(R.id.layout1MGoal).setVisibility(View.VISIBLE);
                    m1_goal = jData.getInt("bi_milk_target");
                    ((TextView) windows.findViewById(R.id.txtTarget1MText)).setText(m1_goal + " times ");
                    ((TextView) windows.findViewById(R.id.txt1MFrequency)).setText(jData.getString("bi_milk_frequency"));
                }
            }

            if (jData.getString("milk_target_for").equalsIgnoreCase("bi_2m")) {
                if (jData.getString("bi_milk_target").equalsIgnoreCase("")) {
                    m2_goal = -1;
                    windows.findViewById(R.id.layout2MGoal).setVisibility(View.GONE);
                } else {
                    windows.findViewById(R.id.layout2MGoal).setVisibility(View.VISIBLE);
                    m2_goal = jData.getInt("bi_milk_target");
                    ((TextView) windows.findViewById(R.id.txtTarget2MText)).setText(m2_goal + " times ");
                    ((TextView) windows.findViewById(R.id.txt2MFrequency)).setText(jData.getString("bi_milk_frequency"));
                }
            }

            if (jData.getString("milk_target_for").equalsIgnoreCase("bi_ff")) {
                if (jData.getString("bi_milk_target").equalsIgnoreCase("")) {
                    ff_goal = -1;
                    windows.findViewById(R.id.layoutFFGoal).setVisibility(View.GONE);
                } else {
                    windows.findViewById(R.id.layoutFFGoal).setVisibility(View.VISIBLE);
                    ff_goal = jData.getInt("bi_milk_target");
                    ((TextView) windows.findViewById(R.id.txtTargetFFText)).setText(ff_goal + " times ");
                    ((TextView) windows.findViewById(R.id.txtFFFrequency)).setText(jData.getString("bi_milk_frequency"));
                }
            }

        } else {
            ((TextView) windows.findViewById(R.id.txtSelfDate)).setText(jData.getString("date"));
            windows.findViewById(R.id.linearLayout_self).setVisibility(View.VISIBLE);
        }

        // A todays_data of "0" zeroes all counts. Any other value requires all four count keys,
        // and each read value is clamped later by the update methods.
        if (jData.getString("todays_data").equalsIgnoreCase("0")) {
            wm_todays = 0;
            m1_todays = 0;
            m2_todays = 0;
            ff_todays = 0;
        } else {
            wm_todays = jData.getInt("habi_wmilk");
            m1_todays = jData.getInt("habi_1milk");
            m2_todays = jData.getInt("habi_2milk");
            ff_todays = jData.getInt("habi_ffmilk");
        }

        // All four rows are redrawn so that button states and texts match the new counts and
        // goals, including rows whose goal did not change.
        updateView();
        update1MView();
        update2MView();
        updateFFView();
    }

    public void saveDSIntake() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        // This is still "0" unless a fetch or an earlier save has already supplied an id.
        params.put("habi_id", habi_id);
        params.put("habi_wmilk", String.valueOf(wm_todays));
        params.put("habi_1milk", String.valueOf(m1_todays));
        params.put("habi_2milk", String.valueOf(m2_todays));
        params.put("habi_ffmilk", String.valueOf(ff_todays));

        // This is the helper's own loader, separate from the fragment's loaderContainer toggled by
        // showLoader and hideLoader.
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_MILK_DATA, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                JSONObject jObj;
                try {
                    jObj = new JSONObject(output);
                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        JSONObject biData = jObj.getJSONObject("data");
                        // Storing the returned id makes every later save carry it instead of the
                        // earlier value.
                        habi_id = biData.getString("habi_id");
                        // This toast appears only once the server reports success.
                        hlp.showToast("Milk Intake Saved Successfully");
                    }
                } catch (JSONException e) {
                    // Output that is not JSON, or that lacks status, data or habi_id, ends here.
                    hlp.showToast("Unknown Response");
                    Log.e("Response", output);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // A failed save only hides the loader and logs. The counters stay unchanged, so
                // tapping save again resends the same values.
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });
        requestHttp.execute();
    }

    public void showReload() {
        // Swaps the data area for the reload tap target; reloadContent reverses this swap.
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    public void reloadContent(View v) {
        // The panels are restored before fetching again, so showLoader and the reply's handling
        // start from the normal layout.
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }

    private void hideLoader() {
        // Called at the start of both fetch callbacks, whether the request succeeded or failed.
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        // Shows the loader and hides mainContainer; only the fetch uses this, while saving uses
        // the helper's loader.
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
}
