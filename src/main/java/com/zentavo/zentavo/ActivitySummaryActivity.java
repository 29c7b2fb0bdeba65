/*
 * Shows the finished run's time, distance, calories, pace and route, all read from the
 * ActivityService static fields, and lets the user add allies, a charity and social sharing before
 * saving. The onActivityResult handler fills ally_ids and charityList, and saveActivity later
 * reads both. saveActivity must run while the service statics still hold the run, because it reads
 * every value from them before it sends REMOVE_ACTION.
 */
package com.zentavo.zentavo;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import appconfig.APP;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zentavo.zentavo.helper.DBHelper;
import com.zentavo.zentavo.helper.GPSData;
import com.zentavo.zentavo.helper.TLCharityList;

import org.json.JSONArray;
import org.json.JSONException;

import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * Review of a finished GPS run, opened by ActivityRunningActivity.actionActStop with no extras, so
 * the run is read from the ActivityService statics. Saving writes it to the local tables
 * (activity, locations, actimages) with sync 0, stops the service, starts SyncService to upload it
 * and opens the activity log. Back returns to the running screen, which resumes the run.
 */
public class ActivitySummaryActivity extends AppCompatActivity {
    TLStorage sto;
    TLHelper hlp;
    TextView allies;
    SwitchCompat fb_share, tw_share;
    /**
     * Comma-separated ally ids from ActivityAlliesMain, or "" for none. It goes back to the picker
     * with each request and is stored as ally_share.
     */
    public String ally_ids = "";
    /**
     * Set by showCharity, either at creation when a charity was chosen before the run or from
     * ChooseCharityAfter. While it is null, the charity, sponsor and ad columns stay "" and no ad
     * screen opens after saving.
     */
    TLCharityList charityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_summary);
        sto = new TLStorage(getApplicationContext());
        hlp = new TLHelper(this);
        allies = (TextView) findViewById(R.id.allies);
        fb_share = (SwitchCompat) findViewById(R.id.switch_facebook);
        tw_share = (SwitchCompat) findViewById(R.id.switch_twitter);

        ((TextView) findViewById(R.id.txtActivityTitle)).setText(ActivityService.act_name);
        // An empty act_image leaves the layout's own image in place.
        if (!ActivityService.act_image.equalsIgnoreCase("")) {
            Glide.with(this).load(ActivityService.act_image).into((ImageView) findViewById(R.id.imgActivity));
        }
        // The first three components are printed as two-digit fields, so components 1, 5 and 9
        // show as 01:05:09.
        int[] dura = ActivityRunningActivity.splitToComponentTimes(ActivityService.duration);
        ((TextView) findViewById(R.id.txtDuration)).setText(String.format("%02d:%02d:%02d", dura[0], dura[1], dura[2]));
        // rec_total_distance is in miles; getPace converts to km itself.
        double distance = ActivityService.rec_total_distance;
        // Only the displayed distance and unit labels change for a "km" UNIT (case ignored).
        // saveActivity still stores the raw rec_total_distance.
        if (sto.getValueString("UNIT").equalsIgnoreCase("km")) {
            distance = distance * APP.KM_FACTOR;
            ((TextView) findViewById(R.id.txtDistUnit)).setText("km");
            ((TextView) findViewById(R.id.txtPaceUnit)).setText("km/hr");
        }
        ((TextView) findViewById(R.id.txtDistance)).setText(Double.toString(hlp.setRound(distance, 2)));
        ((TextView) findViewById(R.id.txtCalories)).setText(String.valueOf((int) Float.parseFloat(ActivityService.calories)));
        ((TextView) findViewById(R.id.txtPace)).setText(Double.toString(hlp.setRound(getPace(), 2)));

        // Without a charity chosen before the run, the miles can still be donated here.
        if (ActivityService.charity_status) {
            showCharity(ActivityService.charityList);
        }

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        // The route is drawn once the map is ready, as one red polyline through the points in
        // recorded order. The camera centres on the first point at zoom 15. With no points the
        // polyline is empty and the camera stays where it was.
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                PolylineOptions po = new PolylineOptions();
                for (int i = 0; i < ActivityService.gpsdata.size(); i++) {
                    GPSData n = ActivityService.gpsdata.get(i);
                    po.add(new LatLng(n.gps_lat, n.gps_long));
                }
                po.color(Color.RED);
                po.width(APP.PO_WIDTH);
                googleMap.addPolyline(po);
                if (ActivityService.gpsdata.size() > 0) {
                    GPSData n = ActivityService.gpsdata.get(0);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(n.gps_lat, n.gps_long), 15));
                }
            }
        });
    }

    /**
     * Passes the raw duration and the distance in miles. The km conversion happens inside
     * ActivityService.getPace.
     */
    private double getPace() {
        return ActivityService.getPace(ActivityService.duration, ActivityService.rec_total_distance);
    }

    /**
     * Stores the charity that saveActivity will use and hides the choose button, so a charity
     * already set cannot be picked again from here.
     */
    private void showCharity(TLCharityList chl) {
        charityList = chl;
        ((TextView) findViewById(R.id.txtCharityName)).setText("Miles donated to: " + chl.name);
        findViewById(R.id.btnChooseCharity).setVisibility(View.GONE);
    }

    /**
     * Request code 1 matches onActivityResult, as on the recording screens.
     */
    public void showAllies(View v) {
        Intent i = new Intent(this, ActivityAlliesMain.class);
        i.putExtra("act_id", "1");
        i.putExtra("ally_ids", ally_ids);
        startActivityForResult(i, 1);
    }

    public void chooseCharity(View v) {
        startActivityForResult(new Intent(this, ChooseCharityAfter.class), 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 means the picker returned a selection; any other result keeps the previous
        // ally_ids. For example, "4,9,12" shows "3 Allies Chosen", and "" shows "Choose Allies".
        if (requestCode == 1 && resultCode == 1) {
            ally_ids = data.getStringExtra("allies");
            allies.setText(ally_ids.isEmpty() ? "Choose Allies" : ally_ids.split(",").length + " Allies Chosen");
        }
        if (requestCode == 2 && resultCode == 1) {
            // The charity picked after the run becomes charityList, exactly as a pre-run charity
            // would.
            showCharity((TLCharityList) data.getParcelableExtra("charity_data"));
        }
    }

    /**
     * Writes the run, its points and its photos, then ends the run: the service gets REMOVE_ACTION
     * (closing a live track), the running screen is finished, and SyncService uploads the rows the
     * activity log waits for.
     */
    public void saveActivity(View v) {
        DBHelper db = new DBHelper(this);
        ContentValues cv = new ContentValues();
        cv.put("activity_id", ActivityService.act_id);
        cv.put("user_id", sto.getValueString("rgs_id"));
        // Distance is saved in miles as text, whatever the UNIT preference.
        cv.put("distance", Double.toString(ActivityService.rec_total_distance));
        cv.put("duration", Long.toString(ActivityService.duration));
        cv.put("name", ActivityService.act_name);
        cv.put("calories", ActivityService.calories);
        cv.put("pace", Double.toString(hlp.setRound(getPace(), 2)));
        cv.put("timestamp", db.getDateTime());
        // A sync value of 0 marks the row as not yet uploaded, which is what SyncService picks up.
        cv.put("sync", 0);
        cv.put("act_type", ActivityService.act_source);
        cv.put("start_time", ActivityService.start_time);
        cv.put("stop_time", ActivityService.stop_time);
        cv.put("image", "");
        cv.put("ally_share", ally_ids);
        // With the switch on, Facebook sharing stores token, id and "0" joined by "___". Twitter
        // stores only its token. A switch that is off stores "".
        cv.put("fb_share", fb_share.isChecked() ? sto.getValueString("fb_token") + "___" + sto.getValueString("fb_id") + "___0" : "");
        cv.put("tw_share", tw_share.isChecked() ? sto.getValueString("tw_token") : "");
        cv.put("goal_distance", ActivityService.goal_distance_main);
        cv.put("goal_duration", ActivityService.goal_duration_main);
        cv.put("goal_calories", ActivityService.goal_calories);
        String charity_id = "", sponsor_id = "", ads_id = "";
        if (charityList != null) {
            charity_id = charityList.id;
            sponsor_id = charityList.sponsor_id;
            try {
                // charityList.ads is a JSON array, and only the first ad's id is kept. An empty
                // array leaves ads_id as "". Unparsable text prints the exception and the save
                // goes on with ads_id "".
                JSONArray ads = new JSONArray(charityList.ads);
                if (ads.length() > 0) ads_id = ads.getJSONObject(0).optString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cv.put("charity_id", charity_id);
        cv.put("sponsor_id", sponsor_id);
        cv.put("ads_id", ads_id);
        // The activity row goes in first so that its row id can link every locations and actimages
        // row below.
        long row_id = db.insert("activity", cv);

        // Each recorded GPS point becomes one locations row carrying its own distance, duration
        // and calories.
        for (int i = 0; i < ActivityService.gpsdata.size(); i++) {
            GPSData n = ActivityService.gpsdata.get(i);
            ContentValues lv = new ContentValues();
            lv.put("activity_table_id", row_id);
            lv.put("activity_id", ActivityService.act_id);
            lv.put("lat", Double.toString(n.gps_lat));
            lv.put("long", Double.toString(n.gps_long));
            lv.put("distance", Double.toString(n.distance));
            lv.put("duration", Long.toString(n.duration));
            lv.put("calories", Double.toString(n.calories));
            db.insert("locations", lv);
        }
        for (int i = 0; i < ActivityService.act_images.size(); i++) {
            ContentValues iv = new ContentValues();
            iv.put("activity_table_id", row_id);
            iv.put("activity_id", ActivityService.act_id);
            // Each image's bytes are stored as text through ByteToString.
            iv.put("image", hlp.ByteToString(ActivityService.act_images.get(i)));
            db.insert("actimages", iv);
        }

        // The service is told to remove the run only after every insert, because all the rows
        // above read the statics that it holds.
        Intent removeIntent = new Intent(this, ActivityService.class);
        removeIntent.setAction(ActivityService.REMOVE_ACTION);
        startService(removeIntent);
        // Finishing the running screen keeps Back from returning to a run that has already been
        // saved.
        if (ActivityRunningActivity.selfIntent != null) ActivityRunningActivity.selfIntent.finish();
        startService(new Intent(this, SyncService.class));
        startActivity(new Intent(this, SavedActivity.class));
        // A charity run ends on the sponsor's large ad, over the activity log.
        if (charityList != null) {
            startActivity(new Intent(this, ActivityADSAfter.class).putExtra("charity_data", charityList));
        }
        // Closing the summary leaves the activity log, or the ad above it, on screen.
        finish();
    }
}
