/*
 * Loads the open events for this device from the server when the view is created and lists them in
 * a RecyclerView. A loader shows while the request runs, and afterwards the code shows the list, a
 * no-data panel or a reload panel. renderData turns the reply's data array into TLEventList
 * entries in lstd. ItemAdapter binds each entry to a row that shows either a sign-up button or a
 * signed-up label, depending on its signed flag. Tapping the button records the row's event id in
 * signup_event_id, SignupProcess asks for confirmation, and saveResponse posts the participation
 * and updates the matching entry; tapping elsewhere on a row opens ActivityEventDetails with type
 * "E".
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

public class FragmentEventsOpen extends Fragment {

    private static final String TAG = FragmentEventsOpen.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;

    public Context mContext;
    public View windows;
    private TLHelper hlp;
    private TLStorage sto;
    Parcelable state;
    /**
     * The data array of the last reply whose status was "1"; renderData reads it, and each such
     * reply replaces it.
     */
    JSONArray jData;
    LinearLayout serverDataReload;
    /**
     * Backing list shared by the adapter, the row click handler and saveResponse, so an adapter
     * position is also an index into this list.
     */
    ArrayList<TLEventList> lstd;

    /**
     * Written by a row's sign-up button just before the confirmation dialog opens and read by
     * saveResponse; it stays empty until a button is tapped.
     */
    String signup_event_id = "";

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept for the helpers, the adapter, Glide and intents;
        // getActivity is non-null while the view is being created.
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
        // The list is created here and refilled by renderData on each successful load.
        lstd = new ArrayList<TLEventList>();

        // The fetch starts on every view creation, so each time the fragment's view is rebuilt the
        // list is requested again.
        initServerData();

        return windows;
    }

    private void initServerData() {
        showLoader();

        // The request carries the device id, device type "A", type "C" and the stored reg_id.
        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("type", "C");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_EVENTS_OPEN, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                // The loader is hidden before parsing; a response that fails to parse shows the
                // toast, the log and the reload view.
                hideLoader();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The status is matched as text, case-insensitively, so "1" succeeds and any
                    // other value shows the no-data panel; a reply without a status key throws and
                    // falls into the catch below.
                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        jData = jObj.getJSONArray("data");
                        // Rows are rebuilt before the panels are switched; if any data element is
                        // not an object, renderData throws and the reload view is shown instead of
                        // the list.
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
                // Transport failures offer the reload view, as parse failures do.
                showReload();
            }
        });
        // The request completes asynchronously, so every UI change for its outcome happens inside
        // the callbacks above.
        requestHttp.execute();
    }

    /**
     * Clears lstd and adds one TLEventList per data element, in array order, then installs a new
     * adapter. For an array of three objects the list shows three rows; an empty array leaves zero
     * rows while mainContainer stays visible.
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
        // The adapter keeps a reference to lstd itself, so later changes to its entries appear
        // after notifyDataSetChanged without building a new adapter.
        adapter = new ItemAdapter(mContext, lstd);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Asks for confirmation before saving; saveResponse runs only on "Yes". The view passed in is
     * handed on to saveResponse.
     */
    public void SignupProcess(final View v) {
        // The dialog is built with the row view's context rather than the application context held
        // in mContext.
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MaterialThemeDialog);

        builder.setTitle(R.string.title_confirm_signup);
        builder.setMessage(R.string.msg_confirm_signup);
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

    public void saveResponse(final View v) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("event_id", signup_event_id);
        // The id is captured now because another row's button can overwrite signup_event_id before
        // the reply arrives; the match below uses the id that was sent.
        final String eventId = signup_event_id;

        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_EVENT_PARTICIPATE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                // Only a reply with status "1" counts as success. The TLEventList held in lstd is
                // marked as signed and the rows are rebound from it.
                if (!hlp.responseSaved(output)) {
                    return;
                }
                // Every entry with that id is marked, so duplicate ids in the data all switch to
                // signed.
                for (TLEventList ev : lstd) {
                    if (eventId.equals(ev.evnt_id)) {
                        ev.signed = "1";
                    }
                }
                // Rebinding makes onBindViewHolder read the updated signed flag, which hides the
                // button and shows the label in that event's row.
                adapter.notifyDataSetChanged();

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
     * Swaps the reload panel back to the data container and starts a new fetch, which shows the
     * loader again.
     */
    public void reloadContent(View v) {
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);

        initServerData();
    }

    /**
     * Used by both failure paths of initServerData; tapping the panel it shows calls
     * reloadContent.
     */
    public void showReload() {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * showLoader and hideLoader are paired around each list request and both switch mainContainer,
     * so the status branch in processFinish decides its final visibility.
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
     * Binds TLEventList entries to rows of the list_view_events layout.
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
        public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {
            // A null entry skips all binding for that position.
            final TLEventList tic = items.get(i);
            if (tic != null) {
                customViewHolder.txtTitle.setText(tic.event_name);

                customViewHolder.txtEventDate.setText(tic.start_date+" to "+tic.end_date);
                customViewHolder.txtPostedBy.setText(tic.posted_by);
                customViewHolder.txtActivities.setText(tic.event_activity);

                Glide.with(mContext1).load(tic.image).centerCrop().into(customViewHolder.txtImage);


                // Only a signed value equal to "1", in any case, shows the label; any other value
                // shows the sign-up button.
                if(tic.signed.equalsIgnoreCase("1")){
                    customViewHolder.txtSignedUp.setVisibility(View.VISIBLE);
                    customViewHolder.btnSignup.setVisibility(View.GONE);
                }else{
                    customViewHolder.txtSignedUp.setVisibility(View.GONE);
                    customViewHolder.btnSignup.setVisibility(View.VISIBLE);
                }

                // The listener is set on every bind, so a recycled holder signs up for the event
                // it currently shows, captured as tic.
                customViewHolder.btnSignup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signup_event_id = tic.evnt_id;
                        // Passes on the row's root view; its context builds the dialog, and
                        // saveResponse receives it.
                        SignupProcess(customViewHolder.curr_view);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (null != items ? items.size() : 0);
        }

        /**
         * Holds one row's views; a tap on the row itself, outside the sign-up button, opens the
         * event's details.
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
                int position = getAdapterPosition();
                // The position indexes lstd, the same list the adapter holds. getAdapterPosition
                // can return NO_POSITION (-1) while a change is pending; such a click is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                TLEventList lst = lstd.get(position);

                // The intent is built from the application context and started through the
                // fragment; "E" marks the open-events list, while the posted list sends "P".
                Intent i = new Intent(mContext, ActivityEventDetails.class);
                i.putExtra("event_id", lst.evnt_id);
                i.putExtra("type", "E");
                startActivity(i);
            }
        }
    }
}
