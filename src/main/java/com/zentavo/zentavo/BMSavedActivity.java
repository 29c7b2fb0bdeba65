/*
 * Shows a paged list of the user's saved biomarker readings (weight, blood pressure, blood
 * glucose, A1C, cholesterol) fetched from the server, with a notification badge and links to the
 * entry screens. LoadReport sends the request, and its callback hands the returned JSON array to
 * createListView, which appends to itemiList and builds or refreshes ItemAdapter. The fields
 * last_date, loading and record_over are shared between the scroll listener, LoadReport and
 * createListView and keep paging in order: each append sends the last_date cursor from the
 * previous response. Two broadcast receivers, registered in onCreate and unregistered in
 * onDestroy, reload the list after a sync and refresh the badge.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.zentavo.zentavo.helper.DBHelper;
import com.zentavo.zentavo.helper.EndlessOnScrollListener;
import com.zentavo.zentavo.helper.TLSavedBiomarkerDateWiseList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class BMSavedActivity extends AppCompatActivity {

    private static final String TAG = FragmentCardio.class.getSimpleName();
    private TLStorage storage;
    private TLHelper helper;
    private ItemAdapter adapter;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver broadcastReceiver2;
    public Context mContext;
    /**
     * Snapshot of itemiList.size() taken on each scroll-to-end, compared against the 100-row cap.
     */
    private int rec_count=0;
    MenuItem mn_notification;
    MenuItem mn_home;
    public LinearLayout layout_savedData;
    private String unit_wt;
    public TextView noreport;
    public LinearLayout lo_date;
    public int ydy;
    public ProgressBar pbr;
    /**
     * Gates the sync receiver: a SYNCBROADCAST triggers a reload only while this is true, and the
     * receiver clears it afterwards.
     */
    boolean sync_display=false;
    public View windows;
    /**
     * Paging cursor taken from the "last_date" field of every successful response and sent back on
     * the next append request; it starts as an empty string and is not sent with "new" requests.
     */
    private String last_date;
    /**
     * Once a response returns an empty data array this becomes true, and from then on every
     * LoadReport call, including "new" ones, only shows a toast.
     */
    boolean record_over=false;
    DBHelper db;
    public LinearLayout lo_con;
    TextView noti_count;
    private RecyclerView mRecyclerView;
    /**
     * The single list behind the adapter; ItemAdapter keeps this same reference, so items appended
     * here appear after notifyDataSetChanged.
     */
    public ArrayList<TLSavedBiomarkerDateWiseList> itemiList;
    private String unit_dist;
    private int page;
    /**
     * True while an append request is in flight, and also after an empty page. The scroll listener
     * only starts a new append while it is false.
     */
    private boolean loading;
    Parcelable state;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bm_saved);
        mContext=getApplicationContext();
        noreport=(TextView)findViewById(R.id.report_noreport);
        pbr=(ProgressBar)findViewById(R.id.progressBar1);
        ydy=0;
        last_date="";
        layout_savedData=(LinearLayout)findViewById(R.id.layout_savedData);
        storage=new TLStorage(mContext);
        helper=new TLHelper(mContext);
        findViewById(R.id.footer_biomarker).setBackgroundResource(R.drawable.menu_selected);
        lo_date=(LinearLayout)findViewById(R.id.lo_date);
        // The weight unit is read once here, so a unit changed elsewhere shows only when the
        // activity is recreated; onBindViewHolder treats "kg" as kilograms and anything else as
        // pounds.
        unit_wt=storage.getValueString("unit_weight");

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        loading=false;
        // After a sync broadcast, hides the sync overlay and fetches the list from the start, but
        // only when sync_display is set.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(sync_display)
                {
                    hideSyncLoader();
                    LoadReport("new");
                    sync_display=false;

                }
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.SYNCBROADCAST"));
        page=1;
        itemiList = new ArrayList<>();
        lo_con=(LinearLayout)findViewById(R.id.reloadContainer);
        lo_con.setVisibility(View.GONE);
        lo_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadReport("new");
            }
        });
        // On a fresh start the first page is requested. On recreation the list is restored from
        // the "listdata" key, and a null or empty list falls back to a fresh request.
        if (savedInstanceState == null) {

            LoadReport("new");
        } else {
            itemiList = savedInstanceState.getParcelableArrayList("listdata");  // listdata is an ArrayList<Parcelable>
            if(itemiList==null)
            {
                itemiList = new ArrayList<>();
            }
            if(itemiList.size()==0)
            {
                LoadReport("new");
            }else {
                // A restored list gets a new adapter directly, with no request, so last_date stays
                // empty until the next "new" load.
                adapter = new ItemAdapter(mContext, itemiList);
                mRecyclerView.setAdapter(adapter);
            }
        }
        // Any NCOUNT broadcast re-reads the stored badge count. noti_count is bound only in
        // onCreateOptionsMenu, so a broadcast that arrives before the menu exists is skipped and
        // the menu reads the count when it is created.
        broadcastReceiver2= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(noti_count!=null) {
                    updateNotiCount();
                }
            }
        };
        registerReceiver(broadcastReceiver2, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        // This manager replaces the one set earlier in onCreate, and it is the one the
        // endless-scroll listener measures against.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerView.addOnScrollListener(new EndlessOnScrollListener(linearLayoutManager) {
            @Override
            public void onScrolledToEnd() {
                rec_count=itemiList.size();
                //Load more data

                if(!loading) {
                    // Appends stop once the list holds 100 rows. For example, with 100 items the
                    // request is skipped and the toast below is shown instead.
                    if (rec_count<100) {
                        loading=true;
                        LoadReport("append");
                    }

                }
                if(rec_count>=100) {

                    helper.showToast("No more activities Available");
                }
                // The flag stays set until the request finishes. The HTTP callbacks clear it, which
                // keeps a single append request in flight.

            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);

        // The notification item gets a custom action view holding the badge TextView; binding
        // noti_count here is what lets the NCOUNT receiver update it.
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);

        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroing the stored count before opening the notification screen hides the badge
                // at once through updateNotiCount.
                storage.setValueString("noti_count", "0");
                updateNotiCount();
                Intent intent= new Intent(BMSavedActivity.this,ActivityNotification.class);
                startActivity(intent);
            }

        });
        return true;
    }
    @Override
    protected void onDestroy() {
        // Both receivers were registered in onCreate and must be unregistered here, or the
        // activity's receivers would outlive it.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(broadcastReceiver2);
        super.onDestroy();
    }

    /**
     * The stored count string "0" (in any case) hides the badge; any other value is shown as the
     * badge text as-is.
     */
    private void updateNotiCount() {
        String bg_count=storage.getValueString("noti_count");
        if(bg_count.equalsIgnoreCase("0"))
        {
            noti_count.setVisibility(View.GONE);
        }
        else
        {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled=true;
        int id = item.getItemId();
        if (id == R.id.action_notification) {
            helper.showToast("Notification");
        }
        else if(id == R.id.action_home) {
            // Combining CLEAR_TASK with NEW_TASK starts the dashboard in a fresh task, discarding
            // this screen and any others beneath it; finish() also closes this one explicitly.
            Intent intent=new Intent(BMSavedActivity.this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        else
        {
            handled=super.onOptionsItemSelected(item);
        }
        return handled;
    }
    /**
     * Only shows a toast; scroll paging goes through LoadReport from the EndlessOnScrollListener,
     * not through this method.
     */
    private void loadData(int current_page) {
        helper.showToast("Scrolled");
    }
    /**
     * ltype "new" shows the full-screen loader and requests from the start; any other value (the
     * scroll listener passes "append") adds the last_date cursor and keeps the list visible. The
     * request runs asynchronously through TLHTTPRequest, and results arrive in processFinish or
     * processFailed.
     */
    public void LoadReport(final String ltype) {
        if(record_over)
        {
            helper.showToast("No more activities Available");
        }
        else
        {
            // The reload container is hidden before every attempt; only showReload in the failure
            // path shows the retry view again.
            lo_con.setVisibility(View.GONE);
            if(ltype.equalsIgnoreCase("new")) {
                showLoader();
            }
            HashMap<String, String> req_data = new HashMap<>();

            req_data.put("device_id", helper.getDeviceID());
            req_data.put("device_type", "A");
            // reg_id is read from TLStorage each call, so it reflects whatever value is stored at
            // request time.
            req_data.put("reg_id", storage.getValueString("reg_id"));
            if(!ltype.equalsIgnoreCase("new")) {
                req_data.put("last_date", last_date);
            }

            TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_BIOMARKER_SAVED, req_data, new TLHTTPCallback() {
                @Override
                public void processFinish(String response) {
                    Log.e("Debug", response);
                    // Clearing the flag here, before parsing, lets the next scroll-to-end issue a
                    // request even if parsing fails.
                    loading=false;
                    helper.hideLoader();
                    if(ltype.equalsIgnoreCase("new")) {
                        hideLoader();
                    }
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // last_date is updated before "data" is read, so a response with a cursor
                        // but no data array still advances the cursor and then reports "Unknown
                        // Response".
                        last_date=jObj.getString("last_date");
                        JSONArray jarr=jObj.getJSONArray("data");
                        createListView(jarr,ltype);
                    } catch (JSONException e) {
                        helper.showToast("Unknown Response");
                        Log.e("Response", response);
                        e.printStackTrace();
                    }
                }

                @Override
                public void processFailed(int responseCode, String output) {
                    Log.e("Response Failed", Integer.toString(responseCode)+" - "+ltype);
                    loading=false;
                    // A failed first load swaps the content for the reload view; a failed append
                    // only shows a toast and leaves the current list in place.
                    if(ltype.equalsIgnoreCase("new")) {
                        helper.showToast("Show Reload");
                        showReload();
                    }
                    else
                    {
                        helper.showToast("No Internet Found");
                    }
                }
            });
            // Make API call
            requestHttp.execute();
        }
    }

    /**
     * Adds every parsable object in sarr to itemiList; an element that throws JSONException is
     * skipped and the rest are still added. A "new" load attaches a fresh adapter over the list,
     * and an append only notifies the existing adapter.
     */
    public void createListView(JSONArray sarr,String ltype)
    {
        // An empty page marks the end of the data, so later LoadReport calls are refused.
        if(sarr.length()==0){
            record_over=true;
        }
        for(int index=0;index<sarr.length();index++)
        {
            try {
                JSONObject item=sarr.getJSONObject(index);
                itemiList.add(new TLSavedBiomarkerDateWiseList(item));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Items are added to itemiList before the adapter is created, and "new" does not clear the
        // list, so rows from earlier loads stay in it.
        if(ltype.equalsIgnoreCase("new")) {
            adapter = new ItemAdapter(mContext, itemiList);
            mRecyclerView.setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }

        // Example: a page of 10 items sets loading to false, so scrolling may fetch again; a page
        // of 0 leaves it true, so the scroll listener stops requesting.
        loading=(sarr.length()==0)?true:false;
        // The "no report" text appears only when the first load comes back empty, not when appends
        // run out.
        if(sarr.length()==0&& ltype.equalsIgnoreCase("new"))
        {
            noreport.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Takes a View so it can be used as a layout onClick handler. It swaps the reload view back to
     * the content container and then starts a fresh load.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        LoadReport("new");
    }
    /**
     * Reverses reloadContent: hides the content container and shows the retry view.
     */
    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }
    /**
     * loaderContainer and mainContainer are toggled as a pair, so exactly one of them is visible
     * after each call.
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
     * Same pairing as the full loader, but with the sync overlay; called from the sync receiver
     * before it reloads.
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
     * Each goto method opens one entry screen and finishes this activity, so back navigation does
     * not return here.
     */
    public void gotoWeight(View v) {
        startActivity(new Intent(BMSavedActivity.this,BMWeightActivity.class));
        finish();
    }

    public void gotoBP(View v) {

        startActivity(new Intent(BMSavedActivity.this,BMBPActivity.class));
        finish();
    }

    public void gotoBG(View v) {

        startActivity(new Intent(BMSavedActivity.this,BMBGActivity.class));
        finish();
    }
    public void gotoCH(View v) {

        startActivity(new Intent(BMSavedActivity.this,BMCHActivity.class));
        finish();
    }


    /**
     * Binds each TLSavedBiomarkerDateWiseList to a row whose JSON "type" decides which reading
     * section is shown. The row also shows a source icon and a tooltip toggled from btnDataBy.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLSavedBiomarkerDateWiseList> items;
        private Context context;

        public ItemAdapter(Context context, ArrayList<TLSavedBiomarkerDateWiseList> items) {
            this.items = items;
            this.context = context;
        }


        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating against the RecyclerView without attaching means the row's layout params
            // from the XML are applied.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_saved_biomarker, viewGroup, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            // item_data.data is a JSON string that is parsed again on every bind; the row reads
            // all of its values from the keys of that object.
            TLSavedBiomarkerDateWiseList item_data = items.get(i);
            // Rows are recycled, so every section is hidden first and only the one matching this
            // item's type is shown again; otherwise a reused row could show a previous item's
            // readings.
            customViewHolder.lo_date.setVisibility(View.GONE);
            customViewHolder.lo_wt.setVisibility(View.GONE);
            customViewHolder.lo_bp.setVisibility(View.GONE);
            customViewHolder.lo_bg.setVisibility(View.GONE);
            customViewHolder.lo_a1c.setVisibility(View.GONE);
            customViewHolder.lo_ch.setVisibility(View.GONE);
            try {
                JSONObject jo=new JSONObject(item_data.data);
                Glide.with(context).load(jo.getString("image")).centerCrop().into(customViewHolder.txtImage);
                // rec_source is itself a JSON object encoded as a string inside the item, so it
                // needs a second parse; it supplies "stype" for the icon and "msg" for the
                // tooltip.
                final JSONObject jSource=new JSONObject(jo.getString("rec_source"));
                Log.e("Rec Source",jo.getString("rec_source"));
                String source="";
                // The date header shows only when date_status is "1". This marks the rows that
                // start a new date group; other rows stay hidden from the reset above.
                if(jo.getString("date_status").equalsIgnoreCase("1"))
                {
                    customViewHolder.lo_date.setVisibility(View.VISIBLE);
                    customViewHolder.act_date.setText(jo.getString("date"));
                }

                source=jSource.getString("stype");
                final String txt=jSource.getString("msg");
                // "M" gets the mobile icon, "D" the device icon, and "W" or any other value the
                // globe icon, so the icon is always visible.
                if(source.equalsIgnoreCase("M"))
                {
                    customViewHolder.icon_source.setImageResource(R.drawable.ic_mobile_blue);
                    customViewHolder.icon_source.setVisibility(View.VISIBLE);

                }
                else if(source.equalsIgnoreCase("D"))
                {
                    customViewHolder.icon_source.setImageResource(R.drawable.ic_health_device);
                    customViewHolder.icon_source.setVisibility(View.VISIBLE);
                }
                else if(source.equalsIgnoreCase("W"))
                {
                    customViewHolder.icon_source.setVisibility(View.VISIBLE);
                    customViewHolder.icon_source.setImageResource(R.drawable.ic_globe_blue);
                }
                else
                {

                    customViewHolder.icon_source.setVisibility(View.VISIBLE);
                    customViewHolder.icon_source.setImageResource(R.drawable.ic_globe_blue);
                }
                // The tooltip for this row is stored in the button's view tag, which serves as its
                // on/off state: a non-null tag means a tooltip is showing.
                customViewHolder.btnDataBy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Handler mHandler = new Handler(Looper.getMainLooper());
                        // Hides the tooltip again after a delay
                        Runnable myTask = new Runnable() {
                            @Override
                            public void run() {

                                if (v.getTag() != null) {
                                    (((ToolTipView) v.getTag())).remove();
                                    v.setTag(null);

                                }

                            }
                        };

                        // A click while a tooltip is showing removes it and clears the tag;
                        // otherwise a new tooltip with the row's msg is shown and stored in the
                        // tag.
                        if (v.getTag() != null) {
                            (((ToolTipView) v.getTag())).remove();
                            v.setTag(null);

                        } else {
                            ToolTip toolTip = new ToolTip()
                                    .withText(txt)
                                    .withColor(ContextCompat.getColor(BMSavedActivity.this, R.color.blue_tooltip))
                                    .withTextColor(Color.WHITE)
                                    .withAnimationType(ToolTip.AnimationType.FROM_TOP);
                            ToolTipView mWeightToolTipView = customViewHolder.tooltipframelayout.showToolTipForView(toolTip, customViewHolder.btnDataBy);
                            mWeightToolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
                                @Override
                                public void onToolTipViewClicked(ToolTipView toolTipView) {

                                }
                            });
                            v.setTag(mWeightToolTipView);
                            // The tooltip removes itself after 3000 ms. The task checks the tag
                            // first, so a tooltip already dismissed by a click is not removed
                            // twice.
                            mHandler.postDelayed(myTask, 3000);


                        }

                    }
                });
                // The type checks are independent ifs compared case-insensitively, so an unknown
                // type leaves every section hidden and only the title text from the previous bind.
                if(jo.getString("type").equalsIgnoreCase("wt"))
                {
                    customViewHolder.txtTitle.setText("Weight");
                    customViewHolder.lo_wt.setVisibility(View.VISIBLE);
                    // With "kg" the kilogram field is shown, and otherwise the "bmwt_wt" value
                    // with a "lbs" label; BMI comes from the same key in both cases.
                    if(unit_wt.equalsIgnoreCase("kg"))
                    {
                        customViewHolder.txtWeight.setText(jo.getString("bmwt_wt_kg"));
                        customViewHolder.txtBMI.setText(jo.getString("bmwt_bmi"));
                        customViewHolder.txtWeightUnit.setText("kg");
                    }
                    else
                    {
                        customViewHolder.txtWeight.setText(jo.getString("bmwt_wt"));
                        customViewHolder.txtWeightUnit.setText("lbs");
                        customViewHolder.txtBMI.setText(jo.getString("bmwt_bmi"));
                    }

                }
                if(jo.getString("type").equalsIgnoreCase("bp"))
                {
                    customViewHolder.txtTitle.setText("Blood Pressure");
                    customViewHolder.lo_bp.setVisibility(View.VISIBLE);
                    customViewHolder.txtSys.setText(jo.getString("bmbp_systolic"));
                    customViewHolder.txtDia.setText(jo.getString("bmbp_diastolic"));
                }
                if(jo.getString("type").equalsIgnoreCase("bg"))
                {
                    customViewHolder.txtTitle.setText("Blood Glucose");
                    customViewHolder.lo_bg.setVisibility(View.VISIBLE);
                    // Blood glucose shows the "BM" value in the fasting field and "AM" in the
                    // post-meal field.
                    customViewHolder.txtFast.setText(jo.getString("BM"));
                    customViewHolder.txtPP.setText(jo.getString("AM"));
                }
                if(jo.getString("type").equalsIgnoreCase("a1c"))
                {
                    customViewHolder.txtTitle.setText("Blood Glucose - A1C");
                    customViewHolder.lo_a1c.setVisibility(View.VISIBLE);
                    customViewHolder.txtA1c.setText(jo.getString("bmbg_a1c"));
                }
                if(jo.getString("type").equalsIgnoreCase("ch"))
                {
                    customViewHolder.txtTitle.setText("Cholesterol");
                    customViewHolder.lo_ch.setVisibility(View.VISIBLE);
                    customViewHolder.txtLDL.setText(jo.getString("bmch_ldl"));
                    customViewHolder.txtHDL.setText(jo.getString("bmch_hdl"));
                    customViewHolder.txtTRG.setText(jo.getString("bmch_trig"));
                    customViewHolder.txtTC.setText(jo.getString("bmch_ch"));
                }
                // The recorded-by text is the item's top-level "source" string, separate from the
                // rec_source object used for the icon.
                customViewHolder.txtRec.setText(jo.getString("source"));

            } catch (JSONException e) {
                // A missing or malformed key stops binding for this row at that point, so any
                // fields after it keep whatever the recycled view last showed.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty rather than failing.
            return (null != items ? items.size() : 0);
        }

        public void showTooltipThumb(View v,String msg,int id,String type,String sub_type) {
        }

        /**
         * Caches every view of a list_saved_biomarker row once per holder, so binding does no view
         * lookups.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView txtImage;
            private TextView txtTitle;
            private TextView act_date;
            private LinearLayout lo_date;
            private TextView txtWeight;
            private TextView txtWeightUnit;
            private TextView txtBMI;
            private TextView txtSys;
            private TextView txtDia;
            private TextView txtFast;
            private TextView txtPP;
            private TextView txtA1c;
            private TextView txtLDL;
            private TextView txtHDL;
            private TextView txtTRG;
            private TextView txtTC;
            private LinearLayout lo_wt;
            private LinearLayout lo_bp;
            private LinearLayout lo_bg;
            private LinearLayout lo_a1c;
            private LinearLayout lo_ch;
            private ImageView icon_source;
            private TextView txtRec;
            private RelativeLayout btnDataBy;
            private ToolTipRelativeLayout tooltipframelayout;

            /**
             * All IDs are looked up on the inflated row view; a section absent from the layout
             * would leave its field null.
             */
            public CustomViewHolder(View v) {
                super(v);
                txtImage = (ImageView) v.findViewById(R.id.txtImage);
                txtTitle = (TextView) v.findViewById(R.id.txtTitle);
                act_date = (TextView) v.findViewById(R.id.act_date);
                lo_date=(LinearLayout)v.findViewById(R.id.lo_date);
                txtWeight = (TextView) v.findViewById(R.id.txtWeight);
                txtWeightUnit = (TextView) v.findViewById(R.id.txtWeightUnit);
                txtBMI = (TextView) v.findViewById(R.id.txtBMI);
                txtSys = (TextView) v.findViewById(R.id.txtSystolic);
                txtDia = (TextView) v.findViewById(R.id.txtDiastolic);
                txtFast = (TextView) v.findViewById(R.id.txtFasting);
                txtPP = (TextView) v.findViewById(R.id.txtPP);
                txtA1c = (TextView) v.findViewById(R.id.txtA1C);
                txtLDL = (TextView) v.findViewById(R.id.txtLDL);
                txtHDL = (TextView) v.findViewById(R.id.txtHDL);
                txtTRG = (TextView) v.findViewById(R.id.txtTRG);
                txtTC = (TextView) v.findViewById(R.id.txtTC);
                lo_wt = (LinearLayout) v.findViewById(R.id.layout_weight);
                lo_bp = (LinearLayout) v.findViewById(R.id.layout_bp);
                lo_bg = (LinearLayout) v.findViewById(R.id.layout_bg);
                lo_a1c = (LinearLayout) v.findViewById(R.id.layout_a1c);
                lo_ch = (LinearLayout) v.findViewById(R.id.layout_ch);
                icon_source=(ImageView)v.findViewById(R.id.icon_source);
                txtRec=(TextView)v.findViewById(R.id.txtRecordedBy);
                btnDataBy=(RelativeLayout)v.findViewById(R.id.btnDataBy);
                tooltipframelayout=(ToolTipRelativeLayout)v.findViewById(R.id.tooltipframelayout);

            }

            @Override
            public void onClick(View view) {
            }
        }

    }
}
