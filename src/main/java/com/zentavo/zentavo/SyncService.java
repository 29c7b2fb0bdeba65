/*
 * Uploads locally stored activities to the server in the background. A Timer fires every
 * NOTIFY_INTERVAL milliseconds. When syncing is enabled and no upload is pending, the timer marks
 * one as in progress and calls syncData, which builds JSON for up to two unsynced activity rows
 * with their locations and images and posts it. When the server replies, the rows whose ids it
 * lists are deleted from the three tables and a SYNCBROADCAST intent is sent. The static
 * sync_progress flag ties the steps together: the timer sets it, and the no-data path and both
 * HTTP callbacks clear it. The service cannot be bound.
 */
package com.zentavo.zentavo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import appconfig.API;

import com.zentavo.zentavo.helper.DBHelper;
import com.zentavo.zentavo.helper.DBTableActImage;
import com.zentavo.zentavo.helper.DBTableActivity;
import com.zentavo.zentavo.helper.DBTableLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;

public class SyncService extends Service {

    private Timer mTimer = null;
    /**
     * The interval is 10000 ms, so a check runs every 10 seconds, starting immediately because
     * schedule is given a 0 delay.
     */
    public static final long NOTIFY_INTERVAL = 10000;
    /**
     * Being static, this flag can be switched by other code to pause syncing without a reference
     * to the service instance.
     */
    public static  boolean sync_enabled = true;
    /**
     * Volatile because it is set on the Timer thread and cleared from the request callbacks.
     */
    public static volatile boolean sync_progress = false;
    private DBHelper db;
    private ArrayList<DBTableActImage> ti;
    private ArrayList<DBTableLocation> tl;

    public SyncService() {
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Binding always throws, so the service is used only by starting it.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTimer = new Timer();
        // java.util.Timer runs timerTask on its own background thread, so syncData and its
        // database queries stay off the main thread.
        mTimer.schedule(timerTask, 0, NOTIFY_INTERVAL);
        Log.e("SERVICE", "Service started");
    }

