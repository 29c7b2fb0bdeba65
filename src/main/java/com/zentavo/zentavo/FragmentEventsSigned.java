/*
 * Loads the events this device has signed up for and shows them as a tappable list, switching
 * between loader, content, no-data and reload panels. onCreateView sets up the shared helper,
 * storage, root view and list, then starts the fetch. The request callback parses the reply, and
 * renderData turns it into rows through the inner adapter. Tapping a row opens the event details
 * screen. A separate confirm-then-post path, SignupProcess followed by saveResponse, records
 * participation and swaps the signed-up marker and button inside the view it was given.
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

public class FragmentEventsSigned extends Fragment {

    private static final String TAG = FragmentEventsSigned.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    public Context mContext;
    /**
     * Root of the inflated layout. Every visibility helper finds its panels through it, so
     * onCreateView must assign it before any of them runs.
     */
    public View windows;
    private TLHelper hlp;
    private TLStorage sto;
    /**
     * Every adapter built here wraps this same list instance, so the row click handler reading
     * lstd and the adapter reading items see the same entries.
     */
    ArrayList<TLEventList> lstd;
    LinearLayout serverDataReload;
    /**
     * Holds the last successful "data" array; renderData reads it, so it has to be assigned first.
     */
    JSONArray jData;
    /**
     * saveResponse sends this value unchanged as event_id.
     */
    String signup_event_id = "";
    Parcelable state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context outlives the activity. It backs the helper, storage, layout
        // manager, adapter and Glide loads here.
        mContext = this.getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_events, container, false);
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadContent(v);
            }
        });

        // Created before the fetch starts so that renderData always has a list to clear and fill.
        lstd = new ArrayList<TLEventList>();

        initServerData();

        return windows;
    }

    /**
     * Shows the loader, posts the device and registration identifiers, and on reply chooses
     * between content, no-data and reload panels.
     */
    private void initServerData() {
        showLoader();
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        // These request codes are sent exactly as written.
        req_data.put("type", "C");
        req_data.put("reg_id", sto.getValueString("reg_id"));

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_EVENTS_SIGNED, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                // hideLoader makes mainContainer visible first, and the branches below then set
                // the final state. Calling it after them would undo the no-data branch's hiding of
                // mainContainer.
                hideLoader();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing status key makes getString throw, which lands in the catch below.
                    // Any status other than "1", compared ignoring case, shows the no-data panel.
                    if(jObj.getString("status").equalsIgnoreCase("1")) {
                        jData = jObj.getJSONArray("data");
                        renderData();
                        windows.findViewById(R.id.nodata_layout).setVisibility(View.GONE);
                        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
                    } else {
                        windows.findViewById(R.id.nodata_layout).setVisibility(View.VISIBLE);
                        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // Reached on unparseable text, a missing key, or a malformed entry thrown from
                    // renderData. The raw response is logged and the reload panel is offered.
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                    showReload();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // Transport or HTTP failure: no content change, only the reload panel.
                Log.e("Response Failed",Integer.toString(responseCode)+" - "+output );
                hideLoader();
                showReload();
            }
        });
        requestHttp.execute();
    }

    public void renderData() throws JSONException {
        // renderData clears lstd first, so a second successful load replaces the first set.
        lstd.clear();
        // Each array entry becomes one row, so a "data" array of three objects yields three
        // TLEventList items in the same order.
        int datasize = jData.length();
        for (int i = 0; i < datasize; i++) {
            JSONObject jo = jData.getJSONObject(i);
            TLEventList ral = new TLEventList(jo);
            lstd.add(ral);
        }

        // A fresh adapter is set on each load instead of notifying the old one of changes.
        adapter = new ItemAdapter(mContext, lstd);
        mRecyclerView.setAdapter(adapter);
    }


    /**
     * Binds TLEventList entries to list_view_events rows. It only reads the list and never
     * modifies it.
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
            private LinearLayout layoutSignup;
            public View curr_view;

            public CustomViewHolder(View view) {
                super(view);
                view.setClickable(true);
                view.setOnClickListener(this);
                this.txtImage = (ImageView) view.findViewById(R.id.txtImage);
                this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                this.txtPostedBy = (TextView) view.findViewById(R.id.txtPostedBy);
                this.txtActivities = (TextView) view.findViewById(R.id.txtActivities);
                this.txtSignedUp = (TextView) view.findViewById(R.id.txtSignedUp);
                this.txtEventDate= (TextView) view.findViewById(R.id.txtEventDate);
                this.btnSignup= (Button) view.findViewById(R.id.btnSignup);
                this.layoutSignup= (LinearLayout) view.findViewById(R.id.layoutSignup);
                this.curr_view = view;
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current index in the adapter, which indexes
                // lstd because the adapter wraps that list.
                int position = getAdapterPosition();
                TLEventList lst = lstd.get(position);
                Intent i = new Intent(mContext, ActivityEventDetails.class);
                i.putExtra("event_id",lst.evnt_id);
                // The details screen receives the event id plus this type code as extras.
                i.putExtra("type","S");
                // Fragment.startActivity launches through the host activity, so the application
                // context used to build the Intent needs no new-task flag.
                startActivity(i);
            }
        }

        public ItemAdapter(Context context, ArrayList<TLEventList> items) {
            this.items = items;
            mContext1 = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // Inflating against the parent, without attaching, keeps the row layout's own width
            // and height settings.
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
                // Joins the dates around a literal separator, so a start of "A" and an end of "B"
                // display as "A to B".
                customViewHolder.txtEventDate.setText(tic.start_date+" to " + tic.end_date);
                customViewHolder.txtPostedBy.setText(tic.posted_by);
                customViewHolder.txtActivities.setText(tic.event_activity);
                // Glide scales the image to fill the ImageView and crops the overflow.
                Glide.with(mContext1).load(tic.image).centerCrop().into(customViewHolder.txtImage);

                // The signup area is hidden on every row of this signed-up list.
                customViewHolder.layoutSignup.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A null list is reported as zero rows rather than throwing.
            return (null != items ? items.size() : 0);
        }

    }


    public void SignupProcess(final View v) {
        // The dialog is built from the tapped view's context because a dialog window needs an
        // activity context, not the application one kept in mContext.
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MaterialThemeDialog);
        builder.setTitle("Confirm Sign up");
        builder.setMessage("Are you sure to participate in this Event");
        builder.setPositiveButton("Yes",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Only the Yes button leads to the network call; No just dismisses the dialog.
                    saveResponse(v);
                }
            });
        builder.setNegativeButton("No",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Posts a participation request for signup_event_id and updates the given view when the
     * request finishes.
     */
    public void saveResponse(final View v) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id",hlp.getDeviceID());
        params.put("device_type","A");
        params.put("reg_id",sto.getValueString("reg_id"));
        params.put("event_id",signup_event_id);

        // A blocking loader from the helper, separate from the fragment's own loaderContainer
        // panel.
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_EVENT_PARTICIPATE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output",output);
                hlp.hideLoader();
                // v must contain txtSignedUp and btnSignup. When the request finishes, these two
                // swap visibility without the reply body being inspected.
                v.findViewById(R.id.txtSignedUp).setVisibility(View.VISIBLE);
                v.findViewById(R.id.btnSignup).setVisibility(View.GONE);
                hlp.showToast("Your Response has been Saved Successfully");
            }
            @Override
            public void processFailed(int responseCode, String output) {
                // On failure the loader is dismissed and the view is left as it was, so the button
                // stays available for another try.
                hlp.hideLoader();
                Log.e("Response Failed",Integer.toString(responseCode)+" - "+output );
            }
        });
        requestHttp.execute();
    }



    /**
     * Puts the content container back and fetches again; a successful load replaces the earlier
     * rows.
     */
    public void reloadContent(View v) {
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }

    /**
     * Hides the data container in favour of the tappable reload panel, whose click leads to
     * reloadContent.
     */
    public void showReload() {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Always makes mainContainer visible; callers that want the no-data state must hide it again
     * afterwards.
     */
    private void hideLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the content behind the loader panel for the duration of a fetch.
     */
    private void showLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
}
