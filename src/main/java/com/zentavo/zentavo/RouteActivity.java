/*
 * Shows a paged list of routes near the device's first GPS fix and lets the user change the search
 * radius. onCreate registers a badge-count receiver, asks for GPS updates and attaches an
 * endless-scroll listener. The first onLocationChanged stores the coordinates and calls
 * LoadReport("new"). LoadReport posts the page, coordinates and radius; its callback stores the
 * server's next page and passes the rows to createListView, which appends them to itemiList and
 * builds or refreshes ItemAdapter. The fields next_page, record_over, loading and reportGeneration
 * carry paging state between these calls. Panel visibility switches between the GPS prompt, the
 * location wait, the loader, the list and the reload view.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.EndlessOnScrollListener;
import com.zentavo.zentavo.helper.TLRouteList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class RouteActivity extends AppCompatActivity implements LocationListener, GpsStatus.Listener{


    /**
     * Holds the application context, which is used for storage, the helper, the layout manager and
     * the adapter.
     */
    public Context mContext;
    private TLStorage sto;
    private TLHelper hlp;
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    public ArrayList<TLRouteList> itemiList;
    public TextView noreport;

    public View windows;

    public LinearLayout layout_savedData;
    public LinearLayout lo_date;
    /**
     * Gates scroll-triggered loads. It is set before an append request and cleared when a current
     * response or failure arrives, so scrolling cannot start a second append while one is pending.
     */
    private boolean loading;
    public ProgressBar pbr;


    MenuItem mn_notification;
    MenuItem mn_home;
    TextView noti_count;
    /**
     * Page token sent with each request. Each successful response replaces it with its "next"
     * value, and a radius change resets it to "1".
     */
    String next_page = "1";
    /**
     * Counter captured by each request so callbacks can drop stale results. For example, a request
     * is sent with 0 and the user then picks 2 km, raising it to 1. The old response still carries
     * 0, so it is ignored and rows for the old radius never reach the cleared list.
     */
    private int reportGeneration = 0;
    private String unit_dist;

    /**
     * Becomes true once a page comes back empty. From then on LoadReport only shows a toast until
     * a radius change resets it.
     */
    Boolean record_over = false;
    Parcelable state;


    /**
     * Search radius in the unit held by unit_dist. The default of 5 matches option index 3 in
     * editDistance.
     */
    int circle_distance = 5;


    private BroadcastReceiver broadcastReceiver;
    LocationManager lm;
    /**
     * Turns true on the first fix, so only that location fixes lati and longi and triggers a load.
     */
    boolean longlat_status = false;
    double longi = 0;
    double lati = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        mContext = getApplicationContext();
        noreport = (TextView) findViewById(R.id.report_noreport);

        sto = new TLStorage(mContext);
        hlp = new TLHelper(mContext);

        // Any stored value other than "km", including an empty one, is shown and sent as "mile"
        // everywhere in this class.
        unit_dist = sto.getValueString("UNIT");

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        itemiList = new ArrayList<TLRouteList>();
        loading = false;

        // Refreshes the badge whenever the NCOUNT broadcast arrives. It is unregistered in
        // onDestroy.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                updateNotiCount();
            }
        };

        // Register the broadcast receiver
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        //Load Longitude and latitude
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Updates are requested only with fine location, at most every 1000 ms or 10 m of
        // movement.
        if (lm != null && ContextCompat.checkSelfPermission(RouteActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
        }

        // Runs only when lm exists and fine location was granted; only
        // up to Android 11 (R), as later versions throw on GpsStatus listeners.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R && lm != null && ContextCompat.checkSelfPermission(RouteActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) lm.addGpsStatusListener(this);


        // use a linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        // The endless-scroll listener needs this same manager instance, so this one replaces the
        // manager set earlier.
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addOnScrollListener(new EndlessOnScrollListener(linearLayoutManager) {
            @Override
            public void onScrolledToEnd() {
                // Starts an append only when no request is pending. The flag is cleared by the
                // request's callbacks or left true by createListView after an empty page.
                if(loading == false){
                    loading = true;
                    LoadReport("append");
                }
            }
        });

        updateDistanceLabel();


        // With GPS off, only the prompt panel is shown. Otherwise the location wait panel stays up
        // until the first fix arrives.
        if(isGPSAvailable() == false)
        {

            findViewById(R.id.gpsDataReload).setVisibility(View.VISIBLE);
            findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
            findViewById(R.id.serverDataReload).setVisibility(View.GONE);

        }else{
            findViewById(R.id.gpsDataReload).setVisibility(View.GONE);
            findViewById(R.id.serverDataReload).setVisibility(View.GONE);
            findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
            showLocationLoader();
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);

        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount     = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        // noti_count exists only once the menu is built; before this point updateNotiCount
        // leaves the badge alone.
        noti_count               = (TextView) notifCount.findViewById(R.id.badge_count);

        // Shows the stored count as soon as the badge view exists, covering broadcasts that
        // arrived before the menu was built.
        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing "0" makes updateNotiCount hide the badge before the notification screen
                // opens.
                sto.setValueString("noti_count","0");
                updateNotiCount();
                startActivity(new Intent(RouteActivity.this,ActivityNotification.class));
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        if (lm != null) {
            lm.removeUpdates(this);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) lm.removeGpsStatusListener(this);
        }
        super.onDestroy();
    }

    private void updateNotiCount(){

        if(noti_count == null) return;
        String bg_count = sto.getValueString("noti_count");
        // The badge is hidden for a count of exactly "0" and shows the stored text otherwise.
        if(bg_count.equalsIgnoreCase("0"))
        {
            noti_count.setVisibility(View.GONE);
        }else{
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }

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
        }else if( id == R.id.action_home){
            // These flags clear the current task so the dashboard starts as the root of a new one,
            // and finish() also closes this screen.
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

    public void LoadReport(final String ltype){
        if(record_over){
            hlp.showToast("No more routes available");
        }else {

            // Only a fresh load covers the list with the full loader. Appends keep the current
            // rows visible.
            if(ltype.equalsIgnoreCase("new")) {
                showLoader();
            }

            HashMap<String, String> req_data = new HashMap<String, String>();
            req_data.put("device_id", hlp.getDeviceID());
            req_data.put("device_type", "A");
            req_data.put("reg_id", sto.getValueString("reg_id"));

            req_data.put("page", next_page);
            req_data.put("lat", Double.toString(lati));
            req_data.put("long", Double.toString(longi));
            req_data.put("circle_distance", String.valueOf(circle_distance));
            req_data.put("unit_dist", "km".equals(unit_dist)?"km":"mile");
            // Snapshot of the generation at send time, compared in both callbacks below.
            final int gen = reportGeneration;


            TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_ROUTES, req_data, new TLHTTPCallback() {
                @Override
                public void processFinish(String response) {
                    Log.e("Debug", response);
                    // The check runs before any state changes, so a stale response leaves loading,
                    // next_page and the list untouched.
                    if(gen != reportGeneration) return;
                    loading = false;

                    hlp.hideLoader();
                    if(ltype.equalsIgnoreCase("new")) {
                        hideLoader();
                    }else{
                        hlp.showToast("Loading Please Wait... ");
                    }

                    try {
                        JSONObject jObj = new JSONObject(response);
                        // next_page is updated before "data" is read, so a response with "next"
                        // but no "data" still advances the page even though the parse fails.
                        next_page = jObj.getString("next");
                        JSONArray jarr = jObj.getJSONArray("data");
                        createListView(jarr, ltype);


                    } catch (JSONException e1) {
                        hlp.showToast("Unknown Response");
                        Log.e("Response", response);
                        e1.printStackTrace();
                    }


                }

                @Override
                public void processFailed(int responseCode, String output) {
                    Log.e("Response Failed",Integer.toString(responseCode)+" - "+ltype);
                    // Failures of superseded requests are logged but change nothing.
                    if(gen != reportGeneration) return;

                    loading = false;

                    // A failed first load swaps the list for the reload panel, while a failed
                    // append only shows a toast and keeps the rows already loaded.
                    if(ltype.equalsIgnoreCase("new")) {
                        showReload();
                    }else{
                        hlp.showToast("No Internet Found");
                    }

                }
            });
            requestHttp.execute();
        }

    }



    public void createListView(JSONArray sarr, String ltype) {

        // An empty page marks the end, so LoadReport sends no more requests until reset.
        if(sarr.length() == 0){record_over = true;}

        // Each row is parsed on its own, and a row that is not a JSON object is skipped without
        // stopping the rest.
        for(int i=0 ; i<sarr.length();i++){
            JSONObject item;
            try {
                item = sarr.getJSONObject(i);
                itemiList.add(new TLRouteList(
                        item
                ));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // A fresh load builds a new adapter over the shared itemiList. An append only notifies,
        // which relies on an adapter from an earlier fresh load.
        if(ltype.equalsIgnoreCase("new")) {
            adapter = new ItemAdapter(mContext,itemiList);
            mRecyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

        // After an empty page loading stays true, so the scroll listener stops asking for more. A
        // non-empty page clears it.
        loading = sarr.length()==0?true:false;
        // The empty message appears only when the first page is empty. An empty append means the
        // list simply ends.
        if(sarr.length() == 0 && ltype.equalsIgnoreCase("new")){
            noreport.setVisibility(View.VISIBLE);
        }else{
            noreport.setVisibility(View.GONE);
        }
    }







    @Override
    public void onGpsStatusChanged(int event) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Later fixes are ignored, so the list stays tied to the first position.
        if(longlat_status == false)
        {
            longlat_status = true;
            longi = location.getLongitude();
            lati = location.getLatitude();
            // Swaps the GPS wait panel for the data loader before the first request goes out.
            hideLocationLoader();


            LoadReport("new");
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
        // Re-checks GPS when a provider is turned on. The location wait panel comes back only if
        // no fix has been received yet.
        if(isGPSAvailable() == false)
        {
            findViewById(R.id.gpsDataReload).setVisibility(View.VISIBLE);
            findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
            findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        }else{
            findViewById(R.id.gpsDataReload).setVisibility(View.GONE);
            findViewById(R.id.serverDataReload).setVisibility(View.GONE);
            findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
            if(longlat_status == false) showLocationLoader();
        }

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Reports only the GPS provider's enabled state. Network location is not considered.
     */
    public boolean isGPSAvailable() {
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

        if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            return true;
        }
        return false;
    }

    /**
     * Takes a View so it can serve as a click handler, and opens the system location settings.
     */
    public void turnOnGPS(View v){
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);

    }

    /**
     * Restores the data container and starts a fresh load using the current next_page and radius.
     */
    public void reloadContent(View v){

        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);

        LoadReport("new");
    }


    public void showReload(){

        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * The loader and the main container are always toggled as a pair, so exactly one of them is
     * visible.
     */
    private void hideLoader()
    {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader()
    {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Leaves the loader visible and the list hidden, so the request that follows shows progress in
     * place of the GPS wait.
     */
    private void hideLocationLoader()
    {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
        findViewById(R.id.gpsloaderContainer).setVisibility(View.GONE);
    }

    /**
     * Hides both data views and shows only the GPS wait panel until the first fix arrives.
     */
    private void showLocationLoader()
    {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
        findViewById(R.id.gpsloaderContainer).setVisibility(View.VISIBLE);
    }






    /*Filter*/
    public void editDistance(View v){

        // Option order must match the switch below: the indices 0 to 4 map to 1, 2, 3, 5 and 10.
        final String[] items = { "1 "+("km".equals(unit_dist)?"km":"mile"), "2 "+("km".equals(unit_dist)?"km":"mile"), "3 "+("km".equals(unit_dist)?"km":"mile"), "5 "+("km".equals(unit_dist)?"km":"mile"), "10 "+("km".equals(unit_dist)?"km":"mile") };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Distance Range");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // For example, tapping the fourth entry gives item 3, so the radius becomes 5.
                switch (item){
                    case 0:
                        circle_distance = 1;
                        break;
                    case 1:
                        circle_distance = 2;
                        break;
                    case 2:
                        circle_distance = 3;
                        break;
                    case 3:
                        circle_distance = 5;
                        break;
                    case 4:
                        circle_distance = 10;
                        break;
                }



                updateDistanceLabel();


                // Resets paging, invalidates requests still pending and empties the list before
                // the fresh load. The new request then starts from page 1 with the new radius.
                next_page = "1";
                record_over = false;
                reportGeneration++;


                itemiList.clear();
                LoadReport("new");
                // Hidden here, and createListView shows it again if the new first page is empty.
                noreport.setVisibility(View.GONE);

            }
        });
        AlertDialog alert = builder.create();
// Display the alert dialog on interface
        alert.show();
    }


    public void updateDistanceLabel()
    {
        ((TextView)findViewById(R.id.txtCircle)).setText(String.valueOf(circle_distance)+" "+("km".equals(unit_dist)?"km":"mile"));
    }

    /**
     * Keeps a reference to the activity's itemiList, so rows added or cleared there appear after
     * the next notify or the next new adapter.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLRouteList> items;
        private Context mContext;

        public class CustomViewHolder extends RecyclerView.ViewHolder {


            public View clicker;
            public TextView txtDate;
            public TextView txtDistanceUnit;
            public TextView txtDistance;
            public ImageView txtGPSImage;


            public CustomViewHolder(View view) {
                super(view);

                txtGPSImage = (ImageView) view.findViewById(R.id.gps_map);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtDistance = (TextView) view.findViewById(R.id.txtDistance);
                txtDistanceUnit = (TextView) view.findViewById(R.id.txtDistUnit);
                clicker = (View) view.findViewById(R.id.clicker);

            }
        }

        public ItemAdapter(Context context, ArrayList<TLRouteList> items) {
            this.items = items;
            this.mContext = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_view_route, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {
            // A null row keeps whatever the recycled holder showed before, because no fields are
            // set.
            final TLRouteList tic = items.get(i);

            //Setting text view title
            if(tic != null) {
                customViewHolder.txtDate.setText(tic.created_format);
                customViewHolder.txtDistanceUnit.setText("km".equals(unit_dist)?"km":"mile");
                customViewHolder.txtDistance.setText(tic.distance);

                // Only the value "1" shows the map image, loaded through Glide with centre crop.
                // Both branches set visibility, so a recycled holder never keeps the image from an
                // earlier row.
                if(tic.gps_img_status.equalsIgnoreCase("1"))
                {customViewHolder.txtGPSImage.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(tic.gps_image).centerCrop().into(customViewHolder.txtGPSImage);
                }else{customViewHolder.txtGPSImage.setVisibility(View.GONE);}

                // Passes the row's coordinates, id and type to RouteViewActivity.
                customViewHolder.clicker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(RouteActivity.this, RouteViewActivity.class);
                        i.putExtra("lat",tic.data_lat);
                        i.putExtra("long",tic.data_long);
                        i.putExtra("id",tic.metric_id);
                        i.putExtra("type",tic.act_type);

                        startActivity(i);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows.
            return (null != items ? items.size() : 0);
        }

    }
}
