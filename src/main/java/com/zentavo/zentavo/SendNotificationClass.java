package com.zentavo.zentavo;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import appconfig.API;

import com.zentavo.zentavo.helper.DBHelper;
import com.zentavo.zentavo.helper.DBTableChats;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a single combined chat notification from unread incoming messages. It runs off the main
 * thread, which is why it can download the sender's image directly.
 */
class SendNotificationClass extends AsyncTask<String, String, Void>
{

    Context mContext;
    String message;

    public SendNotificationClass(Context context)
    {
        this.mContext = context;
    }



    @Override
    protected Void doInBackground(String... params)
    {
        String filter="";
        // When the app is in front, a tone plays instead of the system sound. Messages from the
        // user whose chat is open are excluded, since that screen already shows them.
        if(isInFront())
        {
            playAlertTone();
            if(!ChatActivity.chat_user_id.isEmpty())
            {
                // chat_user_id is joined into the SQL unquoted, so it has to be numeric.
                filter=" AND msg_from != "+ChatActivity.chat_user_id;
            }
        }

        DBHelper db=new DBHelper(mContext);
        final ArrayList<DBTableChats> chatlist = db.selectChats("SELECT * FROM chat WHERE direction = 'in' AND (status='P' OR status='D') "+filter+" ORDER BY msg_timestamp DESC");
        if(chatlist.size()>0)
        {
            // A fixed id and tag mean each call replaces the previous notification instead of
            // stacking new ones.
            final int NOTIFICATION_ID = 1005;
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();

            NotificationManager nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(mContext);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            if (!isInFront())
            {
                builder.setSound(defaultSoundUri);
            }
            builder.setAutoCancel(true);

            inboxStyle.setBigContentTitle(mContext.getResources().getString(R.string.app_name));
            ArrayList<Integer> users=new ArrayList<>();
            for(int i=0;i<chatlist.size();i++)
            {
                inboxStyle.addLine(chatlist.get(i).name + ": " + chatlist.get(i).msg);
                if(!in_array(users,chatlist.get(i).msg_from))
                {
                    users.add(chatlist.get(i).msg_from);
                }
            }
            // Example: 3 messages from 2 senders gives "3 messages from 2 chats". The summary is
            // set only when there is more than one message.
            final String summarytext=chatlist.size()+" messages from "+users.size()+" chat"+((users.size()>1)?"s":"");
            if(chatlist.size()>1)
            {
                inboxStyle.setSummaryText(summarytext);
            }


            Intent intent = new Intent(mContext, DashboardActivity.class);

            final Bundle b = new Bundle();
            b.putString("ntype", "chat");


            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
            builder.setLargeIcon(bitmap);
            // With several senders, tapping opens the home screen. With one sender, it opens that
            // chat, using the newest message's sender details.
            if(users.size()>1)
            {
                builder.setContentTitle("Medora");
                b.putString("action_type", "home");
                builder.setContentText(summarytext);
            }
            else
            {
                builder.setContentTitle(chatlist.get(0).name);
                builder.setContentText(chatlist.get(0).msg);
                b.putString("action_type", "chat");
                b.putInt("chat_user_id", chatlist.get(0).msg_from);
                b.putString("chat_user_type", chatlist.get(0).from_type);
                b.putString("chat_user_xmpp", chatlist.get(0).xmpp_user);
                b.putString("chat_user_name", chatlist.get(0).name);

                try
                {
                    String serverURL=API.URL_GET_IMAGE+"&id="+chatlist.get(0).msg_from+"&type="+chatlist.get(0).from_type+"&action=get_image";
                    Log.e("Image URL", serverURL);
                    URL url = new URL(API.URL_GET_IMAGE+"&id="+chatlist.get(0).msg_from+"&type="+chatlist.get(0).from_type+"&action=get_image");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // If the image cannot be decoded, decodeStream returns null, which would
                    // replace the launcher icon.
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    builder.setLargeIcon(myBitmap);
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

            }

            intent.putExtra("data", b);
            builder.setStyle(inboxStyle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent, so a tap
            // always opens the latest target.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);
            nManager.notify(mContext.getResources().getString(R.string.app_name), NOTIFICATION_ID, builder.build());

        }

        return null;
    }


    public boolean isInFront()
    {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the first, topmost task is examined. getRunningTasks may return only the caller's
        // own tasks on newer platforms, or none; an empty list means the app is not in front.
        List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(Integer.MAX_VALUE);
        boolean isActivityFound = false;

        if (!services.isEmpty() && services.get(0).topActivity.getPackageName().toString().equalsIgnoreCase(mContext.getPackageName().toString()))
        {
            isActivityFound = true;
        }
        Log.e("Current Activity",mContext.getPackageName().toString());
        if(isActivityFound)
        {
            Log.e("App Status","Foreground");
        }
        else
        {
            Log.e("App Status","Background");
        }

        return isActivityFound;
    }

    public void playAlertTone()
    {

        Thread t = new Thread() {
            public void run()
            {
                // Plays the tone twice, waiting each play's duration plus 100 ms so the two plays
                // do not overlap. Each player is released after it plays.
                for (int countBeep = 0; countBeep < 2; countBeep++)
                {
                    MediaPlayer player = MediaPlayer.create(mContext, R.raw.notify);
                    player.setVolume(1,1);

                    player.start();
                    try
                    {
                        Thread.sleep(player.getDuration()+100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    player.release();
                }
            }
        };
        t.start();

    }

    /**
     * Linear membership check. val is compared with == against an unboxed Integer.
     */
    public boolean in_array(ArrayList<Integer> data,int val)
    {
        boolean flag=false;
        for(int i=0;i<data.size();i++)
        {
            if(val==data.get(i))
            {
                flag=true;
                break;
            }
        }
        return flag;
    }
}
