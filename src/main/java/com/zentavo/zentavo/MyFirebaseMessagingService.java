/*
 * Handles each incoming FCM message. First it asks the server for the unread notification count,
 * which updates the stored count and the launcher badge and sends an NCOUNT broadcast. A data
 * payload is copied into a Bundle. If this app's task is on top, two beeps play. Otherwise a
 * notification is posted whose ID comes from "notId" and which opens DashboardActivity with the
 * bundle. Either way, the "message" field is then broadcast within the package under
 * "my_unique_list". A notification payload is only logged.
 */
package com.zentavo.zentavo;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import appconfig.API;
import appconfig.APP;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Runs for every message, even one without data; its result arrives later through the HTTP
        // callback.
        getNotificationCount();

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Copying the map into a Bundle lets the whole payload travel as the single "data"
            // extra to DashboardActivity.
            Bundle bundle = new Bundle();

            //Iterate the Map
            Map<String, String> map = remoteMessage.getData();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }


            // The payload is expected to carry "notId" as an integer string, plus "title" and
            // "message".
            sendNotification(bundle);

           // Sent whether or not the app is in front. setPackage in updateMyActivity limits
           // delivery to this app's receivers.
           updateMyActivity(this, bundle.getString("message"));

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotificationFCM(String messageBody) {
        // CLEAR_TOP closes any activities above an existing DashboardActivity. FLAG_ONE_SHOT lets
        // the PendingIntent fire only once.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each call replace the previous notification posted with ID 0.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


    /**
     * The beeps run on a new thread, so sleeping between them does not block message handling.
     */
    public void playAlertTone()
    {

        /*
         * Beep twice when a message arrives while the app is in the foreground.
         */
        final Thread  t = new Thread() {
            @Override
            public void run() {
                int countBeep = 0;
                while (countBeep < 2) {
                    // A new MediaPlayer is created on each pass and released after it plays.
                    final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.beep_25);
                    mp.setVolume(1.0f, 1.0f);
                    mp.start();
                    ++countBeep;
                    try {
                        // The wait is the clip length plus 100 ms, so each beep finishes before
                        // release. For example, a 400 ms clip gives 500 ms per pass, about 1 s for
                        // both.
                        Thread.sleep(mp.getDuration() + 100);
                    }
                    catch (InterruptedException e) {

                        // An interrupt is only printed; the player is still released and the loop
                        // still finishes its two passes.
                        e.printStackTrace();
                    }
                    mp.release();

                }
            }
        };
        t.start();


    }

    private void sendNotification(Bundle data) {
        // In front, only the tone plays and no notification is posted.
        if(isInFront()){

            playAlertTone();

        } else {

            Intent intent = new Intent(this, DashboardActivity.class);
            intent.putExtra("data",data);

            // notId serves as both the request code and the notification ID, with
            // FLAG_UPDATE_CURRENT. Different notIds give separate notifications, each keeping its
            // own bundle. A repeated notId, such as "7" sent twice, replaces the earlier
            // notification and updates its extras to the later message.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(data.getString("notId")) /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle(data.getString("title"))
                    .setContentText(data.getString("message"))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message")))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(Integer.parseInt(data.getString("notId")) /* ID of notification */, notificationBuilder.build());
        }
    }


    /**
     * Reports foreground when the top activity of the first running task belongs to this package,
     * compared case-insensitively.
     */
    public boolean isInFront(){
        boolean activityFlag = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // An empty task list is treated as background.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        // getRunningTasks lists the most recently active task first, so index 0 is the task in
        // front.
        if(!taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().toString().equalsIgnoreCase(
                getPackageName().toString())){

            activityFlag =  true;
        }
        Log.e("Current Activity",getPackageName().toString());

        if(activityFlag) {
            Log.e("App Status","Foreground");
            return true;
        } else {
            Log.e("App Status","Background");
            return false;
        }
    }


    /**
     * If the payload had no "message" key, the extra is null.
     */
    private void updateMyActivity(Context context, String message) {

            Log.d(TAG, "Broadcasting: " + message);
            Intent intent = new Intent("my_unique_list");
            intent.setPackage(context.getPackageName());
            // add data
            intent.putExtra("message", message);
            context.sendBroadcast(intent);

    }

    /**
     * When no "reg_id" is stored, the badge is cleared to 0 and NCOUNT is broadcast at once.
     * Otherwise the count is fetched from the server using the device ID and the stored reg_id.
     */
    private void getNotificationCount(){

        PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences pref = this.getSharedPreferences(APP.PREF_NAME, Context.MODE_PRIVATE);
        // Declared final so the HTTP callback can write the fetched count.
        final SharedPreferences.Editor editor = pref.edit();
        // The "" default makes a missing reg_id take the same path as an empty one.
        if (pref.getString("reg_id", "").isEmpty()) {
            ShortcutBadger.applyCount(getApplicationContext(), 0);
            Intent intent_broad = new Intent("com.zentavo.zentavo.NCOUNT");
            sendBroadcast(intent_broad);
        }else {

            String device_id = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            HashMap<String, String> req_data = new HashMap<>();
            req_data.put("device_id", device_id);
            req_data.put("device_type", "A");
            req_data.put("reg_id", pref.getString("reg_id", ""));

            TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_NOTIFICATION_COUNT, req_data, new TLHTTPCallback() {
                @Override
                public void processFinish(String output) {
                    Log.e("Notification Count", output);
                    try {
                        JSONObject jObj = new JSONObject(output);
                        // The count is stored as received, then parsed for the badge; for example
                        // {"count":"3"} stores "3" and sets the badge to 3.
                        editor.putString("noti_count", jObj.getString("count"));
                        editor.commit();
                        int badgeCount = Integer.parseInt(jObj.getString("count"));
                        ShortcutBadger.applyCount(getApplicationContext(), badgeCount);
                        // The broadcast carries no extras; the new value is only in preferences
                        // under "noti_count".
                        Intent intent_broad = new Intent("com.zentavo.zentavo.NCOUNT");
                        sendBroadcast(intent_broad);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void processFailed(int responseCode, String resMessage) {

                }
            });

            requestHttp.execute();


        }
    }
}
