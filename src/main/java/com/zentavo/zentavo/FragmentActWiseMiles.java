/*
 * Shows a list of activities with their miles and money, loaded from the server, with the grand
 * totals shown under the last row. onCreateView inflates the layout, sets up the RecyclerView and
 * starts the request at once. On status "1" the callback stores the totals and the data array,
 * then renderData rebuilds the row list and attaches a new ItemAdapter. The empty-state layout is
 * then toggled by the array length. A failed request swaps in the reload panel, and tapping that
 * panel sends the request again. The adapter reads tot_mile, tot_money and jData from the
 * fragment, so they must be assigned before renderData attaches it.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import appconfig.API;

import com.zentavo.zentavo.helper.TLActivityWiseMiles;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentActWiseMiles extends Fragment {
    private RecyclerView mRecyclerView;
    public Context mContext;
    public View windows;
    Parcelable state;
    LinearLayout serverDataReload;
    private static final String TAG = FragmentActWiseMiles.class.getSimpleName();
    /**
     * Rows of the latest successful load; cleared before each render so that the server's rows
     * replace the earlier ones.
     */
    ArrayList<TLActivityWiseMiles> lstd = new ArrayList<TLActivityWiseMiles>();
    private TLHelper hlp;
    private TLStorage sto;
    private ItemAdapter adapter;
    String tot_mile;
    String tot_money;

    JSONArray jData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The helper, the storage and the layout manager all receive the application context
        // rather than the Activity.
        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_act_wise_miles, container, false);
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);
        mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                reloadContent(view);
            }
        });
        // Totals are reset to empty each time the view is created and are replaced only by a
        // successful response.
        tot_mile ="";
        tot_money = "";
        // The request is sent as soon as the view is built; the loader stays visible until one of
        // the two callbacks runs.
        initServerData();
        return windows;
    }
    /**
     * Initialise Server Data
     */
    private void initServerData() {
        showLoader();
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        // The registration id is read from TLStorage under the key "reg_id" and sent unchanged.
        req_data.put("reg_id", sto.getValueString("reg_id"));
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_MILES_ACTIVITY_WISE, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                Log.e("Response", response);
                // The loader is hidden before parsing, so mainContainer becomes visible even if
                // the JSON later fails to parse.
                hideLoader();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Any status other than "1" leaves the previous rows and totals in place.
                    if (jObj.getString("status").equalsIgnoreCase("1")) {


                        tot_mile = jObj.getString("tot_mile");
                        tot_money = jObj.getString("tot_money");
                        jData = jObj.getJSONArray("data");
                        // renderData runs before the length check, so an empty array still clears
                        // the old rows and attaches an empty adapter.
                        renderData();
                        if (jData.length()>0){
                            windows.findViewById(R.id.nodata_layout).setVisibility(View.GONE);
                            windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);

                        } else{
                            // With zero rows the no-data layout replaces mainContainer, overriding
                            // the visibility hideLoader just set.
                            windows.findViewById(R.id.nodata_layout).setVisibility(View.VISIBLE);
                            windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);

                        }


                    }

                } catch (JSONException e) {
                    // Fields assigned before the failing key keep their new values; for example,
                    // tot_mile stays updated if "data" is missing.
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hideLoader();
                // On failure the reload panel replaces serverDataContainer until the user taps it.
                showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * The adapter is an inner class so that each bound row can read the fragment's totals and
     * jData.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLActivityWiseMiles> items;
        private Context mContext;

        public ItemAdapter(Context context, ArrayList<TLActivityWiseMiles> items) {
            this.items = items;
            mContext = context;
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            public View v;

            public CustomViewHolder(View view) {
                super(view);
                this.v = view.findViewById(R.id.outerCon);
            }

        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the RecyclerView without attaching, so layout parameters from the
            // row root are applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_miles_activity, parent, false);

            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            // The index runs from 0 to items.size() - 1.
            TLActivityWiseMiles tic = items.get(i);

            if (tic != null) {
                View v = customViewHolder.v;
                ((TextView)v.findViewById(R.id.txtTitle)).setText(tic.act_name);
                ((TextView)v.findViewById(R.id.txtActivityType)).setText(tic.act_type);
                ((TextView)v.findViewById(R.id.txtMiles)).setText(tic.miles+" miles");
                ((TextView)v.findViewById(R.id.txtMoney)).setText("$ "+tic.money);
                ((TextView)v.findViewById(R.id.txtTotalMiles)).setText(tot_mile+" miles");
                ((TextView)v.findViewById(R.id.txtTotalMoney)).setText("$ "+tot_money);
                // Recycled holders keep their old visibility, so the totals block is hidden first;
                // otherwise a row that was once last could still show totals.
                v.findViewById(R.id.layoutTotal).setVisibility(View.GONE);

                // Totals are shown only under the last row
                if (jData.length()==i+1){
                    v.findViewById(R.id.layoutTotal).setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list is reported as zero rows.
            return (null != items ? items.size() : 0);
        }

    }



    public void renderData() throws JSONException {
        int datasize = (jData.length());
        // The list is emptied and then refilled in place, and the same list object is handed to
        // the new adapter.
        lstd.clear();
        for (int i = 0; i < datasize; i++) {
            JSONObject jo = jData.getJSONObject(i);
            TLActivityWiseMiles ral = new TLActivityWiseMiles(jo);
            lstd.add(ral);

        }

        // A new adapter is created on every load instead of notifying the existing one.
        adapter = new ItemAdapter(mContext, lstd);

        mRecyclerView.setAdapter(adapter);
    }


    /**
     * Reload Screen Content
     */
    public void reloadContent(View v) {
        // The reload panel is hidden and the container is shown again before the request repeats.
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();

    }

    /**
     * Server data reload
     */
    public void showReload() {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Loader hide and visible
     */
    private void hideLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }


}
