/*
 * Shows a list of activities fetched from a server and opens a recording screen when one is
 * tapped. onCreate sets up the recycler view and calls initServerData. That method shows a loading
 * view and posts the device id, device type "A" and the stored reg_id. On success it parses the
 * "data" array into jData, and renderData turns each element into a TLRandomActivityList in lstd
 * and attaches an ItemAdapter. A failed request hides the loader and shows the reload view, whose
 * reloadContent handler restores the container and repeats the request. Row taps read lstd and
 * send GPS activities to a distance screen, guarded by a Google Play services check, and all
 * others to a record screen.
 */
package com.zentavo.zentavo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;

import appconfig.API;
import appconfig.APP;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zentavo.zentavo.helper.TLRandomActivityList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityRandomActivity extends AppCompatActivity{

    /**
     * Holds the "data" array of the last successful response; renderData reads it, so it must be
     * set before renderData runs.
     */
    JSONArray jData;
    String unit;
    /**
     * Backing list shared by the adapter and the row click handler, so adapter positions index
     * straight into it; renderData appends to it and nothing in this class clears it.
     */
    ArrayList<TLRandomActivityList> lstd = new ArrayList<TLRandomActivityList>();
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    TLHelper hlp;
    TLStorage sto;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_random);
        // The subtitle is the configured charity text, parsed as HTML.
        getSupportActionBar().setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));
        hlp = new TLHelper(this);
        sto = new TLStorage(getApplicationContext());
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The request starts at creation, so the list stays empty until the response arrives.
        initServerData();
    }

    /**
     * On any reply the loader is hidden; a body that fails to parse only gives a toast and a log
     * entry, while a failed request switches to the reload view.
     */
    private void initServerData() {
        showLoader();
        HashMap<String,String> req_data = new HashMap<>();
        req_data.put("device_id",hlp.getDeviceID());
        req_data.put("device_type","A");
        req_data.put("reg_id",sto.getValueString("reg_id"));
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_RANDOM_LIST, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                hideLoader();
                try{
                    JSONObject jObj = new JSONObject(response);
                    // getJSONArray throws JSONException when "data" is missing or is not an array;
                    // so does a bad element inside renderData, and both land in the catch below.
                    jData = jObj.getJSONArray("data");
                    renderData();
                }catch (JSONException e){
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }
            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode)+" - " + output);
                hideLoader();
                showReload();
            }
        });
        // The request runs asynchronously, so onCreate returns before either callback runs.
        requestHttp.execute();

    }

    /**
     * Appends one TLRandomActivityList per element of jData in order, then gives the recycler a
     * fresh ItemAdapter over lstd; for example, a three-element array adds three rows. A
     * JSONException from a malformed element propagates to processFinish, and the elements before
     * it stay in lstd.
     */
    public void renderData() throws JSONException {
        int datasize = jData.length();
        for (int i = 0; i < datasize; i++){
            JSONObject jo = jData.getJSONObject(i);
            TLRandomActivityList ral = new TLRandomActivityList(jo);
            lstd.add(ral);
        }
        adapter = new ItemAdapter(this, lstd);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        menu.findItem(R.id.action_home);
        menu.findItem(R.id.action_notification);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; anything else goes to the default handling.
        boolean ret = true;
        int id = item.getItemId();
        // The notification item only shows a toast on this screen.
        if (id == R.id.action_notification){
            hlp.showToast("Notification");
        }else if (id == R.id.action_home){
            // Together these flags start the dashboard as the root of a new task and clear the
            // activities above it; finish also closes this screen.
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Reverses showReload and repeats the request; showLoader then hides the main container until
     * the reply arrives.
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
     * Loader and main container are toggled as a pair, so exactly one of them is visible.
     */
    private void hideLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }


    /**
     * Binds TLRandomActivityList entries to rows of list_view_random_activity; each row's holder
     * handles its own clicks.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLRandomActivityList> items;
        private Context mContext1;

        /**
         * View Holder class which holds the view element
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private TextView txtTitle,txtType,txtDuration,txtEquipments,txtBodyparts;
            private ImageView txtImage;

            /**
             * Makes the whole row clickable and caches its six views so that binding doesn't
             * search the layout again.
             */
            public CustomViewHolder(View view) {
                super(view);
                view.setClickable(true);
                view.setOnClickListener(this);
                txtImage = (ImageView) view.findViewById(R.id.txtImage);
                txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                txtType = (TextView) view.findViewById(R.id.txtActivityType);
                txtDuration = (TextView) view.findViewById(R.id.txtDuration);
                txtEquipments = (TextView) view.findViewById(R.id.txtEquipments);
                txtBodyparts = (TextView) view.findViewById(R.id.txtBP);
            }

            @Override
            public void onClick(View v) {
                // The adapter position indexes lstd, the same list the adapter was built with.
                int position = getAdapterPosition();
                TLRandomActivityList lst = lstd.get(position);
                // GPS activities need Google Play services for distance tracking
                if (lst.gps.equalsIgnoreCase("1")){
                    // A gps value of "1", in any letter case, leads here, and the stored act_from
                    // is written before the services check, so it is set even when the screen
                    // doesn't open.
                    sto.setValueString("act_from","Random");
                    Intent i = new Intent(ActivityRandomActivity.this, ActivityDistanceActivity.class);
                    i.putExtra("id",lst.id);
                    i.putExtra("act_type","R");
                    i.putExtra("act_from","Random");
                    // Passing the whole entry as an extra requires TLRandomActivityList to be
                    // Parcelable or Serializable.
                    i.putExtra("data_obj", lst);
                    int servicetype = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
                    // When services are missing or unusable, the library's error dialog (request
                    // code 100) is shown instead and the distance screen is not opened.
                    if (servicetype == ConnectionResult.SUCCESS){
                        startActivity(i);
                    }else{
                        Dialog d = GooglePlayServicesUtil.getErrorDialog(servicetype, ActivityRandomActivity.this, 100);
                        d.show();
                    }
                }else{
                    // Non-GPS entries carry the same extras to the record screen, without the
                    // services check or the stored act_from.
                    Intent i = new Intent(ActivityRandomActivity.this, ActivityRandomRecordActivity.class);
                    i.putExtra("id",lst.id);
                    i.putExtra("act_type","R");
                    i.putExtra("act_from","Random");
                    i.putExtra("data_obj", lst);
                    startActivity(i);
                }
            }
        }
        /**
         * Constructor of the class
         * @param context
         * @param items
         */
        public ItemAdapter(Context context, ArrayList<TLRandomActivityList> items) {
            this.items = items;
            mContext1 = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the RecyclerView without attaching, so the row's layout parameters
            // from its root element are applied.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_view_random_activity, parent, false);

            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            TLRandomActivityList tic = items.get(i);

            if (tic != null) {
                customViewHolder.txtTitle.setText(tic.name);
                // Type "M" in any case shows the muscle label; every other value, including an
                // empty one, shows Cardio.
                String t = (tic.activity_type.equalsIgnoreCase("M"))?"Muscles Strenthing":"Cardio";
                customViewHolder.txtType.setText(t);
                // The duration is shown in minutes, e.g. 30 becomes "30 min".
                customViewHolder.txtDuration.setText(tic.activity_duration + " min");
                customViewHolder.txtEquipments.setText(tic.equipment);
                customViewHolder.txtBodyparts.setText(tic.body_part);

                // Glide loads the image asynchronously and centre-crops it into the row; a
                // recycled row gets the new request.
                Glide.with(mContext1).load(tic.image).centerCrop().into(customViewHolder.txtImage);
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return (null != items ? items.size() : 0);
        }

    }
}
