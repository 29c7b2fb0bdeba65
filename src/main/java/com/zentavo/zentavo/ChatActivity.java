/*
 * Shows a one-to-one chat with one peer named in the launching intent. It loads up to the 100
 * newest stored messages for that peer, marks unread incoming ones as seen, reports the highest
 * seen id through MyService.xmpp, and lists the messages oldest first in a RecyclerView. The
 * peer's presence text comes first from a last-seen lookup and then from presence broadcasts, and
 * it gates the typing notices sent while the user types. Sending saves the message to the local
 * chat table, appends it to the shared list and hands it to MyService.xmpp. The peer identity,
 * list, adapter and id bounds are public static, so other code can reach the open conversation.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import appconfig.APP;

import com.zentavo.zentavo.helper.ChatAdapter;
import com.zentavo.zentavo.helper.DBHelper;
import com.zentavo.zentavo.helper.DBTableChats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHelper;
import toplogic.TLStorage;

public class ChatActivity extends AppCompatActivity {

    /**
     * Oldest-first list behind chatAdapter: onCreate replaces its contents and sendMessage appends
     * to it, and setArrayDatesView relies on this ascending order to group days.
     */
    public static ArrayList<DBTableChats> chatlist = new ArrayList<DBTableChats> ();
    public static RecyclerView mRecyclerView;
    public static ChatAdapter chatAdapter;
    /**
     * Identity of the peer whose chat is open; filled from the intent in onCreate, and id, xmpp
     * and name are blanked in onDestroy.
     */
    public static String chat_user_id="";
    public static String chat_user_type="";
    public static String chat_user_xmpp="";
    public static String chat_user_name="";
    /**
     * Local row ids of the oldest and newest loaded messages, taken from the list ends after
     * loading; chat_max_id then moves to each newly inserted row id.
     */
    public static long chat_max_id=0;
    public static long chat_min_id=0;
    EditText txtMessage;
    TLStorage sto;
    TLHelper hlp;
    DBHelper db;
    View msgCon;
    ActionBar ab;
    Handler handler;
    /**
     * True while a "starttyping" notice is in effect; it is cleared after 15 seconds or when the
     * box is emptied, so at most one start notice goes out per window.
     */
    Boolean typing=false;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Presence text shown as the action bar subtitle; typing notices are sent only while it equals
     * "Online", ignoring case.
     */
    String curr_status="";

    /**
     * Flags the first message of each calendar day so the adapter can show a date header. Each
     * timestamp is in seconds, is multiplied by 1000 for Date, and is formatted in the default
     * time zone, then compared with the previous day seen. Example: three messages on one day and
     * one on the next give true, false, false, true. Rerun after any change to chatlist, since
     * each flag depends on its neighbours.
     */
    public static void setArrayDatesView(){

        String msg_date="";
        String cdate="";
        SimpleDateFormat df = new SimpleDateFormat("M d, y");
        for(int i=0;i<chatlist.size();i++){
            String ts=chatlist.get(i).msg_timestamp;
            // msg_timestamp must be numeric seconds; any other text throws NumberFormatException.
            Date date = new Date(Long.parseLong(ts)*1000);
            msg_date=df.format(date);
            if(!cdate.equalsIgnoreCase(msg_date)){
                chatlist.get(i).dateview=true;
                cdate=msg_date;
            }else{
                chatlist.get(i).dateview=false;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        txtMessage=(EditText)findViewById(R.id.txtMessage);
        db  = new DBHelper(this);
        sto=new TLStorage(this);
        hlp=new TLHelper(this);
        Bundle b=getIntent().getExtras();
        // The int extra is kept as a string; getInt yields 0 when the extra is missing.
        chat_user_id=""+b.getInt("chat_user_id");
        chat_user_type=b.getString("chat_user_type");
        chat_user_xmpp=b.getString("chat_user_xmpp");
        chat_user_name=b.getString("chat_user_name");


        // For a coach peer ("C") of one specific coach type, a user whose stored subscription is
        // "0" is sent to the subscription screen and this activity finishes.
        if (chat_user_type.equalsIgnoreCase("C")){
            String ct=db.getCoachType(Integer.parseInt(chat_user_id));
            if(sto.getValueString("subscription").equalsIgnoreCase("0") && ct.equalsIgnoreCase("Tulasi Coach")){
                Intent in=new Intent(this, CoachSubscription.class);
                startActivity(in);
                finish();
            }
        }

        Log.e("Chat To",chat_user_id+"-"+chat_user_type+"-"+chat_user_xmpp+"-"+chat_user_name);

        // Sorting newest first with LIMIT 100 keeps the latest 100 messages, with id breaking ties
        // between equal timestamps.
        String sql="SELECT * FROM chat WHERE (msg_from="+chat_user_id+"  OR msg_to="+chat_user_id+") ORDER BY msg_timestamp DESC,id DESC LIMIT 100";
        ArrayList<DBTableChats> temp = db.selectChats(sql);
        chatlist.clear();
        int max_seen_id=0;
        // Walks the result backwards so chatlist ends oldest first. Incoming messages not yet "S"
        // are marked seen in memory only, while the largest pk_chat_id among them is tracked;
        // unseen ids 40 and 42 give 42.
        for (int i = temp.size()-1; i >= 0; i--) {
            if(temp.get(i).direction.equalsIgnoreCase("in") && !temp.get(i).status.equalsIgnoreCase("S")){
                if (temp.get(i).pk_chat_id>max_seen_id){
                    max_seen_id=temp.get(i).pk_chat_id;
                }
                temp.get(i).status="S";
            }
            chatlist.add(temp.get(i));
        }
        // One seen update carrying the highest id covers every earlier unseen message; nothing is
        // sent when none were unseen.
        if(max_seen_id>0){
            // Update Seen
            MyService.xmpp.updateSeen(""+max_seen_id,chat_user_xmpp,""+chat_user_id);
        }

        setArrayDatesView();
        int itemcount = chatlist.size();
        if (itemcount>0){
            DBTableChats cf=chatlist.get(0);
            DBTableChats cl=chatlist.get(itemcount-1);
            chat_min_id=cf.id;
            chat_max_id=cl.id;
        }

        ab = getSupportActionBar();
        ab.setTitle(chat_user_name);
        // This local handler shadows the field, and the last-seen lookup runs on the main thread
        // once onCreate's work finishes.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            @Override
            public void run() {

                curr_status = MyService.xmpp.getLastSeen(chat_user_xmpp).trim();
                ab.setSubtitle(curr_status);
            }
        });

        // Each presence broadcast's "status" extra replaces the subtitle; registration here must
        // stay paired with the unregister in onDestroy.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bdl = intent.getExtras();
                curr_status = bdl.getString("status").trim();
                ab.setSubtitle(curr_status);
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter(appconfig.APP.BROADCAST_PRESENCE));


        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
         final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatAdapter(this, chatlist);
        mRecyclerView.setAdapter(chatAdapter);

        msgCon=(View)findViewById(R.id.msgCon);
        mRecyclerView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                Log.e("Visible",firstVisiblePosition+"===");

            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // When the list's bottom edge rises, as when the keyboard opens, it scrolls to the
            // newest message after 100 ms; lists of one item are left alone.
            mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (bottom < oldBottom) {
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mRecyclerView.getAdapter().getItemCount() > 1) {
                                    mRecyclerView.smoothScrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
                                }
                            }
                        }, 100);
                    }
                }
            });
        }

        // Posted so it runs after the first layout, when msgCon has a real height. The list gets a
        // bottom margin of that height plus 5 pixels so the input bar does not cover the last
        // message, then it jumps to the newest item.
        msgCon.post(new Runnable(){
            public void run() {
                final int height = msgCon.getHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, height + 5);
                mRecyclerView.setLayoutParams(params);
                mRecyclerView.requestLayout();
                mRecyclerView.scrollToPosition(chatlist.size()-1);
            }
        });

        // Repeats the margin fix whenever the input bar's top edge moves, for example when the
        // text box grows a line; unlike the first pass, it does not scroll.
        msgCon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (top != oldTop) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            final int height = msgCon.getHeight();
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.setMargins(0, 0, 0, height + 5);
                            mRecyclerView.setLayoutParams(params);
                            mRecyclerView.requestLayout();
                        }
                    });
                }
            }
        });

        txtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // typing is set before sendStatus because sendStatus reads it to pick
                // "starttyping"; the 15-second timer only clears the flag and sends nothing.
                if(!typing && s.length()>0 && curr_status.equalsIgnoreCase("Online")){
                    typing=true;
                    Log.e("Typing","Started");
                    new Handler().postDelayed(new Runnable() {
                            @Override
                        public void run() {
                            typing=false;
                        }
                    }, 15000);
                    sendStatus();
                }
                // Emptying the box while a start notice is in effect sends "stoptyping" at once.
                if(typing && s.length()==0){
                    typing=false;
                    sendStatus();
                }
            }
        });

    }

    /**
     * Builds the typing notice from the typing flag and the user's stored id and XMPP name, always
     * as user type "P". A JSONException is only printed, and the partial object is still sent.
     */
    public void sendStatus(){
        JSONObject jObj=new JSONObject();
        try {
            jObj.put("type",typing ? "starttyping" : "stoptyping");
            jObj.put("from_user_id" ,sto.getValueString("rgs_id"));
            jObj.put("from_user_type" ,"P");
            jObj.put("from_user_xmpp" ,sto.getValueString("xmpp_user"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyService.xmpp.updateTyping(chat_user_xmpp,jObj.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if(id==android.R.id.home) {
            finish();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blanking the static peer fields stops other code from treating this peer's chat as open;
        // chat_user_type keeps its value.
        chat_user_id="";
        chat_user_xmpp="";
        chat_user_name="";
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Click handler for the send button; its work is posted to the main looper and runs after the
     * click returns.
     */
    public void sendMessage(View v){

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            @Override
            public void run() {
                String msg="";
                msg=txtMessage.getText().toString().trim();
                // Whitespace-only input is ignored, and the box is cleared before the message is
                // saved.
                if (!msg.isEmpty()) {
                    txtMessage.setText("");
                    Date date = new Date();
                    Long timestamp = date.getTime()/1000;
                    Log.e("timeStamp",""+timestamp);
                    ContentValues values = new ContentValues();
                    values.put("pk_chat_id","0");
                    values.put("msg_from", sto.getValueString("rgs_id"));
                    values.put("from_type", "P");
                    values.put("to_type", chat_user_type);
                    values.put("msg_to", chat_user_id);
                    values.put("name", sto.getValueString("name"));
                    values.put("xmpp_user" , chat_user_xmpp);
                    values.put("msg_type", "T");
                    values.put("direction", "out");
                    values.put("file_path", "");
                    values.put("msg", msg);
                    values.put("status", "U");
                    values.put("msg_timestamp", ""+timestamp);
                    // The local row id returned by insert ties the list item to its database row
                    // and becomes chat_max_id.
                    long id =db.insert("chat", values);
                    chat_max_id=id;
                    DBTableChats ch=new DBTableChats();
                    ch.id=id;
                    ch.name=sto.getValueString("name");
                    ch.direction="out";
                    ch.file_path="";
                    ch.msg=msg;
                    ch.from_type="P";
                    ch.to_type=chat_user_type;
                    // The sender is the user's own numeric id (rgs_id), as in sendStatus; reg_id is
                    // the session.
                    ch.msg_from=Integer.parseInt(sto.getValueString("rgs_id"));
                    ch.msg_to=Integer.parseInt(chat_user_id);
                    ch.msg_type="T";
                    ch.msg_timestamp=""+timestamp;
                    ch.pk_chat_id=0;
                    ch.status="U";
                    // Appends the message, then recomputes the date flags so a message starting a
                    // new day gets its header, and notifies only the new position.
                    chatlist.add(ch);
                    setArrayDatesView();

                    chatAdapter.notifyItemInserted(chatlist.size() - 1);
                    mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount()  - 1);
                    MyService.xmpp.syncSingleMessage(ch);
                }
            }
        });
    }
}
