/*
 * Shows one event fetched from the server and lets the user sign up alone or with family. onCreate
 * reads event_id and type from the intent, then getEventData posts the device and registration
 * ids. On success the reply's "data" object is kept in jData, and renderData fills the views and
 * chooses the signup controls from type and the reply's flags. On failure a reload panel replaces
 * the content, and reloadContent retries. Single signup confirms in a dialog and then posts to the
 * participation endpoint. Family signup opens ActivityEventFamily for a result, sends the returned
 * ids, and then fetches the event again.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ActivityEventDetails extends AppCompatActivity {
    TLHelper hlp;
    Context mContext;
    TLStorage sto;
    /**
     * The last fetched event object. It is shared by renderData and getRoute, so getRoute depends
     * on a completed fetch.
     */
    JSONObject jData;
    String unit;
    private TextView txtTitle;
    private TextView txtPostedBy;
    private TextView txtActivities;
    private TextView txtSignedUp;
    private TextView txtEventDate;
    private TextView txtVenue;
    private TextView txtDesc;
    private TextView txtOrgName;
    private TextView txtOrgContact;
    private TextView txtRegCount;
    private TextView txtFamilySignedUp;
    String event_id;
    private ImageView txtImage;
    private LinearLayout layoutSignup;
    private LinearLayout layoutFamilySignup;
    private Button btnSignup;
    private Button btnFamilySignup;

    /**
     * Event type from the intent. "C" or "O" allows a single signup, "E" may allow a family
     * signup, and anything else hides both signup areas.
     */
    String type = "";
    /**
     * Ids returned by ActivityEventFamily under "allies". They are sent as family_ids and passed
     * back when the family picker is opened again.
     */
    String ally_ids = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        hlp = new TLHelper(this);
        sto = new TLStorage(getApplicationContext());
        mContext = this;

        Intent i = getIntent();
        Bundle b = i.getExtras();
        // The starting intent must carry extras. A missing "type" leaves type null, and the
        // equalsIgnoreCase calls in renderData would then throw.
        event_id = b.getString("event_id");
        type = b.getString("type");

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtPostedBy = (TextView) findViewById(R.id.txtPostedBy);
        txtActivities = (TextView) findViewById(R.id.txtActivities);
        txtSignedUp = (TextView) findViewById(R.id.txtSignedUp);
        txtEventDate = (TextView) findViewById(R.id.txtEventDate);
        txtVenue = (TextView) findViewById(R.id.txtVenue);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        txtOrgName = (TextView) findViewById(R.id.txtOrgName);
        txtOrgContact = (TextView) findViewById(R.id.txtOrgContact);
        txtRegCount = (TextView) findViewById(R.id.txtRegCount);
        txtFamilySignedUp = (TextView) findViewById(R.id.txtFamilySignedUp);

        layoutSignup = (LinearLayout) findViewById(R.id.layoutSignup);
        layoutFamilySignup = (LinearLayout) findViewById(R.id.layoutFamilySignup);

        txtImage = (ImageView) findViewById(R.id.txtImage);
        btnSignup = (Button) findViewById(R.id.btnSignup);
        btnFamilySignup = (Button) findViewById(R.id.btnFamilySignup);

        getEventData(false);
    }

    /**
     * False shows the full-screen loader first. True, used after a family signup, refreshes while
     * the current content stays visible. hideLoader runs on both success and failure.
     */
    private void getEventData(Boolean realod) {
        if (!realod) {
            showLoader();
        }
        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        req_data.put("event_id", event_id);

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_EVENT_DETAILS, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                hideLoader();
                Log.e("Response", response);
                JSONObject jObj = null;
                // Any key missing from "data" makes renderData throw partway through. The
                // exception is caught here, so fields set before the missing key keep their new
                // text and an "Unknown Response" toast is shown.
                try {
                    jObj = new JSONObject(response);
                    jData = jObj.getJSONObject("data");
                    renderData();
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hideLoader();
                showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * Every getString call throws JSONException if its key is absent, so the reply must include
     * all the keys read here.
     */
    public void renderData() throws JSONException {
        txtTitle.setText(jData.getString("event_name"));
        txtEventDate.setText(jData.getString("start_date") + " to " + jData.getString("end_date"));
        txtPostedBy.setText(jData.getString("tc_posted_by"));
        txtActivities.setText(jData.getString("event_activity"));
        txtVenue.setText(jData.getString("venue"));
        txtDesc.setText(jData.getString("ev_descp"));
        // Hides the whole description block when ev_descp is an empty string, instead of showing
        // an empty section.
        if (jData.getString("ev_descp").isEmpty()) {
            findViewById(R.id.descBlock).setVisibility(View.GONE);
        } else {
            findViewById(R.id.descBlock).setVisibility(View.VISIBLE);

        }
        txtOrgName.setText(jData.getString("ev_orgname"));
        txtOrgContact.setText(jData.getString("ev_orgcon"));
        txtRegCount.setText(jData.getString("reg_participants"));

        // Glide loads the image from the ev_image URL asynchronously and center-crops it into the
        // view.
        Glide
                .with(mContext)
                .load(jData.getString("ev_image"))
                .centerCrop()
                .into(txtImage);

        // For types "C" and "O" only the single signup controls change, and the two layouts keep
        // their layout defaults. For example, type "E" with family_status "1" and
        // family_reg_status "0" shows the family layout with its signup button visible.
        if (type.equalsIgnoreCase("C") || type.equalsIgnoreCase("O")) {
            if (jData.getString("signed").equalsIgnoreCase("1")) {
                txtSignedUp.setVisibility(View.VISIBLE);
                btnSignup.setVisibility(View.GONE);
            } else {
                txtSignedUp.setVisibility(View.GONE);
                btnSignup.setVisibility(View.VISIBLE);
            }
        } else if (type.equalsIgnoreCase("E")) {
            if (jData.getString("family_status").equalsIgnoreCase("0")) {
                layoutSignup.setVisibility(View.VISIBLE);
                layoutFamilySignup.setVisibility(View.GONE);
                if (jData.getString("signed").equalsIgnoreCase("1")) {
                    txtSignedUp.setVisibility(View.VISIBLE);
                    btnSignup.setVisibility(View.GONE);
                } else {
                    txtSignedUp.setVisibility(View.GONE);
                    btnSignup.setVisibility(View.VISIBLE);
                }
            } else {
                layoutSignup.setVisibility(View.GONE);
                layoutFamilySignup.setVisibility(View.VISIBLE);
                if (jData.getString("family_reg_status").equalsIgnoreCase("1")) {
                    txtFamilySignedUp.setVisibility(View.VISIBLE);
                    btnFamilySignup.setVisibility(View.GONE);
                } else {
                    txtFamilySignedUp.setVisibility(View.GONE);
                    btnFamilySignup.setVisibility(View.VISIBLE);
                }
            }
        } else {
            layoutSignup.setVisibility(View.GONE);
            layoutFamilySignup.setVisibility(View.GONE);
        }
        /*
        family_status = 0 : layoutSignup visible and layoutFamilySignup gone
        family_status = 1 : show Family signup
        family_reg_status = 0 : btnFamilySignup visible and txtFamilySignedUp gone
        family_reg_status = 1 : btnFamilySignup Gone and txtFamilySignedUp visible
         */
    }

    /**
     * Navigation starts only if GPS is on and ev_lati is non-empty; otherwise the GPS dialog is
     * shown. For example, latitude 12.9 and longitude 77.6 give
     * "google.navigation:q=12.9,77.6&z=12", which is restricted to the Google Maps package.
     */
    public void getRoute(View v) throws JSONException {
        if (isGPSAvailable() && !jData.getString("ev_lati").equalsIgnoreCase("") && !jData.getString("ev_lati").isEmpty()) {
            String map_url = "google.navigation:q=" + jData.getString("ev_lati") + ","
                    + jData.getString("ev_longi") + "&z=12";
            Uri gmmIntentUri = Uri.parse(map_url);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } else {
            GPSAlert(v);
        }

    }

    /**
     * The positive button opens the system location settings. Nothing re-checks GPS when the user
     * comes back, so they must tap the route control again.
     */
    public void GPSAlert(final View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MaterialThemeDialog);

        // Chain together various setter methods to set the dialog characteristics
        builder.setTitle("GPS Setting");
        builder.setMessage("Your GPS seems to be disabled, please enable it to view the Venue Route?");

        builder.setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                dialog.cancel();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Checks only the GPS provider, so network-based location alone counts as unavailable.
     */
    public boolean isGPSAvailable() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The two items are looked up but not kept, so this screen has no notification badge and the
     * items are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        menu.findItem(R.id.action_home);
        menu.findItem(R.id.action_notification);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
            return true;
        } else if (id == R.id.action_home) {
            // Clears the task so the dashboard is its only activity, then closes this screen.
            Intent i = new Intent(ActivityEventDetails.this, DashboardActivity.class);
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
     * Only "Yes" sends the signup through saveResponse; "No" just closes the dialog.
     */
    public void SignupProcess(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MaterialThemeDialog);

        builder.setTitle(R.string.title_confirm_signup);
        builder.setMessage(R.string.msg_confirm_signup);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveResponse();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the same identifying fields as the fetch, to the participation endpoint. It uses the
     * helper's modal loader instead of the loader panel toggled by showLoader.
     */
    public void saveResponse() {

        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("event_id", event_id);

        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_EVENT_PARTICIPATE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                // When responseSaved returns false, this callback changes nothing further on
                // screen.
                if (!hlp.responseSaved(output)) {
                    return;
                }
                // Only a reply with status "1" counts as success. The signed-up state is set
                // locally instead of being fetched again.
                txtSignedUp.setVisibility(View.VISIBLE);
                btnSignup.setVisibility(View.GONE);
                hlp.showToast("Your Response has been Saved Successfully");

            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });

        requestHttp.execute();
    }

    /**
     * Request code 1 is matched in onActivityResult. The current ally_ids are passed so the picker
     * can start from the previous selection.
     */
    public void SignupFamilyProcess(View v) {
        Intent i = new Intent(mContext, ActivityEventFamily.class);
        i.putExtra("ally_ids", ally_ids);
        i.putExtra("event_id", event_id);
        startActivityForResult(i, 1);
    }

    /**
     * Same request as saveResponse, plus family_ids taken from the picker's result.
     */
    public void saveFamilyResponse() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("event_id", event_id);
        params.put("family_ids", ally_ids);

        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_EVENT_PARTICIPATE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                // The refetch starts before the result is checked, so the screen refreshes even if
                // the save is rejected. Passing true keeps the content visible during the refetch.
                getEventData(true);
                Log.e("Output", output);
                hlp.hideLoader();
                if (!hlp.responseSaved(output)) {
                    return;
                }
                hlp.showToast("Your Response has been Saved Successfully");

            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });

        requestHttp.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a cancelled picker, leaves ally_ids unchanged and sends
        // nothing.
        if (requestCode == 1) {
            // ActivityEventFamily returns result code 1 with the selected allies
            if (resultCode == 1) {
                ally_ids = data.getStringExtra("allies");
                saveFamilyResponse();
            }
        }
    }

    /**
     * Undoes showReload, then fetches again with the full-screen loader.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getEventData(false);
    }

    /**
     * The server data container and the reload panel form a pair separate from the loader and main
     * container pair toggled below.
     */
    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the loader for the main content; showLoader does the reverse.
     */
    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
}
