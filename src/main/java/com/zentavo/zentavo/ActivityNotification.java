/*
 * Shows this device's notifications in a RecyclerView, fetched from the server page by page, and
 * opens a screen that matches each notification's type when its row is tapped. onCreate starts the
 * first "new" load and clears the unread badge, both on the launcher icon and on the server. The
 * scroll listener then asks for "append" loads, which LoadReport posts and createListView turns
 * into list rows. The fields page, loading and record_over are shared by the scroll listener, the
 * HTTP callbacks and createListView. A tapped row goes through redirectActivity, which starts a
 * screen, parses the row's extras JSON in a goto helper, or stores nextIntent for the permission
 * check to open.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.EndlessOnScrollListener;
import com.zentavo.zentavo.helper.TLNotificationList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityNotification extends AppCompatActivity {
    /**
     * Label made visible only when the first load returns an empty page.
     */
    public TextView noreport;
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    public ArrayList<TLNotificationList> itemiList;
    public LinearLayout lo_date;
    /**
     * Page number sent as the "page" parameter. It starts at 1 and is then replaced by the "page"
     * value of each successful response.
     */
    private Integer page;
    private String last_date;
    private TLStorage storage;
    public Context mContext;


    /*
    * Load More(Loader) Data Handling variables
    * */
    private boolean loading;
    private int pageIndex;
    /**
     * Size of itemiList taken each time the list is scrolled to its end; at 100 or more no further
     * append is requested.
     */
    private int rec_count = 0;
    /**
     * Set to true once a response holds an empty data array, after which LoadReport only shows a
     * toast; nothing in this class sets it back to false.
     */
    private boolean record_over = false;
    /**
     * Target screen chosen by redirectActivity for permission-gated types. It is opened by
     * checkPhoneStatePermission when nothing is missing, or by onRequestPermissionsResult after
     * the dialog.
     */
    public Intent nextIntent = null;

    public View windows;
    public ProgressBar pbr;
    private TLHelper helper;
    /**
     * Request code that ties the requestPermissions call to its result callback.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;


    /**
     * Cached by onCreateOptionsMenu.
     */
    MenuItem mn_home, mn_notification;

    /**
     * LoadReport("new") runs before any adapter is attached. For "new" loads, createListView
     * builds and attaches its own adapter over the same itemiList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mContext = getApplicationContext();
        noreport = (TextView) findViewById(R.id.report_noreport);
        pbr = (ProgressBar) findViewById(R.id.progressBar1);
        last_date = "";
        page = 1;
        storage = new TLStorage(mContext);
        helper = new TLHelper(mContext);
        lo_date = (LinearLayout) findViewById(R.id.lo_date);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        loading = false;
        pageIndex = 1;
        itemiList = new ArrayList<>();
        LoadReport("new");

        adapter = new ItemAdapter(mContext, itemiList);

        mRecyclerView.setAdapter(adapter);

        // This manager replaces the one set above. The scroll listener is built on this same
        // instance, so it must be the one attached to the view.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addOnScrollListener(new EndlessOnScrollListener(linearLayoutManager) {
            @Override
            public void onScrolledToEnd() {

                // Example: after five pages of 20 rows, rec_count is 100, so no request is sent
                // and the toast is shown instead.
                rec_count = itemiList.size();

                // Three guards: no request pending, fewer than 100 rows, and no empty page seen
                // yet.
                if (loading == false && rec_count < 100 && record_over == false) {
                    loading = true;
                    LoadReport("append");
                }

                // Shown on every scroll to the end once either limit is reached; while a request
                // is only pending, neither block runs.
                if (rec_count >= 100 || record_over == true) {
                    helper.showToast("No more Notifications Available");
                }

                // The flag stays set while the request is pending. The response callbacks clear
                // it again, and createListView sets it to true after an empty page.
            }

        });

        // Runs on every creation, so opening this screen resets the unread count.
        updateCount();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // The permission state is re-checked directly rather than read from grantResults.
                // nextIntent is only opened when all four permissions are granted, and it was set
                // by redirectActivity before the request was made.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {


                    // The custom open animation uses ActivityOptions, which exists from Jelly Bean
                    // on; older versions start the screen without it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activityopen, R.anim.activityopen2).toBundle();
                        startActivity(nextIntent, bndlanimation);
                    } else {
                        startActivity(nextIntent);
                    }


                } else {
                    //   If it is not, then show a dialog and get user response
                    helper.showPermissionAlert();
                }

                return;
            }
        }
    }


    /*
* Top Notification Bar Code
*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        // The notification item gets a custom badge layout as its action view. Taps on such a view
        // go to its own click listener rather than to onOptionsItemSelected.
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);

        TextView bg = (TextView) notifCount.findViewById(R.id.badge_count);
        String final_noti = "0";

        if (final_noti.equalsIgnoreCase("0")) {
            bg.setVisibility(View.GONE);
        } else {
            bg.setVisibility(View.VISIBLE);
            bg.setText(final_noti);
        }

        notifCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                helper.showToast("Notification");
            }
        });

        // The notification item is hidden after setup; its badge view and listener stay attached
        // to it.
        mn_notification.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two items handled here; any other id is passed to the superclass.
        boolean returnVal = true;

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_notification) {
            helper.showToast("Notification");
        } else if (id == R.id.action_home) {
            // Makes DashboardActivity the root of a fresh task: CLEAR_TASK together with NEW_TASK
            // drops the activities already in the task, and finish closes this one.
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    /*
    * API Notification List Fetching API
    * */
    public void LoadReport(final String loadType) {
        // loadType "new" shows the full-screen loader and, on failure, the reload panel. Any other
        // value, such as the scroll listener's "append", adds rows in place and reports failure
        // with a toast. Once record_over is set, no request is sent.
        if (record_over) {
            helper.showToast("No more Notifications Available");
        } else {
            if (loadType.equalsIgnoreCase("new")) {
                showLoader();
            }

            HashMap<String, String> req_data = new HashMap<String, String>();
            req_data.put("device_id", helper.getDeviceID());
            req_data.put("device_type", "A");
            req_data.put("reg_id", storage.getValueString("reg_id"));
            // Example: the first call sends "1".
            req_data.put("page", Integer.toString(page));
            TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_ALL_NOTIFICATIONS, req_data, new TLHTTPCallback() {
                        @Override
                        public void processFinish(String output) {
                            Log.e("Debug", output);
                            // Clearing the flag here lets the scroll listener request again;
                            // createListView may set it back afterwards.
                            loading = false;
                            helper.hideLoader();
                            if (loadType.equalsIgnoreCase("new")) {
                                hideLoader();
                            } else {
                                helper.showToast("Loading Please Wait... ");
                            }
                            JSONObject jObj;
                            try {
                                jObj = new JSONObject(output);
                                JSONArray jarr = jObj.getJSONArray("data");
                                // The next request sends whatever page the server returned here.
                                // For example, a reply with "page": 2 makes the following append
                                // ask for page 2.
                                page = jObj.getInt("page");
                                createListView(jarr, loadType);
                            } catch (JSONException e1) {
                                helper.showToast("Unknown Response");
                                Log.e("Response", output);
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void processFailed(int responseCode, String output) {
                            Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                            loading = false;
                            // The loader is hidden for both load types before the failure is
                            // reported.
                            hideLoader();

                            // For a first load, the data container is swapped for the reload
                            // panel, whose handler is reloadContent.
                            if (loadType.equalsIgnoreCase("new")) {
                                showReload();
                            } else {
                                helper.showToast("No Internet Found");
                            }
                        }
                    }
            );
            requestHttp.execute();
        }
    }

    /**
     * Appends each array entry to itemiList as a TLNotificationList. A "new" load attaches a fresh
     * adapter over the same list; an append only notifies the existing adapter.
     */
    public void createListView(JSONArray reportArray, final String loadType) {
        // An empty page marks the end of the data.
        if (reportArray.length() == 0) {
            record_over = true;
        }
        JSONObject jObj1;

        for (int index = 0; index < reportArray.length(); index++) {
            try {
                jObj1 = reportArray.getJSONObject(index);
                itemiList.add(new TLNotificationList(jObj1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (loadType.equalsIgnoreCase("new")) {
            adapter = new ItemAdapter(mContext, itemiList);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Example: a 20-item page leaves loading false, so the next scroll to the end can fetch
        // again; a 0-item page leaves it true.
        loading = (reportArray.length() == 0) ? true : false;

        // Only a first load that returns nothing shows the empty label; an empty append just ends
        // paging.
        if (reportArray.length() == 0 && loadType.equalsIgnoreCase("new")) {
            noreport.setVisibility(View.VISIBLE);
        }
    }

    /*
    * Reset Notification Count
    * */
    public void updateCount() {
        // Clears the launcher badge at once, then asks the server to reset the count. On success
        // the stored "noti_count" becomes "0" and the badge is cleared again. A failure is only
        // logged and leaves the stored count unchanged.
        ShortcutBadger.applyCount(getApplicationContext(), 0);
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", helper.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", storage.getValueString("reg_id"));
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_UPDATE_NOTIFICATION_COUNT, req_data, new TLHTTPCallback() {
                    @Override
                    public void processFinish(String output) {
                        Log.e("Debug", output);
                        storage.setValueString("noti_count", "0");
                        ShortcutBadger.applyCount(getApplicationContext(), 0);
                    }

                    @Override
                    public void processFailed(int responseCode, String output) {
                        Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                    }
                }
        );
        requestHttp.execute();
    }


    /*
    * Loader and Reload
    * */
    public void reloadContent(View v) {
        // Takes a View so it can act as a click handler. It hides the reload panel, restores the
        // data container and repeats the first load.
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        LoadReport("new");
    }

    /**
     * Reversed by reloadContent.
     */
    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * hideLoader and showLoader toggle loaderContainer and mainContainer so that only one of them
     * is visible.
     */
    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /*
    * Handle Notification Redirection
    * */
    private void redirectActivity(String ntype, String extras) {
        // Matches the notification type ignoring case. Types that set nextIntent go through
        // checkPhoneStatePermission. Types that need extras go to a goto helper that parses them,
        // and the rest start their screen at once. DPCC, DPMC, MXDN and any type not listed here
        // do nothing.
        if (ntype.equalsIgnoreCase("AAIN")) {
            nextIntent = new Intent(this, ActivityInviteShare.class);
            // AAIN and AAIR build the same intent, with type "INVR".
            nextIntent.putExtra("type", "INVR");
            checkPhoneStatePermission();
        } else if (ntype.equalsIgnoreCase("AAIR")) {
            nextIntent = new Intent(this, ActivityInviteShare.class);
            nextIntent.putExtra("type", "INVR");
            checkPhoneStatePermission();
        } else if (ntype.equalsIgnoreCase("RAAN")) {
            nextIntent = new Intent(this, ActivityRandomMain.class);
            checkPhoneStatePermission();
        } else if (ntype.equalsIgnoreCase("MXAN")) {
            nextIntent = new Intent(this, ActivityActivity.class);
            checkPhoneStatePermission();
        } else if (ntype.equalsIgnoreCase("WPCC") || ntype.equalsIgnoreCase("WPMC")) {
            nextIntent = new Intent(this, ActivityHome.class);
            checkPhoneStatePermission();
        } else if (ntype.equalsIgnoreCase("ASAP")) {
            gotoSelfWorkout(extras);
        } else if (ntype.equalsIgnoreCase("DPCC") || ntype.equalsIgnoreCase("DPMC") || ntype.equalsIgnoreCase("MXDN")) {
            // No redirection for these types
        } else if (ntype.equalsIgnoreCase("DSAP")) {
            nextIntent = new Intent(this, ActivityHome.class);
            checkPhoneStatePermission();
        } else if (ntype.equalsIgnoreCase("ASWA")) {
            gotoSharedActivity(extras);
        } else if (ntype.equalsIgnoreCase("BNWT")) {
            startActivity(new Intent(this, BMWeightActivity.class));
        } else if (ntype.equalsIgnoreCase("BNBP")) {
            startActivity(new Intent(this, BMBPActivity.class));
        } else if (ntype.equalsIgnoreCase("BNBG") || ntype.equalsIgnoreCase("BNA1C")) {
            startActivity(new Intent(this, BMBGActivity.class));
        } else if (ntype.equalsIgnoreCase("BNCH")) {
            startActivity(new Intent(this, BMCHActivity.class));
        } else if (ntype.equalsIgnoreCase("LTRK")) {
            gotoLiveTrack(extras);
        } else if (ntype.equalsIgnoreCase("UECN")) {
            gotoEvent(extras);
        } else if (ntype.equalsIgnoreCase("TAGT")) {
            startActivity(new Intent(this, ActivityAssociated.class));
        } else if (ntype.equalsIgnoreCase("ALRA") || ntype.equalsIgnoreCase("ALYR")
                || ntype.equalsIgnoreCase("GWSW") || ntype.equalsIgnoreCase("RLSR")
                || ntype.equalsIgnoreCase("RLAC")) {
            // These five types open ActivityInviteShare without a "type" extra, unlike AAIN and
            // AAIR.
            nextIntent = new Intent(this, ActivityInviteShare.class);
            checkPhoneStatePermission();
        } else if (ntype.equalsIgnoreCase("CRAC")) {
            gotoCoachDashboard(extras);
        } else if (ntype.equalsIgnoreCase("CRC")) {
            // CRC, CCD and CCRD all go to the same coach profile helper.
            gotoCoachProfile(extras);
        } else if (ntype.equalsIgnoreCase("CCD")) {
            gotoCoachProfile(extras);
        } else if (ntype.equalsIgnoreCase("CCRD")) {
            gotoCoachProfile(extras);
        }
    }

    /*
    * Coach Discovery
    * */
    private void gotoCoachProfile(String extra_data) {
        // Expects the extras to be a JSON object with a string "id", which is passed on as
        // "coach_id". startActivity sits inside the try, so unparsable extras or a missing id open
        // nothing.
        Intent intent = new Intent(this, CoachProfile.class);
        JSONObject extra = null;
        try {
            extra = new JSONObject(extra_data);
            intent.putExtra("coach_id", extra.getString("id"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as gotoCoachProfile, but "id" keeps its name and CoachDashboard is opened.
     */
    private void gotoCoachDashboard(String extra_data) {
        Intent intent = new Intent(this, CoachDashboard.class);
        JSONObject extra = null;
        try {
            extra = new JSONObject(extra_data);
            intent.putExtra("id", extra.getString("id"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * Event Details
    * */
    private void gotoEvent(String extra_data) {
        // Unlike the coach helpers, startActivity sits outside the try. If parsing fails, the
        // event screen still opens, without the event_id and type extras.
        Intent intent = new Intent(this, ActivityEventDetails.class);
        JSONObject extra = null;
        try {
            extra = new JSONObject(extra_data);
            String event_id = extra.getString("event_id").toString();
            String type = extra.getString("type");
            intent.putExtra("event_id", event_id);
            intent.putExtra("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    /*
      * Self Workout
      * */
    private void gotoSelfWorkout(String extra_data) {
        // Opens ActivityHome unless "self_wt" is 0, in which case ActivityTemplateActivity opens.
        // Both keys must be readable as ints, otherwise the exception skips the check and
        // ActivityHome opens.
        Intent intent = new Intent(this, ActivityHome.class);
        JSONObject extra = null;
        try {
            extra = new JSONObject(extra_data);
            int self_wt = extra.getInt("self_wt");
            int self_wt_id = extra.getInt("self_wt_id");

            if (self_wt == 0) {
                intent = new Intent(this, ActivityTemplateActivity.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        startActivity(intent);
    }

    /*
    * Track
    * */
    private void gotoLiveTrack(String extra_data) {
        // Same pattern as gotoCoachDashboard: "id" is passed to TrackViewActivity, and nothing
        // opens when parsing fails.
        Intent intent = new Intent(this, TrackViewActivity.class);
        JSONObject extra = null;
        try {
            extra = new JSONObject(extra_data);
            intent.putExtra("id", extra.getString("id"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * Open Shared Workout
    * */
    private void gotoSharedActivity(String extra_data) {
        // Chooses the details screen and a source label from the extras. act_source "S" gives
        // SELF, "M" gives COACH, and anything else keeps RANDOM.
        Intent intent = new Intent(this, ActivityDetailsActivity.class);
        JSONObject extra = null;
        String act_source = "";
        String act_id = "";
        String stype = "RANDOM";
        try {
            extra = new JSONObject(extra_data);
            act_source = extra.getString("act_source");
            int gps_type = extra.getInt("gps_type");
            // The server sends act_id as a number; it is passed on as a string.
            act_id = String.valueOf(extra.getInt("act_id"));

            if (act_source.equalsIgnoreCase("S")) {
                stype = "SELF";
            } else if (act_source.equalsIgnoreCase("M")) {
                stype = "COACH";
            }

            // With gps_type 1, a gps_count of 1 selects the saved-run screen and any other count
            // the no-GPS variant; any other gps_type keeps ActivityDetailsActivity. Example:
            // gps_type 1 with gps_count 3 opens ActivityRunningSavedNoGPSActivity.
            if (gps_type == 1) {
                int gps_count = extra.getInt("gps_count");
                if (gps_count == 1) {
                    intent = new Intent(this, ActivityRunningSavedActivity.class);
                } else {
                    intent = new Intent(this, ActivityRunningSavedNoGPSActivity.class);
                }
            }

            // The extras are put after the screen is chosen, so they land on whichever intent was
            // picked.
            intent.putExtra("source", stype);
            intent.putExtra("id", act_id);
        } catch (JSONException e) {
            // Every read comes before the intent is replaced. On a parse error,
            // ActivityDetailsActivity therefore opens without source or id extras.
            e.printStackTrace();
        }

        startActivity(intent);
    }

    /*
    * Request missing permissions, then open nextIntent
    * */
    private void checkPhoneStatePermission() {

        // Checks four permissions and asks in one dialog only for those not granted. For example,
        // with only the camera denied, the request holds one entry. nextIntent must be set before
        // this is called, because both branches open it.
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int courseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);


        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (courseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }


        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activityopen, R.anim.activityopen2).toBundle();
                startActivity(nextIntent, bndlanimation);
            } else {
                startActivity(nextIntent);
            }
        }

    }


    /*
    * Item Adapter
    * */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        /**
         * Keeps the list it is given rather than a copy, so rows added to itemiList appear after
         * notifyDataSetChanged.
         */
        private ArrayList<TLNotificationList> items;
        /**
         * Context used for the Glide image loads.
         */
        private Context mContext1;

        /**
         * Caches the row's views so that binding does not repeat findViewById.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder {
            private ImageView txtImage;
            private TextView txtTitle;
            private TextView txtPostedTime;
            private TextView txtMessage;
            private LinearLayout noti_block;

            public CustomViewHolder(View view) {
                super(view);
                this.txtImage = (ImageView) view.findViewById(R.id.txtImage);
                this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                this.txtPostedTime = (TextView) view.findViewById(R.id.txtPostedTime);
                this.txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                this.noti_block = (LinearLayout) view.findViewById(R.id.noti_block);
            }
        }

        public ItemAdapter(Context context, ArrayList<TLNotificationList> items) {
            this.items = items;
            this.mContext1 = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent applies the row's layout params from the item XML.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_notification_items, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            // Null entries are skipped, so nothing is bound for that position.
            TLNotificationList tic = items.get(i);


            if (tic != null) {
                // Copied into finals so that the click listener captures this row's own type and
                // extras.
                final String ntype = tic.type;
                final String extras = tic.extras;
                customViewHolder.txtTitle.setText(tic.title);
                customViewHolder.txtPostedTime.setText(tic.date);
                customViewHolder.txtMessage.setText(tic.message);

                // Loads the notification image, cropped to fill the ImageView.
                Glide.with(mContext1).load(tic.image).centerCrop().into(customViewHolder.txtImage);

                // Set on every bind, replacing the listener a recycled row had before.
                customViewHolder.noti_block.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        redirectActivity(ntype, extras);
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return (null != items ? items.size() : 0);
        }

    }
}
