/*
 * Shows the family members tied to one event as a dimmed, dialog-sized list with checkboxes, and
 * hands the picked member ids back to the caller. onCreate reads event_id from the launching
 * intent and calls initServerData, which posts it with device details to the event-family
 * endpoint. On a status of "1", renderData turns each JSON object into a TLFamilyList held in lstd
 * and binds it through ItemAdapter. Row taps flip isSelected on the same lstd entries that
 * getSelectedAllies scans, so the header count and the final result read one shared list.
 * gotoInvite ends the screen with result code 1 and the ids joined by commas.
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
import com.zentavo.zentavo.helper.TLFamilyList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityEventFamily extends AppCompatActivity{
    String unit;
    int width;
    int height;
    private RecyclerView mRecyclerView;
    TLHelper hlp;
    String ally_ids;
    JSONArray jData;
    TLStorage sto;
    TextView txtAllies;

    /**
     * Backing list shared by the adapter and the click handlers; entries are changed in place, so
     * selection survives row recycling.
     */
    ArrayList<TLFamilyList> lstd;
    private ItemAdapter adapter;
    String event_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate and setContentView, because a
        // feature request made after content is added throws; the 0.7 dim darkens the activity
        // behind this dialog-like window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.7f;
        this.getWindow().setAttributes(params);
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        // The window is sized to 90% of the display width and 80% of its height, truncated to int;
        // a 1080 by 1920 display gives a 972 by 1536 window.
        width = (int)(width*0.9);
        height = size.y;
        height = (int)(height*0.8);
        this.getWindow().setLayout(width, height);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allies_main);

        hlp = new TLHelper(this);
        sto = new TLStorage(getApplicationContext());
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        txtAllies = (TextView) findViewById(R.id.txtAllies);
        txtAllies.setText("Choose Members");

        Intent i = getIntent();

        lstd = new ArrayList<>();

        // getExtras is used without a null check, so the launching intent must carry extras that
        // include event_id.
        Bundle b = i.getExtras();

        ally_ids = b.getString("ally_ids");
        event_id = b.getString("event_id");

        initServerData();
    }

    private void initServerData() {
        // The loader hides mainContainer until processFinish or processFailed runs, and each of
        // those calls hideLoader first.
        showLoader();
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id",   sto.getValueString("reg_id"));
        req_data.put("event_id", event_id);
        TLHTTPRequest requestHttp = new TLHTTPRequest(
                API.URL_EVENT_FAMILY,
                req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                hideLoader();
                Log.e("Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Only a status string equal to "1", ignoring case, counts as success; any
                    // other value shows the empty-state view, and a missing status key or a
                    // malformed body lands in the JSONException branch.
                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        jData = jObj.getJSONArray("data");
                        // renderData runs before the empty-state view is hidden; if an element
                        // fails to parse, the exception skips that hide and only the toast
                        // appears.
                        ActivityEventFamily.this.renderData();
                        findViewById(R.id.nodataContainer).setVisibility(View.GONE);
                    }
                    else{
                        findViewById(R.id.nodataContainer).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txtNodata)).setText("No Family Members Avaible");
                    }
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }
            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed",Integer.toString(responseCode) + " - " + output);
                hideLoader();
                // A transport failure swaps the list container for the reload view, whose button
                // calls reloadContent to try again.
                showReload();
            }
        });
        requestHttp.execute();
    }
    public void closeActivity(View v) {
        finish();
    }

    public void renderData() throws JSONException {
        // Appends one TLFamilyList per array element to lstd rather than replacing its contents,
        // then builds a new adapter over that same list; a bad element throws before the adapter
        // is set, leaving the rows already added in lstd but not displayed.
        int datasize = jData.length();

        for(int i = 0; i < datasize; i ++){
            JSONObject jo = jData.getJSONObject(i);
            TLFamilyList ral = new TLFamilyList(jo);
            lstd.add(ral);
        }
        adapter = new ItemAdapter(ActivityEventFamily.this, lstd);
        mRecyclerView.setAdapter(adapter);
    }


    /**
     * Binds TLFamilyList rows to a name, an image and a checkbox; it keeps the list reference it
     * is given, so with lstd passed in, changes made by the click handler are what the next bind
     * shows.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLFamilyList> items;
        private Context mContext1;

        public ItemAdapter(Context context, ArrayList<TLFamilyList> items) {
            this.items = items;
            this.mContext1 = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the RecyclerView without attaching means the row's layout
            // parameters from XML are applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_ally_list_row, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            // The checked and enabled states are set on every bind, since a recycled row would
            // otherwise keep the checkbox state of the item it showed before.
            TLFamilyList tic = items.get(i);
            if(tic !=  null){
                customViewHolder.allyName.setText(tic.ally_name);
                // Glide loads ally_image asynchronously into the row's image view, cropped to fill
                // it.
                Glide.with(mContext1).load(tic.ally_image).centerCrop().into(customViewHolder.allyImage);

                customViewHolder.allychk.setChecked(tic.isSelected);
                customViewHolder.allychk.setEnabled(tic.isEnabled);
            }
        }

        @Override
        public int getItemCount() {
            return (null != items ? items.size() : 0);
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private ImageView allyImage;
            private TextView allyName;
            private CheckBox allychk;
            public CustomViewHolder(View view) {
                super(view);
                view.setClickable(true);
                view.setOnClickListener(this);
                this.allyImage = (ImageView) view.findViewById(R.id.allyImage);
                this.allyName = (TextView) view.findViewById(R.id.allyName);
                this.allychk = (CheckBox) view.findViewById(R.id.allychk);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // The whole row is the click target; rows whose isEnabled is false ignore taps,
                // and for the rest the checkbox and isSelected are flipped together so view and
                // model stay in step.
                if(ActivityEventFamily.this.lstd.get(position).isEnabled){
                    if (this.allychk.isChecked()) {
                        this.allychk.setChecked(false);
                        ActivityEventFamily.this.lstd.get(position).isSelected = false;
                    } else {
                        this.allychk.setChecked(true);
                        ActivityEventFamily.this.lstd.get(position).isSelected = true;
                    }
                    ArrayList<String> allies = getSelectedAllies();
                    // The header is recomputed from the whole list after each toggle; two
                    // selected, enabled members show "2 Members Chosen", and none restores "Choose
                    // Members".
                    ActivityEventFamily.this.txtAllies.setText((allies.size() > 0) ? allies.size() + " Members Chosen" : "Choose Members");

                }
            }
        }
    }
    /**
     * Collects ally_id of entries that are both selected and enabled, so an entry marked selected
     * but disabled is left out; with (selected, enabled) flags of (true,true), (true,false),
     * (false,true), only the first id is returned.
     */
    public ArrayList<String> getSelectedAllies() {
        ArrayList<String> allies = new ArrayList<String>();
        for(int i = 0; i < lstd.size(); i++) {
            if(lstd.get(i).isSelected && lstd.get(i).isEnabled){
                allies.add(lstd.get(i).ally_id);
            }
        }
        return allies;
    }


    public void gotoInvite(View v) {
        Intent intent = new Intent();
        ArrayList<String> allies = getSelectedAllies();
        // Ids are joined with commas in list order, for example "4,9"; the result code is the
        // literal 1, not RESULT_OK, so the caller must check for 1.
        String ally_ids = TextUtils.join(",", allies);
        intent.putExtra("allies", ally_ids);
        setResult(1, intent);
        finish();
    }



    //Reload from Server
    public void reloadContent(View v) {
        // Restores the list container hidden by showReload and repeats the same request for
        // event_id.
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }
    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }
    private void hideLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    /**
     * The loader and the main container are switched as a pair, so only one of them is visible at
     * a time.
     */
    private void showLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

}
