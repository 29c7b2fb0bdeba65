/*
 * Shows a biomarker dashboard for weight, blood pressure, blood glucose with A1C, and cholesterol,
 * all filled from one JSON response fetched with the device id and a stored reg_id. updateContent
 * and BMRefresh send the same request. On success the raw text is kept in bmdata, and the parsed
 * object goes through a chain of update methods that set values, images, goal strips, due dates
 * and rating thumbs. The due-date messages that updateDueDates stores in the dd_msg fields are
 * what the section tooltips show later, so tooltips always reflect the last successful response. A
 * broadcast receiver registered in onCreate and removed in onDestroy keeps the action-bar badge in
 * step with a stored notification count.
 */
package com.zentavo.zentavo;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * Also serves as the click listener passed to every ToolTipView this screen creates.
 */
public class BiomarkerActivity extends AppCompatActivity implements View.OnClickListener, ToolTipView.OnToolTipViewClickedListener{
    /**
     * Helper built in onCreate from the application context. It supplies the device id for
     * requests, the lbsToKg conversion for weight and the toast in the menu handler.
     */
    public TLHelper hlp;
    public Context mContext;
    /**
     * Read for reg_id, unit_weight, image and noti_count, and written for noti_count. It is
     * created in onCreate, so no method here can run before that.
     */
    private TLStorage storage;
    /**
     * One tooltip host per section, looked up at the end of onCreate. Each tooltip is drawn inside
     * the host of its section, and A1C tooltips share the BG host.
     */
    private ToolTipRelativeLayout mToolTipFrameLayoutWT;
    private ToolTipRelativeLayout mToolTipFrameLayoutBP;
    private ToolTipRelativeLayout mToolTipFrameLayoutBG;
    private ToolTipRelativeLayout mToolTipFrameLayoutCH;

    /**
     * Due-date messages taken from the last successful response by updateDueDates. They stay empty
     * strings until then and supply the text of the section tooltips.
     */
    public String dd_msg_wt = "";
    public String dd_msg_bp = "";
    public String dd_msg_ch = "";
    public String dd_msg_bg = "";
    /**
     * Unlike the other four messages, this one starts as null rather than an empty string, until
     * updateDueDates fills it.
     */
    public String dd_msg_a1c;



    /**
     * Action-bar items captured in onCreateOptionsMenu. noti_count is the badge text view and
     * stays null until that menu is built.
     */
    MenuItem mn_home;
    MenuItem mn_notification;
    TextView noti_count;
     /**
      * Kept as a field so that onDestroy unregisters the same instance that onCreate registered.
      */
     private BroadcastReceiver broadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, is kept here and used for the helper objects
        // and the Glide loads.
        mContext = getApplicationContext();
        setContentView(R.layout.activity_biomarker);

        storage=new TLStorage(mContext);
        hlp=new TLHelper(mContext);

