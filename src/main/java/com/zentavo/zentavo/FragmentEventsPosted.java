/*
 * Loads the events posted from this device from the server and lists them in a RecyclerView,
 * following the same loader, no-data and reload panel flow as the open-events list. initServerData
 * fetches the list, renderData fills lstd from the reply's data array, and ItemAdapter binds each
 * entry with its sign-up area hidden. Tapping a row opens ActivityEventDetails with type "P".
 * SignupProcess and saveResponse confirm and post a participation for signup_event_id, then switch
 * the sign-up widgets inside the view passed in.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.TLEventList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentEventsPosted extends Fragment {

    private static final String TAG = FragmentEventsPosted.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;

    public Context mContext;
    public View windows;
    private TLHelper hlp;
    private TLStorage sto;
    Parcelable state;
    /**
     * The data array of the last reply whose status was "1", read by renderData.
     */
    JSONArray jData;
    LinearLayout serverDataReload;
    /**
     * Backing list for the adapter; the row click handler indexes it with the adapter position.
     */
    ArrayList<TLEventList> lstd;

    /**
     * Event id that saveResponse sends; it starts empty.
     */
    String signup_event_id = "";

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Application context for the helpers, the adapter, Glide and intents; getActivity is
        // non-null while the view is being created.
        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_events, container, false);

        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadContent(view);
            }
        });
        // This list is refilled by renderData on each successful load.
        lstd = new ArrayList<TLEventList>();

        // The list is requested again each time the view is created.
        initServerData();

        return windows;
    }

    private void initServerData() {
        showLoader();

        // The parameters match the open list: device id, device type "A", type "C" and the stored
        // reg_id; only the endpoint differs.
        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("type", "C");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_EVENTS_POSTED, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                // The loader is hidden before parsing; a parse failure shows a toast and the
                // reload view.
                hideLoader();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The status is matched as text, case-insensitively; any value other than "1"
                    // shows the no-data panel, and a missing status key throws into the catch.
                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        jData = jObj.getJSONArray("data");
                        // renderData runs before the panels switch; a non-object element throws,
                        // and the reload view appears instead of the list.
                        renderData();
                        windows.findViewById(R.id.nodata_layout).setVisibility(View.GONE);
                        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
                    } else {
                        windows.findViewById(R.id.nodata_layout).setVisibility(View.VISIBLE);
                        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                    showReload();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hideLoader();
                // Transport failures show the reload view, as parse failures do.
                showReload();
            }
        });
        // The request runs asynchronously; its outcome is handled only in the callbacks above.
        requestHttp.execute();
    }

    /**
     * Refills lstd with one TLEventList per element of jData and installs a new adapter on it.
     * An empty array gives no rows.
     */
    public void renderData() throws JSONException {
        TLEventList ral;
        lstd.clear();
        int datasize = jData.length();
        for (int i = 0; i < datasize; i++) {
            JSONObject jo = jData.getJSONObject(i);

            ral = new TLEventList(jo);
            lstd.add(ral);

        }
        adapter = new ItemAdapter(mContext, lstd);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Builds a Yes/No dialog from the passed view's context; "Yes" calls saveResponse with the
     * same view, and "No" just closes the dialog.
     */
    public void SignupProcess(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MaterialThemeDialog);

        builder.setTitle("Confirm Participation");
        builder.setMessage("Are you sure to participate in this Event");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                saveResponse(v);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Posts the device id, device type "A", the stored reg_id and signup_event_id to the
     * participation endpoint while hlp's loader shows.
     */
    public void saveResponse(final View v) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("event_id", signup_event_id);

        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_EVENT_PARTICIPATE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                // Any completed reply, whatever its body, shows the signed-up label and hides the
                // button found inside v, so v must contain views with both ids.
                v.findViewById(R.id.txtSignedUp).setVisibility(View.VISIBLE);
                v.findViewById(R.id.btnSignup).setVisibility(View.GONE);

                hlp.showToast("Your Response has been Saved Successfully");
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // On a transport failure only the loader is dismissed, and the row keeps its
                // button.
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });
        requestHttp.execute();
    }

    /**
     * Hides the reload panel, shows the data container and fetches again, which shows the loader
     * first.
     */
    public void reloadContent(View v) {
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);

        initServerData();
    }

    /**
     * Shown after a failed request or an unparsable reply; tapping it calls reloadContent.
     */
    public void showReload() {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * showLoader and hideLoader are paired around each list request; both set mainContainer, which
     * the status branch in processFinish then overrides.
     */
    private void hideLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Binds TLEventList entries to rows of the same list_view_events layout as the open list.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLEventList> items;
        private Context mContext1;

        public ItemAdapter(Context context, ArrayList<TLEventList> items) {
            this.items = items;
            mContext1 = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_view_events, parent, false);

            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {
            // A null entry skips binding for that position.
            final TLEventList tic = items.get(i);
            if (tic != null) {
                customViewHolder.txtTitle.setText(tic.event_name);

                customViewHolder.txtEventDate.setText(tic.start_date+" to "+tic.end_date);
                customViewHolder.txtPostedBy.setText(tic.posted_by);
                customViewHolder.txtActivities.setText(tic.event_activity);

                Glide.with(mContext1).load(tic.image).centerCrop().into(customViewHolder.txtImage);

                // The whole sign-up area is hidden on every bind, so posted events never show the
                // button or the signed-up label.
                customViewHolder.layoutSignup.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return (null != items ? items.size() : 0);
        }

        /**
         * Holds one row's views; binding changes only layoutSignup's visibility, and a tap on the
         * row opens its details.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView txtTitle;
            private TextView txtPostedBy;
            private TextView txtActivities;
            private TextView txtSignedUp;
            private TextView txtEventDate;
            private Button btnSignup;
            public View curr_view;
            private ImageView txtImage;
            private LinearLayout layoutSignup;

            public CustomViewHolder(View view) {
                super(view);
                view.setClickable(true);
                view.setOnClickListener(this);

                txtImage = (ImageView) view.findViewById(R.id.txtImage);
                txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                txtPostedBy = (TextView) view.findViewById(R.id.txtPostedBy);
                txtActivities = (TextView) view.findViewById(R.id.txtActivities);
                txtSignedUp = (TextView) view.findViewById(R.id.txtSignedUp);
                txtEventDate = (TextView) view.findViewById(R.id.txtEventDate);
                btnSignup = (Button) view.findViewById(R.id.btnSignup);
                layoutSignup = (LinearLayout) view.findViewById(R.id.layoutSignup);
                curr_view = view;
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // The position indexes lstd, the same list the adapter holds.
                TLEventList lst = lstd.get(position);

                // Built from the application context and started through the fragment; "P" marks
                // the posted list, where the open list sends "E".
                Intent i = new Intent(mContext, ActivityEventDetails.class);
                i.putExtra("event_id", lst.evnt_id);
                i.putExtra("type", "P");
                startActivity(i);
            }
        }
    }
}
