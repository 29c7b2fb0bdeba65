/*
 * Wraps a MyService to run three notification jobs: starting a SendNotificationClass task,
 * checking whether this app's package owns the front task, and playing the bundled notify sound on
 * a background thread so the caller does not wait.
 */
package com.zentavo.zentavo;

import android.app.ActivityManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.List;

public class NotificationHandler {

MyService mContext;

    public NotificationHandler(MyService context){
        mContext = context;
    }

    public void sendNotification(){
            SendNotificationClass sn = new SendNotificationClass(mContext);
            sn.execute();
    }



    /**
     * Returns true only when the top activity's package name matches the service's package,
     * ignoring case, and logs the result either way.
     */
    public boolean isInFront(){

        boolean isActivityFound = false;

        ActivityManager am = (ActivityManager) mContext.getSystemService(mContext.ACTIVITY_SERVICE);
        // Index 0 is treated as the task in front; an empty list means the app is not in front.
        List<ActivityManager.RunningTaskInfo> services = am.getRunningTasks(Integer.MAX_VALUE);


        if (!services.isEmpty() && services.get(0).topActivity.getPackageName().toString().equalsIgnoreCase(mContext.getPackageName().toString())) {
            isActivityFound = true;
        }

        Log.e("Current Activity",mContext.getPackageName().toString());

        if (isActivityFound) {
            Log.e("App Status","Foreground");
            return true;
        }else{
            Log.e("App Status","Background");
            return false;
        }
    }


    public void playAlertTone(){


        Thread t = new Thread() {


            public void run() {

                int countBeep = 1;
                // countBeep starts at 1 and is raised to 2 inside the body, so the loop plays the
                // sound exactly once.
                while (countBeep < 2) {
                    MediaPlayer player = MediaPlayer.create(mContext, R.raw.notify);
                    player.setVolume(1.0f, 1.0f);
                    player.start();
                    countBeep++;
                    try {
                        // wait for the duration of the sound
                        Thread.sleep(player.getDuration() + 100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    player.release();
                }
            }
        };

        t.start();


    }

}
