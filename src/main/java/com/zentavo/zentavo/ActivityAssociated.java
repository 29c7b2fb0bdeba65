/*
 * Loads the associated goals for this device from the server and lets the user record today's
 * value and task completion for each goal. onCreate calls initServerData, which posts the device
 * and registration identifiers and, when the response status is "1", stores the returned array in
 * jData. renderData then turns that array into TLAssociatedList rows in lstd and installs a fresh
 * ItemAdapter. Each row's save button builds a JSON payload from that row's task radio buttons and
 * goal value and hands it to saveTodaysData. When the server confirms the save, initServerData
 * runs again and rebuilds the whole list.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.zentavo.zentavo.helper.TLAssociatedList;
import com.zentavo.zentavo.helper.TLNotificationList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityAssociated extends AppCompatActivity{

    private int rec_count = 0;
    private boolean loading, record_over = false;
    private RecyclerView mRecyclerView;
    private String last_date;
    private Integer page;
    /**
     * Holds the "data" array from the last successful fetch; renderData reads it, so it must be
     * set before renderData runs.
     */
    JSONArray jData;
    public Context mContext;
    public ProgressBar pbr;
    public TextView noreport;
    public View windows;
    public LinearLayout lo_date;
    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private ItemAdapter adapter;
    private TLStorage sto;
    private TLHelper hlp;
    private int i;
    /**
     * Running position of the current row within its run of rows sharing the same primary goal;
     * recomputed by each bind from the rows before it.
     */
    public Integer as_count;
    public ArrayList<TLNotificationList> itemiList;
    public Intent nextIntent = null;
    MenuItem mn_home,mn_notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assoc_today);
        // The application context, not the activity, is what the storage, helper and adapter below
        // receive.
        mContext = getApplicationContext();
        noreport = (TextView) findViewById(R.id.report_noreport);
        pbr = (ProgressBar) findViewById(R.id.progressBar1);
        last_date = "";
        page = 1;
        as_count = 1;

        sto = new TLStorage(mContext);
        hlp = new TLHelper(mContext);
        lo_date = (LinearLayout) findViewById(R.id.lo_date);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // lstd must exist before initServerData starts, because renderData clears it when the
        // response arrives.
        lstd = new ArrayList<TLAssociatedList>();
        initServerData();



    }

    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);

        // Replaces the notification item's view with the badge layout so a count can be drawn over
        // it. Clicks on a custom action view do not reach onOptionsItemSelected, so the listener
        // below handles them separately.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout)MenuItemCompat.getActionView(mn_notification);

        TextView bg = (TextView)notifCount.findViewById(R.id.badge_count);
        // The count is the literal "0", so the branch below always hides the badge.
        String bg_count = "0";
        if (bg_count.equalsIgnoreCase("0")) {
            bg.setVisibility(View.GONE);
        } else {
            bg.setVisibility(View.VISIBLE);
            bg.setText(bg_count);
        }
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hlp.showToast("Notification");
            }
        });
        // The notification item is hidden as a whole, so of the two items looked up above only
        // home stays visible.
        mn_notification.setVisible(false);

        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status;
        int id = item.getItemId();


        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
            status = true;
        } else if(id == R.id.action_home ) {
            Intent i = new Intent(ActivityAssociated.this, DashboardActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the current task before the dashboard
            // starts, so back from the dashboard does not return here; finish also closes this
            // screen directly.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            status = true;
        } else {
            status = super.onOptionsItemSelected(item);
        }

        return status;
    }

    /**
     * Shows the loader, then posts the device id, device type "A" and the stored "reg_id". All
     * handling of the result happens in the callback.
     */
    private void initServerData(){
        showLoader();
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id",sto.getValueString("reg_id"));

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ASSOCIATED_TODAY, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Response", output);
                // The loader is hidden on every response, before any parsing, so a malformed body
                // still reveals the main container.
                hideLoader();
                try {
                    JSONObject jObj = new JSONObject(output);
                    // Any status other than "1" keeps the previous jData and list on screen and
                    // shows no message.
                    if(jObj.getString("status").equalsIgnoreCase("1")){
                        jData = jObj.getJSONArray("data");
                        renderData();
                    }
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response",output);
                    e.printStackTrace();
                }
            }
            @Override
            public void processFailed(int errorno,String output) {
                Log.e("Response Failed", Integer.toString(errorno)+" - "+output);
                hideLoader();
                // A failure swaps the data container for the reload view, and reloadContent swaps
                // them back.
                showReload();
            }
        });
        requestHttp.execute();
    }

    ArrayList<TLAssociatedList> lstd;
    /**
     * Rebuilds lstd from jData and attaches a new adapter instead of notifying the old one.
     */
    public void renderData() throws JSONException {

        lstd.clear();
        int datasize = jData.length();
        // An empty array reveals the no-report text, and an adapter with zero rows is still set
        // below.
        if(datasize==0){
            findViewById(R.id.report_noreport).setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < datasize; i++) {
            JSONObject jo = jData.getJSONObject(i);
            // Each object is parsed by the TLAssociatedList constructor. The bind step later reads
            // its fields: primary, today, tasks, unit, target and met_id.
            TLAssociatedList ral = new TLAssociatedList(jo);
            lstd.add(ral);
        }

        adapter = new ItemAdapter(mContext, lstd);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * The View parameter matches the signature that the android:onClick layout attribute requires.
     */
    public void reloadContent(View v){
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }
    public void showReload(){
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }
    /**
     * The loader and the main container are kept mutually exclusive by this method and showLoader.
     */
    private void hideLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    private void showLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Holds the same lstd instance that it was given, so clearing lstd also empties this adapter's
     * data.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {

        private ArrayList<TLAssociatedList> items;
        private Context mContext1;

        public ItemAdapter(Context context, ArrayList<TLAssociatedList> items) {
            this.items = items;
            mContext1 = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // and leaves adding the view to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_assc_today, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

            // The counter is counted back over the rows before this one that share its primary,
            // so it does not depend on bind order. Example: primaries A, A, B give counts
            // 1, 2, 1.
            TLAssociatedList tic = items.get(i);
            TLAssociatedList tic_pre = null;
            if(i>0) {
                tic_pre = items.get(i-1);
            }
            as_count = 1;
            // The loop stops at the first earlier row with a different primary, or at the start of
            // the list. Example: with rows A, A at i=1, as_count becomes 2, i-2 is below zero, so
            // tic_pre becomes null and the loop ends. The comparison calls equalsIgnoreCase on
            // tic_pre.primary.
            while(tic_pre != null && tic != null && tic_pre.primary.equalsIgnoreCase(tic.primary)){
                as_count++;
                tic_pre = (i - as_count >= 0) ? items.get(i - as_count) : null;
            }

            String assoc_text = "Associated Goal "+ as_count + " of " + tic.primary;
            String task_text = "Tasks under Associated Goal "+as_count;

            if(tic!=null) {
                // Task headings start hidden on every bind, because a recycled holder may still
                // show them from its previous row; they reappear only when the tasks array is
                // non-empty.
                customViewHolder.txtTaskHeading.setVisibility(View.GONE);
                customViewHolder.taskLine.setVisibility(View.GONE);
                String coach_primary = "*All above Goals & Tasks set by Coach "+ tic.coach_name;
                customViewHolder.txtTitle.setText("Goal Title: "+tic.title);
                customViewHolder.txtCoachInfo.setText(coach_primary);
                customViewHolder.txtPrimary.setText(tic.primary+" Associated Goal");
                customViewHolder.txtGoal.setText("Goal: "+tic.goal);
                customViewHolder.txtAssocHeading.setText(assoc_text);
                // The association heading receives its text but stays hidden.
                customViewHolder.txtAssocHeading.setVisibility(View.GONE);
                customViewHolder.txtTaskHeading.setText(task_text);
                customViewHolder.txtTarget.setText(tic.target+" "+tic.unit);
                customViewHolder.txtTarget2.setText("Target: "+tic.target+" "+tic.unit);
                customViewHolder.lblGoalUnit.setText(tic.unit);
                customViewHolder.txtBoxData.setText(tic.value);
                customViewHolder.txtFrequency.setText(tic.frequency);
                // When today is "1", the record area for entering today's value is shown and the
                // plain target line is hidden; any other value does the reverse.
                if(tic.today.equalsIgnoreCase("1")) {
                    customViewHolder.layoutAssocRecord.setVisibility(View.VISIBLE);
                    customViewHolder.txtTarget2.setVisibility(View.GONE);
                } else {
                    customViewHolder.layoutAssocRecord.setVisibility(View.GONE);
                    customViewHolder.txtTarget2.setVisibility(View.VISIBLE);
                }

                // The save listener captures these two lists for this bind. Index l in task_views
                // matches index l in task_ids, because the loop below fills both in the same
                // order.
                final ArrayList<View> task_views = new ArrayList<View>();
                final ArrayList<String> task_ids = new ArrayList<String>();
                // A recycled holder still contains the task rows of its previous item, so the
                // container is emptied before rows are added again.
                customViewHolder.taskData.removeAllViews();

                try {
                    // tasks is kept as a JSON string and parsed again on every bind. A parse error
                    // stops adding rows at that point and leaves the rows already added on screen.
                    JSONArray tasks = new JSONArray(tic.tasks);
                    if(tasks.length()>0){
                        customViewHolder.txtTaskHeading.setVisibility(View.VISIBLE);
                        customViewHolder.taskLine.setVisibility(View.VISIBLE);
                    }
                    for(int k=0; k<tasks.length(); k++){
                        JSONObject jo = tasks.getJSONObject(k);
                        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                        View layout_tsk = inflater.inflate(R.layout.list_view_assc_task, customViewHolder.taskData, false);
                        task_views.add(layout_tsk);
                        task_ids.add(jo.getString("task_id"));
                        RadioButton RCOM = (RadioButton) layout_tsk.findViewById(R.id.radioCompleted);
                        RadioButton RNCOM = (RadioButton) layout_tsk.findViewById(R.id.radioNotCompleted);
                        // Only "Yes", in any letter case, checks completed; every other value
                        // checks not-completed.
                        if(jo.getString("completed").equalsIgnoreCase("Yes")){
                            RCOM.setChecked(true);
                            RNCOM.setChecked(false);

                        } else {
                            RNCOM.setChecked(true);
                            RCOM.setChecked(false);
                        }

                        TextView task_title = (TextView) layout_tsk.findViewById(R.id.txtTitleTask);
                        TextView txtTaskFrequency = (TextView) layout_tsk.findViewById(R.id.txtTaskFrequency);
                        // Tasks are numbered from 1 in display order.
                        task_title.setText("Task "+(k+1)+": "+ jo.getString("task_title"));
                        txtTaskFrequency.setText(jo.getString("frequency"));

                        customViewHolder.taskData.addView(layout_tsk);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Each bind replaces the previous listener, so a click always uses this bind's tic
                // and task lists.
                customViewHolder.txtSaveData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("Save Data", "Save Data");
                        JSONObject jotask;
                        JSONObject jofinal = new JSONObject();
                        JSONArray joarr = new JSONArray();
                        for(int l=0; l<task_views.size(); l++){
                            View vv = task_views.get(l);
                            RadioButton RCOM = (RadioButton) vv.findViewById(R.id.radioCompleted);
                            RadioButton RNCOM = (RadioButton) vv.findViewById(R.id.radioNotCompleted);
                            // Any state other than completed being checked, including neither
                            // button checked, is sent as "No".
                            String chkStatus = "No";
                            if(RCOM.isChecked()) {
                                chkStatus = "Yes";
                            }
                            jotask = new JSONObject();
                            try {
                                jotask.put("id", task_ids.get(l));
                                jotask.put("val", chkStatus);
                                joarr.put(jotask);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        String goaldata = "";

                        // A goal value is required only when today is "1". A blank or
                        // whitespace-only entry puts focus on the box and ends the save without
                        // sending a request. In other cases val is sent as an empty string.
                        if(tic.today.equalsIgnoreCase("1")) {
                            goaldata = customViewHolder.txtBoxData.getText().toString();
                            if(goaldata.trim().equalsIgnoreCase("")){
                                customViewHolder.txtBoxData.requestFocus();
                                return;
                            }
                        }
                        // Builds a payload such as
                        // {"tasks":[{"id":<task_id>,"val":"Yes"}],"assoc_id":<met_id>,"val":"12"}.
                        try {
                            jofinal.put("tasks", joarr);
                            jofinal.put("assoc_id",tic.met_id);
                            jofinal.put("val",goaldata);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        saveTodaysData(jofinal.toString());
                    }
                });
            }
        }

        /**
         * Hides the soft keyboard for whichever view has focus, then posts the payload as the
         * "data" field. It sends the same device fields that initServerData sends.
         */
        public void saveTodaysData(String jdata){

            View view = ActivityAssociated.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            HashMap<String, String> req_data = new HashMap<String, String>();
            req_data.put("device_id", hlp.getDeviceID());
            req_data.put("device_type", "A");
            req_data.put("reg_id",sto.getValueString("reg_id"));
            req_data.put("data",jdata);
            TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ASSOCIATED_SAVE, req_data, new TLHTTPCallback() {
                @Override
                public void processFinish(String output) {
                    Log.e("Response", output);
                    // Reloads the list so the screen shows the saved state, once the server's
                    // response status confirms the save.
                    try {
                        JSONObject jObj = new JSONObject(output);
                        if(jObj.getString("status").equalsIgnoreCase("1")){
                            initServerData();
                            hlp.showToast("Saved successfully");
                        } else {
                            hlp.showToast("Unable to save");
                        }
                    } catch (JSONException e) {
                        hlp.showToast("Unknown Response");
                        e.printStackTrace();
                    }
                }
                @Override
                public void processFailed(int errorno,String output) {
                    // A transport failure is passed to hlp.noConnection, and the list is not
                    // reloaded.
                    hlp.noConnection();
                }
            });
            requestHttp.execute();
        }

        @Override
        public int getItemCount() {
            // A null item list counts as zero rows.
            return (null != items ? items.size() : 0);
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private TextView txtPrimary,txtGoal,txtAssocHeading,txtTitle,txtCoachInfo,txtTaskHeading,txtFrequency,txtTarget,txtTarget2,lblGoalUnit,txtSaveData;
            private EditText txtBoxData;
            public View curr_view;
            private LinearLayout taskData,taskLine;
            private View layoutAssocRecord;

            public CustomViewHolder(View view) {
                super(view);
                view.setClickable(true);
                view.setOnClickListener(this);
                txtPrimary = (TextView) view.findViewById(R.id.txtPrimary);
                txtGoal = (TextView) view.findViewById(R.id.txtGoal);
                txtAssocHeading = (TextView) view.findViewById(R.id.txtAssocHeading);
                txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                txtCoachInfo = (TextView) view.findViewById(R.id.txtCoachInfo);
                txtTaskHeading = (TextView) view.findViewById(R.id.txtTaskHeading);
                txtFrequency = (TextView) view.findViewById(R.id.txtFrequency);
                txtTarget = (TextView) view.findViewById(R.id.txtTarget);
                txtTarget2 = (TextView) view.findViewById(R.id.txtTarget2);
                lblGoalUnit = (TextView) view.findViewById(R.id.lblGoalUnit);
                txtSaveData = (TextView) view.findViewById(R.id.txtSaveData);
                txtBoxData = (EditText) view.findViewById(R.id.txtBoxData);
                curr_view = view;
                taskData = (LinearLayout) view.findViewById(R.id.layoutTaskContainer);
                taskLine = (LinearLayout) view.findViewById(R.id.taskLine);
                // This is the area that the today flag shows or hides during bind.
                layoutAssocRecord = (View) view.findViewById(R.id.layoutAssocRecord);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                TLAssociatedList list = lstd.get(position);
            }
        }
    }
}
