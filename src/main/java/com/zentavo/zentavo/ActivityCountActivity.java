/*
 * Shows one workout item handed over in the launching intent, lets the user record their counts
 * for it, attach up to four pictures, pick allies and share options, and posts the result to the
 * server. The intent's parcel goes through initCardioData or initMSData, which fill in the goals
 * and decide which count fields are required. getCountData then fetches the met value, equipment,
 * body parts and video link. saveCountDataProcess checks the inputs and builds the request, and
 * saveCountData adds the pictures, allies and share fields and sends it. The two image lists,
 * share_selection and ally_ids are shared by both grid adapters, the dialogs and the save path.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zentavo.zentavo.helper.ImageCapture;
import com.zentavo.zentavo.helper.TLFragmentCardioList;
import com.zentavo.zentavo.helper.TLFragmentMusclesList;
import com.zentavo.zentavo.helper.TLImageCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * Most public methods that take a single View, such as saveCountDataProcess, reloadContent,
 * addImageToActivity, showAllies, openVideo and removeShareImage, are not called from this class;
 * they have the signature Android uses for click handlers named in a layout.
 */
public class ActivityCountActivity extends AppCompatActivity {

    TextView txtTitle,txtDuration,txtGoalRest,txtGoalReps,txtGoalSets,txtActivityDays,txtBP,goal_duration,goal_steps,goal_hops,goal_laps,goal_asteps;
    TextView txtGoalWeight,txtGoalDistance,txtGoalSteps,txtGoalAeroSteps,txtGoalHopCount,txtGoalLapCount,txtEquipments;
    LinearLayout layoutReps,layoutCount,layout_step,layout_hop,layout_laps,layout_astep,layoutEQP,layoutBP,layoutDistance;
    ImageView txtImage,act_img;
    public Context mContext;
    private TLStorage sto;
    String act_id;
    /**
     * width is set in onCreate to one fifth of the screen width and sizes the add and cancel
     * buttons and every grid cell; height keeps the full screen height.
     */
    public int width,height;
    EditText act_hops,act_steps,act_asteps,act_laps,act_duration,allies;
    /**
     * Each flag is true only when the item has a nonzero count goal of that kind, and then
     * saveCountDataProcess refuses to save with that field empty; being boxed Booleans, they are
     * assigned in onCreate before either init method reads or sets them.
     */
    Boolean validation_hops,validation_steps,validation_asteps,validation_laps;
    private BroadcastReceiver broadcastReceiver;
    private View global_view;
    /**
     * act_type picks which parcel type is read, act_from is sent to the server as "type",
     * met_value arrives with the details response and is sent back on save, and yt_path is the
     * link openVideo opens.
     */
    String act_type,act_title,met_value,act_from,yt_path;
    public GridView imageGrid;
    public TextView txtImageCount;
    /**
     * Static and parallel: index i of act_images (raw bytes, sent on save) and of
     * act_images_bitmap (decoded, shown in grids) must describe the same picture, so every add and
     * remove touches both at the same index.
     */
    public static ArrayList<byte[]> act_images;
    public static ArrayList<Bitmap> act_images_bitmap;
    public ImageCapture ic;
    CallbackManager callbackManager;
    MenuItem mn_home;
    MenuItem mn_notification;
    TLHelper hlp;
    TextView noti_count;
    /**
     * Comma-separated ids returned by the allies screen; it is sent with the save and passed back
     * to that screen when it is reopened.
     */
    public String ally_ids = "";
    /**
     * Picks the picture to share: 0 means none, and n means the nth picture, counted from 1, so 2
     * is act_images index 1.
     */
    public int share_selection =0;

