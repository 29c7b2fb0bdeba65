/*
 * Shows a dimmed, dialog-sized screen where the user edits coach search filters (name, profession,
 * city or zip) and hands them back to the calling screen. The starting values come from intent
 * extras. The profession list is read from storage under "coach_prof". When storage holds nothing
 * usable, the list is fetched from the server and cached there. initFilters fills the text fields
 * and parses that list into two parallel arrays, which openProfession shows as a picker.
 * applyFilter and clearFilter both finish with result code 1, carrying either the edited values or
 * empty strings.
 */
package com.zentavo.zentavo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import appconfig.API;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class CoachFilterActivity extends AppCompatActivity {

    int width;
    int height;

    TLHelper hlp;
    private TLStorage sto;

    String professionData = "";

    String filter_name = "";
    String filter_prof_id = "";
    String filter_prof_name = "";
    String filter_city_zip = "";

    String[] prof_arr_id = {};
    String[] prof_arr_name = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to run before setContentView, so the window flags, dimming and
        // size are set ahead of super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The window takes 90% of the display width and 80% of its height, cast down to whole
        // pixels; a 1080x1920 display gives a 972x1536 window.
        width = size.x;
        width = (int)(width*0.9);
        height = size.y;
        height = (int)(height*0.8);

        getWindow().setLayout(width, height);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_filter);

        hlp = new TLHelper(this);
        sto = new TLStorage(this);

        professionData = sto.getValueString("coach_prof");

        // The caller's current filters seed the fields, so reopening the screen shows what was
        // last applied.
        Bundle b = getIntent().getExtras();

        filter_name = b.getString("filter_name");
        filter_prof_id = b.getString("filter_prof_id");
        filter_prof_name = b.getString("filter_prof_name");
        filter_city_zip = b.getString("filter_city_zip");

        // Both an empty string and an empty JSON array count as no cached list, which triggers a
        // server fetch instead of parsing.
        if (professionData.isEmpty() || professionData.equalsIgnoreCase("[]")) {
            loadServerData();
        } else {
            initFilters();
        }

    }

    /**
     * The notification action is consumed with no effect; the home button closes the screen the
     * same way closeActivity does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_notification) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //-- Load Data from server
    public void loadServerData() {

        // The request identifies this install by the device id and the stored "reg_id" value.
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));

        // The loader hides the main container until one of the two callbacks runs hideLoader.
        showLoader();

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_COACH_PROFESSION, params, new TLHTTPCallback() {

            @Override
            public void processFinish(String output) {

                hideLoader();

                Log.e("Output Count Data", output);

                JSONObject jObj = null;

                try
                {
                    jObj = new JSONObject(output);

                    // Only status "1" caches and parses the list; any other status leaves the
                    // arrays empty, so the profession picker shows no items.
                    if (jObj.getString("status").equalsIgnoreCase("1"))
                    {

                        professionData = jObj.getString("data");
                        sto.setValueString("coach_prof", professionData);
                        initFilters();

                    }
                } catch (JSONException e1) {
                    Log.e("JSON Failed", e1.getMessage());
                    e1.printStackTrace();
                }

            }

            @Override
            public void processFailed(int responseCode, String output) {

                // On failure the reload view replaces the data container; reloadContent swaps them
                // back and retries.
                showReload();
                hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);

            }

        });

        requestHttp.execute();

    }

    public void initFilters() {

        ((EditText)findViewById(R.id.txtCity)).setText(filter_city_zip);
        ((EditText)findViewById(R.id.txtName)).setText(filter_name);
        ((EditText)findViewById(R.id.txtProfession)).setText(filter_prof_name);

        try
        {
            JSONArray profarr = new JSONArray(professionData);

            // Both arrays are allocated at the full list length and filled by the same index, so a
            // picker position maps to the matching profession id. If an entry fails to parse, the
            // slots from that entry onward stay null.
            prof_arr_id = new String[profarr.length()];
            prof_arr_name = new String[profarr.length()];

            for(int i = 0; i < profarr.length(); i++){

                JSONObject jo = profarr.getJSONObject(i);
                prof_arr_id[i] = jo.getString("prof_id");
                prof_arr_name[i] = jo.getString("prof_name");

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void openProfession(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Profession");

        // A pick sets filter_prof_id directly, but only puts the name into the text field, which
        // applyFilter reads back later.
        builder.setItems(prof_arr_name, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                String pname = prof_arr_name[item];
                filter_prof_id = prof_arr_id[item];

                ((EditText)findViewById(R.id.txtProfession)).setText(pname);

            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    public void applyFilter(View v) {

        // The profession id is not read from any field. It keeps the value from the extras unless
        // the picker changed it.
        filter_name = ((EditText)findViewById(R.id.txtName)).getText().toString();
        filter_city_zip = ((EditText)findViewById(R.id.txtCity)).getText().toString();
        filter_prof_name = ((EditText)findViewById(R.id.txtProfession)).getText().toString();

        Intent i = new Intent();
        i.putExtra("filter_name", filter_name);
        i.putExtra("filter_prof_id", filter_prof_id);
        i.putExtra("filter_prof_name", filter_prof_name);
        i.putExtra("filter_city_zip", filter_city_zip);

        // clearFilter uses the same result code 1, so the caller can tell the two apart only by
        // the extras.
        setResult(1, i);

        finish();

    }

    public void clearFilter(View v) {

        // Clearing sends all four keys with empty strings rather than leaving them out, so the
        // caller reads them the same way as applied filters.
        Intent i = new Intent();
        i.putExtra("filter_name", "");
        i.putExtra("filter_prof_id", "");
        i.putExtra("filter_prof_name", "");
        i.putExtra("filter_city_zip", "");

        setResult(1, i);

        finish();

    }

    //-- Data Reload
    public void reloadContent(View v) {
        // The data container is made visible again before retrying, so the loader and the results
        // show in the normal place.
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);

        loadServerData();
    }

    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * hideLoader and showLoader toggle the loader and the main container in opposite directions,
     * so exactly one of the two is shown.
     */
    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Closing without setResult gives the caller RESULT_CANCELED and no data, so its filters stay
     * unchanged.
     */
    public void closeActivity(View v) {

        finish();

    }

}
