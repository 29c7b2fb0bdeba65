/*
 * Lets the user pick allies for an activity in a dimmed, dialog-sized window and returns the picks
 * to the caller. onCreate sizes the window and reads act_id and ally_ids from the intent.
 * initServerData then posts act_id with device details to the invite endpoint. When data_status is
 * "1", the response array becomes TLAllyList rows in lstd, shown by ItemAdapter. Tapping a row
 * flips its isSelected flag and refreshes the chosen-count label. gotoInvite joins the selected
 * ids with commas and returns them as the allies extra with result code 1.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.TLAllyList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityAlliesMain extends AppCompatActivity {

    /**
     * Backing list shared by the adapter, the row click handler and getSelectedAllies. renderData
     * appends to it without clearing it first.
     */
    ArrayList<TLAllyList> lstd = new ArrayList<TLAllyList>();
    private RecyclerView mRecyclerView;
    int width,height;
    String act_id;

    TextView txtAllies;
    String unit;
    private ItemAdapter adapter;
    /**
     * The raw string from the intent extras, handed unchanged to every TLAllyList built in
     * renderData.
     */
    String ally_ids;
    TLStorage sto;
    JSONArray jData;
    TLHelper hlp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shown as a dimmed dialog-sized window
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // dimAmount 0.7 sets how dark the screen behind gets.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Alpha 1.0 keeps the window itself fully opaque, while dimAmount only darkens what lies
        // behind it.
        params.alpha=1.0f;
        params.dimAmount=0.7f;
        this.getWindow().setAttributes(params);

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        // The window takes 90% of the display width and 80% of its height. For example, a
        // 1080x1920 display gives a 972x1536 window; the int cast drops any fraction.
        width = (int) (width * 0.9);
        height = size.y;
        height = (int) (height * 0.8);

        this.getWindow().setLayout(width, height);

        // The window setup comes first because requestWindowFeature must run before setContentView
        // adds content.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allies_main);

        hlp = new TLHelper(this);
        sto = new TLStorage(getApplicationContext());

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        txtAllies = (TextView)findViewById(R.id.txtAllies);

        Intent i = getIntent();
        Bundle b = i.getExtras();
        act_id = b.getString("act_id");
        ally_ids = b.getString("ally_ids");

        initServerData();
    }


    /**
     * Shows the loader and sends the device id, device type "A", the stored reg_id and act_id. The
     * request runs asynchronously, and both callbacks hide the loader again.
     */
    private void initServerData() {
        showLoader();

        String url = API.URL_INVITE_ALLIES_BY_ACTIVITY;
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        req_data.put("activity_id" , act_id);

        TLHTTPRequest requestHttp = new TLHTTPRequest(url, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                hideLoader();
                Log.e("Response", response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString also turns a numeric 1 into "1", so either form counts as success.
                    // Any other value shows the no-data view instead of rows.
                    if(jObj.getString("data_status").equalsIgnoreCase("1")) {
                        jData = jObj.getJSONArray("data");
                        renderData();
                        findViewById(R.id.nodataContainer).setVisibility(View.GONE);
                    }
                    else {
                        findViewById(R.id.nodataContainer).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // On failure the content is swapped for the reload view, which reloadContent later
                // reverses.
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hideLoader();
                showReload();
            }
        });
        requestHttp.execute();
    }

    public void closeActivity(View v)
    {
        finish();
    }

    /**
     * Builds one TLAllyList per array entry, then creates a fresh adapter over lstd and attaches
     * it. It throws on the first entry that is not a JSON object.
     */
    public void renderData() throws JSONException {
        int datasize = jData.length();
        for(int i = 0; i < datasize; i++)
        {
            TLAllyList ral;
            JSONObject jo = jData.getJSONObject(i);
            ral = new TLAllyList(jo, ally_ids);
            lstd.add(ral);
        }

        adapter = new ItemAdapter(this , lstd);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * items is the same list object as lstd, so isSelected changes made through lstd in the click
     * handler show up when rows are rebound.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {

        private ArrayList<TLAllyList> items;

        private Context mContext1;
        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView allyImage;
            private TextView allyName;
            private CheckBox allychk;

            public CustomViewHolder(View view) {
                super(view);

                view.setClickable(true);
                view.setOnClickListener(this);
                allyImage = (ImageView) view.findViewById(R.id.allyImage);
                allyName = (TextView) view.findViewById(R.id.allyName);
                allychk = (CheckBox)view.findViewById(R.id.allychk);
            }
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Toggles the checkbox and mirrors the new state into the model. Recycled holders
                // then rebind from the model in onBindViewHolder, not from stale checkbox state.
                if(allychk.isChecked()) {
                    allychk.setChecked(false);
                    lstd.get(position).isSelected = false;
                }
                else {
                    allychk.setChecked(true);
                    lstd.get(position).isSelected = true;
                }

                ArrayList<String> allies = getSelectedAllies();
                // For example, two selected rows give "2 Allies Chosen" and none gives "Choose
                // Allies".
                txtAllies.setText(allies.size() > 0 ? allies.size()+ " Allies Chosen" : "Choose Allies");
            }
        }

        public ItemAdapter(Context context, ArrayList<TLAllyList> items) {
            this.items = items;
            mContext1 = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.invite_ally_list_row, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            TLAllyList tic = items.get(i);

            if (tic != null) {
                customViewHolder.allyName.setText(tic.ally_name);
                Glide.with(mContext1).load(tic.ally_image).centerCrop().into(customViewHolder.allyImage);
                // Holders are reused, so the checkbox must be reset from the row's isSelected on
                // every bind.
                customViewHolder.allychk.setChecked(tic.isSelected);
            }
        }


        @Override
        public int getItemCount() {
            return (items != null ? items.size() : 0);
        }
    }

    /**
     * Collects ally_id of each selected row, in list order.
     */
    public ArrayList<String> getSelectedAllies()
    {
        ArrayList<String> allies = new ArrayList<>();
        for(int i = 0; i < lstd.size(); i++) {
            if(lstd.get(i).isSelected)
                allies.add(lstd.get(i).ally_id);
        }
        return allies;
    }


    /**
     * Selected ids "4" and "9" become "4,9", and no selection gives an empty string. Result code 1
     * equals RESULT_FIRST_USER, not RESULT_OK, so the caller has to test for 1.
     */
    public void gotoInvite(View v)
    {
        Intent intent = new Intent();
        ArrayList<String> allies = getSelectedAllies();
        String ally_ids = TextUtils.join(",", allies);
        intent.putExtra("allies", ally_ids);
        setResult(1, intent);
        finish();
    }

    /**
     * Undoes showReload by hiding the reload view and showing the data container, then fetches
     * again.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }

    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Loader and main content are toggled as a pair, so exactly one of them is visible.
     */
    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

}
