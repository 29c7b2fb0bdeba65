/*
 * Shows one randomly picked repetition exercise, passed in as the intent extra "data_obj", and
 * posts the user's result to API.URL_ACTIVITY_RANDOM_SAVE. saveRepDataProcess checks the form and
 * builds the base parameters. saveRepData then adds pictures, allies and share settings, sends the
 * request and, on status "1", resets the form. Pictures live in two static lists that must stay
 * index-aligned, and share_selection holds the 1-based position of the picture picked for
 * Facebook, where 0 means none. Goals come from the setGoal dialog and are sent with each save. A
 * broadcast receiver and the stored "noti_count" keep the action-bar badge current.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;
import appconfig.APP;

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
import com.zentavo.zentavo.helper.CustomSpinner;
import com.zentavo.zentavo.helper.ImageCapture;
import com.zentavo.zentavo.helper.TLImageCallback;
import com.zentavo.zentavo.helper.TLRandomActivityList;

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

public class ActivityRepetitionsRandomActivity extends AppCompatActivity {

    EditText act_rest;
    EditText act_reps;
    EditText act_sets;
    EditText act_duration;
    /**
     * The lbs and kg inputs mirror each other through text watchers; the lbs and kg flags below
     * decide which direction the conversion runs.
     */
    EditText act_weight_lbs;
    EditText act_weight_kg;

    String act_type;
    /**
     * act_id is sent as "exe_id"; act_type is copied from the exercise but is not read anywhere
     * below.
     */
    String act_id;
    String act_title;
    /**
     * act_from is fixed to "Random" in onCreate and sent as the "type" parameter.
     */
    String act_from;

    ImageView act_img;

    TextView txtDuration;
    /**
     * act_images_bitmap and act_images are parallel lists: index n in both is the same picture, as
     * bytes for upload and as a decoded bitmap for display. Every add, delete and clear below
     * touches both lists together. Both are static and are replaced with new lists in each
     * onCreate.
     */
    public static ArrayList<Bitmap> act_images_bitmap;
    /**
     * Raw picture bytes, turned into strings by saveRepData for the "images" parameter.
     */
    public static ArrayList<byte[]> act_images;

    //images
    public GridView imageGrid;
    /**
     * Supplies picture bytes to addImageToActivity; onActivityResult forwards every result to it.
     */
    public ImageCapture ic;
    public TextView txtImageCount;
    public Context mContext;
    TextView txtTitle;
    ImageView txtImage;
    TextView txtEquipments;
    TextView txtBP;


    TextView txtGoalReps;
    TextView txtGoalSets;
    TextView txtGoalWeight;
    TextView txtGoalDistance;
    TextView txtGoalSteps;
    TextView txtGoalRest;
    TextView txtGoalAeroSteps;
    TextView txtGoalHopCount;

    EditText allies;

    LinearLayout layoutReps;
    LinearLayout layoutDistance;
    LinearLayout layoutCount;
    LinearLayout layoutRepsRest;
    LinearLayout layoutEQP;
    LinearLayout layoutBP;


    /**
     * Exercise taken from the intent; the code reads its activity_type, id, equipment, body_part,
     * youtube, name, image and image2 fields.
     */
    TLRandomActivityList data;

    TLHelper hlp;
    private TLStorage sto;

    MenuItem mn_notification;
    TextView noti_count;

    /**
     * After onCreate, width holds one fifth of the display width and is used as the cell size for
     * the picture views. Example: a 1080 px display gives 216, so the add button is 214x214, the
     * cancel button 201x198 and each grid picture 206x196.
     */
    public int width, height;

    //facebook
    public int share_selection = 0;
    CallbackManager callbackManager;
    /**
     * Comma-separated ids returned by ActivityAlliesMain; an empty string means no allies are
     * chosen.
     */
    public String ally_ids = "";
    SwitchCompat tw_share;
    SwitchCompat fb_share;

    MenuItem mn_home;

    /**
     * Goal values set by the setGoal dialog and sent with each save; they stay empty strings until
     * the dialog is confirmed.
     */
    String goal_reps = "";
    String goal_sets = "";
    String goal_rest = "";
    /**
     * goal_weight is always held in lbs; a goal entered in kg is converted with hlp.kgToLbs before
     * it is stored.
     */
    String goal_weight = "";
    String unit_wt;
    /**
     * Reads "Set Goal" until the first confirmed goal and "Update Goal" after it; it becomes the
     * dialog's positive button text and decides the dialog title.
     */
    String UpdateGoalLabel = "Set Goal";

    /**
     * These flags mark which weight field last gained focus. Only that field's watcher converts,
     * so the text written into the other field does not convert back again. Example: typing in lbs
     * sets the kg text, the kg watcher fires, but kg is false so it returns without doing
     * anything.
     */
    Boolean lbs;
    Boolean kg;
    /**
     * Window decor view, used as the Snackbar anchor when a request fails.
     */
    private View global_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_repetition_random);

        getSupportActionBar();
        // The action-bar subtitle shows APP.CHARITY_TEXT on this screen.
        getSupportActionBar().setSubtitle(APP.CHARITY_TEXT);

        mContext = this;
        // Initialises the Facebook SDK before the CallbackManager and LoginManager are used later
        // in this method.
        FacebookSdk.sdkInitialize(getApplicationContext());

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

        txtEquipments = (TextView) findViewById(R.id.txtEquipments);
        txtBP = (TextView) findViewById(R.id.txtBP);


        act_img = (ImageView) findViewById(R.id.act_img);

        layoutReps = (LinearLayout) findViewById(R.id.layoutReps);
        layoutDistance = (LinearLayout) findViewById(R.id.layoutDistance);
        layoutCount = (LinearLayout) findViewById(R.id.layoutCount);
        layoutRepsRest = (LinearLayout) findViewById(R.id.layoutRepsRest);
        layoutEQP = (LinearLayout) findViewById(R.id.layoutEQP);
        layoutBP = (LinearLayout) findViewById(R.id.layoutBP);

        // Rest is only required in saveRepDataProcess while validation_rest is true, and it starts
        // out false here.
        validation_rest = false;
        lbs = false;
        kg = false;

        act_duration = (EditText) findViewById(R.id.act_duration);
        act_reps = (EditText) findViewById(R.id.act_reps);
        act_sets = (EditText) findViewById(R.id.act_sets);
        act_weight_lbs = (EditText) findViewById(R.id.act_weight_lbs);
        act_weight_kg = (EditText) findViewById(R.id.act_weight_kg);
        act_rest = (EditText) findViewById(R.id.act_rest);

        global_view = ((ViewGroup) getWindow().getDecorView());
        Intent i = getIntent();

        i.getExtras();


        // Must be read before initData, which uses it to show either the kg or the lbs weight row.
        // "kg" in any letter case selects kilograms; any other value selects lbs.
        unit_wt = sto.getValueString("unit_weight");


        // The exercise must be present in the intent, because its fields are read right away.
        data = i.getParcelableExtra("data_obj");

        act_type = data.activity_type;
        act_from = "Random";
        act_id = data.id;

        initData(data);


        // Gaining focus makes this field the source of the conversion and turns off the reverse
        // direction.
        act_weight_lbs.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean hasFocus){
                if (hasFocus) {
                    lbs = true;
                    kg = false;
                }
            }
            });

        act_weight_kg.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean hasFocus){
                if (hasFocus) {
                    kg = true;
                    lbs = false;
                }
            }
        });

        // Converts into the kg field only while lbs is the source, which stops the two watchers
        // from triggering each other.
        act_weight_lbs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                if(lbs){
                    lbsToKg(act_weight_lbs.getText().toString());
                }
            }
        });

        // Mirror of the lbs watcher: converts into the lbs field only while kg is the source.
        act_weight_kg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                if(kg){
                    kgToLbs(act_weight_kg.getText().toString());
                }
            }
        });


        // New lists for each created screen, so pictures from an earlier instance do not show up
        // in the grids.
        act_images = new ArrayList<byte[]>();
        act_images_bitmap = new ArrayList<Bitmap>();

        ic = new ImageCapture();

        //Images
        imageGrid = (GridView) findViewById(R.id.imageGrid);

        txtImageCount = (TextView) findViewById(R.id.txtImageCount);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // One fifth of the screen width sets the size of every picture cell below.
        width = width / 5;

        ImageView addImage = (ImageView) findViewById(R.id.addImage);
        // The add button is a square 2 px smaller than one cell.
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(width - 2, width - 2);
        addImage.setLayoutParams(layoutparams);

        ImageView cancelImage = (ImageView) findViewById(R.id.cancelImage);
        RelativeLayout.LayoutParams layoutparams1 = new RelativeLayout.LayoutParams(width - 15, width - 18);
        cancelImage.setLayoutParams(layoutparams1);


        allies = (EditText) findViewById(R.id.allies);
        ally_ids = "";
        tw_share = (SwitchCompat) findViewById(R.id.switch_twitter);
        fb_share = (SwitchCompat) findViewById(R.id.switch_facebook);


        // Refreshes the badge when a "com.zentavo.zentavo.NCOUNT" broadcast arrives. The
        // receiver is registered here and unregistered in onDestroy, so the two calls must stay
        // paired.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                updateNotiCount();
            }
        };

        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        // Turning the Facebook switch on starts a login only when no token is stored, and either
        // way it shows the container for picking the shared picture. Turning it off hides that
        // container.
        fb_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton ccbtn, boolean status){
                String fb_token = sto.getValueString("fb_token");
                Log.d("FB TOKEN", fb_token);
                if(status){
                    if(fb_token.isEmpty()){
                        loginFacebook();
                    }
                    findViewById(R.id.sImageComtainer).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.sImageComtainer).setVisibility(View.GONE);
                }
            }
        });

        // Created before registerCallback below; onActivityResult passes login results to it, and
        // those results reach the callback.
        callbackManager = CallbackManager.Factory.create();


        // On success the token is stored as "fb_token" and a Graph "me" request stores the user id
        // as "fb_id"; saveRepData later joins both into "fb_share". On cancel or error the switch
        // is unchecked, which runs its listener and hides the picture container.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accesstoken = loginResult.getAccessToken();
                        String token =  accesstoken.getToken();

                        sto.setValueString("fb_token", token);

                        Log.e("Facebook Access Token", token);

                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {

                                        try {
                                            String keys = object.toString();
                                            String fb_id = object.getString("id");
                                            Log.e("FB_ID", keys);
                                            sto.setValueString("fb_id", fb_id);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Log.v("LoginActivity", response.toString());
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Several fields are requested, but only "id" is read from the reply.
                        parameters.putString("fields", "id,name,email,gender, birthday");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        Log.e("FB LOGIN", "Cancled");
                        fb_share.setChecked(false);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("FB Exception", exception.getMessage());
                        fb_share.setChecked(false);
                    }
                });



        // Draws the share picker once at start; with no pictures and share_selection 0 it shows
        // only the tick view.
        openImageSelector();

    }

    /**
     * Opens the exercise's YouTube link with ACTION_VIEW; initData hides the video row when the
     * link is empty.
     */
    public void openVideo(View v){
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.youtube));
        startActivity(myIntent);
    }

    /**
     * Inflates the top menu and swaps the notification item for a badge layout, whose count view
     * is kept in noti_count.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);

        mn_home = menu.findItem(R.id.action_home);

        mn_notification = menu.findItem(R.id.action_notification);


        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout)   MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        // updateNotiCount returns early until noti_count exists, so the badge is first filled
        // here.
        updateNotiCount();

        notifCount.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Tapping the badge sets the stored count to "0", which hides the badge, and then
                // opens ActivityNotification.
                sto.setValueString("noti_count","0");
                updateNotiCount();
                Intent notificationIntent = new Intent(ActivityRepetitionsRandomActivity.this, ActivityNotification.class);
                startActivity(notificationIntent);
            }

        });

        return true;
    }

    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Shows the stored "noti_count" value on the badge and hides the badge when that value is "0".
     * It does nothing until the options menu has been built.
     */
    private void updateNotiCount(){
        if (noti_count == null) {
            return;
        }
        String bg_count = sto.getValueString("noti_count");
        if (bg_count.equalsIgnoreCase("0")) {
            noti_count.setVisibility(View.GONE);
        }
        else {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
            return true;
        } else if(id == R.id.action_home) {
            // These flags clear the back stack and start DashboardActivity as a new task, and
            // finish ends this screen.
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            return  true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Writes the converted value into the kg field, which fires the kg watcher; that watcher does
     * nothing because kg is false at this point.
     */
    protected void lbsToKg(String lbs) {
        act_weight_kg.setText(hlp.lbsToKg(lbs));
    }

    protected void kgToLbs(String kg) {
        act_weight_lbs.setText(hlp.kgToLbs(kg));
    }

    /**
     * Fills the header from the exercise: the equipment, body part, video and second-image rows
     * are hidden when their field is empty. The reps rows are always hidden, the goal labels are
     * cleared, and only the weight row for the stored unit stays visible.
     */
    protected void initData(TLRandomActivityList data) {
        if (data.equipment.isEmpty()) {
            findViewById(R.id.layoutEQP).setVisibility(View.GONE);
        } else {
            TextView txtEquipments = (TextView) findViewById(R.id.txtEquipments);
            txtEquipments.setText(data.equipment);
        }

        if (data.body_part.isEmpty()) {
            findViewById(R.id.layoutBP).setVisibility(View.GONE);
        } else {
            TextView txtBP = (TextView) findViewById(R.id.txtBP);
            txtBP.setText(data.body_part);
        }

        if (data.youtube.isEmpty()) {
            findViewById(R.id.layoutYT).setVisibility(View.GONE);
        }

        // These two rows are hidden whatever the exercise holds.
        findViewById(R.id.layoutReps).setVisibility(View.GONE);
        findViewById(R.id.layoutRepsRest).setVisibility(View.GONE);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(data.name);

        ImageView txtImage = (ImageView) findViewById(R.id.txtImage);
        // Glide loads the main picture from data.image into the header image view.
        Glide.with(mContext).load(data.image).into(txtImage);

        if (data.image2.isEmpty()) {
            findViewById(R.id.act_img_layout).setVisibility(View.GONE);
        } else {
            ImageView txtImage2 = (ImageView) findViewById(R.id.act_img);
            Glide.with(mContext).load(data.image2).into(txtImage2);
        }


        // Goal labels start empty and are filled by setGoal once a goal is confirmed.
        TextView tv_goal_reps = (TextView) findViewById(R.id.goal_reps);
        tv_goal_reps.setText("");

        TextView tv_goal_sets = (TextView) findViewById(R.id.goal_sets);
        tv_goal_sets.setText("");

        TextView tv_goal_weight_kg = (TextView) findViewById(R.id.goal_weight_kg);
        tv_goal_weight_kg.setText("");

        TextView tv_goal_weight_lbs = (TextView) findViewById(R.id.goal_weight_lbs);
        tv_goal_weight_lbs.setText("");

        TextView tv_goal_rest = (TextView) findViewById(R.id.goal_rest);
        tv_goal_rest.setText("");

        if (unit_wt.equalsIgnoreCase("kg")) {
            findViewById(R.id.layoutKG).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutLBS).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layoutKG).setVisibility(View.GONE);
            findViewById(R.id.layoutLBS).setVisibility(View.VISIBLE);
        }


    }


    /**
     * Adds pictures, allies and share settings to the form params and posts them. On a reply whose
     * status is "1" the form, pictures and allies are reset.
     */
    public void saveRepData(HashMap<String, String> params){
        //Converting Images to string

        JSONArray jarr3 = new JSONArray();
        // Each picture's bytes go through hlp.ByteToString and are wrapped as {"image": ...}; the
        // array text becomes "images". Two pictures give [{"image":...},{"image":...}], and no
        // pictures give "[]".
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

        final String imagedata = jarr3.toString();

        params.put("images", imagedata );
        params.put("ally_ids", ally_ids);

        if (fb_share.isChecked()) {
            // Format is token___id___selection. Example: with the second picture picked, this
            // sends the stored token, "___", the stored id, "___2"; a trailing 0 means no picture
            // was picked.
            params.put("fb_share", sto.getValueString("fb_token") + "___" + sto.getValueString("fb_id") + "___" + Integer.toString(share_selection));
        } else {
            params.put("fb_share", "");
        }

        // Twitter sharing sends only the stored "tw_token", and an empty string when the switch is
        // off.
        if (tw_share.isChecked()) {
            params.put("tw_share", sto.getValueString("tw_token"));
        } else {
            params.put("tw_share", "");
        }

        // Both callbacks below hide this loader, so it is dismissed on success and on failure.
        hlp.showLoader("Please Wait...");


        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_RANDOM_SAVE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                try {
                    JSONObject respObject = new JSONObject(output);
                    String resstatus = respObject.getString("status");

                    // Any status other than "1" leaves the form as it is and shows no message.
                    if (resstatus.equalsIgnoreCase("1")) {
                    hlp.showToast("Data Saved Successfully ");

                    act_duration.setText("");
                    act_reps.setText("");
                    act_sets.setText("");
                    act_weight_lbs.setText("");
                    act_weight_kg.setText("");
                    act_rest.setText("");

                    // Both picture lists are cleared together to keep them aligned, and
                    // updateImages then redraws both grids and the share picker.
                    act_images.clear();
                    act_images_bitmap.clear();
                    share_selection = 0;
                    updateImages();

                    ally_ids = "";
                    allies.setText("Choose Allies");

                    }
                } catch (JSONException e1) {
                    Log.e("JSON Failed", e1.getMessage());
                    e1.printStackTrace();
                };



            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);

                // Any failure, whatever its response code, is reported as a lost connection.
                Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });


        // Starts the request; processFinish or processFailed runs when it completes.
        requestHttp.execute();

    }


    /**
     * While false, an empty rest field passes validation.
     */
    Boolean validation_rest;

    /**
     * Checks the fields in this order: rest, the weight for the stored unit, sets, then reps. Each
     * failure marks its field, and focusView ends on the last failure, so reps gets the focus when
     * several fail. Example: sets and reps both empty shows two errors and focuses reps. A valid
     * form is turned into the base parameters for saveRepData.
     */
    public void saveRepDataProcess(View v){

        boolean valid = true;
        View focusView = null;

        String duration = act_duration.getText().toString();
        String reps = act_reps.getEditableText().toString();
        String sets = act_sets.getText().toString();
        String weight_lbs = act_weight_lbs.getText().toString();
        String weight_kg = act_weight_kg.getText().toString();
        String rest = act_rest.getText().toString();


        // Clears old errors first, so fields fixed since the last attempt no longer show them.
        act_duration.setError(null);
        act_reps.setError(null);
        act_sets.setError(null);
        act_weight_lbs.setError(null);
        act_weight_kg.setError(null);
        act_rest.setError(null);


        if(rest.isEmpty() && validation_rest){
            act_rest.setError("Enter Rest Between sets");
            valid = false;
            focusView = act_rest;
        }

        // Only the weight field for the stored unit is required; the other one may be empty.
        if(weight_kg.isEmpty() && unit_wt.equalsIgnoreCase("kg")){
            act_weight_kg.setError("Enter Weight in kg");
            valid = false;
            focusView = act_weight_kg;
        }

        if(weight_lbs.isEmpty() && !unit_wt.equalsIgnoreCase("kg")){
            act_weight_lbs.setError("Enter Weight in lbs");
            valid = false;
            focusView = act_weight_lbs;
        }


        if(sets.isEmpty()){
            act_sets.setError("Enter Sets");
            valid = false;
            focusView = act_sets;
        }

        if(reps.isEmpty()){
            act_reps.setError("Enter Repetitions");
            valid = false;
            focusView = act_reps;

        }

        // focusView is never null here when valid is false, because every check that sets valid to
        // false also sets focusView.
        if (!valid) {
            focusView.requestFocus();
        } else {

            HashMap<String, String> params = new HashMap<>();
            params.put("device_id", hlp.getDeviceID());
            params.put("device_type", "A");
            params.put("reg_id", sto.getValueString("reg_id"));

            params.put("duration", duration);
            params.put("reps", reps);
            params.put("sets", sets);
            // "weight" carries the lbs text and "weight_kg" the kg text, as typed or mirrored.
            params.put("weight", weight_lbs);
            params.put("weight_kg", weight_kg);
            params.put("rest", rest);

            params.put("action", "save_activity_Repetitions");
            params.put("type", act_from);
            params.put("exe_id", act_id);
            params.put("exe_type", "Repetition");

            // Goals are sent as empty strings when no goal was confirmed.
            params.put("goal_reps", goal_reps);
            params.put("goal_sets", goal_sets);
            params.put("goal_rest", goal_rest);
            params.put("goal_weight", goal_weight);

            saveRepData(params);
        }

    }


    //View loader
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
    }
    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }
    /**
     * Switches between the loader panel and the main container; these are separate from the hlp
     * loader used when saving.
     */
    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }


    //image
    public void addImageToActivity(View v) {

        if (act_images_bitmap.size() >= 4) {
            hlp.showAlert("Picture limit full", "Max picture limit is 4. Please remove existing picture to add new.");
        } else {
            ic.getImage(ActivityRepetitionsRandomActivity.this, "700", new TLImageCallback() {
                @Override
                public void processFinish(byte[] output) {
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
     * Updates the "(n of 4)" label, sets a new adapter on the main grid and rebuilds the share
     * picker, so both grids match the lists after any change.
     */
    public void updateImages() {
        txtImageCount.setText("(" + act_images.size() + " of 4)");
        imageGrid.setAdapter(new CustomAdapter(this));
        openImageSelector();
    }


    /**
     * Writes the bitmap at position as PNG to the path from getFilename and passes that path to
     * ImageViewer as "BitmapImage". If writing fails the method returns without opening the
     * viewer, and the stream is closed either way.
     */
    public void showImage(int position) {
        Intent intent = new Intent(ActivityRepetitionsRandomActivity.this, ImageViewer.class);

        String filename = getFilename();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            act_images_bitmap.get(position).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        intent.putExtra("BitmapImage", filename);
        Log.e("Show Image", "Full Mode");
        startActivity(intent);

    }

    /**
     * Creates the folder under external storage if needed and always returns the same file path,
     * so each preview overwrites the one before.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "tulasi/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + "view.jpg";

    }


    /**
     * Every result is first passed to the picture helper and the Facebook callback manager.
     * Request 1 with result 1 is the ally picker. "".split(",") gives one empty element, so the
     * empty case is checked on its own; "4,9,12" gives "3 Allies Chosen".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ic.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == 1) {
            ally_ids = data.getStringExtra("allies");
            String[] ally_array = ally_ids.split(",");
            if (!ally_ids.equalsIgnoreCase("")) {
                allies.setText((ally_array.length > 0) ? ally_array.length + " Allies Chosen" : "Choose Allies");
            } else {
                allies.setText("Choose Allies");
            }
        }

    }


    /**
     * Request code 1 must match the check in onActivityResult; the current ids are passed so the
     * picker can start from them.
     */
    public void showAllies(View v) {

        Intent i = new Intent(ActivityRepetitionsRandomActivity.this, ActivityAlliesMain.class);
        i.putExtra("act_id", "1");
        i.putExtra("ally_ids", ally_ids);
        startActivityForResult(i, 1);

    }


    //login facebook

    public void loginFacebook() {

        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));

    }


    /**
     * Adapter for the main picture grid: one cell per picture; a tap opens the full view and a
     * long press offers deletion.
     */
    public class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        Context context;
        public CustomAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // The count comes from act_images while getView reads act_images_bitmap at the same
            // position, so the two lists must have the same length.
            return act_images.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            Holder holder = new Holder();
            // A new cell is inflated on every call and the recycled view is ignored.
            View rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img = (ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img.setImageBitmap(act_images_bitmap.get(position));

            holder.img.setLayoutParams(new LinearLayout.LayoutParams(width - 10, width - 20));

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImage(position);
                }
            });


            rowView.setLongClickable(true);
            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityRepetitionsRandomActivity.this, R.style.confirmdialog);
                    alertDialog.setTitle("Delete Picture");
                    alertDialog.setMessage("Are you sure you want to delete this picture?");
                    alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Keeps share_selection on the same picture after a delete. Example
                            // with share_selection 3: deleting index 2 (position 3) clears it to
                            // 0; deleting index 0 moves it to 2, the same picture's new place;
                            // deleting index 3 leaves it at 3.
                            act_images_bitmap.remove(position);
                            act_images.remove(position);
                            if( position+1 <= share_selection){
                                if( position+1 == share_selection){
                                    share_selection = 0;
                                }else{
                                    share_selection = share_selection - 1;
                                }
                            }
                            updateImages();


                        }
                    });

                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                    // Returning true consumes the long press so the click does not also fire on
                    // release.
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
     * Rebuilds the share picker grid; the separate tick view is shown only while no picture is
     * chosen.
     */
    public void openImageSelector(){
        GridView imageGrid = (GridView) findViewById(R.id.imageGrid2);
        imageGrid.setAdapter(new CustomAdapter2(this));
        if (share_selection == 0) {
            findViewById(R.id.tickImageV).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tickImageV).setVisibility(View.GONE);
        }

    }

    /**
     * Clears the chosen share picture and redraws the picker, which shows the tick view again.
     */
    public void removeShareImage(View v){
        share_selection = 0;
        openImageSelector();
    }

    /**
     * Adapter for the share picker: the cell whose 1-based position equals share_selection shows a
     * tick, and tapping a cell chooses that picture.
     */
    public class CustomAdapter2 extends BaseAdapter {
        private LayoutInflater inflater = null;
        Context context;

        public CustomAdapter2(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return act_images.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            Holder holder = new Holder();
            View rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img = (ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img_checked = (ImageView) rowView.findViewById(R.id.tickImage);
            holder.img.setImageBitmap(act_images_bitmap.get(position));

            if ((position + 1) == share_selection) {
                holder.img_checked.setVisibility(View.VISIBLE);
            } else {
                holder.img_checked.setVisibility(View.GONE);
            }

            holder.img.setLayoutParams(new LinearLayout.LayoutParams(width - 10, width - 20));

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores position + 1 so that 0 stays free to mean "none chosen"; the whole
                    // picker is then rebuilt to move the tick.
                    share_selection = position + 1;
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


    /**
     * Opens a goal dialog filled with the current goals. Confirming stores the reps, sets, rest
     * and weight goals, writes "Goal: ..." labels and relabels the button "Edit Goal". From then
     * on the dialog is titled "Edit Goal" and its button reads "Update Goal".
     */
    public void setGoal(View v) {
        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.prompt_repetation_goal, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        if(UpdateGoalLabel.equalsIgnoreCase("Update Goal")){
            alertDialogBuilder.setTitle("Edit Goal");
        }else{
            alertDialogBuilder.setTitle("Set Goal");
        }

        alertDialogBuilder.setView(promptsView);

        CustomSpinner txtRepetitions = (CustomSpinner) promptsView.findViewById(R.id.txtRepetitions);
        CustomSpinner txtSets = (CustomSpinner) promptsView.findViewById(R.id.txtSets);
        CustomSpinner txtWeight = (CustomSpinner) promptsView.findViewById(R.id.txtWeight);
        CustomSpinner txtRest = (CustomSpinner) promptsView.findViewById(R.id.txtRest);


        // Because goal_weight is held in lbs, a kg user sees it converted with hlp.lbsToKg, and
        // the confirm step converts it back.
        if (unit_wt.equalsIgnoreCase("kg")) {
            txtWeight.setUnit("kg");
            txtWeight.setText(hlp.lbsToKg(goal_weight));
        } else {
            txtWeight.setUnit("lbs");
            txtWeight.setText(goal_weight);
        }


        txtRest.setUnit("sec");
        txtSets.setUnit("");
        txtRepetitions.setUnit("");


        txtRepetitions.setText(goal_reps);
        txtSets.setText(goal_sets);
        txtRest.setText(goal_rest);

        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(UpdateGoalLabel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Button btnGoal = (Button) findViewById(R.id.btnSetGoal);
                                btnGoal.setText("Edit Goal");
                                UpdateGoalLabel = "Update Goal";

                                // Example for a kg user entering 50: goal_weight becomes
                                // hlp.kgToLbs("50") and the label reads "Goal: 50 kg".
                                if (unit_wt.equalsIgnoreCase("kg")) {
                                    goal_weight = hlp.kgToLbs(txtWeight.getText().toString());
                                    TextView tv_goal_weight_kg = (TextView) findViewById(R.id.goal_weight_kg);
                                    tv_goal_weight_kg.setText("Goal: " + txtWeight.getText().toString() + " kg");
                                } else {
                                    goal_weight = txtWeight.getText().toString();
                                    TextView tv_goal_weight_lbs = (TextView) findViewById(R.id.goal_weight_lbs);
                                    tv_goal_weight_lbs.setText("Goal: " + txtWeight.getText().toString() + " lbs");
                                }

                                // Reps, sets and rest are stored exactly as typed, with no unit
                                // conversion.
                                goal_reps = txtRepetitions.getText().toString();
                                TextView tv_goal_reps = (TextView) findViewById(R.id.goal_reps);
                                tv_goal_reps.setText("Goal: " + goal_reps);


                                goal_sets = txtSets.getText().toString();
                                TextView tv_goal_sets = (TextView) findViewById(R.id.goal_sets);
                                tv_goal_sets.setText("Goal: " + goal_sets);


                                goal_rest = txtRest.getText().toString();
                                TextView tv_goal_rest = (TextView) findViewById(R.id.goal_rest);
                                tv_goal_rest.setText("Goal: " + goal_rest);

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }


}
