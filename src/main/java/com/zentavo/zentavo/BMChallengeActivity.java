/*
 * Shows a dimmed, resized activity window where the user starts or edits a timed self challenge,
 * or sets one health goal: weight, blood pressure, A1C or cholesterol. getCHData fetches the
 * current challenge record, and its reply fixes action_type. setViewLayout then picks the panel,
 * and setFieldsData fills it and stores the last-recorded and ideal values plus the validate
 * flags. actionOK dispatches on action_type to startSelfChallenge or to a save method. A save
 * method fills blank fields with defaults, checks each typed value with isValidGoal, and either
 * shows showErrorMessage or posts the goal. A successful save sets result code 1 with an act_goal
 * extra and finishes.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * Launched with an "action" string extra. After a saved goal it returns result code 1 and an
 * act_goal extra of WT, BP, BG or CH. The fields below are shared by the server reply handlers,
 * the dialog callbacks and the save methods.
 */
public class BMChallengeActivity extends AppCompatActivity {

    /**
     * One panel per mode. setViewLayout hides all five and shows the one matching action_type, and
     * setFieldsData shows the goal panel again after filling it.
     */
    public LinearLayout layoutChallenge, layoutWeight, layoutBP, layoutBG, layoutCH;
    /**
     * Start date, end date and chosen week count of the challenge. They are filled by
     * initChallengeBar, setFieldsData, the duration picker and editChallenge.
     */
    public TextView txtStartDate, txtEndDate, txtDuration;
    public Context mContext;
    /**
     * Selects both the visible panel and the branch actionOK runs: "set_challenge", "wt", "bp",
     * "bg" or "ch". It stays empty until the server reply or editChallenge sets it, so an OK tap
     * before then matches no branch and does nothing.
     */
    public String action_type = "";
    /**
     * Read from the launching Intent's "action" extra and sent with both the fetch request and the
     * start-challenge request.
     */
    public String action_bm = "";
    /**
     * Copy of action_bm taken in onCreate and sent as a second parameter when fetching the
     * challenge.
     */
    public String action_bm_base = "";
    public int data_id;
    /**
     * Challenge length in weeks, never below 12 wherever it is assigned. The picker maps its index
     * 0 to 40 onto 12 to 52 weeks, and setFieldsData raises smaller server values to 12.
     * startSelfChallenge sends it as "weeks".
     */
    int progress = 12;

    /**
     * unit_wt selects kg input and display when it equals "kg" in any case, and lbs otherwise.
     * server_start_date holds the active challenge's start as YYYY-MM-DD; while it is empty,
     * getChallengeDate counts from today.
     */
    String unit_wt, server_start_date = "";

    private TLStorage sto;
    TextView txtGoalTitle;
    ImageView titleIcon;

    /**
     * Stays at 12 unless the server reports more than 12 completed weeks.
     */
    int weeks_completed = 12;

    /**
     * Chooses between the start title and the edit title of the challenge panel; editChallenge
     * sets it to false.
     */
    boolean challenge_new = true;

    /**
     * Last recorded weight in both units, 0 when the server sends no reading. Weight error
     * messages print these as floats, for example 200.0.
     */
    float last_wt_lbs = 0f; //Last Recorded
    float last_wt_kg = 0f;

    /**
     * Last blood pressure and truncated A1C reading, 0 when none is recorded. With 0, isValidGoal
     * treats the accepted range as running from 0 up to the ideal.
     */
    int last_sbp = 0;
    int last_dbp = 0;
    int last_a1c = 0;

    /**
     * Last cholesterol readings, parsed as whole numbers and zeroed when last_ldl is blank.
     */
    int last_ldl = 0;
    int last_hdl = 0;
    int last_trg = 0;

    /**
     * Ideal targets from the server. Each one forms one end of the range isValidGoal accepts, and
     * the matching last value forms the other end.
     */
    int ideal_wt_lbs = 0;
    int ideal_wt_kg = 0;

    int ideal_sbp = 0;
    int ideal_dbp = 0;
    int ideal_a1c = 0;

    int ideal_ldl = 0;
    int ideal_hdl = 0;
    int ideal_trg = 0;

    /**
     * Window size in pixels after scaling the display to 94 percent of its width and 86 percent of
     * its height.
     */
    int width, height;

    /**
     * Each flag set to false lets that goal be saved without the range check. setFieldsData turns
     * a flag off when the last reading already meets the ideal or the server marks the goal as
     * fixed, and the save methods skip the check for an empty field.
     */
    boolean validateWeight = true, validateSBP  = true, validateDBP  = true, validateA1C  = true, validateLDL  = true, validateHDL  = true, validateTRG  = true;