    @Override
    public void onDestroy() {
        // Cancelling stops future runs, but a request already sent can still complete and call
        // back.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // The flag stops a new upload from starting while the previous one is still waiting
            // for its reply. Only this single Timer thread sets it to true.
            if(sync_enabled && !sync_progress) {
                sync_progress = true;
                SyncService.this.syncData();
            }
        }
    };

    public void syncData() {

        String jsonData = getJSONData();
        // An empty result serialises as "[]". When there are no unsynced rows or no active
        // network, nothing is sent.
        if(hasActiveInternetConnection() && !jsonData.isEmpty() && !jsonData.equalsIgnoreCase("[]")) {
            this.sendActivityData(jsonData);
        } else {
            // No callback will follow on this path, so the flag must be cleared here or no later
            // tick would sync again.
            sync_progress = false;
        }
    }

    /**
     * Builds a JSON array with one object per unsynced activity. Each object has a nested
     * "locations" array of lat, long, distance, duration and calories, and an "images" array of
     * image entries. If a put fails, the object is added anyway with the fields set up to that
     * point.
     */
    private String getJSONData() {

        db = new DBHelper(this);
        // Only the two newest unsynced rows are taken per tick. A backlog of five rows therefore
        // needs three successful cycles, about 30 seconds.
        ArrayList<DBTableActivity> items = db.selectActivity("SELECT * FROM  activity WHERE sync='0' ORDER BY id DESC LIMIT 2");
        long listsize = (long) items.size();
        JSONArray jarr = new JSONArray();
        for (int j = 0; j < listsize; j++) {

            DBTableActivity lc = items.get(j);
            JSONObject jobj = new JSONObject();

            // Child rows are matched on the local activity table id, the same id later sent as
            // "id" and used by deleteSynced.
            String Sql = "SELECT * FROM locations WHERE activity_table_id='"+Integer.toString(lc.id)+"'";
            tl = db.selectActivityLocations(Sql);

            String Sql2 = "SELECT * FROM actimages WHERE activity_table_id='"+Integer.toString(lc.id)+"'";
            ti = db.selectActivityImages(Sql2);

            JSONArray jarr2 = new JSONArray();
            long listsize2 = (long) tl.size();
            for (int k = 0; k < listsize2; k++) {
                DBTableLocation llc = tl.get(k);
                JSONObject jobj2 = new JSONObject();
                try {
                    jobj2.put("lat", llc.lati);
                    jobj2.put("long", llc.longi);
                    jobj2.put("distance", llc.distance);
                    jobj2.put("duration", llc.duration);
                    jobj2.put("calories", llc.calories);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jarr2.put(jobj2);

            }

            //img
            JSONArray jarr3 = new JSONArray();
            long listsize3 = (long) ti.size();
            for (int l = 0; l < listsize3; l++) {
                DBTableActImage llc = ti.get(l);
                JSONObject jobj2 = new JSONObject();
                try {
                    jobj2.put("image", llc.image);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jarr3.put(jobj2);
            }

            Log.e("Syncing Image", Integer.toString(jarr3.length()));
            try {
                // The three ids are sent as strings. "id" is the local row id, which the server is
                // expected to echo back so the row can be deleted.
                jobj.put("activity_id", Integer.toString(lc.activity_id));
                jobj.put("id", Integer.toString(lc.id));
                jobj.put("user_id", Integer.toString(lc.user_id));
                jobj.put("calories", lc.calories);
                jobj.put("distance", lc.distance);
                jobj.put("duration", lc.duration);
                jobj.put("pace", lc.pace);
                jobj.put("timestamp", lc.timestamp);
                jobj.put("act_type", lc.act_type);
                jobj.put("start_time", lc.start_time);
                jobj.put("stop_time", lc.stop_time);
                jobj.put("image", lc.image);
                jobj.put("ally_share", lc.ally_share);
                jobj.put("fb_share", lc.fb_share);
                jobj.put("tw_share", lc.tw_share);
                jobj.put("locations", jarr2);

                jobj.put("images", jarr3);

                jobj.put("goal_distance", lc.goal_distance);
                jobj.put("goal_duration", lc.goal_duration);
                jobj.put("goal_calories", lc.goal_calories);
                jobj.put("charity_id", lc.charity_id);
                jobj.put("sponsor_id", lc.sponsor_id);
                jobj.put("ads_id", lc.ads_id);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            jarr.put(jobj);

        }
        return jarr.toString();
    }


    /**
     * Always returns an empty string; the real outcome arrives through the callbacks. Both
     * callbacks clear sync_progress before anything else, so a bad reply cannot block later ticks.
     */
    private String sendActivityData(String data) {

        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("data", data);

        TLHTTPRequest requestHttp =  new TLHTTPRequest(API.URL_ACTIVITY_SYNC, req_data, new TLHTTPCallback() {
            @Override public void processFinish(String response){
                sync_progress = false;
                Log.e("Sync Responce is:", response);
                JSONArray ids;
                try {
                    JSONObject resObj = new JSONObject(response);
                    // The reply must be an object whose "data" array holds entries with an integer
                    // "id". If it is missing or unparsable, the exception is caught, nothing is
                    // deleted and the same rows are sent again on a later tick.
                    ids = resObj.getJSONArray("data");
                    // delete all synced data
                    deleteSynced(ids);
                    // make broadcast to update activity area
                    Intent intent_broad = new Intent("com.zentavo.zentavo.SYNCBROADCAST");
                    // The broadcast goes out only after deletion, so a receiver that reloads the
                    // activity list sees the synced rows already removed.
                    sendBroadcast(intent_broad);

                } catch (JSONException e) {
                }

            }
            @Override public void processFailed(int rc, String error){
                sync_progress = false;
                Log.e("Response Failed", Integer.toString(rc)+" - "+error);
            }
        });
        requestHttp.execute();
        return  "";
    }
    /**
     * Each listed id removes the activity row and its location and image rows. An entry without a
     * usable id is skipped while the rest are still processed, and an empty array does not open
     * the database at all.
     */
    private void deleteSynced(JSONArray jarr) {
        int rsize = jarr.length();
        if(rsize > 0) {
            db = new DBHelper(this);
            for(int i=0; i<rsize; i++) {
                try {
                    String id = Integer.toString(jarr.getJSONObject(i).getInt("id"));
                    db.delete("activity", "id='"+id+"'");
                    db.delete("locations", "activity_table_id='"+id+"'");
                    db.delete("actimages", "activity_table_id='"+id+"'");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true as soon as any network reports the CONNECTED state.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }
            }
        }
        return false;
    }
    public boolean hasActiveInternetConnection() {
        // Counts as connected whenever an active network exists; no request is made to confirm
        // that the internet is reachable.
        if (isNetworkAvailable()) {
            return true;
        } else {
            Log.d("FAILED", "No network available!");
        }
        return false;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Any non-null active network counts, whatever its connection state.
        return activeNetworkInfo != null;
    }

}
