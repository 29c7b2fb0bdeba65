/*
 * Fetches the coach's events, turns each JSON element into a TLEventList in lstd, and shows that
 * same list through ItemAdapter in a RecyclerView. The fetch callbacks switch the loader, main,
 * no-data and reload panels inside windows, and tapping the reload panel retries the fetch.
 * Tapping a row opens ActivityEventDetails. Tapping a row's sign-up button stores the event id in
 * signup_event_id, asks for confirmation, then posts the sign-up and marks the row signed.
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

public class FragmentEventsCoach extends Fragment {
    private static final String TAG = FragmentEventsCoach.class.getSimpleName();
    private TLHelper hlp;
    private TLStorage sto;
    /**
     * Holds the application context, not the activity. It feeds TLHelper, TLStorage, the layout
     * manager, Glide and the detail intent, while dialogs are built from a row view's context
     * instead.
     */
    public Context mContext;
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    Parcelable state;
    /**
     * The last data array received with status "1". renderData reads it, so it must be set before
     * that call.
     */
    JSONArray jData;
    LinearLayout serverDataReload;
    /**
     * A single list shared with ItemAdapter by reference. renderData clears and refills it,
     * saveResponse edits its entries, and row taps index into it directly.
     */
    ArrayList<TLEventList> lstd;
    /**
     * The root view returned by onCreateView. Every panel lookup goes through it, so the loader
     * and reload helpers need onCreateView to have run.
     */
    public View windows;
    /**
     * Event id of the row whose sign-up button was tapped last. The button listener sets it, and
     * saveResponse reads it when the request is built.
     */
    String signup_event_id="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_events, container, false);
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);
        mRecyclerView = windows.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        serverDataReload = (LinearLayout)windows.findViewById(R.id.serverDataReload);
        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadContent(view);
            }
        });
        // The list is created once per view; renderData refills it on each successful fetch.
        lstd = new ArrayList<TLEventList>();
        // The first fetch starts only after windows and the RecyclerView are set up, because its
        // callbacks touch both.
        initServerData();
        return  windows;
    }

    /**
     * Posts the device id, device type "A", type "C" and the stored reg_id with the loader shown.
     * A status of "1", compared ignoring case, rebuilds the rows, and any other status shows the
     * no-data panel. Unparseable JSON or a missing status or data key throws JSONException, which
     * shows the reload panel, as does a transport failure.
     */
    private  void initServerData()
    {
        showLoader();
        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("type", "C");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_EVENTS_COACH, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                // This makes mainContainer visible before the status is known, and the no-data
                // branch below hides it again.
                hideLoader();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if(jObj.getString("status").equalsIgnoreCase("1"))
                    {
                        jData = jObj.getJSONArray("data");
                        // A malformed element makes renderData throw JSONException, which lands in
                        // the catch below and brings up the reload panel.
                        renderData();
                        windows.findViewById(R.id.nodata_layout).setVisibility(View.GONE);
                        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
                    }
                    else {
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
                showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * Refills lstd with one TLEventList per element of jData and then installs a fresh adapter
     * over the shared list; an empty array yields an empty list with no no-data view.
     */
    public void renderData() throws JSONException {
        // Clearing first makes a refetch replace the rows rather than append to them, so three
        // elements fetched twice still give three rows.
        lstd.clear();
        int datasize = jData.length();

        for (int i = 0; i < datasize; i++) {
            JSONObject jo = jData.getJSONObject(i);
            TLEventList ral = new TLEventList(jo);
            lstd.add(ral);
        }

        // The adapter gets lstd itself, not a copy, so its items and lstd are the same list.
        adapter = new ItemAdapter(mContext, lstd);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Uses v.getContext() rather than mContext because a dialog cannot be shown from an
     * application context. Yes passes the same row view on to saveResponse. No only cancels, which
     * leaves signup_event_id set until the next tap.
     */
    public void SignupProcess(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MaterialThemeDialog);
        builder.setTitle(R.string.title_confirm_signup);
        builder.setMessage(R.string.msg_confirm_signup);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveResponse(v);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the sign-up for signup_event_id and, when the response status is "1", flips the row to
     * "signed up".
     */
    public void saveResponse(final View v) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        // Copied to a final local so the callback marks the event that was actually sent, even if
        // another row's button changes signup_event_id while the request runs.
        final String eventId = signup_event_id;
        params.put("event_id", eventId);

        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_EVENT_PARTICIPATE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                // When hlp.responseSaved rejects the output, neither the list nor the row changes.
                if (!hlp.responseSaved(output)) {
                    return;
                }
                // The backing TLEventList is marked signed too, so a rebind of that row keeps the
                // signed-up state.
                for (TLEventList item : lstd) {
                    if (eventId.equals(item.evnt_id)) {
                        item.signed = "1";
                    }
                }
                // v is the row view captured when the dialog opened. Its label and button are
                // switched directly, without asking the adapter to rebind.
                v.findViewById(R.id.txtSignedUp).setVisibility(View.VISIBLE);
                v.findViewById(R.id.btnSignup).setVisibility(View.GONE);
                hlp.showToast("Your Response has been Saved Successfully");
            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });
        requestHttp.execute();
    }

    /**
     * Hides the reload panel and retries the fetch; a successful fetch replaces the rows in lstd.
     */
    public void reloadContent(View v)
    {
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }
    /**
     * Swaps serverDataContainer out for the reload panel after a failed or unparseable fetch.
     */
    public void showReload()
    {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }


    /**
     * Hides the loader and shows mainContainer. showLoader does the reverse, so after either call
     * exactly one of the two is visible.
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
     * Adapter over the list it is given, which here is lstd. Each bind sets both sign-up views, so
     * a recycled row never keeps the previous event's state.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLEventList> items;
        private Context mContext1;

        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView txtImage;
            private TextView txtTitle;
            private TextView txtPostedBy;
            private TextView txtActivities;
            private TextView txtSignedUp;
            private TextView txtEventDate;

            private Button btnSignup;
            /**
             * The row's root view. It is handed to SignupProcess so that saveResponse can update
             * this row's label and button.
             */
            public View curr_view;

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
                curr_view = view;
            }

            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it follows rows that have moved since
                // binding. The item comes from lstd, which is the adapter's own list.
                int position = getAdapterPosition();
                TLEventList lst = lstd.get(position);
                Intent i = new Intent(mContext, ActivityEventDetails.class);
                i.putExtra("event_id", lst.evnt_id);
                i.putExtra("type", "C");
                startActivity(i);
            }

        }

        public ItemAdapter(Context context, ArrayList<TLEventList> items) {
            this.items = items;
            this.mContext1 = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent, without attaching, so the root layout's own layout
            // parameters from the XML are applied.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_view_events, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
            final TLEventList tic = items.get(i);
            if (tic != null) {
                customViewHolder.txtTitle.setText(tic.event_name);
                customViewHolder.txtEventDate.setText(tic.start_date+" to "+tic.end_date);
                customViewHolder.txtPostedBy.setText(tic.posted_by);
                customViewHolder.txtActivities.setText(tic.event_activity);
                Glide.with(mContext1).load(tic.image).centerCrop().into(customViewHolder.txtImage);

                // For example, signed "1" in any case shows the label and hides the button, while
                // "0" or any other value shows the button.
                if(tic.signed.equalsIgnoreCase("1"))
                {
                    customViewHolder.txtSignedUp.setVisibility(View.VISIBLE);
                    customViewHolder.btnSignup.setVisibility(View.GONE);
                }
                else
                {
                    customViewHolder.txtSignedUp.setVisibility(View.GONE);
                    customViewHolder.btnSignup.setVisibility(View.VISIBLE);
                }

                // The listener is replaced on every bind so it captures this row's item. It writes
                // the id to the shared field before opening the dialog, and saveResponse later
                // reads that field.
                customViewHolder.btnSignup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signup_event_id = tic.evnt_id;
                        SignupProcess(customViewHolder.curr_view);
                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            // A null list counts as empty rather than throwing.
            return (null != items ? items.size() : 0);
        }
    }
}
