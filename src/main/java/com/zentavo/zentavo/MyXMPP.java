package com.zentavo.zentavo;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import appconfig.APP;

import com.zentavo.zentavo.helper.DBHelper;
import com.zentavo.zentavo.helper.DBTableChats;
import com.zentavo.zentavo.helper.SyncManager;
import com.zentavo.zentavo.helper.UserAdapter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqlast.LastActivityManager;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

import toplogic.TLStorage;

/**
 * The chat connection (Smack), held by MyService. Messages themselves go over HTTP (SyncManager);
 * XMPP carries what must reach a peer at once, as a JSON body: type "message" (fetch the new
 * messages), "seen" (the peer has read up to pk_chat_id) and "starttyping"/"stoptyping". It also
 * keeps the peers' presence for the open chat's subtitle.
 * The server is APP.DOMAIN, reached at the system properties zentavo.xmpp_host / zentavo.xmpp_port
 * when set (runs and tests: the loopback server of .ci/xmpp.sh). The account is storage xmpp_user
 * with xmpp_password, both from the login answer; on its first connect it does not exist yet and
 * is created by in-band registration.
 */
public class MyXMPP {

    static final String HOST = System.getProperty("zentavo.xmpp_host", APP.DOMAIN);
    static final int PORT = Integer.parseInt(System.getProperty("zentavo.xmpp_port", "5222"));

    MyService context;
    SyncManager sync;
    TLStorage sto;
    XMPPTCPConnection connection;
    Roster roster;
    boolean connecting = false;
    // "Online" or the last-seen text of each peer whose presence came, by XMPP user.
    Map<String, String> lastSeen = new ConcurrentHashMap<String, String>();
    Handler main = new Handler(Looper.getMainLooper());

    public MyXMPP(MyService context, SyncManager sync) {
        this.context = context;
        this.sync = sync;
        sto = new TLStorage(context);
    }

