/*
 * Shows one randomly chosen activity, passed in as a parcelable extra, and lets the user log a
 * duration for it, with an optional goal, up to four photos, chosen allies and Twitter or Facebook
 * sharing, all posted to a save endpoint. The photos live in two parallel static lists, raw bytes
 * for upload and decoded bitmaps for display, and share_selection holds a 1-based index into them,
 * with 0 meaning no share image. Two grid adapters read those same lists: the photo grid offers
 * tap-to-view and long-press delete, and the share grid picks the image to share. Each change to
 * the photos goes through updateImages, which rebuilds both grids. A broadcast receiver and the
 * action bar badge keep the stored notification count visible.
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
import android.widget.Button;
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
import com.zentavo.zentavo.helper.CustomTimePicker;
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

public class ActivityDurationRandomActivity extends AppCompatActivity {

    public Context mContext;
    TLHelper hlp;
    ImageView txtImage;
    TextView txtTitle, txtDuration,txtActivityDays,txtBP,txtEquipments;
    TextView noti_count;
    EditText act_duration;
    MenuItem mn_home;
    MenuItem mn_notification;
    TLRandomActivityList data;
    String act_type;
    /**
     * These are sent unchanged by saveDataProcess, so a goal that was never set goes out as an
     * empty string; setGoal is what fills goal_duration.
     */
    String met_value,goal_duration = "",goal_calories = "";
    String yt_path;
    String act_from,act_id,act_title;

    /**
     * Index i in act_images and index i in act_images_bitmap are the same photo, so each add,
     * remove and clear touches both lists. The bytes are what get uploaded, and the bitmaps are
     * decoded once for the thumbnails. Being static, the lists are shared by every instance and
     * are recreated in onCreate.
     */
    public static ArrayList<byte[]> act_images;
    public static ArrayList<Bitmap> act_images_bitmap;
    private TLStorage sto;

    private BroadcastReceiver broadcastReceiver;
    public ImageCapture ic;
    public GridView imageGrid;
    public TextView txtImageCount;
    /**
     * After onCreate, width holds one fifth of the screen width and sizes every thumbnail and the
     * add button; height keeps the full screen height.
     */
    public int width,height;

    EditText allies;
    SwitchCompat tw_share,fb_share;

    CallbackManager callbackManager;

    private View global_view;
    /**
     * Comma-separated ids returned by the allies picker; an empty string means no allies are
     * chosen.
     */
    public String ally_ids = "";
    /**
     * 1-based position of the photo chosen for the Facebook share, with 0 meaning none. Tapping
     * the third thumbnail in the share grid sets it to 3.
     */
    public int share_selection = 0;

    /**
     * Text of the goal dialog's confirm button; it becomes "Update Goal" once a goal has been set.
     */
    String UpdateGoalLabel = "Set Goal";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_duration_random);

        getSupportActionBar();
        FacebookSdk.sdkInitialize(getApplicationContext());

        mContext = this;
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);
        yt_path = "";

        txtImage = (ImageView) findViewById(R.id.txtImage);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        txtActivityDays = (TextView) findViewById(R.id.txtActivityDays);
        txtEquipments = (TextView) findViewById(R.id.txtEquipments);
        txtBP = (TextView) findViewById(R.id.txtBP);
        act_duration = (EditText) findViewById(R.id.act_duration);

        global_view = (ViewGroup) getWindow().getDecorView();

        Intent i = getIntent();
        i.getExtras();
        // The caller must supply "data_obj", because its fields are read right away here and in
        // initData.
        data = (TLRandomActivityList) i.getParcelableExtra("data_obj");

        act_type = data.activity_type;
        met_value = data.met_value;
        yt_path = data.youtube;
        // Fixed source label, sent as the "type" parameter when saving.
        act_from = "Random";
        act_id = data.id;
        initData();

        // Refreshes the badge whenever the NCOUNT broadcast arrives. It is registered here and
        // unregistered in onDestroy, so it only lives as long as this activity.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter(
                "com.zentavo.zentavo.NCOUNT"));
        /* For Image Upload */
        act_images = new ArrayList<byte[]>();
        act_images_bitmap = new ArrayList<Bitmap>();
        ic = new ImageCapture();
        imageGrid = (GridView) findViewById(R.id.imageGrid);
        txtImageCount = (TextView) findViewById(R.id.txtImageCount);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // Example: a screen 1080 px wide gives width 216, so the add button becomes 214×214, the
        // cancel image 201×198 and each thumbnail 206×196.
        width = width / 5;

        ImageView addImage = (ImageView)findViewById(R.id.addImage);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width-2,width-2);
        addImage.setLayoutParams(lp);

        ImageView cancelImage = (ImageView)findViewById(R.id.cancelImage);
        RelativeLayout.LayoutParams cimage_lps = new  RelativeLayout.LayoutParams(width-15, width-18);
        cancelImage.setLayoutParams(cimage_lps);

        allies = (EditText)findViewById(R.id.allies);
        ally_ids = "";

        tw_share = (SwitchCompat)findViewById(R.id.switch_twitter);
        fb_share = (SwitchCompat)findViewById(R.id.switch_facebook);

        // Turning the switch on starts a login only when no token is stored, and the share-image
        // picker is shown either way. A cancelled or failed login sets the switch back off, which
        // runs this listener again and hides the picker.
        fb_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String fb_token = sto.getValueString("fb_token");
                Log.d("FB TOKEN",fb_token.isEmpty() ? "empty" : "present");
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

        // Login results only reach the callback below because onActivityResult forwards every
        // result to this manager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>(){
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accesstoken = loginResult.getAccessToken();
                String token = accesstoken.getToken();
                // The token is stored first, and the Graph "me" request then stores "fb_id".
                // saveDurationData joins both values into the share parameter.
                sto.setValueString("fb_token",token);
                Log.e("Facebook Access Token", "received");

                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {

                            String keys = object.toString();
                            String fb_id = object.getString("id");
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
                // executeAsync returns at once, so "fb_id" is written only when the request
                // completes.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.e("FB LOGIN","Cancled");
                fb_share.setChecked(false);
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e("FB Exception",exception.getMessage());
                fb_share.setChecked(false);
            }
        });
        // Builds the share grid, which is still empty here, and shows the "no image" tick because
        // share_selection starts at 0.
        openImageSelector();
    }

    /**
     * ACTION_VIEW leaves it to the system to pick an app that can open the link.
     */
    public void openVideo(View v){
        // yt_path is the video link of the data object (the row is hidden when it is empty).
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(yt_path)));
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        // The badge layout replaces the notification item's view, so clicks on it go to the
        // listener set below and not to onOptionsItemSelected.
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);

        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout)MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView)notifCount.findViewById(R.id.badge_count);

        // noti_count stays null until this point, which is why updateNotiCount returns early when
        // it is called earlier by the receiver.
        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored count is reset to "0" before the refresh, so the badge hides before
                // the notification screen opens.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                startActivity(new Intent(ActivityDurationRandomActivity.this,ActivityNotification.class));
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
     * Reads the stored count: the string "0" hides the badge, and any other value is shown as its
     * text.
     */
    private void updateNotiCount(){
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
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        boolean returnValue = true;
        if(id == R.id.action_notification){
            hlp.showToast("Notification");
        }else if(id == R.id.action_home){
            // Together these flags clear the existing task, so the dashboard becomes the only
            // screen; finish also ends this one.
            Intent i = new Intent(this,DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }else{
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }


    /**
     * Each optional section (equipment, body part, video, second image) is hidden when its field
     * is empty, so all of these fields must be non-null. The goal section stays hidden until
     * setGoal shows it.
     */
    protected void initData(){

        if(data.equipment.isEmpty()){
            findViewById(R.id.layoutEQP).setVisibility(View.GONE);
        }else{
            TextView txtEquipments = (TextView) findViewById(R.id.txtEquipments);
            txtEquipments.setText(data.equipment);
        }

        if(data.body_part.isEmpty()){
            findViewById(R.id.layoutBP).setVisibility(View.GONE);
        }else{
            TextView txtBP = (TextView) findViewById(R.id.txtBP);
            txtBP.setText(data.body_part);
        }

        if(data.youtube.isEmpty()){
            findViewById(R.id.layoutYT).setVisibility(View.GONE);
        }

        findViewById(R.id.layoutDuration).setVisibility(View.GONE);

        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(data.name);


        ImageView txtImage = (ImageView)findViewById(R.id.txtImage);
        // The main image is always loaded; only the second image is optional.
        Glide.with(mContext)
                .load(data.image)
                .into(txtImage);

        if(data.image2.isEmpty()){
            findViewById(R.id.act_img_layout).setVisibility(View.GONE);
        }else{
            ImageView txtImage2 = (ImageView)findViewById(R.id.act_img);
            Glide.with(mContext)
                    .load(data.image2)
                    .into(txtImage2);
        }

        TextView goalDuration = (TextView)findViewById(R.id.goal_duration);
        goalDuration.setText("");



    }

    /**
     * Adds the photo, ally and share fields to the params built by saveDataProcess, then posts
     * them. Each photo becomes an {"image": text} object from hlp.ByteToString, and the array is
     * sent as the "images" string, which is "[]" when there are no photos.
     */
    public void saveDurationData(HashMap<String, String> params){
        JSONArray jarr3 = new JSONArray();

        long listsize3 = (long) act_images.size();

        // If a put fails, the empty object is still appended, so the array length always equals
        // the photo count.
        for (int l=0;l < listsize3; l++) {
            JSONObject jobj2 = new JSONObject();
            try {
                jobj2.put("image", hlp.ByteToString(act_images.get(l)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jarr3.put(jobj2);
        }
        String imagedata = jarr3.toString();
        params.put("images", imagedata );

        params.put("ally_ids", ally_ids );

        if(fb_share.isChecked()){
            // Format is token___id___selection; with the second photo chosen it ends in "___2". A
            // selection of 0 means no share image.
            params.put("fb_share", sto.getValueString("fb_token")+"___"+sto.getValueString("fb_id")+"___"+Integer.toString(share_selection) );
        }else{
            params.put("fb_share","");
        }

        if(tw_share.isChecked()){
            params.put("tw_share", sto.getValueString("tw_token") );
        }else{
            params.put("tw_share","");
        }



        // The loader stays up until either callback hides it.
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_RANDOM_SAVE,params,new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output",output);
                hlp.hideLoader();
                try {
                    // Only a reply whose "status" is "1" counts as success.
                    JSONObject json = new JSONObject(output);
                    // Any other status returns after the loader is hidden and leaves the photos,
                    // allies and duration in place, so the user can send again.
                    if (!json.getString("status").equalsIgnoreCase("1")) {
                        return;
                    }
                    hlp.showToast("Data Saved Successfully ");
                    // Both lists and share_selection are reset before updateImages, so both grids
                    // rebuild empty and the "no image" tick shows.
                    act_images.clear();
                    act_images_bitmap.clear();
                    share_selection = 0;
                    updateImages();
                    ally_ids = "";
                    allies.setText("Choose Allies");
                    act_duration.setText("");
                } catch (JSONException e) {
                    Log.e("JSON Failed", output);
                    e.printStackTrace();
                    hlp.showToast("Unable to save data");
                }
            }

            @Override
            public void processFailed(int responseCode,String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode)+" - "+output);
                Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        requestHttp.execute();
    }

    /**
     * Thumbnail grid of the attached photos. The count comes from act_images while the pictures
     * come from act_images_bitmap, which works because the two lists stay parallel. getItem
     * returns the position itself.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater = null;
        public class Holder
        {
            ImageView img;
        }

        public CustomAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return  act_images.size();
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
            Holder holder = new Holder();
            View rowView;

            // Each call inflates a fresh row; convertView is not reused.
            rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img = (ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img.setImageBitmap(act_images_bitmap.get(position));
            holder.img.setLayoutParams(new LinearLayout.LayoutParams(width-10,  width-20));


            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Writes the bitmap to a file and opens it full screen.
                    showImage(position);
                }
            });
            rowView.setLongClickable(true);
            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityDurationRandomActivity.this, R.style.confirmdialog);
                    // Setting Dialog Title
                    alertDialog.setTitle("Delete Picture");
                    // Setting Dialog Message
                    alertDialog.setMessage("Are you sure you want to delete this picture?");
                    // On pressing Delete button
                    alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            // Removes the photo from both lists at the same index, then moves
                            // share_selection to follow the shift. Example: with selection 3,
                            // deleting position 1 (1-based 2) drops it to 2, which is the same
                            // photo; deleting position 2 (1-based 3) clears it to 0.
                            act_images_bitmap.remove(position);
                            act_images.remove(position);
                            if (share_selection == position + 1) {
                                share_selection = 0;
                            } else if (share_selection > position + 1) {
                                share_selection--;
                            }
                            // Rebuilds both grids so their stored positions match the shortened
                            // lists.
                            updateImages();
                        }
                    });
                    // on pressing cancel button
                    alertDialog.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    // Showing Alert Message
                    alertDialog.show();
                    // Returning true consumes the long press, so the normal click does not run.
                    return true;
                }
            });
            return rowView;
        }
    }


    /**
     * Swaps the reload prompt back out for the data container; showReload does the reverse.
     */
    public void reloadContent(View v){
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
    }

    public void showReload(){
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }


    /**
     * Switches between the full-screen loader panel and the main content.
     */
    private void hideLoader(){

        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    public void addImageToActivity(View v){
        // Four photos is the cap, counted from the bitmap list.
        if(act_images_bitmap.size()>=4)
        {
            hlp.showAlert("Picture limit full", "Max picture limit is 4. Please remove existing picture to add new.");
        }else {
            // The "700" argument is passed to ImageCapture as is. The captured bytes arrive in the
            // callback, and a null result only shows a toast.
            ic.getImage(ActivityDurationRandomActivity.this, "700", new TLImageCallback() {
                @Override
                public void processFinish(byte[] output) {
                    if (output != null) {
                        act_images.add(output);
                        // The bytes are decoded once here, so the grids never decode again.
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


    public void updateImages(){
        // Shows the count as, for example, "(2 of 4)". A new adapter is set each time so the grid
        // redraws with the current lists, and openImageSelector rebuilds the share grid too.
        txtImageCount.setText("("+ String.valueOf(act_images.size())+" of 4"+")");
        imageGrid.setAdapter(new CustomAdapter(ActivityDurationRandomActivity.this));
        openImageSelector();
    }

    /**
     * Writes the bitmap as a PNG to one fixed path and passes that path in the "BitmapImage"
     * extra, so each view overwrites the previous file. If the write fails, the viewer is not
     * opened.
     */
    public void showImage(int position) {

        Intent intent = new Intent(ActivityDurationRandomActivity.this, ImageViewer.class);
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
        Log.e("Show Image","Full Mode");
        startActivity(intent);
    }
    /**
     * Creates the folder under external storage when it is missing, and always returns the same
     * file name inside it.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "tulasi/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/"+"view.jpg";
    }


    /**
     * The only check is that the duration is non-empty. When it is empty, the field shows an error
     * and takes focus, and nothing is sent.
     */
    public void saveDataProcess(View v){
        boolean valid = true;
        View focusView = null;

        String duration = act_duration.getText().toString();

        act_duration.setError(null);

        if(duration.isEmpty()){
            act_duration.setError("Enter Duration");
            valid = false;
            focusView = act_duration;
        }

        if(!valid){
            focusView.requestFocus();
        }else{
            HashMap<String,String> params = new HashMap<String, String>();

            // Device and registration fields are sent with every save; exe_type is fixed to
            // "Duration" for this screen.
            params.put("device_id", hlp.getDeviceID());
            params.put("device_type","A");
            params.put("reg_id", sto.getValueString("reg_id"));

            params.put("duration", duration);
            params.put("type", act_from);


            params.put("activity_type", act_type);
            params.put("met_value", met_value);
            params.put("exe_id", act_id);

            params.put("goal_calories", goal_calories);
            params.put("goal_duration", goal_duration);
            params.put("exe_type", "Duration");


                saveDurationData(params);


        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to ImageCapture and the Facebook manager first; only request code 1,
        // from showAllies, is handled here.
        ic.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1){
            if(resultCode ==  1){
                // Example: "4,7,9" shows "3 Allies Chosen". The empty check is needed because
                // "".split(",") gives one element, which would otherwise read as one ally.
                ally_ids = data.getStringExtra("allies");
                String[] ally_array = ally_ids.split(",");
                if(!ally_ids.equalsIgnoreCase("")){
                    allies.setText((ally_array.length>0)?ally_array.length+" Allies Chosen":"Choose Allies");
                }else{
                    allies.setText("Choose Allies");
                }
            }
        }

    }
    /**
     * Sends the current ally_ids and an act_id of "1"; the picker's answer comes back in
     * onActivityResult under request code 1.
     */
    public void showAllies(View v){
        Intent i = new Intent(ActivityDurationRandomActivity.this, ActivityAlliesMain.class);
        i.putExtra("act_id","1");
        i.putExtra("ally_ids",ally_ids);
        startActivityForResult(i,1);
    }
    /*******************    FACEBOOK INTEGRATION    ***********************************/
    public void loginFacebook(){
        // Logging out first makes each login start fresh and ask for the publish permission; the
        // result arrives through callbackManager.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
    }

    /**
     * Rebuilds the share grid from the current photos. The separate "no image" tick is visible
     * only while share_selection is 0.
     */
    public void openImageSelector(){

        GridView imageGrid2 = (GridView)findViewById(R.id.imageGrid2);
        imageGrid2.setAdapter(new CustomAdapter2(this));

        if(share_selection == 0){
            findViewById(R.id.tickImageV).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.tickImageV).setVisibility(View.GONE);
        }
    }

    public void removeShareImage(View v){
        // Clears the share choice, so the separate tick shows again.
        share_selection = 0;
        openImageSelector();
    }

    /**
     * Share-image picker over the same photo lists. A row shows its tick when position + 1 equals
     * share_selection, and tapping a row makes it the selection and rebuilds the grid.
     */
    public class CustomAdapter2 extends BaseAdapter {
        Context context;
        private LayoutInflater inflater = null;
        public class Holder
        {
            ImageView img;
            ImageView img_checked;
        }

        public CustomAdapter2(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return  act_images.size();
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
            Holder holder = new Holder();
            View rowView;

            rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img = (ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img_checked = (ImageView) rowView.findViewById(R.id.tickImage);
            holder.img.setImageBitmap(act_images_bitmap.get(position));

            if(position+1==share_selection){
                holder.img_checked.setVisibility(View.VISIBLE);
            }else{
                holder.img_checked.setVisibility(View.GONE);
            }

            holder.img.setLayoutParams(new LinearLayout.LayoutParams(width-10,  width-20));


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
    /**
     * Opens a dialog whose time picker is prefilled with the current goal. Confirming relabels the
     * button, stores the picked value in goal_duration and shows it in the goal texts; for
     * example, "30" shows "Goal: 30 minutes".
     */
    public void setGoal(View v){
        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.prompt_duration_goal, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set the goal prompt layout to the alertdialog builder
        alertDialogBuilder.setTitle("Goal");
        alertDialogBuilder.setView(promptsView);

        final CustomTimePicker txtDuration = (CustomTimePicker)promptsView.findViewById(R.id.txtDuration);
        txtDuration.setText(goal_duration);


        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(UpdateGoalLabel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                ( (Button) findViewById(R.id.btnSetGoal)).setText("Edit Goal");
                                // From now on the confirm button reads "Update Goal" when the
                                // dialog reopens.
                                UpdateGoalLabel = "Update Goal";
                                goal_duration = txtDuration.getText().toString();

                                ( (TextView) findViewById(R.id.goal_duration)).setText("Goal: "+goal_duration+" minutes");

                                ( (TextView) findViewById(R.id.txtGoalDuration)).setText("Duration: "+goal_duration+" minutes");


                                // The whole goal section hides only when both goals are empty.
                                // Otherwise each line shows only when its own value is non-empty,
                                // so a picker returning "" hides the duration lines.
                                if(goal_calories.isEmpty() && goal_duration.isEmpty()){
                                    findViewById(R.id.layoutDuration).setVisibility(View.GONE);
                                }else{
                                    findViewById(R.id.layoutDuration).setVisibility(View.VISIBLE);
                                    if(goal_duration.isEmpty()){
                                        findViewById(R.id.txtGoalDuration).setVisibility(View.GONE);
                                        findViewById(R.id.goal_duration).setVisibility(View.GONE);
                                    }else{
                                        findViewById(R.id.txtGoalDuration).setVisibility(View.VISIBLE);
                                        findViewById(R.id.goal_duration).setVisibility(View.VISIBLE);
                                    }
                                    if(goal_calories.isEmpty()){
                                        findViewById(R.id.txtGoalCalories).setVisibility(View.GONE);
                                    }else{
                                        findViewById(R.id.txtGoalCalories).setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

}
