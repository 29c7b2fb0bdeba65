package com.zentavo.zentavo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.zentavo.zentavo.helper.DBHelper;
import com.zentavo.zentavo.helper.DBTableUsers;
import com.zentavo.zentavo.helper.UserAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * Contact list screen. The list and adapter are static so updateUsers can refresh this screen from
 * anywhere while it exists.
 */
public class ChatUsers extends AppCompatActivity {
    public TextView noreport;
    public ProgressBar pbr;
    public Context mContext;
    private TLStorage sto;
    TextView noti_count;
    private TLHelper hlp;
    DBHelper dbhelper;
    public static RecyclerView mRecyclerView;
    public static UserAdapter userAdapter;
    MenuItem mn_notification, mn_home;
    public static ArrayList<DBTableUsers> itemiList = new ArrayList<DBTableUsers>();
    ArrayList<DBTableUsers> users;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_users);
        Bundle b=getIntent().getExtras();
        // When opened with action_type "chat", the matching conversation opens on top, and this
        // list is still built underneath. If the extras lack action_type, getString returns null
        // and this line throws.
        if(b!=null){
            if(b.getString("action_type").equalsIgnoreCase("chat")){
                Intent i=new Intent(this,ChatActivity.class);
                i.putExtra("chat_user_id",b.getInt("chat_user_id"));
                i.putExtra("chat_user_xmpp",b.getString("chat_user_xmpp"));
                i.putExtra("chat_user_name",b.getString("chat_user_name"));
                startActivity(i);
            }
        }
        this.mContext = getApplicationContext();
        sto = new TLStorage(this.mContext);
        dbhelper = new DBHelper(this);
        getSupportActionBar();
        this.noreport = (TextView) findViewById(R.id.report_noreport);
        this.pbr = (ProgressBar) findViewById(R.id.progressBar1);
        // MyService.xmpp can still be null right after the first start, so it is only used when
        // already present.
        startService(new Intent(this, MyService.class));
        if (MyService.xmpp != null) {
            MyService.xmpp.connect("onCreate");
            MyService.xmpp.getServerMessages();

        }

        sto = new TLStorage(this.mContext);
        hlp = new TLHelper(this.mContext);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        userAdapter = new UserAdapter(this, itemiList);
        mRecyclerView.setAdapter(userAdapter);
        updateUsers(this.mContext);
        LoadReport("new");

        if (MyService.xmpp != null) {
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);

        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                ChatUsers.this.startActivity(new Intent(ChatUsers.this, ActivityNotification.class));
            }
        });
        return true;
    }

    private void updateNotiCount() {
        String bg_count = this.sto.getValueString("noti_count");
        // The badge is hidden only when the stored count is exactly "0".
        if (bg_count.equalsIgnoreCase("0")) {
            this.noti_count.setVisibility(View.GONE);
        } else {
            this.noti_count.setVisibility(View.VISIBLE);
            this.noti_count.setText(bg_count);
        }
    }

    /**
     * Toggles the list between empty and the full users table.
     */
    public void removedata(View v) {
        DBHelper dbhelper = new DBHelper(this);
        if (itemiList.size() == 0) {
            itemiList.addAll(dbhelper.selectUsers("SELECT * FROM users  ORDER BY type"));
        } else {
            itemiList.clear();
        }
        userAdapter.notifyDataSetChanged();
    }

    public void getLastActivity(View v) {
    }

    /**
     * Rebuilds the list from the local users table on the main thread, so it may be called from
     * any thread.
     */
    public static void updateUsers(final Context mContext){

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DBHelper dbhelper = new DBHelper(mContext);
                itemiList.clear();
                String pre_type="";
                itemiList.addAll(dbhelper.selectUsers("SELECT * FROM users ORDER BY type"));

                for (int i = 0; i < itemiList.size(); i++) {
                    // The unread count from the local chat table replaces the msg_count stored in
                    // the users row.
                    itemiList.get(i).msg_count=dbhelper.getUnreadCount(itemiList.get(i).pk_user_id,itemiList.get(i).type);
                }

                // Within one type, a larger unread count sorts earlier. Rows of different types
                // compare as equal, and Collections.sort is stable, so the type grouping from
                // ORDER BY type is kept.
                Collections.sort(itemiList, new Comparator<DBTableUsers>() {
                    @Override
                    public int compare(DBTableUsers lhs, DBTableUsers rhs) {

                        if ((lhs.msg_count) > (rhs.msg_count) && lhs.type.equalsIgnoreCase(rhs.type)) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });


                // Flags the first row of each type group so a header can be drawn. This depends on
                // rows of one type being contiguous. Only true is ever set, which works because
                // selectUsers returns new objects.
                for (int i = 0; i < itemiList.size(); i++) {
                    if(!pre_type.equalsIgnoreCase(itemiList.get(i).type)){
                        itemiList.get(i).type_display=true;
                        pre_type=itemiList.get(i).type;
                    }
                }
                // The adapter is null once onDestroy has run, so a late refresh only updates the
                // list.
                if(userAdapter!=null){
                    userAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userAdapter=null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(MyService.xmpp!=null) {
        }
    }

    /**
     * "new" hides the full-screen loader. Any other value shows a toast instead.
     */
    public void LoadReport(final String ltype) {


        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", this.hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", this.sto.getValueString("reg_id"));
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_CHAT_USER_LIST, req_data, new TLHTTPCallback() {
            public void processFinish(String output) {
                Log.e("Debug", output);
                ChatUsers.this.hlp.hideLoader();
                if (ltype.equalsIgnoreCase("new")) {

                    ChatUsers.this.hideLoader();
                } else{
                    hlp.showToast("Loading Please Wait... ");
                }
                try {
                    // A response without a "data" array throws JSONException and ends in the
                    // "Unknown Response" toast, leaving the table untouched.
                    JSONArray jarr = new JSONObject(output).getJSONArray("data");
                    saveUsers(jarr, ltype);
                    updateUsers(mContext);

                } catch (JSONException e1) {
                    ChatUsers.this.hlp.showToast("Unknown Response");
                    Log.e("Response", output);
                    e1.printStackTrace();
                }

                return;

            }


            public void processFailed(int response_code, String response_txt) {
                Log.e("Response Failed", Integer.toString(response_code) + " - " + response_txt);
                showReload();
            }
        });
        requestHttp.execute(new String[0]);

    }

    /**
     * The table is emptied first, so the server list replaces it completely. An item with a
     * missing or mistyped field is skipped and the rest are still saved.
     */
    public void saveUsers(JSONArray sarr, String ltype) {

        dbhelper.blankTable("users");
        for (int i = 0; i < sarr.length(); i++) {
            try {
                JSONObject item = sarr.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("pk_user_id", Integer.valueOf(item.getInt("id")));
                values.put("name", item.getString("name"));
                values.put("type_title", item.getString("type_title"));
                values.put("image", item.getString("image"));
                values.put("xmpp_user", item.getString("xmpp_id"));
                values.put("type", item.getString("type"));
                values.put("msg_count", item.getInt("msg_count"));
                this.dbhelper.insert("users", values);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        LoadReport("new");
    }

    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
        hlp.showToast("Show Reload");
    }

    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    private void action_logout() {

        // GCM_ID is read before the storage is cleared and then written back, so it survives
        // logout.
        String gcm_id = sto.getValueString("GCM_ID");
        dbhelper.blankTable("users");

        sto.clearStorageData();
        sto.setValueString("GCM_ID", gcm_id);
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);

    }

}
