/*
 * Runs each time Firebase issues a new instance ID token. The token is first stored in the app's
 * private preferences under "GCM_ID". It is then posted, with the device's Android ID, to the
 * server's GCM update endpoint. Finally the device is subscribed to each topic in TOPICS. The
 * server's reply is only logged, and topic subscription does not depend on it.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import appconfig.API;
import appconfig.APP;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Topics to subscribe to.
     */
    private static final String[] TOPICS = {"global"};

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.e(TAG, "Refreshed token: " + refreshedToken);

        SharedPreferences pref = this.getSharedPreferences(APP.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("GCM_ID", refreshedToken);
        // commit writes synchronously, so the token is saved before the server request is built.
        editor.commit();
        sendRegistrationToServer(refreshedToken);

        // Subscribe to topic channels
        subscribeTopics();

    }

    /**
     * Subscribes to every topic in {@link #TOPICS}.
     */
    private void subscribeTopics() {
        GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {

            // TOPICS holds only "global", so this loop makes a single subscribe call.
            FirebaseMessaging.getInstance().subscribeToTopic(topic);

        }
    }

    /**
     * Sends the new token to the app's server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // The Android ID pairs the token with this device on the server.
        String device_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        HashMap<String, String> req_data = new HashMap<>();
        Log.e("Token Update",device_id+"---"+token);
        req_data.put("device_id", device_id);
        // "A" is the fixed device_type, the same value getNotificationCount sends.
        req_data.put("device_type", "A");
        req_data.put("registration_id", token);


            // Success only logs the server output, and failure does nothing: there is no retry,
            // and the stored token stays as written.
            TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_UPDATE_GCM_REG, req_data, new TLHTTPCallback() {
                @Override
                public void processFinish(String output) {
                    Log.e("Registration Updated", output);
                }

                @Override
                public void processFailed(int responseCode, String resMessage) {

                }
            });

            requestHttp.execute();



    }
}
