/*
 * Fetches one workout's weekly activity schedule from a server and shows it as one list row per
 * day, each with its own activity sections. onCreate reads the workout name, id and type from the
 * launching intent and then calls getWorkoutContent. On a response with data, the callback writes
 * a summary line and passes the parsed content to createListView, which feeds ItemAdapter. Each
 * day row is filled from a JSON array of activities. The stored "noti_count" value drives the
 * action-bar badge, which is refreshed by a broadcast receiver, by menu creation and by a badge
 * tap. A failed request or unparseable reply swaps in a reload panel, and reloadContent sends the
 * same request again.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.TLTemplateActivityList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityWeeklySchedule extends AppCompatActivity {

    public Context mContext;
    View layout;
    TLHelper hlp;
    private TLStorage sto;
    /**
     * Sent as the "wt_id" request parameter; it is empty until onCreate copies it from the intent
     * extras.
     */
    private String wt_id;
    private String curr_wt_name;
    private String start_date;
    private String end_date;
    /**
     * Sent as the "type" request parameter and set only from the intent extras.
     */
    String wt_type;
    private RecyclerView mRecyclerView;
    /**
     * Replaced by a new instance on every createListView call.
     */
    private ItemAdapter adapter;

    LinearLayout workout_content;
    LinearLayout workout_nocontent;
    LinearLayout lbl_dbd;

    TextView txtTotalDuration;
    TextView txtdbdLabel;
    TextView txtWorkoutTitle;
    TextView noti_count;
    TextView txtNoData;

    MenuItem mn_home;
    MenuItem mn_notification;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver broadcastReceiver; // Notification variable

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_schedule);

        getSupportActionBar();

        mContext = this;
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        wt_id = "";
        curr_wt_name = "";

        workout_content = (LinearLayout) findViewById(R.id.workout_content);
        workout_nocontent = (LinearLayout) findViewById(R.id.workout_nocontent);
        lbl_dbd = (LinearLayout) findViewById(R.id.lbl_dbd);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        txtdbdLabel = (TextView) findViewById(R.id.txtdbdLabel);
        txtTotalDuration = (TextView) findViewById(R.id.txtTotalDuration);
        txtWorkoutTitle = (TextView) findViewById(R.id.txtWorkoutTitle);
        txtNoData = (TextView) findViewById(R.id.txtNoData);

        // Broadcasts can arrive before the menu exists; updateNotiCount then returns early, and
        // onCreateOptionsMenu catches up later.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Get starting values from previous screen
        if (extras != null) {
            curr_wt_name = extras.getString("curr_wt_name");
            wt_id = extras.getString("wt_id");
            wt_type = extras.getString("wt_type");

            // Without extras nothing is requested, so the title stays empty and no list is built.
            txtWorkoutTitle.setText(curr_wt_name);

            getWorkoutContent();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);

        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);

        // With a custom action view on the item, taps on the badge go to the listener set below.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        // This refresh is needed because noti_count was only just assigned, and any broadcast
        // received before this point was ignored.
        updateNotiCount();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored count is reset to "0" before the refresh, so the badge hides before
                // the notification screen opens.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                startActivity(new Intent(ActivityWeeklySchedule.this, ActivityNotification.class));
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        // Without this the activity would leak its registered receiver.
        unregisterReceiver(broadcastReceiver); // Unregister notification listener
        super.onDestroy();
    }

    /**
     * This method does nothing until noti_count is set in onCreateOptionsMenu. It relies on
     * the stored "noti_count" being non-null, because equalsIgnoreCase is called on it. Only the
     * exact value "0" hides the badge.
     */
    private void updateNotiCount() {
        if (noti_count == null) {
            return;
        }
        String bg_count = sto.getValueString("noti_count");
        if(bg_count.equalsIgnoreCase("0")) {
            noti_count.setVisibility(View.GONE);
        } else {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // True marks the notification and home items as handled; all other items defer to the
        // superclass.
        boolean bos = true;

        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
        } else if(id == R.id.action_home) {
            // NEW_TASK plus CLEAR_TASK start the dashboard as the root of a fresh task, which
            // clears the back stack. This screen then finishes itself.
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else {
            bos = super.onOptionsItemSelected(item);
        }

        return bos;
    }

    public void getWorkoutContent() {

        HashMap<String, String> params = new HashMap();
        params.put("device_id", hlp.getDeviceID());
        params.put("wt_id", wt_id);
        params.put("type", wt_type);

        // On success processFinish receives the response body as a string. A missing key or
        // malformed JSON throws JSONException, which lands in the catch below.
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.ACTIVITY_WEEKLY_SCHEDULE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output){
                Log.e("Output Data: ", output);
                try {
                    JSONObject jObj = new JSONObject(output);
                    String status = jObj.getString("data_status");

                    // Only "1" counts as data; any other status shows the "No Activities
                    // Available" panel instead of the list.
                    if (status.equalsIgnoreCase("1")) /* Data available */ {

                        JSONObject wo_content = jObj.getJSONObject("wo_content");

                        // For example, total_duration "150" and ms_count "2" give "Total 150
                        // minutes Cardio & 2 days Muscle Strengthening". With ms_count "0" the
                        // text stops at "Total 150 minutes Cardio".
                        String text = "Total "+wo_content.getString("total_duration")+" minutes Cardio";

                        if(!wo_content.getString("ms_count").toString().equalsIgnoreCase("0")) {
                            text += " & "+wo_content.getString("ms_count")+" days Muscle Strengthening";
                        }

                        txtTotalDuration.setText(text);

                        // The list is built before the content panels are made visible.
                        createListView(wo_content);

                        workout_nocontent.setVisibility(View.GONE);
                        lbl_dbd.setVisibility(View.VISIBLE);
                        workout_content.setVisibility(View.VISIBLE);
                    } else {
                        workout_content.setVisibility(View.GONE);
                        lbl_dbd.setVisibility(View.GONE);

                        txtNoData.setText("No Activities Available");
                        workout_nocontent.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e1) {
                    // A parse failure is logged and the reload panel is shown so the request can
                    // be sent again.
                    showReload();
                    Log.e("JSON Failed", e1.getMessage());
                    e1.printStackTrace();
                }

            }

            @Override
            public void processFailed(int responseCode, String output) {
                // Called with the HTTP response code; the reload panel lets the user resend the
                // request.
                showReload();
                Log.e("Response Failed",Integer.toString(responseCode)+" - "+output);

            }
        });
        requestHttp.execute();

    }

    /**
     * Reads the keys "1" through "7" from the content object in order. A key that is missing or
     * not an object is skipped by the catch, so the list can hold fewer than seven days, and later
     * days move up in position.
     */
    public void createListView(JSONObject workoutContent) {
        ArrayList<TLTemplateActivityList> itemiList = new ArrayList<TLTemplateActivityList>();

        for(int i=1; i <= 7; i++) {
            try {
                JSONObject item = workoutContent.getJSONObject(String.valueOf(i));
                itemiList.add(new TLTemplateActivityList(item));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A fresh adapter is set on each call, so a reload replaces the old rows rather than
        // appending to them.
        adapter = new ItemAdapter(mContext, itemiList);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Binds one day item per row; each row's right-hand area is rebuilt from that day's wt_data
     * array on every bind.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLTemplateActivityList> items;
        private Context mContext;

        public ItemAdapter(Context context, ArrayList<TLTemplateActivityList> items) {
            this.items = items;
            mContext = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_activity_items, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
            final TLTemplateActivityList tic = items.get(position);
            JSONArray jarr = null;

            if (tic != null) {
                try {
                    // If wt_data is not a valid JSON array, jarr stays null; the day name and
                    // colour are still set, but no activity sections are added.
                    jarr = new JSONArray(tic.wt_data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Hide open button
                if(position == 5) {
                    customViewHolder.btn_open_popup.setVisibility(View.VISIBLE);
                    customViewHolder.bgDays.setBackgroundResource(R.drawable.square_orange);
                } else if(position == 6) {
                    customViewHolder.btn_open_popup.setVisibility(View.VISIBLE);
                    customViewHolder.bgDays.setBackgroundResource(R.drawable.square_red);
                } else {
                    customViewHolder.btn_open_popup.setVisibility(View.GONE);
                    customViewHolder.bgDays.setBackgroundResource(R.drawable.square_blue);
                }

                customViewHolder.txtDay.setText(tic.day_name);
                // Holders are recycled, so sections from an earlier bind must be cleared or they
                // would pile up under the new day.
                customViewHolder.layout_content_right.removeAllViews();

                if(jarr != null) {

                for (int rowIndex = 0; rowIndex < jarr.length(); rowIndex++) {
                    try {
                        JSONObject row = jarr.getJSONObject(rowIndex);

                            // Inflated without attaching; each section is added to the row only
                            // after it is fully filled.
                            View content_right = getLayoutInflater().inflate(R.layout.template_content_sections, customViewHolder.layout_content_right, false);

                            // A duration of "0" or "" hides the unit and makes the duration
                            // INVISIBLE, which keeps its space, and the title has no dash.
                            // Otherwise a title "Walk" with duration "30" shows "Walk - " followed
                            // by "30" and the unit.
                            if (row.getString("duration").equalsIgnoreCase("0") || row.getString("duration").isEmpty()) {
                                content_right.findViewById(R.id.txtDurationUnit).setVisibility(View.GONE);
                                content_right.findViewById(R.id.txtDuration).setVisibility(View.INVISIBLE);

                                ((TextView) content_right.findViewById(R.id.activity_title)).setText(row.getString("title"));
                            } else {
                                ((TextView) content_right.findViewById(R.id.activity_title)).setText(row.getString("title")+" - ");
                                ((TextView) content_right.findViewById(R.id.txtDuration)).setText(row.getString("duration"));

                                content_right.findViewById(R.id.txtDuration).setVisibility(View.VISIBLE);
                                content_right.findViewById(R.id.txtDurationUnit).setVisibility(View.VISIBLE);
                            }

                        // A lone activity gets a layout that fills its parent, with a top margin
                        // of 24 pixels.
                        if(jarr.length() == 1) {
                            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            ll.setMargins(0,24,0,0);
                            content_right.findViewById(R.id.layout_right).setLayoutParams(ll);
                        }

                        // An empty "img" hides the image view. Each section is freshly inflated,
                        // so the hidden state never carries over to another row.
                        if(!(row.getString("img").toString().isEmpty())) {
                            Glide.with(mContext)
                                    .load(row.getString("img"))
                                    .centerCrop()
                                    .into(((ImageView) content_right.findViewById(R.id.txtImage)));
                        } else {
                            ((ImageView) content_right.findViewById(R.id.txtImage)).setVisibility(View.GONE);
                        }

                            // Add each rows to layout
                            customViewHolder.layout_content_right.addView(content_right);
                        } catch (JSONException e) {
                            // A bad or missing field skips only that activity; the remaining rows
                            // of the day are still added.
                            e.printStackTrace();
                        }
                    } // End of for loop


                } // Endif

            } // Endif

        } // End of method

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return (items != null ? items.size() : 0);
        }

        /**
         * Caches the row's child views so binding does not repeat findViewById lookups.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder {
            private TextView txtDay;
            Button btn_open_popup;
            private LinearLayout layout_content_right;
            private LinearLayout bgDays;

            public CustomViewHolder(View view) {
                super(view);
                this.txtDay = (TextView) view.findViewById(R.id.txtDay);
                this.btn_open_popup = (Button) view.findViewById(R.id.btn_open_popup);
                this.layout_content_right = (LinearLayout) view.findViewById(R.id.layout_content_right);
                this.bgDays = (LinearLayout) view.findViewById(R.id.bgDays);
            }
        }
    }

    /**
     * Restores the data container and resends the request with the current wt_id and wt_type.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getWorkoutContent();
    }

    /**
     * Swaps the data container out for the reload panel. It is used by both failure paths of the
     * request callback.
     */
    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Toggles between the loader and the main container; showLoader below does the reverse.
     */
    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
}
