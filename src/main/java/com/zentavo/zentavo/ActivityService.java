/*
 * Runs an exercise session as an Android service. A one-second timer advances the elapsed time of
 * a running activity, and every five seconds it folds the latest accepted GPS fix into a recorded
 * track, adds calories based on average speed, and uploads new track points. Location callbacks
 * fill a shared last position and a speed buffer that the timer thread drains, so the two threads
 * meet on static fields and synchronized sections. Callers run startExercise to reset the session
 * state and then steer the service with intent actions; STOP_ACTION speaks a summary, and
 * REMOVE_ACTION closes the server track and ends the service.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import appconfig.API;
import appconfig.APP;

import com.google.gson.Gson;
import com.zentavo.zentavo.helper.FileHandler;
import com.zentavo.zentavo.helper.GPSData;
import com.zentavo.zentavo.helper.TLCharityList;
import com.zentavo.zentavo.helper.TLMETList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLDistanceCalculator;
import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;

/**
 * Session state is held in static fields, so activities can read live duration, distance and
 * calories and call the static helpers directly; onBind returns null, so nothing binds to this
 * service.
 */
public class ActivityService extends Service implements LocationListener,TextToSpeech.OnInitListener {
    public static final String ACTION_EXERCISE_START = "com.zentavo.zentavo.action.EX_START";
    private static final String ACTION_EXERCISE_STOP = "com.zentavo.zentavo.action.EX_STOP";

    private static final String EXTRA_EX_ID = "com.zentavo.zentavo.extra.EX_ID";
    private static final String EXTRA_EX_NAME = "com.zentavo.zentavo.extra.EX_NAME";
    private static final String EXTRA_GOAL_DISTANCE = "com.zentavo.zentavo.extra.GOAL_DISTANCE";
    private static final String EXTRA_GOAL_DURATION = "com.zentavo.zentavo.extra.GOAL_DURATION";




    /**
     * Sent once per running second when ui_status is 1; it carries no extras, so receivers read
     * the static fields.
     */
    public static final String BROADCAST_ACTION = "com.zentavo.zentavo.ACTIVITYBROADCAST";
    /**
     * Timer period in milliseconds, so each tick adds one second to duration.
     */
    public static final long NOTIFY_INTERVAL = 1000;
    private static final int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "tulasi";

    private Handler mHandler = new Handler();


    public static LocationManager lm;
    public static TextToSpeech tts;


    public static Context mContext;
    /**
     * Elapsed seconds; it only advances while act_status is 2, so paused time is not counted.
     */
    public static long duration = 0L;
    /**
     * Seconds already billed for calories, stepped by 5 in calculateCalories; duration_met_last
     * keeps the previous value so their difference is the interval billed on the next call.
     */
    public static long duration_met = 0L;
    public static long duration_met_last = 0L;
    public static String act_id;
    public static String act_name;
    public static String act_type = "";
    public static String act_source = "";
    public static String act_image = "";
    /**
     * 0 stopped, 1 paused, 2 running, as set by startExercise and onStartCommand; volatile because
     * the timer thread reads it while the main thread writes it.
     */
    public static volatile int act_status = 0;
    /**
     * Latest accepted fix from onLocationChanged; a latitude of zero means no fix yet, and that is
     * how the first point is detected.
     */
    public static double last_lat;
    public static double last_long;
    /**
     * rec_last_lat and rec_last_long mark the last point written to gpsdata; recordLastDistance
     * measures each new segment from there.
     */
    public static float rec_last_distance = 0L;
    public static long rec_last_duration = 0L;
    public static double rec_last_lat;   //Last recorded latitude
    public static double rec_last_long;   //Last recorded long
    public static String calories;
    public static double distance_goal = 0.00;
    /**
     * Sum of the segment distances; the stop summary reports it as miles and multiplies it by
     * APP.KM_FACTOR for kilometers.
     */
    public static double rec_total_distance = 0;
    public static String met_value = "0";
    public static Double bmr;
    public static Double wt_lbs;
    public static String reg_id = "";
    public static TLCharityList charityList;
    public static volatile int ui_status = 0;
    public static String speak_status;
    public static String start_time = "0";
    public static String stop_time = "0";
    public static String goal_calories;
    public static String goal_duration_main;
    public static String goal_duration;
    public static String goal_distance_main;
    public static String goal_distance;
    private static Intent intent_broad;
    private static Intent intent;
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;
    public static String track_id = "";
    /**
     * "1" while the track is live, "0" to suppress uploads; it is sent as the status field of each
     * upload.
     */
    public static String track_status = "0";
    public static Boolean track_enabled = false;
    public static String unit;
    public static ArrayList<GPSData> gpsdata;
    public static ArrayList<byte[]> act_images;
    public static ArrayList<Bitmap> act_images_bitmap;
    public static ArrayList<TLMETList> metvalues = new ArrayList<TLMETList>();
    /**
     * GPS speeds in metres per second, collected between five-second calorie steps; the location
     * and timer threads both lock on the list itself.
     */
    public static ArrayList<Float> speeds = new ArrayList<Float>();
    public static String STARTFOREGROUND_ACTION = "com.zentavo.zentavo.action.startforeground";
    public static String STOPFOREGROUND_ACTION = "com.zentavo.zentavo.action.stopforeground";
    public static String PAUSE_ACTION = "com.zentavo.zentavo.action.pause";
    public static String MAIN_ACTION = "com.zentavo.zentavo.action.main";
    public static String PLAY_ACTION = "com.zentavo.zentavo.action.play";
    public static String STOP_ACTION = "com.zentavo.zentavo.action.stop";
    public static String REMOVE_ACTION = "com.zentavo.zentavo.action.remove";
    public static int FOREGROUND_SERVICE = 101;
    /**
     * Zero-based gpsdata index of the last point the server acknowledged; -1 means none, so the
     * first upload starts at entry 0.
     */
    public static int send_index = -1;
    public static boolean charity_status=false;

