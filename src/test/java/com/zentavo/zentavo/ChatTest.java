/*
 * Runs A's side of a chat inside the app: MyService's static xmpp connection must authenticate
 * before each test goes on. B's side runs in the test, which creates B's chat account on a
 * separate Smack connection and queues each JSON body B receives. B's stored messages go in
 * through the server's HTTP chat actions, and the server's store is read under its own lock to
 * check statuses. Each test then drives a real screen and waits for the app, B's queue or the
 * store to reach an expected state. Teardown closes the chat activity, B's connection and the
 * service in that order.
 */
package com.zentavo.zentavo;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.InetAddress;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import appconfig.APP;
import com.zentavo.zentavo.helper.DBHelper;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat between A, signed in in the app (MyService's connection), and the ally B, whom the test
 * drives through the server's HTTP endpoints and its own XMPP connection.
 */
public class ChatTest extends AppTest {
    /**
     * a and b are the users' records, and bProfile holds B's chat account name and password.
     */
    JsonObject a, b, bProfile;
    ServiceController<MyService> service;
    ActivityController<ChatActivity> chat;
    XMPPTCPConnection peer;
    /**
     * Filled by Smack's listener thread and drained by the test thread, so it needs a thread-safe
     * queue.
     */
    final BlockingQueue<JSONObject> notices = new LinkedBlockingQueue<JSONObject>();

    @Before
    public void twoAllies() throws Exception {
        // Every access to server.store in these tests holds its monitor, so these writes don't
        // interleave with any other holder of the lock.
        synchronized (server.store) {
            // The nanoTime suffix gives each run its own address, so repeated runs never collide
            // on an existing user.
            b = server.store.addUser("Bea Ally", "bea" + System.nanoTime() + "@example.com", "secret");
            server.store.newSession(b);
            bProfile = server.store.profile(b);
        }
        a = signIn();
        JsonObject pair = new JsonObject();
        pair.addProperty("user_id", Store.str(a, "id"));
        pair.addProperty("ally_id", Store.str(b, "id"));
        // The pairing is written straight into the allies table, so A's contact list has exactly
        // one entry, B.
        pair.addProperty("status", "A");
        synchronized (server.store) {
            server.store.table("allies").add(pair);
        }
        // The app is in front (the notification code asks), and its tone has a player.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), DashboardActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
        // ShadowMediaPlayer needs media info for any data source it is given. This provider
        // answers every source with zero duration and zero preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(0, 0));

        service = Robolectric.buildService(MyService.class).create();
        // Tests send to A and expect A's replies, so A's connection must be authenticated before B
        // connects.
        waitFor(() -> MyService.xmpp.connection != null && MyService.xmpp.connection.isAuthenticated());
        peer = peerConnect();
    }

    @After
    public void stop() {
        if (chat != null) {
            chat.destroy();
        }
        if (peer != null) {
            peer.disconnect();
        }
        if (service != null) {
            service.destroy();
        }
        // The xmpp field is static and outlives the service.
        MyService.xmpp = null; // no later test of this JVM reaches the closed connection
    }

    /** B's own chat connection, creating its account; the notices it gets go to the queue. */
    XMPPTCPConnection peerConnect() throws Exception {
        // Uses the same host, port and domain as the app, with TLS off.
        XMPPTCPConnection con = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(APP.DOMAIN).setHostAddress(InetAddress.getByName(MyXMPP.HOST)).setPort(MyXMPP.PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        // Accepts subscription requests automatically, so A's presence and roster requests reach B
        // without a prompt.
        Roster.getInstanceFor(con).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        ChatManager.getInstanceFor(con).addIncomingListener((from, message, chat) -> {
            try {
                // Each body must be JSON: one that is not makes the listener throw, and nothing is
                // queued for it.
                notices.add(new JSONObject(message.getBody()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        con.setReplyTimeout(5000);
        con.connect();
        AccountManager am = AccountManager.getInstance(con);
        // Smack refuses account registration over an unencrypted connection unless this is
        // allowed.
        am.sensitiveOperationOverInsecureConnection(true);
        // The account must exist before login. Because B is a fresh user in each test, its chat
        // user name is new each time.
        am.createAccount(Localpart.from(Store.str(bProfile, "xmpp_user")), Store.str(bProfile, "xmpp_password"));
        con.login(Store.str(bProfile, "xmpp_user"), Store.str(bProfile, "xmpp_password"));
        return con;
    }

    /** B tells A over XMPP, as the app does. */
    void peerSend(String json) throws Exception {
        // Addresses A's bare JID, built from A's chat user name and the app's domain.
        String to = Store.str(server.store.profile(a), "xmpp_user") + "@" + APP.DOMAIN;
        ChatManager.getInstanceFor(peer).chatWith(JidCreate.entityBareFrom(to)).send(json);
    }

    /**
     * Returns the server's stored chat row whose id is pk, or null if there is none.
     */
    JsonObject serverMessage(String pk) {
        synchronized (server.store) {
            for (JsonObject m : server.store.table("chats")) {
                if (Store.str(m, "id").equals(pk)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The next notice of this type B got, within 10 s (others are passed over). */
    JSONObject notice(String type) throws Exception {
        // Polls up to 1000 times for 10 ms each, so about 10 s when the queue stays empty. Notices
        // of other types are taken off the queue and dropped, not put back.
        for (int i = 0; i < 1000; i++) {
            JSONObject n = notices.poll(10, TimeUnit.MILLISECONDS);
            // Gives waitFor a turn with a condition already met, once per poll.
            waitFor(() -> true);
            if (n != null && n.getString("type").equals(type)) {
                return n;
            }
        }
        throw new AssertionError("no " + type + " notice");
    }

    /** B's message to A, stored by the server as B's app would send it; its server id. */
    String peerMessage(String msg) throws Exception {
        // Posts as B (B's reg_id) with A as user_id, which makes A the recipient. The server's
        // pk_chat_id for the new row is returned.
        return post("chat?action=sync_message", "device_type", "A", "reg_id", Store.str(b, "reg_id"), "user_type", "P",
                "user_id", Store.str(a, "id"), "msg", msg, "id", "1").get("pk_chat_id").getAsString();
    }

    /** A's conversation with B, opened from the contact list as a user does. */
    ChatActivity openChat() {
        ChatUsers users = Robolectric.buildActivity(ChatUsers.class).setup().get();
        // itemiList is static and filled by the screen's load, so the data is waited for before
        // the laid-out row.
        waitFor(() -> ChatUsers.itemiList.size() == 1);
        RecyclerView list = users.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        // performClick returns true only when a click listener ran, so the assertion also checks
        // that the row takes taps.
        assertTrue(list.getChildAt(0).performClick());
        // Kept in the field so that stop() destroys it.
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(users).getNextStartedActivity()).setup();
        return chat.get();
    }

    String subtitle(ChatActivity c) {
        // Concatenating with "" turns a null subtitle into "null", so callers can compare it with
        // equals without a null check.
        return "" + c.getSupportActionBar().getSubtitle();
    }

    /** The ally is listed, with the count of the messages A has not read. */
    @Test
    public void contactsListTheAllyWithUnread() throws Exception {
        peerMessage("Hello A");
        ChatUsers users = Robolectric.buildActivity(ChatUsers.class).setup().get();
        RecyclerView list = users.findViewById(R.id.recycler_view);
        // One message stored through peerMessage gives an unread count of 1.
        waitFor(() -> list.getChildCount() == 1 && ChatUsers.itemiList.get(0).msg_count == 1);
        View row = list.getChildAt(0);
        assertEquals("Bea Ally", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.badge_count)).getText().toString());
        assertEquals("Friends/Allies", ((TextView) row.findViewById(R.id.txtUserType)).getText().toString());
    }

    /** Opening the conversation shows B's message, tells B it was seen, and B is Online. */
    @Test
    public void openingTheConversationSendsSeen() throws Exception {
        String pk = peerMessage("Are you there?");
        peerSend("{\"type\":\"message\"}");
        // The XMPP notice makes A's app fetch the message into its local database. One unread row
        // there means the fetch is done before the screen opens.
        waitFor(() -> new DBHelper(RuntimeEnvironment.getApplication()).getUnreadCountAll() == 1);
        ChatActivity c = openChat();
        assertEquals("Are you there?", ChatActivity.chatlist.get(0).msg);
        JSONObject seen = notice("seen");
        assertEquals(pk, seen.getString("pk_chat_id"));
        assertEquals(Store.str(a, "id"), seen.getString("from_user_id"));
        // The server marks the row "S" once A's app reports it seen.
        waitFor(() -> Store.str(serverMessage(pk), "status").equals("S"));
        waitFor(() -> subtitle(c).equals("Online"));
    }

    /** A's message reaches the server for B, B is told to fetch it, and B's "seen" comes back. */
    @Test
    public void sentMessageReachesTheAllyAndSeenComesBack() throws Exception {
        ChatActivity c = openChat();
        // The surrounding spaces are typed on purpose: the server row checked below holds the
        // trimmed text.
        type(c, R.id.txtMessage, "  Lunch at noon?  ");
        assertTrue(((ViewGroup) c.findViewById(R.id.msgCon)).getChildAt(1).performClick()); // Send
        notice("message");
        // Fetches as B over all users with min_id and max_id at 0, and takes the first row
        // returned, which here is A's only message.
        JsonObject got = post("chat?action=get_chat_message", "device_type", "A", "reg_id", Store.str(b, "reg_id"),
                "user_id", "0", "max_id", "0", "min_id", "0", "all_user", "1", "msg", "").getAsJsonArray("data")
                .get(0).getAsJsonObject();
        assertEquals("Lunch at noon?", Store.str(got, "msg"));
        assertEquals(Store.str(a, "id"), Store.str(got, "msg_from"));
        // A's local copy shows "P" until B's seen arrives.
        waitFor(() -> ChatActivity.chatlist.get(0).status.equals("P"));
        String pk = Store.str(got, "id");
        // The server is updated first, then the XMPP notice tells A's app to move its row from "P"
        // to "S".
        post("chat?action=update_seen", "device_type", "A", "reg_id", Store.str(b, "reg_id"), "pk_chat_id", pk,
                "from_user_id", Store.str(a, "id"));
        peerSend("{\"type\":\"seen\",\"pk_chat_id\":\"" + pk + "\",\"from_user_id\":\"" + Store.str(b, "id") + "\"}");
        waitFor(() -> ChatActivity.chatlist.get(0).status.equals("S"));
    }

    /** Typing to B, who is Online, tells B; B's typing shows in A's subtitle. */
    @Test
    public void typingReachesBothWays() throws Exception {
        ChatActivity c = openChat();
        // Waiting for Online first makes sure the app knows B is present before it sends typing
        // notices.
        waitFor(() -> subtitle(c).equals("Online"));
        type(c, R.id.txtMessage, "H");
        // A single typed character starts a typing notice. It names A by A's chat user name.
        JSONObject typing = notice("starttyping");
        assertEquals(Store.str(server.store.profile(a), "xmpp_user"), typing.getString("from_user_xmpp"));
        // Clearing the field sends the matching stoptyping.
        type(c, R.id.txtMessage, "");
        notice("stoptyping");
        peerSend("{\"type\":\"starttyping\"}");
        waitFor(() -> subtitle(c).equals("typing..."));
        peerSend("{\"type\":\"stoptyping\"}");
        waitFor(() -> subtitle(c).equals("Online"));
    }

    /**
     * B's XMPP notice makes A fetch the message; the notification's tap opens the
     * conversation with B.
     */
    @Test
    public void noticeFetchesTheMessageAndItsNotificationOpensTheChat() throws Exception {
        // The picture row is stored before the message, so that A's notification can use it as the
        // large icon.
        JsonObject pic = new JsonObject(); // B's picture, as its upload keeps it
        pic.addProperty("user_id", Store.str(b, "id"));
        pic.addProperty("data", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        synchronized (server.store) {
            server.store.table("profile_pics").add(pic);
        }
        peerMessage("See you at 6");
        peerSend("{\"type\":\"message\"}");
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Bea Ally", shadowOf(n).getContentTitle().toString());
        assertEquals("See you at 6", shadowOf(n).getContentText().toString());
        assertEquals(1, n.getLargeIcon().getBitmap().getWidth()); // B's picture
        // Robolectric keeps the intent inside the pending intent. Building the dashboard from it
        // stands in for the user's tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, tap).setup().get();
        Intent open = nextStarted(d);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // The extra is read as an int, so B's string id is parsed before comparing.
        assertEquals(Integer.parseInt(Store.str(b, "id")), open.getIntExtra("chat_user_id", 0));
        assertEquals(Store.str(bProfile, "xmpp_user"), open.getStringExtra("chat_user_xmpp"));
    }

    /** When the network returns, the receiver brings the chat connection back. */
    @Test
    public void networkReturnReconnects() {
        MyService.xmpp.connection.disconnect();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The connection field is read again on each check, so the test passes whether the
        // receiver reuses the old connection or replaces it.
        waitFor(() -> MyService.xmpp.connection.isAuthenticated());
    }
}