    /**
     * Sets up the floating window, reads the mode from the Intent, binds the views and starts the
     * first fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView adds content. That is why this
        // call and the window flags come before super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Dims whatever lies behind the window. The dimAmount of 0.7 below gives a strong dim,
        // while alpha 1.0 keeps this window fully opaque.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);

        // Sizes the window from the display. A 1080 by 1920 screen gives 1015 by 1651 pixels,
        // because the casts drop the fractions of 1015.2 and 1651.2.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        this.width = (int) (width * 0.94);

        int height = size.y;
        this.height = (int) (height * 0.86);

        getWindow().setLayout(this.width, this.height);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmchallenge);

        Intent i = getIntent();
        // The Intent must carry extras with an "action" string; that same value seeds action_bm
        // and action_bm_base.
        action_bm = i.getExtras().getString("action");

        action_bm_base = action_bm;

        txtGoalTitle = (TextView) findViewById(R.id.txtGoalTitle);

        mContext = this;

        // The helper and storage are created before getCHData, which reads the device id and the
        // stored reg_id through them.
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        // Read once, so a unit changed in storage later is not picked up by this screen.
        unit_wt = sto.getValueString("unit_weight");

        layoutChallenge = (LinearLayout) findViewById(R.id.layoutChallenge);
        layoutWeight = (LinearLayout) findViewById(R.id.layoutWeight);
        layoutBP = (LinearLayout) findViewById(R.id.layoutBP);
        layoutBG = (LinearLayout) findViewById(R.id.layoutBG);
        layoutCH = (LinearLayout) findViewById(R.id.layoutCH);

        txtStartDate = (TextView) findViewById(R.id.txtStartDate);
        txtEndDate = (TextView) findViewById(R.id.txtEndDate);
        txtDuration = (TextView) findViewById(R.id.txtDuration);

        // showLoader inside getCHData hides the main container until hideLoader runs in a reply or
        // failure handler.
        getCHData();

        titleIcon = (ImageView) findViewById(R.id.titleIcon);
    }

    /**
     * Opens a dialog with a NumberPicker whose 41 labels read "12 weeks" to "52 weeks", so index =
     * weeks - 12. With progress 20 the picker starts at index 8. Choosing index 10 and tapping Ok
     * sets progress to 22, shows 22 in txtDuration, and shows an end date 154 days after the
     * start. Cancel leaves progress and the labels unchanged.
     */
    public void editChallengeDuration(View v) {
        RelativeLayout linearLayout = new RelativeLayout(this);
        final NumberPicker aNumberPicker = new NumberPicker(this);

        // Index i holds i + 12 weeks: arr[0] is "12 weeks" and arr[40] is "52 weeks".
        String arr[] = new String[41];

        for(int i = 0; i <= 40; i++)
        {
            arr[i] = String.valueOf(i + 12) + " weeks";
        }

        aNumberPicker.setMaxValue(arr.length - 1);
        aNumberPicker.setMinValue(0);
        aNumberPicker.setDisplayedValues(arr);
        // progress is at least 12 wherever it is assigned, so this index stays inside 0 to 40.
        aNumberPicker.setValue(progress - 12);

        // The container gets 50 by 50 pixel layout params, and the picker is centred horizontally
        // inside it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);

        RelativeLayout.LayoutParams numPickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        numPickerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Keeps the picker's inner text field from taking focus, so the value changes by scrolling
        // rather than by typing.
        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        linearLayout.setLayoutParams(params);
        linearLayout.addView(aNumberPicker, numPickerParams);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialogBuilder.setTitle("Self Challenge Duration");
        // Setting Dialog View
        alertDialogBuilder.setView(linearLayout);

        // Setting "Ok" Button
        alertDialogBuilder.setCancelable(false).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
            // Only the Ok button writes back progress. The end date is recomputed from
            // server_start_date when one is known, and from today otherwise.
            public void onClick(DialogInterface dialog, int id) {
                Log.e("", "New Quantity Value : " + aNumberPicker.getValue());

                    progress = aNumberPicker.getValue() + 12;

                    txtEndDate.setText(getChallengeDate(progress));
                    txtDuration.setText(progress + "");
                }
            });

        // Setting "Cancel" Button
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        aNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {}
        });

    }

    /**
     * Finishes without calling setResult, so the caller receives no act_goal extra from this path.
     */
    public void closeActivity(View v) {
        finish();
    }

    /**
     * Fetches the challenge state for this device and mode. On status "1", an inactive challenge
     * ("active" of "0") sets the preview dates and the set_challenge mode; an active one takes its
     * mode from the reply's action_bm. setViewLayout must run before setFieldsData, because it
     * hides every panel and resets the title and icon, and setFieldsData then re-shows and fills
     * the goal panel. Any JSONException, including a missing key read inside setFieldsData,
     * switches to the reload panel. A status other than "1" only hides the loader.
     */
    protected void getCHData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("action_bm", action_bm);
        params.put("action_bm_base", action_bm_base);

        showLoader();

        // Making a request to url and getting response
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_CHALLENGE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                hideLoader();
                Log.e("Output Count Data",output);
                try {
                    JSONObject jObj = new JSONObject(output);
                    String status = jObj.getString("status");

                    if(status.equalsIgnoreCase("1")) {
                        JSONObject jData = jObj.getJSONObject("data");
                        if(jData.getString("active").equalsIgnoreCase("0")) {
                            initChallengeBar();
                            action_type = "set_challenge";
                        }
                        else
                        {
                            action_type = jData.getString("action_bm");
                        }

                        setViewLayout();

                        setFieldsData(jData);

                    }

                } catch (JSONException e) {
                    Log.e("JSON Failed", e.getMessage());
                    e.printStackTrace();
                    showReload();
                }
            }
            @Override
            public void processFailed(int responseCode, String output) {
                // A failed request shows the reload panel, whose button calls reloadContent to
                // retry the fetch.
                showReload();
                hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });
        requestHttp.execute();
    }

    /**
     * Shows today as the start and 12 weeks (84 days) later as the end. If server_start_date is
     * already set, the end is 84 days after that date instead.
     */
    public void initChallengeBar() {
        txtStartDate.setText(getTodayDate());
        txtEndDate.setText(getChallengeDate(12));
    }

    /**
     * Shared helper for the device id, month names, unit conversion, toasts and alerts. It is set
     * in onCreate before any request is made.
     */
    TLHelper hlp;

    /**
     * Restores the data container hidden by showReload and runs the fetch again.
     */
    public void reloadContent(View v){
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getCHData();
    }

    /**
     * Only swaps the data container for the reload panel; the loader views are toggled separately
     * by hideLoader and showLoader.
     */
    public void showReload()
    {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the loader and the main container as a pair, so one of them is visible and the other
     * gone.
     */
    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Called before every request. Each reply handler and each failure handler calls hideLoader to
     * undo it.
     */
    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Formats today as month name, day and year. Calendar.MONTH is zero based and goes to
     * getMonthName unchanged, just as in getChallengeDate.
     */
    private String getTodayDate() {
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return hlp.getMonthName(month) + " " + day + ", " + year;
    }

    /**
     * Returns the date week * 7 days after the challenge start, formatted like getTodayDate. When
     * server_start_date is set, its year, month and day replace today's. The month is reduced by
     * one because Calendar months count from 0, so "03" becomes index 2. Each part must parse as
     * an integer.
     */
    private String getChallengeDate(int week) {
        int days = week * 7;

        Calendar c = Calendar.getInstance();

        // Empty means no active challenge was reported, so the count starts from today.
        if(!server_start_date.isEmpty()) {
            String[] server_start_date_parts = server_start_date.split("-");

            c.set(Calendar.YEAR, Integer.parseInt(server_start_date_parts[0]));
            c.set(Calendar.MONTH, Integer.parseInt(server_start_date_parts[1]) - 1);
            c.set(Calendar.DATE, Integer.parseInt(server_start_date_parts[2]));
        }

        // Calendar.add rolls over month and year ends, so week 12 adds exactly 84 days and week 16
        // adds 112 days across any boundary.
        c.add(Calendar.DATE, days);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return hlp.getMonthName(month) + " " + day + ", " + year;
    }

    /**
     * Runs the action for the current mode. For goals, blank input triggers a confirmation first.
     * The dialog binds "No" to the positive button, which only closes it, and "Yes" to the
     * negative button, which saves with the blank values; the save methods then replace those
     * blanks with defaults. Filled input is saved at once.
     */
    public void actionOK(View v) {

        if(action_type.equalsIgnoreCase("set_challenge")) {
            startSelfChallenge();
        }

        if(action_type.equalsIgnoreCase("wt")) {
            // In kg mode the typed value is converted with hlp.kgToLbs, so saveWeightGoal receives
            // pounds in both unit modes.
            if(unit_wt.equalsIgnoreCase("kg")) {
                final String wt_data = ((EditText) findViewById(R.id.act_weight_kg)).getText().toString();

                if(wt_data.isEmpty())
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.confirmdialog);
                    alertDialog.setTitle("Weight Goal");
                    alertDialog.setMessage("If you do not set your goal, It will be automatically set to Ideal Values");

                    alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveWeightGoal(hlp.kgToLbs(wt_data));
                        }
                    });

                    alertDialog.show();

                } else {
                    saveWeightGoal(hlp.kgToLbs(wt_data));
                }
            }
            else
            {
                final String wt_data = ((EditText) findViewById(R.id.act_weight_lbs)).getText().toString();

                if(wt_data.isEmpty())
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.confirmdialog);
                    alertDialog.setTitle("Weight Goal");
                    alertDialog.setMessage("If you do not set your goal, It will be automatically set to Ideal Value(s). Are you sure to proceed");

                    alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveWeightGoal(wt_data);
                        }
                    });

                    alertDialog.show();

                } else {
                    saveWeightGoal(wt_data);
                }
            }
        }

        if(action_type.equalsIgnoreCase("bp")) {
            // The confirmation appears when either field is blank; saveBPGoal later fills only the
            // blank one.
            Boolean valid = true;

            final String dia_data = ((EditText) findViewById(R.id.act_bp_dia)).getText().toString();
            final String sys_data = ((EditText) findViewById(R.id.act_bp_sys)).getText().toString();

            if(sys_data.isEmpty() || dia_data.isEmpty()) {
                valid = false;
            }

            if(!valid)
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.confirmdialog);
                alertDialog.setTitle("Blood Pressure Goal");
                alertDialog.setMessage(
                        "If you do not set your goal, It will be automatically set to Ideal Value(s). Are you sure to proceed"
                );

                alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveBPGoal(sys_data, dia_data);
                    }
                });

                alertDialog.show();
            } else {
                saveBPGoal(sys_data, dia_data);
            }
        }

        if(action_type.equalsIgnoreCase("bg")) {
            // Here valid only decides whether the confirmation is shown before saving.
            Boolean valid = true;

            final String aic_data = ((EditText) findViewById(R.id.act_bg_a1c)).getText().toString();

            if(aic_data.isEmpty()) {
                valid = false;
            }

            if(!valid)
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.confirmdialog);
                alertDialog.setTitle("Blood Glucose Goal");
                alertDialog.setMessage(
                        "If you do not set your goal, It will be automatically set to Ideal Value(s). Are you sure to proceed"
                );

                alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveBGGoal(aic_data);
                    }
                });

                alertDialog.show();
            } else {
                saveBGGoal(aic_data);
            }
        }

        if(action_type.equalsIgnoreCase("ch")) {
            // A blank in any of the three fields asks for confirmation; saveCHGoal fills each
            // blank field separately.
            Boolean valid = true;

            final String ldl_data = ((EditText) findViewById(R.id.act_ch_ldl)).getText().toString();
            final String hdl_data = ((EditText) findViewById(R.id.act_ch_hdl)).getText().toString();
            final String trg_data = ((EditText) findViewById(R.id.act_ch_trg)).getText().toString();

            if(trg_data.isEmpty() || hdl_data.isEmpty() || ldl_data.isEmpty()) {
                valid = false;
            }

            if(!valid)
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.confirmdialog);
                alertDialog.setTitle("Cholesterol Goal");
                alertDialog.setMessage(
                        "If you do not set your goal, It will be automatically set to Ideal Value(s). Are you sure to proceed"
                );

                alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveCHGoal(ldl_data, hdl_data, trg_data);
                    }
                });

                alertDialog.show();
            } else {
                saveCHGoal(ldl_data, hdl_data, trg_data);
            }
        }
    }

    /**
     * Resets all panels, sets the title to "Set New Goal" and shows the generic icon, then shows
     * the panel, page label and icon for action_type. The challenge detail block sc_detail is
     * visible in every mode except set_challenge. An unmatched action_type leaves all five panels
     * hidden.
     */
    public void setViewLayout() {
        layoutChallenge.setVisibility(View.GONE);
        layoutWeight.setVisibility(View.GONE);
        layoutBP.setVisibility(View.GONE);
        layoutBG.setVisibility(View.GONE);
        layoutCH.setVisibility(View.GONE);

        txtGoalTitle.setText("Set New Goal");

        titleIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_settings_grey));

        findViewById(R.id.sc_detail).setVisibility(View.VISIBLE);

        // The title depends on challenge_new, which only editChallenge clears.
        if(action_type.equalsIgnoreCase("set_challenge")) {
            if(challenge_new)
                txtGoalTitle.setText("Start A Self Challenge");
            else
                txtGoalTitle.setText("Edit Ongoing Self Challenge");

            layoutChallenge.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtPage)).setText("Self Challenge Setup");

            findViewById(R.id.sc_detail).setVisibility(View.GONE);
        }

        if(action_type.equalsIgnoreCase("wt")) {
            titleIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_wt));

            layoutWeight.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtPage)).setText("Weight");
        }

        if(action_type.equalsIgnoreCase("bp")) {
            titleIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bp));

            layoutBP.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtPage)).setText("Blood Pressure");
        }

        if(action_type.equalsIgnoreCase("bg")) {
            titleIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bg));

            layoutBG.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtPage)).setText("Blood Glucose");
        }

        if(action_type.equalsIgnoreCase("ch")) {
            titleIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_ch));

            layoutCH.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txtPage)).setText("Cholesterol");
        }
    }

    /**
     * Posts the selected week count as the challenge and handles the reply like getCHData: an
     * active challenge switches to the goal panel named by the reply's action_bm. A JSONException
     * here is only logged and does not show the reload panel.
     */
    public void startSelfChallenge() {

        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("action_bm", action_bm);
        params.put("weeks", Integer.toString(progress));

        showLoader();

        // Making a request to url and getting response
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_START_CHALLENGE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                hideLoader();
                Log.e("Output Count Data",output);
                try {
                    JSONObject jObj = new JSONObject(output);
                    String status = jObj.getString("status");

                    if(status.equalsIgnoreCase("1")) {
                        JSONObject jData = jObj.getJSONObject("data");
                        if(jData.getString("active").equalsIgnoreCase("0")) {
                            initChallengeBar();
                            action_type = "set_challenge";
                        }
                        else
                        {
                            action_type = jData.getString("action_bm");
                        }

                        setViewLayout();

                        setFieldsData(jData);

                    }

                } catch (JSONException e) {
                    Log.e("JSON Failed", e.getMessage());
                    e.printStackTrace();
                }
            }
            @Override
            public void processFailed(int responseCode, String output) {
                showReload();
                hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });
        requestHttp.execute();

    }

    /**
     * Saves a weight goal given in pounds. A blank value becomes ideal_wt_lbs, which always lies
     * inside the range isValidGoal accepts. Example: last 200 and ideal 160 accept 160 to 200, so
     * 180 is posted, while 210 yields code 1 and an error dialog. When validateWeight is false,
     * any value is posted. Typed input must parse as a float.
     */
    public void saveWeightGoal(String goal_lbs) {


        if(goal_lbs.isEmpty()) {
            goal_lbs = String.valueOf(ideal_wt_lbs);
        }

        int validity = isValidGoal(Float.parseFloat(goal_lbs), last_wt_lbs, ideal_wt_lbs);

        if(validity != 0 && validateWeight) {

            showErrorMessage("wt", validity);

        }
        else
        {

            HashMap<String, String> params = new HashMap<>();
            params.put("device_id", hlp.getDeviceID());
            params.put("reg_id", sto.getValueString("reg_id"));
            params.put("goal_lbs", goal_lbs);

            showLoader();

            // Making a request to url and getting response
            TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_CHALLENGE_WT, params, new TLHTTPCallback() {
                @Override
                public void processFinish(String output) {
                    hideLoader();
                    Log.e("Output Count Data", output);
                    try {
                        JSONObject jObj = new JSONObject(output);
                        String status = jObj.getString("status");

                        // Only status "1" closes the screen; any other status leaves the form open
                        // for another try.
                        if (status.equalsIgnoreCase("1")) {
                            hlp.showToast("Goal Weight saved");
                            Intent intent = new Intent();
                            intent.putExtra("act_goal", "WT");
                            // Result code 1 together with act_goal tells the caller which goal
                            // changed.
                            setResult(1, intent);
                            finish();
                        }

                    } catch (JSONException e) {
                        Log.e("JSON Failed", e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void processFailed(int responseCode, String output) {
                    // On failure the reload panel replaces the form. reloadContent then fetches
                    // the record again rather than resending the goal.
                    showReload();
                    hideLoader();
                    Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                }
            });
            requestHttp.execute();

        }
    }

    /**
     * Checks systolic first, and diastolic only if systolic passes, so at most one error dialog
     * appears per tap. checkSBP and checkDBP are computed before the blanks are replaced, so a
     * blank field skips its check. This matters because the default ideal - 1 lies below the
     * ideal. With last 140 and ideal 120 the accepted range is 120 to 140, so 119 would fail if it
     * were checked.
     */
    public void saveBPGoal(String goal_sys, String goal_dia) {

        boolean checkSBP = validateSBP && !goal_sys.isEmpty();

        boolean checkDBP = validateDBP && !goal_dia.isEmpty();

        if(goal_sys.isEmpty()) {
            goal_sys = String.valueOf(ideal_sbp - 1);
        }

        if(goal_dia.isEmpty()) {
            goal_dia = String.valueOf(ideal_dbp - 1);
        }

        // Example: last 140, ideal 120 and a goal of 130 pass. A goal of 115 returns 1, and the
        // message names 120 and 140 mmHg.
        int validity = isValidGoal(Float.parseFloat(goal_sys), last_sbp, ideal_sbp);

        if(validity != 0 && checkSBP) {
            showErrorMessage("sbp", validity);
        }
        else
        {
            validity = isValidGoal(Float.parseFloat(goal_dia), last_dbp, ideal_dbp);

            if(validity != 0 && checkDBP) {
                showErrorMessage("dbp", validity);
            }
            else
            {

                // Both values are posted as the strings typed or defaulted above.
                HashMap<String, String> params = new HashMap<>();
                params.put("device_id", hlp.getDeviceID());
                params.put("reg_id", sto.getValueString("reg_id"));
                params.put("goal_sys", goal_sys);
                params.put("goal_dia", goal_dia);

                showLoader();

                // Making a request to url and getting response
                TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_CHALLENGE_BP, params, new TLHTTPCallback() {
                    @Override
                    public void processFinish(String output) {
                        hideLoader();
                        Log.e("Output Count Data", output);
                        try {
                            JSONObject jObj = new JSONObject(output);
                            String status = jObj.getString("status");

                            if (status.equalsIgnoreCase("1")) {
                                hlp.showToast("Goal Blood Pressure saved");

                                Intent intent = new Intent();
                                intent.putExtra("act_goal", "BP");
                                setResult(1, intent);

                                finish();
                            }

                        } catch (JSONException e) {
                            Log.e("JSON Failed", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void processFailed(int responseCode, String output) {
                        showReload();
                        hideLoader();
                        Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                    }
                });
                requestHttp.execute();
            }
        }
    }

    /**
     * A blank A1C field skips the check and sends "9".
     */
    public void saveBGGoal(String goal_a1c) {
        // The blank state is captured before the default replaces it, because after that the
        // string is never empty.
        Boolean valid = true;

        if(goal_a1c.isEmpty()) {
            valid = false;
        }

        if(goal_a1c.isEmpty()) {
            goal_a1c = "9";
        }

        // With a last reading above the ideal, a typed goal must lie between ideal_a1c and the
        // last reading. For example, ideal 6 and last 8 accept 6 to 8.
        int validity = isValidGoal(Float.parseFloat(goal_a1c), last_a1c, ideal_a1c);

        // last_a1c is truncated, so a decimal goal can exceed it. A last reading of 7.8 is stored
        // as 7; with ideal 6, a goal of 7.5 returns 1 and the message asks for 6% to 7%.
        if(validity != 0 && valid) {
            showErrorMessage("a1c", validity);
        }
        else
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("device_id", hlp.getDeviceID());
            params.put("reg_id", sto.getValueString("reg_id"));
            params.put("goal_a1c", goal_a1c);

            showLoader();

            // Making a request to url and getting response
            TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_CHALLENGE_BG, params, new TLHTTPCallback() {
                @Override
                public void processFinish(String output) {
                    hideLoader();
                    Log.e("Output Count Data", output);
                    try {
                        JSONObject jObj = new JSONObject(output);
                        String status = jObj.getString("status");

                        if (status.equalsIgnoreCase("1")) {
                            hlp.showToast("Goal Blood Glucose saved");

                            Intent intent = new Intent();
                            intent.putExtra("act_goal", "BG");
                            setResult(1, intent);

                            finish();
                        }

                    } catch (JSONException e) {
                        Log.e("JSON Failed", e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void processFailed(int responseCode, String output) {
                    showReload();
                    hideLoader();
                    Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                }
            });
            requestHttp.execute();
        }
    }

    /**
     * Validates LDL, HDL and triglycerides in that order and stops at the first failure, so only
     * one dialog appears. Blank fields get the fixed defaults 99, 60 and 149 and skip their check.
     * Fields whose validate flag setFieldsData cleared also skip their check. For HDL the last
     * value may lie below the ideal: last 40 and ideal 60 make isValidGoal return 2 for a goal of
     * 70, and the message names 40 to 60 mg/dL.
     */
    public void saveCHGoal(String goal_ldl, String goal_hdl, String goal_trg) {

        boolean checkLDL = validateLDL && !goal_ldl.isEmpty();

        boolean checkHDL = validateHDL && !goal_hdl.isEmpty();

        boolean checkTRG = validateTRG && !goal_trg.isEmpty();

        if(goal_ldl.isEmpty()) {
            goal_ldl = "99";
        }

        if(goal_hdl.isEmpty()) {
            goal_hdl = "60";
        }

        if(goal_trg.isEmpty()) {
            goal_trg = "149";
        }

        int validity = isValidGoal(Float.parseFloat(goal_ldl), last_ldl, ideal_ldl);

        if(validity != 0 && checkLDL) {
            showErrorMessage("ldl", validity);
        }
        else
        {
            validity = isValidGoal(Float.parseFloat(goal_hdl), last_hdl, ideal_hdl);
            if(validity != 0 && checkHDL) {
                showErrorMessage("hdl", validity);
            }
            else
            {
                validity = isValidGoal(Float.parseFloat(goal_trg), last_trg, ideal_trg);
                if(validity != 0 && checkTRG) {
                    showErrorMessage("trg", validity);
                }
                else
                {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("device_id", hlp.getDeviceID());
                    params.put("reg_id", sto.getValueString("reg_id"));
                    params.put("goal_ldl", goal_ldl);
                    params.put("goal_hdl", goal_hdl);
                    params.put("goal_trg", goal_trg);

                    showLoader();

                    // Making a request to url and getting response
                    TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_CHALLENGE_CH, params, new TLHTTPCallback() {
                        @Override
                        public void processFinish(String output) {
                            hideLoader();
                            Log.e("Output Count Data", output);
                            try {
                                JSONObject jObj = new JSONObject(output);
                                String status = jObj.getString("status");

                                if (status.equalsIgnoreCase("1")) {
                                    hlp.showToast("Goal Cholesterol saved");

                                    Intent intent = new Intent();
                                    intent.putExtra("act_goal", "CH");
                                    setResult(1, intent);

                                    finish();
                                }

                            } catch (JSONException e) {
                                Log.e("JSON Failed", e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void processFailed(int responseCode, String output) {
                            showReload();
                            hideLoader();
                            Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                        }
                    });
                    requestHttp.execute();
                }}
        }
    }

    /**
     * Fills the panel for action_type from the reply object and stores the values the save methods
     * check. Every key read must be present, or getString throws JSONException, which getCHData
     * turns into the reload panel. For an active challenge it also takes the dates, the start date
     * used by getChallengeDate, and the week count. The record date and its label start hidden and
     * appear only when the current mode has a non-blank last_date.
     */
    public void setFieldsData(JSONObject jd) throws JSONException {
        findViewById(R.id.txtRecDate).setVisibility(View.GONE);
        findViewById(R.id.txtRecLabel).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.txtRecDate)).setText("");
        ((TextView) findViewById(R.id.infoMsg)).setText(jd.getString("info"));

        if(jd.getString("active").equalsIgnoreCase("1")) {
            // The display dates come ready formatted in start_format and end_format. Only "start"
            // is parsed, later, by getChallengeDate.
            txtStartDate.setText(jd.getString("start_format"));
            txtEndDate.setText(jd.getString("end_format"));

            // Show Challenge Detail

            ((TextView) findViewById(R.id.txtCGHStartDate)).setText(jd.getString("start_format"));
            ((TextView) findViewById(R.id.txtCGHEndDate)).setText(jd.getString("end_format"));

            ((TextView) findViewById(R.id.txtCGHDuration)).setText(jd.getString("weeks") + " weeks");
            server_start_date = jd.getString("start"); //YYYY-MM-DD

            // Server week counts below 12 become 12, matching the picker's lowest entry: "8" gives
            // 12 and "16" stays 16. The value must be a whole-number string.
            int c_p = Integer.parseInt(jd.getString("weeks"));
            if(c_p >= 12)
                progress = c_p;
            else
                progress = 12;

            // weeks_completed keeps its default of 12 unless more than 12 weeks are done.
            int week_cmp = Integer.parseInt(jd.getString("completed"));

            if(week_cmp > 12)
                weeks_completed = week_cmp;
        }


        if(action_type.equalsIgnoreCase("wt")) {

            // A blank last_lbs means no reading, so both last weights become 0 and isValidGoal
            // accepts 0 up to the ideal. When last_lbs is present, last_kg must parse as well.
            if(!jd.getString("last_lbs").isEmpty()) {
                last_wt_lbs = Float.parseFloat(jd.getString("last_lbs"));
                last_wt_kg = Float.parseFloat(jd.getString("last_kg"));
            } else {
                last_wt_lbs = 0f;
                last_wt_kg = 0f;
            }

            // The ideal weights must be whole-number strings for Integer.parseInt.
            ideal_wt_lbs = Integer.parseInt(jd.getString("ideal_lbs"));
            ideal_wt_kg = Integer.parseInt(jd.getString("ideal_kg"));

            if (!jd.getString("last_date").isEmpty()) {
                findViewById(R.id.txtRecDate).setVisibility(View.VISIBLE);
                findViewById(R.id.txtRecLabel).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.txtRecDate)).setText(jd.getString("last_date"));
            }

            layoutWeight.setVisibility(View.VISIBLE);

            // Only the input row for the chosen unit is shown, but both input fields are filled
            // further below.
            if (unit_wt.equalsIgnoreCase("kg")) {
                findViewById(R.id.layoutKG).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutLBS).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.txtUnitWt)).setText("kg");
                ((TextView) findViewById(R.id.txtUnitWt2)).setText("kg");

                ((TextView) findViewById(R.id.txtGoalWeight)).setText(jd.getString("goal_kg"));
                ((TextView) findViewById(R.id.txtLastWeight)).setText(jd.getString("last_kg"));
            } else {
                findViewById(R.id.layoutKG).setVisibility(View.GONE);
                findViewById(R.id.layoutLBS).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.txtUnitWt)).setText("lbs");
                ((TextView) findViewById(R.id.txtUnitWt2)).setText("lbs");

                ((TextView) findViewById(R.id.txtGoalWeight)).setText(jd.getString("goal_lbs"));
                ((TextView) findViewById(R.id.txtLastWeight)).setText(jd.getString("last_lbs"));
            }

            // Boxes, messages and the flag are reset before the checks below, so the state from a
            // previous reply does not carry over.
            findViewById(R.id.weightBoxLBS).setVisibility(View.VISIBLE);
            findViewById(R.id.weightBoxKG).setVisibility(View.VISIBLE);

            findViewById(R.id.weightMessageKG).setVisibility(View.GONE);
            findViewById(R.id.weightMessageLBS).setVisibility(View.GONE);

            validateWeight = true;

            // Without a last reading the unit label is hidden and N/A is shown. The check stays on
            // and uses 0 as the last value.
            if(jd.getString("last_lbs").isEmpty()) {

                ((TextView) findViewById(R.id.txtUnitWt)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtLastWeight)).setText("N/A");

            } else {

                findViewById(R.id.txtUnitWt).setVisibility(View.VISIBLE);

                // These locals shadow the fields and hold truncated copies used only for the
                // equality test; the float fields keep the decimals.
                int last_wt_lbs = (int) Float.parseFloat(jd.getString("last_lbs"));
                int last_wt_kg = (int) Float.parseFloat(jd.getString("last_kg"));

                // When the last reading already equals the ideal in either unit, the inputs give
                // way to a message and the range check is switched off. Example: a last weight of
                // 160.4 lbs truncates to 160, which matches an ideal of 160.
                if(ideal_wt_lbs == last_wt_lbs || last_wt_kg == ideal_wt_kg) {
                    findViewById(R.id.weightBoxLBS).setVisibility(View.GONE);
                    findViewById(R.id.weightBoxKG).setVisibility(View.GONE);

                    findViewById(R.id.weightMessageKG).setVisibility(View.VISIBLE);
                    findViewById(R.id.weightMessageLBS).setVisibility(View.VISIBLE);

                    validateWeight = false;
                }

            }

            // goal_lbs alone decides whether the goal label shows N/A, in both unit modes.
            if(jd.getString("goal_lbs").isEmpty()) {

                ((TextView) findViewById(R.id.txtUnitWt2)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtGoalWeight)).setText("N/A");

            } else {
                findViewById(R.id.txtUnitWt2).setVisibility(View.VISIBLE);
            }

            ((EditText) findViewById(R.id.act_weight_kg)).setText(jd.getString("goal_kg"));
            ((EditText) findViewById(R.id.act_weight_lbs)).setText(jd.getString("goal_lbs"));
        }

        if(action_type.equalsIgnoreCase("bp")) {

            // last_dia is parsed whenever last_sys is non-blank, and both must be whole-number
            // strings here.
            if(!jd.getString("last_sys").isEmpty()) {
                last_sbp = Integer.parseInt(jd.getString("last_sys"));
                last_dbp = Integer.parseInt(jd.getString("last_dia"));
            } else {
                last_sbp = 0;
                last_dbp = 0;
            }

            findViewById(R.id.sbpBox).setVisibility(View.VISIBLE);
            findViewById(R.id.dbpBox).setVisibility(View.VISIBLE);

            findViewById(R.id.sbpMessage).setVisibility(View.GONE);
            findViewById(R.id.dbpMessage).setVisibility(View.GONE);

            // Everything except digits and dots is stripped before parsing, so "120 mmHg" becomes
            // 120. What remains must be a whole number.
            ideal_sbp = Integer.parseInt(jd.getString("ideal_sbp").replaceAll("[^0-9.]+", ""));
            ideal_dbp = Integer.parseInt(jd.getString("ideal_dbp").replaceAll("[^0-9.]+", ""));

            if(!jd.getString("last_date").isEmpty()) {
                findViewById(R.id.txtRecDate).setVisibility(View.VISIBLE);
                findViewById(R.id.txtRecLabel).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.txtRecDate)).setText(jd.getString("last_date"));
            }

            layoutBP.setVisibility(View.VISIBLE);

            // goal_sys alone decides whether the stored goal is shown; when it is present, the
            // goal is shown as systolic/diastolic.
            if(jd.getString("goal_sys").isEmpty()) {

                findViewById(R.id.txtUnitBP2).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtGoalBP)).setText("N/A");

            } else {

                ((TextView) findViewById(R.id.txtGoalBP)).setText(jd.getString("goal_sys") + "/" + jd.getString("goal_dia"));
                findViewById(R.id.txtUnitBP2).setVisibility(View.VISIBLE);

            }

            // Both flags are re-enabled on each reply and cleared below only for readings already
            // in range.
            validateSBP = true;
            validateDBP = true;

            if(jd.getString("last_sys").isEmpty()) {

                findViewById(R.id.txtUnitBP).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtLastBP)).setText("N/A");

            } else {

                ((TextView) findViewById(R.id.txtLastBP)).setText(jd.getString("last_sys").replaceAll("[^0-9.]+", "") + "/" + jd.getString("last_dia").replaceAll("[^0-9.]+", ""));
                findViewById(R.id.txtUnitBP).setVisibility(View.VISIBLE);

                int last_sbp = (int) Float.parseFloat(jd.getString("last_sys"));
                int last_dbp = (int) Float.parseFloat(jd.getString("last_dia"));

                // Systolic counts as met when the last reading is between 90 and the ideal. With
                // ideal 120, a last reading of 110 hides the input and turns off its check, while
                // 85 or 125 keeps both.
                if(last_sbp <= ideal_sbp && last_sbp >= 90) {

                    findViewById(R.id.sbpBox).setVisibility(View.GONE);
                    findViewById(R.id.sbpMessage).setVisibility(View.VISIBLE);

                    validateSBP = false;
                }

                // Diastolic uses the same rule, with 60 as the lower bound.
                if(last_dbp <= ideal_dbp && last_dbp >= 60) {

                    findViewById(R.id.dbpBox).setVisibility(View.GONE);
                    findViewById(R.id.dbpMessage).setVisibility(View.VISIBLE);

                    validateDBP = false;
                }

            }

            ((EditText) findViewById(R.id.act_bp_sys)).setText(jd.getString("goal_sys").replaceAll("[^0-9.]+", ""));
            ((EditText) findViewById(R.id.act_bp_dia)).setText(jd.getString("goal_dia").replaceAll("[^0-9.]+", ""));

        }

        // A1C has no message branch here. Its box is always shown, and its check in saveBGGoal
        // depends only on whether the field is blank.
        if(action_type.equalsIgnoreCase("bg")) {

            if(!jd.getString("last_a1c").isEmpty()) {
                // A1C readings have decimals ("6.5"): kept as the whole percent below them.
                last_a1c = (int) Float.parseFloat(jd.getString("last_a1c"));
            } else {
                last_a1c = 0;
            }

            findViewById(R.id.a1cBox).setVisibility(View.VISIBLE);
            findViewById(R.id.a1cMessage).setVisibility(View.GONE);

            // ideal_a1c must be a whole-number string.
            ideal_a1c = Integer.parseInt(jd.getString("ideal_a1c"));

            if(!jd.getString("last_date").isEmpty()) {
                findViewById(R.id.txtRecDate).setVisibility(View.VISIBLE);
                findViewById(R.id.txtRecLabel).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.txtRecDate)).setText(jd.getString("last_date"));
            }

            layoutBG.setVisibility(View.VISIBLE);

            if(jd.getString("goal_a1c").isEmpty()) {

                findViewById(R.id.txtUnitBG2).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtGoalBG)).setText("N/A");

            } else {

                ((TextView) findViewById(R.id.txtGoalBG)).setText(jd.getString("goal_a1c").replaceAll("[^0-9.]+", ""));
                findViewById(R.id.txtUnitBG2).setVisibility(View.VISIBLE);

            }

            if(jd.getString("last_a1c").isEmpty()) {

                findViewById(R.id.txtUnitBG).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txtLastBG)).setText("N/A");

            } else {

                ((TextView) findViewById(R.id.txtLastBG)).setText(jd.getString("last_a1c").replaceAll("[^0-9.]+", ""));
                findViewById(R.id.txtUnitBG).setVisibility(View.VISIBLE);

            }

            ((EditText) findViewById(R.id.act_bg_a1c)).setText(jd.getString("goal_a1c").replaceAll("[^0-9.]+", ""));
        }

        if(action_type.equalsIgnoreCase("ch")) {

            // All three last values are parsed when last_ldl is non-blank, so each must be a whole
            // number without units. The display further below strips non-digits separately.
            if(!jd.getString("last_ldl").isEmpty()) {
                last_ldl = Integer.parseInt(jd.getString("last_ldl"));
                last_hdl = Integer.parseInt(jd.getString("last_hdl"));
                last_trg = Integer.parseInt(jd.getString("last_trg"));
            } else {
                last_ldl = 0;
                last_hdl = 0;
                last_trg = 0;
            }

            findViewById(R.id.ldlBox).setVisibility(View.VISIBLE);
            findViewById(R.id.hdlBox).setVisibility(View.VISIBLE);
            findViewById(R.id.trgBox).setVisibility(View.VISIBLE);

            findViewById(R.id.ldlMessage).setVisibility(View.GONE);
            findViewById(R.id.hdlMessage).setVisibility(View.GONE);
            findViewById(R.id.trgMessage).setVisibility(View.GONE);

            // Flags, boxes and messages are reset first. A goal status of "0" below turns that row
            // into its message and removes its check.
            validateHDL = true;
            validateLDL = true;
            validateTRG = true;

            ideal_ldl = Integer.parseInt(jd.getString("ideal_ldl"));
            ideal_hdl = Integer.parseInt(jd.getString("ideal_hdl"));
            ideal_trg = Integer.parseInt(jd.getString("ideal_trg"));

            if(!jd.getString("last_date").isEmpty()) {
                findViewById(R.id.txtRecDate).setVisibility(View.VISIBLE);
                findViewById(R.id.txtRecLabel).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.txtRecDate)).setText(jd.getString("last_date"));
            }

            layoutCH.setVisibility(View.VISIBLE);

            // The goal row is treated as all set or all unset based on goal_ldl alone.
            if(jd.getString("goal_ldl").isEmpty()) {

                findViewById(R.id.txtUnitCH21).setVisibility(View.GONE);
                findViewById(R.id.txtUnitCH22).setVisibility(View.GONE);
                findViewById(R.id.txtUnitCH23).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.txtGoalCHLDL)).setText("N/A");
                ((TextView) findViewById(R.id.txtGoalCHHDL)).setText("N/A");
                ((TextView) findViewById(R.id.txtGoalCHTRG)).setText("N/A");

            } else {

                ((TextView) findViewById(R.id.txtGoalCHLDL)).setText(jd.getString("goal_ldl"));
                ((TextView) findViewById(R.id.txtGoalCHHDL)).setText(jd.getString("goal_hdl"));
                ((TextView) findViewById(R.id.txtGoalCHTRG)).setText(jd.getString("goal_trg"));

                findViewById(R.id.txtUnitCH21).setVisibility(View.VISIBLE);
                findViewById(R.id.txtUnitCH22).setVisibility(View.VISIBLE);
                findViewById(R.id.txtUnitCH23).setVisibility(View.VISIBLE);

            }

            // last_ldl alone decides whether the three last-value labels show N/A.
            if(jd.getString("last_ldl").isEmpty()) {

                findViewById(R.id.txtUnitCH11).setVisibility(View.GONE);
                findViewById(R.id.txtUnitCH12).setVisibility(View.GONE);
                findViewById(R.id.txtUnitCH13).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.txtLastCHLDL)).setText("N/A");
                ((TextView) findViewById(R.id.txtLastCHHDL)).setText("N/A");
                ((TextView) findViewById(R.id.txtLastCHTRG)).setText("N/A");

            } else {

                ((TextView) findViewById(R.id.txtLastCHLDL)).setText(jd.getString("last_ldl").replaceAll("[^0-9.]+", ""));
                ((TextView) findViewById(R.id.txtLastCHHDL)).setText(jd.getString("last_hdl").replaceAll("[^0-9.]+", ""));
                ((TextView) findViewById(R.id.txtLastCHTRG)).setText(jd.getString("last_trg").replaceAll("[^0-9.]+", ""));

                findViewById(R.id.txtUnitCH11).setVisibility(View.VISIBLE);
                findViewById(R.id.txtUnitCH12).setVisibility(View.VISIBLE);
                findViewById(R.id.txtUnitCH13).setVisibility(View.VISIBLE);

            }

            ((EditText) findViewById(R.id.act_ch_ldl)).setText(jd.getString("goal_ldl").replaceAll("[^0-9.]+", ""));
            ((EditText) findViewById(R.id.act_ch_hdl)).setText(jd.getString("goal_hdl").replaceAll("[^0-9.]+", ""));
            ((EditText) findViewById(R.id.act_ch_trg)).setText(jd.getString("goal_trg").replaceAll("[^0-9.]+", ""));

            // Status "0" also disables the LDL field, so saveCHGoal posts the prefilled value, or
            // 99 when that value is blank, without a range check.
            if(jd.getString("goal_ldl_status").equalsIgnoreCase("0")) {

                findViewById(R.id.act_ch_ldl).setEnabled(false);

                findViewById(R.id.ldlBox).setVisibility(View.GONE);
                findViewById(R.id.ldlMessage).setVisibility(View.VISIBLE);

                validateLDL = false;

            }

            if(jd.getString("goal_hdl_status").equalsIgnoreCase("0")) {

                findViewById(R.id.act_ch_hdl).setEnabled(false);

                findViewById(R.id.hdlBox).setVisibility(View.GONE);
                findViewById(R.id.hdlMessage).setVisibility(View.VISIBLE);

                validateHDL = false;

            }

            // The triglyceride status key is goal_trig_status, not goal_trg_status.
            if(jd.getString("goal_trig_status").equalsIgnoreCase("0")) {

                findViewById(R.id.act_ch_trg).setEnabled(false);

                findViewById(R.id.trgBox).setVisibility(View.GONE);
                findViewById(R.id.trgMessage).setVisibility(View.VISIBLE);

                validateTRG = false;

            }

        }
    }

    /**
     * Reopens the challenge panel for the running challenge, with its current week count and the
     * edit title. The start and end dates set by setFieldsData remain, and OK then calls
     * startSelfChallenge through actionOK.
     */
    public void editChallenge(View v) {

        txtDuration.setText(progress + "");
        challenge_new = false;
        findViewById(R.id.txtRecDate).setVisibility(View.GONE);
        findViewById(R.id.txtRecLabel).setVisibility(View.GONE);

        action_type = "set_challenge";
        setViewLayout();
    }

    /**
     * Returns 0 when goalval lies between the last reading and the ideal, both ends included. Code
     * 1 means the last reading is above the ideal and the goal is outside ideal..last. Code 2
     * means the last reading is at or below the ideal and the goal is outside last..ideal.
     * Examples: with last 140 and ideal 120, 130 gives 0 and 145 gives 1; with last 40 and ideal
     * 60, 50 gives 0 and 70 gives 2. A last reading equal to the ideal accepts only that value.
     */
    public int isValidGoal(float goalval, float last_rec, int ideal_goal) {
        int result = 0; // Valid

        Log.e("GOLE LOG", "Goal: " + goalval + " Last: " + last_rec + " Ideal: " + ideal_goal);

        if(last_rec > ideal_goal) {
            if(last_rec >= goalval && goalval >= ideal_goal)
                result = 0;
            else
                result = 1; //OutOfRange LastMax
        } else {
            if(last_rec <= goalval && goalval <= ideal_goal)
                result = 0;
            else
                result = 2; //OutOfRange IdealMax
        }

        return result;

    }

    /**
     * Builds an alert that names the two range ends in ascending order. For code 1 the ideal comes
     * first and the last reading second; code 2 swaps both the labels and the values. Example:
     * ideal_sbp 120 and last_sbp 140 with code 1 read "between 120 mmHg and 140 mmHg". Weight
     * messages mix an int ideal with a float last value, so the text reads like "160 lbs and 200.0
     * lbs".
     */
    public void showErrorMessage(String type_msg, int rnum) {
        boolean reverse = false;

        String msg = "", title = "", t1 = "", t2 = "";

        // Any code other than 2, including 1, keeps the ideal-first order.
        if(rnum == 2)
            reverse = true;

        t1 = "Ideal";
        t2 = "Last Recorded";

        if(reverse) {
            t1 = "Last Recorded";
            t2 = "Ideal";
        }

        // type_msg selects the measure; an unmatched value leaves the title and the message empty.
        if(type_msg.equalsIgnoreCase("wt")) {
            title = "Weight";

            // kg messages use last_wt_kg and ideal_wt_kg, which setFieldsData stores alongside the
            // pound values, while the check itself runs in pounds.
            if(unit_wt.equalsIgnoreCase("kg")) {
                msg = "You can set your Weight goal only between your " + t1 + " Weight and " + t2 + " Weight.\n" +
                        "Hence please set your Weight goal between " + (reverse ? last_wt_kg : ideal_wt_kg) + " kg and " + (reverse ? ideal_wt_kg : last_wt_kg) + " kg.";
            } else {
                msg = "You can set your Weight goal only between your " + t1 + " Weight and " + t2 + " Weight.\n" +
                        "Hence please set your Weight goal between " + (reverse ? last_wt_lbs : ideal_wt_lbs) + " lbs and " + (reverse ? ideal_wt_lbs : last_wt_lbs) + " lbs.";
            }
        }
        else if(type_msg.equalsIgnoreCase("sbp")) {
            title = "Blood Pressure";
            msg = "You can set your Systolic Blood Pressure goal only between your " + t1 + " Systolic Blood Pressure and " + t2 + " Systolic Blood Pressure.\n" +
                    "Hence please set your Systolic Blood Pressure goal between " + (reverse ? last_sbp : ideal_sbp) + " mmHg and " + (reverse ? ideal_sbp : last_sbp) + " mmHg.";
        }
        else if(type_msg.equalsIgnoreCase("dbp")) {
            title = "Blood Pressure";
            msg = "You can set your Diastolic Blood Pressure goal only between your " + t1 + " Diastolic Blood Pressure and " + t2 + " Diastolic Blood Pressure.\n" +
                    "Hence please set your Diastolic Blood Pressure goal between " + (reverse ? last_dbp : ideal_dbp) + " mmHg and " + (reverse ? ideal_dbp : last_dbp) + " mmHg.";
        }
        else if(type_msg.equalsIgnoreCase("a1c")) {
            title = "Blood Glucose";
            msg = "You can set your A1C% goal only between your " + t1 + " A1C% and " + t2 + " A1C%.\n" +
                    "Hence please set your A1C% goal between " + (reverse ? last_a1c : ideal_a1c) + "% and " + (reverse ? ideal_a1c : last_a1c) + "%.";
        }
        else if(type_msg.equalsIgnoreCase("ldl")) {
            title = "Cholesterol";
            msg = "You can set your LDL goal only between your " + t1 + " LDL and " + t2 + " LDL.\n" +
                    "Hence please set your LDL goal between " + (reverse ? last_ldl : ideal_ldl) + " mg/dL and " + (reverse ? ideal_ldl : last_ldl) + " mg/dL.";
        }
        else if(type_msg.equalsIgnoreCase("hdl")) {
            title = "Cholesterol";
            msg = "You can set your HDL goal only between your " + t1 + " HDL and " + t2 + " HDL.\n" +
                    "Hence please set your HDL goal between " + (reverse ? last_hdl : ideal_hdl) + " mg/dL and " + (reverse ? ideal_hdl : last_hdl) + " mg/dL.";
        }
        else if(type_msg.equalsIgnoreCase("trg")) {
            title = "Cholesterol";
            msg = "You can set your Triglyceride goal only between your " + t1 + " Triglyceride and " + t2 + " Triglyceride.\n" +
                    "Hence please set your Triglyceride goal between " + (reverse ? last_trg : ideal_trg) + " mg/dL and " + (reverse ? ideal_trg : last_trg) + " mg/dL.";
        }

        hlp.showAlert(title, msg);

    }

}
