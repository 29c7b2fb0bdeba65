/*
 * Covers what reaches a signed-in user from outside: push payloads routed by ntype, the
 * notification list and its unread count, and posted notifications. It also covers push token
 * refresh, the tips list and buying premium with points. Server-side changes are made directly on
 * server.store, or through post() for an ally request, and the app then reads them over its normal
 * requests. Several checks wait for TLStorage values such as noti_count or GCM_ID, which the
 * screens and services update after their server calls.
 */
package com.zentavo.zentavo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import server.Store;
import toplogic.TLStorage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push routing, notifications, push service and token, tips and premium. */
public class NotifyTest extends AppTest {

    /** A second user sends an ally request to the signed-in user, through the server. */
    private static void allyRequestTo(JsonObject to) throws Exception {
        String regId;
        // Creating the user and its session happen under the store's lock, so other code that
        // locks the same store cannot interleave with them.
        synchronized (server.store) {
            // The sender's email embeds the receiver's id, so calls for different receivers create
            // distinct senders.
            regId = server.store.newSession(server.store.addUser("Bea", "bea" + Store.str(to, "id") + "@example.com", "pw"));
        }
        post("community.php?action=allyaction", "reg_id", regId, "friend_id", Store.str(to, "id"), "action", "send");
    }

    private static TLStorage sto() {
        // Reads the same TLStorage the app uses, through the application context, so it works
        // without any activity.
        return new TLStorage(RuntimeEnvironment.getApplication());
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void dashboardOpensTheScreenAPushNames() {
        signIn();
        AccountTest.grantAll();
        // Each row holds an ntype, its extras JSON and the screen the dashboard must open for it.
        // The UECN row also checks that event_id is passed on.
        Object[][] pushes = {{"ALYR", "{}", ActivityInviteShare.class}, {"UECN", "{\"event_id\":\"3\",\"type\":\"open\"}", ActivityEventDetails.class},
                {"ASAP", "{\"self_wt\":0,\"self_wt_id\":4}", ActivityTemplateActivity.class}, {"LTRK", "{\"id\":\"9\"}", TrackViewActivity.class}};
        for (Object[] push : pushes) {
            Bundle data = new Bundle();
            data.putString("ntype", (String) push[0]);
            data.putString("extras", (String) push[1]);
            // The push is wrapped as a Bundle under "data". The notification's content intent
            // carries the same shape, as the later ntype check on its "data" bundle shows.
            Intent i = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("data", data);
            DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, i).setup().get();
            Intent next = shadowOf(d).getNextStartedActivity();
            assertEquals(((Class<?>) push[2]).getName(), next.getComponent().getClassName());
            if (push[0].equals("UECN")) {
                assertEquals("3", next.getStringExtra("event_id"));
            }
        }
    }

