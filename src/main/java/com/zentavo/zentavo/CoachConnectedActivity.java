/*
 * Shows the list of coaches the user is connected to, fetched from the server, and keeps a
 * notification badge in the action bar current. onCreate sets up the list and storage helpers,
 * then starts LoadReport, whose callback passes the JSON "data" array to createListView; that
 * method fills itemiList and attaches a fresh ItemAdapter that binds each coach row. The badge
 * text comes from the stored "noti_count" value; updateNotiCount reads it whenever the menu is
 * built, the badge is tapped, or a "com.zentavo.zentavo.NCOUNT" broadcast arrives. The receiver
 * registered in onCreate must be unregistered in onDestroy.
 */
package com.zentavo.zentavo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;
import appconfig.APP;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.CustomRating;
import com.zentavo.zentavo.helper.TLCoachList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class CoachConnectedActivity extends AppCompatActivity {

    /**
     * Rows shown by ItemAdapter; it is cleared and rebuilt on each successful load, so the adapter
     * always reads the latest response.
     */
    public ArrayList<TLCoachList> itemiList;
    public Intent ch;
    public Intent act;
    MenuItem add_menu;
    /**
     * Read from storage under "UNIT" in onCreate; only a case-insensitive "Km" shows kilometres,
     * and any other value, including an empty one, shows miles.
     */
    public String unit_dist = "mile";
    public String ins_status = "0";
    public String emp_status = "0";
    Boolean data_status = false;
    /**
     * Static handle to the live instance; onDestroy clears it only if it still points here, so a
     * newer instance is not wiped by an older one's teardown.
     */
    public static Activity self;
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    TextView noti_count;
    private BroadcastReceiver broadcastReceiver;

    private TLStorage sto;
    private TLHelper hlp;
    MenuItem mn_home;
    MenuItem mn_notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_connected);

        self = this;
        sto = new TLStorage(this);
        hlp = new TLHelper(this);
        ((AppCompatActivity) this).getSupportActionBar();

        getSupportActionBar().setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemiList = new ArrayList<TLCoachList>();
        unit_dist = sto.getValueString("UNIT");

        // The request starts before the options menu exists, so the badge is filled later, in
        // onCreateOptionsMenu.
        LoadReport();

        /* Notification */
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };
        // This registration is paired with unregisterReceiver in onDestroy; leaving either out
        // leaks the receiver or makes unregistering fail.
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        // A custom action view replaces the plain icon, so taps on it go to the listener below and
        // not to onOptionsItemSelected.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);

        RelativeLayout notifCount       = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count        = (TextView) notifCount.findViewById(R.id.badge_count);
        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset UI
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                startActivity(new Intent(CoachConnectedActivity.this, ActivityNotification.class));
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        if (self == this) {
            self = null;
        }
        super.onDestroy();
    }

    /**
     * noti_count is assigned in onCreateOptionsMenu; a call before that is ignored, and the badge
     * is refreshed when the menu is created.
     */
    private void updateNotiCount(){
        if (noti_count == null) {
            return;
        }
        // Any stored value other than "0" is shown verbatim; "0" hides the badge entirely.
        String bg_count = sto.getValueString("noti_count");
        if(bg_count.equalsIgnoreCase("0")){
            noti_count.setVisibility(View.GONE);
        }else{
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_notification) {


        }else if (id == R.id.action_home) {
            Intent i = new Intent(this, DashboardActivity.class);
            // Together, CLEAR_TASK and NEW_TASK make the dashboard the only activity left in the
            // task, so Back does not return to this screen.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }else if (id==android.R.id.home)
        {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;

    }

    /**
     * Posts device_id, device_type "A" and the stored reg_id to the coach-connected endpoint,
     * showing the loader while the request runs.
     */
    public void LoadReport(){
        showLoader();

        final HashMap<String, String> req_data = new HashMap<String, String>();

        req_data.put("device_id",           hlp.getDeviceID());
        req_data.put("device_type",         "A");
        req_data.put("reg_id",              sto.getValueString("reg_id"));

        final TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_COACH_CONNECTED, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                // On success the loader is hidden before parsing, so a malformed body leaves an
                // empty main view plus an "Unknown Response" toast.
                data_status = true;
                if(add_menu != null) {
                    add_menu.setVisible(true);
                }
                Log.e("Debug", response);
                hideLoader();
                try {

                    JSONObject jObj = new JSONObject(response);
                    // The list is built before the two status fields are read, so a response
                    // missing "emp_status" still shows its coaches but keeps the previous status
                    // values.
                    createListView(jObj.getJSONArray("data"));
                    emp_status = jObj.getString("emp_status");
                    ins_status = jObj.getString("ins_status");
                } catch (JSONException e1) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e1.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode));
                hlp.showToast("Show Reload");
                // The failure path calls showReload rather than hideLoader, switching from the
                // data container to the reload view.
                showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * Its View parameter fits the signature Android needs for a handler named in a layout onClick
     * attribute; it swaps back to the data container and repeats the request.
     */
    public void reloadContent(View v){
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        LoadReport();
    }

    public void showReload(){
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    private void hideLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    private void showLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {

        Context mContext;

        public ItemAdapter(Context context) {
            mContext = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_coach, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

            final TLCoachList tic = itemiList .get(i);
            /* Assign the views */
            View v = customViewHolder.v;

            // Each row's views are looked up again on every bind, since the holder keeps only the
            // root view.
            Glide.with(mContext).load(tic.image).centerCrop().into((ImageView)v.findViewById(R.id.txtImage));
            ((TextView)v.findViewById(R.id.txtTitle)).setText(tic.name);
            ((TextView)v.findViewById(R.id.txtEmail)).setText(tic.email);

            ((TextView)v.findViewById(R.id.txtAddress)).setText(tic.address);

            // A distance is shown only when present and not the literal text "null", which is how
            // a JSON null reaches the string field.
            if(!tic.distance.isEmpty() && !tic.distance.equalsIgnoreCase("null")){
                v.findViewById(R.id.txtDistance).setVisibility(View.VISIBLE);
                Double distance_d = Double.parseDouble(tic.distance);
                if(unit_dist.equalsIgnoreCase("Km")) {
                    ((TextView) v.findViewById(R.id.txtDistance)).setText("Distance: " + hlp.setRound(distance_d, 2) + " km");
                }else{
                    // For miles the raw value is scaled by APP.MILES_FACTOR before rounding; the
                    // plural needs a converted value above 1, so exactly 1 reads "mile" and 1.5
                    // reads "miles".
                    distance_d = distance_d * APP.MILES_FACTOR;
                    ((TextView)v.findViewById(R.id.txtDistance)).setText("Distance: " + hlp.setRound(distance_d, 2) + " mile" + (distance_d > 1 ? "s" : ""));
                }
            }else{
                v.findViewById(R.id.txtDistance).setVisibility(View.GONE);
            }

            ((CustomRating)v.findViewById(R.id.rating)).setRating(Float.parseFloat(tic.rating));
            // Only Professions, Specilaities and Activities have JSON Arrays
            try {
                // If any tag array fails to parse, the catch skips the rest of this block, so
                // later tags and the coach type label are left as the recycled view had them.
                String sp = mergeTags(new JSONArray(tic.specialities));
                if(!sp.isEmpty()){
                    v.findViewById(R.id.layoutSpeciality).setVisibility(View.GONE);
                    ((TextView)v.findViewById(R.id.txtSpeciality)).setText(sp);
                }else{
                    v.findViewById(R.id.layoutSpeciality).setVisibility(View.GONE);
                }

                String pf = mergeTags(new JSONArray(tic.professions));

                if(!pf.isEmpty()){
                    v.findViewById(R.id.layoutProfession).setVisibility(View.GONE);
                    ((TextView)v.findViewById(R.id.txtProfession)).setText(pf);
                }else{
                    v.findViewById(R.id.layoutProfession).setVisibility(View.GONE);
                }

                String ac = mergeTags(new JSONArray(tic.activities));
                if(!ac.isEmpty()){
                    v.findViewById(R.id.layoutActivities).setVisibility(View.VISIBLE);
                    ((TextView)v.findViewById(R.id.txtActivities)).setText(ac);
                }else{
                    v.findViewById(R.id.layoutActivities).setVisibility(View.GONE);
                }


                // Four coach_type values map to labels, compared without case; any other value
                // leaves txtCoachType unchanged.
                if(tic.coach_type.equalsIgnoreCase("institute")){
                    ((TextView)v.findViewById(R.id.txtCoachType)).setText("Institute's Coach");
                }
                if(tic.coach_type.equalsIgnoreCase("open")){
                    ((TextView)v.findViewById(R.id.txtCoachType)).setText("Self Employed Coach");
                }
                if(tic.coach_type.equalsIgnoreCase("tulasi")){
                    ((TextView)v.findViewById(R.id.txtCoachType)).setText("Tulasi Official Coach");
                }
                if(tic.coach_type.equalsIgnoreCase("employer")){
                    ((TextView)v.findViewById(R.id.txtCoachType)).setText("Employer's Coach");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            v.setClickable(true);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked coach's id is passed as the "id" extra; tic is final so the
                    // listener captures this row's item.
                    Intent i = new Intent(CoachConnectedActivity.this, CoachDashboard.class);
                    i.putExtra("id",tic.id);
                    startActivity(i);
                }
            });

        }

        @Override
        public int getItemCount() {
            // The null guard keeps the count at zero if the adapter is queried before itemiList is
            // set up.
            return (null != itemiList ? itemiList.size() : 0);
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            public View v;

            public CustomViewHolder(View view) {
                super(view);
                this.v = view;
            }
        }
    }

    public void createListView(JSONArray sarr){

        findViewById(R.id.layout_savedData).setVisibility(View.VISIBLE);
        // Clearing before the loop keeps a reload from appending duplicates to the previous list.
        itemiList.clear();

        // The count comes from the raw array length, so entries that fail to parse below are still
        // counted in the label.
        String text = "You are currently connected with " + sarr.length() + " Fitness Expert(s)";
        ((TextView)findViewById(R.id.txtConnectedLabel)).setText(text);

        for (int i = 0; i < sarr.length(); i++) {
            try {
                JSONObject item = sarr.getJSONObject(i);
                // Entries that are not JSON objects throw in getJSONObject and are skipped one by
                // one by the catch, so the rest of the list still loads.
                if(item != null) {

                    itemiList.add(new TLCoachList(item));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new adapter is attached on every load instead of notifying the old one.
        adapter = new ItemAdapter(CoachConnectedActivity.this);
        mRecyclerView.setAdapter(adapter);

        // An empty array hides the list container shown above and shows the no-report view
        // instead.
        if(sarr.length() == 0){
            findViewById(R.id.report_noreport).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_savedData).setVisibility(View.GONE);
        }else {
            findViewById(R.id.report_noreport).setVisibility(View.GONE);
        }

    }

    /**
     * Joins each element's "name" with ", ", so [{"name":"Yoga"},{"name":"Pilates"}] gives "Yoga,
     * Pilates" and an empty array gives "". An element without "name" makes getString throw,
     * aborting the whole merge.
     */
    public String mergeTags(JSONArray arr) throws JSONException {
        String merge = "";
        int lengths = arr.length();
        for(int i = 0 ; i < lengths; i++){
            JSONObject jo = arr.getJSONObject(i);
            if(i == 0){
                merge = jo.getString("name");
            }else{
                merge = merge + ", " + jo.getString("name");
            }
        }
        return merge;
    }

    /**
     * Also shaped as a layout onClick handler; it opens the add-coach screen using the application
     * context.
     */
    public void openAddCoach(View v){
        startActivity(new Intent(getApplicationContext(),CoachAddActivity.class));

    }

}
