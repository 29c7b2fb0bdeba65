/*
 * When the broadcast arrives and an active network exists, this receiver starts MyService and asks
 * that service's static xmpp object, if already created, to connect. The ConnectivityManager is
 * kept in a static field so that isNetworkConnected can be called without arguments.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class InternetServiceReceiver extends BroadcastReceiver {

    private static final String TAG = "InternetServiceReceiver";
    public static ConnectivityManager cm;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("InternetServiceReceiver", "onReceive");
        // cm must be assigned before isNetworkConnected runs, because that static method reads it.
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(isNetworkConnected()) {
            context.startService(new Intent(context.getApplicationContext(), MyService.class));
            // startService is asynchronous, so xmpp may still be null here on the first start.
            if(MyService.xmpp !=null) {
                MyService.xmpp.connect("Internet Available");
            }
            Log.e("Network Available ", "Flag No 1");
        }


    }

    /**
     * Only tests that an active network exists, not that it reaches the internet.
     */
    public static boolean isNetworkConnected() {
        return cm.getActiveNetworkInfo() != null;
    }
}
