/*
 * Records GPS positions while the screen is open and uploads them on demand. onCreate starts TLGPS
 * listening and resets three TLStorage keys: acc_pos, total_pos and pos_data. getCount shows the
 * two counters as they are stored at the moment of the click. saveData stops listening and posts
 * pos_data to API.URL_SAVE_LONG_LAT, and clears it only when the reply parses as JSON. onDestroy
 * stops listening in case saveData never ran.
 */
package com.zentavo.zentavo;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appconfig.API;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLGPS;
import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class SpeedActivity extends AppCompatActivity {

    TLGPS gpss;
    public TLStorage tls;
    public TLHelper hlp;
    private View global_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        gpss = new TLGPS(this);
        tls = new TLStorage(this);
        hlp = new TLHelper(this);
        // The decor view is kept as the anchor for the failure Snackbar, because the HTTP callback
        // has no view of its own.
        global_view = (ViewGroup) getWindow().getDecorView();

        // Listening starts as soon as the screen opens and stops in saveData or when the screen
        // is destroyed.
        gpss.startListen(true);

        // Resetting the counters and clearing pos_data means each visit starts from zero, and any
        // positions left from an earlier visit are dropped.
        tls.setValueString("acc_pos", "0");
        tls.setValueString("total_pos", "0");
        tls.setValueString("pos_data", "");


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stopping here ends location updates when the screen goes away, even if the user never
        // pressed save.
        gpss.stopListen();
        super.onDestroy();
    }

    /**
     * Both labels are read fresh from storage on each call, so they show the counts as they stand
     * at the time of the click.
     */
    public void getCount(View v) {
        TextView total_pos = (TextView)findViewById(R.id.total_pos);
        TextView acc_pos = (TextView)findViewById(R.id.acc_pos);

        acc_pos.setText("Accurate Data: " + tls.getValueString("acc_pos"));
        total_pos.setText("Total Data: " + tls.getValueString("total_pos"));
    }

    public void saveData(View v) {

        // Listening stops before the upload, so this screen collects no further fixes after a save
        // is requested.
        gpss.stopListen();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pos_data", tls.getValueString("pos_data"));

        TLHTTPRequest requestHttp =  new TLHTTPRequest(API.URL_SAVE_LONG_LAT, params, new TLHTTPCallback() {
            @Override public void processFinish(String output){
                Log.e("Output Save Data",output);
                JSONObject jobj;
                try {
                    // Success is judged only by whether the reply parses as a JSON object; its
                    // content is never inspected. pos_data is cleared only on this path, so after
                    // a parse failure the collected data is still there for another attempt.
                    jobj = new JSONObject(output);
                    hlp.showToast("Data Saved");
                    tls.setValueString("pos_data", "");

                } catch (JSONException e) {
                    Log.e("JSON Failed", e.getMessage());
                    hlp.showToast("Data Not Saved");
                    e.printStackTrace();
                }
            }
            @Override public void processFailed(int rc, String error){
                // On a failed request the loader is hidden and a Snackbar is shown. pos_data stays
                // as it was.
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(rc)+" - "+error);
                Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

            }
        });
        // execute starts the request and returns at once; the result arrives later through
        // processFinish or processFailed.
        requestHttp.execute();

    }

}
