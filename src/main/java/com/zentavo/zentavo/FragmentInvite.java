/*
 * Shows the user's activity invitations in a list, lets them reply to invitations they received,
 * and shows how invitees replied to invitations they sent. onCreateView builds the views and
 * fetches the list behind a loader. The JSON "data" array is stored in jData, renderData turns it
 * into lstd, and ItemAdapter, which holds that same list, draws each row. An NCOUNT broadcast
 * fetches the list again without the loader and refreshes the adapter in place. Tapping a row's
 * respond button stores that invite's id and reply status in fields that respondInvite and
 * saveResponse then read, so the dialog and the save act on the invite tapped last.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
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
 * Needs an attached activity: onCreateView and onDestroyView call getActivity() to register and
 * unregister the receiver, and the map and settings taps call startActivity.
 */
public class FragmentInvite extends Fragment {
    private static final String TAG = FragmentInvite.class.getSimpleName();
    private TLHelper hlp;
    private TLStorage sto;
    private RecyclerView mRecyclerView;
    /**
     * Id of the invite whose respond button was tapped last. It is empty until a button is tapped.
     * saveResponse sends it, and when the reply comes back it matches rows in lstd against it.
     */
    String invite_id = "";
    RelativeLayout nodataContainer;
    /**
     * Rows of the current list. renderData passes this same instance to ItemAdapter, so refilling
     * it in place and notifying the adapter is enough to show new rows.
     */
    ArrayList<TLActivityInviteList> lstd = new ArrayList<TLActivityInviteList>();
    /**
     * The last "data" array taken from a server response with data_status "1". renderData reads
     * it.
     */
    JSONArray jData;
    public View windows;
    private ItemAdapter adapter;
    public Context mContext;
    /**
     * Labels for the reply dialog. An index into this array is the pos that also indexes
     * res_array, for example 1 is "Maybe", which sends status 3.
     */
    final String[] reply_options = {"Yes","Maybe","No"};
    /**
     * Index into reply_options picked in the reply dialog: the item the dialog opens checked, or
     * the one clicked. saveResponse uses it as an index into res_array.
     */
    int pos;
    /**
     * Reply status shown as checked in the next reply dialog, loaded from the tapped invite. 0
     * means not answered yet, and the dialog opens with nothing checked.
     */
    int reply_val;
    // reply status sent for each entry of reply_options
    int[] res_array = {1,3,2};
    /**
     * The same object is passed to registerReceiver in onCreateView and to unregisterReceiver in
     * onDestroyView.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Badge backgrounds indexed by reply status. getResourceId(status, 0) returns 0 when a slot
     * holds no resource. Both row binding and saveResponse look badges up here.
     */
    private TypedArray reply_status_box;


