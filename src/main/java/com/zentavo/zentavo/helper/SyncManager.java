/*
 * Keeps the local chat table and the open chat screen in step with the server through form
 * requests made with TLHTTPRequest. Messages stored with pk_chat_id 0 are sent in bulk or singly,
 * and each reply sets status P and the server id on rows still in status U. getServerMessages
 * pulls new messages using a max/min id window kept in TLStorage, inserts them, then updates
 * notifications, the user list and the open chat; updateSeen sets status S. The open chat is
 * reached through static fields of ChatActivity, and an empty chat_user_id is treated as no chat
 * open.
 */
package com.zentavo.zentavo.helper;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import appconfig.API;
import appconfig.APP;

import com.google.gson.Gson;
import com.zentavo.zentavo.ChatActivity;
import com.zentavo.zentavo.ChatUsers;
import com.zentavo.zentavo.MyService;
import com.zentavo.zentavo.NotificationHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLStorage;

public class SyncManager {

    public MyService context;
    /**
     * Database helper used by the send paths and updateReceivedMessage; getServerMessages and
     * updateSeen create their own.
     */
    DBHelper db;

    /**
     * Key-value storage holding reg_id and the max_id/min_id window.
     */
    TLStorage sto;
    ArrayList<DBTableUsers> users;

    public SyncManager(MyService context) {
        this.context = context;
        db = new DBHelper(context);
        sto = new TLStorage(context);
    }

    public void syncMultiMessage() {
        // Rows with pk_chat_id 0 have no server id yet; all of them go as one Gson JSON array in
        // the data parameter.
        ArrayList<DBTableChats> chatlist = db.selectChats("SELECT * FROM chat WHERE pk_chat_id = 0");
        Gson gson = new Gson();
        String jsonArray = gson.toJson(chatlist);
        Log.e("SUNC", jsonArray);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_type", "A");
        params.put("data", jsonArray);
        params.put("reg_id", "" + sto.getValueString("reg_id"));

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SYNC_MESSAGE_MULTI, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Data", output);

                try {
                    JSONObject jsonObj = new JSONObject(output);

                    JSONArray jsonArray = jsonObj.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dt = jsonArray.getJSONObject(i);

                        int pk_chat_id = dt.getInt("pk_chat_id");
                        long id = dt.getLong("id");
                        String msg_to = dt.getString("msg_to");

                        ContentValues values = new ContentValues();
                        values.put("status", "P");
                        values.put("pk_chat_id", pk_chat_id);
                        // The update only touches rows still in status U, so a row already moved
                        // on by another path keeps its status and pk_chat_id.
                        db.update("chat", values, "id=" + id + " AND status='U'");


                        // The open chat is refreshed only when the message was sent to the user
                        // whose chat is open, compared ignoring case.
                        if (!ChatActivity.chat_user_id.isEmpty() && ChatActivity.chat_user_id.equalsIgnoreCase(msg_to)) {
                            updateMessageStatus(id, "P");
                            ChatActivity.chatAdapter.notifyDataSetChanged();
                            ChatActivity.mRecyclerView.scrollToPosition(ChatActivity.mRecyclerView.getAdapter().getItemCount() - 1);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply or missing key stops processing there; items handled
                    // before it stay updated.
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {

            }
        });
        requestHttp.execute();
    }

    /**
     * Sends one message by its local id; the reply carries that id and the server pk_chat_id and
     * is handled like one item of the bulk reply.
     */
    public void syncSingleMessage(final DBTableChats chat) {
        Log.e("Data Sync Single Req.", "before");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_type", "A");
        params.put("reg_id", "" + sto.getValueString("reg_id"));
        params.put("user_type", chat.to_type);
        params.put("user_id", "" + chat.msg_to);
        params.put("msg", chat.msg);
        params.put("id", "" + chat.id);

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SYNC_MESSAGE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {

                Log.e("Data Sync Single", output);
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    int pk_chat_id = jsonObject.getInt("pk_chat_id");
                    long id = jsonObject.getLong("id");

                    ContentValues values = new ContentValues();
                    values.put("status", "P");
                    values.put("pk_chat_id", pk_chat_id);
                    db.update("chat", values, "id=" + id + " AND status='U'");

                    // Unlike the bulk path, any open chat is refreshed, not only the recipient's.
                    if (!ChatActivity.chat_user_id.isEmpty()) {
                        updateMessageStatus(id, "P");
                        ChatActivity.chatAdapter.notifyDataSetChanged();
                        ChatActivity.mRecyclerView.scrollToPosition(ChatActivity.mRecyclerView.getAdapter().getItemCount() - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void processFailed(int responseCode, String output) {

            }
        });
        requestHttp.execute();
    }

    /**
     * Asks for messages of all users (all_user 1), passing the stored id window so the server can
     * tell what the device already holds.
     */
    public void getServerMessages() {

        final long max_id = sto.getValueLong("max_id");
        final long min_id = sto.getValueLong("min_id");
        final String user_id = sto.getValueString("reg_id");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_type", "A");
        params.put("user_id", "0");
        params.put("reg_id", user_id);
        params.put("max_id", "" + max_id);
        params.put("min_id", "" + min_id);
        params.put("all_user", "1");
        params.put("msg", "");

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_CHAT_MESSAGE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Data", output);
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    long max_id_rc, min_id_rc;
                    // The ids arrive as strings and are parsed; a non-numeric value raises
                    // NumberFormatException, not JSONException.
                    max_id_rc = Long.parseLong(jsonObject.getString("max_id"));
                    min_id_rc = Long.parseLong(jsonObject.getString("min_id"));

                    //Check old val of max and min
                    long max_id_old, min_id_old;
                    // The window is re-read from storage instead of using the captured values, so
                    // a reply is merged with whatever an earlier reply already saved.
                    max_id_old = sto.getValueLong("max_id");
                    min_id_old = sto.getValueLong("min_id");

                    //New values
                    if (max_id_rc > max_id_old) max_id_old = max_id_rc;
                    // The window only widens, and a stored min of 0 counts as unset. Example:
                    // stored 0..0 with reply min 5, max 20 gives 5..20; a later reply min 8, max
                    // 25 gives 5..25.
                    if (min_id_rc < min_id_old || min_id_old == 0) min_id_old = min_id_rc;

                    //Updating values
                    sto.setValueLong("max_id", max_id_old);
                    sto.setValueLong("min_id", min_id_old);

                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    int dataLen = jsonArray.length();

                    // An empty data array still saves the window but skips all inserting and UI
                    // work.
                    if (dataLen > 0) {
                        DBHelper db = new DBHelper(context);
                        // insertChats gets the open chat's user id; its result decides whether the
                        // open chat is refreshed and the tone played.
                        boolean status = db.insertChats(jsonArray, ChatActivity.chat_user_id);

                        NotificationHandler notification = new NotificationHandler(context);

                        if (status) {
                            updateReceivedMessage();
                            if (notification.isInFront())
                                notification.playAlertTone();
                        }

                        // Sent whenever new data arrived, whatever insertChats returned.
                        notification.sendNotification();

                        if (notification.isInFront() && ChatUsers.userAdapter != null) {
                            // ChatUsers.updateUsers is posted to the main looper so it runs on the
                            // UI thread.
                            Handler h = new Handler(Looper.getMainLooper());
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    ChatUsers.updateUsers(context);
                                }
                            });
                        }

