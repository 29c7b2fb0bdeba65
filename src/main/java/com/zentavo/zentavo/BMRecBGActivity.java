/*
 * Shows a dimmed, dialog-sized screen where the user records blood glucose, either as fasting and
 * postprandial readings or as an A1C percentage. onCreate reads a JSON string from the launch
 * intent, and getBMData parses it to fill images, due dates, last readings, goals and thumb icons.
 * Each save button checks its fields, builds a form map with device and registration ids, and
 * posts it through TLHTTPRequest. A reply that carries a msg is toasted, sets result code 1 and
 * closes the screen. The A1C form is shown first, and showBGRecording and showA1CRecording swap
 * which form and OK button are visible.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class BMRecBGActivity extends AppCompatActivity {

    MenuItem mn_notification;
    MenuItem mn_home;

    public int data_id;

    TextView noti_count;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Set to this activity in onCreate and used for the Glide loads and the TLHelper and TLStorage
     * constructors.
     */
    public Context mContext;
    TLHelper helper;
    /**
     * Supplies reg_id for both save payloads and the user picture URL stored under image.
     */
    private TLStorage storage;
    /**
     * Window decor view, used as the anchor for failure Snackbars.
     */
    private View global_view;
    /**
     * Raw JSON from the bmdata launch extra; getBMData re-parses this same string each time, so
     * the shown data does not change after a save.
     */
    String bmdata;

    EditText act_bg_fast;
    EditText act_bg_post;
    EditText act_bg_a1c;


    /**
     * Window features and attributes are set before super.onCreate and setContentView because
     * requestWindowFeature must run before any content is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Show as a dimmed, dialog-sized window
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The window takes 90% of the display width and 80% of its height; a 1080 x 1920 display
        // gives 972 x 1536 after the int casts.
        width = size.x;
        width = (int) (width * 0.9);
        height = size.y;
        height = (int) (height * 0.8);
        this.getWindow().setLayout(width, height);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bm_rec_bg);

        getSupportActionBar();

        mContext = this;

        helper = new TLHelper(mContext);
        storage = new TLStorage(mContext);

        // The launch intent must carry extras with bmdata; if it has no extras at all, getExtras
        // returns null and the next line throws.
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        bmdata = extras.getString("bmdata");

        act_bg_fast = (EditText) findViewById(R.id.act_bg_fast);
        act_bg_post = (EditText) findViewById(R.id.act_bg_post);
        act_bg_a1c = (EditText) findViewById(R.id.act_bg_a1c);

        global_view = (ViewGroup) getWindow().getDecorView();

        // The A1C form is made visible before the data is drawn, so this is the form the user sees
        // first.
        showA1CRecording();
        getBMData();

        // Focus goes to the A1C field and the soft keyboard is asked to show on entry, matching
        // the form made visible above.
        act_bg_a1c.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Set only in onCreate from the display size.
     */
    int width;
    int height;




    /**
     * Fills the screen in a fixed order: images, due dates, readings and goals, then thumbs. A
     * JSONException from any step, such as a missing key, is only logged and skips the later
     * steps, so widgets filled by earlier steps keep their new values and the rest keep what they
     * showed before.
     */
    protected void getBMData() {


        try {
            JSONObject jObj = new JSONObject(bmdata);
            updateImages(jObj);
            updateDueDates(jObj);
            updateBGData(jObj);
            updateThumb(jObj.getJSONObject("thumb"));
        } catch (JSONException imageJO) {
            Log.e("JSON Failed", imageJO.getMessage());
            imageJO.printStackTrace();
        }

    }

    /**
     * Posts the A1C form map to the A1C endpoint, with the helper's loader shown until either
     * callback hides it. On a reply, the screen is redrawn from bmdata, the reply's msg is
     * toasted, result code 1 is handed back to the caller and the activity closes. If the reply is
     * not JSON or lacks msg, the error is only logged and the screen stays open without a result.
     */
    public void saveA1CData(HashMap<String, String> data) {
        helper.showLoader("Please Wait...");

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_BIOMARKER_A1C, data, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                getBMData();
                Log.e("Output", output);

                helper.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(output);
                    helper.showToast(jObj.getString("msg"));


                    Intent intent = new Intent();
                    setResult(1, intent);


                    finish();

                } catch (JSONException imageJO) {
                    Log.e("JSON Failed", imageJO.getMessage());
                    imageJO.printStackTrace();
                }
            }

            // Every failure, whatever its response code, is shown to the user as a no-connection
            // Snackbar; the code and message go only to the log.
            @Override
            public void processFailed(int resp_code, String error_msg) {
                helper.hideLoader();

                Log.e("Response Failed", Integer.toString(resp_code) + " - " + error_msg);

                Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        requestHttp.execute();
    }


    /**
     * Same flow as saveA1CData, but the map is posted to the blood glucose endpoint.
     */
    public void saveBGData(HashMap<String, String> data) {
        helper.showLoader("Please Wait...");

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_BIOMARKER_BG, data, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                getBMData();
                Log.e("Output", output);

                helper.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(output);
                    helper.showToast(jObj.getString("msg"));


                    Intent intent = new Intent();
                    setResult(1, intent);


                    finish();

                } catch (JSONException imageJO) {
                    Log.e("JSON Failed", imageJO.getMessage());
                    imageJO.printStackTrace();
                }
            }

            @Override
            public void processFailed(int resp_code, String error_msg) {
                helper.hideLoader();

                Log.e("Response Failed", Integer.toString(resp_code) + " - " + error_msg);

                Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        requestHttp.execute();
    }


    /**
     * Click handler for the fasting/postprandial OK button; the fields are only checked for
     * emptiness, with no numeric check here.
     */
    public void saveBGDataProcess(View v) {

        boolean isValid = true;
        View focusView = null;

        String bg_fast = act_bg_fast.getText().toString();
        String bg_post = act_bg_post.getText().toString();

        act_bg_fast.setError(null);
        act_bg_post.setError(null);

        // Postprandial is checked first, so when both fields are empty both show errors but the
        // fasting check overwrites focusView and focus lands on the fasting field.
        if (bg_post.isEmpty()) {
            isValid = false;
            act_bg_post.setError("Enter Postprandial");

            focusView = act_bg_post;
        }

        if (bg_fast.isEmpty()) {
            isValid = false;
            act_bg_fast.setError("Enter Fasting");

            focusView = act_bg_fast;
        }

        // focusView is non-null whenever isValid is false, because each failed check sets both.
        if(!isValid) {
            focusView.requestFocus();
        } else {
            HashMap<String, String> map = new HashMap<>();

            map.put("device_id", helper.getDeviceID());
            map.put("device_type", "A");
            map.put("reg_id", storage.getValueString("reg_id"));
            // Fasting is sent as bg_bm and postprandial as bg_am, matching the bm and am objects
            // read back in updateBGData.
            map.put("bg_bm", bg_fast);
            map.put("bg_am", bg_post);

            saveBGData(map);
        }
    }

    /**
     * Click handler for the A1C OK button; only emptiness is checked before the text is sent as
     * bg_a1c.
     */
    public void saveA1CDataProcess(View v) {

        boolean isValid = true;
        View focusView = null;

        String bg_a1c = act_bg_a1c.getText().toString();

        act_bg_a1c.setError(null);

        if (bg_a1c.isEmpty()) {
            isValid = false;
            act_bg_a1c.setError("Enter A1C%");

            focusView = act_bg_a1c;
        }

        if(!isValid) {
            focusView.requestFocus();
        } else {
            HashMap<String, String> map = new HashMap<>();

            map.put("device_id", helper.getDeviceID());
            map.put("device_type", "A");
            map.put("reg_id", storage.getValueString("reg_id"));
            map.put("bg_a1c", bg_a1c);

            saveA1CData(map);
        }
    }

    /**
     * Swaps the reload panel for the data container and redraws from the same bmdata string;
     * nothing is fetched.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);

        getBMData();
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
     * The thumb object holds one code per reading under a1c, fast and pp.
     */
    public void updateThumb(JSONObject dataJO) throws JSONException {
        setThumb((ImageView) findViewById(R.id.thumb_a1c), dataJO.getString("a1c"));
        setThumb((ImageView) findViewById(R.id.thumb_fast), dataJO.getString("fast"));
        setThumb((ImageView) findViewById(R.id.thumb_pp), dataJO.getString("pp"));
    }

    /**
     * Code 0 hides the icon and 1 to 4 pick thumbs_1 to thumbs_4; any other value, such as 5 or an
     * empty string, leaves the view as it was. No branch makes a hidden icon visible again.
     */
    public void setThumb(ImageView iv, String type) {
        if(type.equalsIgnoreCase("0")) {
            iv.setVisibility(View.GONE);
        } else if(type.equalsIgnoreCase("1")) {
            iv.setImageResource(R.drawable.thumbs_1);
        } else if(type.equalsIgnoreCase("2")) {
            iv.setImageResource(R.drawable.thumbs_2);
        } else if(type.equalsIgnoreCase("3")) {
            iv.setImageResource(R.drawable.thumbs_3);
        } else if(type.equalsIgnoreCase("4")) {
            iv.setImageResource(R.drawable.thumbs_4);
        }
    }

    /**
     * For each of glucose and A1C, a status of 1 means a last record exists; its values are then
     * shown and today's values from the thumb object prefill the input fields, otherwise No Record
     * is shown.
     */
    public void updateBGData(JSONObject jObj) throws JSONException {

        boolean recorded = false;
        String recorded_string = "";


        String last_bg_post = jObj.getJSONObject("bg").getJSONObject("data").getJSONObject("last_bg").getString("status");
        if(last_bg_post.equalsIgnoreCase("1")) {
            JSONObject jobg = jObj.getJSONObject("bg").getJSONObject("data").getJSONObject("last_bg").getJSONObject("data");

            JSONObject jobg1 = jObj.getJSONObject("bg").getJSONObject("data").getJSONObject("last_bg").getJSONObject("data");

            ((TextView) findViewById(R.id.txtYourFast)).setText(jobg1.getJSONObject("bm").getString("bmbg_reading") + " mg/dL");
            ((TextView) findViewById(R.id.txtYourPost)).setText(jobg1.getJSONObject("am").getString("bmbg_reading") + " mg/dL");

            // recorded_string collects the dates of both kinds; with both present it reads
            // "PP/Fasting D1, " then a line break and "A1C% D2", and with only A1C it starts with
            // the line break.
            recorded_string = "PP/Fasting " + jobg1.getJSONObject("bm").getString("rec_date");
            recorded = true;

            act_bg_fast.setText(jObj.getJSONObject("thumb").getString("today_fast"));
            act_bg_post.setText(jObj.getJSONObject("thumb").getString("today_pp"));
        } else {
            ((TextView) findViewById(R.id.txtYourFast)).setText("No Record");
            ((TextView) findViewById(R.id.txtYourPost)).setText("No Record");
        }

        String last_bg_a1c = jObj.getJSONObject("a1c").getJSONObject("data").getJSONObject("last_a1c").getString("status");
        if(last_bg_a1c.equalsIgnoreCase("1")) {
            JSONObject jobg1 = jObj.getJSONObject("a1c").getJSONObject("data").getJSONObject("last_a1c").getJSONObject("data");
            ((TextView) findViewById(R.id.txtYoura1c)).setText(jobg1.getString("bmbg_a1c") + "%");

            act_bg_a1c.setText(jObj.getJSONObject("thumb").getString("today_a1c"));


            if(!recorded_string.isEmpty())
                recorded_string += ", ";
            recorded_string += "\nA1C% " + jobg1.getString("rec_date");
            recorded = true;
        } else {
            ((TextView) findViewById(R.id.txtYoura1c)).setText("No Record");
        }

        // The last-recorded container is hidden only when neither glucose nor A1C has a record.
        if (recorded) {
            ((TextView) findViewById(R.id.txtLRDate)).setText(recorded_string);
        } else {
            findViewById(R.id.viewLRDateContainer).setVisibility(View.GONE);
        }

        // Each goal is shown twice: plain in the summary, and with a Goal: prefix beside its input
        // field.
        JSONObject bgGoal = jObj.getJSONObject("bg").getJSONObject("data").getJSONObject("goal");
        ((TextView) findViewById(R.id.txtGoalFast)).setText(bgGoal.getString("goal_bm") + " mg/dL");
        ((TextView) findViewById(R.id.txtGoalPost)).setText(bgGoal.getString("goal_am") + " mg/dL");

        JSONObject bgGoalA1C = jObj.getJSONObject("a1c").getJSONObject("data").getJSONObject("goal");
        ((TextView) findViewById(R.id.txtGoala1c)).setText(bgGoalA1C.getString("bg_a1c") + "%");

        ((TextView) findViewById(R.id.goal_bg_fast)).setText("Goal: " + bgGoal.getString("goal_bm") + " mg/dL");
        ((TextView) findViewById(R.id.goal_bg_post)).setText("Goal: " + bgGoal.getString("goal_am") + " mg/dL");
        ((TextView) findViewById(R.id.goal_bg_a1c)).setText("Goal: " + bgGoalA1C.getString("bg_a1c") + "%");
    }

    /**
     * Loads the glucose picture from the bg_img URL and the user's picture from the URL kept in
     * storage, both through Glide.
     */
    public void updateImages(JSONObject jObj) throws JSONException {
        ImageView img = ((ImageView) findViewById(R.id.txtImageBG));
        Glide.with(mContext).load(jObj.getString("bg_img")).into(img);

        ImageView user1 = ((ImageView) findViewById(R.id.txtUserImage3));
        Glide.with(mContext).load(storage.getValueString("image")).into(user1);
    }

    /**
     * Both due dates share one line, for example "PP/Fasting: D1, A1C%: D2".
     */
    public void updateDueDates(JSONObject jObj) throws JSONException {
        String date_bg = jObj.getJSONObject("bg_due").getJSONObject("data").getString("due_date");
        String date_a1c = jObj.getJSONObject("a1c_due").getJSONObject("data").getString("due_date");

        ((TextView) findViewById(R.id.txtBGDueDate)).setText("PP/Fasting: " + date_bg + ", A1C%: " + date_a1c);
    }

    /**
     * Each goto handler opens another biomarker screen and finishes this one, so this dialog does
     * not stay underneath it.
     */
    public void gotoWeight(View v) {

        startActivity(new Intent(this, BMWeightActivity.class));
        finish();
    }
    public void gotoBP(View v) {

        startActivity(new Intent(this, BMBPActivity.class));
        finish();
    }
    public void gotoBG(View v) {

    }
    public void gotoCH(View v) {

        startActivity(new Intent(this, BMCHActivity.class));
        finish();
    }

    public void closeActivity(View v) {
        finish();
    }


    public void showBGRecording(View v) {
        showBGRecording();
    }

    /**
     * Shows the glucose form with its OK button and hides the A1C pair; the View overload lets a
     * layout bind this as a click handler.
     */
    public void showBGRecording() {
        findViewById(R.id.layoutBG).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutA1C).setVisibility(View.GONE);

        findViewById(R.id.txtOKBG).setVisibility(View.VISIBLE);
        findViewById(R.id.txtOKA1C).setVisibility(View.GONE);
    }


    public void showA1CRecording(View v) {
        showA1CRecording();
    }

    /**
     * Mirror of showBGRecording for the A1C form; onCreate calls it so this form is the one shown
     * first.
     */
    public void showA1CRecording() {
        findViewById(R.id.layoutA1C).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutBG).setVisibility(View.GONE);

        findViewById(R.id.txtOKA1C).setVisibility(View.VISIBLE);
        findViewById(R.id.txtOKBG).setVisibility(View.GONE);
    }
}
