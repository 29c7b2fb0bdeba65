/*
 * Shows a list of activity invitations fetched from the server, lets the user answer received
 * ones, and opens a venue in map navigation. onCreateView clears the list and calls
 * initServerData. That method posts device identifiers and passes a payload whose data_status is
 * "1" to renderData; on a parse or network failure it shows the reload panel instead. renderData
 * appends rows to lstd and installs a new ItemAdapter over that same list. A row's respond button
 * writes invite_id and reply_val into shared fields before respondInvite opens the dialog, and
 * saveResponse reads them, so the button handler must run first. Reply codes 1, 3 and 2 stand for
 * Yes, Maybe and No, and they also index the reply_status_box background array.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import android.widget.ListView;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.TLActivityInviteList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentInvite1 extends Fragment {

    /**
     * Application context, taken in onCreateView rather than the activity; the adapter, colour
     * lookups and Glide loads all use it.
     */
    public Context mContext;
    /**
     * Root view inflated in onCreateView. The loader, reload and container toggles all find their
     * children through it, so it must be set before any of them runs.
     */
    public View windows;
    private TLHelper hlp;
    /**
     * Background resources indexed directly by reply code, so code 2 picks the third entry. It is
     * filled in onCreateView and must exist before any row binds or a reply succeeds.
     */
    private TypedArray reply_status_box;
    private static final String TAG = FragmentInvite1.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    private TLStorage sto;
    /**
     * Invite being answered. A row's respond button writes it and saveResponse reads it; it stays
     * empty until a button is tapped.
     */
    String invite_id = "";
    /**
     * Latest "data" array from the server, read by renderData.
     */
    JSONArray jData;

    /**
     * Backing list for the adapter. The adapter holds this same reference, so item edits made in
     * saveResponse appear after notifyDataSetChanged.
     */
    ArrayList<TLActivityInviteList> lstd = new ArrayList<TLActivityInviteList>();
    /**
     * Dialog labels. A dialog index picks the label here and the reply code from res_array at the
     * same position.
     */
    final String[] reply_options = {"Yes", "Maybe", "No"};
    /**
     * Set once an empty data array arrives. After that initServerData returns without a request,
     * including when the reload panel is tapped.
     */
    boolean record_over = false;
    /* Dialogue Items Start */
    int pos;
    /**
     * Maps dialog index to reply code: index 0 (Yes) sends 1, index 1 (Maybe) sends 3, and index 2
     * (No) sends 2.
     */
    int[] res_array = { 1, 3, 2};
    /**
     * Holds the reply code (0 means none yet), not the dialog index. It is a single field shared
     * by every row, and it is seeded from a row's own reply_status each time that row's dialog opens.
     */
    int reply_val;
    /* Dialogue Items Ends */

    Parcelable state;

    /**
     * Panel that showReload makes visible; tapping it retries the fetch through reloadContent.
     */
    LinearLayout serverDataReload;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_invite, container, false);
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        this.serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        this.serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadContent(view);
            }
        });

        // Array to get the appropriate color box
        this.reply_status_box = getResources().obtainTypedArray(R.array.invite_reply_status);

        // renderData only appends, so clearing here keeps rows from an earlier view creation from
        // being shown twice.
        lstd.clear();
        initServerData();

        // Starts with no dialog choice and reply code 0, which respondInvite maps to no
        // preselected option.
        this.pos = -1;
        this.reply_val = 0;

        return windows;
    }


    /**
     * Posts device_id, a fixed device_type "A", type "C" and the stored reg_id. The whole request,
     * loader included, is skipped once record_over is set.
     */
    private void initServerData(){
        if(!record_over) {
            showLoader();
            HashMap<String, String> req_data = new HashMap<>();
            req_data.put("device_id", this.hlp.getDeviceID());
            req_data.put("device_type", "A");
            req_data.put("type", "C");
            req_data.put("reg_id", this.sto.getValueString("reg_id"));

            TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_INVITE_LIST, req_data,
                    new TLHTTPCallback() {

                        @Override
                        public void processFinish(String response) {
                            // The loader is hidden before parsing, so it goes away on both the
                            // success and the error path.
                            hideLoader();
                            // If data_status == 1
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // Any data_status other than "1" leaves the list untouched, with
                                // no error view shown. A missing key throws and shows the reload view.
                                if (jObj.getString("data_status").equalsIgnoreCase("1")) {
                                    jData = jObj.getJSONArray("data");
                                    renderData();
                                }

                            } catch (JSONException e) {
                                Log.e("Response", response);
                                e.printStackTrace();
                                // A malformed body, a missing key, or a bad element thrown from
                                // renderData all swap the list container for the reload panel.
                                showReload();
                            }

                        }

                        @Override
                        public void processFailed(int responseCode, String output) {
                            Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                            // On an HTTP failure the reload panel also replaces the list.
                            hideLoader();
                            showReload();
                        }

                    });

            // Now start the request
            requestHttp.execute();
        }
    }

    /**
     * Wraps every object in jData as a TLActivityInviteList, appends it to lstd, then builds a new
     * adapter over the whole list, so rows from earlier calls remain. An empty array sets
     * record_over, which stops later fetches, but an adapter is still installed. A bad element
     * throws JSONException to the caller; rows added before it stay in lstd, but no adapter is
     * set.
     */
    public void renderData() throws JSONException {
        int datasize = jData.length();
        if(datasize==0)
            record_over = true;
        for (int i = 0; i < datasize; i++) {
            JSONObject jo = jData.getJSONObject(i);
            TLActivityInviteList ral = new TLActivityInviteList(jo);
            lstd.add(ral);
        }

        this.adapter = new ItemAdapter(this.mContext, this.lstd);
        this.mRecyclerView.setAdapter(adapter);
    }

    /**
     * Builds and shows the single-choice reply dialog and returns it. res_val inverts res_array:
     * reply_val 0 preselects nothing (-1), 1 preselects Yes, 3 Maybe and 2 No. A reply_val outside
     * 0 to 3 throws ArrayIndexOutOfBoundsException. Because pos is reset to -1 on each opening, a
     * preselected option is not sent by itself; the user must tap an option before OK posts
     * anything.
     */
    public AlertDialog respondInvite(final View v, final TextView response){
        final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MaterialThemeDialog);
        builder.setTitle("Respond Invitation");
        this.pos = -1;
        Integer[] res_val = {-1, 0, 2, 1};
        builder.setSingleChoiceItems(this.reply_options, res_val[this.reply_val], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                pos = arg1;
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Nothing to send until an option has been chosen
                if (pos >= 0) {
                    saveResponse(pos, response);
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        // The list view is read after create so its divider can be styled before the dialog is
        // shown.
        ListView listView = alertDialog.getListView();
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this.mContext, R.color.border_grey))); // set color
        listView.setDividerHeight(2); // set height

        alertDialog.show();
        return alertDialog;

    }

    /**
     * Posts the chosen reply for the invite held in invite_id; res_pos must be 0 to 2. Example:
     * res_pos 1 sends reply "3". On success it sets the label to "Maybe" and the background to
     * reply_status_box entry 3.
     */
    public void saveResponse(final int res_pos, final TextView response){
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", this.hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", this.sto.getValueString("reg_id"));
        params.put("invite_id", this.invite_id);
        params.put("reply", String.valueOf(this.res_array[res_pos]));
        // Copied now because invite_id is shared, and another row's button can overwrite it before
        // the response comes back.
        final String replied_id = this.invite_id;

        this.hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_INVITE_RSVP, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                // The body is not inspected; any finished request counts as success and updates
                // the label, the list and reply_val.
                Log.e("Output", output);
                reply_val =  res_array[res_pos];
                response.setText(reply_options[res_pos]);
                response.setBackgroundResource(reply_status_box.getResourceId(res_array[res_pos], 0));
                // Each list item with the replied id gets the new code and text, so a later rebind
                // of that row shows the new status instead of the old one.
                for (TLActivityInviteList item : lstd) {
                    if (item.invite_id.equals(replied_id)) {
                        item.reply_status = String.valueOf(res_array[res_pos]);
                        item.reply_text = reply_options[res_pos];
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                hlp.hideLoader();
                hlp.showToast("Your Response has been sent Successfully");
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // On failure the label, the list and reply_val stay unchanged; only the loader is
                // dismissed and the error logged.
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }

        });
        // Now start the request
        requestHttp.execute();
    }

    /**
     * Restores the list container, then refetches. If record_over is already true, nothing is
     * requested and the container is left visible as it was.
     */
    public void reloadContent(View v){
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }

    /**
     * Hides the list container and shows the retry panel in its place.
     */
    public void showReload(){
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);

    }
    /**
     * Swaps the loading indicator back out for the main content.
     */
    private void hideLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the main content while a list request is in flight.
     */
    private void showLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Reports only whether the GPS provider is switched on, not whether a location fix exists.
     */
    public boolean isGPSAvailable(){
        final LocationManager manager = (LocationManager) this.mContext.getSystemService( Context.LOCATION_SERVICE );
        if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
        {
            return true;
        }
        return false;
    }

    /**
     * Opens the system location-source settings screen.
     */
    public void enableGPS(View v){
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Binds lstd rows. Received invitations (type "in", any case) show who invited and the reply
     * status; all other types show a nested list of invitees with their replies.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder>
    {
        /**
         * The same list object as the fragment's lstd, passed in by renderData.
         */
        private ArrayList<TLActivityInviteList> items;
        private Context mContext1;

        public ItemAdapter(Context context, ArrayList<TLActivityInviteList> items)
        {
            this.items = items;
            this.mContext1 = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_acivity_invites, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder customViewHolder, int i)
        {
            final TLActivityInviteList tic = items.get(i);
            JSONArray jarr = null;
            if(tic != null){
                if(tic.type.equalsIgnoreCase("in")){
                    customViewHolder.txtTitle.setText("Invitation received for " + tic.activity_name);
                    customViewHolder.txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.greenBtn));
                    customViewHolder.respondLayout.setVisibility(View.VISIBLE);
                    customViewHolder.layout_content_invitee.setVisibility(View.GONE);
                    customViewHolder.layout_invitee_label.setVisibility(View.GONE);
                    customViewHolder.layout_invited_by.setVisibility(View.VISIBLE);
                    customViewHolder.txtReplyStatus.setText(tic.reply_text);
                    // reply_status is parsed as an int and used as the array index; a non-numeric
                    // value throws NumberFormatException.
                    customViewHolder.txtReplyStatus.setBackgroundResource(reply_status_box.getResourceId(Integer.parseInt(tic.reply_status), 0));
                    customViewHolder.txtInvitedBy.setText(tic.invited_by);
                }
                else{
                    customViewHolder.respondLayout.setVisibility(View.GONE);
                    customViewHolder.layout_invited_by.setVisibility(View.GONE);
                    customViewHolder.layout_invitee_label.setVisibility(View.VISIBLE);
                    customViewHolder.layout_content_invitee.setVisibility(View.VISIBLE);
                    customViewHolder.txtTitle.setText("Invitation sent for "+ tic.activity_name);
                    customViewHolder.txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.txtBlue));


                    // Invitee rows are collected in a new vertical container, which is then added
                    // to the row as a single child.
                    LinearLayout temp_view = new LinearLayout(mContext);
                    temp_view.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) ;
                    temp_view.setLayoutParams(linLayoutParam);

                    // If allys does not parse as a JSON array, jarr stays null and the loop below
                    // adds no rows.
                    try {
                        jarr = new JSONArray(tic.allys);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for( int k = 0; jarr != null && k < jarr.length(); k ++){
                        View content_invitees = LayoutInflater.from(getActivity()).inflate(R.layout.activity_invitees_list, customViewHolder.layout_content_invitee, false);
                        // Any missing key makes this invitee's row be skipped before it is added;
                        // other invitees are unaffected.
                        try {
                            JSONObject row = jarr.getJSONObject(k);
                            TextView txtReply = (TextView) content_invitees.findViewById(R.id.allyReplyStatus);
                            TextView txtName = (TextView) content_invitees.findViewById(R.id.txtAllyName);
                            txtName.setText(row.getString("ally_name") + ": ");
                            txtReply.setText(row.getString("reply_text"));
                            // The invitee's own reply_status picks its background the same way as
                            // the row's status, so the same numeric rule applies.
                            txtReply.setBackgroundResource(reply_status_box.getResourceId(Integer.parseInt(row.getString("reply_status")), 0));
                            Glide.with(mContext1)
                                    .load(row.getString("image"))
                                    .centerCrop()
                                    .into((ImageView) content_invitees.findViewById(R.id.allyImage));
                            temp_view.addView(content_invitees);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // A recycled holder still holds the previous row's invitees, so they are
                    // removed before the new container goes in.
                    customViewHolder.layout_content_invitee.removeAllViews();
                    customViewHolder.layout_content_invitee.addView(temp_view);

                }


                // Date and time are joined with " - " as given; no formatting is applied.
                customViewHolder.txtDate.setText(tic.activity_date + " - "+ tic.activity_time);

                customViewHolder.txtVenue.setText(tic.venue);
                Glide.with(mContext1)
                        .load(tic.act_image)
                        .centerCrop()
                        .into(customViewHolder.txtImage);

                // The handler captures this row's item and holder, so the dialog writes its result
                // into this row's status label.
                customViewHolder.btnResponse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invite_id = tic.invite_id;
                        // Seeds the shared reply_val from this row's own status. Sent invitations
                        // never seed it.
                        if(tic.type.equalsIgnoreCase("in")){
                            reply_val = Integer.parseInt(tic.reply_status);
                        }
                        respondInvite(v, customViewHolder.txtReplyStatus);
                    }
                });

                customViewHolder.txtVenue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Shows the GPS dialog when the GPS provider is off or the venue has no
                        // latitude. Otherwise it starts navigation to venue_lat,venue_long.
                        if(!isGPSAvailable() || tic.venue_lat.equalsIgnoreCase("") || tic.venue_lat.isEmpty()){
                            GPSAlert(v);
                        }
                        else{
                            String map_url = "google.navigation:q=" + tic.venue_lat+ "," + tic.venue_long + "&z=12" ;
                            Uri gmmIntentUri = Uri.parse(map_url);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            // Restricting the intent to the Google Maps package makes
                            // startActivity target that app alone.
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);
                        }


                    }
                });

                customViewHolder.txtViewMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reuses the venue handler, so both views share one GPS check and one
                        // navigation path.
                        customViewHolder.txtVenue.performClick();
                    }
                });

            }


        }


        /**
         * Dialog offering to open the location settings; either button closes it.
         */
        public void GPSAlert(final View v){
            final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MaterialThemeDialog);
            builder.setTitle("GPS Settings");
            builder.setMessage("Your GPS seems to be disabled, please enable it to view the Venue Route?");
            builder.setPositiveButton("GPS Setting", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        @Override
        public int getItemCount()
        {
            // A null list counts as zero rows.
            return (null != items ? items.size() : 0);
        }

        /**
         * Looks up each row's views once, when the holder is created, so binding only fills in
         * their content.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder
        {
            private TextView txtType;
            private TextView txtTitle;
            private ImageView txtImage;
            private TextView txtInvitedBy;
            private TextView txtDate;
            private TextView txtReplyStatus;
            private TextView txtVenue;
            private TextView txtViewMap;
            private LinearLayout layout_content_invitee;
            private LinearLayout respondLayout;
            private LinearLayout layout_invitee_label;
            private LinearLayout layout_invited_by;
            private Button btnResponse;

            public CustomViewHolder(View view)
            {
                super(view);
                this.txtImage = (ImageView) view.findViewById(R.id.txtImage);
                this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                this.txtType = (TextView) view.findViewById(R.id.txtActivityType);
                this.txtDate = (TextView) view.findViewById(R.id.txtDate);
                this.txtReplyStatus = (TextView) view.findViewById(R.id.txtReplyStatus);
                this.txtVenue = (TextView) view.findViewById(R.id.txtVenue);
                this.txtInvitedBy = (TextView) view.findViewById(R.id.txtInvitedBy);
                this.txtViewMap = (TextView) view.findViewById(R.id.txtViewMap);
                this.layout_content_invitee = (LinearLayout) view.findViewById(R.id.layout_content_invitee);
                this.respondLayout = (LinearLayout) view.findViewById(R.id.respondLayout);
                this.layout_invitee_label = (LinearLayout) view.findViewById(R.id.layout_invitee_label);
                this.layout_invited_by = (LinearLayout) view.findViewById(R.id.layout_invited_by);
                this.btnResponse = (Button) view.findViewById(R.id.btnResponse);
            }
        }
    }

}
