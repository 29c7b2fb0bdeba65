/*
 * Shows a coach's profile and lets the user change their connection with that coach. onCreate
 * reads the coach id and distance unit, then getCoachData posts to the profile endpoint. On
 * success it stores the profile and status JSON, after which manageActions picks the visible
 * buttons, renderData fills the views and generateMap places a marker. Each button handler sets
 * req_type (and, for some paths, reason or the req_* service flags) before updateConnectRequest
 * reads them and posts the change, which then reloads the profile so the buttons follow the new
 * status.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import appconfig.API;
import appconfig.APP;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zentavo.zentavo.helper.CustomListing;
import com.zentavo.zentavo.helper.CustomRating;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class CoachProfile extends AppCompatActivity {

    /**
     * Taken from the launching intent's "coach_id" extra and sent with both the profile request
     * and every connection update.
     */
    String coach_id;
    /**
     * The response's "coach_status" object; connect_status and coach_type are read from it.
     */
    JSONObject coach;

    Context mContext;
    /**
     * Set by the button handler that starts a change and read later by updateConnectRequest: "P"
     * connect, "CR" cancel, "A" accept, "D" deny, "L" disconnect.
     */
    String req_type="";
    /**
     * Drives manageActions; the values it checks are "R", "N", "A", "P" and "PC".
     */
    String connect_status="";

    TLHelper hlp;
    TLStorage sto;

    /**
     * The response's "profile" object, read by renderData; it holds data only after a successful
     * response.
     */
    JSONObject jData;

    /**
     * Backing lists for the four CustomListing views; each is cleared and refilled from its JSON
     * array when that array has items.
     */
    ArrayList<String> professions=new ArrayList<>();
    ArrayList<String> activities=new ArrayList<>();
    ArrayList<String> sp=new ArrayList<>();
    ArrayList<String> degrees=new ArrayList<>();

    public CustomListing layoutProfession;
    public CustomListing layoutActivities;
    public CustomListing layoutSpeciality;
    public CustomListing layoutDgrees;

    public TextView txtConnect;
    public TextView txtCancel;
    public TextView txtAccept;
    public TextView txtDeny;
    public TextView txtDisconnect;

    /**
     * Service choices returned by CoachServices, reset to 0 in onCreate and posted as decimal
     * strings with every connection update.
     */
    int req_ha,req_wa,req_diet,req_bm;

    String type="";
    String coach_name="";
    /**
     * Filled only by the disconnect prompt; nothing in this class clears it, so later requests
     * send the last entered text.
     */
    String reason="";
    /**
     * Overwritten in onCreate from stored "UNIT"; renderData shows km only when it equals "Km"
     * ignoring case, and miles for any other value.
     */
    public String unit_dist="mile";
    /**
     * Together with sub_status, a value of "1" here and "0" there sends connect and accept to
     * CoachSubscription instead of CoachServices.
     */
    public  String tulasi_coach="";
    public  String sub_status="";
    /**
     * Coordinates kept as strings from the profile so generateMap can skip the marker when either
     * is empty.
     */
    String tmp_lat;
    String tmp_long;
    String unit;
    @Override
    protected void onCreate(Bundle savedInstancsState) {
        super.onCreate(savedInstancsState);
        setContentView(R.layout.activity_coach_profile);
        hlp=new TLHelper(this);
        sto=new TLStorage(getApplicationContext());
        mContext=this;

        Intent i=getIntent();
        Bundle b=i.getExtras();
        // Clears the service flags so a connection update sent before CoachServices returns posts
        // zeros.
        req_ha=req_wa=req_diet=req_bm=0;
        layoutProfession=findViewById(R.id.layoutProfession);
        layoutActivities=findViewById(R.id.layoutActivity);
        layoutSpeciality=findViewById(R.id.layoutSpeciality);
        layoutDgrees=findViewById(R.id.layoutDgrees);

        txtConnect=findViewById(R.id.txtConnect);
        txtCancel=findViewById(R.id.txtCancel);
        txtAccept=findViewById(R.id.txtAccept);
        txtDeny=findViewById(R.id.txtDeny);
        txtDisconnect=findViewById(R.id.txtDisconnect);

        // The intent must carry extras containing "coach_id"; the Bundle is used without a null
        // check.
        coach_id=b.getString("coach_id");
        unit_dist=sto.getValueString("UNIT");
        // false shows the full-screen loader for the first load.
        getCoachData(false);
    }

    /**
     * realod true skips showLoader so the current profile stays visible while refreshing after an
     * update; hideLoader runs on success either way.
     */
    private void getCoachData(Boolean realod) {
        if(!realod)
        showLoader();
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id",hlp.getDeviceID() );
        req_data.put("device_type", "A");
        req_data.put("reg_id",sto.getValueString("reg_id"));
        req_data.put("coach_id",coach_id);

        /**
         * Callback function after Server Response
         */
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_COACH_PROFILE, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                // Hidden before parsing so the loader goes away even when the JSON is malformed.
                hideLoader();
                Log.e("Response",response);
                try {
                    JSONObject jObj=new JSONObject(response);
                    // A missing key here throws JSONException and ends in the toast; the three
                    // view steps run only after all of these fields are parsed.
                    jData=jObj.getJSONObject("profile");
                    tmp_long=jData.getString("longi");
                    tmp_lat=jData.getString("lati");
                    coach=jObj.getJSONObject("coach_status");
                    connect_status=coach.getString("connect_status");
                    sub_status=jObj.getString("sub_status");
                    // Runs before renderData, so the buttons match the new status even if
                    // renderData throws partway through and leaves some views unfilled.
                    manageActions();
                    renderData();
                    generateMap();
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response",response);
                    e.printStackTrace();
                }
            }
            @Override
            public void processFailed(int responseCode,String output) {
                Log.e("Response Failed",Integer.toString(responseCode)+" - "+output);
                hideLoader();
                // Swaps the content for the reload view; its button calls reloadContent, which
                // reverses the swap and retries.
                showReload();
            }
        });
        requestHttp.execute();
    }


    GoogleMap googleMap;
    /**
     * Called after every successful load, including reloads, each time asking the fragment for the
     * map again.
     */
    public void generateMap()
    {
        SupportMapFragment supportMapFragment=(SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.googleMap);
        // The map arrives asynchronously, so the marker uses tmp_lat and tmp_long as they are when
        // the callback runs.
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                googleMap=gMap;
                //For showing a move to my location button
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ) {
                    googleMap.setMyLocationEnabled(true);
                }
                    // An empty latitude or longitude shows no marker; a non-empty, non-numeric
                    // value throws NumberFormatException here.
                    if(!tmp_lat.isEmpty() && !tmp_long.isEmpty()) {
                        // The marker, camera move and zoom level 15 need no location permission.
                        // The position is not written to ActivityService's last position, which a
                        // running activity records as its route.
                        LatLng latLng = new LatLng(Double.parseDouble(tmp_lat), Double.parseDouble(tmp_long));
                        googleMap.addMarker(new MarkerOptions().position(latLng));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                    }

            }
        });
    }

    /**
     * Each branch fully sets all five buttons; the status values are distinct, so at most one
     * branch applies, and an unlisted status leaves visibility as it was.
     */
    public void manageActions()
    {
        if(connect_status.equalsIgnoreCase("R") || connect_status.equalsIgnoreCase("N"))
        {
            // "R" and "N" both offer only Connect.
            txtAccept.setVisibility(View.GONE);
            txtDeny.setVisibility(View.GONE);
            txtDisconnect.setVisibility(View.GONE);
            txtCancel.setVisibility(View.GONE);
            txtConnect.setVisibility(View.VISIBLE);
        }
        if(connect_status.equalsIgnoreCase("A"))
        {
            txtAccept.setVisibility(View.GONE);
            txtDeny.setVisibility(View.GONE);
            txtDisconnect.setVisibility(View.VISIBLE);
            txtCancel.setVisibility(View.GONE);
            txtConnect.setVisibility(View.GONE);
        }
        if(connect_status.equalsIgnoreCase("P"))
        {
            txtAccept.setVisibility(View.GONE);
            txtDeny.setVisibility(View.GONE);
            txtDisconnect.setVisibility(View.GONE);
            txtCancel.setVisibility(View.VISIBLE);
            txtConnect.setVisibility(View.GONE);
        }
        if(connect_status.equalsIgnoreCase("PC"))
        {
            // "PC" offers Accept and Deny.
            txtAccept.setVisibility(View.VISIBLE);
            txtDeny.setVisibility(View.VISIBLE);
            txtDisconnect.setVisibility(View.GONE);
            txtCancel.setVisibility(View.GONE);
            txtConnect.setVisibility(View.GONE);
        }
    }
    /**
     * Throws JSONException to getCoachData's callback, which shows the "Unknown Response" toast.
     */
    public void renderData() throws JSONException {
        Glide.with(mContext).load(jData.getString("image")).centerCrop().into((ImageView)findViewById(R.id.txtImage));
        tulasi_coach=jData.getString("tulasi_coach");
        ((TextView)findViewById(R.id.txtTitle)).setText(jData.getString("name"));
        coach_name=jData.getString("name");
        ((TextView)findViewById(R.id.txtEmail)).setText(jData.getString("email"));
        ((TextView)findViewById(R.id.txtAddress)).setText(jData.getString("address"));
        // An empty distance hides the line; a non-empty, non-numeric one throws
        // NumberFormatException, which the JSON catch does not handle.
        if(!jData.getString("distance").isEmpty()) {
            findViewById(R.id.txtDistance).setVisibility(View.VISIBLE);
            // In km the server value is only rounded to 2 places, so it is taken to be in km.
            if (unit_dist.equalsIgnoreCase("Km")) {
                ((TextView) findViewById(R.id.txtDistance)).setText("Distance: " +
                        hlp.setRound(Double.parseDouble(jData.getString("distance")), 2) + " km");
            } else {
                // Converted with APP.MILES_FACTOR; the "s" is added only when the unrounded miles
                // exceed 1, so exactly 1.0 reads "mile".
                Double distance_d_mile = (Double.parseDouble(jData.getString("distance"))) * APP.MILES_FACTOR;
                ((TextView) findViewById(R.id.txtDistance)).setText("Distance: " +
                        hlp.setRound(distance_d_mile, 2) + " mile" + (distance_d_mile > 1 ? "s" : ""));
            }
        }else{
            findViewById(R.id.txtDistance).setVisibility(View.GONE);
        }
        // An empty rating leaves the widget at its current value.
        if(!jData.getString("rating").equalsIgnoreCase(""))
        ((CustomRating)findViewById(R.id.rating)).setRating(Float.parseFloat(jData.getString("rating")));

        ((TextView)findViewById(R.id.txtCoachType)).setText(coach.getString("coach_type"));

        // Each array is required; a missing key aborts the remaining rendering.
        JSONArray jProf=jData.getJSONArray("profession");
        if(jProf.length()>0){
            professions.clear();
            for(int i=0;i<jProf.length();i++) {
                professions.add(jProf.getJSONObject(i).getString("prof_name"));
            }
        }else{
            // None of the four blocks hidden on an empty array is shown again by a later load in
            // this activity.
            findViewById(R.id.blockProfession).setVisibility(View.GONE);
        }
        // Unlike the other three lists, setList runs in both branches; on an empty array it gets
        // whatever the list kept from an earlier load, since clear runs only when items exist.
        layoutProfession.setList(professions);

        JSONArray jAct=jData.getJSONArray("activities");
        if(jAct.length()>0){
            activities.clear();
            for(int i=0;i<jAct.length();i++) {
                activities.add(jAct.getJSONObject(i).getString("act_name"));
            }
            layoutActivities.setList(activities);
        }else{
                findViewById(R.id.blockActivity).setVisibility(View.GONE);
        }

        JSONArray jSp=jData.getJSONArray("specialties");
        if(jSp.length()>0){
            sp.clear();
            for(int i=0;i<jSp.length();i++) {
                sp.add(jSp.getJSONObject(i).getString("sp_name"));
            }
            layoutSpeciality.setList(sp);
        }else{
                findViewById(R.id.blockSP).setVisibility(View.GONE);
        }

        JSONArray jDegrees=jData.getJSONArray("degrees");
        if(jDegrees.length()>0){
            degrees.clear();
            for(int i=0;i<jDegrees.length();i++) {
                degrees.add(jDegrees.getJSONObject(i).getString("degree_name"));
            }
            layoutDgrees.setList(degrees);
        }else{
            findViewById(R.id.blockDegree).setVisibility(View.GONE);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Returning true shows the inflated menu.
        inflater.inflate(R.menu.top_action_menu, menu);

        MenuItem menuItemHome = menu.findItem(R.id.action_home);
        MenuItem menuItem = menu.findItem(R.id.action_notification);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        boolean returnVal = true;

        // The notification item opens LoginActivity and closes this screen.
        if (id == R.id.action_notification) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        } else if (id == R.id.action_home) {
            Intent i = new Intent(this, DashboardActivity.class);
            // The three flags drop the current task so DashboardActivity starts as the root of a
            // new one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else if (id == android.R.id.home) {
            finish();
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    /**
     * Yes sends updateConnectRequest with whatever req_type the caller set just before; No only
     * closes the dialog.
     */
    public void confirmAction(String title,String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MaterialThemeDialog);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        updateConnectRequest();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Asks for a disconnect reason in a custom layout and sends the update with it.
     */
    public void disconnectCoach()
    {
        View promptsView = LayoutInflater.from(this).inflate(R.layout.prompt_coach_disconnect, null);
        final EditText disconnectReason= (EditText)promptsView.findViewById(R.id.txtData);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.confirmdialog);
        alertDialog.setTitle("Disconnect Coach");

        alertDialog.setView(promptsView);
        alertDialog.setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Read at click time, so the typed text is in reason before updateConnectRequest
                // posts it.
                reason=disconnectReason.getText().toString();
                updateConnectRequest();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * A non-zero request code 1 ties the CoachServices result to onActivityResult, which sends the
     * "P" update once services are chosen.
     */
    public void connectRequest(View v)
    {
        req_type="P";
        if(tulasi_coach.equalsIgnoreCase("1") && sub_status.equalsIgnoreCase("0")){
            Intent i=new Intent(this,CoachSubscription.class);
            startActivity(i);
            // The subscription path finishes this screen and sends no update.
            finish();
        }else{
            Intent i = new Intent(this, CoachServices.class);
            i.putExtra("coach_id", coach_id);
            i.putExtra("coach_name", coach_name);
            startActivityForResult(i, 1);
        }
    }
    /**
     * Cancel and deny go through the yes/no dialog; connect and accept go through service
     * selection.
     */
    public void cancelRequest(View v)
    {
        req_type="CR";
        confirmAction("Cancel Request","Are you sure to Cancel Request");
    }
    /**
     * Same routing as connectRequest but with req_type "A", so the update after CoachServices
     * accepts the pending request.
     */
    public void acceptRequest(View v)
    {
        req_type="A";
        if(tulasi_coach.equalsIgnoreCase("1") && sub_status.equalsIgnoreCase("0")){
            Intent i=new Intent(this,CoachSubscription.class);
            startActivity(i);
            finish();
        }else{
            Intent i = new Intent(this, CoachServices.class);
            i.putExtra("coach_id", coach_id);
            i.putExtra("coach_name", coach_name);
            startActivityForResult(i, 1);
        }
    }

    public void denyRequest(View v)
    {
        req_type="D";
        confirmAction("Deny Request","Are you sure to Deny Request");
    }
    /**
     * Disconnect goes through the reason prompt rather than the plain confirmation dialog.
     */
    public void disconnect(View v)
    {
        req_type="L";
        disconnectCoach();
    }

    /**
     * Posts the pending change built from req_type, the four service flags and reason.
     */
    public void updateConnectRequest()
    {

        HashMap<String, String> params = new HashMap<String,String>();
        params.put("device_id",hlp.getDeviceID() );
        params.put("device_type", "A");
        params.put("reg_id",sto.getValueString("reg_id") );
        params.put("coach_id",coach_id);
        params.put("req_type",req_type);
        params.put("req_ha",""+req_ha);
        params.put("req_wa",""+req_wa);
        params.put("req_diet",""+req_diet);
        params.put("req_bm",""+req_bm);
        params.put("reason",reason);

        // Uses the helper's loader, separate from the full-screen loader that getCoachData
        // toggles.
        hlp.showLoader("Please Wait...");
        /**
         * Callback function after Server Response
         */
        TLHTTPRequest requestHttp=new TLHTTPRequest(API.URL_COACH_CONNECT_STATUS, params, new TLHTTPCallback(){
            @Override
            public void processFinish(String output){
                Log.e("Output",output);
                hlp.hideLoader();
                // Any successful response triggers a reload without checking its content; the
                // reloaded connect_status decides which buttons appear.
                getCoachData(true);
            }
            @Override
            public void processFailed(int responseCode,String output) {
                // A failed update only hides the loader; the screen keeps its old status and
                // buttons.
                hlp.hideLoader();
                Log.e("Response Failed",Integer.toString(responseCode)+" - "+output);
            }
        });
        requestHttp.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the CoachServices launch; result code 1 is a value that activity is
        // expected to set, not RESULT_OK, and data is read without a null check.
        if (requestCode == 1) {
            if(resultCode == 1){
                req_ha=data.getIntExtra("req_ha",0);
                req_wa=data.getIntExtra("req_wa",0);
                req_diet=data.getIntExtra("req_diet",0);
                req_bm=data.getIntExtra("req_bm",0);
                // The sum is positive when any flag is positive; with req_ha 1 and the others 0 it
                // is 1 and the update is sent, while all zeros show the toast and send nothing.
                int req=req_ha+req_wa+req_diet+req_bm;
                if(req>0) {
                    updateConnectRequest();
                }else{
                    hlp.showToast("No Services chosen");
                }
            }
        }
    }

    /**
     * Button handler on the reload view; it restores the content and runs a full load with the
     * loader.
     */
    public void reloadContent(View v)
    {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getCoachData(false);
    }
    public void showReload()
    {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }
    /**
     * hideLoader and showLoader are exact opposites, always keeping one of the two containers
     * visible.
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
