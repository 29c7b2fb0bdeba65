/*
 * Shows a list of random muscle-strengthening activities fetched from the server and routes a
 * tapped row to the screen for its target type. onCreateView inflates the layout and starts
 * initServerData, which sends device and registration details with type "M"; on success renderData
 * fills lstd from the response's "data" array and binds a fresh ItemAdapter, and on failure a
 * reload panel appears that calls reloadContent to fetch again. Rows are bound from the adapter's
 * list, which is the same object as lstd, and row clicks read lstd by position. Visibility helpers
 * swap the loader and the reload panel in the view held in windows.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appconfig.API;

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

public class FragmentRandMuscle extends Fragment {

    private static final String TAG = FragmentRandMuscle.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    private TLHelper hlp;
    private TLStorage sto;
    Parcelable state;
    LinearLayout serverDataReload;
    public Context mContext;
    public View windows;
    /**
     * Set from each successful response before renderData runs; renderData depends on it being
     * non-null.
     */
    JSONArray jData;
    /**
     * Shared by the adapter and the row click handler, so replacing or reordering it affects both.
     */
    ArrayList<TLRandomActivityList> lstd = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context serves the helpers, adapter, Glide loads and the Intents started
        // from row clicks.
        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_random_muscle, container, false);
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        // Taps here only happen once showReload has made the panel visible after a failed request.
        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadContent(view);
            }
        });
        // Called on each onCreateView, so a rebuilt view triggers a new fetch.
        initServerData();
        return windows;
    }

    /**
     * Displays the loader, then sends an asynchronous request whose result is handled in the
     * callback.
     */
    private void initServerData() {
        showLoader();
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type","A");
        // "M" requests the muscle list; the cardio fragment uses "C" with the same endpoint and
        // fields.
        req_data.put("type","M");
        req_data.put("reg_id",sto.getValueString("reg_id"));

        TLHTTPRequest http_req = new TLHTTPRequest(API.URL_ACTIVITY_RANDOM_LIST, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                // Hiding the loader first ensures it goes away for both a readable and an
                // unreadable response.
                hideLoader();
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(response);
                    // A missing or non-array "data" field throws JSONException and lands in the
                    // catch block.
                    jData = jObj.getJSONArray("data");
                    renderData();
                } catch (JSONException e) {
                    // A response that cannot be parsed only shows a toast; earlier rows remain and
                    // no reload panel appears.
                    hlp.showToast("Unknown Response");
                    Log.e("Response",response);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int failed_code, String response) {
                // On request failure nothing is rendered; the loader is hidden and the reload
                // panel offered.
                Log.e("Response Failed", Integer.toString(failed_code) + " - " + response);
                hideLoader();
                showReload();
            }
        });
        // Returns immediately; the callback methods run when the request completes.
        http_req.execute();
    }

    /**
     * Replaces the contents of lstd with the elements of jData and binds a new adapter, so
     * after a reload a list of 5 items followed by another of 5 shows 5 rows.
     */
    public void renderData() throws JSONException {
        JSONObject jo;
        lstd.clear();
        int datasize = jData.length();
        for (int i = 0; i < datasize; i++) {
            // Throws JSONException if an element is not an object; processFinish catches it.
            jo = jData.getJSONObject(i);
            TLRandomActivityList ral = new TLRandomActivityList(jo);
            lstd.add(ral);
        }
        // Because the adapter holds lstd itself, onClick's lookup in lstd matches what
        // onBindViewHolder reads from items.
        adapter = new ItemAdapter(mContext, lstd);
        mRecyclerView.setAdapter(adapter);
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder>{

        /**
         * Same list object as lstd when created by renderData.
         */
        private ArrayList<TLRandomActivityList> items;
        /**
         * Separate from the fragment's field of the same name but given the same application
         * context by renderData.
         */
        private Context mContext;

        public ItemAdapter(Context context, ArrayList<TLRandomActivityList> list) {
            this.items = list;
            mContext = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating against the RecyclerView without attaching means the row's layout_*
            // attributes from its root are applied.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_view_random_activity, viewGroup, false);

            CustomViewHolder viewHolder = new CustomViewHolder(view);
            // Return a new holder instance
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            //Set the views...
            TLRandomActivityList tic = items.get(i);
            if (tic != null) {
                customViewHolder.txtTitle.setText(tic.name);
                String s = "";
                // Case is ignored, so "m" also maps to the strength label; every other
                // activity_type value, empty included, is labelled "Cardio".
                if (tic.activity_type.equalsIgnoreCase("M")){
                    s = "Muscles Strenthing";
                } else {
                    s = "Cardio";
                }
                customViewHolder.txtType.setText(s);
                // The server value is shown with " min" after it, for example "45" becomes "45
                // min".
                customViewHolder.txtDuration.setText(tic.activity_duration + " min");
                customViewHolder.txtEquipments.setText(tic.equipment);
                customViewHolder.txtBodyparts.setText(tic.body_part);
                // The image is fetched asynchronously by Glide and center-cropped to fill the row
                // image.
                Glide
                        .with(mContext)
                        .load(tic.image)
                        .centerCrop()
                        .into(customViewHolder.txtImage);
            }
        }

        @Override
        public int getItemCount() {

            // Returns 0 when the list is null.
            return (null != items ? items.size() : 0);

        }

        /**
         * View Holder
         * */

        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


            private ImageView txtImage;
            private TextView txtTitle;
            private TextView txtType;
            private TextView txtDuration;
            private TextView txtEquipments;
            private TextView txtBodyparts;

            public CustomViewHolder(View view) {
                super(view);
                // Makes the entire row respond to taps via this holder.
                view.setClickable(true);
                view.setOnClickListener(this);
                this.txtImage = (ImageView) view.findViewById(R.id.txtImage);
                this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                this.txtType = (TextView) view.findViewById(R.id.txtActivityType);
                this.txtDuration = (TextView) view.findViewById(R.id.txtDuration);
                this.txtEquipments = (TextView) view.findViewById(R.id.txtEquipments);
                this.txtBodyparts = (TextView) view.findViewById(R.id.txtBP);

            }
            @Override
            public void onClick(View v) {
                // Look up the activity on that position
                int position = getAdapterPosition();
                // getAdapterPosition gives the row's index in the adapter, which is also its index
                // in lstd.
                TLRandomActivityList lst = lstd.get(position);
                // Check for distance
                if (lst.gps.equalsIgnoreCase("1")) {
                    // The "Random" origin is saved in storage as well as sent as an intent extra.
                    sto.setValueString("act_from", "Random");
                    Intent mhm = new Intent(mContext, ActivityDistanceActivity.class);
                    mhm.putExtra("id", lst.id);
                    mhm.putExtra("act_type", "R");
                    mhm.putExtra("act_from", "Random");
                    mhm.putExtra("data_obj", lst);
                    // Only a SUCCESS status from Google Play services starts the distance screen;
                    // any other status shows the library's error dialog with request code 100.
                    int servicetype = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                    if (servicetype == ConnectionResult.SUCCESS) {
                        startActivity(mhm);
                    } else {
                        GooglePlayServicesUtil.getErrorDialog(servicetype, getActivity(), 100).show();
                    }
                } else {
                    // Matching ignores case, so "COUNT" opens ActivityCountRandomActivity, and
                    // "Repetition" or "Repetitions" open the repetitions screen.
                    if (lst.act_target_type.equalsIgnoreCase("Repetitions")||lst.act_target_type.equalsIgnoreCase("Repetition")) {
                        Intent mhm = new Intent(mContext, ActivityRepetitionsRandomActivity.class);
                        mhm.putExtra("data_obj",lst);
                        startActivity(mhm);
                    }else if(lst.act_target_type.equalsIgnoreCase("Count")){
                        Intent mhm = new Intent(mContext, ActivityCountRandomActivity.class);
                        mhm.putExtra("data_obj",lst);
                        startActivity(mhm);
                    }else if(lst.act_target_type.equalsIgnoreCase("Duration")){
                        Intent mhm = new Intent(mContext, ActivityDurationRandomActivity.class);
                        mhm.putExtra("data_obj",lst);
                        startActivity(mhm);
                    } else {
                        // Unmatched or empty target types go to the record screen, which also gets
                        // id, type and origin extras like the distance screen.
                        Intent mhm = new Intent(mContext, ActivityRandomRecordActivity.class);
                        mhm.putExtra("id", lst.id);
                        mhm.putExtra("act_type", "R");
                        mhm.putExtra("act_from", "Random");
                        mhm.putExtra("data_obj", lst);
                        startActivity(mhm);
                    }
                }
            }

        }

    }
    /**
     * Hides the reload panel and fetches again; existing rows are replaced by the new ones.
     */
    public void reloadContent(View v){

        // The reload panel is hidden before the new request, and initServerData then covers the
        // main container with the loader.
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }
    public void showReload(){

        // These two panels are swapped as a pair, independently of the loader and main container.
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);

    }
    private void hideLoader() {
        // hideLoader and showLoader always flip loaderContainer and mainContainer together,
        // leaving one of them visible.
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    private void showLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
}
