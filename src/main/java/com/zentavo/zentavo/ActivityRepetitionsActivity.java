/*
 * Shows one repetitions-style exercise with its goals and records a session the user performed.
 * onCreate fills the goal text from a parcelable in the launching Intent, picking the cardio or
 * the muscle variant by act_type. getRepData then loads equipment, video and body-part details
 * from the server. The user enters duration, reps, sets, weight and rest, and can attach up to
 * four pictures, choose allies, pick one picture to share and switch Facebook or Twitter sharing
 * on. saveRepDataProcess validates the form and passes it to saveRepData, which adds pictures and
 * sharing data, posts it, and resets the form when the server reports success.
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
import android.text.Editable;
import android.text.TextWatcher;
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
 * Holds screen state in fields shared by the lifecycle callbacks, the XML onClick handlers and the
 * two grid adapters; the picture lists and share_selection must stay consistent with each other
 * across all of them.
 */
public class ActivityRepetitionsActivity extends AppCompatActivity {
    public Context mContext;
    CallbackManager callbackManager;
    ImageView txtImage,act_img;
    TextView txtTitle, txtDuration, txtGoalReps, txtGoalSets, txtGoalWeight, txtGoalRest, txtGoalDistance, txtGoalSteps, txtGoalAeroSteps, txtGoalHopCount, txtActivityDays, txtEquipments, txtBP;
    EditText act_duration, act_reps, act_sets, act_weight_lbs,act_weight_kg, act_rest;
    TextView goal_duration, goal_reps, goal_weight_kg,goal_weight_lbs, goal_sets, goal_rest;
    public GridView imageGrid;
    public ImageCapture ic;
    public int height, width;
    /**
     * Becomes true only when the goal has a non-empty, nonzero rest value; saveRepDataProcess then
     * refuses an empty rest field.
     */
    Boolean validation_rest;
    /**
     * Record which weight field last gained focus, so only edits typed into that field are
     * converted into the other one.
     */
    Boolean kg,lbs;
    String act_type, act_from;
    String act_title, act_id;
    /**
     * Read from the unit_weight storage key and compared case-insensitively with "kg"; it decides
     * which weight layout is shown and which weight field is required on save.
     */
    String unit_wt;
    public int data_id;
    MenuItem mn_home, mn_notification;
    /**
     * Starts from the parcelable's youtube value and is replaced by the server's value once
     * getRepData succeeds; openVideo opens whatever it holds at click time.
     */
    String yt_path;
    private View global_view;
    private TLStorage sto;
    TLHelper hlp;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Raw bytes of each attached picture, in the form saveRepData uploads; index i here belongs
     * with index i in act_images_bitmap, so every add and remove must touch both lists at the same
     * position.
     */
    public static ArrayList<byte[]> act_images;
    /**
     * Decoded bitmaps for display, parallel to act_images; the four-picture limit is checked
     * against this list's size.
     */
    public static ArrayList<Bitmap> act_images_bitmap;
    public TextView txtImageCount;
    TextView noti_count;
    LinearLayout layoutReps, layoutDistance, layoutCount, layoutRepsRest, layoutBP, layoutEQP, layoutKG, layoutLBS;
    /**
     * One-based index of the picture chosen for sharing, where 0 means none; picture at list
     * position p is selected when this equals p + 1.
     */
    public int share_selection = 0;
    /**
     * Comma-separated ally ids returned by the ally picker; sent as-is with the save and handed
     * back to the picker so it can show the current choice.
     */
    public String ally_ids = "";
    SwitchCompat tw_share, fb_share;
    EditText allies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_repetition);
        getSupportActionBar();

        mContext = this;
        // Initializes the Facebook SDK before CallbackManager and LoginManager are used further
        // down in this method.
        FacebookSdk.sdkInitialize(getApplicationContext());
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);
        yt_path="";

        // Identify all views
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
        txtActivityDays = (TextView) findViewById(R.id.txtActivityDays);
        txtEquipments = (TextView) findViewById(R.id.txtEquipments);
        txtBP = (TextView) findViewById(R.id.txtBP);
        act_img = (ImageView) findViewById(R.id.act_img);

        //Views Layout
        layoutReps = (LinearLayout) findViewById(R.id.layoutReps);
        layoutDistance = (LinearLayout) findViewById(R.id.layoutDistance);
        layoutCount = (LinearLayout) findViewById(R.id.layoutCount);
        layoutRepsRest = (LinearLayout) findViewById(R.id.layoutRepsRest);
        layoutKG = (LinearLayout) findViewById(R.id.layoutKG);
        layoutLBS = (LinearLayout) findViewById(R.id.layoutLBS);
        layoutEQP = (LinearLayout) findViewById(R.id.layoutEQP);
        layoutBP = (LinearLayout) findViewById(R.id.layoutBP);
        // All three flags start false, so no weight conversion runs until one weight field gains
        // focus, and rest is optional unless the goal data switches it on.
        validation_rest=kg=lbs=false;

        act_duration = (EditText) findViewById(R.id.act_duration);
        act_reps = (EditText) findViewById(R.id.act_reps);
        act_sets = (EditText) findViewById(R.id.act_sets);
        act_weight_lbs = (EditText) findViewById(R.id.act_weight_lbs);
        act_weight_kg = (EditText) findViewById(R.id.act_weight_kg);
        act_rest = (EditText) findViewById(R.id.act_rest);

        goal_duration = (TextView) findViewById(R.id.goal_duration);
        goal_reps = (TextView) findViewById(R.id.goal_reps);
        goal_weight_kg = (TextView) findViewById(R.id.goal_weight_kg);
        goal_weight_lbs = (TextView) findViewById(R.id.goal_weight_lbs);
        goal_sets = (TextView) findViewById(R.id.goal_sets);
        goal_rest = (TextView) findViewById(R.id.goal_rest);

        // identify global view
        global_view = (ViewGroup) getWindow().getDecorView();

        // Read Data from Bundle
        Intent i = getIntent();
        Bundle b = i.getExtras();
        act_type = b.getString("act_type");
        act_from = b.getString("act_from");

        Log.e("Source Data", "act_type:" + act_type + ", act_from:" + act_from);
        data_id = b.getInt("data_id");
        unit_wt = sto.getValueString("unit_weight");
        // Any act_type other than "C" is treated as a muscle exercise. This must run before
        // getRepData, because the init methods set act_id, which the request sends as exe_id.
        if (act_type.equalsIgnoreCase("C")) {
            TLFragmentCardioList data = (TLFragmentCardioList) i.getParcelableExtra("data_obj");
            initCardioData(data);
        } else {
            TLFragmentMusclesList data = (TLFragmentMusclesList) i.getParcelableExtra("data_obj");
            initMSData(data);
        }

        // Focus decides the conversion direction: focusing the lbs field makes lbs edits drive the
        // kg field, and never the reverse.
        act_weight_lbs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    lbs=true;
                    kg=false;
                }
            }
        });

        act_weight_kg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    kg=true;
                    lbs=false;
                }
            }
        });


        // Programmatic setText on the kg field also fires the kg watcher, but kg is false while
        // lbs has focus, so the echo stops there instead of converting back and forth without end.
        act_weight_lbs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(lbs){
                    lbsToKg(act_weight_lbs.getText().toString());
                }
            }
        });

        act_weight_kg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same guard as the lbs watcher: only the focused field's edits are converted,
                // which keeps the two watchers from triggering each other.
                if(kg){
                    kgToLbs(act_weight_kg.getText().toString());
                }
            }
        });

        // Read values from server
        getRepData();

        // Initialize Image List
        act_images = new ArrayList<>();
        // Both picture lists are recreated empty on every onCreate and are static, so they are
        // shared by every instance of this screen.
        act_images_bitmap = new ArrayList<>();
        ic = new ImageCapture();
        imageGrid = (GridView) findViewById(R.id.imageGrid);
        txtImageCount = (TextView) findViewById(R.id.txtImageCount);

        // set the height and width of add image button
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // Each thumbnail is sized from a fifth of the screen width; on a 1080-pixel-wide screen
        // width becomes 216, the add button 214 by 214, the cancel button 201 by 198, and grid
        // pictures 206 by 196.
        width = width / 5;
        ImageView addImage = (ImageView) findViewById(R.id.addImage);
        addImage.setLayoutParams(new LinearLayout.LayoutParams(width - 2, width - 2));
        ImageView cancelImage = (ImageView) findViewById(R.id.cancelImage);
        cancelImage.setLayoutParams(new RelativeLayout.LayoutParams(width - 15,width-18));

        // init allies
        allies= (EditText) findViewById(R.id.allies);
        // Reset here, even though the field initializer already sets it, so a recreated activity
        // starts with no allies chosen.
        ally_ids="";
        tw_share=(SwitchCompat) findViewById(R.id.switch_twitter);
        fb_share=(SwitchCompat) findViewById(R.id.switch_facebook);

        // Refreshes the notification badge whenever the NCOUNT broadcast arrives; onDestroy
        // unregisters it, which keeps the receiver from outliving the activity.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };

        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));
        // Turning Facebook sharing on starts a login only when no fb_token is stored, but it shows
        // the share-picture container either way; turning it off hides the container.
        fb_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String fb_token=sto.getValueString("fb_token");
                if(isChecked){
                    if(fb_token.isEmpty()){
                        loginFacebook();
                    }
                    findViewById(R.id.sImageComtainer).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.sImageComtainer).setVisibility(View.GONE);
                }
            }
        });

        // Fb Sdk initialize
        callbackManager = CallbackManager.Factory.create();
        // Login results reach this callback only because onActivityResult forwards every result to
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accesstoken = loginResult.getAccessToken();
                        String token = accesstoken.getToken();
                        // The token is stored before the profile request, so saveRepData can send
                        // it even if the id lookup below fails.
                        sto.setValueString("fb_token", token);
                        // Asks the Graph API for the logged-in user's profile; only the returned
                        // id is kept, under fb_id, and a missing id ends in the logged
                        // JSONException, leaving fb_id unchanged.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {

                                        try {
                                            String keys = object.toString();
                                            String fb_id=object.getString("id");
                                            Log.e("FB_ID",keys);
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
                        // Unchecking the switch fires its change listener with false, which hides
                        // the share-picture container again; onError below does the same.
                        fb_share.setChecked(false);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("FB Exception",exception.getMessage());
                        fb_share.setChecked(false);
                    }
                });
        // With no pictures yet, the share grid is empty and share_selection is 0, so the "none
        // selected" tick is shown.
        openImageSelector();
    }

    /**
     * Linked from the layout; opens yt_path with ACTION_VIEW, so whichever app handles that URI
     * plays the video.
     */
    public void openVideo(View v){
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(yt_path));
        startActivity(webIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);

        // Replaces the notification item with a custom badge view, so taps arrive at the listener
        // set below instead of onOptionsItemSelected.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);

        // noti_count is only set here, so this is the first moment the badge can be filled from
        // storage.
        updateNotiCount();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing "0" before refreshing hides the badge, then the notification screen
                // opens.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                Intent intent = new Intent(ActivityRepetitionsActivity.this, ActivityNotification.class);
                startActivity(intent);
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * The null check covers broadcasts that arrive before the options menu, and with it
     * noti_count, has been created. A stored count of exactly "0" hides the badge; any other value
     * is shown as it is.
     */
    private void updateNotiCount() {
        if (noti_count == null) {
            return;
        }
        String bg_count = sto.getValueString("noti_count");
        if (bg_count.equalsIgnoreCase("0")) {
            noti_count.setVisibility(View.GONE);

        } else {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Reached only if the item's action view does not take the click; it just shows a toast.
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
        } else if (id == R.id.action_home) {
            // The three flags clear the whole back stack so the dashboard becomes the only screen,
            // and finish closes this one.
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Writes the helper's conversion of the lbs text into the kg field; that setText is why the kg
     * watcher needs its guard.
     */
    protected void lbsToKg(String lbs){
        act_weight_kg.setText(hlp.lbsToKg(lbs));
    }
    protected void kgToLbs(String kg){
        act_weight_lbs.setText(hlp.kgToLbs(kg));
    }

    /**
     * Fills titles, goals and images from a muscle exercise. Goal rows for reps, sets, weight and
     * rest are filled only when act_target_type is "Repetitions" (any case).
     */
    protected void initMSData(TLFragmentMusclesList data) {

        act_title = data.name;
        act_id = data.id;
        txtTitle.setText(data.name);
        txtActivityDays.setText(data.days);
        txtDuration.setText(data.activity_duration + " minutes");
        goal_duration.setText("Goal: " + data.activity_duration + " minutes");
        // For any other target type, the reps, sets, weight and rest goal views keep their layout
        // defaults.
        if (data.act_target_type.equalsIgnoreCase("Repetitions")) {
            txtGoalReps.setText(data.tar_param_reps + " Repetitions ");
            goal_reps.setText("Goal: " + data.tar_param_reps + " Repetitions");

            txtGoalSets.setText(data.tar_param_sets + " Sets ");
            goal_sets.setText("Goal: " + data.tar_param_sets + " Sets ");

            // A weight goal counts only when it is non-empty and not "0". The kg branch shows
            // tar_param_weight, while the other unit shows the separate tar_param_weight_lbs
            // value, with no conversion here.
            if (!data.tar_param_weight.equalsIgnoreCase("0") && !data.tar_param_weight.isEmpty()) {
                if (unit_wt.equalsIgnoreCase("Kg")) {
                    txtGoalWeight.setText(data.tar_param_weight + " kg Weights");
                    layoutKG.setVisibility(View.VISIBLE);
                    layoutLBS.setVisibility(View.GONE);
                    goal_weight_kg.setText("Goal: " + data.tar_param_weight + " kg");
                } else {
                    txtGoalWeight.setText(data.tar_param_weight_lbs + " lbs Weights");
                    goal_weight_lbs.setText("Goal: " + data.tar_param_weight_lbs + " lbs");
                    layoutLBS.setVisibility(View.VISIBLE);
                    layoutKG.setVisibility(View.GONE);
                }
            } else if (unit_wt.equalsIgnoreCase("Kg")) {
                // Without a weight goal, only the layout for the unused unit is hidden; the other
                // keeps its layout visibility, so the user can still enter a weight.
                layoutLBS.setVisibility(View.GONE);
            } else {
                layoutKG.setVisibility(View.GONE);
            }

            // Example: a rest of "30" shows "Goal: 30 seconds" and makes rest required on save; ""
            // or "0" leaves the rest row visible but optional.
            if ((!data.tar_param_rest.isEmpty()) && (!data.tar_param_rest.equalsIgnoreCase("0"))) {
                goal_rest.setText("Goal: " + data.tar_param_rest + " seconds");
                layoutRepsRest.setVisibility(View.VISIBLE);
                txtGoalRest.setText(data.tar_param_rest + " seconds");
                validation_rest = true;
            }else{
                layoutRepsRest.setVisibility(View.VISIBLE);
            }
        }

        // The video row is shown only for a non-empty link; yt_path is copied either way.
        if((!data.youtube.isEmpty())){
            findViewById(R.id.layoutYT).setVisibility(View.VISIBLE);
        }
        yt_path=data.youtube;

        Glide.with(mContext).load(data.image1).into(txtImage);
        // The second image area appears only when image2 is non-empty.
        if (!data.image2.equalsIgnoreCase("")) {
            findViewById(R.id.act_img_layout).setVisibility(View.VISIBLE);
            Glide.with(mContext).load(data.image2).into(act_img);
        }
    }

    /**
     * Same filling rules as initMSData for a cardio exercise, except that txtDuration is left
     * untouched, the sets goal has no "Goal:" prefix, and the main image is center-cropped.
     */
    protected void initCardioData(TLFragmentCardioList data) {
        act_title = data.name;
        act_id = data.id;
        txtTitle.setText(data.name);
        txtActivityDays.setText(data.days);
        goal_duration.setText("Goal: " + data.activity_duration + " minutes");
        if (data.act_target_type.equalsIgnoreCase("Repetitions")) {
            txtGoalReps.setText(data.tar_param_reps + " Repetitions ");
            goal_reps.setText("Goal: " + data.tar_param_reps + " Repetition");

            txtGoalSets.setText(data.tar_param_sets + " Sets ");
            goal_sets.setText(data.tar_param_sets + " Sets");

            if (!data.tar_param_weight.equalsIgnoreCase("0") && !data.tar_param_weight.isEmpty()) {
                if (unit_wt.equalsIgnoreCase("Kg")) {
                    txtGoalWeight.setText(data.tar_param_weight + " kg Weights");
                    layoutKG.setVisibility(View.VISIBLE);
                    layoutLBS.setVisibility(View.GONE);
                    goal_weight_kg.setText("Goal: " + data.tar_param_weight + " kg");
                } else {
                    txtGoalWeight.setText(data.tar_param_weight_lbs + " lbs Weights");
                    goal_weight_lbs.setText("Goal: " + data.tar_param_weight_lbs + " lbs");
                    layoutLBS.setVisibility(View.VISIBLE);
                    layoutKG.setVisibility(View.GONE);
                }
            } else if (unit_wt.equalsIgnoreCase("Kg")) {
                layoutLBS.setVisibility(View.GONE);
            } else {
                layoutKG.setVisibility(View.GONE);
            }
            if ((!data.tar_param_rest.isEmpty()) && (!data.tar_param_rest.equalsIgnoreCase("0"))) {
                goal_rest.setText("Goal: " + data.tar_param_rest + " seconds");
                layoutRepsRest.setVisibility(View.VISIBLE);
                txtGoalRest.setText(data.tar_param_rest + " seconds");
                validation_rest = true;
            }else {
                layoutRepsRest.setVisibility(View.VISIBLE);
            }
        }
        if((!data.youtube.isEmpty())){
            findViewById(R.id.layoutYT).setVisibility(View.VISIBLE);
        }
        yt_path=data.youtube;

        Glide.with(mContext).load(data.image1).centerCrop().into(txtImage);
        if (!data.image2.equalsIgnoreCase("")) {
            findViewById(R.id.act_img_layout).setVisibility(View.VISIBLE);
            Glide.with(mContext).load(data.image2).into(act_img);
        }
    }


    /**
     * Sends device id, reg_id, act_from as type and act_id as exe_id, and fills the equipment,
     * video and body-part rows from the reply. The loader covers the main content until the
     * request finishes either way.
     */
    public void getRepData() {

        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("type", act_from);
        params.put("exe_id", act_id);

        showLoader();
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_DETAILS, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hideLoader();

                try {
                    JSONObject jObj = new JSONObject(output);
                    String resstatus = jObj.getString("data_status");
                    // With data_status "1", a reply lacking exe_data throws into the catch, and
                    // the rows below are not updated.
                    if (resstatus.equalsIgnoreCase("1")) {
                        // Fails with a JSONException when the exercise data is missing
                        jObj.getJSONObject("exe_data");
                    }

                    // A missing equipments, youtube or body_parts key throws JSONException, and
                    // the rows after it keep their previous state.
                    if (!jObj.getString("equipments").isEmpty()) {
                        txtEquipments.setText(jObj.getString("equipments"));
                        layoutEQP.setVisibility(View.VISIBLE);
                    } else {
                        layoutEQP.setVisibility(View.GONE);
                    }

                    if(!jObj.getString("youtube").equalsIgnoreCase("")) {
                        findViewById(R.id.layoutYT).setVisibility(View.VISIBLE);
                    }
                    // Overwrites the link taken from the parcelable, including with an empty
                    // string when the server sends "".
                    yt_path=jObj.getString("youtube");

                    if (!jObj.getString("body_parts").isEmpty()) {
                        txtBP.setText(jObj.getString("body_parts"));
                        layoutBP.setVisibility(View.VISIBLE);
                    } else {
                        layoutBP.setVisibility(View.GONE);
                    }

                } catch (JSONException e1) {
                    Log.e("JSON Failed", e1.getMessage());
                    e1.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // Swaps the data container for the reload panel; reloadContent reverses this and
                // retries. The same Snackbar text is shown whatever responseCode is.
                showReload();
                hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        requestHttp.execute();
    }

    /**
     * Adds pictures, allies and sharing fields to the params built by saveRepDataProcess and posts
     * them. A reply with status "1" clears the inputs, both picture lists, the share choice and
     * the allies.
     */
    public void saveRepData(HashMap<String, String> params) {
        JSONArray jarr3 = new JSONArray();
        long listsize3 = act_images.size();
        for (int l = 0; l < listsize3; l++) {
            JSONObject jobj2 = new JSONObject();
            try {
                // Each picture becomes an object {"image": <helper string>} in a JSON array sent
                // as one "images" parameter; if put fails, an empty object is still added, so
                // positions stay aligned.
                jobj2.put("image", hlp.ByteToString(act_images.get(l)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jarr3.put(jobj2);
        }
        String imagedata = jarr3.toString();
        params.put("images",imagedata);
        params.put("ally_ids",ally_ids);
        if(fb_share.isChecked()){
            // Packs token, Facebook id and the one-based share index into one value separated by
            // "___", for example token___id___2 when the second picture is chosen and 0 when none
            // is.
            params.put("fb_share",sto.getValueString("fb_token")+"___"+sto.getValueString("fb_id")+"___"+Integer.toString(share_selection));
        }else{
            params.put("fb_share","");
        }

        if(tw_share.isChecked()){
            // Twitter sharing sends only the stored tw_token; an unchecked switch sends an empty
            // string.
            params.put("tw_share",sto.getValueString("tw_token"));
        }else{
            params.put("tw_share","");
        }

        // Uses the helper's own loader, not showLoader, so the form stays visible under it while
        // saving.
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_SAVE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();

                try {
                    JSONObject jObj = new JSONObject(output);
                    // Only a reply whose "status" is "1" counts as a successful save.
                    if (!jObj.getString("status").equalsIgnoreCase("1")) {
                        return;
                    }
                    hlp.showToast("Data Saved Successfully ");
                    act_duration.setText("");
                    act_reps.setText("");
                    act_sets.setText("");
                    act_weight_lbs.setText("");
                    act_weight_kg.setText("");
                    act_rest.setText("");

                    // Both picture lists are cleared; updateImages then rebuilds both grids
                    // from act_images.size().
                    act_images.clear();
                    act_images_bitmap.clear();
                    // Resetting the selection before updateImages means the rebuilt share grid
                    // shows no picked picture and the "none" tick is visible.
                    share_selection = 0;
                    updateImages();

                    ally_ids="";
                    // Restores the ally field's prompt text to match the now-empty ally_ids.
                    allies.setText("Choose Allies");
                } catch (JSONException e1) {
                    Log.e("JSON Failed", e1.getMessage());
                    e1.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        requestHttp.execute();
    }

    /**
     * Validates the form and, if it passes, builds the request params for saveRepData. Reps and
     * sets are always required; weight is required only in the field that matches unit_wt; rest is
     * required only when validation_rest is set.
     */
    public void saveRepDataProcess(View v) {
        boolean valid = true;
        View focusView = null;

        String duration = act_duration.getText().toString();
        String reps = act_reps.getEditableText().toString();
        String sets = act_sets.getText().toString();
        String weight_lbs = act_weight_lbs.getText().toString();
        String weight_kg=act_weight_kg.getText().toString();
        String rest = act_rest.getText().toString();

        // Errors from an earlier attempt are cleared first, so only fields that fail now show a
        // message.
        act_duration.setError(null);
        act_reps.setError(null);
        act_sets.setError(null);
        act_weight_lbs.setError(null);
        act_weight_kg.setError(null);
        act_rest.setError(null);

        // Checks run from rest down to reps, and each failure overwrites focusView, so the last
        // failing check gets focus; if both sets and reps are empty, reps gets focus.
        if (rest.isEmpty() && validation_rest) {
            act_rest.setError("Enter Rest Between sets");
            valid = false;
            focusView = act_rest;
        }
        if (weight_kg.isEmpty() && unit_wt.equalsIgnoreCase("kg")) {
            act_weight_kg.setError("Enter Weight in kg");
            valid = false;
            focusView = act_weight_kg;
        }
        if (weight_lbs.isEmpty() && !unit_wt.equalsIgnoreCase("kg")) {
            act_weight_lbs.setError("Enter Weight in lbs");
            valid = false;
            focusView = act_weight_lbs;
        }
        if (sets.isEmpty()) {
            act_sets.setError("Enter Sets");
            valid = false;
            focusView = act_sets;
        }
        if (reps.isEmpty()) {
            act_reps.setError("Enter Repetitions");
            valid = false;
            focusView = act_reps;
        }

        // focusView is non-null here because every branch that clears valid also sets it.
        if (!valid) {
            focusView.requestFocus();
        } else {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("device_id", hlp.getDeviceID());
            params.put("device_type", "A");
            params.put("reg_id", sto.getValueString("reg_id"));
            params.put("duration", duration);
            params.put("reps", reps);
            params.put("sets", sets);
            // Both weight fields are sent whichever unit is active; the unused one may be the
            // converted value or empty.
            params.put("weight", weight_lbs);
            params.put("weight_kg", weight_kg);
            params.put("rest", rest);
            params.put("action", "save_activity_Repetitions");
            params.put("type", act_from);
            params.put("exe_id", act_id);

           saveRepData(params);
        }
    }

    /**
     * Linked from the reload panel; restores the data container and repeats the request, which
     * shows the loader again.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getRepData();
    }

    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Loader and main content are toggled together, so exactly one of the two is visible after
     * either call.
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
       Start of Image Upload Code
	 */

    public void addImageToActivity(View v) {
        // The limit is reached at four pictures; adding is refused, and a picture must be removed
        // first.
        if((act_images_bitmap.size()>=4)){
            hlp.showAlert("Picture limit full","Max picture limit is 4. Please remove existing picture to add new.");
        }else {
            ic.getImage(this, "700", new TLImageCallback() {
                @Override
                public void processFinish(byte[] output) {
                    // A null result adds nothing; a non-null one is appended to both lists at the
                    // same index, decoded once for display, and both grids are rebuilt.
                    if (output != null) {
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
     * Rebuilds both grids with fresh adapters: this one directly, the share grid through
     * openImageSelector, and the counter reads like "(2 of 4)".
     */
    public void updateImages() {
        txtImageCount.setText("(" + act_images.size() + " of 4)");
        imageGrid.setAdapter(new CustomAdapter(this));
        openImageSelector();
    }

    /**
     * Writes the chosen bitmap to the fixed path from getFilename as PNG at quality 100 and passes
     * that path to the viewer, so each call overwrites the previous file; on failure a toast is
     * shown and the viewer is not opened.
     */
    public void showImage(int position) {
        Intent intent = new Intent(this, ImageViewer.class);
        String filename = getFilename();
        try {
            FileOutputStream out = new FileOutputStream(filename);
            act_images_bitmap.get(position).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            hlp.showToast("Unable to open image");
            return;
        }
        intent.putExtra("BitmapImage", filename);
        Log.e("Show Image", "Full Mode");
        startActivity(intent);
    }

    /**
     * Creates the directory under external storage when it is missing and returns the same file
     * path on every call.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "tulasi/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + "view.jpg";
    }

    /**
     * Every result is forwarded to the image helper and the Facebook callback manager before this
     * screen checks for the ally picker's reply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ic.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one showAllies uses; only result code 1 updates the allies.
        if ((requestCode == 1) && (resultCode == 1)) {
            ally_ids = data.getStringExtra("allies");
            String[] ally_array = ally_ids.split(",");
            if (!ally_ids.equalsIgnoreCase("")) {
                // Example: "4,9,12" splits into three ids and shows "3 Allies Chosen"; an empty
                // string shows the prompt instead.
                allies.setText(ally_array.length > 0 ? ally_array.length + " Allies Chosen" : "Choose Allies");
            } else {
                allies.setText("Choose Allies");
            }
        }
    }

    /**
     * Shows the attached pictures in imageGrid. A tap opens the full-size viewer and a long press
     * offers deletion; it reads the outer lists directly, so it must be rebuilt after they change.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater = null;

        public CustomAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts act_images but draws from act_images_bitmap, which works only while the two
            // lists keep the same length.
            return act_images.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bitmap; nothing here reads items through the
            // adapter.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder = new Holder();
            View rowView;
            // Inflates a new row on every call, with convertView not used, so each row gets
            // listeners bound to its current position.
            rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img = (ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img.setImageBitmap(act_images_bitmap.get(position));
            // Uses the outer width, a fifth of the screen, so pictures line up with the add
            // button.
            holder.img.setLayoutParams(new LinearLayout.LayoutParams(width - 10, width - 20));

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
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityRepetitionsActivity.this, R.style.confirmdialog);
                    alertDialog.setTitle("Delete Picture");
                    alertDialog.setMessage("Are you sure you want to delete this picture?");
                    alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the same index from both lists so they stay paired.
                            act_images_bitmap.remove(position);
                            act_images.remove(position);

                            // Keeps the share choice on the same picture. Example with
                            // share_selection 3: deleting position 2 clears it to 0; deleting
                            // position 0 lowers it to 2; deleting position 3 leaves it at 3.
                            if(position+1<=share_selection ){
                                if((position+1)==share_selection){
                                    share_selection=0;
                                }else{
                                    share_selection--;
                                }
                            }

                            // Rebuilds both grids, because the positions captured by the existing
                            // rows are now out of date.
                            updateImages();

                        }
                    });

                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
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

        public class Holder {
            ImageView img;
        }
    }




    /**
     * Starts the ally picker with the current ids; its answer comes back through onActivityResult
     * with request code 1.
     */
    public void showAllies(View v) {
        Intent i = new Intent(this, ActivityAlliesMain.class);
        i.putExtra("act_id", "1");
        i.putExtra("ally_ids", ally_ids);
        startActivityForResult(i, 1);
    }

    /**
     * Logs out first so a fresh login with publish permission is requested; the outcome reaches
     * the callback registered in onCreate.
     */
    public void loginFacebook(){
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
    }

    /**
     * Rebuilds the share-picture grid from the current lists and shows the "none" tick only when
     * share_selection is 0.
     */
    public void openImageSelector(){
        GridView imageGrid2 = (GridView) findViewById(R.id.imageGrid2);
        imageGrid2.setAdapter(new CustomAdapter2(this));
        if(share_selection==0) {
            findViewById(R.id.tickImageV).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.tickImageV).setVisibility(View.GONE);
        }
    }

    /**
     * Linked from the layout; clears the share choice and redraws the grid so no picture is
     * ticked.
     */
    public void removeShareImage(View v){
        share_selection=0;
        openImageSelector();
    }

    /**
     * Share-picture grid over the same lists as CustomAdapter; a tap selects the picture for
     * Facebook sharing by storing its one-based position.
     */
    public class CustomAdapter2 extends BaseAdapter {
        Context context;
        private LayoutInflater inflater = null;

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

            final Holder holder = new Holder();
            View rowView;
            rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img = (ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img_checked=(ImageView) rowView.findViewById(R.id.tickImage);
            holder.img.setImageBitmap(act_images_bitmap.get(position));

            // The tick shows on the row whose position plus one equals share_selection, so at most
            // one row is ticked.
            if((position+1)==share_selection){
                holder.img_checked.setVisibility(View.VISIBLE);
            }else{
                holder.img_checked.setVisibility(View.GONE);
            }

            holder.img.setLayoutParams(new LinearLayout.LayoutParams(width - 10, width - 20));
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores position + 1 so that 0 can keep meaning "none", then redraws the grid
                    // to move the tick.
                    share_selection=position+1;
                    openImageSelector();
                }
            });
            return rowView;
        }

        public class Holder {
            ImageView img;
            ImageView img_checked;
        }
    }

}
