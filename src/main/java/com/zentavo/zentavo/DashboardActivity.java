/*
 * Main home screen: sets up the toolbar, the navigation drawer and its profile header from stored
 * values, and keeps a notification badge and a chat-unread badge current through two broadcast
 * receivers. When launched with a "data" bundle it routes a push payload, keyed by "ntype", to a
 * target screen. Many routes store the target in nextIntent and call checkPhoneStatePermission,
 * which either starts it at once or requests permissions and leaves the launch to
 * onRequestPermissionsResult. The profile picture runs updateImage, then the picker dialog, camera
 * or gallery, TLImageCompressor, performCrop, the crop result, and finally uploadProfilePic.
 * Logout clears storage and local tables but keeps GCM_ID.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;
import appconfig.APP;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.DBHelper;
import com.zentavo.zentavo.helper.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLCallback;
import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLImageCompressor;
import toplogic.TLStorage;

/**
 * Also receives drawer item clicks itself, registered in onCreate through
 * setNavigationItemSelectedListener(this).
 */
public class DashboardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Pending target screen shared by checkPhoneStatePermission and onRequestPermissionsResult; it
     * must be assigned before checkPhoneStatePermission is called, because both launch whatever it
     * holds.
     */
    public Intent nextIntent = null;
    /**
     * Permission request codes, which come back through onRequestPermissionsResult. They share
     * values 1 and 2 with PICK_FROM_CAMERA and CROP_FROM_CAMERA, but those arrive through
     * onActivityResult, so the two sets never meet.
     */
    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    public final static int REQUEST_ID_WRITE_PERMISSIONS = 2;
    public TLHelper hlp;
    public UserHelper userData;
    public DBHelper dbh;

    /**
     * Content URI the camera writes into. It is saved in onSaveInstanceState and restored in
     * onCreate, so it survives the activity being recreated while the camera app is in front.
     */
    private Uri mImageCaptureUri;
    /**
     * Badge text view inside the notification action view; it stays null until onCreateOptionsMenu
     * runs.
     */
    TextView noti_count;
    MenuItem mn_home, mn_notification;
    public ImageView mImageView;
    private TLStorage storage;
    /**
     * Request codes for startActivityForResult, handled in onActivityResult.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;

    /**
     * Camera or gallery picker, built once by captureImageInitialization in onCreate and shown by
     * updateImage or after the write permissions are granted.
     */
    private AlertDialog dialog;
    private byte[] byteArray;
    /**
     * Each receiver is registered in onCreate and unregistered in onDestroy, so the two calls must
     * stay paired.
     */
    private BroadcastReceiver broadcastReceiver, broadcastReceiver2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a camera result that arrives after recreation still
        // finds its capture URI.
        if (savedInstanceState != null) mImageCaptureUri = savedInstanceState.getParcelable("capture_uri");
        storage = new TLStorage(this);
        hlp = new TLHelper(this);
        dbh = new DBHelper(this);
        userData = new UserHelper(this);

        setContentView(R.layout.activity_dashboard);
        // An empty stored "bi_voice" value is given the default "N" on first use; a value already
        // set is left alone.
        if(storage.getValueString("bi_voice").equalsIgnoreCase("")) {
            storage.setValueString("bi_voice", "N");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle both listens to the drawer and, after syncState, draws the toolbar icon to
        // match the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list keeps each menu icon's own colours instead of a single tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // A push payload arrives as a "data" bundle extra. Routing runs here, before the header
        // and receivers are set up, so this screen stays underneath whatever screen the route
        // opens.
        Bundle b = null;
        b = getIntent().getBundleExtra("data");
        if(null != b) {
            redirectActivity(b);
        }

        // The header is inflated on its own and filled from storage before addHeaderView attaches
        // it further down.
        View nav_header = LayoutInflater.from(this).inflate(R.layout.nav_header_dashboard,null);

        TextView username = (TextView) nav_header.findViewById(R.id.userName);
        username.setText(storage.getValueString("rgs_name"));

        TextView useremail = (TextView) nav_header.findViewById(R.id.userEmail);
        useremail.setText(storage.getValueString("rgs_email"));

        ImageView userimage = (ImageView) nav_header.findViewById(R.id.userImage);
        // Kept as mImageView so a finished upload can reload the new picture into this same header
        // view.
        mImageView = userimage;
        Glide.with(this).load(storage.getValueString("image")).into(userimage);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Update your count view here
                updateNotiCount();
            }
        };
        // Any broadcast with this action refreshes the notification badge from storage.
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        broadcastReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Update your count view here
                updateChatCount();
            }
        };
        // Chat-count broadcasts recount unread messages from the local database.
        registerReceiver(broadcastReceiver2, new IntentFilter(APP.BROADCAST_CHAT_COUNT));

        navigationView.addHeaderView(nav_header);
        // Builds the picker dialog now so updateImage and the permission callback can show it
        // later.
        captureImageInitialization();
        userData.getProfileData();

        // startService returns before the service runs, and the null check skips the connect while
        // the static xmpp field is still unset.
        startService(new Intent(this, MyService.class));
        if (MyService.xmpp != null) {
            MyService.xmpp.connect("onCreate");
            MyService.xmpp.getServerMessages();
        }

        updateChatCount();

    }

    /**
     * Hides the badge first and shows it again only for a positive count, so 0 leaves it hidden;
     * for example 3 unread shows "3". Called from onCreate, onResume and the chat-count broadcast.
     */
    public void updateChatCount() {
        int chat_count = dbh.getUnreadCountAll();
        findViewById(R.id.chat_count).setVisibility(View.GONE);
        if(chat_count>0) {
            ((TextView) findViewById(R.id.chat_count)).setText(""+chat_count);
            findViewById(R.id.chat_count).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches on the payload's "ntype", compared case-insensitively, in one of three ways: set
     * nextIntent and go through the permission check, start a screen directly, or hand the JSON
     * "extras" string to a goto helper. A type with no matching branch, such as "MXDN", opens
     * nothing. The bundle is expected to carry "ntype".
     */
    private void redirectActivity(Bundle data) {
        String ntype = data.getString("ntype");
        if(ntype.equalsIgnoreCase("AAIN")) {
            nextIntent = new Intent(this, ActivityInviteShare.class);
            checkPhoneStatePermission();
        } else if(ntype.equalsIgnoreCase("AAIR")) {
            nextIntent = new Intent(this, ActivityInviteShare.class);
            checkPhoneStatePermission();
        }   else if(ntype.equalsIgnoreCase("RAAN")) {
            nextIntent = new Intent(this, ActivityRandomMain.class);
            checkPhoneStatePermission();
        }   else if(ntype.equalsIgnoreCase("MXAN")) {
            nextIntent = new Intent(this, ActivityActivity.class);
            checkPhoneStatePermission();
        }   else if(ntype.equalsIgnoreCase("WPCC") || ntype.equalsIgnoreCase("WPMC")) {
            nextIntent = new Intent(this, ActivityHome.class);
            checkPhoneStatePermission();
        } else if(ntype.equalsIgnoreCase("ASAP")) {
            gotoSelfWorkout(data.getString("extras"));
        }  else if(ntype.equalsIgnoreCase("DPCC") || ntype.equalsIgnoreCase("DPMC")) {
            startActivity(new Intent(this, ActivityRecipeMain.class));
        }  else if(ntype.equalsIgnoreCase("MXDN")) {
            // no screen is opened for this type
        }   else if(ntype.equalsIgnoreCase("DSAP")) {
            nextIntent = new Intent(this, ActivityHome.class);
            checkPhoneStatePermission();
        } else if(ntype.equalsIgnoreCase("ASWA")) {
            gotoSharedActivity(data.getString("extras"));
            Log.e("Data", data.getString("extras").toString());
        } else if(ntype.equalsIgnoreCase("BNWT")) {
            startActivity(new Intent(this, BMWeightActivity.class));
        } else if(ntype.equalsIgnoreCase("BNBP")) {
            startActivity(new Intent(this, BMBPActivity.class));
        }else if(ntype.equalsIgnoreCase("BNBG")|| ntype.equalsIgnoreCase("BNA1C")) {
            startActivity(new Intent(this, BMBGActivity.class));
        } else if(ntype.equalsIgnoreCase("BNCH")) {
            startActivity(new Intent(this, BMCHActivity.class));
        } else if(ntype.equalsIgnoreCase("LTRK")) {
            gotoLiveTrack(data.getString("extras"));
        } else if(ntype.equalsIgnoreCase("UECN") ) {
            gotoEvent(data.getString("extras"));
        }
        else if(ntype.equalsIgnoreCase("ALRA") || ntype.equalsIgnoreCase("ALYR") ||
                ntype.equalsIgnoreCase("GWSW") || ntype.equalsIgnoreCase("RLSR") ||
                ntype.equalsIgnoreCase("RLAC")) {
            nextIntent = new Intent(this, ActivityInviteShare.class);
            checkPhoneStatePermission();
        }
        else if(ntype.equalsIgnoreCase("CRAC")) {
            gotoCoachDashboard(data.getString("extras"));
        }
        else if(ntype.equalsIgnoreCase("CRC")) {
            gotoCoachProfile(data.getString("extras"));
        }
        else if(ntype.equalsIgnoreCase("CCRD")) {
            gotoCoachProfile(data.getString("extras"));
        }
        else if(ntype.equalsIgnoreCase("CCD")) {
            gotoCoachProfile(data.getString("extras"));
        } else if(ntype.equalsIgnoreCase("chat")) {
            // "home" as the action_type opens the chat list; any other value opens a single
            // conversation, copying the four chat_user extras from the bundle.
            if(data.getString("action_type").equalsIgnoreCase("home")) {
                Intent i  = new Intent(this, ChatUsers.class);
                startActivity(i);
            } else {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("chat_user_id", data.getInt("chat_user_id"));
                intent.putExtra("chat_user_type", data.getString("chat_user_type"));
                intent.putExtra("chat_user_xmpp", data.getString("chat_user_xmpp"));
                intent.putExtra("chat_user_name", data.getString("chat_user_name"));
                startActivity(intent);
            }
        }
    }

    /**
     * Reads "id" from the extras JSON as coach_id. startActivity sits inside the try, so a
     * malformed payload opens nothing; the same holds for the next two helpers.
     */
    private void gotoCoachProfile(String extra_data) {
        String ouserId;
        Intent i = new Intent(this, CoachProfile.class);
        try {
            JSONObject extra = new JSONObject(extra_data);
            ouserId = extra.getString("id");
            i.putExtra("coach_id", ouserId);
            startActivity(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as gotoCoachProfile, but the value is passed under the key "id".
     */
    private void gotoCoachDashboard(String extra_data) {
        String ouserId;
        Intent i = new Intent(this, CoachDashboard.class);
        try {
            JSONObject extra = new JSONObject(extra_data);
            ouserId = extra.getString("id");
            i.putExtra("id", ouserId);
            startActivity(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern again, opening the live tracking view with "id".
     */
    private void gotoLiveTrack(String extra_data) {
        String ouserId;
        Intent i = new Intent(this, TrackViewActivity.class);
        try {
            JSONObject extra = new JSONObject(extra_data);
            ouserId = extra.getString("id");
            i.putExtra("id", ouserId);
            startActivity(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * startActivity sits after the catch, so an unreadable payload still opens the event details
     * screen, only without the event_id and type extras.
     */
    private void gotoEvent(String extra_data) {
        Intent i = new Intent(this, ActivityEventDetails.class);
        try {
            JSONObject extra = new JSONObject(extra_data);
            String event_id = extra.getString("event_id").toString();
            String type = extra.getString("type");
            i.putExtra("event_id", event_id);
            i.putExtra("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(i);
    }

    /**
     * Defaults to ActivityHome and switches to the template screen only when self_wt is 0; for
     * example {"self_wt":0,"self_wt_id":5} opens the template screen, while {"self_wt":2,...}
     * opens home. Any JSON error keeps the default.
     */
    private void gotoSelfWorkout(String extra_data) {
        Intent i = new Intent(this, ActivityHome.class);
        try {
            JSONObject extra = new JSONObject(extra_data);
            int self_wt = extra.getInt("self_wt");
            extra.getInt("self_wt_id");
            if(self_wt==0) {
                i = new Intent(this, ActivityTemplateActivity.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(i);
    }

    /**
     * Maps act_source "S" to SELF, "M" to COACH and anything else to RANDOM. gps_type 1 picks a
     * saved-run screen by gps_count, and any other gps_type keeps the details screen. For example
     * act_source "M", gps_type 1, gps_count 2 opens the no-GPS saved screen with source COACH and
     * id set to act_id. The extras are put last, so any JSON error starts the screen with neither
     * extra.
     */
    private void gotoSharedActivity(String extra_data) {
        Intent i = new Intent(this, ActivityDetailsActivity.class);
        String id, source, act_source;
        try {
            JSONObject extra = new JSONObject(extra_data);
             act_source = extra.getString("act_source");
            int gps_type = extra.getInt("gps_type");
            id = String.valueOf(extra.getInt("act_id"));
            source = "RANDOM";
            if(act_source.equalsIgnoreCase("S")) {
                source = "SELF";
            } else if(act_source.equalsIgnoreCase("M")) {
                source = "COACH";
            }

            if(gps_type == 1) {
                int gps_count = extra.getInt("gps_count");
                if(gps_count==1) {
                    i = new Intent(this, ActivityRunningSavedActivity.class);
                } else {
                    i = new Intent(this, ActivityRunningSavedNoGPSActivity.class);
                }
            }

            i.putExtra("source", source);
            i.putExtra("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(i);
    }

    /**
     * Back closes an open drawer first and leaves the screen only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The notification item uses a custom badge layout as its action view. A click on that layout
     * goes to its own listener, so the listener is set directly on the layout. The home item is
     * hidden because this is already the home screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);

        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);

        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        // First badge fill, since broadcasts that arrived before the menu existed only updated
        // storage.
        updateNotiCount();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "0" before refreshing, so the badge hides before the notification screen
                // opens.
                storage.setValueString("noti_count", "0");
                updateNotiCount();
                startActivity(new Intent(DashboardActivity.this, ActivityNotification.class));
            }
        });

        mn_home.setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Both receivers come from onCreate; each register needs its unregister here to keep the
        // activity from leaking.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(broadcastReceiver2);
        super.onDestroy();
    }

    /**
     * An empty stored count is normalised to "0" first, so the badge is hidden rather than shown
     * blank. The badge view noti_count exists only after onCreateOptionsMenu, so an NCOUNT
     * broadcast that arrives earlier only updates storage, and the menu shows it once created.
     */
    private void updateNotiCount() {
        String bg_count = storage.getValueString("noti_count");
        if(bg_count.isEmpty() || bg_count.equalsIgnoreCase("")) {
            storage.setValueString("noti_count", "0");
        }
        if(noti_count == null) {
            return;
        }
        // Read again after the empty-value normalisation above. For example, "5" shows the badge
        // with 5, and "0" hides it.
        bg_count = storage.getValueString("noti_count");
        if(bg_count.equalsIgnoreCase("0")) {
            noti_count.setVisibility(View.GONE);
        } else {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }

    /**
     * consumed stays true for the two handled items; anything else is left to the superclass. The
     * home branch reopens this activity and finishes the current one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean consumed = true;
        int id = item.getItemId();
        Log.d("Menu", id+" "+R.id.action_home);
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
        } else if (id == R.id.action_home) {
            Intent i = new Intent(this, DashboardActivity.class);
            startActivity(i);
            finish();
        }  else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts on every return, so unread counts that changed while another screen was in
        // front appear at once.
        updateChatCount();
    }

    /**
     * Plain items start their screen directly, while invite, saved activity, live tracking and,
     * for featured accounts, routes go through the permission check. When "featured_status" is not
     * "1", the route item opens the currency screen instead. Logout returns early without closing
     * the drawer, because the activity is finishing.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_notification) {
            startActivity(new Intent(this, ActivityNotification.class));
        } else if (id == R.id.nav_tell_a_friend) {
            shareApp();
        } else if (id == R.id.nav_leaderboard) {
            startActivity(new Intent(this, ActivityLeaderboard.class));
        } else if (id == R.id.donated_miles) {
            startActivity(new Intent(this, ActivityDonatedMiles.class));
        }
        else if (id == R.id.nav_tips) {
            startActivity(new Intent(this, ActivityTipOfDay.class));
        }  else if (id == R.id.nav_task) {
            startActivity(new Intent(this, ActivityAssociated.class));
        } else if (id == R.id.nav_invite) {
            nextIntent = new Intent(this, ActivityInviteAlly.class);
            checkPhoneStatePermission();
        }  else if (id == R.id.saved_activity) {
            nextIntent = new Intent(this, SavedActivity.class);
            checkPhoneStatePermission();
        } else if (id == R.id.saved_biomarker) {
            Intent i = new Intent(this, BMSavedActivity.class);
            startActivity(i);
        } else if (id == R.id.live_tracking) {
            nextIntent = new Intent(this, TrackingActivity.class);
            checkPhoneStatePermission();
        } else if (id == R.id.tulasi_currency) {
            Intent i = new Intent(this, ActivityTulasiCurrency.class);
            startActivity(i);
        } else if (id == R.id.profile) {
            Intent i = new Intent(this, ActivityProfile.class);
            startActivity(i);
        } else if (id == R.id.nav_route) {
            if(storage.getValueString("featured_status").equalsIgnoreCase("1")) {
                nextIntent = new Intent(this, RouteActivity.class);
                checkPhoneStatePermission();
            } else {
                Intent intent = new Intent(this, ActivityTulasiCurrency.class);
                startActivity(intent);
            }
        } else if (id == R.id.nav_subs) {
            startActivity(new Intent(this, CoachSubscription.class));
        } else if (id == R.id.nav_logout) {
            // GCM_ID is read before clearStorageData and written back after it, so the push
            // registration id survives logout while everything else in storage is wiped.
            String gcm_id = storage.getValueString("GCM_ID");
            storage.clearStorageData();
            // Empties the five local tables so the next login starts with no earlier user's chats,
            // activities or locations.
            dbh.blankTable("users");
            dbh.blankTable("chat");
            dbh.blankTable("activity");
            dbh.blankTable("locations");
            dbh.blankTable("actimages");
            storage.setValueString("GCM_ID", gcm_id);

            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
            return true;

        }else if (id == R.id.nav_manage) {
            Intent i = new Intent(this, SettingActivity.class);
            startActivity(i);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read; each case checks the current permission state again, so a
        // grant made now or earlier both count.
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                // Launches nextIntent only when all four permissions checked by
                // checkPhoneStatePermission are granted; otherwise a permission alert is shown
                // instead.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED  &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED ) {
                    // ActivityOptions.makeCustomAnimation exists only from API 16, so older
                    // devices start the screen without the animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Bundle bndlanimation =
                                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activityopen,
                                        R.anim.activityopen2).toBundle();
                        startActivity(nextIntent, bndlanimation);
                    } else {
                        startActivity(nextIntent);
                    }

                } else {
                    hlp.showPermissionAlert();
                }
                break;

            case REQUEST_ID_WRITE_PERMISSIONS:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED) {
                    // Storage and camera are now granted, so the picker that updateImage could not
                    // show earlier opens here.
                    dialog.show();
                } else {
                    hlp.showPermissionAlert();
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the top of onCreate.
        outState.putParcelable("capture_uri", mImageCaptureUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks and crops return here, with no compression or upload.
        if (resultCode != RESULT_OK)
            return;

        String datas;
        switch (requestCode) {
            case PICK_FROM_CAMERA:
                    datas=mImageCaptureUri.toString();
                    Log.e("Capture Data",  "DT"+datas);
                    // The capture URI set when the camera was launched is used, and performCrop
                    // passes mImageCaptureUri as the crop intent's data. The gallery path does not
                    // set it, so a gallery crop reuses whatever the last camera pick left, or null.
                    TLImageCompressor asyncTask = new TLImageCompressor(getApplicationContext(), new TLCallback() {
                        @Override
                        public void processFinish(String output) {
                            performCrop(output);
                        }
                    });
                    // The compressor runs asynchronously; its callback passes the output path on
                    // to performCrop.
                    asyncTask.execute(datas, "1000", "1000");
                break;

            case PICK_FROM_FILE:
                // The gallery returns the picked image as a content URI string in the result data.
                datas=data.getDataString();
                TLImageCompressor asyncTask2 = new TLImageCompressor(getApplicationContext(), new TLCallback() {
                    @Override
                    public void processFinish(String output) {
                        performCrop(output);
                    }
                });
                asyncTask2.execute(datas, "1000", "1000");
                break;
            case CROP_FROM_CAMERA:
                // The crop screen returns the image bytes in "bitmapdata"; they are decoded for an
                // immediate preview and then uploaded.
                byteArray = data.getByteArrayExtra("bitmapdata");
                Bitmap thumbnail = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                mImageView.setImageBitmap(thumbnail);
                uploadProfilePic(byteArray);
                break;
        }
    }

    /**
     * Must run before the dialog is shown, since dialog stays null until builder.create. The
     * camera button inserts an empty MediaStore row to obtain a URI and passes it as EXTRA_OUTPUT,
     * so the photo is written there and found again through mImageCaptureUri. Both buttons cancel
     * the dialog after launching their picker.
     */
    private void captureImageInitialization() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.confirmdialog);
        View v = LayoutInflater.from(this).inflate(R.layout.cameragallery_selector, null);
        View cameraButton = v.findViewById(R.id.btnCamera);

        final Activity activity=this;

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Clicking","Camera");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mImageCaptureUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                activity.startActivityForResult(intent,PICK_FROM_CAMERA);
                dialog.cancel();
            }
        });

        LinearLayout galleryButton = (LinearLayout) v.findViewById(R.id.btnGallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Clicking","Gallery");
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(i, PICK_FROM_FILE);
                dialog.cancel();
            }
        });

        builder.setView(v);
        dialog = builder.create();
    }

    /**
     * Opens the in-app cropper with equal aspectX and aspectY (a 1:1 ratio) and the compressed
     * file in "path". Its result comes back under CROP_FROM_CAMERA.
     */
    private void performCrop(String Imagepath) {
        Intent cropIntent = new Intent(this, TLCropperActivity.class);
        cropIntent.setDataAndType(mImageCaptureUri, "image/*");
        cropIntent.putExtra("aspectX", 10);
        cropIntent.putExtra("aspectY", 10);
        cropIntent.putExtra("path", Imagepath);
        startActivityForResult(cropIntent, CROP_FROM_CAMERA);
    }

    /**
     * Turns the bytes into a string through hlp.ByteToString and posts it with the device id,
     * device type "A" and the stored reg_id. Status "1" stores the returned URL under "image", the
     * key the header reads in onCreate, and reloads the header picture. Any other status shows the
     * server's errormsg. The loader is hidden on success, on failure and on a JSON error.
     */
    public void uploadProfilePic(byte[] photo) {
        final String uimage = hlp.ByteToString(photo);

        hlp.showLoader("Please wait...");
        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", storage.getValueString("reg_id"));
        req_data.put("rgs_pic", uimage);

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_PROFILE_UPDATEPIC, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                Log.d("Image", "Image Response: " + response.toString());
                hlp.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        String pic = jObj.getString("image");
                        storage.setValueString("image", pic);
                        // The application context is used, so this load is not tied to the
                        // activity's lifecycle when the response arrives.
                        Glide.with(getApplicationContext()).load(pic).into(mImageView);
                        hlp.showToast("Profile image changed.");
                    } else {
                        hlp.showToast(jObj.getString("errormsg"));
                    }
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hlp.noConnection();
                hlp.hideLoader();
            }
        });
        requestHttp.execute();
    }

    public void gotoWorkoutTemplate(View v) {
        Intent intent = new Intent(this, ActivityTemplateActivity.class);
        startActivity(intent);
    }

    /**
     * The View parameter is ignored; it starts the invite screen with the open animation on API 16
     * and above. The handlers below follow the same pattern.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void gotoInviteShare(View v) {
        Intent i = new Intent(this, ActivityInviteShare.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activityopen,
                            R.anim.activityopen2).toBundle();
            startActivity(i, bndlanimation);
        } else {
            startActivity(i);
        }
    }

    public void gotoCommunity(View v) {
    }

    public void gotoBIActivity(View v) {
        Intent i = new Intent(this, ActivityBeverageIntake.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activityopen,
                            R.anim.activityopen2).toBundle();
            startActivity(i, bndlanimation);
        } else {
            startActivity(i);
        }
    }

    /**
     * Requests only the missing storage or camera permissions under REQUEST_ID_WRITE_PERMISSIONS.
     * When both are already granted it shows the picker right away; otherwise the permission
     * callback checks again and shows it.
     */
    public void updateImage(View v) {
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCamera = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_WRITE_PERMISSIONS);
        } else {
            dialog.show();
        }

    }

    /**
     * Delegates to openActivity so the home screen is still reached through the permission check.
     */
    public void gotoActivityList(View v) {
        openActivity();
    }

    public void gotoActivityLog(View v) {
        Intent intent = new Intent(this, ActivityRandomActivity.class);
        startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void openActivity() {
        // Sets nextIntent first, because checkPhoneStatePermission launches whatever it holds.
        nextIntent = new Intent(this, ActivityHome.class);
        checkPhoneStatePermission();
    }

    public void gotoChatUsers(View v) {
        Intent intent = new Intent(this, ChatUsers.class);
        startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void gotoBiomarker(View v) {
        Intent i = new Intent(this, BiomarkerActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activityopen,
                            R.anim.activityopen2).toBundle();
            startActivity(i, bndlanimation);
        } else {
            startActivity(i);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void gotoEventActivity(View v) {
        Intent i = new Intent(this, ActivityEventMain.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activityopen,
                            R.anim.activityopen2).toBundle();
            startActivity(i, bndlanimation);
        } else {
            startActivity(i);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void gotoIPActivity(View v) {
        Intent i = new Intent(this, ActivityDietHome.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activityopen,
                            R.anim.activityopen2).toBundle();
            startActivity(i, bndlanimation);
        } else {
            startActivity(i);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void gotoConnectedCoachList(View v) {
        Intent i = new Intent(this, CoachConnectedActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activityopen,
                            R.anim.activityopen2).toBundle();
            startActivity(i, bndlanimation);
        } else {
            startActivity(i);
        }
    }

    public void navigate(View v) {
        Intent intent = new Intent(this, ActivityTemplateDiet.class);
        startActivity(intent);
    }

    /**
     * Checks storage, fine location, coarse location and camera, and requests only the missing
     * ones. For example, if only the camera is missing, just CAMERA is requested, and
     * onRequestPermissionsResult checks all four again before launching. With nothing missing,
     * nextIntent starts at once.
     */
    private void checkPhoneStatePermission() {
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int fineLocationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int courseLocationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int cameraPermission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA);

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
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activityopen,
                            R.anim.activityopen2).toBundle();
            startActivity(nextIntent, bndlanimation);
        } else {
            startActivity(nextIntent);
        }
    }

    /**
     * The share text comes from stored "share_text" and goes through a system chooser.
     * FLAG_ACTIVITY_NEW_TASK starts the chooser in a task of its own.
     */
    public void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = storage.getValueString("share_text");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Fit Companion");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        Intent chooser = Intent.createChooser(sharingIntent, "Share via");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }
}
