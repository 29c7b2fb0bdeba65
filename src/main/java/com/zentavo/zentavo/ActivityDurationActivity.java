/*
 * Shows one cardio or muscle exercise passed in by intent, loads its details from the server, and
 * lets the user log a duration with up to four photos, chosen allies and optional Facebook or
 * Twitter share flags, then posts everything back. onCreate fills the header from the parcel, and
 * then getDurationData fetches met_value and the optional rows. The user then triggers
 * saveDataProcess, which validates and hands off to saveDurationData. The static lists act_images
 * and act_images_bitmap are parallel, so each index in one is the same picture in the other, and
 * both grid adapters read them. share_selection is a 1-based index into those lists, with 0
 * meaning no picture. A broadcast and the stored "noti_count" value keep the action-bar badge
 * current.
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
 * Each instance of this screen resets the shared image lists in onCreate, so pictures never carry
 * over from an earlier visit.
 */
public class ActivityDurationActivity extends AppCompatActivity {

    /**
     * Key-value storage for tokens, ids and the notification count read throughout the screen.
     */
    private TLStorage sto;
    /**
     * Registered in onCreate and unregistered in onDestroy; it only refreshes the badge and
     * ignores the intent's content.
     */
    private BroadcastReceiver broadcastReceiver;

    ImageView txtImage;
    EditText act_duration;
    TextView txtTitle, txtDuration, txtActivityDays, txtEquipments, txtBP;
    TextView goal_duration;
    LinearLayout layoutEQP, layoutBP;

    /**
     * act_type "C" selects the cardio parcel; act_from is sent to the server as "type"; act_id and
     * act_title come from the parcel.
     */
    String act_id, act_type, act_from, act_title;
    /**
     * met_value stays null until the details request succeeds, and is sent back unchanged on save;
     * yt_path starts empty and is set from the parcel, then from the server.
     */
    String met_value, yt_path;
    /**
     * Raw picture bytes, uploaded on save; the entry at index i always matches act_images_bitmap
     * at index i, because every add and delete touches both lists.
     */
    public static ArrayList<byte[]> act_images;
    public static ArrayList<Bitmap> act_images_bitmap;

    public ImageCapture ic;
    public GridView imageGrid;
    /**
     * After onCreate, width holds one fifth of the screen width and sizes every grid cell. For
     * example, 1080 px gives 216, so the add button is 214x214 and thumbnails are 206x196.
     */
    public int width, height;
    public TextView txtImageCount;
    MenuItem mn_notification, mn_home;
    TextView noti_count;

    /**
     * 0 means no picture is chosen for the Facebook post; otherwise it is the 1-based position of
     * the chosen picture, sent as the last part of fb_share.
     */
    public int share_selection = 0;

    SwitchCompat tw_share, fb_share;

    CallbackManager callbackManager;

    EditText allies;
    /**
     * Comma-separated ids returned by the allies screen, sent unchanged on save.
     */
    public String ally_ids = "";

    /**
     * Decor view used only as the Snackbar anchor when saving fails.
     */
    private View global_view;

    public Context mContext;

