/*
 * Fetches the charity list from the server and shows it before an activity starts. From there the
 * user goes either to a charity's detail screen or straight to ActivityDistanceActivity. onCreate
 * starts LoadReport and prepares two intents from its own extras: ch for ChooseCharityDetails and
 * act for the skip path. The request callback fills itemiList in createListView, and ItemAdapter's
 * row listener puts the tapped charity into ch and starts it. The static self lets
 * ChooseCharityDetails finish this screen once a charity is chosen.
 */
package com.zentavo.zentavo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;
import appconfig.APP;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.TLCharityList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ChooseCharityBefore extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    public ArrayList<TLCharityList> itemiList;
    /**
     * Set in onCreate and read by ChooseCharityDetails.actionDonate to close this list once a
     * charity is chosen; onDestroy clears it only while it still refers to this instance.
     */
    public static Activity self;
    private TLStorage sto;
    private TLHelper hlp;
    /**
     * Built once in onCreate and reused for every row tap (ch) or skip (act).
     */
    public Intent ch, act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_charity_before);
        getSupportActionBar().setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));
        self = this;
        sto = new TLStorage(this);
        hlp = new TLHelper(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemiList = new ArrayList<>();
        LoadReport();


        // The starting intent must carry extras, or getExtras returns null here. act_type,
        // act_from and data_obj are copied unchanged into both follow-up intents.
        Intent i = getIntent();
        Bundle b = i.getExtras();
        String act_type = b.getString("act_type");
        String act_source = b.getString("act_from");
        ch = new Intent(this, ChooseCharityDetails.class);
        ch.putExtra("act_type", act_type);
        ch.putExtra("act_from", act_source);
        ch.putExtra("data_obj", (Parcelable) i.getParcelableExtra("data_obj"));

        act = new Intent(this, ActivityDistanceActivity.class);
        act.putExtra("act_type", act_type);
        act.putExtra("act_from", act_source);
        act.putExtra("data_obj", (Parcelable) i.getParcelableExtra("data_obj"));
        // Skipping sends charity "0" with no charity_data, whereas ChooseCharityDetails sends "1"
        // plus charity_data.
        act.putExtra("charity", "0");
    }

    @Override
    protected void onDestroy() {
        if (self == this) {
            self = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean val = true;
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else if (item.getItemId() == R.id.menu_skip) {
            startActivity(act);
            this.finish();
        } else {
            val = super.onOptionsItemSelected(item);
        }
        return val;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_charity_select, menu);

        MenuItem mn_skip = menu.findItem(R.id.menu_skip);
        // With a custom action view, taps on the skip item reach the listener below rather than
        // onOptionsItemSelected, so the same start-and-finish is repeated there. The layout's root
        // must be a RelativeLayout for the cast.
        MenuItemCompat.setActionView(mn_skip, R.layout.actionbar_single_line_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_skip);
        notifCount.setClickable(true);
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(act);
                finish();
            }
        });
        return true;
    }

    /**
     * Posts device_id, device_type A and the stored reg_id to the charity list endpoint; the
     * callback builds the list on success or shows the reload view on failure.
     */
    public void LoadReport() {
        showLoader();
        TLHTTPCallback callback = new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Debug", output);
                hideLoader();
                try {
                    // Needs a JSON object with a data array; anything else only shows a toast, and
                    // the list stays as it was.
                    JSONObject jObj = new JSONObject(output);
                    createListView(jObj.getJSONArray("data"));
                } catch (final JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", output);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int serverResponseCode, String output) {
                Log.e("Response Failed", String.valueOf(serverResponseCode));
                hlp.showToast("Show Reload");
                showReload();
            }
        };
        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_CHARITY_LIST, req_data, callback);
        requestHttp.execute();
    }

    /**
     * Button handler for the reload view: undoes showReload and repeats the request.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        LoadReport();
    }

    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Clears and refills itemiList, skipping entries that throw JSONException, then attaches a
     * fresh adapter. The empty view depends on the raw array length rather than on itemiList.
     */
    public void createListView(JSONArray sarr) {
        findViewById(R.id.layout_savedData).setVisibility(View.VISIBLE);
        itemiList.clear();
        for (int i = 0; i < sarr.length(); i++) {
            try {
                JSONObject item = sarr.getJSONObject(i);
                if (item != null) {
                    itemiList.add(new TLCharityList(item));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter = new ItemAdapter(this);
        mRecyclerView.setAdapter(adapter);
        if (sarr.length() == 0) {
            findViewById(R.id.report_noreport).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_savedData).setVisibility(View.GONE);
        } else {
            findViewById(R.id.report_noreport).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the activity's itemiList by position without copying it.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        Context mContext1;

        public ItemAdapter(Context context) {this.mContext1 = context;}

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_charity, viewGroup, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            final TLCharityList tic = itemiList.get(i);

            View v = customViewHolder.v;
            Glide.with(mContext1).load(tic.logo).centerCrop().into((ImageView) v.findViewById(R.id.imgCharity));
            Glide.with(mContext1).load(tic.sponsor_image).centerCrop().into((ImageView) v.findViewById(R.id.imgSponcer));
            ((TextView) v.findViewById(R.id.txtTitle)).setText(tic.name);
            ((TextView) v.findViewById(R.id.txtSD)).setText(tic.short_desc);
            ((TextView) v.findViewById(R.id.txtPleasedBy)).setText("Sponsored by: " + tic.sponsor_name);
            ((TextView) v.findViewById(R.id.txtPleasedAmount)).setText("$" + tic.money);

            v.setClickable(true);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap overwrites the charity extra on the shared ch intent, so the detail
                    // screen always receives the most recently tapped row.
                    ch.putExtra("charity", tic);
                    startActivity(ch);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The null check covers a call made before onCreate has set itemiList.
            return (null != itemiList ? itemiList.size() : 0);
        }

        /**
         * Holds the row's root view; child views are found again on every bind.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder {
            public View v;

            public CustomViewHolder(final View view) {
                super(view);
                v = view;
            }
        }
    }
}
