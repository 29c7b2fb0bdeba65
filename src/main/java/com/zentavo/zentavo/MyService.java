package com.zentavo.zentavo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zentavo.zentavo.helper.SyncManager;

/**
 * Holds the chat connection. xmpp is made and connected when the service is created; screens and
 * the network receiver call xmpp.connect again, which does nothing while it is logged in.
 */
public class MyService extends Service {

    public static MyXMPP xmpp;

    @Override
    public void onCreate() {
        super.onCreate();
        xmpp = new MyXMPP(this, new SyncManager(this));
        xmpp.connect("onCreate");
    }

    @Override
    public void onDestroy() {
        // The connection goes with the service; a new service connects anew.
        if (xmpp.connection != null) {
            xmpp.connection.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