    /**
     * Retry panel. showReload puts it in place of serverDataContainer, and a tap on it calls
     * reloadContent.
     */
    LinearLayout serverDataReload;
    Parcelable state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The application context, not the activity, backs the helpers, the layout manager, the
        // colour lookups and the Glide loads. Dialogs use the clicked view's context instead.
        mContext = getActivity().getApplicationContext();
        // Inflate the layout for this fragment
        windows = inflater.inflate(R.layout.fragment_invite, container, false);
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);
        mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
        // A RecyclerView lays out nothing until it has a layout manager. This one gives a vertical
        // linear list.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));


        serverDataReload = (LinearLayout)windows.findViewById(R.id.serverDataReload);
        nodataContainer = (RelativeLayout)windows.findViewById(R.id.nodataContainer);
        serverDataReload.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        reloadContent(v);
                    }
                });

        // Must be loaded before any row is bound or any reply is saved, because both look up badge
        // drawables in it by reply status.
        reply_status_box = getResources().obtainTypedArray(R.array.invite_reply_status);

        // First fetch, shown behind the loader. It sends nothing once record_over is set.
        initServerData();
        // -1 means no choice is picked yet. Status 0 means unanswered, which res_val maps to -1 so
        // the dialog opens with nothing checked.
        pos = -1;
        reply_val = 0;
        // Any NCOUNT broadcast refreshes the list in place with no loader. If the first load has
        // not set an adapter yet, the refresh creates one.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initServerDataNew();
            }
        };
        // Registered against the activity here and unregistered in onDestroyView. The two calls
        // must stay paired so the receiver does not outlive the fragment's view.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        return windows;
    }

    @Override
    public void onDestroyView() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // call relies on onCreateView having run its registerReceiver.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * Full fetch with the loader and error panels. After an empty data array sets record_over it
     * does nothing, so a later retry through reloadContent sends no request.
     */
    private void initServerData(){
        if(!record_over){
            showLoader();
            // Same request fields as initServerDataNew: the device id, a fixed device type and
            // list type, and the stored registration id.
            HashMap<String, String> req_data = new HashMap<String, String>();
            req_data.put("device_id",hlp.getDeviceID());
            req_data.put("device_type","A");
            req_data.put("type","C");
            req_data.put("reg_id", sto.getValueString("reg_id"));

            TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_INVITE_LIST,req_data,new TLHTTPCallback(){
                @Override
                public void processFinish(String output){
                    // The loader is hidden before parsing, so it goes away on every outcome,
                    // including a parse error.
                    hideLoader();
                    try {
                        JSONObject jObj = new JSONObject(output);

                        // Only a data_status of "1", in any case, counts as data. Any other value
                        // shows the empty-state panel. A missing data_status makes getString
                        // throw, which ends in the catch.
                        if(jObj.getString("data_status").equalsIgnoreCase("1")){
                            jData = jObj.getJSONArray("data");
                            // renderData can also throw, for example on an entry that is not a
                            // JSON object, and that too leads to the retry panel.
                            renderData("new");
                            nodataContainer.setVisibility(View.GONE);
                        }
                        else{
                            nodataContainer.setVisibility(View.VISIBLE);
                        }


                    } catch (JSONException e) {
                        Log.e("Response",output);
                        e.printStackTrace();
                        // A parse failure offers the same retry panel as an HTTP failure.
                        showReload();

                    }

                }
                @Override
                public void processFailed(int responseCode,String output){
                    Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                    hideLoader();
                    showReload();
                }
            });
            requestHttp.execute();
        }

    }

    /**
     * Silent refresh used by the broadcast receiver. It shows no loader and no retry panel and
     * leaves the empty-state panel alone. Unlike initServerData it ignores record_over. A failed
     * request, a parse error or a data_status other than "1" leaves the current list as it is.
     */
    private void initServerDataNew(){
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id",hlp.getDeviceID());
        req_data.put("device_type","A");
        req_data.put("type","C");
        req_data.put("reg_id", sto.getValueString("reg_id"));

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_INVITE_LIST,req_data,new TLHTTPCallback(){
            @Override
            public void processFinish(String output){
                try {
                    JSONObject jObj = new JSONObject(output);

                    if(jObj.getString("data_status").equalsIgnoreCase("1")){
                        jData = jObj.getJSONArray("data");
                        renderData("update");
                    }

                } catch (JSONException e) {
                    Log.e("Response",output);
                    e.printStackTrace();
                }

            }
            @Override
            public void processFailed(int responseCode,String output){
            }
        });
        requestHttp.execute();
    }
    /**
     * Set by renderData when the server returns an empty data array, and never reset in this
     * class. Only initServerData checks it.
     */
    boolean record_over = false;

    /**
     * Rebuilds lstd from jData, one TLActivityInviteList per JSON object, in server order. With
     * "new" it always installs a fresh adapter; with "update" it notifies the existing one. An
     * entry that is not an object throws JSONException to the caller after lstd has already been
     * cleared.
     */
    public void renderData(String type)throws JSONException{

        lstd.clear();

        if(type.equalsIgnoreCase("update"))
            lstd.clear();
        // An empty array still clears lstd and installs or refreshes the adapter, so no stale rows
        // stay on screen.
        int datasize = jData.length();
        if(datasize == 0)
            this.record_over = true;
        for (int i = 0; i < datasize; i++) {
            JSONObject jo = jData.getJSONObject(i);
            TLActivityInviteList ral = new TLActivityInviteList(jo);
            lstd.add(ral);
        }
        if(type.equalsIgnoreCase("update") && adapter != null){
            // Reuses the adapter from an earlier render; without one, the else branch below
            // creates it.
            adapter.notifyDataSetChanged();
        }else{
            // Sets the adapter of the RecyclerView
            adapter = new ItemAdapter(mContext, lstd);
            mRecyclerView.setAdapter(adapter);
        }


    }

    /**
     * Builds and shows the single-choice reply dialog and also returns it. res_val turns the
     * stored reply status into a dialog position: status 3 checks index 1 ("Maybe"), status 2
     * checks index 2 ("No"), and status 0 gives -1, which checks nothing. The response view goes
     * on to saveResponse so its badge changes after the save.
     */
    public AlertDialog respondInvite(View v,final TextView response){
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(),R.style.MaterialThemeDialog);
        builder.setTitle("Respond Invitation");
        // maps a reply status to its position in reply_options
        final Integer[] res_val = {-1,0,2,1};
        // pos starts at the current reply, so pressing OK without touching the list sends that
        // reply again. With no earlier reply it stays -1 and OK sends nothing.
        pos = res_val[reply_val];

        builder.setSingleChoiceItems(reply_options, res_val[reply_val], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // arg1 is the index of the tapped item in reply_options.
                pos = arg1;

            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // -1: no reply was picked, so nothing is sent.
                if (pos >= 0)
                    saveResponse(pos, response);
                // Both buttons close the dialog, but only OK can send a reply.
                dialog.cancel();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        AlertDialog alertDialog = builder.create();
        // Styled between create and show, with a 2-pixel border_grey divider between the three
        // choices.
        final ListView listView = alertDialog.getListView();
        Drawable sd = new ColorDrawable(ContextCompat.getColor(mContext,R.color.border_grey));
        listView.setDivider(sd);
        listView.setDividerHeight(2);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Sends the chosen reply for invite_id. res_pos indexes both reply_options and res_array: for
     * example, res_pos 2 sends reply "2", shows "No" and uses badge slot 2. processFinish treats
     * any output it receives as success.
     */
    public void saveResponse(final int res_pos,final TextView response){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id",sto.getValueString("reg_id"));
        params.put("invite_id",invite_id);
        params.put("reply",String.valueOf(res_array[res_pos]));
        // The helper's loader covers the request, and both callbacks hide it again.
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_INVITE_RSVP, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output",output);
                // Keeps the invite's own reply in step, so reopening its dialog checks the reply
                // that was just sent.
                for (TLActivityInviteList row : lstd) {
                    if (row.invite_id.equals(invite_id)) {
                        row.reply_status = String.valueOf(res_array[res_pos]);
                        row.reply_text = reply_options[res_pos];
                    }
                }
                response.setText(reply_options[res_pos]);
                // The badge is picked by reply status, not by dialog position, which is the same
                // lookup row binding uses.
                response.setBackgroundResource(reply_status_box.getResourceId(res_array[res_pos],0));
                hlp.hideLoader();
                hlp.showToast("Your Response has been sent Successfully");

            }

            @Override
            public void processFailed(int responseCode,String output){
                // On failure the list entry and the badge keep their old reply, and only the
                // loader is closed.
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });
        requestHttp.execute();
    }
    /**
     * Click handler of the retry panel. It swaps the panel back for the data container and runs
     * the full fetch again. v is not read.
     */
    public void reloadContent(View v){
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }

    /**
     * Reached after a failed or unreadable first fetch.
     */
    public void showReload(){
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);

    }

    /**
     * showLoader and hideLoader swap loaderContainer and mainContainer, so one of the two is
     * visible after each call.
     */
    private void hideLoader(){
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader(){
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);

    }

    /******************************* RecyclerView  Adapter ************************************************************/

    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder>{

        /**
         * The same list object as the fragment's lstd. The adapter keeps a reference rather than a
         * copy, so notifyDataSetChanged after renderData shows the refilled rows.
         */
        private ArrayList<TLActivityInviteList> items;
        /**
         * Shadows the fragment's mContext, which is why code in this class writes
         * FragmentInvite.this.mContext for the fragment's field. Both hold the application context
         * here.
         */
        private Context mContext;

        public ItemAdapter(Context context,ArrayList<TLActivityInviteList> items) {
            this.items = items;
            this.mContext = context;
        }
        /**
         * Looks up the row's views once per holder. Holders are reused across rows, so
         * onBindViewHolder sets the visibility of each section that differs between received and
         * sent invites.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder {
            private ImageView txtImage;
            private TextView txtTitle;
            private TextView txtType;
            private TextView txtDate;
            private TextView txtReplyStatus;
            private TextView txtVenue;
            private TextView txtInvitedBy;
            private TextView txtViewMap;
            private LinearLayout layout_content_invitee;
            private LinearLayout respondLayout;
            private LinearLayout layout_invitee_label;
            private LinearLayout layout_invited_by;
            private Button btnResponse;

            public CustomViewHolder(View view) {
                super(view);
                this.txtImage = (ImageView) view.findViewById(R.id.txtImage);
                this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                this.txtType = (TextView)view.findViewById(R.id.txtActivityType);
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

        @Override
        public ItemAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated against the list without attaching, so the item root's layout params apply.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_view_acivity_invites,viewGroup,false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ItemAdapter.CustomViewHolder customViewHolder, int i) {
            final TLActivityInviteList tic = items.get(i);
            JSONArray jarr = null;
            // A null entry leaves the holder showing whatever it was last bound to.
            if(tic != null){
                // A type of "in", in any case, marks an invitation received: the respond controls
                // and the inviter are shown and the invitee list is hidden. Any other type is
                // drawn as a sent invitation.
                if(tic.type.equalsIgnoreCase("in")){
                    customViewHolder.txtTitle.setText("Invitation received for "+tic.activity_name);
                    customViewHolder.txtTitle.setTextColor(ContextCompat.getColor(FragmentInvite.this.mContext,R.color.greenBtn));
                    customViewHolder.respondLayout.setVisibility(View.VISIBLE);
                    customViewHolder.layout_content_invitee.setVisibility(View.GONE);
                    customViewHolder.layout_invitee_label.setVisibility(View.GONE);
                    customViewHolder.layout_invited_by.setVisibility(View.VISIBLE);
                    customViewHolder.txtReplyStatus.setText(tic.reply_text);

                    // reply_status must parse as an integer, because it indexes reply_status_box
                    // the same way saveResponse does.
                    customViewHolder.txtReplyStatus.setBackgroundResource(reply_status_box.getResourceId(Integer.parseInt(tic.reply_status),0));

                    customViewHolder.txtInvitedBy.setText(tic.invited_by);
                }else{

                    customViewHolder.respondLayout.setVisibility(View.GONE);
                    customViewHolder.layout_invited_by.setVisibility(View.GONE);
                    customViewHolder.layout_invitee_label.setVisibility(View.VISIBLE);
                    customViewHolder.layout_content_invitee.setVisibility(View.VISIBLE);
                    customViewHolder.txtTitle.setText("Invitation sent for "+tic.activity_name);
                    customViewHolder.txtTitle.setTextColor(ContextCompat.getColor(FragmentInvite.this.mContext,R.color.txtBlue));
                    // A fresh vertical container for this row's invitee entries. It replaces
                    // whatever the holder showed there before.
                    LinearLayout temp_view = new LinearLayout(FragmentInvite.this.mContext);
                    temp_view.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    temp_view.setLayoutParams(linLayoutParam);

                    try {
                        // allys is parsed as a JSON array of invitees. If parsing fails, jarr
                        // stays null and the loop adds no entries.
                        jarr = new JSONArray(tic.allys);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    for (int k = 0; jarr != null && k < jarr.length(); k ++) {
                        // Inflated with layout_content_invitee as the parent only to get matching
                        // layout params, then added to temp_view instead.
                        View content_invitees = LayoutInflater.from(FragmentInvite.this.getActivity()).inflate(R.layout.activity_invitees_list, customViewHolder.layout_content_invitee,false);
                        JSONObject row_obj = null;

                        try {
                            // Each entry needs ally_name, reply_text, reply_status and image. If
                            // any is missing, the catch skips the whole entry, because addView
                            // runs last.
                            row_obj = jarr.getJSONObject(k);

                            final TextView txtReply = (TextView) content_invitees.findViewById(R.id.allyReplyStatus);
                            ((TextView) content_invitees.findViewById(R.id.txtAllyName)).setText(row_obj.getString("ally_name")+": ");
                            txtReply.setText(row_obj.getString("reply_text"));

                            txtReply.setBackgroundResource(reply_status_box.getResourceId(Integer.parseInt(row_obj.getString("reply_status")),0));

                            Glide.with(mContext)
                                    .load(row_obj.getString("image"))
                                    .centerCrop()
                                    .into(((ImageView) content_invitees.findViewById(R.id.allyImage)));
                            temp_view.addView(content_invitees);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Clearing first stops invitee lists from piling up each time the holder is
                    // rebound.
                    customViewHolder.layout_content_invitee.removeAllViews();
                    customViewHolder.layout_content_invitee.addView(temp_view);

                }

                customViewHolder.txtDate.setText(tic.activity_date+" - "+tic.activity_time);
                customViewHolder.txtVenue.setText(tic.venue);

                // Glide gets the application context, so this load follows the application's
                // lifecycle rather than this fragment's.
                Glide.with(mContext)
                    .load(tic.act_image)
                    .animate(R.anim.noanimation)
                    .centerCrop()
                    .into(customViewHolder.txtImage);

                // Listeners are set again on every bind so they capture this row's tic and holder,
                // not those of the row the holder showed before.
                customViewHolder.btnResponse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // saveResponse sends this id and uses it to find the row to update.
                        invite_id = tic.invite_id;

                        // Each invitation's dialog opens with that invitation's own reply.
                        if(tic.type.equalsIgnoreCase("in")){
                            reply_val = Integer.parseInt(tic.reply_status);
                        }
                        // This row's txtReplyStatus becomes the view that saveResponse updates
                        // after a successful save.
                        respondInvite(v,customViewHolder.txtReplyStatus);
                    }
                });
                // Navigation needs GPS on and a venue latitude. With GPS off the user is offered
                // location settings; without a latitude a notice dialog appears.
                customViewHolder.txtVenue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isGPSAvailable()){
                            if(!tic.venue_lat.equalsIgnoreCase("") && !tic.venue_lat.isEmpty()){
                                // For example, latitude 12.5 and longitude 77.1 give
                                // google.navigation:q=12.5,77.1&z=12.
                                String map_url = "google.navigation:q="+tic.venue_lat+","+tic.venue_long+"&z=12";
                                Uri gmmIntentUri = Uri.parse(map_url);
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                // Limits the intent to the Google Maps app, which handles the
                                // google.navigation scheme.
                                mapIntent.setPackage("com.google.android.apps.maps");
                                startActivity(mapIntent);
                            }else{
                                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(),R.style.MaterialThemeDialog);
                                builder.setTitle("Location Unavailable");
                                builder.setMessage("Venue does not have GPS coordinates");
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();

                            }
                        }else{
                            GPSAlert(v);
                        }
                    }
                });

                customViewHolder.txtViewMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs the venue handler, so both views check GPS and open navigation the
                        // same way.
                        customViewHolder.txtVenue.performClick();
                    }
                });
            }
        }

        /**
         * Offers the device's location settings. It neither waits for nor checks what the user
         * changes there.
         */
        public void GPSAlert(View v){
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(),R.style.MaterialThemeDialog);
            builder.setTitle("GPS Setting");
            builder.setMessage("Your GPS seems to be disabled, please enable it to view the Venue Route?");
            builder.setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
                @Override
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
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return (null != items ? items.size() : 0);
        }
    }

    /**
     * Checks only the GPS provider, so a device with network location on but GPS off reports
     * false.
     */
    public boolean isGPSAvailable(){
        LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled( LocationManager.GPS_PROVIDER );

    }

    /**
     * Opens the location settings screen directly, with no dialog first. v is not read.
     */
    public void enableGPS(View v){
       Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
       startActivity(intent);
    }
}