        // Every broadcast with the NCOUNT action re-reads the stored count. Before the menu
        // exists, updateNotiCount returns at once, and onCreateOptionsMenu reads the count itself
        // later.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context contex, Intent intent) {
                updateNotiCount();
            }
        };
        super.registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));


        // Starts loading the dashboard. The results are applied in the callback that updateContent
        // builds.
        updateContent();

        mToolTipFrameLayoutWT = (ToolTipRelativeLayout) findViewById(R.id.activity_main_tooltipframelayout);
        mToolTipFrameLayoutBP = (ToolTipRelativeLayout) findViewById(R.id.tooltipframelayout_bp);
        mToolTipFrameLayoutBG = (ToolTipRelativeLayout) findViewById(R.id.tooltipframelayout_bg);
        mToolTipFrameLayoutCH = (ToolTipRelativeLayout) findViewById(R.id.tooltipframelayout_ch);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the closing animation pair to the transition that leaving this activity
        // triggers.
        overridePendingTransition(R.anim.activityclose,R.anim.activityclose2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);

        // Replaces the notification item with a custom badge layout. Taps on that layout go to the
        // click listener set below, which does the real work for the badge.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout)   MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        // Refreshed here because any broadcast that arrived while noti_count was null was ignored.
        updateNotiCount();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored count is reset to "0" first, so updateNotiCount hides the badge
                // before the notification screen opens.
                storage.setValueString("noti_count","0");
                updateNotiCount();
                startActivity(new Intent(BiomarkerActivity.this, ActivityNotification.class));
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate. Unregistering a receiver that was never
        // registered throws, so the two calls must stay together.
        this.unregisterReceiver(this.broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Uses the stored noti_count string as the badge text, or hides the badge when that string
     * equals "0" ignoring case. For example, "3" shows a visible badge reading 3.
     */
    private void updateNotiCount(){
        // noti_count is null until onCreateOptionsMenu runs, and the receiver can fire before
        // that.
        if (noti_count == null) {
            return;
        }
        String bg_count = storage.getValueString("noti_count");
        if (bg_count.equalsIgnoreCase("0")){
            noti_count.setVisibility(View.GONE);
        }else{
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // This branch only shows a toast.
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
        }else if(id == R.id.action_home){
            // CLEAR_TASK together with NEW_TASK empties the current task and makes the dashboard
            // its only activity. finish() then closes this screen as well.
            Intent i = new Intent(this,DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }else{
            // Ids not handled here go to the superclass, and its result is returned. Handled ids
            // fall through and return true below.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the front, so the dashboard shows changes
        // made in other screens.
        updateContent();
    }

    /**
     * Sends device_id and the stored reg_id to the all-biomarker endpoint, with the loader showing
     * until a reply arrives. On success the raw text is saved and the parsed object is applied
     * section by section. On failure the reload panel replaces the data container.
     */
    public void updateContent(){

        HashMap<String,String> params=new HashMap<>();
        params.put("device_id",hlp.getDeviceID());
        params.put("reg_id",storage.getValueString("reg_id"));
        // The loader covers mainContainer. Both callbacks call hideLoader, so the loader does not
        // stay up after any reply.
        showLoader();

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_ALL_BIOMARKER, params,  new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                // Saved before parsing, so bmdata holds the text even when the parsing below
                // fails.
                bmdata = output;
                hideLoader();

                Log.e("Output Count Data", output);
                try {
                    JSONObject jObj = new JSONObject(output);

                    // Order matters. updateDueDates hides info icons whose message is empty, then
                    // each per-section method sets its icons from the record status. updateThumb
                    // runs last and reads the nested thumb object.
                    updateImages(jObj);
                    updateDueDates(jObj);

                    updateWTData(jObj);
                    updateBPData(jObj);
                    updateBGData(jObj);
                    updateCHData(jObj);
                    updateStrip(jObj);

                    updateThumb(jObj.getJSONObject("thumb"));

                } catch (JSONException e1) {
                    // A missing key or malformed text throws and skips every later update in the
                    // chain. The views of those sections keep whatever they showed before.
                    Log.e("JSON Failed", e1.getMessage());
                    e1.printStackTrace();
                }


            }

            @Override
            public void processFailed(int responseCode, String output) {
                // The reload panel replaces the data container and the loader is removed.
                // reloadContent reverses this.
                showReload();
                hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });

        requestHttp.execute();
    }

    /**
     * Sets each of the ten rating thumbs from its code in the thumb object, then attaches a click
     * listener that opens a coloured tooltip. The listeners capture jo, so each *_msg text is
     * looked up at tap time from the response that set them. A missing *_msg key only prints a
     * stack trace.
     */
    public void updateThumb(final JSONObject jo) throws JSONException{

        // Each code is read with getString, so a missing key throws before the later thumbs are
        // set.
        setThumb((ImageView)findViewById(R.id.thumb_wt), jo.getString("wt"));
        setThumb((ImageView)findViewById(R.id.thumb_sbp), jo.getString("sbp"));
        setThumb((ImageView)findViewById(R.id.thumb_dbp),jo.getString("dbp"));
        setThumb((ImageView)findViewById( R.id.thumb_a1c), jo.getString("a1c"));
        setThumb((ImageView)findViewById(R.id.thumb_fast), jo.getString("fast"));
        setThumb((ImageView)findViewById(R.id.thumb_pp), jo.getString("pp"));
        setThumb((ImageView)findViewById(R.id.thumb_ldl), jo.getString("ldl"));
        setThumb((ImageView)findViewById(R.id.thumb_hdl), jo.getString("hdl"));
        setThumb((ImageView)findViewById(R.id.thumb_trg), jo.getString("trg"));
        setThumb((ImageView)findViewById(R.id.thumb_tch), jo.getString("tch"));

        // Each listener passes four things: the message, the thumb's id as the anchor, the section
        // whose host to use (wt, bp, bg or ch), and the thumb code, which picks the colour. For
        // example, sbp code "3" gives an orange tooltip in the BP host.
        findViewById(R.id.thumb_wt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showTooltipThumb(v,jo.getString("wt_msg"),R.id.thumb_wt,"wt",jo.getString("wt"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        findViewById(R.id.thumb_sbp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showTooltipThumb(v,jo.getString("sbp_msg"),R.id.thumb_sbp,"bp",jo.getString("sbp"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        findViewById(R.id.thumb_dbp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showTooltipThumb(v,jo.getString("dbp_msg"),R.id.thumb_dbp,"bp",jo.getString("dbp"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // The A1C, fasting and post-meal thumbs all draw in the BG host.
        findViewById(R.id.thumb_a1c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showTooltipThumb(v,jo.getString("a1c_msg"),R.id.thumb_a1c,"bg",jo.getString("a1c"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        findViewById(R.id.thumb_pp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showTooltipThumb(v,jo.getString("pp_msg"),R.id.thumb_pp,"bg",jo.getString("pp"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        findViewById(R.id.thumb_fast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showTooltipThumb(v,jo.getString("fast_msg"),R.id.thumb_fast,"bg",jo.getString("fast"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // All four cholesterol thumbs use the CH host.
        findViewById(R.id.thumb_ldl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showTooltipThumb(v,jo.getString("ldl_msg"),R.id.thumb_ldl,"ch",jo.getString("ldl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        findViewById(R.id.thumb_hdl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showTooltipThumb(v,jo.getString("hdl_msg"),R.id.thumb_hdl,"ch",jo.getString("hdl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        findViewById(R.id.thumb_trg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showTooltipThumb(v,jo.getString("trg_msg"),R.id.thumb_trg,"ch",jo.getString("trg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        findViewById(R.id.thumb_tch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showTooltipThumb(v,jo.getString("tch_msg"),R.id.thumb_tch,"ch",jo.getString("tch"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });



    }



    /**
     * Maps a code string to visibility and image. "0" hides the thumb and makes it unclickable,
     * while "1" to "4" show thumbs_1 to thumbs_4. Any other code, such as "5" or "", leaves the
     * image and visibility unchanged. It still makes the view clickable, because
     * setClickable(true) runs first.
     */
    public void setThumb(ImageView iv,String type){
        iv.setClickable(true);
        if (type.equalsIgnoreCase("0")){
            // INVISIBLE rather than GONE, so the view still takes up its space in the layout.
            iv.setVisibility(View.INVISIBLE);
            iv.setClickable(false);
        }
        else if (type.equalsIgnoreCase("1")){
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.thumbs_1);
        } else if (type.equalsIgnoreCase("2")){
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.thumbs_2);
        }else if (type.equalsIgnoreCase("3")){
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.thumbs_3);
        }else if (type.equalsIgnoreCase("4")){
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.thumbs_4);
        }

    }



    /**
     * Fills the cholesterol section. When last_ch.status is "1", the latest LDL, HDL, triglyceride
     * and total values are shown in mg/dL, along with the due-date and info views. Otherwise each
     * value reads "No Record" and the no-record panel shows. The goal values are written in both
     * cases.
     */
    public void updateCHData(JSONObject jo) throws JSONException{

        // The status is compared as a string, so any value other than "1", including "0", counts
        // as no record.
        if (jo.getJSONObject("ch").getJSONObject("data").getJSONObject("last_ch").getString("status").equalsIgnoreCase("1")){
            JSONObject ch_data = jo.getJSONObject("ch").getJSONObject("data").getJSONObject("last_ch").getJSONObject("data");
            ((TextView)findViewById(R.id.txtYourLDL)).setText(ch_data.getString("bmch_ldl") + " mg/dL");
            ((TextView)findViewById(R.id.txtYourHDL)).setText(ch_data.getString("bmch_hdl") + " mg/dL");
            ((TextView)findViewById(R.id.txtYourTRI)).setText(ch_data.getString("bmch_trig") + " mg/dL");
            ((TextView)findViewById(R.id.txtYourTotal)).setText(ch_data.getString("bmch_ch") + " mg/dL");
            findViewById(R.id.dueDateLayoutCH).setVisibility(View.VISIBLE);
            findViewById(R.id.infoCH).setVisibility(View.VISIBLE);
            findViewById(R.id.noRecordLayoutCH).setVisibility(View.GONE);

        }else{
            findViewById(R.id.dueDateLayoutCH).setVisibility(View.GONE);
            // Runs after updateDueDates, so an overdue marker it showed is hidden again when there
            // is no record.
            findViewById(R.id.overdueCH).setVisibility(View.GONE);
            findViewById(R.id.infoCH).setVisibility(View.GONE);
            findViewById(R.id.noRecordLayoutCH).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtYourLDL)).setText("No Record");
            ((TextView)findViewById(R.id.txtYourHDL)).setText("No Record");
            ((TextView)findViewById(R.id.txtYourTRI)).setText("No Record");
            ((TextView)findViewById(R.id.txtYourTotal)).setText("No Record");
        }

        // The goals are read outside the branch, so a response without a goal object throws even
        // after the record views are set.
        JSONObject ch_goal = jo.getJSONObject("ch").getJSONObject("data").getJSONObject("goal");
        ((TextView)findViewById(R.id.txtGoalLDL)).setText(ch_goal.getString("ch_ldl") + " mg/dL");
        ((TextView)findViewById(R.id.txtGoalHDL)).setText(ch_goal.getString("ch_hdl") + " mg/dL");
        ((TextView)findViewById(R.id.txtGoalTRI)).setText(ch_goal.getString("ch_trig") + " mg/dL");
        ((TextView)findViewById(R.id.txtGoalTotal)).setText(ch_goal.getString("goal_ch") + " mg/dL");
    }

    /**
     * Fills blood glucose and A1C together. bg_val records which of the two has a record, 1 for
     * glucose and 2 for A1C. The sum decides which no-record panels, info icons and thumbs appear.
     */
    public void updateBGData(JSONObject jo) throws JSONException{
        // Compared below against int literals, which unboxes it, so every check is numeric.
        Integer bg_val = 0;
        if (jo.getJSONObject("bg").getJSONObject("data").getJSONObject("last_bg").getString("status").equalsIgnoreCase("1")){
            JSONObject jdata = jo.getJSONObject("bg").getJSONObject("data").getJSONObject("last_bg").getJSONObject("data");
            ((TextView)findViewById(R.id.txtYourFast)).setText(jdata.getJSONObject("bm").getString("bmbg_reading") + " mg/dL");
            ((TextView)findViewById(R.id.txtYourPost)).setText(jdata.getJSONObject("am").getString("bmbg_reading") + " mg/dL");
            findViewById(R.id.dueDateLayoutBG).setVisibility(View.VISIBLE);
            // 1 marks a glucose record, and an A1C record adds 2 below.
            bg_val = 1;
        }else{
            findViewById(R.id.dueDateLayoutBG).setVisibility(View.GONE);
            // Clears any overdue marker that updateDueDates showed, since there is no glucose
            // record.
            findViewById(R.id.overdueBG).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtYourFast)).setText("No Record");
            ((TextView)findViewById(R.id.txtYourPost)).setText("No Record");
        }

        if (jo.getJSONObject("a1c").getJSONObject("data").getJSONObject("last_a1c").getString("status").equalsIgnoreCase("1")){
            JSONObject jdata = jo.getJSONObject("a1c").getJSONObject("data").getJSONObject("last_a1c").getJSONObject("data");
            ((TextView)findViewById(R.id.txtYoura1c)).setText(jdata.getString("bmbg_a1c") + "%");
            findViewById(R.id.dueDateLayoutA1C).setVisibility(View.VISIBLE);
            // For example, a glucose record (1) plus an A1C record gives 1 + 2 = 3, and an A1C
            // record alone gives 0 + 2 = 2.
            bg_val += 2;
        }else{
            ((TextView)findViewById(R.id.txtYoura1c)).setText("No Record");
            findViewById(R.id.dueDateLayoutA1C).setVisibility(View.GONE);
        }

        // bg_val: 0 then no record for blood glucose or A1C
        // bg_val: 1 then blood glucose record only
        // bg_val: 2 then A1C record only
        // bg_val: 3 then records for both

        if (bg_val == 0){
            findViewById(R.id.noRecordLayoutBG).setVisibility(View.VISIBLE);
            findViewById(R.id.noRecordLayoutA1C).setVisibility(View.VISIBLE);
            findViewById(R.id.infoBG).setVisibility(View.GONE);
            findViewById(R.id.infoA1C).setVisibility(View.GONE);

        }else if (bg_val==1){
            // Glucose only: the A1C thumb is hidden and made unclickable, so no A1C rating is
            // offered without an A1C value.
            findViewById(R.id.noRecordLayoutBG).setVisibility(View.GONE);
            findViewById(R.id.noRecordLayoutA1C).setVisibility(View.VISIBLE);
            findViewById(R.id.thumb_a1c).setVisibility(View.INVISIBLE);
            findViewById(R.id.thumb_a1c).setClickable(false);
            findViewById(R.id.infoBG).setVisibility(View.VISIBLE);
            findViewById(R.id.infoA1C).setVisibility(View.GONE);

        }else  if (bg_val == 2){
            // A1C only: both glucose thumbs are hidden and made unclickable.
            findViewById(R.id.noRecordLayoutBG).setVisibility(View.VISIBLE);
            findViewById(R.id.noRecordLayoutA1C).setVisibility(View.GONE);
            findViewById(R.id.thumb_pp).setVisibility(View.INVISIBLE);
            findViewById(R.id.thumb_pp).setClickable(false);
            findViewById(R.id.thumb_fast).setVisibility(View.INVISIBLE);
            findViewById(R.id.thumb_fast).setClickable(false);
            findViewById(R.id.infoBG).setVisibility(View.GONE);
            findViewById(R.id.infoA1C).setVisibility(View.VISIBLE);

        }else if (bg_val == 3){
            findViewById(R.id.noRecordLayoutBG).setVisibility(View.GONE);
            findViewById(R.id.noRecordLayoutA1C).setVisibility(View.GONE);
            findViewById(R.id.infoBG).setVisibility(View.VISIBLE);
            findViewById(R.id.infoA1C).setVisibility(View.VISIBLE);

        }



        // The glucose and A1C goals are written whatever the value of bg_val.
        JSONObject bg_data_goal = jo.getJSONObject("bg").getJSONObject("data").getJSONObject("goal");
        ((TextView)findViewById(R.id.txtGoalFast)).setText(bg_data_goal.getString("goal_bm") + " mg/dL");
        ((TextView)findViewById(R.id.txtGoalPost)).setText(bg_data_goal.getString("goal_am") + " mg/dL");


        JSONObject a1c_data_goal = jo.getJSONObject("a1c").getJSONObject("data").getJSONObject("goal");
        ((TextView)findViewById(R.id.txtGoala1c)).setText(a1c_data_goal.getString("bg_a1c") + "%");



    }

    /**
     * Shows the last systolic and diastolic readings in mmHg when last_bp.status is "1", together
     * with the due-date and info views. Otherwise both values read "No Record", the overdue marker
     * is hidden and the no-record panel shows. The goal pair is written in every case.
     */
    public void updateBPData(JSONObject jo) throws JSONException{
        if (jo.getJSONObject("bp").getJSONObject("data").getJSONObject("last_bp").getString("status").equalsIgnoreCase("1")){
            JSONObject bp_data = jo.getJSONObject("bp").getJSONObject("data").getJSONObject("last_bp").getJSONObject("data");
            ((TextView)findViewById(R.id.txtYourSyst)).setText(bp_data.getString("bmbp_systolic") + " mmHg");
            ((TextView)findViewById(R.id.txtYourDias)).setText(bp_data.getString("bmbp_diastolic") + " mmHg");
            findViewById(R.id.dueDateLayoutBP).setVisibility(View.VISIBLE);
            findViewById(R.id.infoBP).setVisibility(View.VISIBLE);
            findViewById(R.id.noRecordLayoutBP).setVisibility(View.GONE);

        }else{
            findViewById(R.id.dueDateLayoutBP).setVisibility(View.GONE);
            findViewById(R.id.overdueBP).setVisibility(View.GONE);
            findViewById(R.id.infoBP).setVisibility(View.GONE);
            findViewById(R.id.noRecordLayoutBP).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txtYourSyst)).setText("No Record");
            ((TextView)findViewById(R.id.txtYourDias)).setText("No Record");
        }

        // getString turns numeric JSON values into text as well, so the goal can arrive as a
        // number or a string.
        String bp_goal_dia = jo.getJSONObject("bp").getJSONObject("data").getJSONObject("goal").getString("bp_dias");
        String bp_goal_sys = jo.getJSONObject("bp").getJSONObject("data").getJSONObject("goal").getString("bp_sys");

        ((TextView)findViewById(R.id.txtGoalSyst)).setText(bp_goal_sys + " mmHg");
        ((TextView)findViewById(R.id.txtGoalDias)).setText(bp_goal_dia + " mmHg");
    }

    /**
     * Shows the latest weight and the goal in the unit stored under unit_weight. "kg" in any case
     * selects kilograms; any other value, including an empty one, selects pounds.
     */
    public void updateWTData(JSONObject jo) throws JSONException {

        String unit_wt = storage.getValueString("unit_weight");

        if (jo.getJSONObject("weight").getJSONObject("data").getJSONObject("last_weight").getString("status").equalsIgnoreCase("1")){
            JSONObject weight_data = jo.getJSONObject("weight").getJSONObject("data").getJSONObject("last_weight").getJSONObject("data");
            // bmwt_wt goes through hlp.lbsToKg for kilograms and is shown as it is for pounds, so
            // the reading is treated as pounds.
            if (unit_wt.equalsIgnoreCase("kg")){
                ((TextView)findViewById(R.id.txtYourWeight)).setText(hlp.lbsToKg(weight_data.getString("bmwt_wt")) + " kg");
            }else{
                ((TextView)findViewById(R.id.txtYourWeight)).setText(weight_data.getString("bmwt_wt") + " lbs");
            }

        }else{
            ((TextView)findViewById(R.id.txtYourWeight)).setText("No Record");
            ((TextView)findViewById(R.id.txtGoalWeight)).setText("No Record");

        }

        // The goal instead comes as two ready values, wt_kg and wt_lbs, and only the one matching
        // the unit is shown. Both keys must be present, or getString throws.
        String weight_goal = jo.getJSONObject("weight").getJSONObject("data").getJSONObject("goal").getString("wt_kg");
        String weight_goal_lbs = jo.getJSONObject("weight").getJSONObject("data").getJSONObject("goal").getString("wt_lbs");
        if (unit_wt.equalsIgnoreCase("kg")){
            ((TextView)findViewById(R.id.txtGoalWeight)).setText(weight_goal + " kg");
        }else{
            ((TextView)findViewById(R.id.txtGoalWeight)).setText(weight_goal_lbs + " lbs");
        }

    }

    /**
     * Loads the four section pictures from URL strings in the response, and the stored user image
     * into four user image views.
     */
    public void updateImages(JSONObject jo) throws JSONException{
        ImageView wt_img = (ImageView)findViewById(R.id.txtImageWeight);
        ImageView bp_img = (ImageView)findViewById(R.id.txtImageBp);
        ImageView bg_img = (ImageView)findViewById(R.id.txtImageBg);
        ImageView ch_img = (ImageView)findViewById(R.id.txtImageCh);

        // Glide.with is given the application context, so these loads follow the application's
        // lifetime rather than this activity's.
        Glide.with(mContext).load(jo.getString("wt_img")).into(wt_img);
        Glide.with(mContext).load(jo.getString("bp_img")).into(bp_img);
        Glide.with(mContext).load(jo.getString("bg_img")).into(bg_img);
        Glide.with(mContext).load(jo.getString("ch_img")).into(ch_img);

        ImageView user1 = (ImageView)findViewById(R.id.txtUserImage1);
        ImageView user2 = (ImageView)findViewById(R.id.txtUserImage2);
        ImageView user3 = (ImageView)findViewById(R.id.txtUserImage3);
        ImageView user4 = (ImageView)findViewById(R.id.txtUserImage4);

        // The same stored image value is loaded into each of the four user image views.
        Glide.with(mContext).load(storage.getValueString("image")).into(user1);
        Glide.with(mContext).load(storage.getValueString("image")).into(user2);
        Glide.with(mContext).load(storage.getValueString("image")).into(user3);
        Glide.with(mContext).load(storage.getValueString("image")).into(user4);


    }

    /**
     * Reads the due date, message and overdue flag for weight, BP, glucose, A1C and cholesterol.
     * It stores the messages for the tooltips, shows each overdue marker whose flag is "1", and
     * writes the five dates.
     */
    public void updateDueDates(JSONObject jo) throws JSONException{
        // All five dates are read first, so a missing key throws before any view is changed.
        String date_wt = jo.getJSONObject("weight_due").getJSONObject("data").getString("due_date");
        String date_bp = jo.getJSONObject("bp_due").getJSONObject("data").getString("due_date");
        String date_bg = jo.getJSONObject("bg_due").getJSONObject("data").getString("due_date");
        String date_a1c = jo.getJSONObject("a1c_due").getJSONObject("data").getString("due_date");
        String date_ch = jo.getJSONObject("ch_due").getJSONObject("data").getString("due_date");

        dd_msg_wt = jo.getJSONObject("weight_due").getString("msg");
        dd_msg_bp = jo.getJSONObject("bp_due").getString("msg");
        dd_msg_bg = jo.getJSONObject("bg_due").getString("msg");
        dd_msg_a1c = jo.getJSONObject("a1c_due").getString("msg");
        dd_msg_ch = jo.getJSONObject("ch_due").getString("msg");

        // Only the weight info icon is both shown and hidden here. For the other sections an empty
        // message hides the icon, and their own update methods, which run next, set it from the
        // record status.
        if (dd_msg_wt.isEmpty()){
            findViewById(R.id.infoWeight).setVisibility(View.GONE);
        }else{
            findViewById(R.id.infoWeight).setVisibility(View.VISIBLE);
        }
        if (dd_msg_bp.isEmpty()){
            findViewById(R.id.infoBP).setVisibility(View.GONE);
        }
        if (dd_msg_bg.isEmpty()){
            findViewById(R.id.infoBG).setVisibility(View.GONE);
        }
        if (dd_msg_a1c.isEmpty()){
            findViewById(R.id.infoA1C).setVisibility(View.GONE);
        }
        if (dd_msg_ch.isEmpty()){
            findViewById(R.id.infoCH).setVisibility(View.GONE);
        }


        // Overdue means the string "1"; any other value hides the marker. A1C has no overdue
        // marker in this method.
        if (jo.getJSONObject("weight_due").getJSONObject("data").getString("overdue").equalsIgnoreCase("1")){
            findViewById(R.id.overdueWeight).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.overdueWeight).setVisibility(View.GONE);
        }

        if (jo.getJSONObject("bp_due").getJSONObject("data").getString("overdue").equalsIgnoreCase("1")){
            findViewById(R.id.overdueBP).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.overdueBP).setVisibility(View.GONE);
        }

        if (jo.getJSONObject("bg_due").getJSONObject("data").getString("overdue").equalsIgnoreCase("1")){
            findViewById(R.id.overdueBG).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.overdueBG).setVisibility(View.GONE);
        }

        if (jo.getJSONObject("ch_due").getJSONObject("data").getString("overdue").equalsIgnoreCase("1")){
            findViewById(R.id.overdueCH).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.overdueCH).setVisibility(View.GONE);
        }


        ((TextView)findViewById(R.id.txtWeightDueDate)).setText(date_wt);
        ((TextView)findViewById(R.id.txtBPDueDate)).setText(date_bp);
        ((TextView)findViewById(R.id.txtBGDueDate)).setText(date_bg);
        ((TextView)findViewById(R.id.txtA1CDueDate)).setText(date_a1c);
        ((TextView)findViewById(R.id.txtCHDueDate)).setText(date_ch);

    }


    /**
     * Takes a View so it can serve as a click handler. It swaps the reload panel back to the data
     * container and repeats the request, whose loader then covers the main container.
     */
    public void reloadContent(View v){
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        updateContent();
    }



    /**
     * Called from the failure path of updateContent.
     */
    public void showReload(){
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    private void hideLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    /**
     * The loader and the main container are opposites: whenever one is visible, the other is gone.
     */
    private void showLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }



    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void openWeightGraph(View v){
        Intent i = new Intent(this,BMWeightActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The opening animation pair is packed into an options Bundle used for this one
            // launch.
            Bundle bndlanimation =ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activityopen, R.anim.activityopen2).toBundle();
            startActivity(i, bndlanimation);
        }else{
            startActivity(i);
        }
    }



    /**
     * Raw response text of the last successful load, set in both callbacks. It is null before the
     * first success, and a record screen opened then receives a null extra.
     */
    String bmdata;
    /**
     * Record screens get the raw text under the bmdata extra and start for a result with request
     * code 1, so returning from them reaches onActivityResult.
     */
    public void openWeight(View v){
        Intent i = new Intent(this,BMRecWeightActivity.class);
        i.putExtra("bmdata",bmdata);
        startActivityForResult(i, 1);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void openBPGraph(View v){
        Intent i = new Intent(this,BMBPActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle bndlanimation =ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activityopen, R.anim.activityopen2).toBundle();
            startActivity(i, bndlanimation);
        }else{
            startActivity(i);
        }
    }



    /**
     * Same pattern for the BP record screen. All four record screens share request code 1.
     */
    public void openBP(View v){
        Intent i = new Intent(this,BMRecBPActivity.class);
        i.putExtra("bmdata",bmdata);
        startActivityForResult(i, 1);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void openBGGraph(View v){
        Intent i = new Intent(this,BMBGActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle bndlanimation =ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activityopen, R.anim.activityopen2).toBundle();
            startActivity(i, bndlanimation);
        }else{
            startActivity(i);
        }
    }

    public void openBG(View v){
        Intent i = new Intent(this,BMRecBGActivity.class);
        i.putExtra("bmdata",bmdata);
        startActivityForResult(i, 1);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void openCHGraph(View v){
        Intent i = new Intent(this,BMCHActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle bndlanimation =ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activityopen, R.anim.activityopen2).toBundle();
            startActivity(i, bndlanimation);
        }else{
            startActivity(i);
        }
    }

    public void openCH(View v){
        Intent i = new Intent(this,BMRecCHActivity.class);
        i.putExtra("bmdata",bmdata);
        startActivityForResult(i, 1);
    }

    /**
     * Refreshes whatever the request code or result code, including a cancelled return from a
     * record screen.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BMRefresh();
    }


    /**
     * Repeats the dashboard request without the loader, so the current content stays visible while
     * it runs. On success it updates bmdata, the images, the due dates, the four sections and the
     * thumbs.
     */
    public void BMRefresh(){
        Log.e("Refresh","Refresh page");
        HashMap<String,String> params=new HashMap<>();
        params.put("device_id",hlp.getDeviceID());
        params.put("reg_id",storage.getValueString("reg_id"));

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_ALL_BIOMARKER, params,  new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                bmdata = output;

                Log.e("Output Count Data", output);
                try {
                    JSONObject jObj = new JSONObject(output);

                    updateImages(jObj);
                    updateDueDates(jObj);

                    updateWTData(jObj);
                    updateBPData(jObj);
                    updateBGData(jObj);
                    updateCHData(jObj);
                    updateThumb(jObj.getJSONObject("thumb"));

                } catch (JSONException e1) {
                    Log.e("JSON Failed", e1.getMessage());
                    e1.printStackTrace();
                }

            }

            // A failure leaves the current views and bmdata unchanged, and no reload panel
            // appears.
            @Override
            public void processFailed(int responseCode, String output) {
            }
        });

        requestHttp.execute();

    }

    


    /**
     * Sets the goal-source strip under each section from its goal type. "ideal" and "self" show
     * the self layout with a fixed sentence, and "coach" shows the expert layout with the coach
     * name. A type outside these three leaves both layouts unchanged.
     */
    public void updateStrip(JSONObject jo) throws JSONException {

        String goal_type;

        goal_type = jo.getJSONObject("weight").getJSONObject("data").getJSONObject("goal").getString("type");

        if (goal_type.equalsIgnoreCase("ideal")){

            findViewById(R.id.linearLayout_self_wt).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout_expert_wt).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtSelf_wt)).setText("As per your ideal Weight");
        }else if(goal_type.equalsIgnoreCase("self")) {
            findViewById(R.id.linearLayout_self_wt).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout_expert_wt).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtSelf_wt)).setText("As per your Self Challenge");
        }else if(goal_type.equalsIgnoreCase("coach")) {
            findViewById(R.id.linearLayout_expert_wt).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout_self_wt).setVisibility(View.GONE);
            // The coach key is read only in this branch, so other goal types need not carry it.
            String coach = jo.getJSONObject("weight").getJSONObject("data").getJSONObject("goal").getString("coach");
            ((TextView) findViewById(R.id.txtCoach_wt)).setText("As per your coach " + coach);
        }


        goal_type = jo.getJSONObject("bp").getJSONObject("data").getJSONObject("goal").getString("type");

        if (goal_type.equalsIgnoreCase("ideal")){

            findViewById(R.id.linearLayout_self_bp).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout_expert_bp).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtSelf_bp)).setText("As per ideal Blood Pressure");
        }else if(goal_type.equalsIgnoreCase("self")) {
            findViewById(R.id.linearLayout_self_bp).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout_expert_bp).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtSelf_bp)).setText("As per your Self Challenge");
        }else if(goal_type.equalsIgnoreCase("coach")) {
            findViewById(R.id.linearLayout_expert_bp).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout_self_bp).setVisibility(View.GONE);
            String coach = jo.getJSONObject("bp").getJSONObject("data").getJSONObject("goal").getString("coach");
            ((TextView) findViewById(R.id.txtCoach_bp)).setText("As per your coach " + coach);
        }



        // Glucose and A1C share one strip. A glucose coach goal wins first, then an A1C coach
        // goal, then the A1C ideal or self type; the glucose ideal and self types are not
        // consulted. For example, bg "self" with a1c "coach" shows the A1C coach.
        goal_type = jo.getJSONObject("bg").getJSONObject("data").getJSONObject("goal").getString("type");
        String goal_type_a1c  = jo.getJSONObject("a1c").getJSONObject("data").getJSONObject("goal").getString("type");



        if (goal_type.equalsIgnoreCase("coach")) {
            findViewById(R.id.linearLayout_expert_bg).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout_self_bg).setVisibility(View.GONE);
            String coach = jo.getJSONObject("bg").getJSONObject("data").getJSONObject("goal").getString("coach");
            ((TextView) findViewById(R.id.txtCoach_bg)).setText("As per your coach " + coach);
        }else if (goal_type_a1c.equalsIgnoreCase("coach")){
            findViewById(R.id.linearLayout_expert_bg).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout_self_bg).setVisibility(View.GONE);
            String coach = jo.getJSONObject("a1c").getJSONObject("data").getJSONObject("goal").getString("coach");
            ((TextView) findViewById(R.id.txtCoach_bg)).setText("As per your coach " + coach);
        }else if(goal_type_a1c.equalsIgnoreCase("ideal")) {
            findViewById(R.id.linearLayout_self_bg).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout_expert_bg).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtSelf_bg)).setText("As per ideal Blood Glucose");
        }else if(goal_type_a1c.equalsIgnoreCase("self")) {
            findViewById(R.id.linearLayout_self_bg).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout_expert_bg).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtSelf_bg)).setText("As per your Self Challenge");
        }


        goal_type = jo.getJSONObject("ch").getJSONObject("data").getJSONObject("goal").getString("type");

        if (goal_type.equalsIgnoreCase("ideal")){

            findViewById(R.id.linearLayout_self_ch).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout_expert_ch).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtSelf_ch)).setText("As per ideal Cholesterol");
        }else if(goal_type.equalsIgnoreCase("self")) {
            findViewById(R.id.linearLayout_self_ch).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout_expert_ch).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txtSelf_ch)).setText("As per your Self Challenge");
        }else if(goal_type.equalsIgnoreCase("coach")) {
            findViewById(R.id.linearLayout_expert_ch).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayout_self_ch).setVisibility(View.GONE);
            String coach = jo.getJSONObject("ch").getJSONObject("data").getJSONObject("goal").getString("coach");
            ((TextView) findViewById(R.id.txtCoach_ch)).setText("As per your coach " + coach);
        }

    }





    /**
     * Toggles the weight due-date tooltip anchored on infoWeight. The shown ToolTipView is kept in
     * the tapped view's tag. A tap when a tag is set removes the tooltip; a tap without a tag
     * shows a new one and schedules its removal after 3000 ms.
     */
    public void showTooltipWeight(final View v){

        // The Handler is bound to the main looper, so the delayed removal runs on the UI thread.
        Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable myTask = new Runnable() {
            @Override
            public void run() {
                // The tag is checked again because a second tap may already have removed the
                // tooltip before the delay ends.
                if (v.getTag() != null) {
                    ((ToolTipView) v.getTag()).remove();
                    v.setTag(null);
                }
            }
        };

        if (v.getTag() != null) {
            ((ToolTipView) v.getTag()).remove();
            v.setTag(null);
        } else {
            ToolTip toolTip = new ToolTip()
                    .withText(dd_msg_wt)
                    .withColor(ContextCompat.getColor(this, R.color.orange))
                    .withTextColor(Color.WHITE)
                    .withAnimationType(ToolTip.AnimationType.FROM_TOP);

            ToolTipView mWeightToolTipView = mToolTipFrameLayoutWT.showToolTipForView(toolTip, findViewById(R.id.infoWeight));
            mWeightToolTipView.setOnToolTipViewClickedListener(this);
            v.setTag(mWeightToolTipView);
            mHandler.postDelayed(myTask, 3000);
        }


    }


    /**
     * The same toggle as the section tooltips, but for a rating thumb. The text is passed in, and
     * the colour comes from the thumb code through getColorByType. The tooltip is anchored on the
     * view with the given id, inside the host named by type, and closes after 2000 ms.
     */
    public void showTooltipThumb(final View v, String msg, final int id,  String type, String sub_type){

        Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable myTask = new Runnable() {
            @Override
            public void run() {
                if (v.getTag() != null) {
                    ((ToolTipView) v.getTag()).remove();
                    v.setTag(null);
                }
            }
        };

        if (v.getTag() != null) {
            ((ToolTipView) v.getTag()).remove();
            v.setTag(null);
        } else {
            ToolTip toolTip = new ToolTip()
                    .withText(msg)
                    .withColor( getColorByType(sub_type))
                    .withTextColor(Color.WHITE)
                    .withAnimationType(ToolTip.AnimationType.FROM_TOP);

            ToolTipView mWeightToolTipView = null;



            // type selects the host: "wt", "bp", "bg" or "ch". The checks are separate ifs, but at
            // most one of them can match.
            if (type.equalsIgnoreCase("wt")) {
                mWeightToolTipView = mToolTipFrameLayoutWT.showToolTipForView(toolTip, findViewById(id));
            }if (type.equalsIgnoreCase("bp")) {
                mWeightToolTipView = mToolTipFrameLayoutBP.showToolTipForView(toolTip, findViewById(id));
            }if (type.equalsIgnoreCase("bg")) {
                mWeightToolTipView = mToolTipFrameLayoutBG.showToolTipForView(toolTip, findViewById(id));
            }if (type.equalsIgnoreCase("ch")) {
                mWeightToolTipView = mToolTipFrameLayoutCH.showToolTipForView(toolTip, findViewById(id));
            }

            mWeightToolTipView.setOnToolTipViewClickedListener(this);
            // In every call from updateThumb, v is also the anchor, so the tag sits on the thumb
            // that was tapped.
            v.setTag(mWeightToolTipView);
            mHandler.postDelayed(myTask, 2000);
        }


    }


    /**
     * Maps the thumb code to a colour resource: "1" greenBtn, "2" yellow, "3" orange, "4" red, and
     * any other value, "0" included, grey. These are the same codes that setThumb uses for the
     * thumb images.
     */
    public int getColorByType(String type){

        return  ( (type.equalsIgnoreCase("1")) ? ContextCompat.getColor(this, R.color.greenBtn) : (type.equalsIgnoreCase("2") ? ContextCompat.getColor(this, R.color.yellow) : ( (type.equalsIgnoreCase("3")) ? ContextCompat.getColor(this, R.color.orange) : ( (type.equalsIgnoreCase("4")) ? ContextCompat.getColor(this, R.color.red) : ContextCompat.getColor(this, R.color.grey) ) )  ) ) ;
    }

    /**
     * BP due-date tooltip anchored on infoBP. Unlike the other section tooltips, it animates
     * FROM_MASTER_VIEW.
     */
    public void showTooltipBP(final View v){

        Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable myTask = new Runnable() {
            @Override
            public void run() {
                if (v.getTag() != null) {
                    ((ToolTipView) v.getTag()).remove();
                    v.setTag(null);
                }
            }
        };

        if (v.getTag() != null) {
            ((ToolTipView) v.getTag()).remove();
            v.setTag(null);
        } else {
            ToolTip toolTip = new ToolTip()
                    .withText(dd_msg_bp)
                    .withColor(ContextCompat.getColor(this, R.color.orange))
                    .withTextColor(Color.WHITE)
                    .withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW);

            ToolTipView mToolTipView = mToolTipFrameLayoutBP.showToolTipForView(toolTip, findViewById(R.id.infoBP));
            mToolTipView.setOnToolTipViewClickedListener(this);
            v.setTag(mToolTipView);
            mHandler.postDelayed(myTask, 3000);
        }



    }


    /**
     * Glucose due-date tooltip showing dd_msg_bg, anchored on infoBG in the BG host.
     */
    public void showTooltipBG(final View v){

        Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable myTask = new Runnable() {
            @Override
            public void run() {
                if (v.getTag() != null) {
                    ((ToolTipView) v.getTag()).remove();
                    v.setTag(null);
                }
            }
        };

        if (v.getTag() != null) {
            ((ToolTipView) v.getTag()).remove();
            v.setTag(null);
        } else {
            ToolTip toolTip = new ToolTip()
                    .withText(dd_msg_bg)
                    .withColor(ContextCompat.getColor(this, R.color.orange))
                    .withTextColor(Color.WHITE)
                    .withAnimationType(ToolTip.AnimationType.FROM_TOP);

            ToolTipView mToolTipView = mToolTipFrameLayoutBG.showToolTipForView(toolTip, findViewById(R.id.infoBG));
            mToolTipView.setOnToolTipViewClickedListener(this);
            v.setTag(mToolTipView);
            mHandler.postDelayed(myTask, 3000);
        }



    }


    /**
     * The A1C tooltip also uses the BG host, anchored on infoA1C, so glucose and A1C tooltips
     * appear in the same container.
     */
    public void showTooltipA1C(final View v){

        Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable myTask = new Runnable() {
            @Override
            public void run() {
                if (v.getTag() != null) {
                    ((ToolTipView) v.getTag()).remove();
                    v.setTag(null);
                }
            }
        };

        if (v.getTag() != null) {
            ((ToolTipView) v.getTag()).remove();
            v.setTag(null);
        } else {
            ToolTip toolTip = new ToolTip()
                    .withText(dd_msg_a1c)
                    .withColor(ContextCompat.getColor(this, R.color.orange))
                    .withTextColor(Color.WHITE)
                    .withAnimationType(ToolTip.AnimationType.FROM_TOP);

            ToolTipView mToolTipView = mToolTipFrameLayoutBG.showToolTipForView(toolTip, findViewById(R.id.infoA1C));
            mToolTipView.setOnToolTipViewClickedListener(this);
            v.setTag(mToolTipView);
            mHandler.postDelayed(myTask, 3000);
        }



    }

    /**
     * Cholesterol due-date tooltip showing dd_msg_ch, anchored on infoCH in the CH host.
     */
    public void showTooltipCH(final View v){

        Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable myTask = new Runnable() {
            @Override
            public void run() {
                if (v.getTag() != null) {
                    ((ToolTipView) v.getTag()).remove();
                    v.setTag(null);
                }
            }
        };

        if (v.getTag() != null) {
            ((ToolTipView) v.getTag()).remove();
            v.setTag(null);
        } else {
            ToolTip toolTip = new ToolTip()
                    .withText(dd_msg_ch)
                    .withColor(ContextCompat.getColor(this, R.color.orange))
                    .withTextColor(Color.WHITE)
                    .withAnimationType(ToolTip.AnimationType.FROM_TOP);

            ToolTipView mToolTipView = mToolTipFrameLayoutCH.showToolTipForView(toolTip, findViewById(R.id.infoCH));
            mToolTipView.setOnToolTipViewClickedListener(this);
            v.setTag(mToolTipView);
            mHandler.postDelayed(myTask, 3000);
        }



    }

    private void addWeightToolTipView(View v) {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Every tooltip registers this activity, so tooltip taps arrive here. Nothing happens on a
     * tap, so a tooltip closes by its timer or by a second tap on the view that opened it.
     */
    @Override
    public void onToolTipViewClicked(ToolTipView toolTipView) {

    }
}