    private Timer mTimer = null;
    public FileHandler fh;
    int gpscount = 0;

    /**
     * Runs on the Timer's own thread, not the main thread, once per NOTIFY_INTERVAL.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (act_status == 2) {
                duration += 1;
                Log.e("SERVICE TIME", Long.toString(duration));
                // Recording runs before the calorie step, so a point stored here carries the
                // calorie total from the previous step.
                if ((duration % 5) == 0) {
                    recordLastDistance();
                    calculateCalories();
                }
                if(ui_status == 1){
                    sendBroadcast(intent_broad);
                }
            }
            // This test sits outside the running check, so it also fires on every tick while
            // duration rests on a non-zero multiple of five, as during a pause.
            if((duration % 5) == 0 && duration!=0) {
               sendDataToServer();
            }

        }
    };



    /**
     * Resets every per-session static and marks the session running, but does not start the
     * service; the timer ticks only once act_status is 2.
     */
    public static void startExercise(Context context, String ex_id, String ex_name, String gl_distance, double distance, String gl_duration, String met_temp_value,  double bmr_temp,  double wt_lbs_temp) {
        rec_last_lat = 0;
        rec_last_long = 0;
        rec_last_distance = 0;
        track_status = "1";
        track_id = "";
        send_index=-1;
        calories="0";
        duration_met=0L;
        duration_met_last=0L;
        // The timer broadcasts this instance, so it must exist before ui_status is set to 1.
        intent_broad = new Intent(BROADCAST_ACTION);
        duration = 0;
        act_name = ex_name;
        act_id = ex_id;
        goal_distance = gl_distance;
        goal_duration = gl_duration;
        distance_goal = distance;
        act_status = 2;
        mContext = context;
        gpsdata = new ArrayList<GPSData>();
        last_lat = 0;
        last_long = 0;
        rec_total_distance = 0;
        met_value=met_temp_value;
        bmr = bmr_temp;
        wt_lbs = wt_lbs_temp;

        // Seconds since the epoch; start and stop begin equal until STOP_ACTION rewrites
        // stop_time.
        String timestamp = getTimestamp();
        track_id = timestamp;  //Timestamp doubles as the track id
        start_time = timestamp;
        stop_time = timestamp;


        act_images=new ArrayList<byte[]>();
        act_images_bitmap=new ArrayList<Bitmap>();
    }