                        // Broadcast so receivers of APP.BROADCAST_CHAT_COUNT can refresh their
                        // count.
                        Intent intent = new Intent(APP.BROADCAST_CHAT_COUNT);
                        context.sendBroadcast(intent);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void processFailed(int responseCode, String output) {

            }
        });
        requestHttp.execute();
    }


    /**
     * Reports to the server that messages from from_user_id up to pk_chat_id were seen, then sets
     * status S locally on every row from that sender with pk_chat_id at or below that value.
     */
    public void updateSeen(final String pk_chat_id, final String from_user_id) {
        //pk_chat_id, reg_id, from_user_id

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("pk_chat_id", pk_chat_id);
        params.put("from_user_id", from_user_id);

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_UPDATE_SEEN, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {

                ContentValues cv = new ContentValues();
                cv.put("status", "S");

                DBHelper db = new DBHelper(context);
                // Any server reply counts as success, since the body is not read; both ids go
                // through toNumericId, so a non-numeric id throws inside this callback.
                db.update("chat", cv, "pk_chat_id <=" + toNumericId(pk_chat_id) + " AND msg_from= " + toNumericId(from_user_id));

            }

            @Override
            public void processFailed(int responseCode, String output) {

            }
        });
        requestHttp.execute();

    }

    /**
     * Trims before parsing, so " 17 " gives 17; null or non-numeric input throws, and only the
     * parsed number, never the raw text, is placed into SQL.
     */
    private static long toNumericId(String value) {
        return Long.parseLong(value.trim());
    }

    /**
     * Sets the in-memory status of the first list entry with this id, and only while it is still
     * U; an id not in the list changes nothing.
     */
    public void updateMessageStatus(long id, String status) {
        for (int i = 0; i < ChatActivity.chatlist.size(); i++) {
            if (ChatActivity.chatlist.get(i).id != id)
                continue;
            if (ChatActivity.chatlist.get(i).status.equalsIgnoreCase("U"))
                ChatActivity.chatlist.get(i).status = status;
            break;
        }
    }

    /**
     * Adds to the open chat the stored messages newer than ChatActivity.chat_max_id that were sent
     * to or from its user, on the main looper.
     */
    public void updateReceivedMessage() {

        Log.e("Called Function", "updateReceivedMessage");
        if (!ChatActivity.chat_user_id.isEmpty()) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because the chat may close between posting
                    // and running.
                    if (ChatActivity.chat_user_id.isEmpty())
                        return;
                    boolean insert = false;
                    long chatUserId = toNumericId(ChatActivity.chat_user_id);
                    ArrayList<DBTableChats> chatlist = db.selectChats("SELECT * FROM chat WHERE id > " + ChatActivity.chat_max_id + " AND (msg_from=" + chatUserId + "  OR msg_to=" + chatUserId + " ) ");
                    for (int i = 0; i < chatlist.size(); i++) {
                        DBTableChats ct = chatlist.get(i);
                        // chat_max_id moves up with each added row, so a later call starts after
                        // the newest message already shown.
                        if (ct.id > ChatActivity.chat_max_id) {
                            insert = true;
                            ChatActivity.chat_max_id = ct.id;
                            ChatActivity.chatlist.add(ct);
                        }
                    }
                    // The date view, adapter and scroll position are refreshed only when a row was
                    // added.
                    if (insert) {
                        ChatActivity.setArrayDatesView();
                        ChatActivity.chatAdapter.notifyDataSetChanged();
                        ChatActivity.mRecyclerView.scrollToPosition(ChatActivity.mRecyclerView.getAdapter().getItemCount() - 1);
                    }
                }
            });
        }
    }
}
