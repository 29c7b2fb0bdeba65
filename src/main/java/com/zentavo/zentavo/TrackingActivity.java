/*
 * Shows a list of tracked users fetched from the server, with a notification badge in the action
 * bar. LoadReport posts the device id, a device type and the stored reg_id to
 * API.URL_GET_TRACK_LIST, and its callback hands the response's "data" array to createListView,
 * which refills the shared itemiList and either builds a new ItemAdapter or notifies the existing
 * one. The "new" mode shows the full loader and always builds a fresh adapter, while any other
 * mode reloads quietly. updateNotiCount is reached from menu creation, badge taps and the NCOUNT
 * broadcast; it refreshes the badge from TLStorage and also starts such a quiet reload. Tapping a
 * row opens TrackViewActivity with that item's id.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.zentavo.zentavo.helper.TLTrackList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class TrackingActivity extends AppCompatActivity {

    private static final String TAG = TrackingActivity.class.getSimpleName();
    private int rec_count = 0;
    private ItemAdapter adapter;

    public Context mContext;
    private RecyclerView mRecyclerView;

    Parcelable state;
    public ProgressBar pbr;
    public TextView noreport;

    private TLHelper hlp;
    private TLStorage sto;
    public View windows;
    /**
     * One list shared with the adapter and saved in onSaveInstanceState; createListView refills it
     * in place, so a quiet reload only needs notifyDataSetChanged.
     */
    public ArrayList<TLTrackList> itemiList;
    public LinearLayout lo_date;
    private int i;


    MenuItem mn_home;
    MenuItem mn_notification;
    TextView noti_count;

    private String unit_dist;

    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver broadcastReceiver2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tracking);

        this.mContext = getApplicationContext();
        this.noreport = (TextView) this.findViewById(R.id.report_noreport);

        pbr = (ProgressBar)this.findViewById(R.id.progressBar1);
        sto = new TLStorage(mContext);
        hlp = new TLHelper(mContext);

        this.mRecyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);

        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
        i=1;

        this.itemiList = new ArrayList<TLTrackList>();
        // On a fresh start, or when the saved list is missing or empty, the list is fetched again
        // with a full loader; otherwise the saved items are shown at once and the menu's badge
        // refresh reloads them quietly.
        if(savedInstanceState == null) {
            LoadReport("new");
        } else {
            // Read back under the same "listdata" key that onSaveInstanceState writes, so the two
            // keys must stay in step.
            itemiList = savedInstanceState.getParcelableArrayList("listdata");
            if (itemiList == null) {
                itemiList = new ArrayList<TLTrackList>();
            }
            if (itemiList.size() == 0) {
                LoadReport("new");
            } else {
                adapter = new ItemAdapter(this.mContext, itemiList);
                this.mRecyclerView.setAdapter(adapter);
                hideLoader();
            }
        }

        // Each "com.zentavo.zentavo.NCOUNT" broadcast refreshes the badge, and through
        // updateNotiCount also reloads the list quietly.
        broadcastReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };
        // Registered here and unregistered in onDestroy, so broadcasts are handled for as long as
        // the activity exists, even when it is not in front.
        this.registerReceiver(broadcastReceiver2, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.mRecyclerView.setLayoutManager(linearLayoutManager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        // With a custom action view, taps go to the click listener set below rather than to
        // onOptionsItemSelected.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView)notifCount.findViewById(R.id.badge_count);
        // The badge view exists only from here on, so this is the first call that can show the
        // count; like every updateNotiCount call, it also starts a quiet reload.
        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored count is reset before the update so that the badge is hidden, because
                // "0" maps to GONE.
                sto.setValueString("noti_count","0");
                updateNotiCount();
                startActivity(new Intent(TrackingActivity.this, ActivityNotification.class));
            }
        });
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("listdata", itemiList);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver2);
        super.onDestroy();
    }

    /**
     * noti_count exists only after onCreateOptionsMenu has run, so a broadcast that arrives before
     * the menu is built skips the badge update.
     */
    private void updateNotiCount() {
        // The count is kept as a string and shown as it stands, e.g. "3" shows "3"; only "0" hides
        // the badge.
        String bg_count = sto.getValueString("noti_count");
        if (noti_count == null) {
            // The menu is not built yet; onCreateOptionsMenu updates the badge later.
        } else if (bg_count.equalsIgnoreCase("0")) {
            noti_count.setVisibility(View.GONE);
        } else {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }

        LoadReport("reload");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean proses = true;

        if (id == R.id.action_notification) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        } else if (id == R.id.action_home) {
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();

        } else {
            // Items not handled here, such as the up button, fall through to the default handling.
            proses = super.onOptionsItemSelected(item);
        }

        return proses;
    }

    /**
     * ltype "new" shows and hides the full loader and forces a new adapter; any other string, such
     * as "reload", skips the loader and reuses the adapter.
     */
    public void LoadReport(final String ltype) {

        if(ltype.equalsIgnoreCase("new")) {
            showLoader();
        }

        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id") );

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_TRACK_LIST,req_data,new TLHTTPCallback(){
            @Override
            public void processFinish(String response){


                // The loader is hidden before parsing, so even an unreadable response leaves the
                // main container showing.
                if(ltype.equalsIgnoreCase("new")) {
                    hideLoader();
                }

                try {
                    // A body that is not a JSON object, or one without a "data" array, throws here
                    // and leaves the list as it was, with only a toast.
                    JSONObject jobj = new JSONObject(response);
                    JSONArray jarr = jobj.getJSONArray("data");
                    createListView(jarr,ltype);
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response",response);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode,String output){
                Log.e("Response Failed", Integer.toString(responseCode) + " - " +ltype);
                // Any failure, quiet or not, swaps the data container for the reload panel;
                // reloadContent reverses this.
                showReload();
            }
        });
        requestHttp.execute();


    }

    public void createListView(JSONArray sarr,String ltype) {

        // Hidden first and shown again only when the server array is empty, so a refill clears an
        // earlier "no report" state.
        this.noreport.setVisibility(View.GONE);

        // Cleared in place rather than replaced, because the adapter holds this same list object.
        itemiList.clear();
        for (int i = 0; i < sarr.length(); i++) {
            JSONObject item_data = null;
            try {
                item_data = sarr.getJSONObject(i);
                // An element that is not a JSON object is skipped, so the others still show; e.g.
                // three entries with a bad second one give two rows.
                itemiList.add(new TLTrackList(item_data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A quiet reload can still arrive before any adapter exists, such as from the menu's first
        // badge update, so a missing adapter is built as in "new" mode.
        if(ltype.equalsIgnoreCase("new") || adapter == null) {
            adapter = new ItemAdapter(this.mContext, itemiList);
            this.mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Based on the server array's length, not on how many entries were parsed.
        if(sarr.length()==0) {
            this.noreport.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Takes a View so it can serve as a layout onClick handler; it restores the data container and
     * starts a full reload.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        LoadReport("new");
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
    private void hideSyncLoader(){
        findViewById(R.id.syncLoader).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    private void showSyncLoader(){
        findViewById(R.id.syncLoader).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Each of these navigation handlers opens its screen and finishes this activity, so back does
     * not return here.
     */
    public void gotoWeight(View v) {
        Intent intent = new Intent(TrackingActivity.this, BMWeightActivity.class);
        this.startActivity(intent);
        this.finish();
    }
    public void gotoBP(View v) {
        Intent intent = new Intent(TrackingActivity.this, BMBPActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    public void gotoBG(View v) {
        Intent intent = new Intent(TrackingActivity.this, BMBGActivity.class);
        this.startActivity(intent);
        this.finish();
    }
    public void gotoCH(View v) {
        Intent intent = new Intent(TrackingActivity.this, BMCHActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * An inner class, so row clicks can call the activity's startActivity directly.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLTrackList> items;
        private Context mContext1;


        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView txtImage;
            private TextView txtTitle;
            private TextView txtSubTitle;
            private View v;

            public CustomViewHolder(View view) {
                super(view);

                this.txtImage = (ImageView) view.findViewById(R.id.txtImage);
                this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                this.txtSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);
                // The click target is the btnCard child, not the whole row.
                this.v = view.findViewById(R.id.btnCard);

            }

            @Override
            public void onClick(View v) {
            }
        }

        public ItemAdapter(Context context, ArrayList<TLTrackList> items) {
            this.items = items;
            this.mContext1 = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the list without attaching, so the row root's layout params apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_track_item, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            final TLTrackList item_data = items.get(i);

            // Glide loads the image URL asynchronously and center-crops it into the row's image
            // view.
            Glide.with(mContext1).load(item_data.userimage).centerCrop().into(customViewHolder.txtImage);
            customViewHolder.txtTitle.setText(item_data.username);
            customViewHolder.txtSubTitle.setText(item_data.name);

            customViewHolder.v.setClickable(true);
            // A new listener is set on every bind and captures this item, so a recycled row always
            // opens the item it currently shows.
            customViewHolder.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), TrackViewActivity.class);
                    i.putExtra("id", item_data.id);
                    startActivity(i);
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return (null != items ? items.size() : 0);
        }



    }



}
