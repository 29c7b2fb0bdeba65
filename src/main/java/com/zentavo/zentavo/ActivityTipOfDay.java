/*
 * Shows a scrolling list of tips fetched from the server inside the R.layout.activity_notification
 * screen. onCreate wires the views and calls LoadReport("new"), which posts device, registration
 * and page data through TLHTTPRequest. Its callback parses the JSON reply and passes the "data"
 * array to createListView, which appends TLTipOfDayList entries to the shared itemiList and then
 * either installs a fresh ItemAdapter or notifies the current one. The ltype string picks the
 * feedback: "new" uses the full-screen loader and the reload panel, and any other value uses
 * toasts only. Once an empty batch sets record_over, later LoadReport calls return early with a
 * toast.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.TLTipOfDayList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityTipOfDay extends AppCompatActivity {
    private ItemAdapter adapter;
    private RecyclerView mRecyclerView;
    /**
     * The same instance is handed to every ItemAdapter, so rows added here appear once
     * notifyDataSetChanged runs or a new adapter is set.
     */
    public ArrayList<TLTipOfDayList> itemiList;
    public View windows;
    /**
     * Sent as the "page" request parameter, starting at 1.
     */
    private Integer page;
    private String last_date;
    private int rec_count = 0;
    /**
     * Set by createListView when a reply's data array is empty; after that LoadReport shows a
     * toast and sends no request.
     */
    private boolean record_over = false;
    private int i;
    /**
     * Cleared by both request callbacks and set true by createListView only when a batch comes
     * back empty.
     */
    private boolean loading;
    MenuItem mn_home,mn_notification;
    private TLHelper hlp;
    private TLStorage sto;
    public Context mContext;
    public TextView noreport;
    public ProgressBar pbr;
    public LinearLayout lo_con,lo_date;
    TextView noti_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mContext =this.getApplicationContext();
        noreport=(TextView) findViewById(R.id.report_noreport);
        pbr=(ProgressBar) findViewById(R.id.progressBar1);
        last_date = "";
        page = 1;
        sto = new TLStorage(mContext);
        hlp = new TLHelper(mContext);
        lo_date = (LinearLayout) findViewById(R.id.lo_date);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        loading = false;
        i = 1;
        itemiList = new ArrayList<TLTipOfDayList>();

        lo_con = (LinearLayout) findViewById(R.id.reloadContainer);
        lo_con.setVisibility(View.GONE);
        lo_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // With ltype "new", createListView builds and sets its own adapter, so handling the reply
        // does not depend on the adapter created just below.
        LoadReport("new");

        adapter = new ItemAdapter(mContext,itemiList);
        mRecyclerView.setAdapter(adapter);
        // This activity-context layout manager replaces the one set earlier and is the one the
        // list uses.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        // The notification item is given a custom badge layout as its action view, and taps on
        // that view go to the listener set below.
        MenuItemCompat.setActionView(mn_notification,R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        TextView bg = (TextView) notifCount.findViewById(R.id.badge_count);
        noti_count = bg;
        // The count starts as the literal "0", so the badge begins hidden until updateNotiCount
        // shows the stored value.
        String bg_count = "0";
        if(bg_count.equalsIgnoreCase("0"))
        {
            bg.setVisibility(View.GONE);
        }
        else
        {
            bg.setVisibility(View.VISIBLE);
            bg.setText(bg_count);
        }
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored count is reset before updateNotiCount runs, so the badge hides before
                // ActivityNotification opens.
                sto.setValueString("noti_count","0");
                updateNotiCount();
                startActivity(new Intent(ActivityTipOfDay.this, ActivityNotification.class));
                hlp.showToast("Notification");
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bTrue = true;
        int id = item.getItemId();
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
        }
        else if (id == R.id.action_home) {
            Intent i = new Intent(this, DashboardActivity.class);
            // CLEAR_TASK only takes effect together with NEW_TASK, and with both set the dashboard
            // becomes the root of a fresh task.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else {
            bTrue = super.onOptionsItemSelected(item);
        }

        return bTrue;
    }

    /**
     * ltype "new" is the first load: it shows the full-screen loader and falls back to the reload
     * panel on failure. Any other value keeps the current list and reports through toasts.
     */
    public void LoadReport(final String ltype) {

        if (record_over) {
            hlp.showToast("No more Notifications Available");
            return;
        }

        lo_con.setVisibility(View.GONE);
        if(ltype.equalsIgnoreCase("new")) {
            showLoader();
        }
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        req_data.put("page", Integer.toString(page));
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_ALL_TIPS, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                // Runs on success for either ltype. The helper's loader and the screen loader are
                // both hidden before the body is parsed.
                Log.e("Debug", response);
                loading = false;
                hlp.hideLoader();
                if(ltype.equalsIgnoreCase("new")) {
                    hideLoader();
                }
                else
                {
                    hlp.showToast("Loading Please Wait... ");
                }
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The status is compared as the string "1". Any other value shows "No Tips
                    // Available" and leaves itemiList untouched.
                    if(jObj.getString("status").equalsIgnoreCase("1")) {
                        JSONArray jarr = jObj.getJSONArray("data");
                        createListView(jarr,ltype);
                        noreport.setVisibility(View.GONE);
                    }
                    else
                    {
                        noreport.setVisibility(View.VISIBLE);
                        noreport.setText("No Tips Available");
                    }
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response",response);
                    e.printStackTrace();
                }
            }
            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                loading = false;
                hideLoader();
                if(ltype.equalsIgnoreCase("new")) {
                    // A failed first load swaps the content for the reload panel, whose
                    // reloadContent handler calls LoadReport("new") again.
                    showReload();
                }
                else
                {
                    hlp.showToast("No Internet Found");
                }
            }
        });
        requestHttp.execute();
    }

    /**
     * Reads the stored "noti_count": "0" hides the badge and any other value is shown as its text.
     * noti_count is assigned in onCreateOptionsMenu, so this must run after the menu exists.
     */
    private void updateNotiCount()
    {
        String bg_count = sto.getValueString("noti_count");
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

    /**
     * Example: a batch of 3 with ltype "more" appends 3 entries and calls notifyDataSetChanged. An
     * empty batch with ltype "new" sets record_over and shows the noreport view.
     */
    public void createListView(JSONArray sarr,String ltype)
    {
        if(sarr.length()==0) {
            record_over = true;
        }
        for(int i=0;i<sarr.length();i++) {
            try {
                JSONObject item = sarr.getJSONObject(i);
                itemiList.add(new TLTipOfDayList(item));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(ltype.equalsIgnoreCase("new")) {
            adapter = new ItemAdapter(mContext, itemiList);
            mRecyclerView.setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
        // loading ends up true only when the batch was empty.
        loading = (sarr.length()==0)?true:false;
        if(sarr.length()==0&&ltype.equalsIgnoreCase("new"))
        {
            noreport.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The View parameter gives this the signature Android expects for a layout onClick handler.
     */
    public void reloadContent(View v)
    {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        LoadReport("new");
    }

    public void showReload()
    {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * loaderContainer and mainContainer are always toggled opposite each other, so only one of
     * them is visible.
     */
    private void hideLoader()
    {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader()
    {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLTipOfDayList> items;
        private Context mContext1;
        public ItemAdapter(Context context, ArrayList<TLTipOfDayList> items) {
            this.items = items;
            this.mContext1 = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated against the RecyclerView without attaching, so the item root's
            // layout parameters are applied.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_tip_items, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            // Null entries are not bound.
            TLTipOfDayList tic = items.get(i);
            if (tic != null) {
                customViewHolder.txtTitle.setText(tic.title);
                customViewHolder.txtPostedTime.setText(tic.date);
                // The description is parsed as HTML, so markup in it is rendered instead of shown
                // as text.
                customViewHolder.txtMessage.setText(Html.fromHtml(tic.description));
                // Glide loads the image URL center-cropped into the row's image view, using the
                // context the adapter was built with.
                Glide.with(mContext1).load(tic.image).centerCrop().into(customViewHolder.txtImage);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (null != items ? items.size() : 0);
        }
        public class CustomViewHolder extends RecyclerView.ViewHolder {
            private ImageView txtImage;
            private TextView txtTitle,txtPostedTime,txtMessage;
            private LinearLayout noti_block;
            public CustomViewHolder(View view) {
                super(view);
                txtImage = (ImageView) view.findViewById(R.id.txtImage);
                txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                txtPostedTime = (TextView) view.findViewById(R.id.txtPostedTime);
                txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                noti_block = (LinearLayout) view.findViewById(R.id.noti_block);
            }
        }
    }
}