    @Test
    public void notificationsListWhatOthersDidAndReadingClearsTheCount() throws Exception {
        JsonObject me = signIn();
        allyRequestTo(me);
        // The count is preset to 1 so the test can see that opening the list resets it to "0".
        sto().setValueString("noti_count", "1");
        AccountTest.grantAll();
        ActivityNotification n = Robolectric.buildActivity(ActivityNotification.class).setup().get();
        RecyclerView list = (RecyclerView) n.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1 && sto().getValueString("noti_count").equals("0"));
        assertEquals("Bea wants to be your ally", text(list.getChildAt(0).findViewById(R.id.txtMessage)));
        // Every notification row addressed to this user must be marked read ("1") after the list
        // loads, not only the one shown.
        for (JsonObject row : server.store.table("notifications")) {
            if (Store.str(row, "user_id").equals(Store.str(me, "id"))) {
                assertEquals("1", Store.str(row, "read"));
            }
        }
        list.getChildAt(0).findViewById(R.id.noti_block).performClick();
        AccountTest.assertOpened(n, ActivityInviteShare.class);
    }

    @Test
    public void pushRaisesTheBadgeAndPostsANotificationThatOpensTheDashboard() throws Exception {
        JsonObject me = signIn();
        DashboardActivity d = AccountTest.dashboard();
        allyRequestTo(me);
        // The running-task list is faked with the dashboard on top, so the service treats the app
        // as in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(d, DashboardActivity.class);
        shadowOf((ActivityManager) d.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        HashMap<String, String> data = new HashMap<>();
        data.put("notId", "7");
        data.put("title", "Ally request");
        data.put("message", "Bea wants to be your ally");
        data.put("ntype", "ALYR");
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Robolectric's ShadowMediaPlayer needs media info registered for a data source before it
        // can play it. Here the beep resource gets a 10 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + d.getPackageName() + "/" + R.raw.beep_25),
                new ShadowMediaPlayer.MediaInfo(10, 0));
        push.onMessageReceived(new RemoteMessage(data)); // in front: only a beep
        // Although no notification is posted while the app is in front, the count still rises to 1
        // and the dashboard's badge shows it.
        waitFor(() -> sto().getValueString("noti_count").equals("1"));
        assertEquals("1", text(d.findViewById(R.id.badge_count)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.badge_count).getVisibility());
        NotificationManager nm = (NotificationManager) d.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        // With another app on top, the same push is posted as a notification under id 7, taken
        // from notId.
        task.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        push.onMessageReceived(new RemoteMessage(data));
        Notification posted = shadowOf(nm).getNotification(7);
        assertEquals("Ally request", shadowOf(posted).getContentTitle().toString());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ALYR", open.getBundleExtra("data").getString("ntype"));
        ((View) d.findViewById(R.id.badge_count).getParent()).performClick();
        AccountTest.assertOpened(d, ActivityNotification.class);
        assertEquals(View.GONE, d.findViewById(R.id.badge_count).getVisibility());
    }

    @Test
    public void aCountBroadcastBeforeTheMenuIsBuiltIsSkipped() {
        signIn();
        sto().setValueString("noti_count", "3");
        for (Class<? extends Activity> screen : Arrays.asList(ActivityHome.class, BiomarkerActivity.class)) {
            // Only create() runs here, so the options menu has not been built when the count
            // broadcast arrives. The test has no assertion and passes as long as handling it
            // throws nothing.
            Activity a = Robolectric.buildActivity(screen).create().get();  // no menu yet
            a.sendBroadcast(new Intent(appconfig.APP.BROADCAST_ACTION_NOTIFICATION_COUNT));
            // Idling the main looper delivers the broadcast to the receiver before the loop moves
            // on.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aPushWithNoRunningTaskPostsItsNotification() {
        // Unlike the earlier test, no task list is faked, so the service finds no running task.
        signIn();
        HashMap<String, String> data = new HashMap<>();
        data.put("notId", "8");
        data.put("title", "Ally request");
        data.put("message", "Bea wants to be your ally");
        data.put("ntype", "ALYR");
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        push.onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE);
        // Even with no running task, the push is posted under notId 8 with its title.
        assertEquals("Ally request", shadowOf(shadowOf(nm).getNotification(8)).getContentTitle().toString());
    }

    @Test
    public void newPushTokenIsKeptAndSentToTheServer() {
        JsonObject me = signIn();
        // A refreshed token is kept under GCM_ID, and the server then writes it to the user's
        // registration_id. The test waits on that server write because it lands later.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals("stand-in-push-token", sto().getValueString("GCM_ID"));
        waitFor(() -> Store.str(me, "registration_id").equals("stand-in-push-token"));
    }

    @Test
    public void tipsListTheServersTips() {
        signIn();
        ActivityTipOfDay t = Robolectric.buildActivity(ActivityTipOfDay.class).setup().get();
        RecyclerView list = (RecyclerView) t.findViewById(R.id.recycler_view);
        JsonArray tips = Store.catalogue("tips").getAsJsonArray();
        // The adapter must hold every catalogue tip, and its first row must show the first tip's
        // title.
        waitFor(() -> list.getAdapter().getItemCount() == tips.size() && list.getChildCount() > 0);
        assertEquals(Store.str(tips.get(0).getAsJsonObject(), "title"), text(list.getChildAt(0).findViewById(R.id.txtTitle)));
    }

    /**
     * Adds bare activity rows holding only user_id. Per the balance checks below, each row is
     * worth 10 points: 4 rows show "40" and 5 rows show "50".
     */
    private static void points(JsonObject u, int records) {
        synchronized (server.store) {
            for (int i = 0; i < records; i++) {
                JsonObject r = new JsonObject();
                r.addProperty("user_id", Store.str(u, "id"));
                server.store.table("activities").add(r);
            }
        }
    }

    @Test
    public void premiumIsBoughtWithPointsOnlyWhenTheBalanceCoversIt() {
        JsonObject me = signIn();
        points(me, 4);
        ActivityTulasiCurrency t = Robolectric.buildActivity(ActivityTulasiCurrency.class).setup().get();
        waitFor(() -> text(t.findViewById(R.id.txtBalanceTulasi)).equals("40"));
        // At 40 points the save button stays hidden and the no-balance message shows.
        assertEquals(View.GONE, t.findViewById(R.id.btn_save).getVisibility());
        assertEquals(View.VISIBLE, t.findViewById(R.id.txtNoTulasi).getVisibility());

        points(me, 1);
        // One more row raises the balance to 50, and reloading shows it.
        clickOn(t, "reloadContent");
        waitFor(() -> text(t.findViewById(R.id.txtBalanceTulasi)).equals("50"));
        clickOn(t, "saveData");
        // Buying at 50 empties the balance to "0" and sets featured_status to "1" both on the
        // server profile and in local storage.
        waitFor(() -> t.findViewById(R.id.activePlanLayout).getVisibility() == View.VISIBLE);
        assertEquals("0", text(t.findViewById(R.id.txtBalanceTulasi)));
        assertEquals("1", Store.str(server.store.profile(me), "featured_status"));
        assertEquals("1", sto().getValueString("featured_status"));
    }
}