    /**
     * This stops the service through the static intent field.
     */
    public static void stopExercise() {
        // Uses the mContext saved by startExercise; onDestroy then removes location updates,
        // cancels the timer and shuts down speech, but no stop request reaches the tracking server
        // as it does with REMOVE_ACTION.
        Log.e("Service", "Stop");
        intent = new Intent(mContext, ActivityService.class);
        mContext.stopService(intent);
    }


    public static void startActionBaz(Context context, String param1, String param2) {
    }

    /**
     * Each action is checked in its own if, and one intent carries one action, so one branch runs
     * per call.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which skips every action.
        if (intent != null) {
            if (intent.getAction().equals(STARTFOREGROUND_ACTION)) {
                runForeground();
            }
            if (intent.getAction().equals(STOPFOREGROUND_ACTION)) {

                stopForeground(true);
            }

            if (intent.getAction().equals(PAUSE_ACTION)) {

                act_status=1;

                speakNow("Activity  Paused");

            }
            if (intent.getAction().equals(ACTION_EXERCISE_START)) {

                // Setting the status to 2 lets the next tick count time again; no session fields
                // are reset here.
                act_status=2;

                speakNow("Activity Started");

                for (int i = 0; i < metvalues.size(); i++) {
                    TLMETList ml = metvalues.get(i);
                    Log.e("MET","Value: "+ml.speed+" metval"+ml.met_val);
                }
            }
            if (intent.getAction().equals(STOP_ACTION)) {
                //Stop Record and Prepare for save

                act_status = 0;
                // A final record adds the last accepted fix before distance and pace are read.
                recordLastDistance();
                String timeSpeech = getTimeSpeech();

                // Average speed: with 1800 seconds and 3 miles, hour is 0.5 and pace is 6 miles
                // per hour.
                double pace = getPace(duration, rec_total_distance);


                String paceSpeech;
                String distanceSpeech;
                // unit must be set before this action arrives; "Km" in any letter case picks
                // kilometers, and any other value picks miles.
                if (unit.equalsIgnoreCase("Km")) {
                    paceSpeech = Double.toString(setRound(pace, 2)) + " Kilometer per Hour ";
                    distanceSpeech = Double.toString(setRound(rec_total_distance * APP.KM_FACTOR, 2)) + " Kilometer";
                } else {
                    paceSpeech = Double.toString(setRound(pace, 2)) + " Mile per Hour ";
                    distanceSpeech = Double.toString(setRound(rec_total_distance, 2)) + " Mile";
                }

                // calories is a decimal string that is truncated for speech, so "12.83" is spoken
                // as 12.
                String textSpeech = "Activity Stopped.,    Activity summary.," +
                        "      Total Duration " + timeSpeech  + " ," +
                        "   Total Distance  " + distanceSpeech + " ," +
                        "     Callories Burnt " + String.valueOf((int) Float.parseFloat(calories)) + " ," +
                        "     Average Pace " + paceSpeech;
                speakNow(textSpeech);
                // Stop time is taken after the summary is queued, so later uploads report the real
                // span.
                stop_time = getTimestamp();
            }



            if (intent.getAction().equals(PLAY_ACTION)) {

                act_status = 2;

                speakNow("Activity Resumed");

                double mt = getApplicableMET(8.137671f);
                Log.e("MET FOUND", mt + " ");
                mt = getApplicableMET(5.1376715f);
                Log.e("MET FOUND", mt + " ");
            }
            if ((intent.getAction().equals(REMOVE_ACTION))) {


                // Cancel errors are caught and logged so that speech shutdown and the server stop
                // still run.
                try {
                    mTimer.cancel();
                    timerTask.cancel();
                }catch(Exception e){
                    e.printStackTrace();
                }

                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                    Log.d("TextToSpeech", "TTS Destroyed in DistanceActivity");
                }

                // Setting status "0" first makes any later sendDataToServer skip its upload while
                // stopTrackToServer closes the track.
                track_status = "0";
                stopTrackToServer();
                stopSelf();

            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; that restart
        // comes back with a null intent.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        gpsdata = new ArrayList<GPSData>();
        //Register Scheduler
        mTimer = new Timer();
        mTimer.schedule(timerTask, 0, NOTIFY_INTERVAL);

        tts=new TextToSpeech(this,this);


        fh = new FileHandler(this);
        lm = (LocationManager) getApplicationContext().getSystemService(Service.LOCATION_SERVICE);

        // Updates are requested only when one of the two permissions is granted; fine permission
        // selects the GPS provider, coarse alone falls back to the network provider, with at least
        // 1000 ms and 1 metre between updates.
        if (lm != null && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        )) {
            String provider = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            lm.requestLocationUpdates(provider, 1000, 1, this);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("Service", "onDestroy");
        if (lm != null) {
            lm.removeUpdates(this);
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        super.onDestroy();
        Runtime.getRuntime().gc();

    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handleActionFoo(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }



    /**
     * commit writes to disk synchronously and blocks the caller until it is done.
     */
    public void setValueString(String key, String str) {
        editor.putString(key, str);
        editor.commit();

        Log.d("Service KV Save", key + ":" + str);
    }

