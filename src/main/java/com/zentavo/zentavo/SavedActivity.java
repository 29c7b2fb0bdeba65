/*
 * Shows the user's saved activities as a paged, scrolling list of cards loaded from a server. On a
 * fresh start it first checks the local database for unsynced activity rows. If any exist, it
 * shows a sync loader and waits for the sync broadcast before loading; otherwise it loads at once.
 * LoadReport posts the device identity, plus the last_date cursor from the previous response for
 * later pages, and createListView appends the parsed rows to itemiList, which ItemAdapter renders
 * according to each row's target type. Paging stops after an empty page or once 100 rows are held,
 * and tapping a card opens a detail screen chosen by the same type.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.zentavo.zentavo.helper.DBHelper;
import com.zentavo.zentavo.helper.DBTableActivity;
import com.zentavo.zentavo.helper.EndlessOnScrollListener;
import com.zentavo.zentavo.helper.TLSavedActivityDateWiseList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class SavedActivity extends AppCompatActivity {


    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    private TLHelper hlp;
    /**
     * Backing list for ItemAdapter. The adapter keeps this same object, so rows appended here
     * appear after notifyDataSetChanged, and the card click handler indexes it directly.
     */
    public ArrayList<TLSavedActivityDateWiseList> itemiList;
    private TLStorage sto;
    public Context mContext;
    private int i;
    private BroadcastReceiver broadcastReceiver,broadcastReceiver2;
    DBHelper db;
    public LinearLayout lo_con,lo_date;
    /**
     * Row count sampled each time the list is scrolled to its end; paging continues only while it
     * is under 100.
     */
    private int rec_count =0;
    /**
     * True while a page request is in flight, so the scroll listener does not start a second one.
     * createListView also leaves it true after an empty page, which blocks further
     * scroll-triggered loads.
     */
    private boolean loading;
    /**
     * Paging cursor taken from each response's last_date and sent back on every append request; it
     * is empty until the first response arrives.
     */
    private String last_date;
    private static final String TAG = FragmentCardio.class.getSimpleName();
    public ProgressBar pbr;
    public TextView noreport;
    /**
     * Set only when loading was deferred because of unsynced records, so the sync broadcast
     * triggers a single reload.
     */
    boolean sync_display = false;
    /**
     * Unit preferences read once in onCreate. "kg" converts weights through the helper and "km"
     * selects the kilometre fields; any other value shows pounds or miles.
     */
    private String unit_wt,unit_dist;
    /**
     * Once true, LoadReport refuses every further request with a toast, for both full loads and
     * appends.
     */
    boolean record_over =false;
    /**
     * Stays true until some page returns at least one row. It lets an empty first page show the
     * no-report text instead of marking the list as finished.
     */
    public boolean no_data;
    public int ydy;
    public View windows;
    public LinearLayout layout_savedData;
    Parcelable state;


    MenuItem mn_home,mn_notification;
    /**
     * Badge text inside the notification action view; it is null until onCreateOptionsMenu runs.
     */
    TextView noti_count;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);

        mContext 		= 	getApplicationContext();
        noreport 		= 	(TextView) findViewById(R.id.report_noreport);
        no_data			=	true;
        pbr 		= 	(ProgressBar)findViewById(R.id.progressBar1);
        ydy      	= 0;
        last_date ="";
        layout_savedData = (LinearLayout)findViewById(R.id.layout_savedData);


        sto 		= 	new TLStorage(mContext);
        hlp 		= 	new TLHelper(mContext);
        lo_date		=	(LinearLayout) findViewById (R.id.lo_date) ;
        unit_wt = sto.getValueString("unit_weight");
        unit_dist = sto.getValueString("UNIT");

        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        loading = false;

        // Handles the sync broadcast. If loading was deferred for unsynced rows, it swaps the sync
        // loader for a full load and clears the flag, so later broadcasts do nothing.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(sync_display)
                {
                    hideSyncLoader();
                    LoadReport("new");
                    sync_display = false;
                }
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.SYNCBROADCAST"));


        i = 1;
        itemiList = new ArrayList<>();

        lo_con = (LinearLayout)findViewById(R.id.reloadContainer);
        // The reload container starts hidden; tapping it retries a full load.
        lo_con.setVisibility(View.GONE);

        lo_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadReport("new");
            }
        });

        // A fresh start, or a restored state holding a null or empty list, goes through the
        // unsynced check. Only a restored non-empty list is shown directly, with no request sent.
        if(savedInstanceState == null)
        {

            if(checkUnsynced())
            {
                showSyncLoader();
                sync_display = true;
            }
            else
                LoadReport("new");

        }
        else
        {
            // Restores rows kept under "listdata". The result replaces the empty list created
            // above and may be null.
            itemiList = savedInstanceState.getParcelableArrayList("listdata");
            if(itemiList != null){
                if(itemiList.size()==0){
                    if(checkUnsynced())
                    {
                        showSyncLoader();
                        sync_display = true;
                    }
                    else
                        LoadReport("new");
                }else{
                    adapter 		= 	new ItemAdapter(mContext,itemiList);
                    mRecyclerView.setAdapter(adapter);
                }

            }else {
                if(checkUnsynced())
                {
                    showSyncLoader();
                    sync_display = true;
                }
                else
                    LoadReport("new");
            }

        }



        // Refreshes the notification badge whenever the count broadcast arrives.
        broadcastReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };
        registerReceiver(broadcastReceiver2, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        // Initialize Scroll Listener
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Replaces the layout manager set earlier, because the endless scroll listener must
        // observe the same manager the RecyclerView uses.
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Each time the list reaches its end, a page is appended only if no request is running and
        // fewer than 100 rows are held. For example, with 40 rows and no request running, the next
        // page loads; with 100 rows, the toast shows and nothing loads.
        mRecyclerView.addOnScrollListener(new EndlessOnScrollListener(linearLayoutManager) {
            @Override
            public void onScrolledToEnd() {
                    rec_count = itemiList.size();
                    if(!loading&&rec_count<100)
                    {
                        loading = true;
                        LoadReport("append");
                    }
                if(rec_count>=100){
                     hlp.showToast("No more activities Available");
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the top menu and swaps the notification item's view for a badge layout, so the
        // unread count can be drawn over it.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home 	=	menu.findItem(R.id.action_home);
        mn_notification 	=	menu.findItem(R.id.action_notification);
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount       = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count				=  (TextView)notifCount.findViewById(R.id.badge_count);
        // Fills the badge now that noti_count exists; broadcasts that arrived before this point
        // returned early.
        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening notifications first resets the stored count to "0", which hides the
                // badge before the new screen starts.
                sto.setValueString("noti_count","0");
                updateNotiCount();
                startActivity(new Intent(SavedActivity.this, ActivityNotification.class)) ;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered in onCreate, so both are unregistered here to match.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(broadcastReceiver2);
        super.onDestroy();
    }

    private void updateNotiCount() {
        // Also called from the count receiver, which may fire before the menu is built.
        if(noti_count == null)
            return;
        String bg_count = sto.getValueString("noti_count");
        // A stored count of "0" hides the badge; any other string is shown as it is.
        if(bg_count.equalsIgnoreCase("0"))
            noti_count.setVisibility(View.GONE);
        else
        {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;

        int id = item.getItemId();
        if(id == R.id.action_notification){
            hlp.showToast("Notification");
        }
        else if (id == R.id.action_home) {
            // Home clears the whole task, starts the dashboard as the new root, and then finishes
            // this screen.
            Intent i = new Intent(SavedActivity.this,DashboardActivity.class);

            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(i);
            finish();
        }
        else{
            flag =super.onOptionsItemSelected(item);
        }

        return flag;
    }


    private void loadData(int current_page) {
        hlp.showToast("Scrolled");
    }

    public void LoadReport(final String ltype){

        // Once paging is over, no request of either kind is sent.
        if(record_over)
        {
            hlp.showToast("No more activities Available");
            return;
        }


        // Any earlier reload prompt is hidden before a new attempt.
        lo_con.setVisibility(View.GONE);


        // Only a full load covers the screen with the loader; appends keep the list visible while
        // the next page arrives.
        if(ltype.equalsIgnoreCase("new")){

            showLoader();
        }


        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id"	, hlp.getDeviceID());
        req_data.put("device_type"	, "A");
        req_data.put("reg_id"	, sto.getValueString("reg_id"));
        // Append requests carry the cursor from the previous response so the server can return the
        // following page.
        if(!ltype.equalsIgnoreCase("new"))
        {
            req_data.put("last_date", last_date);
            Log.e("Last Date",last_date);
        }

        // The callback handles both outcomes, and each path clears loading so the scroll listener
        // can request again.
        TLHTTPRequest requestHttp 	= 	new TLHTTPRequest(API.URL_SAVED_ACTIVITY_DATE_WISE, req_data, new TLHTTPCallback() {

            @Override
            public void processFinish(String response) {

                Log.e("Debug", response);
                loading = false;

                // hlp.hideLoader dismisses the helper's own loader, which is separate from the
                // loaderContainer view hidden for full loads.
                hlp.hideLoader();
                if(ltype.equalsIgnoreCase("new"))
                    hideLoader();
                else
                    hlp.showToast("Loading Please Wait... ");


                try{
                    // The response must hold type, last_date, coach, an activity array and a plan
                    // object. A missing key throws JSONException before createListView runs, so no
                    // rows are added and the Unknown Response toast shows.
                    JSONObject jObj = new JSONObject(response);

                    String type = jObj.getString("type");
                    // Stored before the rows are added, so the next append continues from this
                    // page.
                    last_date = jObj.getString("last_date");
                    sto.setValueString("act_from",type);
                    String coach = jObj.getString("coach");

                    JSONArray jarr = jObj.getJSONArray("activity");

                    JSONObject plan = jObj.getJSONObject("plan");
                    createListView(jarr,plan,type, coach,ltype);
                    // Only a server type of "metric" gets the customized label; any other type
                    // gets the designed label.
                    if(type.equalsIgnoreCase("metric"))
                        sto.setValueString("workout_type","Trainer-Customized Workout");
                    else
                        sto.setValueString("workout_type","Trainer-Designed Workout");

                }catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed",Integer.toString(responseCode)+" - "+ltype);
                loading= false;
                // A failed full load replaces the content with the reload view; a failed append
                // keeps the rows already shown.
                if(ltype.equalsIgnoreCase("new"))
                {
                    hlp.showToast("Show Reload");
                    showReload();
                }
                else{
                    hlp.showToast("No Internet Found");

                }
            }
        });

        requestHttp.execute();
    }





    public void createListView(JSONArray sarr, JSONObject plan, String type, String coach,String ltype) {

        // An empty page after earlier rows ends paging for good. An empty page while no row has
        // ever arrived falls through, so a full load can show the no-report text.
        if(sarr.length()==0&&!no_data)
        {
            record_over = true;
            return;
        }
        // Each element becomes one row built with the shared plan, type and coach. An element that
        // is not a JSON object is skipped, and the rest still load.
        for (int i = 0; i < sarr.length(); i++) {
            no_data  = false;
            try {
                JSONObject item = null;
                item = sarr.getJSONObject(i);
                if (item != null)
                    itemiList.add(new TLSavedActivityDateWiseList(item, plan, type, coach));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A full load binds a new adapter over itemiList; an append only notifies the existing
        // one, so an append relies on an adapter already set by a full load or a restore.
        if(ltype.equalsIgnoreCase("new"))
        {
            adapter 		= 	new ItemAdapter(mContext,itemiList);
            mRecyclerView.setAdapter(adapter);

        }else{
            adapter.notifyDataSetChanged();
        }

        // For example, a page of 10 rows sets loading to false, while a page of 0 rows leaves it
        // true, so scrolling to the end no longer requests more.
        loading = (sarr.length()==0) ? true:false;
        if(sarr.length()==0&&ltype.equalsIgnoreCase("new"))
        {
            noreport.setVisibility(View.VISIBLE);
        }

    }




    /**
     * Renders the rows into list_activity_saved cards. It uses the outer activity's unit settings,
     * helper and list, and shares the one backing list with it.
     */
    public  class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLSavedActivityDateWiseList> items;
        private Context mContext;

        public ItemAdapter(Context context, ArrayList<TLSavedActivityDateWiseList> items) {
            this.items = items;
            mContext = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_activity_saved, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {

            // Views are recycled, so the ad image starts hidden and each branch below sets the
            // visibility of all four detail sections; otherwise a card could keep another row's
            // section.
            final TLSavedActivityDateWiseList tic = items.get(i);
            customViewHolder.imgAds.setVisibility(View.GONE);
            if(tic!=null){

                Log.e("TARGET TYPE",i+"-"+tic.act_target_type);
                customViewHolder.layout_map.setVisibility(View.GONE);
                customViewHolder.txtTitle.setText(tic.name);
                customViewHolder.txtPlanBy.setText("By: "+tic.plan_by);
                customViewHolder.act_date.setText(tic.act_date);
                customViewHolder.txtTotalCalBurned.setText(":  "+tic.tot_cal_burned);
                customViewHolder.txtActivityType.setText(tic.act_type);
                final String finalTxt;
                // A date_status of "1" shows the date header on this card; any other value hides
                // it.
                if(tic.date_status.equalsIgnoreCase("1"))
                {
                    customViewHolder.lo_date.setVisibility(View.VISIBLE);
                }else {
                    customViewHolder.lo_date.setVisibility(View.GONE);
                }

                // The target type picks the detail section: repetitions, count, distance and
                // duration each have one. Rows with another type fall back to ex_source, and
                // anything else shows no section.
                if(tic.act_target_type.equalsIgnoreCase("Repetitions")||
                        tic.act_target_type.equalsIgnoreCase("Repetition")){

                    // In kg mode the stored weight is passed through hlp.lbsToKg; otherwise it is
                    // shown unchanged with "lbs".
                    if(unit_wt.equalsIgnoreCase("kg"))
                    {
                        customViewHolder.txtWeightUnit.setText("kg");
                        customViewHolder.txtWeight.setText(hlp.lbsToKg(tic.ach_weight));
                    }else {
                        customViewHolder.txtWeightUnit.setText("lbs");
                        customViewHolder.txtWeight.setText(tic.ach_weight);
                    }

                    customViewHolder.txtReps.setText(tic.ach_reps);
                    customViewHolder.txtSets.setText(tic.ach_sets);
                    customViewHolder.txtRest.setText(tic.ach_rest);
                    customViewHolder.txtDurationReps.setText(hlp.getDuration(tic.ach_duration));

                    customViewHolder.lo_reps.setVisibility(View.VISIBLE);
                    customViewHolder.lo_count.setVisibility(View.GONE);
                    customViewHolder.layout_duration.setVisibility(View.GONE);
                    customViewHolder.lo_distance.setVisibility(View.GONE);

                }else  if(tic.act_target_type.equalsIgnoreCase("Count")){

                    customViewHolder.txtSteps.setText(tic.ach_steps);
                    customViewHolder.txtHops.setText(tic.ach_hops);
                    customViewHolder.txtAerobic.setText(tic.ach_aerobics);
                    customViewHolder.txtLaps.setText(tic.ach_laps);
                    customViewHolder.txtDurationCount.setText(hlp.getDuration(tic.ach_duration));
                    customViewHolder.txtCalBurnedCount.setText(tic.ach_cal);
                    customViewHolder.lo_count.setVisibility(View.VISIBLE);
                    customViewHolder.lo_reps.setVisibility(View.GONE);
                    customViewHolder.layout_duration.setVisibility(View.GONE);
                    customViewHolder.lo_distance.setVisibility(View.GONE);


                }else  if(tic.act_target_type.equalsIgnoreCase("Distance")){
                    // The row carries separate km and miles fields for distance and pace, so the
                    // unit only selects a field and no conversion happens here.
                    if(unit_dist.equalsIgnoreCase("km"))
                    {
                        customViewHolder.txtDistUnit.setText("km");
                        customViewHolder.txtPaceUnit.setText("km/hr");
                        customViewHolder.txtDistance.setText(tic.ach_distance_km);
                        customViewHolder.txtAvgPace.setText(tic.pace_km);
                    }else {
                        customViewHolder.txtDistUnit.setText("miles");
                        customViewHolder.txtPaceUnit.setText("miles/hr");
                        customViewHolder.txtDistance.setText(tic.ach_distance_miles);
                        customViewHolder.txtAvgPace.setText(tic.pace_miles);
                    }
                    customViewHolder.txtDuration.setText(hlp.getDuration(tic.ach_duration));
                    customViewHolder.txtCalBurnedDistance.setText(tic.ach_cal);


                    customViewHolder.lo_distance.setVisibility(View.VISIBLE);
                    customViewHolder.layout_duration.setVisibility(View.GONE);
                    customViewHolder.lo_reps.setVisibility(View.GONE);
                    customViewHolder.lo_count.setVisibility(View.GONE);


                    // A gps_img_status of "1" shows the route image. An ad image, when present,
                    // then takes over the same map area and hides the route.
                    if(tic.gps_img_status.equalsIgnoreCase("1")) {
                        customViewHolder.layout_map.setVisibility(View.VISIBLE);
                        customViewHolder.gps_map.setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(tic.gps_image).centerCrop().into(customViewHolder.gps_map);
                    }else {
                        customViewHolder.layout_map.setVisibility(View.GONE);
                    }
                    Log.e("AD IMAGE","IMG "+tic.ad_image);
                    // An ad counts as present only if the string is non-empty and is not the text
                    // "null".
                    if(!tic.ad_image.isEmpty() && !tic.ad_image.equalsIgnoreCase("null")){
                        customViewHolder.layout_map.setVisibility(View.VISIBLE);
                        customViewHolder.gps_map.setVisibility(View.GONE);
                        customViewHolder.imgAds.setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(tic.ad_image)
                                .asBitmap()
                                .into(new BitmapImageViewTarget(customViewHolder.imgAds) {
                                          @Override
                                          public void onResourceReady(Bitmap drawable, GlideAnimation anim) {
                                              super.onResourceReady(drawable, anim);
                                              // Once Glide delivers the bitmap, the view is
                                              // resized to keep the bitmap's aspect ratio at the
                                              // view's current width.
                                              setImageBitmap(drawable,customViewHolder.imgAds);
                                          }
                                      }
                                );
                    }else{
                        customViewHolder.imgAds.setVisibility(View.GONE);
                    }



                }else  if(tic.act_target_type.equalsIgnoreCase("Duration")){
                    customViewHolder.txtDurationMain.setText(hlp.getDuration(tic.ach_duration));

                    // Calories show only when the value is non-empty and not "0"; otherwise their
                    // box is hidden.
                    if(!tic.ach_cal.isEmpty()&&!tic.ach_cal.equalsIgnoreCase("0")){
                        customViewHolder.txtCalBurnedDuration.setText(tic.ach_cal);
                        customViewHolder.DurationCalBox.setVisibility(View.VISIBLE);
                    }else {
                        customViewHolder.DurationCalBox.setVisibility(View.GONE);
                    }
                    customViewHolder.layout_duration.setVisibility(View.VISIBLE);
                    customViewHolder.lo_distance.setVisibility(View.GONE);
                    customViewHolder.lo_reps.setVisibility(View.GONE);
                    customViewHolder.lo_count.setVisibility(View.GONE);


                } else if(tic.ex_source.equalsIgnoreCase("random"))
                {
                    if(tic.gps.equalsIgnoreCase("1")){
                        if(unit_dist.equalsIgnoreCase("km"))
                        {
                            customViewHolder.txtDistUnit.setText("km");
                            customViewHolder.txtPaceUnit.setText("km/hr");
                            customViewHolder.txtDistance.setText(tic.ach_distance_km);
                            customViewHolder.txtAvgPace.setText(tic.pace_km);
                        }else {
                            customViewHolder.txtDistUnit.setText("miles");
                            customViewHolder.txtPaceUnit.setText("miles/hr");
                            customViewHolder.txtDistance.setText(tic.ach_distance_miles);
                            customViewHolder.txtAvgPace.setText(tic.pace_miles);
                        }
                        customViewHolder.txtDuration.setText(hlp.getDuration(tic.ach_duration));
                        customViewHolder.txtCalBurnedDistance.setText(tic.ach_cal);
                         customViewHolder.lo_distance.setVisibility(View.VISIBLE);
                        customViewHolder.layout_duration.setVisibility(View.GONE);
                        customViewHolder.lo_reps.setVisibility(View.GONE);
                        customViewHolder.lo_count.setVisibility(View.GONE);
                        if(tic.gps_img_status.equalsIgnoreCase("1")) {
                            customViewHolder.layout_map.setVisibility(View.VISIBLE);
                            customViewHolder.gps_map.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(tic.gps_image).centerCrop().into(customViewHolder.gps_map);
                        }else {
                            customViewHolder.layout_map.setVisibility(View.GONE);
                        }

                        if(!tic.ad_image.isEmpty() && !tic.ad_image.equalsIgnoreCase("null")){
                            customViewHolder.layout_map.setVisibility(View.VISIBLE);
                            customViewHolder.gps_map.setVisibility(View.GONE);
                            customViewHolder.imgAds.setVisibility(View.VISIBLE);
                            Log.e("AD Image",tic.ad_image);
                            Glide.with(mContext).load(tic.ad_image).asBitmap()
                                    .into(new BitmapImageViewTarget(customViewHolder.imgAds) {
                                              @Override
                                              public void onResourceReady(Bitmap drawable, GlideAnimation anim) {
                                                  super.onResourceReady(drawable, anim);
                                                  setImageBitmap(drawable,customViewHolder.imgAds);
                                               }
                                          }
                                    );
                        }else{
                            customViewHolder.imgAds.setVisibility(View.GONE);
                        }

                    } else{

                        customViewHolder.txtDurationMain.setText(hlp.getDuration(tic.ach_duration));

                        if(!tic.ach_cal.isEmpty()&&!tic.ach_cal.equalsIgnoreCase("0")){
                            customViewHolder.txtCalBurnedDuration.setText(tic.ach_cal);
                            customViewHolder.DurationCalBox.setVisibility(View.VISIBLE);
                        }else {
                            customViewHolder.DurationCalBox.setVisibility(View.GONE);
                        }
                        customViewHolder.layout_duration.setVisibility(View.VISIBLE);
                        customViewHolder.lo_distance.setVisibility(View.GONE);
                        customViewHolder.lo_reps.setVisibility(View.GONE);
                        customViewHolder.lo_count.setVisibility(View.GONE);
                    }
                } else {
                    customViewHolder.lo_reps.setVisibility(View.GONE);
                    customViewHolder.lo_count.setVisibility(View.GONE);
                    customViewHolder.layout_duration.setVisibility(View.GONE);
                    customViewHolder.lo_distance.setVisibility(View.GONE);
                }


                // Second pass on the ad image: it stays visible only on distance rows or random
                // GPS rows with a real ad string, and every other card hides it.
                if(tic.act_target_type.equalsIgnoreCase("Distance")|| (tic.ex_source.equalsIgnoreCase("random")&&tic.gps.equalsIgnoreCase("1"))==true){

                    if(tic.ad_image.isEmpty() || tic.ad_image.equalsIgnoreCase("null")){
                        customViewHolder.imgAds.setVisibility(View.GONE);
                    }
                }else {
                    customViewHolder.imgAds.setVisibility(View.GONE);
                }


                // The main image loads for every row, whatever its type.
                Glide.with(mContext).load(tic.image1).centerCrop().into(customViewHolder.txtImage);


                try {
                    // rec_source is a JSON string whose stype chooses the source icon and whose
                    // msg becomes the tooltip text; if it fails to parse, this whole step is
                    // skipped.
                    JSONObject jSource = new JSONObject(tic.rec_source);
                    String source = jSource.getString("stype");
                    final String txt = jSource.getString("msg");


                    // The codes M, D and W each map to an icon; any other code hides the icon.
                    if(source.equalsIgnoreCase("M"))
                    {
                        customViewHolder.icon_source.setImageResource(R.drawable.ic_mobile_blue);
                        customViewHolder.icon_source.setVisibility(View.VISIBLE);
                    }
                    else if(source.equalsIgnoreCase("D")){
                        customViewHolder.icon_source.setImageResource(R.drawable.ic_health_device);
                        customViewHolder.icon_source.setVisibility(View.VISIBLE);
                    }
                    else if(source.equalsIgnoreCase("W")){
                        customViewHolder.icon_source.setVisibility(View.VISIBLE);
                        customViewHolder.icon_source.setImageResource(R.drawable.ic_globe_blue);
                    }else{
                        customViewHolder.icon_source.setVisibility(View.GONE);
                    }

                    finalTxt = txt;
                    // The button's tag holds the tooltip while it is shown. A click with a tag
                    // removes the tooltip; a click without one shows a new tooltip and schedules
                    // its removal after 3000 ms.
                    customViewHolder.btnDataBy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The handler posts to the main looper because the tooltip view must
                            // be removed on the UI thread.
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            Runnable myTask=new Runnable(){
                                public void run() {
                                    // The delayed task checks the tag first, since a click may
                                    // already have removed the tooltip and cleared the tag.
                                    if(v.getTag()!=null)
                                    {
                                        ((ToolTipView) v.getTag()).remove();
                                        v.setTag(null);

                                    }

                                }
                            } ;
                            if(v.getTag()!=null)
                            {
                                ((ToolTipView) v.getTag()).remove();
                                v.setTag(null);
                            }
                            else
                            {
                                ToolTip toolTip = new ToolTip()
                                        .withText(finalTxt)
                                        .withColor(ContextCompat.getColor(SavedActivity.this,R.color.blue_tooltip))
                                        .withTextColor(Color.WHITE)
                                        .withAnimationType(ToolTip.AnimationType.FROM_TOP);
                                ToolTipView mWeightToolTipView =
                                        customViewHolder.tooltipframelayout.showToolTipForView(toolTip, customViewHolder.btnDataBy);
                                mWeightToolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {

                                    @Override
                                    public void onToolTipViewClicked(ToolTipView toolTipView) {
                                    }
                                });
                                v.setTag(mWeightToolTipView);
                                mHandler.postDelayed(myTask, 3000);
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return (null != items ? items.size() : 0);
        }

        /**
         * Keeps every card view found once, so binding does no lookups. It also handles taps on
         * the whole card.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private ImageView txtImage, gps_map,imgAds,icon_source;
            private TextView txtTitle, txtDistance,txtSteps,txtAerobic,act_date,txtHops,txtActivityType,txtDuration,txtDurationCount,txtDurationReps,txtCalBurnedCount,txtCalBurnedDistance,txtPaceUnit,txtDistUnit,txtAvgPace,txtWeightUnit,txtLaps,txtDurationMain,txtCalBurnedDuration,txtTotalCalBurned,txtPlanBy,txtReps, txtSets, txtWeight, txtRest, txtRec;
            private LinearLayout lo_reps, lo_distance,lo_count,layout_map ,layout_duration ,lo_date;
            private RelativeLayout DurationCalBox,btnDataBy;
            private ToolTipRelativeLayout tooltipframelayout;

            public CustomViewHolder(View view) {
                super(view);

                view.setClickable(true);
                view.setOnClickListener(this);
                this.txtImage 		= 	(ImageView) view.findViewById(R.id.txtImage);
                this.txtTitle 		= 	(TextView) view.findViewById(R.id.txtTitle);
                this.act_date 		= 	(TextView) view.findViewById(R.id.act_date);
                this.lo_date		=	(LinearLayout) view.findViewById (R.id.lo_date) ;
                this.txtReps 		= 	(TextView) view.findViewById(R.id.txtReps);
                this.txtSets 		= 	(TextView) view.findViewById(R.id.txtSets);
                this.txtWeight 		= 	(TextView) view.findViewById(R.id.txtWeight);
                this.txtRest 		= 	(TextView) view.findViewById(R.id.txtRest);
                this.txtDistance 	= 	(TextView) view.findViewById(R.id.txtDistance);
                this.txtSteps		=	(TextView) view.findViewById(R.id.txtSteps);
                this.txtAerobic		=	(TextView) view.findViewById(R.id.txtAerobic);
                this.txtHops 		=	(TextView) view.findViewById(R.id.txtHops);
                this.txtActivityType =	(TextView) view.findViewById(R.id.txtActivityType);
                this.txtDuration		=	(TextView) view.findViewById(R.id.txtDuration);
                this.txtDurationCount	=	(TextView) view.findViewById(R.id.txtDurationCount);
                this.txtDurationReps	=	(TextView) view.findViewById(R.id.txtDurationReps);
                this.txtCalBurnedCount	=	(TextView) view.findViewById(R.id.txtCalBurnedCount);
                this.txtCalBurnedDistance	=	(TextView) view.findViewById(R.id.txtCalBurnedDistance);
                this.txtPaceUnit	=	(TextView) view.findViewById(R.id.txtPaceUnit);
                this.txtDistUnit	=	(TextView) view.findViewById(R.id.txtDistUnit);
                this.txtAvgPace	=	(TextView) view.findViewById(R.id.txtPace);
                this.txtWeightUnit	=	(TextView) view.findViewById(R.id.txtWeightUnit);
                this.txtLaps	=	(TextView) view.findViewById(R.id.txtLaps);
                this.txtDurationMain	=	(TextView) view.findViewById(R.id.txtDurationMain);
                this.txtCalBurnedDuration	=	(TextView) view.findViewById(R.id.txtCalBurnedDuration);
                this.txtTotalCalBurned	=	(TextView) view.findViewById(R.id.cal_burned);
                this.txtPlanBy	=	(TextView) view.findViewById(R.id.txtPlanBy);
                this.lo_reps 		= 	(LinearLayout) view.findViewById(R.id.layout_reps);
                this.lo_distance 	= 	(LinearLayout) view.findViewById(R.id.layout_distance);
                this.lo_count 	= 	(LinearLayout) view.findViewById(R.id.layout_count);
                this.layout_map 	= 	(LinearLayout) view.findViewById(R.id.layout_map);
                this.layout_duration 	= 	(LinearLayout) view.findViewById(R.id.layout_duration);
                this.DurationCalBox 	= 	(RelativeLayout) view.findViewById(R.id.DurationCalBox);
                this.gps_map 		= 	(ImageView) view.findViewById(R.id.gps_map);
                this.imgAds 		= 	(ImageView) view.findViewById(R.id.imgAds);
                this.icon_source 		= 	(ImageView) view.findViewById(R.id.icon_source);
                this.txtRec 		= 	(TextView) view.findViewById(R.id.txtRecordedBy);
                this.btnDataBy 		= 	(RelativeLayout) view.findViewById(R.id.btnDataBy);
                this.tooltipframelayout 		= 	(ToolTipRelativeLayout) view.findViewById(R.id.tooltipframelayout);




            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // A tap during a layout change may have no adapter position; such a tap is
                // ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The adapter was given this same list object, so the position indexes the row
                // that was bound.
                TLSavedActivityDateWiseList lst = itemiList.get(position);
                String acttype  = lst.act_target_type;
                Intent i;
                // Every branch starts its screen with request code 200, which onActivityResult
                // checks to decide whether to reload this list.
                if(acttype.equalsIgnoreCase("Repetitions")||acttype.equalsIgnoreCase("Repetition"))
                {
                    i = new Intent(mContext,ActivityDetailsActivity.class);
                    i.putExtra("id",lst.id);
                    i.putExtra("source",lst.ex_source);
                    startActivityForResult(i,200);
                }
                else if(acttype.equalsIgnoreCase("distance")){
                    // gps_count must be an integer string. A positive count opens the GPS route
                    // screen and zero or less opens the no-GPS screen, both keyed by gps_id.
                    int gps_cnt = Integer.parseInt(lst.gps_count);
                    if(gps_cnt>0){
                        i = 	new Intent(mContext, ActivityRunningSavedActivity.class);
                        i.putExtra("source",lst.ex_source);
                        i.putExtra("id",lst.gps_id);
                        startActivityForResult(i,200);
                    }else{
                                i = new Intent(mContext,ActivityRunningSavedNoGPSActivity.class);
                                i.putExtra("source",lst.ex_source);
                                i.putExtra("id",lst.gps_id);
                                startActivityForResult(i,200);
                    }

                }
                else if(acttype.equalsIgnoreCase("count")){
                    i = new Intent(mContext,ActivityDetailsActivity.class);
                    i.putExtra("id",lst.id);
                    i.putExtra("source",lst.ex_source);
                    startActivityForResult(i,200);
                }
                else if(acttype.equalsIgnoreCase("duration")){
                    i = new Intent(mContext,ActivityDetailsActivity.class);
                    i.putExtra("id",lst.id);
                    i.putExtra("source",lst.ex_source);
                    startActivityForResult(i,200);

                }else if(lst.ex_source.equalsIgnoreCase("random")){
                    if(lst.gps.equalsIgnoreCase("1"))
                    {
                        // Random GPS rows use the same split on gps_count but pass the row id
                        // rather than gps_id.
                        int gps_cnt = Integer.parseInt(lst.gps_count);
                        if(gps_cnt>0){
                            i = 	new Intent(mContext, ActivityRunningSavedActivity.class);
                            i.putExtra("source",lst.ex_source);
                            i.putExtra("id",lst.id);
                            startActivityForResult(i,200);
                        }else{
                            i = new Intent(mContext,ActivityRunningSavedNoGPSActivity.class);
                            i.putExtra("source",lst.ex_source);
                            i.putExtra("id",lst.id);
                            startActivityForResult(i,200);
                        }

                    }else{
                        i = new Intent(mContext,ActivityDetailsActivity.class);
                        i.putExtra("id",lst.id);
                        i.putExtra("source",lst.ex_source);
                        startActivityForResult(i,200);
                    }

                }


            }

        }
    }



    /**
     * Hides the reload view and restores the content area before retrying a full load; the View
     * parameter fits a layout click handler.
     */
    public void reloadContent(View view){
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);

        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        LoadReport("new");

    }

    /**
     * Used after a failed full load to swap the content area for the reload view.
     */
    public void showReload()
    {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);

    }

    /**
     * The loader and the main container are toggled together, so a full load hides the list until
     * its response arrives.
     */
    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * The sync loader uses its own view and is hidden only by the sync broadcast handler.
     */
    private void hideSyncLoader() {

        findViewById(R.id.syncLoader).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showSyncLoader() {
        findViewById(R.id.syncLoader).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
    /**
     * Each navigation method starts its screen with no transition and finishes this one, so it
     * does not stay on the back stack.
     */
    public void gotoSettings(View view){
        startActivity(new Intent(this,SettingActivity.class));
        overridePendingTransition(0,0);
        finish();
    }

    public void gotoActivityLog(View view){

    }
    public  void gotoActivities(View view){

        startActivity(new Intent(this,ActivityHome.class));
        overridePendingTransition(0,0);
        finish();
    }
    public  void gotoInviteAlly(View view){
        startActivity(new Intent(this,ActivityInviteAlly.class));
        overridePendingTransition(0,0);
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // When a detail screen returns result 200, this activity restarts itself with the same
        // intent, which reloads the list from scratch.
        if(requestCode == 200)
        {
            if(resultCode == 200)
            {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    }


    /**
     * Scales the view's height to the bitmap's aspect ratio at the view's current width. For
     * example, a 600 px wide view and a 300 by 200 bitmap give a factor of 2.0 and a height of
     * 400; a view not yet laid out has width 0 and gets height 0.
     */
    private void setImageBitmap(Bitmap bitmap, ImageView imageView)
    {
        int imageWidth = imageView.getWidth();
        float imageHeight;

        float i = ((float) imageWidth) / ((float) bitmap.getWidth());
        imageHeight = i * ((float) bitmap.getHeight());


        Log.e("Image SIZE",imageWidth+"---"+imageHeight);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, (int) imageHeight));

        // set image bitmap to image view.
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Reads at most two rows with sync '0' from the local activity table and returns true if at
     * least one is found; only whether any row exists is used.
     */
    public  boolean checkUnsynced ()
    {
        db = new DBHelper(this);
        ArrayList<DBTableActivity> items = db.selectActivity("SELECT * FROM  activity WHERE sync='0' ORDER BY id DESC" + " " + "LIMIT 2");

        Log.e("Unsynced Records ",Integer.toString(items.size()));
        if(items.size()>0)
            return true;
        else
            return false;
    }
}