    /**
     * Logs in off the main thread unless it is logged in as the stored user already, then sends
     * what was written while offline and fetches what came meanwhile.
     */
    public synchronized void connect(final String caller) {
        final String user = sto.getValueString("xmpp_user");
        if (connecting || connection != null && connection.isAuthenticated()
                && connection.getUser().getLocalpart().toString().equals(user)) {
            return;
        }
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    login(user, sto.getValueString("xmpp_password"));
                    sync.syncMultiMessage();
                    sync.getServerMessages();
                } catch (Exception e) {
                    Log.e("MyXMPP", caller + ": " + e);
                }
                connecting = false;
            }
        }).start();
    }

    void login(String user, String password) throws Exception {
        if (connection != null) {
            connection.disconnect();
        }
        lastSeen.clear();
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(APP.DOMAIN)
                .setHostAddress(InetAddress.getByName(HOST))
                .setPort(PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
                .build();
        XMPPTCPConnection con = new XMPPTCPConnection(config);
        roster = Roster.getInstanceFor(con);
        // Peers subscribe to each other's presence when they open a chat, without asking.
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        roster.addRosterListener(new RosterListener() {
            @Override
            public void entriesAdded(Collection<Jid> addresses) {
            }

            @Override
            public void entriesUpdated(Collection<Jid> addresses) {
            }

            @Override
            public void entriesDeleted(Collection<Jid> addresses) {
            }

            @Override
            public void presenceChanged(Presence presence) {
                String user = presence.getFrom().getLocalpartOrNull().toString();
                if (presence.isAvailable()) {
                    lastSeen.put(user, "Online");
                } else if ("Online".equals(lastSeen.get(user))) {
                    lastSeen.put(user, UserAdapter.getLastSeen(System.currentTimeMillis() / 1000));
                }
                showStatus(user, status(user));
            }
        });
        ChatManager.getInstanceFor(con).addIncomingListener(new IncomingChatMessageListener() {
            @Override
            public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
                received(from.getLocalpart().toString(), message.getBody());
            }
        });
        connection = con;
        con.connect();
        try {
            con.login(user, password);
        } catch (SASLErrorException e) {
            // No such account yet: its first connect creates it.
            AccountManager am = AccountManager.getInstance(con);
            am.sensitiveOperationOverInsecureConnection(true);
            am.createAccount(Localpart.from(user), password);
            con.login(user, password);
        }
    }

    void received(String user, String body) {
        try {
            JSONObject jObj = new JSONObject(body);
            String type = jObj.getString("type");
            if (type.equals("message")) {
                sync.getServerMessages();
            } else if (type.equals("seen")) {
                seen(jObj.getString("pk_chat_id"), jObj.getString("from_user_id"));
            } else if (type.equals("starttyping")) {
                showStatus(user, "typing...");
            } else if (type.equals("stoptyping")) {
                showStatus(user, status(user));
            }
        } catch (JSONException e) {
            Log.e("MyXMPP", "from " + user + ": " + body);
        }
    }

    /**
     * The peer user_id has read our messages up to pk_chat_id: they turn S here and in the open
     * chat.
     */
    void seen(String pk_chat_id, final String user_id) {
        String where = "direction='out' AND pk_chat_id > 0 AND pk_chat_id <= ? AND msg_to = ?";
        String[] args = {pk_chat_id, user_id};
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        final ArrayList<Long> ids = new ArrayList<Long>();
        Cursor c = db.query("chat", new String[]{"id"}, where, args, null, null, null);
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
        }
        c.close();
        ContentValues cv = new ContentValues();
        cv.put("status", "S");
        db.update("chat", cv, where, args);
        db.close();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ChatActivity.chat_user_id.equals(user_id)) {
                    for (DBTableChats ch : ChatActivity.chatlist) {
                        if (ids.contains(ch.id)) {
                            ch.status = "S";
                        }
                    }
                    ChatActivity.chatAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    EntityBareJid jid(String user) {
        return JidCreate.entityBareFromOrThrowUnchecked(user + "@" + APP.DOMAIN);
    }

    String status(String user) {
        String s = lastSeen.get(user);
        return s == null ? "" : s;
    }

    /**
     * The open chat's subtitle follows its peer only.
     */
    void showStatus(String user, final String status) {
        if (user.equals(ChatActivity.chat_user_xmpp)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(new Intent(APP.BROADCAST_PRESENCE).putExtra("status", status));
                }
            });
        }
    }

    void send(String user, String body) {
        try {
            ChatManager.getInstanceFor(connection).chatWith(jid(user)).send(body);
        } catch (Exception e) {
            Log.e("MyXMPP", "to " + user + ": " + e);
        }
    }

    public void getServerMessages() {
        sync.getServerMessages();
    }

    /**
     * Sends the message over HTTP; the peer is told once the server holds it, that is once
     * SyncManager has given the row its server id.
     */
    public void syncSingleMessage(final DBTableChats ch) {
        sync.syncSingleMessage(ch);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 100; i++) {
                    SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
                    Cursor c = db.query("chat", new String[]{"xmpp_user"}, "id = ? AND pk_chat_id > 0",
                            new String[]{"" + ch.id}, null, null, null);
                    String user = c.moveToFirst() ? c.getString(0) : null;
                    c.close();
                    db.close();
                    if (user != null) {
                        send(user, "{\"type\":\"message\"}");
                        return;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    public void updateSeen(String pk_chat_id, String user, String from_user_id) {
        sync.updateSeen(pk_chat_id, from_user_id);
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("type", "seen");
            jObj.put("pk_chat_id", pk_chat_id);
            jObj.put("from_user_id", sto.getValueString("rgs_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(user, jObj.toString());
    }

    public void updateTyping(String user, String json) {
        send(user, json);
    }

    /**
     * "Online" while the peer is available, else when it was last seen ("" if not known). Asks for
     * the peer's presence on first use; what comes later reaches the chat by BROADCAST_PRESENCE.
     */
    public String getLastSeen(final String user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!roster.iAmSubscribedTo(jid(user))) {
                        roster.createItemAndRequestSubscription(jid(user), user, null);
                    } else if (!status(user).equals("Online")) {
                        long idle = LastActivityManager.getInstanceFor(connection).getLastActivity(jid(user)).getIdleTime();
                        if (idle > 0) {
                            lastSeen.put(user, UserAdapter.getLastSeen(System.currentTimeMillis() / 1000 - idle));
                            showStatus(user, status(user));
                        }
                    }
                } catch (Exception e) {
                    Log.e("MyXMPP", "last seen of " + user + ": " + e);
                }
            }
        }).start();
        return status(user);
    }
}