    /**
     * Returns an empty string for a missing key.
     */
    public String getValueString(String key) {
        return pref.getString(key, "");

    }

    private void handleExStart(String ex_id, String ex_name) {
    }


    /**
     * Only updates last_lat, last_long and the speed buffer; gpsdata is written by
     * recordLastDistance on the five-second step.
     */
    @Override
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        Log.e("GPS Location", "Latitude: " + Double.toString(latitude) + ", Longitude: " + Double.toString(longitude));

        if (location.hasSpeed()) {
            double act_speed = location.getSpeed();
        }

        // The first fix is taken whatever its speed or accuracy, then recorded at once as the
        // track's start point.
        if (last_lat == 0) {
            //Add First Point
            if (location.hasSpeed()) {
                float speed_temp = location.getSpeed();
                synchronized (speeds) {
                    speeds.add(speed_temp);
                }
            }
            last_lat = latitude;
            last_long = longitude;
            recordLastDistance();
        } else {
            // Move the position only if speed >= 0.5 and accuracy <= 15
            if (location.hasSpeed()) {
                float speed_temp = location.getSpeed();
                synchronized (speeds) {
                    speeds.add(speed_temp);
                }

                // Later fixes only move the position when they are moving and precise, so a 0.3
                // m/s drift or a 40 m accuracy fix leaves it unchanged, though their speed is
                // still buffered.
                if (speed_temp >= 0.5 && location.getAccuracy() <= 15) {
                    last_lat = latitude;
                    last_long = longitude;
                }


            }

        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }


    private String getDateTime() {
        // Use SimpleDateFormat for our custom format.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "[yyyy/MM/dd - HH:mm:ss]");
        return sdf.format(new Date());
    }

    /**
     * Synchronized on the service because both the location callback and the timer thread call it.
     */
    public synchronized void recordLastDistance() {
        Log.e("Location Record Status", "Last:" + last_lat + "," + last_long + " Rec Last: " + rec_last_lat + "," + rec_last_long);
        // A point is only recorded once a fix exists and both its latitude and longitude differ
        // from the last recorded point.
        if (last_lat != 0 && last_lat != rec_last_lat && last_long != rec_last_long) {
            if (rec_last_lat == 0) {
                //First Data
                GPSData gd = new GPSData(last_lat, last_long, 0, 0, 0);
                gpsdata.add(gd);
                rec_last_lat = last_lat;
                rec_last_long = last_long;
            } else {
                //Subsequent data
                double new_distance = TLDistanceCalculator.distance(last_lat, last_long, rec_last_lat, rec_last_long, "M");
                // Seconds since the previous recorded point; rec_last_duration is not advanced
                // here, so it stays at its starting value.
                long new_dur = duration - rec_last_duration;
                GPSData gd = new GPSData(last_lat,last_long,new_distance,new_dur,Double.parseDouble(calories));
                rec_total_distance = rec_total_distance + new_distance;
                gpsdata.add(gd);
                rec_last_lat = last_lat;
                rec_last_long = last_long;
            }
        }

    }

