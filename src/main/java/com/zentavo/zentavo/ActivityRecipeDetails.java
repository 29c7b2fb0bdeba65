/*
 * Shows one recipe fetched from the server and records whether the user followed it. onCreate
 * reads the recipe keys from the launching intent, and getRecipeData posts them along with the
 * device and registration ids. A reply with status "1" keeps its data object in jData and passes
 * it to renderData, which fills the views and preselects the followed toggle. Changing the toggle
 * calls saveResponse, which posts the choice and, on success, sets the RECIPE_RESPONSE result for
 * the caller. jData is shared by renderData, viewVideo and getRoute, so the two click handlers
 * rely on a load having already parsed it.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.honorato.multistatetogglebutton.ToggleButton;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityRecipeDetails extends AppCompatActivity {
    Context mContext;
    TLHelper hlp;
    TLStorage sto;
    String type;
    String id;
    String stype;
    String rec_id;
    String meal_id;
    String unit;
    /**
     * Data object from the last details reply; null until a reply containing "data" has been
     * parsed.
     */
    JSONObject jData;
    private TextView txtTitle;
    private TextView txtRecipeDays;
    private TextView txtRserving;
    private TextView txtServes;
    private TextView txtServing;
    private TextView txtPrepTime;
    private TextView txtCookingTime;
    private TextView txtIng;
    private TextView txtCookingDirection;
    private TextView txtFoodType;
    private ImageView txtImage;

    private MultiStateToggleButton recepe_taken;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_details);
        hlp = new TLHelper(this);
        sto = new TLStorage(getApplicationContext());
        mContext = this;
        Intent i = getIntent();
        Bundle b = i.getExtras();
        id = b.getString("id");
        // rec_id, type, meal_id and stype are sent unchanged both when loading the recipe and when
        // saving the followed choice.
        rec_id = b.getString("rec_id");
        type = b.getString("type");
        meal_id = b.getString("meal_id");
        stype = b.getString("stype");
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtRecipeDays = (TextView) findViewById(R.id.txtRecipeDays);
        txtRserving = (TextView) findViewById(R.id.txtRserving);
        txtServes = (TextView) findViewById(R.id.txtServes);
        txtServing = (TextView) findViewById(R.id.txtServing);
        txtPrepTime = (TextView) findViewById(R.id.txtPrepTime);
        txtCookingTime = (TextView) findViewById(R.id.txtCookingTime);
        txtIng = (TextView) findViewById(R.id.txtIng);
        txtCookingDirection = (TextView) findViewById(R.id.txtCookingDirection);
        txtFoodType = (TextView) findViewById(R.id.txtFoodType);
        recepe_taken = (MultiStateToggleButton) findViewById(R.id.recepe_taken);
        txtImage = (ImageView) findViewById(R.id.txtImage);
        // Passing false means the loader panel covers the screen until the first reply or failure
        // arrives.
        getRecipeData(false);
        recepe_taken.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int position) {
                // position is the toggle index: 0 maps to "Y" and 1 to "N" in saveResponse, the
                // same order renderData uses when preselecting.
                saveResponse(position);
            }
        });

    }

    /**
     * With realod false the loader panel is shown before the request; true would leave the current
     * content visible. Both callers shown pass false.
     */
    private void getRecipeData(Boolean realod) {
        if (!realod) {
            showLoader();
        }
        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        req_data.put("rec_id", rec_id);
        req_data.put("type", type);
        req_data.put("stype", stype);
        req_data.put("meal_id", meal_id);
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_RECIPE_DETAILS, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                // The loader is hidden before parsing, so it goes away even when the reply turns
                // out to be unusable.
                hideLoader();
                Log.e("Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // "data" is read before status is checked, so a reply without a data object
                    // goes to the catch and shows the toast whatever its status. A status other
                    // than "1" renders nothing and leaves the views as laid out.
                    jData = jObj.getJSONObject("data");
                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        // A JSONException from a missing field inside renderData lands in the same
                        // catch, leaving the views filled only up to that field.
                        renderData();
                    }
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
                // On a transport failure the content is swapped for the reload panel;
                // reloadContent reverses this swap and retries.
                showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * Every field is read with getString, so a missing key throws and stops filling the remaining
     * views. selected starts at -1 and stays there for any recipe_taken other than Y or N, so
     * setElements then receives -1.
     */
    public void renderData() throws JSONException {
        int selected = -1;
        txtTitle.setText(jData.getString("name"));
        txtRecipeDays.setText(jData.getString("recipe_days"));
        txtRserving.setText(jData.getString("rserving"));
        txtServes.setText(jData.getString("serv_no"));
        txtServing.setText(jData.getString("serv_size"));
        txtPrepTime.setText(jData.getString("prep_time"));
        txtCookingTime.setText(jData.getString("cook_time"));
        txtIng.setText(jData.getString("ingredients"));
        txtCookingDirection.setText(jData.getString("c_direction"));
        txtFoodType.setText(jData.getString("category"));
        Glide.with(mContext).load(jData.getString("image")).centerCrop().into(txtImage);
        // The video row is revealed only for a non-empty youtube value; viewVideo opens that same
        // value as a URI.
        if (!jData.getString("youtube").equalsIgnoreCase("")) {
            findViewById(R.id.youtubeLayout).setVisibility(View.VISIBLE);
        }
        if (jData.getString("recipe_taken").equalsIgnoreCase("Y")) {
            selected = 0;
        } else if (jData.getString("recipe_taken").equalsIgnoreCase("N")) {
            selected = 1;
        }
        recepe_taken.setElements(R.array.followed_array, selected);
        ((TextView) findViewById(R.id.txtWGrain)).setText(jData.getString("rcp_wg") + "%");
        ((TextView) findViewById(R.id.txtRGrain)).setText(jData.getString("rcp_rg") + "%");
        ((TextView) findViewById(R.id.txtProtein)).setText(jData.getString("rcp_pr") + "%");
        ((TextView) findViewById(R.id.txtFruits)).setText(jData.getString("rcp_fr") + "%");
        ((TextView) findViewById(R.id.txtVegetables)).setText(jData.getString("rcp_vg") + "%");
    }

    /**
     * Hands the youtube value to whichever app handles ACTION_VIEW for it. jData is loaded
     * whenever the video row is visible.
     */
    public void viewVideo(View v) throws JSONException {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jData.getString("youtube"))));
    }


    /**
     * Google Map Related Data
     */
    public void getRoute(View v) throws JSONException {
        // The GPS dialog is shown when the GPS provider is off or when ev_lati is empty, so an
        // empty latitude also brings up the GPS message.
        if (!isGPSAvailable() || jData.getString("ev_lati").equalsIgnoreCase("") || jData.getString("ev_lati").isEmpty()) {
            GPSAlert(v);
        } else {
            // Example: ev_lati "12.9" and ev_longi "77.6" give
            // "google.navigation:q=12.9,77.6&z=12", which only the Google Maps package set below
            // is asked to open.
            String map_url = "google.navigation:q=" + jData.getString("ev_lati") + "," + jData.getString("ev_longi") + "&z=12";
            Uri gmmIntentUri = Uri.parse(map_url);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }
    }

    /**
     * Both buttons cancel the dialog. The positive one first opens the system location settings,
     * and getRoute must be tapped again afterwards because nothing rechecks on return.
     */
    public void GPSAlert(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MaterialThemeDialog);
        builder.setTitle("GPS Setting");
        builder.setMessage("Your GPS seems to be disabled, please enable it to view the Venue Route?");
        builder.setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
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
     * Checks only the GPS provider, so network-based location being enabled still counts as
     * unavailable here.
     */
    public boolean isGPSAvailable() {
        final LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        menu.findItem(R.id.action_home);
        menu.findItem(R.id.action_notification);
        return true;
    }

    /**
     * The home action clears the task and starts DashboardActivity as its new root before
     * finishing. The toolbar Up arrow (android.R.id.home) just finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
        } else if (id == R.id.action_home) {
            Intent i = new Intent(this, DashboardActivity.class);

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else if (id == android.R.id.home) {
            finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * res must be 0 or 1 because it indexes res_array: 0 sends followed=Y and 1 sends followed=N.
     * It uses the helper's dialog loader rather than the panel loader, so the recipe stays visible
     * while saving.
     */
    public void saveResponse(int res) {
        String [] res_array = {"Y","N"};
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("rec_id", rec_id);
        params.put("meal_id", meal_id);
        params.put("stype", stype);
        params.put("type", type);
        params.put("followed", res_array[res]);

        hlp.showLoader("Please Wait...");

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_RECIPE_RECORDING, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                // The result is set only after the helper accepts the reply, so the caller
                // receives RECIPE_RESPONSE only for a saved choice. The screen stays open, and a
                // later failed save does not clear a result that is already set.
                if (hlp.responseSaved(output)) {
                    hlp.showToast("Your Response has been Saved Successfully");
                    Intent intent = new Intent();
                    setResult(ActivityRecipeMain.RECIPE_RESPONSE, intent);
                }
            }
            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hlp.showToast("Your Response could not be Saved");
            }
        });
        requestHttp.execute();
    }

    /**
     * Reverses showReload and repeats the first load, so the loader panel covers the content
     * again.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getRecipeData(false);
    }

    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * A failure runs hideLoader and then showReload, so the loader is gone and the reload panel is
     * the visible part of mainContainer's area.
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