    TLHelper hlp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_duration);

        getSupportActionBar();

        // initialize facebook sdk
        FacebookSdk.sdkInitialize(getApplicationContext());

        mContext = this;

        // initializer helper and storages
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);


        yt_path = "";

        // initialize view objects
        txtImage = (ImageView)findViewById(R.id.txtImage);
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtDuration = (TextView)findViewById(R.id.txtDuration);
        txtActivityDays = (TextView)findViewById(R.id.txtActivityDays);
        txtEquipments = (TextView)findViewById(R.id.txtEquipments);
        txtBP = (TextView)findViewById(R.id.txtBP);
        layoutEQP = (LinearLayout)findViewById(R.id.layoutEQP);
        layoutBP = (LinearLayout)findViewById(R.id.layoutBP);
        act_duration = (EditText)findViewById(R.id.act_duration);
        goal_duration = (TextView)findViewById(R.id.goal_duration);

        global_view = (ViewGroup) this.getWindow().getDecorView();


        // The launching intent must carry extras with act_type and act_from; without them the
        // calls below fail.
        Intent i = getIntent();
        Bundle b = i.getExtras();

        act_type = b.getString("act_type");
        act_from = b.getString("act_from");

        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, final Intent intent) {
                updateNotiCount();
            }
        };

        // registering the receiver callback
        this.registerReceiver(broadcastReceiver,
                new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        // Any act_type other than "C" (case-insensitive) is treated as muscles, and the parcel
        // must be of the matching class or the cast fails.
        if(act_type.equalsIgnoreCase("C")) {
            TLFragmentCardioList data = (TLFragmentCardioList)i.getParcelableExtra("data_obj");
            initCardioData(data);
        } else {
            TLFragmentMusclesList data = (TLFragmentMusclesList)i.getParcelableExtra("data_obj");
            initMSData(data);
        }

        // Must follow initCardioData or initMSData, because the request sends act_id, which those
        // methods set.
        getDurationData();

        // Both lists must exist before openImageSelector runs at the end of onCreate, because its
        // adapter reads their sizes.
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

        // Divides the screen width into five equal cells for the add button and the thumbnails.
        width = width/5;

        final ImageView addImage = (ImageView)findViewById(R.id.addImage);
        addImage.setLayoutParams(new LinearLayout.LayoutParams(width-2, width-2));

        ((ImageView)findViewById(R.id.cancelImage)).setLayoutParams(new RelativeLayout.LayoutParams(width-15, width-18));

        allies = (EditText)findViewById(R.id.allies);
        ally_ids = "";

        tw_share = (SwitchCompat) findViewById(R.id.switch_twitter);
        fb_share = (SwitchCompat) findViewById(R.id.switch_facebook);

        // Turning the switch on with no stored token starts a Facebook login; the picture picker
        // appears at once either way, and the login callbacks switch it back off on cancel or
        // error.
        fb_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                String fb_token = sto.getValueString("fb_token");
                if(isChecked) {
                    if(fb_token.isEmpty()) {
                        loginFacebook();
                    }

                    findViewById(R.id.sImageComtainer).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.sImageComtainer).setVisibility(View.GONE);
                }
            }
        });

        // Login results only reach the callback below because onActivityResult forwards to this
        // manager.
        callbackManager = CallbackManager.Factory.create();

        // The token is stored as soon as login succeeds, but fb_id is stored later by the async
        // Graph request. A save made before that request finishes sends whatever fb_id was stored
        // before.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                AccessToken accesstoken = loginResult.getAccessToken();
                String token = accesstoken.getToken();
                sto.setValueString("fb_token", token);


                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback(){
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response){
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

        // With no pictures yet, this shows the tick that marks "no picture chosen".
        openImageSelector();
    }

    /**
     * Opens the link last stored in yt_path; the row with this button is hidden when the server
     * returns an empty link.
     */
    public void openVideo(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(yt_path)));
    }

    /**
     * noti_count stays null until this runs, which is why updateNotiCount returns early when
     * called before the menu exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.top_action_menu, menu);

        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);

        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);

        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);

        updateNotiCount();

        // Resets the stored count to "0" before opening notifications, so the badge is hidden when
        // the user comes back.
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                startActivity(new Intent(ActivityDurationActivity.this, ActivityNotification.class));
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {

        // un-registering the receiver here
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Only the exact string "0" hides the badge; any other stored value is shown as is, so "3"
     * displays as 3.
     */
    private void updateNotiCount() {
        if(noti_count == null) {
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


        boolean status = true;
        int id = item.getItemId();

        // The notification item itself only shows a toast; taps on its badge view are handled by
        // the listener set in onCreateOptionsMenu.
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
        } else if(id == R.id.action_home) {
            // The three flags start the dashboard as the sole task, and finish() removes this
            // screen as well.
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(i);
            finish();
        } else {
            status = super.onOptionsItemSelected(item);
        }

        return status;
    }

    /**
     * Init Muscle data with currents data
     *
     * @param data
     */
    protected void initMSData(TLFragmentMusclesList data) {
        act_title = data.name;
        act_id = data.id;

        txtTitle.setText(data.name);
        txtActivityDays.setText("Activity Days: "+data.days);
        txtDuration.setText(data.activity_duration+" minutes");
        goal_duration.setText("Goal: "+data.activity_duration+" minutes");

        if(!data.youtube.isEmpty()) {
            findViewById(R.id.layoutYT).setVisibility(View.VISIBLE);
        }

        yt_path = data.youtube;

        Glide.with(mContext).load(data.image1).into(txtImage);
    }

    /**
     * Init Cardio data with current data
     *
     * @param data
     */
    protected void initCardioData(TLFragmentCardioList data) {
        act_title = data.name;
        act_id = data.id;

        txtTitle.setText(data.name);
        txtActivityDays.setText("Activity Days: "+data.days);
        txtDuration.setText(data.activity_duration+" minutes");
        goal_duration.setText("Goal: "+data.activity_duration+" minutes");

        if(!data.youtube.isEmpty()) {
            findViewById(R.id.layoutYT).setVisibility(View.VISIBLE);
        }

        yt_path = data.youtube;
        Glide.with(mContext).load(data.image1).centerCrop().into(txtImage);

    }


    /**
     * Get Duration data from server
     */
    public void getDurationData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("type", act_from);
        params.put("exe_id", act_id);

        showLoader();

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_DETAILS, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                hideLoader();
                Log.e("Output Count Data", output);
                try {
                    JSONObject jObj = new JSONObject(output);
                    met_value = jObj.getString("met_value");

                    // When data_status is "1", exe_data must be a JSON object, or the
                    // JSONException path shows the reload panel.
                    if(jObj.getString("data_status").equalsIgnoreCase("1")) {
                        jObj.getJSONObject("exe_data");
                    }

                    // Each optional row is shown for a non-empty string and hidden for an empty
                    // one, so the server decides what the parcel only suggested.
                    if(!jObj.getString("equipments").isEmpty()) {
                        txtEquipments.setText(jObj.getString("equipments"));
                        layoutEQP.setVisibility(View.VISIBLE);
                    } else {
                        layoutEQP.setVisibility(View.GONE);
                    }

                    if(!jObj.getString("youtube").isEmpty()) {
                        findViewById(R.id.layoutYT).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.layoutYT).setVisibility(View.GONE);
                    }

                    // The server's link replaces the one from the parcel, and the video row is
                    // shown or hidden to match it.
                    yt_path = jObj.getString("youtube");

                    // BP  - Body Parts
                    if(!jObj.getString("body_parts").isEmpty()) {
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
            public void processFailed(int responseCode, String output) {
                showReload();
                hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) +" - "+output);
            }
        });

        requestHttp.execute();
    }


    /**
     * Builds a JSON array with one {"image": ...} object per picture, in list order; for example,
     * two pictures give a two-element array. This method must be called from saveDataProcess,
     * which fills the base params it adds to.
     */
    public void saveDurationData(HashMap<String, String> params) {

        JSONArray jsonArray = new JSONArray();

        long listSize = act_images.size();

        for(int l=0;l<listSize;l++) {
            JSONObject imageObject = new JSONObject();

            try {
                imageObject.put("image", hlp.ByteToString(act_images.get(l)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonArray.put(imageObject);
        }

        String imagedata = jsonArray.toString();

        params.put("images", imagedata);
        params.put("ally_ids", ally_ids);

        if(fb_share.isChecked()) {
            // Joins three values with "___": the token, the Facebook id and share_selection. For
            // example, "tok___123___2" selects the second picture, and a final 0 means no picture.
            params.put("fb_share", sto.getValueString("fb_token") + "___" + sto.getValueString("fb_id") + "___" + Integer.toString(share_selection));
        } else {
            params.put("fb_share", "");
        }

        if(tw_share.isChecked()) {
            // Sends the stored Twitter token; nothing on this screen sets that value.
            params.put("tw_share", sto.getValueString("tw_token"));
        } else {
            params.put("tw_share", "");
        }

        hlp.showLoader("Please Wait...");



        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_COUNT_SAVE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {


                Log.e("Output", output);
                hlp.hideLoader();

                // The form is reset only if the reply has a "data" object; otherwise the
                // JSONException is logged and the pictures, allies and duration stay for another
                // try.
                try {
                    JSONObject jObj = new JSONObject(output);

                    JSONObject cal_data = jObj.getJSONObject("data");

                    hlp.showToast("Data Saved Successfully ");

                    act_images.clear();
                    act_images_bitmap.clear();
                    share_selection = 0;
                    // Rebuilds both grids after the lists are cleared, so the picker's tick
                    // returns to "no picture".
                    updateImages();
                    ally_ids = "";
                    allies.setText("Choose Allies");
                    act_duration.setText("");

                    if(cal_data.getString("cal_status").equalsIgnoreCase("1")) {

                    }
                } catch (JSONException e) {
                    Log.e("JSON Failed", output);
                    e.printStackTrace();
                }


            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) +" - "+output);

                Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });

        requestHttp.execute();
    }

    /**
     * Validate and process to save data
     *
     * @param v
     */
    public void saveDataProcess(View v) {
        boolean valid = true;
        View focusView = null;

        String duration = act_duration.getText().toString();

        act_duration.setError(null);

        if(duration.isEmpty()) {
            act_duration.setError("Enter Duration");

            valid = false;
            focusView = act_duration;
        }

        if (!valid) {
            focusView.requestFocus();
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("device_id", hlp.getDeviceID());
            params.put("device_type", "A");
            params.put("reg_id", sto.getValueString("reg_id"));
            params.put("duration", duration);
            params.put("type", act_from);
            params.put("activity_type", act_type);
            params.put("met_value", met_value);
            params.put("exe_id", act_id);

            saveDurationData(params);
        }

    }

    /**
     * Swaps the reload panel back for the data container and repeats the details request.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getDurationData();
    }

    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * The limit is checked on the bitmap list, which always has the same size as the byte list. A
     * null result from the capture helper adds nothing and shows a toast.
     */
    public void addImageToActivity(View v) {

        if(act_images_bitmap.size() >= 4) {
            hlp.showAlert("Picture limit full", "Max picture limit is 4. Please remove existing picture to add new.");
        } else {
            ic.getImage(this, "700", new TLImageCallback() {

                @Override
                public void processFinish(byte[] output) {
                    if (output != null) {
                        // Bytes and decoded bitmap are appended together, so both lists keep the
                        // same index for this picture.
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
     * Shows the count, for example "(2 of 4)", and replaces both grid adapters instead of
     * notifying them, so the thumbnails and the picker tick always match the current lists.
     */
    public void updateImages() {
        txtImageCount.setText("("+act_images.size()+" of 4)");
        imageGrid.setAdapter(new CustomAdapter(this));

        openImageSelector();
    }

    /**
     * Writes the bitmap as a PNG at full quality to one fixed file, overwritten on every call, and
     * passes the path rather than the bitmap to the viewer. If writing fails, a toast is shown and
     * the viewer is not opened.
     */
    public void showImage(int position) {
        Intent intent = new Intent(this, ImageViewer.class);
        String filename = getFilename();

        try {
            FileOutputStream out = new FileOutputStream(filename);
            try {
                act_images_bitmap.get(position).compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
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
     * Creates the directory under external storage if it is missing and always returns the same
     * file path.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "tulasi/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/"+"view.jpg";

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // The image helper and the Facebook manager get every result first, so their own requests
        // complete no matter which branch follows.
        ic.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches showAllies. For example, "4,9,12" shows "3 Allies Chosen", while
        // an empty string resets the label.
        if(requestCode == 1 && resultCode == 1) {
            ally_ids = data.getStringExtra("allies");
            String[] ally_array = ally_ids.split(",");

            if(!ally_ids.equalsIgnoreCase("")) {
                allies.setText((ally_array.length > 0) ? ally_array.length + " Allies Chosen" : "Choose Allies");
            } else {
                allies.setText("Choose Allies");
            }

        }
    }

    /**
     * Passes the current ally_ids to the allies screen and waits for the result handled in
     * onActivityResult.
     */
    public void showAllies(View v) {

        Intent i = new Intent(this, ActivityAlliesMain.class);
        i.putExtra("act_id", "1");
        i.putExtra("ally_ids", ally_ids);
        startActivityForResult(i, 1);

    }

    /**
     * Thumbnail grid for the added pictures. The count comes from act_images but each cell is
     * drawn from act_images_bitmap, which relies on the two lists having equal sizes; convertView
     * is ignored, so every cell is inflated fresh.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater=null;
        public CustomAdapter(Context context) {

            this.context=context;
            inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

        public class Holder
        {
            ImageView img;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder=new Holder();
            View rowView;

            rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img=(ImageView) rowView.findViewById(R.id.galleryImage);

            holder.img.setImageBitmap(act_images_bitmap.get(position));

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
                    // A long press asks before deleting; a plain tap opens the picture full size
                    // through showImage.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityDurationActivity.this, R.style.confirmdialog);

                    // Setting Dialog Title
                    alertDialog.setTitle("Delete Picture");

                    // Setting Dialog Message
                    alertDialog.setMessage("Are you sure you want to delete this picture?");

                    alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            // Removes the same index from both lists, then shifts share_selection
                            // to keep pointing at the same picture. For example, if the third
                            // picture is selected (3) and position 1 is deleted, the selection
                            // becomes 2. Deleting the selected picture resets it to 0, and
                            // deleting a later one leaves it unchanged.
                            act_images_bitmap.remove(position);
                            act_images.remove(position);
                            if(share_selection == position+1) {
                                share_selection = 0;
                            } else if(share_selection > position+1) {
                                share_selection--;
                            }
                            updateImages();
                        }
                    });

                    // Setting Negative "Cancel" Button
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    // Showing Alert Message
                    alertDialog.show();


                    // Returning true consumes the long press, so no click is handled as well.
                    return true;
                }
            });

            return rowView;
        }
    }

    /**
     * Logs out first so the login always asks again, requesting publish permission.
     */
    public void loginFacebook() {

        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
    }

    /**
     * The standalone tick is visible only when share_selection is 0, marking that no picture will
     * be posted.
     */
    public void openImageSelector() {
        GridView selectorGrid = (GridView)findViewById(R.id.imageGrid2);
        selectorGrid.setAdapter(new CustomAdapter2(this));

        if(share_selection == 0) {
            findViewById(R.id.tickImageV).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tickImageV).setVisibility(View.GONE);
        }
    }

    /**
     * Clears the chosen share picture and redraws the picker so only the "none" tick shows.
     */
    public void removeShareImage(View v) {
        share_selection = 0;
        openImageSelector();
    }

    /**
     * Picker grid for the picture to post to Facebook. A tap stores position+1 and rebuilds the
     * grid, so only that cell's tick shows; tapping the first cell stores 1.
     */
    public class CustomAdapter2 extends BaseAdapter {
        Context context;
        private LayoutInflater inflater=null;
        public CustomAdapter2(Context context) {

            this.context=context;
            inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

        public class Holder
        {
            ImageView img, img_checked;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder=new Holder();
            View rowView;

            rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img=(ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img_checked=(ImageView) rowView.findViewById(R.id.tickImage);

            holder.img.setImageBitmap(act_images_bitmap.get(position));

            if((position+1) == share_selection) {
                holder.img_checked.setVisibility(View.VISIBLE);
            } else {
                holder.img_checked.setVisibility(View.GONE);
            }

            holder.img.setLayoutParams(new LinearLayout.LayoutParams(width - 10, width - 20));

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share_selection = position+1;
                    openImageSelector();
                }
            });

            return rowView;
        }
    }

}