    /**
     * Bills one interval per call from the buffered speeds, then empties the buffer so the next
     * call sees only newer fixes.
     */
    public void calculateCalories() {

        // On the first call both values are 0, so nothing is billed; duration_met then becomes 5,
        // and the next call bills 5 seconds (5/60 minutes), so billing lags one step behind.
        long new_dur_met = duration_met - duration_met_last;
        float speed_mile;
        synchronized (speeds) {
            speed_mile = calculateSpeed();
            speeds.clear();
        }
        if(speed_mile>0) {
            String calories_temp = getCalories(new_dur_met / 60.0, speed_mile);
            // Calories are kept as a decimal string and re-parsed on each add, so calories must
            // already hold a number such as "0".
            calories = String.valueOf(Float.parseFloat(calories_temp) + Float.parseFloat(calories));
            if (calories == null || calories.isEmpty()) {
                calories = "0";
            }
            duration_met_last = duration_met;
            duration_met = duration_met+5;
        }else{
            // No movement: idle calories
            String calories_temp = getCaloriesIDEAL(new_dur_met / 60.0);
            calories = String.valueOf(Float.parseFloat(calories_temp) + Float.parseFloat(calories));
            if (calories == null || calories.isEmpty()) {
                calories = "0";
            }
            duration_met_last = duration_met;
            duration_met = duration_met+5;
        }

    }
    /**
     * Callers must hold the lock on speeds, as calculateCalories does. With speeds 2.0 and 3.0
     * m/s, the average 2.5 divided by 0.44704 is 5.5924, returned as 5.59.
     */
    public float calculateSpeed() {
        if (speeds.size() == 0) {
            return 0;

        }
        float speedsum = 0;
        for (int i = 0; i < speeds.size(); i++) {
            speedsum = speedsum + speeds.get(i);
        }

        // m/s to miles per hour
        float avg = ((float) (speedsum / speeds.size() / 0.44704));

        return setRound(avg,2);
    }


    /**
     * Truncates rather than rounds: 5.5924 at two places becomes 559 and then 5.59, and negative
     * values move toward zero.
     */
    public float setRound(float val, int r){
        int temp = (int) (val * Math.pow(10, r));
        return (float)(temp / Math.pow(10, r));
    }

    /**
     * Adds half of the last kept digit and then truncates, so 2.346 at two places becomes 2.351,
     * then 235, then 2.35; places above 2 get no half added and just truncate.
     */
    public static double setRound(double d, int c){

        if(c==0){ d += 0.5;}
        else if(c==1){ d += 0.05;}
        else if(c==2){ d += 0.005;}
        int temp = (int) (Math.pow(10, c) * d);
        return temp / Math.pow(10, c);
    }



    /**
     * Does nothing when stopped; otherwise it pins an ongoing notification that reopens
     * ActivityRunningActivity in a fresh task.
     */
    public void runForeground(){
        if (act_status != 0)
        {

            Intent notificationIntent = new Intent(this, ActivityRunningActivity.class);
            notificationIntent.setAction(MAIN_ACTION);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(act_name)
                    .setContentIntent(pendingIntent)
                    .setContentText("Activity Running")
                    .setOngoing(true).build();

            startForeground(FOREGROUND_SERVICE,
                    notification);
        }
    }

    /**
     * Pre-Lollipop speech API with a string parameter map; QUEUE_FLUSH drops anything still being
     * spoken.
     */
    private void ttsUnder20(String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21(String text) {
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1f);
        tts.speak(text,TextToSpeech.QUEUE_FLUSH, params, null);
    }

