/*
 * Shows the signed-in user's stored profile (photo, name, email, birth date, diet, body
 * measurements, marital status and ethnicity) and lets each editable value be changed through a
 * dialog or chooser. onCreate loads the ethnicity names from storage, then initProfileData fills
 * every view from TLStorage values. Each edit handler builds a small parameter map and passes it
 * to saveWizardToServer, which adds device fields, posts to the wizard endpoint and, on a status
 * of "1", saves the returned profile through UserHelper and calls initProfileData again to redraw.
 * The measurement dialogs keep two or three unit fields in step using the static EditText fields
 * and focus flags, which onDestroy clears.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.UserHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityProfile extends AppCompatActivity {

    /**
     * Static references to the EditTexts of the measurement dialog opened most recently; the text
     * watchers and Update buttons of that dialog read them, and each edit method overwrites its
     * own pair or trio when it opens.
     */
    public static EditText mWizardHeight;
    public static EditText mWizardHeightFeet;
    public static EditText mWizardHeightInch;
    public static EditText mWizardHip;
    public static EditText mWizardHipInch;
    public static EditText mWizardNeck;
    public static EditText mWizardNeckInch;
    public static EditText mWizardWaist;
    public static EditText mWizardWaistInch;
    public static EditText mWizardWeightLbs;
    // Which field of the open edit dialog currently has focus and drives the conversion
    public static boolean frtxt = false;
    /**
     * Set when the inch field of the open dialog gains focus; its watcher then converts inches
     * into the partner field.
     */
    public static boolean sctxt = false;
    /**
     * Set only by the height dialog's feet field; the two-field dialogs for waist, hip and neck
     * never change it.
     */
    public static boolean fttxt = false;
    private TLHelper hlp;
    private TLStorage sto;
    public Context mContext;
    MenuItem mn_home;
    MenuItem mn_notification;
    /**
     * Ethnicity names parsed in onCreate from the stored "race_list" JSON array; race_names holds
     * them as plain strings for the profile row and for the chooser in editEthnicity.
     */
    JSONArray race_list;
    String[] race_names=null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mContext = getApplicationContext();
        sto = new TLStorage(mContext);
        hlp = new TLHelper(mContext);
        try {
            // A JSONException here is only printed, and race_names keeps its null default.
            race_list = new JSONArray(sto.getValueString("race_list"));
            Log.e("Race",sto.getValueString("race_list"));
            race_names = new String[race_list.length()];
            for (Integer i = 0; i < race_list.length(); i++) {
                race_names[i] = race_list.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after race_names is filled because initProfileData looks up the ethnicity row in
        // that array.
        initProfileData();
    }

    @Override
    protected void onDestroy() {
        // Static fields outlive this activity instance, so clearing them drops the last dialog's
        // views once the screen is gone.
        super.onDestroy();
        mWizardHeight = null;
        mWizardHeightFeet = null;
        mWizardHeightInch = null;
        mWizardHip = null;
        mWizardHipInch = null;
        mWizardNeck = null;
        mWizardNeckInch = null;
        mWizardWaist = null;
        mWizardWaistInch = null;
        mWizardWeightLbs = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.top_action_menu, menu);

        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);

        // Replaces the notification item's view with the badge layout so a count can sit over the
        // icon.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);

        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);

        TextView bg = (TextView) notifCount.findViewById(R.id.badge_count);
        // The count is fixed at "0", so the branch below always hides the badge.
        String bg_count = "0";
        if (bg_count.equalsIgnoreCase("0")) {
            bg.setVisibility(View.GONE);
        } else {
            bg.setVisibility(View.VISIBLE);
            bg.setText(bg_count);
        }

        // A custom action view receives its own clicks, so this listener, not
        // onOptionsItemSelected, is what opens ActivityNotification from the badge.
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent cartIntent = new Intent(
                        getApplicationContext(),
                        ActivityNotification.class);
                startActivity(cartIntent);

            }
        });

        // Hiding the item right after setup means the badge and its click listener are not shown
        // in the action bar.
        mn_notification.setVisible(false);

        return true;
    }

    /**
     * Reads every displayed value from TLStorage alone, not from any server response, which is why
     * saveWizardToServer can call it again after storing new data to refresh the whole screen.
     */
    public void initProfileData () {
        /**
         *  Setting USER IMAGE
         */
        ImageView userimage = (ImageView) findViewById(R.id.imgProfile);
        // Glide loads the stored "image" value in the background and places it into the view when
        // ready, tied to this activity's lifecycle.
        Glide.with(this)
                .load(sto.getValueString("image"))
                .into(userimage);

        /**
         * Setting Name
         */
        TextView username = (TextView) findViewById(R.id.txtName);
        username.setText(sto.getValueString("rgs_name"));

        /**
         * Setting Email
         */
        TextView useremail = (TextView) findViewById(R.id.txtEmail);
        useremail.setText(sto.getValueString("rgs_email"));

        /**
         * Setting DOB
         */
        TextView userdob = (TextView) findViewById(R.id.txtDOB);
        userdob.setText("Date of birth: "+sto.getValueString("dob_print"));

        /**
         * Diet
         */
        TextView diet = (TextView) findViewById(R.id.txtDiet);
        // A stored rgs_foodtype of "1" shows Vegetarian; any other value, including an empty one,
        // shows Non-Vegetarian. selectDiet sends 1 or 2 to match.
        diet.setText(sto.getValueString("rgs_foodtype").equalsIgnoreCase("1")?"Vegetarian":"Non-Vegetarian");


        /**
         * Height (cm & feet.inch)
         */
        TextView ht = (TextView) findViewById(R.id.txtHeight);
        // Height is stored in cm; the helper's array is read as feet at index 0 and inches at
        // index 1. For a stored "170" and a result of {"5","7"} the text is "170 cm (5 Feet 7
        // inches)".
        String[] htft = hlp.cmToFeetInch(sto.getValueString("rgs_ht"));
        String ht_ft = htft[0] + " Feet " + htft[1] + " inches";
        ht.setText(sto.getValueString("rgs_ht") + " cm" + " ("+ht_ft+")" );

        /**
         *  Waist(cm & inches)
         */

        TextView wst = (TextView) findViewById(R.id.txtWaist);
        // Unlike height, waist is stored in inches; the cm figure is derived from it and shown
        // first, with the stored inch value in brackets.
        String wst_cm = hlp.inchToCm(sto.getValueString("rgs_waist"));
        wst.setText(wst_cm + " cm " + "("+sto.getValueString("rgs_waist")+" inches)");

        /**
         * Hip
         */

        TextView hp = (TextView) findViewById(R.id.txtHip);
        // The stored string can be the literal "null" as well as empty; both show Not Available
        // and are not passed to inchToCm.
        if ((sto.getValueString("rgs_hip").equalsIgnoreCase("null")) || (sto.getValueString("rgs_hip").isEmpty() ) ) {
            hp.setText("Not Available");
        } else {
            String hp_cm = hlp.inchToCm(sto.getValueString("rgs_hip"));
            hp.setText(hp_cm + " cm " + "("+sto.getValueString("rgs_hip")+" inches)");
        }

        /**
         * Neck
         */

        TextView nk = (TextView) findViewById(R.id.txtNeck);
        // Same guard as the hip row: literal "null" or empty shows Not Available.
        if ((sto.getValueString("rgs_neck").equalsIgnoreCase("null")) || (sto.getValueString("rgs_neck").isEmpty() )) {
            nk.setText("Not Available");
        } else {
            String nk_cm = hlp.inchToCm(sto.getValueString("rgs_neck"));
            nk.setText(nk_cm + " cm " + "("+sto.getValueString("rgs_neck")+" inches)");
        }

        /**
         * Marital Status
         */
        TextView mr = (TextView) findViewById(R.id.txtMarital);
        // "0" means unset, "1" Married and any other value Single; editMarital only ever sends 1
        // or 2.
        if (sto.getValueString("rgs_marital").equalsIgnoreCase("0")) {
            mr.setText("Not Available");
        } else {
            mr.setText(sto.getValueString("rgs_marital").equalsIgnoreCase("1")?"Married":"Single");
        }

        /**
         * Ethnicity
         */
        TextView rc = (TextView) findViewById(R.id.txtEthnicity);
        // Only an empty value shows Not Available. Otherwise the stored race is read as one-based:
        // "3" gives index 2 and shows race_names[2].
        if ( ( sto.getValueString("race").isEmpty() )
                ) {
            rc.setText("Not Available");
        } else {
            int indexval = Integer.parseInt(sto.getValueString("race")) - 1;
            rc.setText(race_names[indexval]);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_notification) {

            // The notification item only shows a toast here, and onCreateOptionsMenu hides that
            // item.
            hlp.showToast("Notification");

            return true;
        } else if (id == R.id.action_home) {

            // CLEAR_TASK with NEW_TASK starts DashboardActivity as the root of a fresh task, and
            // finish() ends this screen, so Back does not lead here again.
            Intent i = new Intent(this,DashboardActivity.class);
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
     * Hides the reload panel and shows the data container; showReload does the reverse. The View
     * parameter matches the signature Android requires for handlers named in a layout's onClick
     * attribute.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
    }

    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * hideLoader and showLoader switch the same two containers in opposite directions, so exactly
     * one of them is visible after either call.
     */
    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    public void selectDiet(View v){

        // Picking a row saves at once with no confirm step; the position plus one is sent, so
        // Vegetarian posts 1 and Non-Vegetarian 2, matching the check in initProfileData.
        final CharSequence[] items = {"Vegetarian", "Non-Vegetarian"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Diet Prefrence");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                HashMap<String, String> params = new HashMap<>();
                params.put("rgs_foodtype", String.valueOf(item+1));
                saveWizardToServer(params);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Adds device_id, device_type "A" and reg_id into the caller's map before sending, so each
     * caller passes only the field it changed; the map passed in is modified in place.
     */
    public void saveWizardToServer(HashMap<String, String> params) {

        // Both callbacks hide this loader, and processFinish hides it before parsing, so a
        // malformed reply still leaves the screen usable.
        hlp.showLoader("Updating...");

        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));

        TLHTTPRequest requestHttp = new TLHTTPRequest(
                API.URL_WIZARD,
                params,
                new TLHTTPCallback() {

                    @Override
                    public void processFinish(String output) {
                        Log.e("Output", output);
                        hlp.hideLoader();
                        try {
                            JSONObject jObj = new JSONObject(output);
                            // Only a status of "1" counts as success; the response's data object
                            // is stored through UserHelper and initProfileData then redraws from
                            // storage. Any other status shows a toast and leaves the screen
                            // unchanged.
                            if (jObj.getString("status").equalsIgnoreCase("1")) {
                                UserHelper uh = new UserHelper(ActivityProfile.this);
                                uh.saveUserProfile(jObj.getJSONObject("data"));
                                initProfileData();
                            } else {
                                hlp.showToast("Unable to save your data.");
                            }

                        } catch (JSONException e1) {
                            // A reply that is not JSON, or lacks status or data, is only logged;
                            // the user sees no message.
                            Log.e("JSON Failed", e1.getMessage());
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void processFailed(int responseCode, String output) {
                        hlp.hideLoader();
                        Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                        // On a failed request the code and body are logged and noConnection
                        // handles what the user sees.
                        hlp.noConnection();

                    }
                });

        // execute only starts the request; the callbacks run later, so nothing after this line may
        // rely on the saved data.
        requestHttp.execute();
    }

    /**
     * Opens a dialog with cm, feet and inch fields kept in step. Each watcher converts only while
     * its own focus flag is set, because setText on a partner field fires that field's watcher as
     * well; without the flags every update would convert straight back. The fields are filled
     * before any listener is attached, so the prefill causes no conversion.
     */
    public void editHeight(View v) {
        // Inflated with the application context kept in mContext, while the dialog builder uses
        // the activity.
        View promptsView = LayoutInflater.from(mContext).inflate(R.layout.prompt_edit_profile_height, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

       // set prompt layout to alertdialog builder
        alertDialogBuilder.setTitle("Height");
        alertDialogBuilder.setView(promptsView);
        mWizardHeight = (EditText) promptsView.findViewById(R.id.wizard_height);
        mWizardHeightFeet = (EditText) promptsView.findViewById(R.id.wizard_height_feet);
        mWizardHeightInch = (EditText) promptsView.findViewById(R.id.wizard_height_inch);

        // add value
        mWizardHeight.setText(sto.getValueString("rgs_ht"));
        // Declared final so the anonymous watchers can share it; it holds the current feet at
        // index 0 and inches at index 1, letting the feet watcher pair a new feet value with the
        // last inches and the inch watcher do the reverse.
        final String[] htft = hlp.cmToFeetInch(sto.getValueString("rgs_ht"));
        mWizardHeightFeet.setText(htft[0]);
        mWizardHeightInch.setText(htft[1]);

        // A View keeps one focus listener, so this one is replaced by the listener set after
        // create(), which sets the same flags and also keeps the keyboard open.
        mWizardHeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    frtxt = true;
                    sctxt = false;
                    fttxt = false;
                }
            }
        });

        mWizardHeightFeet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    frtxt = false;
                    fttxt = true;
                    sctxt = false;
                }
            }
        });
        mWizardHeightInch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    frtxt = false;
                    fttxt = false;
                    sctxt = true;
                }
            }
        });

        mWizardHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mWizardHeightInch.setError(null);
                if (frtxt) {
                    // Converts the typed cm into feet and inches, stores both in htft and writes
                    // them to the partner fields; their watchers fire but do nothing because fttxt
                    // and sctxt are false.
                    String[] ft = hlp.cmToFeetInch(s.toString());
                    htft[0] = ft[0];
                    htft[1] = ft[1];
                    mWizardHeightFeet.setText(ft[0]);
                    mWizardHeightInch.setText(ft[1]);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks range once the edit is done: a value above 500 is cleared with a toast.
                // Text that does not parse, such as a lone ".", is skipped until it becomes a
                // number. Clearing fires onTextChanged again with an empty string while frtxt is
                // still true.
                if ( ( frtxt ) && ( !s.toString().isEmpty() ) ){

                    Double dt;
                    try {
                        dt = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (dt > 500.00) {
                        hlp.showToast("Value Should Not Greater Then 500 cm");
                        mWizardHeight.setText("");
                    }
                }
            }
        });
        mWizardHeightFeet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (fttxt) {
                    // With htft {"5","7"} and 6 typed in the feet field, {"6","7"} goes to
                    // feetInchToCm, the cm field gets the result and htft[0] becomes "6" for later
                    // inch edits.
                    String[] sdtft = {s.toString(),htft[1]};
                    mWizardHeight.setText(hlp.feetInchToCm(sdtft));
                    htft[0] = sdtft[0];
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ( ( fttxt ) && ( !s.toString().isEmpty() ) ){
                    Double dt;
                    try {
                        dt = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // 10 itself is accepted; 10.5 or more is cleared with a toast, which again
                    // fires this watcher with empty text.
                    if (dt > 10.00) {
                        hlp.showToast("Value Should Not Greater Then 10 feet");
                        mWizardHeightFeet.setText("");
                    }
                }
            }
        });
        mWizardHeightInch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pairs the new inches with the last feet held in htft[0], writes the converted cm
                // and records the inches in htft[1].
                if (sctxt) {
                    String[] sdtinc = {htft[0],s.toString()};
                    mWizardHeight.setText(hlp.feetInchToCm(sdtinc));
                    htft[1] = sdtinc[1];
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ( ( sctxt ) && ( !s.toString().isEmpty() ) ){
                    Double dt;
                    try {
                        dt = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // 11.99 is the largest value accepted; 12 and above are cleared with a toast.
                    if (dt > 11.99) {
                        hlp.showToast("Value Should be Less Then 12 inches");
                        mWizardHeightInch.setText("");
                    }
                }
            }
        });


        // set dialog buttons
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                HashMap<String, String> params = new HashMap<>();
                                // Only the cm field's text is sent, as typed; the feet and inch
                                // fields serve only to produce it.
                                params.put("rgs_height_cm", mWizardHeight.getText().toString());
                                saveWizardToServer(params);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });


        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Set after create() because the soft input mode needs the dialog's window; besides
        // setting the flags it keeps the keyboard visible while the cm field has focus.
        mWizardHeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    frtxt = true;
                    sctxt = false;
                    fttxt = false;
                }
            }
        });
        // show it
        alertDialog.show();
        // Requesting focus after show() fires the listener above, so frtxt is true and the
        // keyboard opens as soon as the dialog appears.
        mWizardHeight.requestFocus();
    }

    /**
     * Two-field form of editHeight for the waist: cm and inch fields prefilled from the stored
     * inch value, with frtxt and sctxt choosing which watcher converts. fttxt is left alone
     * because there is no feet field.
     */
    public void editWaist(View v) {
        View promptsView = LayoutInflater.from(mContext).inflate(R.layout.prompt_edit_profile_waist, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set prompt layout to alertdialog builder
        alertDialogBuilder.setTitle("Waist");
        alertDialogBuilder.setView(promptsView);
        mWizardWaist = (EditText) promptsView.findViewById(R.id.wizard_waist);
        // The stored value is in inches, so the cm field is filled through inchToCm while the inch
        // field gets the stored text directly.
        mWizardWaist.setText(hlp.inchToCm(sto.getValueString("rgs_waist")));
        mWizardWaistInch = (EditText) promptsView.findViewById(R.id.wizard_waist_inch);
        mWizardWaistInch.setText(sto.getValueString("rgs_waist"));

        mWizardWaist.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    frtxt = true;
                    sctxt = false;
                }
            }
        });
        mWizardWaistInch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    frtxt = false;
                    sctxt = true;
                }
            }
        });
        mWizardWaist.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mWizardWaistInch.setError(null);
                if (frtxt) {
                    // Each cm edit rewrites the inch field while frtxt is set; the inch watcher
                    // then sees sctxt false and does not convert back.
                    mWizardWaistInch.setText(hlp.cmToInch(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mWizardWaistInch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sctxt) {
                    // Mirror of the cm watcher: inch edits rewrite the cm field only while sctxt
                    // is set.
                    mWizardWaist.setText(hlp.inchToCm(s.toString()));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // set dialog buttons
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                HashMap<String, String> params = new HashMap<>();
                                // The inch field is what gets sent, so a value typed in cm reaches
                                // the server only as its converted inch text.
                                params.put("rgs_waist_inch", mWizardWaistInch.getText().toString());
                                saveWizardToServer(params);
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
        // Replaces the earlier cm focus listener once the dialog exists, adding the always-visible
        // keyboard mode; the focus request after show() triggers it.
        mWizardWaist.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    frtxt = true;
                    sctxt = false;
                }
            }
        });
        // show it
        alertDialog.show();
        mWizardWaist.requestFocus();
    }

    /**
     * Reuses the waist layout, so the hip fields come from the wizard_waist and wizard_waist_inch
     * ids, and follows the same flow as editWaist with the stored hip value.
     */
    public void editHip(View v) {
        View promptsView = LayoutInflater.from(mContext).inflate(R.layout.prompt_edit_profile_waist, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set prompt layout to alertdialog builder
        alertDialogBuilder.setTitle("Hip");
        alertDialogBuilder.setView(promptsView);
        mWizardHip = (EditText) promptsView.findViewById(R.id.wizard_waist);
        mWizardHip.setText(hlp.inchToCm(sto.getValueString("rgs_hip")));
        mWizardHipInch = (EditText) promptsView.findViewById(R.id.wizard_waist_inch);
        mWizardHipInch.setText(sto.getValueString("rgs_hip"));

        mWizardHip.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    frtxt = true;
                    sctxt = false;
                }
            }
        });
        mWizardHipInch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    frtxt = false;
                    sctxt = true;
                }
            }
        });
        // The cm field's watcher converts into inches only while frtxt is set, so the inch
        // watcher's own update does not echo back.
        mWizardHip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mWizardHipInch.setError(null);
                if (frtxt) {
                    mWizardHipInch.setText(hlp.cmToInch(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mWizardHipInch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sctxt) {
                    mWizardHip.setText(hlp.inchToCm(s.toString()));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // set dialog buttons
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                HashMap<String, String> params = new HashMap<>();
                                // As for waist, the inch field is sent, under the rgs_hip_inch
                                // key.
                                params.put("rgs_hip_inch", mWizardHipInch.getText().toString());
                                saveWizardToServer(params);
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
        // Same replacement as in editWaist: flags plus keyboard mode, applied once create() has
        // made the window.
        mWizardHip.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    frtxt = true;
                    sctxt = false;
                }
            }
        });
        // show it
        alertDialog.show();
        mWizardHip.requestFocus();
    }

    /**
     * Same flow as editHip, again on the waist layout's two fields, for the stored neck value.
     */
    public void editNeck(View v) {
        View promptsView = LayoutInflater.from(mContext).inflate(R.layout.prompt_edit_profile_waist, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        //set prompt layout to alertdialog builder
        alertDialogBuilder.setTitle("Neck");
        alertDialogBuilder.setView(promptsView);
        mWizardNeck = (EditText) promptsView.findViewById(R.id.wizard_waist);
        mWizardNeck.setText(hlp.inchToCm(sto.getValueString("rgs_neck")));
        mWizardNeckInch = (EditText) promptsView.findViewById(R.id.wizard_waist_inch);
        mWizardNeckInch.setText(sto.getValueString("rgs_neck"));

        mWizardNeck.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    frtxt = true;
                    sctxt = false;
                }
            }
        });
        mWizardNeckInch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    frtxt = false;
                    sctxt = true;
                }
            }
        });
        mWizardNeck.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mWizardNeckInch.setError(null);
                if (frtxt) {
                    mWizardNeckInch.setText(hlp.cmToInch(s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mWizardNeckInch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sctxt) {
                    mWizardNeck.setText(hlp.inchToCm(s.toString()));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        alertDialogBuilder
                .setCancelable(true)
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                HashMap<String, String> params = new HashMap<>();
                                // Sends the inch field under rgs_neck_inch; the cm field only
                                // feeds it through its watcher.
                                params.put("rgs_neck_inch", mWizardNeckInch.getText().toString());
                                saveWizardToServer(params);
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
        mWizardNeck.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    frtxt = true;
                    sctxt = false;
                }
            }
        });
        // show it
        alertDialog.show();
        mWizardNeck.requestFocus();
    }

    public void editMarital(View v) {

        // Married posts 1 and Single 2, the values initProfileData maps back; the unset value 0
        // cannot be chosen here.
        final CharSequence[] items = {"Married", "Single"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Marital Status");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                HashMap<String, String> params = new HashMap<>();
                params.put("maritalstatus", String.valueOf(item+1));
                saveWizardToServer(params);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Lists race_names, the array built in onCreate, and sends the zero-based position of the
     * chosen row as rgs_race, so the first row sends "0".
     */
    public void editEthnicity(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Race/Ethnicity");
        builder.setItems(race_names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                HashMap<String, String> params = new HashMap<>();
                params.put("rgs_race", String.valueOf(item));
                saveWizardToServer(params);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


}
