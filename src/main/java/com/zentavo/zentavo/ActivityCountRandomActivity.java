/*
 * Screen for logging a count-based exercise picked from a random activity list. It starts from the
 * TLRandomActivityList passed as "data_obj", fills in what it can, then asks the server for more
 * details and replaces the equipment, body part and video sections with the reply. The user sets
 * optional goals, types in counts, attaches up to four pictures, picks allies, and can turn on
 * Facebook or Twitter sharing with one chosen picture. saveCountDataProcess checks the form and
 * passes its fields to saveCountData, which adds the pictures, allies and share settings and posts
 * everything. Shared state ties the parts together: act_images and act_images_bitmap are parallel
 * lists, share_selection points into them, and setGoal turns on the validation flags.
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
import android.view.WindowManager;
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

public class ActivityCountRandomActivity extends AppCompatActivity {
    public Context mContext;
    TLHelper hlp;
    MenuItem mn_home, mn_notification;
    TextView noti_count;
    private TLStorage sto;
    ImageView txtImage;
    TextView txtTitle, txtGoalSteps, txtGoalAeroSteps, txtGoalHopCount, txtGoalLapCount, txtActivityDays, txtEquipments, txtBP;
    ImageView act_img;
    String act_id;
    String act_from;
    String act_type;
    /**
     * Comma-separated ally ids returned by the allies picker in onActivityResult. An empty string
     * means no allies are chosen; it is sent as "ally_ids" on save and cleared after a successful
     * save.
     */
    public String ally_ids = "";
    LinearLayout layoutReps, layoutDistance, layoutCount, layout_hop, layout_step, layout_astep, layout_laps, layoutEQP, layoutBP;
    EditText act_duration, act_hops, act_steps, act_laps, act_asteps;
    String act_title;
    /**
     * Raw bytes of each attached picture, in the order they were added. Entry i here and entry i
     * in act_images_bitmap are the same picture, so every add and remove changes both lists at the
     * same index. Both lists are static, so onCreate replaces them with new empty lists.
     */
    public static ArrayList<byte[]> act_images;
    /**
     * Decoded form of act_images, used only for display in the two grids and for the full-screen
     * viewer. addImageToActivity checks the four-picture limit against this list.
     */
    public static ArrayList<Bitmap> act_images_bitmap;
    public ImageCapture ic;
    public GridView imageGrid;
    public TextView txtImageCount;
    EditText allies;
    /**
     * When a flag is true, saveCountDataProcess rejects an empty field of that kind. onCreate sets
     * all four flags to false, so no count field is required until setGoal gives it a goal.
     */
    Boolean validation_asteps, validation_steps, validation_hops, validation_laps;
    SwitchCompat fb_share, tw_share;
    CallbackManager callbackManager;
    /**
     * After onCreate, width holds one fifth of the display width in pixels and sizes every
     * thumbnail. height keeps the full display height.
     */
    public int width, height;

    String yt_path;

    TLRandomActivityList data;

    /**
     * Activity intensity value read from the details reply in getCountData and sent back unchanged
     * as "met_value" when saving.
     */
    String met_value;

    /**
     * Label for the positive button in the goal dialog. It starts as "Set Goal" and becomes
     * "Update Goal" after the first confirmed goal, which also changes the dialog title to "Edit
     * Goal".
     */
    String UpdateGoalLabel = "Set Goal";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_count_random);
        getSupportActionBar();
        getSupportActionBar().setSubtitle(APP.CHARITY_TEXT);
        FacebookSdk.sdkInitialize(getApplicationContext());

        mContext = this;
        hlp = new TLHelper(mContext);

        sto = new TLStorage(mContext);


        txtImage = (ImageView) findViewById(R.id.txtImage);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        txtGoalSteps = (TextView) findViewById(R.id.txtGoalSteps);
        txtGoalAeroSteps = (TextView) findViewById(R.id.txtGoalAeroSteps);
        txtGoalHopCount = (TextView) findViewById(R.id.txtGoalHopCount);
        txtGoalLapCount = (TextView) findViewById(R.id.txtGoalLapCount);

        txtActivityDays = (TextView) findViewById(R.id.txtActivityDays);
        txtEquipments = (TextView) findViewById(R.id.txtEquipments);
        txtBP = (TextView) findViewById(R.id.txtBP);
        act_img = (ImageView) findViewById(R.id.act_img);

        layoutReps = (LinearLayout) findViewById(R.id.layoutReps);
        layoutDistance = (LinearLayout) findViewById(R.id.layoutDistance);
        layoutCount = (LinearLayout) findViewById(R.id.layoutCount);

        layout_hop = (LinearLayout) findViewById(R.id.layout_hop);
        layout_step = (LinearLayout) findViewById(R.id.layout_step);
        layout_astep = (LinearLayout) findViewById(R.id.layout_astep);
        layout_laps = (LinearLayout) findViewById(R.id.layout_laps);

        layoutEQP = (LinearLayout) findViewById(R.id.layoutEQP);
        layoutBP = (LinearLayout) findViewById(R.id.layoutBP);

        act_duration = (EditText) findViewById(R.id.act_duration);
        act_hops = (EditText) findViewById(R.id.act_hops);
        act_steps = (EditText) findViewById(R.id.act_steps);
        act_laps = (EditText) findViewById(R.id.act_laps);
        act_asteps = (EditText) findViewById(R.id.act_asteps);

        Intent i = getIntent();
        i.getExtras();

        // The starting activity must put a TLRandomActivityList under "data_obj". The next lines
        // and initData read its fields directly, so every field they use must be present.
        data = (TLRandomActivityList) i.getParcelableExtra("data_obj");
        act_type = data.activity_type;
        // The origin is fixed to "Random". It is sent as "type" both in the details request and in
        // the save request.
        act_from = "Random";
        act_id = data.id;

        // initData fills the screen from the passed object first. getCountData's reply can later
        // overwrite the equipment, body part and video sections.
        initData();

        // No count field is required until a goal is confirmed in setGoal.
        validation_laps = validation_asteps = validation_steps = validation_hops = false;

        getCountData();

        // Fresh lists are needed here because the static lists would otherwise keep pictures from
        // an earlier instance of this screen.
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
        // A fifth of the screen width sets the size of each thumbnail. For example, a 1080 px wide
        // display gives width 216, so the add button becomes 214x214, the cancel icon 201x198, and
        // each grid thumbnail 206x196.
        width = width / 5;

        ((ImageView) findViewById(R.id.addImage)).setLayoutParams(new LinearLayout.LayoutParams(width - 2, width - 2));
        ((ImageView) findViewById(R.id.cancelImage)).setLayoutParams(new RelativeLayout.LayoutParams(width - 15, width - 18));

        // Refreshes the notification badge whenever the "com.zentavo.zentavo.NCOUNT" broadcast
        // arrives. The receiver is registered below and unregistered in onDestroy, so the two
        // calls must stay paired.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };

        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        allies = (EditText) findViewById(R.id.allies);
        ally_ids = "";

        tw_share = (SwitchCompat) findViewById(R.id.switch_twitter);
        fb_share = (SwitchCompat) findViewById(R.id.switch_facebook);
        // Turning Facebook sharing on shows the share-picture chooser. If no token is stored yet,
        // it also starts a Facebook login first. Turning it off hides the chooser again.
        fb_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String fb_token = sto.getValueString("fb_token");
                Log.d("FB TOKEN", fb_token.isEmpty() ? "empty" : "set");
                if (isChecked) {
                    if (fb_token.isEmpty()) {
                        loginFacebook();
                    }
                    findViewById(R.id.sImageComtainer).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.sImageComtainer).setVisibility(View.GONE);
                }
            }
        });

        // Facebook login results come back through onActivityResult, which forwards them to this
        // manager; the manager then calls the callback registered below.
        callbackManager = CallbackManager.Factory.create();
        // On success the access token is stored as "fb_token", and a Graph "me" request then
        // stores the user id as "fb_id". saveCountData sends both values when sharing. On cancel
        // or error the switch is turned off, which runs the listener above again and hides the
        // picture chooser.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accesstoken = loginResult.getAccessToken();
                String token = accesstoken.getToken();
                sto.setValueString("fb_token", token);
                Log.e("Facebook Access Token", "received");

                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // If the reply has no "id", the exception is only printed and
                                // "fb_id" keeps its previous value.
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

        // With no pictures yet and share_selection at 0, this shows an empty share grid with the
        // "no picture" tick visible.
        openImageSelector();

    }
    private BroadcastReceiver broadcastReceiver;

    /**
     * Puts a badge view on the notification menu item. Tapping the badge stores "0" as the unread
     * count, which hides the badge, and then opens the notification list.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);

        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);

        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        // Until this point noti_count is null, and updateNotiCount returns early, so a broadcast
        // that arrives before the menu exists does nothing.
        updateNotiCount();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sto.setValueString("noti_count","0");
                updateNotiCount();
                startActivity(new Intent(ActivityCountRandomActivity.this, ActivityNotification.class));
            }
        });
        return true;
    }

    /**
     * Fills the header from the passed object and hides each optional section whose value is an
     * empty string: equipment, body parts, video and the second image. The count entry section and
     * the four goal labels start hidden or blank, and setGoal shows them.
     */
    protected void initData() {

        if (data.equipment.isEmpty()) {
            findViewById(R.id.layoutEQP).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.txtEquipments)).setText(data.equipment);
        }
        if (data.body_part.isEmpty()) {
            findViewById(R.id.layoutBP).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.txtBP)).setText(data.body_part);
        }

        if (data.youtube.isEmpty()) {
            findViewById(R.id.layoutYT).setVisibility(View.GONE);
        }

        findViewById(R.id.layoutCount).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txtTitle)).setText(data.name);

        ImageView txtImage = (ImageView) findViewById(R.id.txtImage);
        Glide.with(mContext).load(data.image)
                .into(txtImage);
        if (data.image2.isEmpty()) {
            findViewById(R.id.act_img_layout).setVisibility(View.GONE);
        } else {
            ImageView txtImage2 = (ImageView) findViewById(R.id.act_img);
            Glide.with(mContext).load(data.image2)
                    .into(txtImage2);
        }


        ((TextView) findViewById(R.id.goal_hops)).setText("");
        ((TextView) findViewById(R.id.goal_steps)).setText("");
        ((TextView) findViewById(R.id.goal_asteps)).setText("");
        ((TextView) findViewById(R.id.goal_laps)).setText("");
    }

    /**
     * Opens the video link from the passed object with whatever app handles ACTION_VIEW for that
     * URI.
     */
    public void openVideo(View v){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.youtube)));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
    /**
     * Reads the stored unread count as a string. Exactly "0", compared without case, hides the
     * badge; any other value is shown as text.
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

    /**
     * The home item clears the task and starts the dashboard as a new task, then closes this
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
            return true;
        } else if (id == R.id.action_home) {
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Goal values taken from the goal dialog as text. They are sent with every save as goal_steps,
     * goal_asteps, goal_hops and goal_laps, and they prefill the dialog when it is opened again.
     */
    String goal_asteps, goal_steps, goal_hops, goal_laps;

    /**
     * Requests the activity details using device id, stored reg_id, origin and activity id. The
     * main content stays hidden behind the loader until a reply or a failure arrives.
     */
    public void getCountData() {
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


                    // getString throws JSONException if a key is missing. Any missing key from
                    // here on sends the screen to the reload view through the catch block below,
                    // and the sections after that key are not updated.
                    met_value = jObj.getString("met_value");

                    String count_status = jObj.getString("data_status");
                    if (count_status.equalsIgnoreCase("1")) {
                        jObj.getJSONObject("exe_data");
                    }

                    // The server's equipment and body part values replace those set by initData,
                    // and each section is shown or hidden depending on whether the reply value is
                    // empty.
                    if (!jObj.getString("equipments").isEmpty()) {
                        txtEquipments.setText(jObj.getString("equipments"));
                        layoutEQP.setVisibility(View.VISIBLE);
                    } else {
                        layoutEQP.setVisibility(View.GONE);
                    }

                    // An empty video link hides the video section. A non-empty link shows it.
                    if (!jObj.getString("youtube").equalsIgnoreCase("")) {
                        findViewById(R.id.layoutYT).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.layoutYT).setVisibility(View.GONE);
                    }
                    // The server's video link is kept in yt_path. openVideo still opens the link
                    // from the passed object.
                    yt_path = jObj.getString("youtube");


                    if (!jObj.getString("body_parts").isEmpty()) {
                        txtBP.setText(jObj.getString("body_parts"));
                        layoutBP.setVisibility(View.VISIBLE);
                    } else {
                        layoutBP.setVisibility(View.GONE);
                    }

                } catch (JSONException e1) {
                    Log.e("JSON Failed", e1.getMessage());
                    e1.printStackTrace();
                    showReload();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // A failed request swaps the content for the reload view. reloadContent then
                // restores the content and requests the details again.
                showReload();
                hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });
        requestHttp.execute();
    }


    /**
     * Adds the pictures, allies and share settings to the form fields from saveCountDataProcess
     * and posts them. Each picture is turned into a string by hlp.ByteToString and wrapped as
     * {"image": ...}. With two pictures, "images" is a JSON array string holding two such objects,
     * and with none it is "[]".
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
        params.put("images", imagedata);

        //adding allies
        params.put("ally_ids", ally_ids);


        if (fb_share.isChecked()) {
            // The Facebook share value joins the stored token, the stored Facebook id and
            // share_selection with "___". share_selection is the 1-based position of the picture
            // to share, or 0 for none; for example, selection 2 means the second attached picture.
            params.put("fb_share", sto.getValueString("fb_token")+"___"+sto.getValueString("fb_id")+"___"+Integer.toString(share_selection));
        } else {
            params.put("fb_share", "");
        }
        if (tw_share.isChecked()) {
            // The Twitter value is only the stored "tw_token". This screen never sets that token,
            // so it comes from elsewhere in storage.
            params.put("tw_share", sto.getValueString("tw_token"));
        } else {
            params.put("tw_share", "");
        }


        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_RANDOM_SAVE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                try {
                    // Only a reply whose status is "1" counts as success. The form is then
                    // reset: pictures, allies and all count fields are cleared.
                    JSONObject jObj = new JSONObject(output);
                    if (!jObj.getString("status").equalsIgnoreCase("1")) {
                        // A reply with any other status returns quietly, keeping the entered data
                        // so the user can try again.
                        return;
                    }
                    hlp.showToast("Data Saved Successfully ");
                    act_images.clear();
                    act_images_bitmap.clear();
                    // Resetting share_selection before updateImages makes the share grid show the
                    // "no picture" tick again.
                    share_selection = 0;
                    updateImages();
                    ally_ids = "";
                    allies.setText("Choose Allies");
                    act_duration.setText("");
                    act_hops.setText("");
                    act_steps.setText("");
                    act_asteps.setText("");
                    act_laps.setText("");
                } catch (JSONException e1) {
                    Log.e("JSON Failed", output);
                    e1.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                // Network or server failure leaves the form as it was and shows the helper's
                // no-connection message.
                hlp.noConnection();
            }
        });
        requestHttp.execute();
    }

    /**
     * Checks the count fields required by the current goals and, if all are present, builds the
     * form for saveCountData. Duration is never required. Values are read before the error markers
     * are cleared, and empty fields are sent as empty strings.
     */
    public void saveCountDataProcess(View v) {
        // Store values at the time of the save attempt.
        boolean valid = true;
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

        // The checks run in the order laps, aerobic steps, steps, hops. Each failing check marks
        // its own field and overwrites focusView, so the last failing field gets the focus. For
        // example, if laps and steps are both required and empty, both fields show errors and
        // steps gets the focus.
        if (laps_count.isEmpty() && validation_laps) {
            act_laps.setError("Enter Lap Count");
            valid = false;
            focusView = act_laps;
        }

        if (asteps_count.isEmpty() && validation_asteps) {
            act_asteps.setError("Enter Aerobic Steps");
            valid = false;
            focusView = act_asteps;
        }

        if (steps_count.isEmpty() && validation_steps) {
            act_steps.setError("Enter Steps");
            valid = false;
            focusView = act_steps;
        }

        if (hops_count.isEmpty() && validation_hops) {
            act_hops.setError("Enter Hops");
            valid = false;
            focusView = act_hops;
        }
        if (!valid) {
            // focusView is set whenever valid became false, so this call always has a view.
            focusView.requestFocus();
        } else {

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
            params.put("exe_id", act_id);
            params.put("exe_type", "Count");

            // The goal strings are sent as they are. They keep the values from the last confirmed
            // goal dialog, or null if the dialog was never confirmed.
            params.put("goal_steps", goal_steps);
            params.put("goal_asteps", goal_asteps);
            params.put("goal_hops", goal_hops);
            params.put("goal_laps", goal_laps);

            saveCountData(params);
        }
    }

    /**
     * Handler for the reload view: shows the content area again and repeats the details request,
     * which shows its own loader.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getCountData();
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
     * Limits the user to four pictures, counted on act_images_bitmap. ImageCapture delivers the
     * picture bytes to the callback. A non-null result is stored both raw and decoded, and then
     * both grids are rebuilt. A null result only shows a toast.
     */
    public void addImageToActivity(View v) {
        if (act_images_bitmap.size() >= 4) {
            hlp.showAlert("Picture limit full", "Max picture limit is 4. Please remove existing picture to add new.");
        } else {
            ic.getImage(this, "700", new TLImageCallback() {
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

    public void updateImages() {
        // The count label shows the current size against the fixed limit, for example "(3 of 4)".
        // Rebuilding both adapters also refreshes the share chooser, so its ticks follow the
        // changed list.
        txtImageCount.setText("(" + act_images.size() + " of 4)");
        imageGrid.setAdapter(new CustomAdapter(this));
        openImageSelector();
    }

    /**
     * Grid of attached pictures. Tapping a picture opens it full screen, and a long press offers
     * to delete it. Rows are inflated fresh on every call and convertView is never reused.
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

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class Holder {
            ImageView img;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();
            View rowView;

            rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img = (ImageView) rowView.findViewById(R.id.galleryImage);
            // The position indexes act_images_bitmap while getCount uses act_images. The two lists
            // must have the same length for this to stay in range.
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
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityCountRandomActivity.this, R.style.confirmdialog);
                    // Setting Dialog Title
                    alertDialog.setTitle("Delete Picture");
                    // Setting Dialog Message
                    alertDialog.setMessage("Are you sure you want to delete this picture?");
                    // Setting Positive "Delete" Button
                    alertDialog.setPositiveButton("Delete",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removing the same position from both lists keeps them
                                    // parallel. share_selection is then adjusted so it still
                                    // points at the same picture. Example: with three pictures and
                                    // share_selection 3, deleting position 0 makes the third
                                    // picture the second, so the selection becomes 2. Deleting the
                                    // shared picture itself resets the selection to 0.
                                    act_images_bitmap.remove(position);
                                    act_images.remove(position);
                                    if (share_selection == position + 1) {
                                        share_selection = 0;
                                    } else if (share_selection > position + 1) {
                                        share_selection--;
                                    }
                                    updateImages();
                                }
                            });
                    // Setting Negative "Cancel" Button
                    alertDialog.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    // Showing Alert Message
                    alertDialog.show();
                    // Returning true consumes the long press so the normal click does not follow.
                    return true;
                }
            });
            return rowView;
        }

    }

    /**
     * Opens a dialog prefilled with the current goals. Confirming it stores the four goal strings,
     * shows them under their fields and in the summary, turns on the count section, and sets which
     * counts are required.
     */
    public void setGoal(View v) {
        // inflate the goal prompt view
        View promptsView = LayoutInflater.from(mContext).inflate(R.layout.prompt_count_goal, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        if(UpdateGoalLabel.equalsIgnoreCase("Update Goal")){
            alertDialogBuilder.setTitle("Edit Goal");
        }else {
            alertDialogBuilder.setTitle("Set Goal");
        }
        alertDialogBuilder.setView(promptsView);
        final CustomSpinner txtHops = (CustomSpinner) promptsView.findViewById(R.id.txtHops);
        final CustomSpinner txtSteps = (CustomSpinner) promptsView.findViewById(R.id.txtSteps);
        final CustomSpinner txtASteps = (CustomSpinner) promptsView.findViewById(R.id.txtASteps);
        final CustomSpinner txtLaps = (CustomSpinner) promptsView.findViewById(R.id.txtLaps);

        txtHops.setText(goal_hops);
        txtSteps.setText(goal_steps);
        txtASteps.setText(goal_asteps);
        txtLaps.setText(goal_laps);

        txtHops.setUnit("");
        txtSteps.setUnit("");
        txtASteps.setUnit("");
        txtLaps.setUnit("");

        // set dialog buttons
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton(UpdateGoalLabel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Button btnSetGoal = (Button) findViewById(R.id.btnSetGoal);
                                btnSetGoal.setText("Edit Goal");
                                // From now on the dialog is titled "Edit Goal" and its button
                                // reads "Update Goal". The button on the screen itself reads "Edit
                                // Goal".
                                UpdateGoalLabel = "Update Goal";

                                goal_hops = txtHops.getText().toString();
                                ((TextView) findViewById(R.id.goal_hops)).setText("Goal: "+goal_hops);
                                goal_steps = txtSteps.getText().toString();
                                ((TextView) findViewById(R.id.goal_steps)).setText("Goal: "+goal_steps);

                                goal_asteps = txtASteps.getText().toString();
                                ((TextView) findViewById(R.id.goal_asteps)).setText("Goal: "+goal_asteps);

                                goal_laps = txtLaps.getText().toString();
                                ((TextView) findViewById(R.id.goal_laps)).setText("Goal: "+goal_laps);

                                // A count with a goal (not "0") must be entered before a save.
                                validation_hops = !goal_hops.equals("0");
                                // Only the exact text "0" makes a count optional. Any other value,
                                // including an empty one, makes it required; for example, goals
                                // "20", "0", "", "5" for hops, steps, aerobic steps and laps
                                // require hops, aerobic steps and laps.
                                validation_steps = !goal_steps.equals("0");
                                validation_asteps = !goal_asteps.equals("0");
                                validation_laps = !goal_laps.equals("0");


                                // In the summary, an empty goal is shown as "No Goal" and any
                                // other value is shown as typed, including "0".
                                findViewById(R.id.layoutCount).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.txtGoalSteps)).setText("Steps: "+(goal_steps.isEmpty()?"No Goal":goal_steps));
                                ((TextView) findViewById(R.id.txtGoalAeroSteps)).setText("Aerobic Steps: "+(goal_asteps.isEmpty()?"No Goal":goal_asteps));
                                ((TextView) findViewById(R.id.txtGoalHopCount)).setText("Hop Count: "+(goal_hops.isEmpty()?"No Goal":goal_hops));
                                ((TextView) findViewById(R.id.txtGoalLapCount)).setText("Lap Count: "+(goal_laps.isEmpty()?"No Goal":goal_laps));

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Show the keyboard when the hops field gets focus
        txtHops.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // The dialog is shown before focus is requested, so the focus listener can reach a dialog
        // window and keep the soft keyboard visible.
        alertDialog.show();
        txtHops.requestFocus();
    }

    /**
     * Writes the chosen bitmap to the fixed file from getFilename and passes that path to
     * ImageViewer as "BitmapImage". Each call overwrites the previous file. If writing fails, the
     * viewer is not opened.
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
            return;
        }
        intent.putExtra("BitmapImage", filename);
        Log.e("Show Image", "Full Mode");
        startActivity(intent);
    }

    /**
     * Creates the folder "tulasi/Images" under external storage if it does not exist yet, and
     * always returns the same file path inside it.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "tulasi/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + "view" + ".jpg";

    }

    /**
     * Every result goes to the image capture helper and to the Facebook callback manager first, so
     * picture picking and Facebook login both finish here. Request code 1 is the allies picker
     * started by showAllies. Only result code 1 changes the chosen allies.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ic.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // request code 1 is the allies picker
        if (requestCode == 1) {
            if (resultCode == 1) {
                ally_ids = data.getStringExtra("allies");
                // "4,9,12" gives "3 Allies Chosen". An empty string would still split into one
                // element, so the empty check below keeps "Choose Allies" in that case.
                String[] ally_array = ally_ids.split(",");
                if (!ally_ids.equalsIgnoreCase("")) {
                    allies.setText((ally_array.length>0?ally_array.length+" Allies Chosen":"Choose Allies"));
                } else {
                    allies.setText("Choose Allies");
                }
            }
        }
    }

    /**
     * Passes the current ally ids to the picker under "ally_ids", along with "act_id" set to "1".
     * The result comes back to onActivityResult with request code 1.
     */
    public void showAllies(View v) {
        Intent i = new Intent(this, ActivityAlliesMain.class);
        i.putExtra("act_id", "1");
        i.putExtra("ally_ids", ally_ids);
        startActivityForResult(i, 1);
    }

    /**
     * Logs out of any earlier Facebook session and then asks for "publish_actions" permission. The
     * outcome reaches the callback registered in onCreate through onActivityResult.
     */
    public void loginFacebook() {
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithPublishPermissions(
                this,
                Arrays.asList("publish_actions"));


    }

    /**
     * Rebuilds the share-picture grid. The separate "no picture" tick is visible only while
     * share_selection is 0.
     */
    public void openImageSelector() {
        GridView imageGrid2 = (GridView) findViewById(R.id.imageGrid2);
        imageGrid2.setAdapter(new CustomAdapter2(this));
        if(share_selection == 0){
            findViewById(R.id.tickImageV).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.tickImageV).setVisibility(View.GONE);
        }
    }

    /**
     * Shared picture as a 1-based index into act_images, where 0 means no picture is chosen. It is
     * set by tapping in CustomAdapter2, reset by removeShareImage and after a successful save, and
     * shifted when a picture is deleted.
     */
    public int share_selection = 0;

    /**
     * Handler for the "no picture" option: clears the share selection and redraws the chooser.
     */
    public void removeShareImage(View v){
        share_selection = 0;
        openImageSelector();
    }

    /**
     * Grid used to pick the picture to share. It holds the same pictures as CustomAdapter, and a
     * tick marks the row whose position plus one equals share_selection. Tapping a row selects it
     * and redraws the whole chooser.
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

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class Holder {
            ImageView img;
            ImageView img_checked;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();
            View rowView;

            rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img = (ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img_checked = (ImageView) rowView.findViewById(R.id.tickImage);
            holder.img.setImageBitmap(act_images_bitmap.get(position));
            if(position+1 == share_selection){
                holder.img_checked.setVisibility(View.VISIBLE);
            }else {
                holder.img_checked.setVisibility(View.GONE);
            }

            holder.img.setLayoutParams(new LinearLayout.LayoutParams(width - 10, width - 20));

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is stored plus one so that 0 can keep meaning "none". For
                    // example, tapping the first picture sets share_selection to 1.
                    share_selection = position+1;
                    openImageSelector();
                }
            });
            return rowView;
        }

    }
}