    /**
     * Reads the "voice" preference on every call, with "Y" as the default, so turning it off
     * silences later announcements without a restart.
     */
    public void speakNow(String text){
        speak_status = pref.getString("voice","Y");
        Log.e("Speak Status-->",speak_status);
        if(speak_status.equalsIgnoreCase("Y")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.e("Speak", "ttsGreater21");
                ttsGreater21(text);
            } else {
                Log.e("Speak", "ttsUnder20");
                ttsUnder20(text);
            }
        }

    }
    @Override
    public void onInit(int status) {
    }

    /**
     * The cast applies before the division, so fractions drop first; 3725 gives 1 hour, 2 minutes
     * and 5 seconds.
     */
    public static int[] splitToComponentTimes(long longVal)
    {
        int hours = (int) longVal / 3600;
        int remainder = (int) longVal - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        return new int[]{hours, mins, remainder};
    }

    public static int[] splitToComponentTimes(float longVal)
    {
        int hours = (int) longVal / 3600;
        int remainder = (int) longVal - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        return new int[]{hours, mins, remainder};
    }

    /**
     * Zero parts are left out, so 3605 seconds gives "1 hours 5 seconds " and zero gives an empty
     * string.
     */
    public static String getTimeSpeech(){
        int[]  times = splitToComponentTimes(duration);
        String timeSpeech = "";
        if (times[0] > 0 ) {
            timeSpeech = timeSpeech + Long.toString(times[0]) + " hours ";
        }
        if (times[1] > 0 ) {
            timeSpeech = timeSpeech + Long.toString(times[1]) + " minutes ";
        }
        if (times[2] > 0 ) {
            timeSpeech = timeSpeech + Long.toString(times[2]) + " seconds ";
        }
        return timeSpeech;
    }





    /**
     * Duration in seconds becomes hours; with double arithmetic a zero duration gives infinity or
     * NaN rather than throwing.
     */
    public static double getPace(double duration, double distance) {
        double hour = duration / 3600;
        if (unit.equalsIgnoreCase("Km"))
            distance = distance * APP.KM_FACTOR;
        return distance / hour;
    }

    /**
     * duration is in minutes and the extra /60 turns it into hours: MET 8 and BMR 1800 give 600
     * per hour, so 5 seconds (0.0833 minutes) adds about 0.83.
     */
    public static String calorieBurned(double met_value, double duration, double bmr, double wt_lbs) {

        Double cal = ((met_value / 24) * bmr) * (duration / 60);


        return String.valueOf(cal);
    }

    /**
     * An empty input returns an empty string; otherwise it rounds to a whole number.
     */
    public static String lbsToKg(String lbs) {
        String kg_string = "";
        if (!lbs.isEmpty()) {
            Long kg_val = Math.round(Double.parseDouble(lbs) * APP.KG_FACTOR);
            kg_string = kg_val.toString();
        }
        return kg_string;

    }

    /**
     * Uses the session's fixed met_value rather than the speed table.
     */
    public static String getCalories(double dur_met) {
        return calorieBurned(Double.parseDouble(met_value), dur_met, bmr, wt_lbs);
    }

    /**
     * speed_mile is in miles per hour, matching the thresholds in metvalues.
     */
    public String getCalories(double dur_met, float speed_mile) {
        double final_met = getApplicableMET(speed_mile);
        return calorieBurned(final_met, dur_met, bmr, wt_lbs);
    }

    public String getCaloriesIDEAL(double dur_met) {
        return calorieBurned(0.0, dur_met, bmr, wt_lbs);
    }


    /**
     * Seconds since the epoch, as a string.
     */
    public static String getTimestamp() {
        long s = new Date().getTime();
        s = s / 1000;
        return Long.toString(s);
    }





    /**
     * Uploads only the points after send_index, plus session totals; the server's reply decides
     * how far send_index moves.
     */
    public void sendDataToServer() {
        if (track_enabled) {
            int curr_size = gpsdata.size();
            int max_index=-1;
            JSONArray jarr = new JSONArray();
            // With send_index -1 and 3 points, i runs from -1 to 1 and sends entries 0 to 2 with
            // 1-based indexes 1 to 3, leaving max_index at 2.
            if (send_index < curr_size-1) {
                for (int i = send_index; i < curr_size-1; i++) {
                    max_index = i+1;
                    JSONObject jobj2 = new JSONObject();
                    int ind_val=i + 2;
                    try {
                        jobj2.put("lat", gpsdata.get(i+1).gps_lat);
                        jobj2.put("long", gpsdata.get(i+1).gps_long);
                        jobj2.put("duration", gpsdata.get(i+1).duration);
                        jobj2.put("index", ""+ind_val);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jarr.put(jobj2);
                }
            }

            // With no new points, max_index stays -1 and an empty data array is still posted, as
            // long as points exist and the track is live.
            if (curr_size != 0 && ! track_id.isEmpty() && !track_status.equalsIgnoreCase("0")) {
                String gps_send = jarr.toString();
                HashMap<String, String> req_data = new HashMap<String, String>();
                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // last_id is the first unsent zero-based index, and max_id is the last one in this
                // batch.
                req_data.put("last_id", Integer.toString(send_index + 1));
                req_data.put("max_id", Integer.toString(max_index));
                req_data.put("track_id", track_id);
                req_data.put("device_id", android_id);
                req_data.put("start_time", start_time);
                req_data.put("stop_time", stop_time);
                req_data.put("status", track_status);
                req_data.put("act_id", act_id);
                req_data.put("act_name", act_name);
                req_data.put("act_source", act_source);
                req_data.put("data", gps_send);
                req_data.put("reg_id", reg_id);
                req_data.put("duration", String.valueOf(duration));
                req_data.put("distance", String.valueOf(setRound(rec_total_distance,2)));
                req_data.put("calories", String.valueOf((int) Float.parseFloat(calories)));

                // The charity list is serialized, and its ads array is replaced by the first ad's
                // small_image, or an empty string if there are no ads; on a JSON error the full
                // serialized list is sent unchanged.
                String jsonArray = new Gson().toJson(charityList);

                // Replace the ads list with the first ad's small image
                String adsimage = "";
                JSONArray jsonArrayN = null;
                try {
                    JSONObject jarra = new JSONObject(jsonArray);
                    String ads = jarra.getString("ads");
                    jarra.remove("ads");
                    jsonArrayN = new JSONArray(ads);

                    if (jsonArrayN.length() > 0) {
                        JSONObject j_ads = jsonArrayN.getJSONObject(0);
                        adsimage = j_ads.getString("small_image");
                    }
                    jarra.put("small_image", adsimage);
                    jsonArray = jarra.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                req_data.put("ads_data", jsonArray);

                TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GPSTRACKING, req_data, new TLHTTPCallback() {
                    @Override
                    public void processFinish(String response) {
                        Log.e("Track Responce is:", response);
                        try { // response from the httpRequest
                            JSONObject jObj = new JSONObject(response);
                            // send_index follows the server's max_id; an unparseable reply leaves
                            // it unchanged, so the same points are sent again next time.
                            send_index = jObj.getInt("max_id");
                            // Status "2" for this same track clears the id and status, which stops
                            // all further uploads for the session.
                            if(jObj.getString("status").equalsIgnoreCase("2") && jObj.getString("track_id").equalsIgnoreCase(track_id))
                            {
                                track_id = "";
                                track_status = "0";
                            }

                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void processFailed(int code, String error) {
                        Log.e("Track Response Failed",Integer.toString(code)+" - "+error);
                    }
                });



                requestHttp.execute();
            }
        }

    }

    /**
     * Closes the server track only if one is still open, sending its id and stop time.
     */
    public void stopTrackToServer() {
        if (track_enabled) {
            Log.e("Stop Tracking", "sss");
            if(!track_id.isEmpty()) {
                HashMap<String, String> req_data = new HashMap<String, String>();
                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                req_data.put("track_id", track_id);
                req_data.put("device_id", android_id);
                req_data.put("stop_time", stop_time);
                req_data.put("reg_id", reg_id);
                TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GPSTRACKINGSTOP, req_data, new TLHTTPCallback() {
                    @Override
                    public void processFinish(String response) {
                        Log.e("Stop Responce is:", response);
                        try { // response from the httpRequest
                            JSONObject jObj = new JSONObject(response);
                            // Status "1" for the matching track clears the id, so a later call
                            // sends nothing.
                            if(jObj.getString("status").equalsIgnoreCase("1") && jObj.getString("track_id").equalsIgnoreCase(track_id))
                            {
                                track_id = "";
                                track_status = "0";
                            }

                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void processFailed(int code, String error) {
                        Log.e("Track Response Failed", Integer.toString(code) + " - " + error);
                    }
                });


                requestHttp.execute();
            }
        }

    }

    /**
     * Scans the whole table and keeps the MET of the last row whose speed is at or below
     * speed_mile. With rows 0→2, 3→4 and 6→8 and speed 5.1, it returns 4; a speed below every row
     * returns 0, and an empty table falls back to met_value.
     */
    public double getApplicableMET(float speed_mile) {
        int msize = metvalues.size();
        if (msize == 0) {
            if (met_value.isEmpty())
                return 0;
            return Double.parseDouble(met_value);
        }

        String applicable = "0";
        for (int i = 0; i < msize; i++) {
            TLMETList ml = metvalues.get(i);
            float mspeed = Float.parseFloat(ml.speed);
            if (speed_mile >= mspeed) {
                applicable = ml.met_val;
            }
        }


        return  Double.parseDouble(applicable);
    }


}
