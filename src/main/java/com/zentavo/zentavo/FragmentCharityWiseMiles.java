/*
 * Fetches the device's miles grouped by charity from the server and lists them in a RecyclerView,
 * with overall mile and money totals under the last row. onCreateView inflates the layout and
 * calls initServerData, which shows the loader and posts the device id, a device type and the
 * stored reg_id. The callback stores the reply in the jData, tot_mile and tot_money fields, and
 * renderData then turns jData into TLCharityWiseMiles rows for a new ItemAdapter. A failed request
 * swaps the content container for a reload panel, and clicking it runs reloadContent to request
 * again. The adapter reads jData and the totals straight from the fragment, so they must be set
 * before it binds.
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
import com.zentavo.zentavo.helper.TLCharityWiseMiles;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentCharityWiseMiles extends Fragment {

    private static final String TAG = FragmentCharityWiseMiles.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    public Context mContext;
    public View windows;
    private TLHelper hlp;
    private TLStorage sto;
    /**
     * Rows shown by the adapter; the adapter keeps this same list reference, so renderData refills
     * it in place.
     */
    ArrayList<TLCharityWiseMiles> lstd = new ArrayList<TLCharityWiseMiles>();
    /**
     * The last "data" array from a successful reply; renderData and the adapter's last-row check
     * both read it, so it must be assigned before either runs.
     */
    JSONArray jData;
    Parcelable state;
    LinearLayout serverDataReload;

    /**
     * Totals kept as the server's strings and only shown as text, never parsed as numbers.
     */
    String tot_mile, tot_money;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application context, not the activity, is passed to the helpers, the adapter and
        // Glide; getActivity() must be non-null here.
        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_act_wise_miles, container, false);
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentCharityWiseMiles.this.reloadContent(view);
            }
        });

        initServerData();
        return windows;
    }

    private void initServerData() {

        // The loader hides mainContainer until the callback calls hideLoader, which it does on
        // success and on failure alike.
        showLoader();
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        // device_type is always sent as the fixed code "A", and reg_id is whatever local storage
        // holds under that key.
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_MILES_CHARITY_WISE, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                Log.e("Response", response);
                hideLoader();
                JSONObject jObj = null;

                try {
                    jObj = new JSONObject(response);

                    // Only a status of "1" (any case) renders anything; other statuses leave the
                    // loader hidden and the list as it was. getString throws JSONException when a
                    // key is missing, which ends in the toast below.
                    if (jObj.getString("status").equalsIgnoreCase("1")) {

                        jData = jObj.getJSONArray("data");

                        tot_mile = jObj.getString("tot_mile");
                        tot_money = jObj.getString("tot_money");

                        // Runs after jData and both totals are assigned, because renderData and
                        // the adapter read those fields.
                        renderData();

                        // hideLoader already made mainContainer visible; an empty array swaps it
                        // for the no-data layout.
                        if( jData.length() > 0){
                            windows.findViewById(R.id.nodata_layout).setVisibility(View.GONE);
                            windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
                        }else{
                            windows.findViewById(R.id.nodata_layout).setVisibility(View.VISIBLE);
                            windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
                        }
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
                showReload();
            }
        });
        // The request runs asynchronously, so this method returns before either callback fires.
        requestHttp.execute();
    }

    /**
     * A malformed element makes getJSONObject throw out to the callback's catch, which leaves lstd
     * partly filled and sets no new adapter for this load.
     */
    public void renderData() throws JSONException {

        int datasize = jData.length();
        lstd.clear();
        for (int i = 0; i < datasize; i++) {
            JSONObject jo = jData.getJSONObject(i);
            TLCharityWiseMiles ral = new TLCharityWiseMiles(jo);
            // lstd is cleared before each load, so it holds only the rows fetched last.
            lstd.add(ral);
        }

        adapter = new ItemAdapter(mContext, lstd);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Restores the content container that showReload hid, then repeats the request from scratch.
     */
    public void reloadContent(View v) {
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }

    public void showReload() {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Binds TLCharityWiseMiles rows and reads the fragment's jData and totals for the footer, so
     * it only works as an inner class of this fragment.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {

        private ArrayList<TLCharityWiseMiles> items;
        private Context adapterContext;

        public ItemAdapter(Context context, ArrayList<TLCharityWiseMiles> items) {
            this.items = items;
            this.adapterContext = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_miles_charity, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);

            return viewHolder;
        }

        /**
         * Fills one row and adds fixed units: miles "12.5" shows as "12.5 miles" and money "40" as
         * "$ 40". Every row gets the totals written, and the footer is reset to hidden because
         * recycled holders may still show it from an earlier last row.
         */
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

            final TLCharityWiseMiles tic = items.get(i);

            if (tic != null) {

                View v = customViewHolder.v;

                ((TextView) v.findViewById(R.id.txtTitle)).setText(tic.charity_name);
                ((TextView) v.findViewById(R.id.txtSD)).setText(tic.short_desc);
                ((TextView) v.findViewById(R.id.txtMiles)).setText(tic.miles+" miles");

                ((TextView) v.findViewById(R.id.txtMoney)).setText("$ "+tic.money);

                // Glide loads the logo into the row image, scaled with centerCrop to fill it.
                Glide.with(adapterContext).load(tic.logo).centerCrop().into(((ImageView) v.findViewById(R.id.imgCharity)));

                ((TextView) v.findViewById(R.id.txtTotalMiles)).setText(tot_mile+" miles");
                ((TextView) v.findViewById(R.id.txtTotalMoney)).setText("$ "+tot_money);

                // Totals are shown only below the last row
                v.findViewById(R.id.layoutTotal).setVisibility(View.GONE);
                // The last row is judged against jData, not the adapter's list; renderData refills
                // lstd from jData, so both have the same length.
                if(jData.length() == i+1){
                    // With 3 rows, only i = 2 passes, since 3 == 2 + 1.
                    v.findViewById(R.id.layoutTotal).setVisibility(View.VISIBLE);
                }

                (v.findViewById(R.id.charityLayout)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // charity_id is the only extra this screen passes to
                        // ActivityCharityDetails.
                        Intent i = new Intent(mContext, ActivityCharityDetails.class);
                        i.putExtra("charity_id", tic.charity_id);
                        startActivity(i);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of throwing.
            return items != null ? items.size() : 0;
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public View v;

            /**
             * v is the row's outerCon view, not its root, so every id that onBindViewHolder looks
             * up must sit inside outerCon.
             */
            public CustomViewHolder(View view) {
                super(view);
                v = view.findViewById(R.id.outerCon);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                TLCharityWiseMiles miles = lstd.get(position);
            }
        }
    }
}