    SwitchCompat tw_share,fb_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_count);
        getSupportActionBar();
        // The SDK is initialised before the CallbackManager and LoginManager are used further down
        // in this method.
        FacebookSdk.sdkInitialize(getApplicationContext());

        mContext =ActivityCountActivity.this;
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        txtImage = (ImageView) findViewById(R.id.txtImage);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        txtGoalReps = (TextView) findViewById(R.id.txtGoalReps);
        txtGoalSets = (TextView) findViewById(R.id.txtGoalSets);
        txtGoalWeight = (TextView) findViewById(R.id.txtGoalWeight);
        txtGoalRest = (TextView) findViewById(R.id.txtGoalRest);
        txtGoalDistance = (TextView) findViewById(R.id.txtGoalDistance);
        txtGoalSteps = (TextView) findViewById(R.id.txtGoalSteps);
        txtGoalAeroSteps = (TextView) findViewById(R.id.txtGoalAeroSteps);
        txtGoalHopCount = (TextView) findViewById(R.id.txtGoalHopCount);
        txtGoalLapCount = (TextView) findViewById(R.id.txtGoalLapCount);
        txtActivityDays = (TextView) findViewById(R.id.txtActivityDays);
        yt_path="";

        txtEquipments = (TextView) findViewById(R.id.txtEquipments);
        txtBP = (TextView) findViewById(R.id.txtBP);
        act_img = (ImageView)  findViewById(R.id.act_img);
        layoutReps = (LinearLayout) findViewById(R.id.layoutReps);
        layoutDistance = (LinearLayout) findViewById(R.id.layoutDistance);
        layoutCount = (LinearLayout) findViewById(R.id.layoutCount);
        layout_hop = (LinearLayout) findViewById(R.id.layout_hop);
        layout_step = (LinearLayout) findViewById(R.id.layout_step);
        layout_astep = (LinearLayout) findViewById(R.id.layout_astep);
        layout_laps = (LinearLayout)  findViewById(R.id.layout_laps);
        layoutEQP = (LinearLayout)  findViewById(R.id.layoutEQP);
        layoutBP = (LinearLayout)  findViewById(R.id.layoutBP);
        act_duration = (EditText)findViewById(R.id.act_duration);
        act_hops = (EditText)findViewById(R.id.act_hops);
        act_steps = (EditText)findViewById(R.id.act_steps);
        act_laps = (EditText)findViewById(R.id.act_laps);
        act_asteps = (EditText)findViewById(R.id.act_asteps);

        goal_duration = (TextView) findViewById(R.id.goal_duration);
        goal_hops = (TextView) findViewById(R.id.goal_hops);
        goal_steps = (TextView) findViewById(R.id.goal_steps);
        goal_asteps = (TextView) findViewById(R.id.goal_asteps);
        goal_laps = (TextView) findViewById(R.id.goal_laps);

        // The decor view is kept as the anchor for the Snackbar that saveCountData shows when a
        // save request fails.
        global_view = ((ViewGroup)this.getWindow().getDecorView());
        Intent i = getIntent();
        // The intent must carry extras that include act_type; without them act_type is null and
        // the equalsIgnoreCase call below throws a NullPointerException.
        Bundle b = i.getExtras();
        act_type = b.getString("act_type");
        act_from = b.getString("act_from");
        // All four flags start false, so count fields for goals the item lacks are never required.
        validation_asteps = validation_hops = validation_laps = validation_steps = false;

        // "C" in any letter case is read as a cardio item, and any other value as a muscles item,
        // each from the "data_obj" parcelable extra.
        if (act_type.equalsIgnoreCase("C"))
        {
            TLFragmentCardioList data = i.getParcelableExtra("data_obj");
            initCardioData(data);
        }
        else
        {
            TLFragmentMusclesList data = i.getParcelableExtra("data_obj");
            initMSData(data);
        }

        // This must run after the init call because the request uses the act_id it sets; the
        // request is asynchronous, so the lists below are created before its callback runs.
        getCountData();

        // The lists are static, so creating them here drops any pictures left from an earlier
        // instance of this screen.
        act_images = new ArrayList<byte[]>();
        act_images_bitmap = new ArrayList<Bitmap>();
        ic = new ImageCapture();
        imageGrid = (GridView)findViewById(R.id.imageGrid);
        txtImageCount = (TextView)findViewById(R.id.txtImageCount);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // For a 1080-pixel-wide screen, width becomes 216, the add button becomes 214 by 214, and
        // the cancel button becomes 201 by 198.
        width = width / 5;
        ImageView addImageBTN = (ImageView)findViewById(R.id.addImage);
        addImageBTN.setLayoutParams( new LinearLayout.LayoutParams(width-2,width-2));

        ImageView cancelImageBTN = (ImageView)findViewById(R.id.cancelImage);
        cancelImageBTN.setLayoutParams( new RelativeLayout.LayoutParams(width-15,width-18));

        // Each "com.zentavo.zentavo.NCOUNT" broadcast refreshes the notification badge from
        // storage; the receiver is unregistered in onDestroy.
        broadcastReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }

        };
        this.registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        allies = (EditText)findViewById(R.id.allies);

        ally_ids = "";

        tw_share = (SwitchCompat)findViewById(R.id.switch_twitter);
        fb_share = (SwitchCompat)findViewById(R.id.switch_facebook);

        fb_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the switch is on, login starts only if no token is stored; with a stored
                // token, turning it on just shows the picture picker.
                String fb_token = sto.getValueString("fb_token");

                if (isChecked)
                {
                    if (fb_token.isEmpty())
                        loginFacebook();
                    // The picker container is shown at once, even while login is still running; if
                    // login is cancelled or fails, the callback unchecks the switch, which comes
                    // back here and hides it.
                    findViewById(R.id.sImageComtainer).setVisibility(View.VISIBLE);
                }
                else
                {
                    findViewById(R.id.sImageComtainer).setVisibility(View.GONE);
                }
            }
        });
        // Login results reach the callback registered below only because onActivityResult forwards
        // every result to this manager.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance()
                .registerCallback(callbackManager, new FacebookCallback<LoginResult>()     {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token is stored at once, and fb_id is stored later when the
                        // asynchronous "me" request completes; saveCountData reads both from
                        // storage when it builds the fb_share field.
                        AccessToken accesstoken = loginResult.getAccessToken();
                        final String token = accesstoken.getToken();
                        sto.setValueString("fb_token",token);
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        try {
                                            // Any JSONException, such as a missing "id" key, is
                                            // only printed, so fb_id keeps whatever value was
                                            // stored before.
                                            String keys = object.toString();
                                            String fb_id = object.getString("id");
                                            Log.e("FB_ID", keys);
                                            sto.setValueString("fb_id",fb_id);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Log.v("LoginActivity", response.toString());
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender, birthday");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        Log.e("FB LOGIN","Cancled");
                        // Unchecking the switch triggers its listener, which hides the share
                        // picture container again.
                        fb_share.setChecked(false);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("FB Exception",exception.getMessage());
                        fb_share.setChecked(false);
                    }
                });

        openImageSelector();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        // The badge layout replaces the plain menu icon, so taps on it go to the click listener
        // set below and not to onOptionsItemSelected.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount      = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        // This is the first point where noti_count exists, so the badge shows the stored count as
        // soon as the menu is built.
        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the notifications resets the stored count to "0" first, so the refresh
                // that follows hides the badge.
                sto.setValueString("noti_count","0");
                updateNotiCount();
                startActivity(new Intent(ActivityCountActivity.this, ActivityNotification.class));
            }
        });
        return true;
    }

    public void openVideo(View v){
        // yt_path comes from the cardio item or from the details response; the video row is shown
        // only when the response's link is non-empty.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(yt_path)));
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registerReceiver call in onCreate, so the receiver does not outlive
        // the activity.
        ActivityCountActivity.this.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void updateNotiCount() {
        // A broadcast can arrive before onCreateOptionsMenu has run, and then there is no badge
        // view to update yet.
        if (noti_count == null) {
            return;
        }
        String bg_count = sto.getValueString("noti_count");
        // A stored "0" hides the badge; any other text, such as "3", is shown as it is.
        if (bg_count.equalsIgnoreCase("0")) {
            noti_count.setVisibility(View.GONE);
        } else{
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);}
    }

    /**
     * For a "Count" target, only goals that are non-empty and not "0" get a visible row and become
     * required. A tar_count_hops of "0" keeps the hop row hidden and leaves hops optional, while
     * "20" shows "Goal: 20 Hops". A "Repetitions" target hides the reps layout, and any other
     * target leaves the layout as inflated.
     */
    protected void initMSData(TLFragmentMusclesList data)
    {
        act_title = data.name;
        act_id = data.id;

        txtTitle.setText(data.name);

        txtActivityDays.setText("Activity Days: " + data.days);

        txtDuration.setText(data.activity_duration+ " minutes");
        goal_duration.setText("Duration Goal: " + data.activity_duration+ " minutes");

        if (data.act_target_type.equalsIgnoreCase("Repetitions"))
        {
            layoutReps.setVisibility(View.GONE);
        }
        else if (data.act_target_type.equalsIgnoreCase("Count"))
        {
            if (!data.tar_count_steps.isEmpty() && !data.tar_count_steps.equalsIgnoreCase("0")) {
                txtGoalSteps.setText("Steps: " + data.tar_count_steps);
                goal_steps.setText("Goal: " + data.tar_count_steps +" Steps");
                layout_step.setVisibility(View.VISIBLE);
                validation_steps = true;
            }
            if (!data.tar_count_asteps.isEmpty() && !data.tar_count_asteps.equalsIgnoreCase("0")) {
                txtGoalAeroSteps.setText("Aerobic Steps: " + data.tar_count_asteps);
                goal_asteps.setText("Goal: " + data.tar_count_asteps +" Aerobic Steps");
                layout_astep.setVisibility(View.VISIBLE);
                validation_asteps = true;
            }
            if (!data.tar_count_hops.isEmpty() && !data.tar_count_hops.equalsIgnoreCase("0")) {
                txtGoalHopCount.setText("Hop Count: " + data.tar_count_hops);
                goal_hops.setText("Goal: " + data.tar_count_hops +" Hops");
                layout_hop.setVisibility(View.VISIBLE);
                validation_hops = true;
            }
            if (!data.tar_count_laps.isEmpty() && !data.tar_count_laps.equalsIgnoreCase("0")) {
                txtGoalLapCount.setText("Lap Count: " + data.tar_count_laps);
                goal_laps.setText("Goal: " + data.tar_count_laps +" Laps");
                layout_laps.setVisibility(View.VISIBLE);
                validation_laps = true;
            }
            layoutCount.setVisibility(View.VISIBLE);
        }

        if (!data.youtube.equalsIgnoreCase("")) {
            findViewById(R.id.layoutYT).setVisibility(View.VISIBLE);
        }
        // The main image is centre-cropped here, unlike in initCardioData; the second image and
        // its container appear only when image2 is non-empty.
        Glide.with(mContext).load(data.image1).centerCrop().into(txtImage);
        if (!data.image2.equalsIgnoreCase("")) {
            findViewById(R.id.act_img_layout).setVisibility(View.VISIBLE);
            Glide.with(mContext).load(data.image2).into(act_img);
        }

    }
    /**
     * Mirrors initMSData for cardio items, with the same visibility and validation rules. It also
     * copies the item's youtube link into yt_path before the details response replaces it.
     */
    protected void initCardioData(TLFragmentCardioList data)
    {
        act_title = data.name;
        act_id = data.id;
        txtTitle.setText(data.name);
        txtActivityDays.setText("Activity Days: " + data.days);

        txtDuration.setText(data.activity_duration+ " minutes");
        goal_duration.setText("Duration Goal: " + data.activity_duration+ " minutes");

        if (data.act_target_type.equalsIgnoreCase("Repetitions"))
        {
            layoutReps.setVisibility(View.GONE);
        }
        else if (data.act_target_type.equalsIgnoreCase("Count"))
        {
            if (!data.tar_count_steps.isEmpty()&& !data.tar_count_steps.equalsIgnoreCase("0")) {
                txtGoalSteps.setText("Steps: " + data.tar_count_steps);
                goal_steps.setText("Goal: " + data.tar_count_steps +" Steps");
                layout_step.setVisibility(View.VISIBLE);
                validation_steps = true;
            }
            if (!data.tar_count_asteps.isEmpty()&& !data.tar_count_asteps.equalsIgnoreCase("0") ) {
                txtGoalAeroSteps.setText("Aerobic Steps: " + data.tar_count_asteps);
                goal_asteps.setText("Goal: " + data.tar_count_asteps +" Aerobic Steps");
                layout_astep.setVisibility(View.VISIBLE);
                validation_asteps = true;
            }
            if (!data.tar_count_hops.isEmpty()&& !data.tar_count_hops.equalsIgnoreCase("0") ) {
                txtGoalHopCount.setText("Hop Count: " + data.tar_count_hops);
                goal_hops.setText("Goal: " + data.tar_count_hops +" Hops");
                layout_hop.setVisibility(View.VISIBLE);
                validation_hops = true;
            }
            if (!data.tar_count_laps.isEmpty()&& !data.tar_count_laps.equalsIgnoreCase("0") ) {
                txtGoalLapCount.setText("Lap Count: " + data.tar_count_laps);
                goal_laps.setText("Goal: " + data.tar_count_laps +" Laps");
                layout_laps.setVisibility(View.VISIBLE);
                validation_laps = true;
            }
            layoutCount.setVisibility(View.VISIBLE);
        }

        if (!data.youtube.equalsIgnoreCase("")) {
            findViewById(R.id.layoutYT).setVisibility(View.VISIBLE);
        }

        yt_path  = data.youtube;
        Glide.with(mContext).load(data.image1).into(txtImage);
        if (!data.image2.equalsIgnoreCase("")) {
            findViewById(R.id.act_img_layout).setVisibility(View.VISIBLE);
            Glide.with(mContext).load(data.image2).into(act_img);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean retval;
        int id = item.getItemId();
        // Taps on the badge view are handled by its own listener, so this branch only shows a
        // toast.
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
            retval = true;
        } else if (id == R.id.action_home) {
            // Together these flags clear the whole task and start the dashboard as its new root;
            // finish then closes this screen.
            Intent i = new Intent(this,DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            retval = true;

        }else {
            retval =  super.onOptionsItemSelected(item);
        }
        return retval;
    }

    /**
     * Sends device, registration, type and item id, and shows the loader until the request ends.
     * On success it stores met_value and yt_path and shows or hides the equipment, body parts and
     * video rows. A missing key among met_value, data_status, equipments, youtube and body_parts
     * throws JSONException and switches to the reload panel, as a failed request does.
     */
    public void getCountData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("type",act_from);
        params.put("exe_id",act_id);
        showLoader();
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_DETAILS, params, new TLHTTPCallback() {

            @Override
            public void processFinish(String output) {

                hideLoader();
                Log.e("Output Count Data", output);
                try {
                    JSONObject jObj = new JSONObject(output);
                    met_value = jObj.getString("met_value");

                    if (jObj.getString("data_status").equalsIgnoreCase("1")) {
                        jObj.getJSONObject("exe_data");
                    }

                    // An empty equipments string hides the row, so a value left over from an
                    // earlier reload is not kept on screen.
                    if (!jObj.getString("equipments").isEmpty()) {
                        txtEquipments.setText(jObj.getString("equipments"));
                        layoutEQP.setVisibility(View.VISIBLE);
                    }else{
                        layoutEQP.setVisibility(View.GONE);
                    }

                    if (!jObj.getString("youtube").equalsIgnoreCase("")) {
                        findViewById(R.id.layoutYT).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.layoutYT).setVisibility(View.GONE);
                    }

                    // The link from the response replaces any yt_path set from the intent's item.
                    yt_path  = jObj.getString("youtube");

                    if (!jObj.getString("body_parts").isEmpty()) {
                        txtBP.setText(jObj.getString("body_parts"));
                        layoutBP.setVisibility(View.VISIBLE);
                    } else {
                        layoutBP.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    Log.e("JSON Failed", e.getMessage());
                    e.printStackTrace();
                    showReload();
                }
            }

            @Override
            public void processFailed(int responseCode,String output) {
                // The reload panel hides the data container; reloadContent restores it and repeats
                // this request.
                showReload();
                hideLoader();
                Log.e("Response Failed",Integer.toString(responseCode)+" - "+output);
            }
        });
        requestHttp.execute();

    }

    /**
     * Completes the form parameters and posts them. Each picture's bytes become one {"image":
     * text} object, so two pictures give a JSON array of two objects under "images". On a response
     * with a "data" object, it clears the pictures, allies, share choice and all count fields. If
     * that object is missing, the JSONException is only logged and the form stays as it was. Any
     * failed request shows the same "No Internet Connection" snackbar, whatever its response code.
     */
    public void saveCountData(HashMap<String, String> params) {

        JSONArray jarr3 = new JSONArray();
        long listsize3 = act_images.size();
        for (int l = 0; l < listsize3; l++) {
            JSONObject jobj2 = new JSONObject();
            try {
                jobj2.put("image", hlp.ByteToString(act_images.get(l)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jarr3.put(jobj2);
        }
        String imagedata = jarr3.toString();

        params.put("images",imagedata);

        params.put("ally_ids",ally_ids);

        if (fb_share.isChecked())
            params.put("fb_share",sto.getValueString("fb_token")+"___"+sto.getValueString("fb_id")+"___"+Integer.toString(share_selection));
        else
            params.put("fb_share","");

        if (tw_share.isChecked())
            params.put("tw_share",sto.getValueString("tw_token"));
        else
            params.put("tw_share","");

        // This loader is the helper's own, separate from the in-layout loader that getCountData
        // toggles.
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_COUNT_SAVE, params, new TLHTTPCallback() {

            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(output);
                    JSONObject cal_data = jObj.getJSONObject("data");
                    hlp.showToast("Data Saved Successfully ");
                    // The image lists are cleared before updateImages, so both grids rebuild empty
                    // and the counter reads "(0 of 4)".
                    act_images.clear();
                    act_images_bitmap.clear();
                    share_selection = 0;
                    updateImages();
                    ally_ids = "";
                    allies.setText("Choose Allies");
                    act_duration.setText("");
                    act_hops.setText("");
                    act_steps.setText("");
                    act_asteps.setText("");
                    act_laps.setText("");

                    cal_data.getString("cal_status").equalsIgnoreCase("1");

                } catch (JSONException e) {
                    Log.e("JSON Failed", output);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode,String output) {
                hlp.hideLoader();
                Log.e("Response Failed",Integer.toString(responseCode)+" - "+output);
                Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });
        requestHttp.execute();
    }

    /**
     * Duration is not checked; only count fields whose validation flag is set must be non-empty.
     * Checks run laps, aerobic steps, steps, hops, and each failure overwrites focusView, so the
     * last failing field takes the focus. With laps and hops both empty, both show errors and hops
     * gets the focus. Errors are cleared first, so fields filled since the last attempt lose their
     * old marks.
     */
    public void saveCountDataProcess(View v){
        boolean cancel = false;
        View focusView = null;

        String duration = act_duration.getText().toString();
        String hops_count = act_hops.getText().toString();
        String steps_count = act_steps.getText().toString();
        String asteps_count = act_asteps.getText().toString();
        String laps_count = act_laps.getText().toString();

        act_hops.setError(null);
        act_steps.setError(null);
        act_asteps.setError(null);
        act_laps.setError(null);

        if (laps_count.isEmpty() && validation_laps) {
            act_laps.setError("Enter Lap Count");
            focusView = act_laps;
            cancel = true;
        }

        if (asteps_count.isEmpty() && validation_asteps) {
            act_asteps.setError("Enter Aerobic Steps");
            focusView = act_asteps;
            cancel = true;
        }

        if (steps_count.isEmpty() && validation_steps) {
            act_steps.setError("Enter Steps");
            focusView = act_steps;
            cancel = true;
        }

        if (hops_count.isEmpty() && validation_hops) {
            act_hops.setError("Enter Hops");
            focusView = act_hops;
            cancel = true;
        }

        if (cancel)
            focusView.requestFocus();
        else
        {
            // Count fields that are not required are sent as they are, possibly as empty strings.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("device_id", hlp.getDeviceID());
            params.put("device_type", "A");
            params.put("reg_id", sto.getValueString("reg_id"));
            params.put("duration", duration);
            params.put("steps", steps_count);
            params.put("asteps", asteps_count);
            params.put("laps", laps_count);
            params.put("hops", hops_count);
            params.put("type", act_from);
            params.put("activity_type", act_type);
            params.put("met_value", met_value);
            params.put("exe_id",act_id);
            saveCountData(params);
        }
    }

    /**
     * Swaps the reload panel back to the data container and repeats the details request, which
     * shows the loader again.
     */
    public void reloadContent(View v)
    {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getCountData();
    }
    public void  showReload()
    {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * hideLoader and showLoader switch between the loader and the main container, so only one of
     * them is visible at a time.
     */
    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    private void showLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
    public void addImageToActivity(View v){

        // The limit is checked against the bitmap list, which always has the same length as
        // act_images.
        if (act_images_bitmap.size() >= 4) {
            hlp.showAlert("Picture limit full", "Max picture limit is 4. Please remove existing picture to add new.");
        } else {

            ic.getImage(ActivityCountActivity.this, "700", new TLImageCallback() {

                @Override
                public void processFinish(byte[] output) {
                    // A picture that could not be read comes back as null, as on the other screens.
                    if (output != null) {
                        // Both lists get the new picture at the same index, and updateImages then
                        // refreshes both grids and the counter.
                        act_images.add(output);
                        act_images_bitmap.add(BitmapFactory.decodeByteArray(output, 0, output.length));
                        updateImages();
                    } else {
                        hlp.showToast("Unable to add image");
                    }
                }

                @Override
                public void processFailed(int responseCode) {
                }
            });

        }
    }
    /**
     * Sets the counter, for example "(3 of 4)", then gives the gallery grid a new adapter and
     * rebuilds the share picker, so both show the current lists.
     */
    public void updateImages()
    {
        txtImageCount.setText("("+ act_images.size()+" of 4)");
        imageGrid.setAdapter(new CustomAdapter(this));
        openImageSelector();
    }
    /**
     * Backs the gallery grid: a tap opens the picture full size, and a long press asks before
     * deleting it.
     */
    public class CustomAdapter extends BaseAdapter {

        Context context;
        private LayoutInflater inflater=null;

        public CustomAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count comes from act_images while getView reads act_images_bitmap, which only
            // works while the two lists stay the same length.
            return act_images.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder=new Holder();
            View rowView;

            rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img=(ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img.setImageBitmap(act_images_bitmap.get(position));
            // Cells are sized from the shared width; with width 216, each is 206 by 196.
            holder.img.setLayoutParams( new LinearLayout.LayoutParams(width-10,width-20));

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(position);
                }
            });

            rowView.setLongClickable(true);

            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder( ActivityCountActivity.this,R.style.confirmdialog);

                    alertDialog.setTitle("Delete Picture");
                    alertDialog.setMessage("Are you sure you want to delete this picture?");

                    alertDialog.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            // Both lists lose the same index, and share_selection is moved to keep
                            // pointing at the same picture. With share_selection 3, deleting
                            // position 1 leaves the old third picture second, so it becomes 2.
                            // Deleting position 2, the shared picture itself, resets it to 0.
                            act_images_bitmap.remove(position);
                            act_images.remove(position);
                            if (share_selection == position + 1)
                                share_selection = 0;
                            else if (share_selection > position + 1)
                                share_selection--;
                            updateImages();
                        }
                    });

                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.show();

                    // Returning true consumes the long press, so no click follows.
                    return true;
                }
            });

            return rowView;
        }

        public class Holder
        {
            ImageView img;
        }
    }

    /**
     * Passes the picture to the viewer as a file path, not as the bitmap itself. It is written as
     * PNG at quality 100 to the one path from getFilename, so each call overwrites the previous
     * file. If writing fails, the viewer is not opened.
     */
    public void showImage(final int position)
    {
        Intent intent = new Intent(this,ImageViewer.class);

        String filename = getFilename();
        try {

            FileOutputStream out = new FileOutputStream(filename);
            act_images_bitmap.get(position).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        intent.putExtra("BitmapImage", filename);
        Log.e("Show Image","Full Mode");
        startActivity(intent);
    }
    /**
     * Creates the folder under external storage when it is missing and always returns the same
     * file name inside it.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "tulasi/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + "view.jpg";

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the image capture helper and the login manager first, since either
        // may have started the activity that returned.
        ic.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one showAllies uses, and result code 1 is what this screen treats
        // as a returned selection with an "allies" extra.
        if (requestCode == 1 && resultCode == 1) {
            this.ally_ids = data.getStringExtra("allies");
            // For example, "4,9,12" splits into three ids and shows "3 Allies Chosen", while an
            // empty string shows "Choose Allies".
            String[] ally_array = this.ally_ids.split(",");
            if (!this.ally_ids.equalsIgnoreCase("")) {
                this.allies.setText(ally_array.length > 0 ? ally_array.length + " Allies Chosen" : "Choose Allies");
            }else{
                this.allies.setText("Choose Allies");
            }

        }
    }
    /**
     * The current ally_ids go to the chooser, and its answer comes back through onActivityResult
     * with request code 1.
     */
    public void showAllies(View v)
    {
        Intent i = new Intent(this,ActivityAlliesMain.class);
        i.putExtra("act_id","1");
        i.putExtra("ally_ids",ally_ids);
        startActivityForResult(i, 1);
    }

    public void loginFacebook()
    {
        // Logging out first means each call starts a new login asking for publish permission; the
        // result reaches the callback registered in onCreate through onActivityResult.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithPublishPermissions(ActivityCountActivity.this, Arrays.asList("publish_actions"));
    }



    /**
     * Rebuilds the share picker grid from the current lists. The separate tick is shown only when
     * share_selection is 0, which marks the no-picture choice.
     */
    public void openImageSelector()
    {
        GridView imageGrid2 = (GridView)findViewById(R.id.imageGrid2);
        imageGrid2.setAdapter(new CustomAdapter2(this));

        if (share_selection == 0)
            findViewById(R.id.tickImageV).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.tickImageV).setVisibility(View.GONE);

    }

    /**
     * Choosing no picture sets the selection to 0, and the rebuild moves the tick back to that
     * choice.
     */
    public void removeShareImage(View v)
    {
        share_selection = 0 ;
        openImageSelector();
    }
    /**
     * Backs the share picker: it shows the same pictures as the gallery, with a tick on the one
     * share_selection points to.
     */
    public class CustomAdapter2 extends BaseAdapter {

        Context context;
        private LayoutInflater inflater=null;

        public CustomAdapter2(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return act_images.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder=new Holder();
            View rowView;

            rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img=(ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img_checked=(ImageView) rowView.findViewById(R.id.tickImage);
            holder.img.setImageBitmap(act_images_bitmap.get(position));

            // Positions count from 0 and share_selection from 1, so position 1 is ticked when
            // share_selection is 2.
            if ((position+1) == share_selection)
                holder.img_checked.setVisibility(View.VISIBLE);
            else
                holder.img_checked.setVisibility(View.GONE);

            holder.img.setLayoutParams( new LinearLayout.LayoutParams(width-10,width-20));

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The 1-based choice is stored, and the picker is rebuilt so the tick moves to
                    // the tapped picture and off the no-picture choice.
                    share_selection = position + 1;
                    openImageSelector();
                }
            });
            return rowView;
        }

        public class Holder
        {
            ImageView img;
            ImageView img_checked;
        }
    }
}
