/*
 * Shows one exercise passed in the launching intent, records how long the user did it, and posts
 * that to the server together with up to four photos, chosen allies and optional Facebook or
 * Twitter share data. onCreate reads the extras and fills the detail views through initRandomData,
 * which then fetches details with getDurationData. It also wires the Facebook switch and login
 * callback. Photos live in two static lists, raw bytes for upload and decoded bitmaps for display,
 * and index i in one must be the same photo as index i in the other. updateImages rebuilds both
 * photo grids from those lists, and share_selection links the share grid to a 1-based position in
 * them. saveDataProcess checks the duration, then hands off to saveDurationData for the request.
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

public class ActivityRandomRecordActivity extends AppCompatActivity {

    TextView txtTitle, txtDuration, txtActivityDays, txtEquipments, txtBP, txtImageCount;
    LinearLayout layoutEQP, layoutBP;
    EditText act_duration;
    TextView goal_duration;
    String yt_path;
    //Image Capture :
    public static ArrayList<byte[]> act_images;
    /**
     * Decoded twin of act_images, used by both grids and the full-size viewer. Every add and
     * remove touches both lists at the same index. Being static, both lists are replaced with
     * empty ones in each onCreate.
     */
    public static ArrayList<Bitmap> act_images_bitmap;
    public ImageCapture ic;
    public GridView imageGrid;
    public Context mContext;
    private TLStorage sto;
    /**
     * After onCreate, width holds one fifth of the screen width and serves as the cell size. For a
     * 1080 px screen, width is 216: the add button is 214x214, the cancel image 201x198 and each
     * grid picture 206x196.
     */
    public int width, height;
    String act_from, act_type, act_id;
    String met_value, act_title;
    TLHelper hlp;
    /**
     * Comma-separated ids returned by the allies screen; an empty string means none are chosen. It
     * is sent unchanged with the save request.
     */
    public String ally_ids = "";
    CallbackManager callbackManager;
    SwitchCompat fb_share, tw_share;
    ImageView txtImage, act_img;
    MenuItem mn_home, mn_notification;
    private BroadcastReceiver broadcastReceiver;
    TextView noti_count;
    // 0 = no image chosen for sharing, otherwise the 1-based position of the chosen image
    public int share_selection = 0;
    EditText allies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extras must contain act_type and act_from. For act_type "R" they must also
        // contain a parcelable data_obj, or act_id and met_value stay null for the later requests.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activity_duration);
        getSupportActionBar();
        mContext = this;
        // The SDK is initialised before the CallbackManager and LoginManager are used further
        // down.
        FacebookSdk.sdkInitialize(getApplicationContext());
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        txtImage = (ImageView) findViewById(R.id.txtImage);
        act_img = (ImageView) findViewById(R.id.act_img);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        txtActivityDays = (TextView) findViewById(R.id.txtActivityDays);
        txtEquipments = (TextView) findViewById(R.id.txtEquipments);
        txtBP = (TextView) findViewById(R.id.txtBP);
        layoutEQP = (LinearLayout) findViewById(R.id.layoutEQP);
        layoutBP = (LinearLayout) findViewById(R.id.layoutBP);
        act_duration = (EditText) findViewById(R.id.act_duration);
        goal_duration = (TextView) findViewById(R.id.goal_duration);
        // The decor view is kept only as the anchor for the save-failure Snackbar.
        global_view = (ViewGroup) this.getWindow().getDecorView();
        Intent i = getIntent();
        yt_path = "";
        Bundle b = i.getExtras();
        act_type = b.getString("act_type");
        act_from = b.getString("act_from");
        //For Notification
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        // Views are looked up above before this call, because initRandomData writes to them and
        // starts the details request.
        if (act_type.equalsIgnoreCase("R")) {
            TLRandomActivityList data = i.getParcelableExtra("data_obj");
            act_title = data.name;
            initRandomData(data);
        }

        //Image capture part:
        act_images = new ArrayList<>();
        // Both lists are recreated here, so photos held by an earlier instance of this screen are
        // dropped.
        act_images_bitmap = new ArrayList<>();
        ic = new ImageCapture();
        imageGrid = (GridView) findViewById(R.id.imageGrid);
        txtImageCount = (TextView) findViewById(R.id.txtImageCount);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // Integer division, e.g. 1080 / 5 = 216; the remainder pixels are discarded.
        width = width / 5;
        ImageView addImage = (ImageView) findViewById(R.id.addImage);
        addImage.setLayoutParams(new LinearLayout.LayoutParams(width - 2, width - 2));
        ImageView cancelImage = (ImageView) findViewById(R.id.cancelImage);
        cancelImage.setLayoutParams(new RelativeLayout.LayoutParams(width - 15, width - 18));

        //Image capture part Ends



        allies = (EditText) findViewById(R.id.allies);
        ally_ids = "";
        tw_share = (SwitchCompat) findViewById(R.id.switch_twitter);
        fb_share = (SwitchCompat) findViewById(R.id.switch_facebook);
        // Turning the switch on shows the share-image chooser, first starting a Facebook login
        // when no token is stored. The chooser is shown even while login is still pending. If
        // login is cancelled or fails, the callback turns the switch off, which runs this listener
        // again and hides the chooser.
        fb_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String fb_token = sto.getValueString("fb_token");

                if (isChecked == true) {
                    if (fb_token.isEmpty())
                        loginFacebook();
                    findViewById(R.id.sImageComtainer).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.sImageComtainer).setVisibility(View.GONE);
                }
            }
        });

        // The login result reaches the callback registered below only because onActivityResult
        // forwards every result to this manager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {

                        // The token is stored at once. fb_id is written later, only when the Graph
                        // request below completes, so the two values arrive at different times.
                        AccessToken accesstoken = loginResult.getAccessToken();
                        String token = accesstoken.getToken();
                        sto.setValueString("fb_token", token);
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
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
                        // Several fields are requested, but only id is read in the reply; the
                        // whole object is logged.
                        parameters.putString("fields", "id,name,email,gender, birthday");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        Log.e("FB LOGIN", "Cancled");
                        // Unchecking the switch fires its listener, which hides the share-image
                        // chooser again.
                        fb_share.setChecked(false);

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("FB Exception", exception.getMessage());
                        fb_share.setChecked(false);
                    }
                });
        // Run once at start so the share grid is empty and the "no image" tick shows while
        // share_selection is 0.
        openImageSelector();
    }

    /**
     * yt_path comes from data.youtube; the video row is made visible only when that value is
     * non-empty.
     */
    public void openVideo(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(yt_path)));
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);

        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored count is reset to "0" before opening the notification list, so the
                // badge is hidden on return.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                startActivity(new Intent(ActivityRandomRecordActivity.this, ActivityNotification.class));
            }
        });
        return true;
    }


    //For Notification Start.
    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * The stored string "0" hides the badge; any other value, e.g. "3", is shown as is.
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
    //For Notification Ends.

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean optionreturn = true;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
        } else if (id == R.id.action_home) {
            // CLEAR_TASK together with NEW_TASK empties the task so the dashboard becomes its only
            // activity; finish closes this screen as well.
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else {
            optionreturn = super.onOptionsItemSelected(item);
        }
        return optionreturn;
    }


    /**
     * Copies id and MET value used by both server requests, then fills the views. Type "C" shows
     * Cardio and anything else, including null, shows the other label. A duration of "0" or ""
     * shows "No Goal", while "30" shows "Goal: 30 minutes". image2, equipment, body_part and
     * youtube must be non-null, because methods are called on them.
     */
    protected void initRandomData(TLRandomActivityList data) {
        act_id = data.id;
        met_value = data.met_value;
        txtTitle.setText(data.name);
        if ("C".equals(data.activity_type))
            txtActivityDays.setText("Activity Type: Cardio");
        else
            txtActivityDays.setText("Activity Type: Muscles Strenthing");

        txtDuration.setText(data.activity_duration + " minutes");
        if (data.activity_duration.equalsIgnoreCase("0") || data.activity_duration.equalsIgnoreCase("")){
            goal_duration.setText("Goal: No Goal");
        } else {
            goal_duration.setText("Goal: "+ data.activity_duration + " minutes");
        }
        Glide.with(mContext).load(data.image).into(txtImage);
        // The second image container is shown only for a non-empty image2; otherwise it keeps its
        // layout default.
        if (!data.image2.equalsIgnoreCase("")) {
            findViewById(R.id.act_img_layout).setVisibility(View.VISIBLE);
            Glide.with(mContext).load(data.image2).into(act_img);
        }
        if (!data.equipment.isEmpty()) {
            txtEquipments.setText(data.equipment);
            layoutEQP.setVisibility(View.VISIBLE);
        } else {
            layoutEQP.setVisibility(View.GONE);
        }
        if (!data.body_part.isEmpty()) {
            txtBP.setText(data.body_part);
            layoutBP.setVisibility(View.VISIBLE);
        } else {
            layoutBP.setVisibility(View.GONE);

        }
        if (!data.youtube.isEmpty()) {
            findViewById(R.id.layoutYT).setVisibility(View.VISIBLE);
        }
        yt_path = data.youtube;

        // Started last, after act_id is set, because the request sends it as exe_id.
        getDurationData();

    }

    //Server Functions Start Here

    //Get Duration Data
    public void getDurationData() {
        // Sends device, registration id, act_from as type and act_id as exe_id. The loader hides
        // the main content until a reply or failure arrives. A reply with status "1" must carry an
        // exe_data object; if it does not, the JSONException is logged.
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("type", act_from);
        params.put("exe_id", act_id);
        showLoader();
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_RAND_DETAILS, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {

                hideLoader();
                Log.e("Output Count Data", output);
                try {
                    JSONObject jObj = new JSONObject(output);
                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        jObj.getJSONObject("exe_data");
                    }
                } catch (JSONException e1) {
                    Log.e("JSON Failed", e1.getMessage());
                    e1.printStackTrace();
                }
            }

            @Override
            public void processFailed(int response, String output) {
                // On failure the content container is swapped for the reload panel; reloadContent
                // swaps them back.
                showReload();
                hideLoader();
                Log.e("Response Failed", Integer.toString(response) + " - " + output);
            }
        });
        requestHttp.execute();
    }


    //Save Duration Data
    public void saveDurationData(HashMap<String, String> params) {
        // Builds one {"image": ...} object per stored byte array, in list order. For example, two
        // photos give [{"image":"..."},{"image":"..."}]. The whole array is then sent as a single
        // string parameter.
        JSONArray jarr3 = new JSONArray();

        long listsize3 = act_images.size();
        for (int l = 0; l < listsize3; l++) {
            JSONObject jobj2 = new JSONObject();
            try {
                jobj2.put("image", hlp.ByteToString(act_images.get(l)));
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
            jarr3.put(jobj2);
        }
        String imagedata = jarr3.toString();
        params.put("images", imagedata);
        params.put("ally_ids", ally_ids);
        if(fb_share.isChecked()){
            // Format is token___fb_id___selection. If the second photo was picked, the value ends
            // in "___2"; "0" means no photo. When the switch is off an empty string is sent.
            params.put("fb_share", sto.getValueString("fb_token") + "___" + sto.getValueString("fb_id")+"___"+ Integer.toString(share_selection));
        } else {
            params.put("fb_share", "");
        }
        if(tw_share.isChecked()){
            // tw_token is only read from storage here; this screen does not write it.
            params.put("tw_share", sto.getValueString("tw_token"));
        } else {
            params.put("tw_share", "");
        }
        // saveDataProcess already put the same device_type, so this put just overwrites it with an
        // equal value.
        params.put("device_type", "A");
        // Uses the helper's loader rather than the screen's own loader container, so the form
        // stays visible while saving.
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_RANDOM_SAVE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(output);
                    // Only a reply with status "1" is treated as saved; any other status keeps
                    // the form as entered.
                    if (!jObj.optString("status").equalsIgnoreCase("1")) {
                        hlp.showToast("Unable to save data");
                        return;
                    }
                    hlp.showToast("Data Saved Successfully ");
                    // Both picture lists are cleared, so the grid, the count label and the
                    // 4-picture limit start afresh.
                    act_images.clear();
                    act_images_bitmap.clear();
                    share_selection = 0;
                    updateImages();
                    ally_ids ="";
                    allies.setText("Choose Allies");
                    act_duration.setText("");

                } catch (JSONException e1) {
                    Log.e("JSON Failed", output);
                    e1.printStackTrace();
                }
            }

            @Override
            public void processFailed(int response, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(response) + " - " + output);
                // Any failed request is reported as a connection problem, whatever the response
                // code.
                Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        requestHttp.execute();
    }

    private View global_view;

    /**
     * Only check is that the duration text is non-empty; any non-empty text is sent as is. The
     * base parameters are built here and extended with images, allies and share data in
     * saveDurationData.
     */
    public void saveDataProcess(View v) {
        boolean cancel = false;
        View focusView = null;

        String duration = act_duration.getText().toString();


        // Reset errors.
        act_duration.setError(null);


        // Check for a duration.
        if (duration.isEmpty()) {
            act_duration.setError("Enter Duration");
            focusView = act_duration;
            cancel = true;
        }


        if (cancel) {
            // focusView is set whenever cancel is true, because both are set together in the only
            // check above.
            focusView.requestFocus();

        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("device_id", hlp.getDeviceID());
            params.put("device_type", "A");
            params.put("reg_id", sto.getValueString("reg_id"));
            params.put("duration", duration);
            params.put("activity_type", "R");
            // met_value and act_id come from initRandomData and are set only for act_type "R".
            params.put("met_value", met_value);
            params.put("exe_id", act_id);
            saveDurationData(params);

        }
    }

    public void reloadContent(View v) {
        // Only swaps the reload panel back to the content container; it does not send the details
        // request again.
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
    }

    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        // The loader and the main container are shown as opposites of each other; showLoader below
        // does the reverse.
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    //Image Functions : Start

    public void addImageToActivity(View v) {
        // The limit is checked on the bitmap list, which grows in step with act_images. At 3
        // photos one more is allowed; at 4 the alert is shown.
        if (act_images_bitmap.size() >= 4) {
            hlp.showAlert("Picture limit full", "Max picture limit is 4. Please remove existing picture to add new.");
        } else {
            ic.getImage(this, "700", new TLImageCallback() {
                @Override
                public void processFinish(byte[] output) {
                    // The bytes and their decoded bitmap are appended in the same step, keeping
                    // the two lists aligned, and then both grids are rebuilt.
                    if (output != null) {
                        act_images.add(output);
                        act_images_bitmap.add(BitmapFactory.decodeByteArray(output, 0, output.length));
                        updateImages();
                    } else {
                        hlp.showToast("Unable to add image");
                    }
                }

                @Override
                public void processFailed(int response) {

                }
            });
        }
    }

    public void updateImages() {
        // Label reads e.g. "(2 of 4)". A fresh adapter is set, and openImageSelector rebuilds the
        // share grid as well, so both grids match the lists.
        txtImageCount.setText("(" + act_images.size() + " of 4)");
        imageGrid.setAdapter(new CustomAdapter(this));
        openImageSelector();
    }

    /**
     * Serves the main photo grid from the shared lists: a tap opens the photo full size, and a
     * long press asks before deleting it.
     */
    public class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        Context context;

        public CustomAdapter(Context context) {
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

        public class Holder {
            ImageView img;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder = new Holder();
            final View rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img = (ImageView) rowView.findViewById(R.id.galleryImage);

            // Cells are sized from width, so onCreate must have set it before the grid is filled.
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
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityRandomRecordActivity.this, R.style.confirmdialog);
                    alertDialog.setTitle("Delete Picture");
                    alertDialog.setMessage("Are you sure you want to delete this picture?");
                    alertDialog.setPositiveButton("Delete",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The same index is removed from both lists so they stay
                                    // aligned. share_selection is then shifted to follow its
                                    // photo. With the third photo chosen (3): deleting position 0
                                    // gives 2, deleting position 2 gives 0, and deleting position
                                    // 3 leaves 3.
                                    act_images_bitmap.remove(position);
                                    act_images.remove(position);
                                    if (share_selection == position + 1) {
                                        share_selection = 0;
                                    } else if (share_selection > position + 1) {
                                        share_selection--;
                                    }
                                    // Rebuilding the adapters refreshes the positions captured by
                                    // every cell's listeners after the removal.
                                    updateImages();
                                }
                            });
                    alertDialog.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    alertDialog.show();
                    // Returning true consumes the long press, so no plain click follows the
                    // dialog.
                    return true;
                }
            });

            return rowView;
        }
    }

    /**
     * Writes the chosen bitmap as PNG to the fixed path from getFilename and passes that path
     * under "BitmapImage". Each view overwrites the previous file, because the path does not
     * change.
     */
    public void showImage(int position) {
        Intent intent = new Intent(this, ImageViewer.class);
        String filename = getFilename();
        FileOutputStream out = null;
        try {
            // If the write fails the error is logged and the viewer is not started.
            out = new FileOutputStream(filename);
            // The quality argument 100 does not change the output, since PNG compression is
            // lossless.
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


    public String getFilename() {
        // Creates the folder under external storage on first use; every call returns the same file
        // path.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "tulasi/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + "view.jpg";
    }

    //Image Functions : Ends

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both the image picker and the Facebook callback manager before the
        // allies request code is checked.
        ic.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches showAllies, and result code 1 carries the new ids. For example,
        // "4,7,9" splits into three parts and shows "3 Allies Chosen", while an empty string shows
        // "Choose Allies".
        if (requestCode == 1) { //Allies Activity Return
            if (resultCode == 1) {
                ally_ids = data.getStringExtra("allies");
                String[] ally_array = ally_ids.split(",");
                if (!ally_ids.equalsIgnoreCase("")){
                    allies.setText(ally_array.length > 0 ? ally_array.length + " Allies Chosen" : "Choose Allies");
                } else {
                    allies.setText("Choose Allies");
                }
            }
        }

    }

    public void showAllies(View v) {
        // The current ally_ids are passed so the allies screen receives the ids already chosen;
        // the reply arrives in onActivityResult under code 1.
        Intent i = new Intent(this, ActivityAlliesMain.class);
        i.putExtra("act_id", "1");
        i.putExtra("ally_ids", ally_ids);
        startActivityForResult(i, 1);
    }


    public void loginFacebook() {
        // Logging out first makes each switch-on begin a new login; the result returns through
        // onActivityResult to the callback registered in onCreate.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
    }


    //Facebook Image Choose Functions
    public void openImageSelector(){
        // Rebuilds the share grid from the shared lists. The tickImageV view is shown only while
        // share_selection is 0, which marks the "no image" option.
        GridView imageGrid2 = (GridView) findViewById(R.id.imageGrid2);
        imageGrid2.setAdapter(new CustomAdapter2(this));
        if(share_selection == 0){
            findViewById(R.id.tickImageV).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tickImageV).setVisibility(View.GONE);
        }
    }

    public void removeShareImage(View v){
        // Clearing the choice sends "0" as the selection part of the Facebook share value.
        share_selection = 0;
        openImageSelector();
    }

    /**
     * Serves the share-image grid from the same lists as CustomAdapter and adds a tick to the
     * chosen photo.
     */
    public class CustomAdapter2 extends BaseAdapter {
        private LayoutInflater inflater = null;
        Context context;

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

        public class Holder {
            ImageView img;
            ImageView img_checked;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder = new Holder();
            final View rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img = (ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img_checked = (ImageView) rowView.findViewById(R.id.tickImage);

            holder.img.setImageBitmap(act_images_bitmap.get(position));
            // share_selection is 1-based, so the first cell (position 0) is ticked when it equals
            // 1.
            if(position+1 == share_selection){
                holder.img_checked.setVisibility(View.VISIBLE);
            } else {
                holder.img_checked.setVisibility(View.GONE);
            }
            holder.img.setLayoutParams(new LinearLayout.LayoutParams(width - 10, width - 20));
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the first cell stores 1. The grid is then rebuilt, so only the newly
                    // chosen cell shows a tick.
                    share_selection = position+1;
                    openImageSelector();
                }
            });
            return rowView;
        }
    }
    //Facebook Image Choose Functions Ends

}
