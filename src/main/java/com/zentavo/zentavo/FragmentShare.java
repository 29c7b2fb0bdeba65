/*
 * Shows a paged feed of shared activities fetched from the server, rendering each as a card whose
 * layout depends on the activity's target type. onCreateView wires the views, then either restores
 * a saved list or starts loading, and installs an endless-scroll listener that asks for further
 * pages. LoadReport posts the device and registration ids, plus the last_date cursor when
 * appending. Its callback hands the JSON activity array to createListView, which appends rows to
 * the shared itemiList and either builds a fresh ItemAdapter or notifies the existing one. Two
 * flags gate requests: loading blocks overlapping appends, and record_over stops every further
 * load once the server returns an empty page.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.DBHelper;
import com.zentavo.zentavo.helper.EndlessOnScrollListener;
import com.zentavo.zentavo.helper.TLRandomActivityList;
import com.zentavo.zentavo.helper.TLSharedActivityDateWiseList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentShare extends Fragment {
    private static final String TAG = FragmentShare.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    /**
     * True while a scroll-triggered request is in flight, and left true after an empty page so
     * onScrolledToEnd stops issuing requests; both HTTP callbacks reset it to false before
     * anything else.
     */
    private boolean loading;
    private int i;
    /**
     * The single backing list for the RecyclerView: each adapter is built over this same instance,
     * rows are only ever appended to it, and the row click handler indexes it directly by adapter
     * position.
     */
    public ArrayList< TLSharedActivityDateWiseList > itemiList;
    public Context mContext;
    public View windows;
    /**
     * Read once in onCreateView; only "kg" and "km" (any case) select metric display, and every
     * other value, including an empty one, falls through to lbs and miles.
     */
    private String unit_dist,unit_wt;
    private TLStorage sto;
    private TLHelper hlp;
    public ProgressBar pbr;
    public TextView noreport;
    public LinearLayout layout_savedData;
    public int ydy;
    JSONArray jData;

    /**
     * Paging cursor: overwritten with the response's last_id on every parse that reaches that
     * field, and sent as last_date only on append requests. For example, if the first page returns
     * last_id V, the next scroll-to-end request carries last_date=V.
     */
    private  String last_date;

    DBHelper db;
    public LinearLayout lo_expert,lo_self,lo_date,lo_con;

    ArrayList<TLRandomActivityList> lstd = new ArrayList<>();
    /**
     * Set true when any page comes back empty and never cleared in this class, so afterwards every
     * LoadReport call, including the one from the reload container, returns without doing
     * anything.
     */
    public boolean record_over=false;
    /**
     * Order matters here: every view, helper and unit setting that LoadReport and its callbacks
     * use is looked up before the first LoadReport call, since the callbacks touch pbr, noreport,
     * lo_con and the RecyclerView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_share, container, false);
        noreport = (TextView) windows.findViewById(R.id.report_noreport);
        pbr = (ProgressBar) windows.findViewById(R.id.progressBar1);
        ydy = 0;
        last_date = "";

        layout_savedData = (LinearLayout) windows.findViewById(R.id.layout_savedData);
        sto = new TLStorage(mContext);
        hlp = new TLHelper(mContext);
        lo_expert       = (LinearLayout) windows.findViewById (R.id.linearLayout_expert);
        lo_self         = (LinearLayout) windows.findViewById (R.id.linearLayout_self);
        lo_date         = (LinearLayout) windows.findViewById (R.id.lo_date);

        // Because these are read only here, a unit change takes effect the next time the view is
        // created.
        unit_wt = sto.getValueString("unit_weight");
        unit_dist = sto.getValueString("UNIT");

        mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Starting false lets the first scroll to the end begin an append request.
        loading =false;

        i=1;
        itemiList=new ArrayList<TLSharedActivityDateWiseList>();

        // The reload container stays hidden until a request fails; tapping it starts a fresh
        // first-page load.
        lo_con = (LinearLayout)windows.findViewById(R.id.reloadContainer);
        lo_con.setVisibility(View.GONE);
        lo_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 LoadReport("new");
            }
        });
        // A first creation loads page one. On recreation the list saved under "listdata" is reused
        // directly; an absent or empty saved list falls back to a fresh load with a new empty
        // list.
        if(savedInstanceState==null) {

             LoadReport("new");
        }else{
            itemiList = savedInstanceState.getParcelableArrayList("listdata");
            if (itemiList == null || itemiList.size() == 0)
            {
                 itemiList = new ArrayList<TLSharedActivityDateWiseList>();
                 LoadReport("new");
            }
            else
            {
                adapter = new FragmentShare.ItemAdapter(mContext, itemiList);
                mRecyclerView.setAdapter(adapter);
            }

        }
        // This manager replaces the one set earlier, and it must be the same instance passed to
        // EndlessOnScrollListener so the listener reads scroll positions from the manager the
        // RecyclerView actually uses.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerView.addOnScrollListener(new EndlessOnScrollListener(linearLayoutManager){
            @Override
            public void onScrolledToEnd() {
                // The loading guard stays set until the request's callback clears it, so only one
                // append request runs at a time. record_over is what stops paging.
                if(!loading) {
                    loading = true;
                     LoadReport("append");

                }
            }
        });

        return windows;
    }


    LinearLayout serverDataReload;
    Parcelable state;



    /**
     * Swaps the serverDataReload panel back to serverDataContainer and starts a fresh load;
     * showReload below performs the opposite swap.
     */
    public void reloadContent(View v)
    {
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
         LoadReport("new");

    }
    public void showReload()
    {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }
    /**
     * Reveals mainContainer and hides the loader but leaves nodataContainer in whatever state it
     * had.
     */
    private void hideLoader()
    {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    /**
     * showLoader and showNoData each leave exactly one of the three containers visible, while
     * hideNoData hides all three.
     */
    private void showLoader()
    {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.nodataContainer).setVisibility(View.GONE);
    }
    private void showNoData()
    {
        windows.findViewById(R.id.nodataContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
    private void hideNoData()
    {
        windows.findViewById(R.id.nodataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }


    /**
     * ltype "new" requests the first page and shows the progress bar; any other value (the callers
     * pass "append") sends the cursor and adds to the existing list. The whole call is skipped
     * once record_over is set, and lo_con is hidden so a retry starts from a clean state.
     */
    public void LoadReport(final String ltype) {

        if (record_over==false) {
            lo_con.setVisibility(View.GONE);
            if (ltype.equalsIgnoreCase("new")==true) {
                pbr.setVisibility(View.VISIBLE);
                noreport.setVisibility(View.GONE);
            }

            // Every request identifies the caller by device id, the fixed device type "A" and the
            // stored registration id.
            HashMap<String, String> req_data = new HashMap<String, String>();
            req_data.put("device_id", hlp.getDeviceID());
            req_data.put("device_type", "A");
            req_data.put("reg_id", sto.getValueString("reg_id"));

            // The cursor is sent only when appending, so a "new" request always asks for the first
            // page.
            if (ltype.equalsIgnoreCase("new") == false) {
                req_data.put("last_date", last_date);
            }
            // CALLING HTTP REQUEST
            TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SHARED_ACTIVITY_DATE_WISE, req_data,  new TLHTTPCallback() {
                @Override
                public void processFinish(String response) {
                    Log.e("Debug", response);
                    // loading is cleared before createListView runs, because createListView may
                    // set it back to true on an empty page.
                    loading =false;
                    hlp.hideLoader();
                    // A first-page load hides its progress bar, while an append only shows a
                    // toast.
                    if (ltype.equalsIgnoreCase("new")==true) {
                        pbr.setVisibility(View.GONE);
                    }else{
                        hlp.showToast("Loading Please Wait... ");
                    }
                    // CHECKING RESPONSE FROM SERVER
                    try {
                        // last_id is stored before the activity array is read, so a response with
                        // last_id but no activity array still advances the cursor, leaves the list
                        // unchanged and shows the "Unknown Response" toast.
                        JSONObject jObj = new JSONObject(response);
                        last_date = jObj.getString("last_id");
                        JSONArray jarr = jObj.getJSONArray("activity");
                        createListView(jarr, ltype);
                    } catch (JSONException e1) {
                        hlp.showToast("Unknown Response");
                        Log.e("Response", response);
                        e1.printStackTrace();

                    }
                }

                @Override
                public void processFailed(int responseCode, String output) {
                    Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                    loading =false;
                    hlp.noConnection();
                    hlp.hideLoader();
                    lo_con.setVisibility(View.VISIBLE);
                    pbr.setVisibility(View.GONE);
                }
            });
            requestHttp.execute();

        }
    }

    /**
     * An empty array marks the end of data: record_over is set and, for a first page, the no-data
     * container and noreport text are shown. Otherwise each element is appended to itemiList; an
     * element whose read throws JSONException is logged and skipped, so a page of 10 with one
     * unreadable entry adds 9 rows.
     */
    public void createListView(JSONArray sarr,final String ltype) {

        if(sarr.length()==0)
        {
            record_over=true;
            if (ltype.equalsIgnoreCase("new")==true) {
                showNoData();
            }
        }
        for (int i = 0; i < sarr.length(); i++) {
            try {
                JSONObject item = sarr.getJSONObject(i);
                itemiList.add(new TLSharedActivityDateWiseList(item));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // "new" builds a fresh adapter over itemiList without clearing it first, so rows already
        // present stay; an append only notifies the existing adapter, which shares the same list
        // and must already exist from an earlier load or restore.
        if (ltype.equalsIgnoreCase("new") == true) {
            adapter = new ItemAdapter(mContext, itemiList);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // After an empty page loading stays true, so the scroll listener never fires another
        // request; a non-empty page leaves it false.
        loading =sarr.length() == 0 ? true:false;

        if(sarr.length()==0 && ltype.equalsIgnoreCase("new"))
        {
            noreport.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Binds TLSharedActivityDateWiseList rows to list_shared_items cards; as an inner class it
     * reads the fragment's unit settings, helper and itemiList, so it depends on the enclosing
     * FragmentShare.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLSharedActivityDateWiseList> items;
        private Context mContext;

        public ItemAdapter(Context context, ArrayList<TLSharedActivityDateWiseList> items) {
            this.items = items;
            this.mContext = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // The view is inflated against the RecyclerView without attaching, so layout params
            // from the row's root element are applied.
            View view = layoutInflater.inflate(R.layout.list_shared_items, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            TLSharedActivityDateWiseList tic = items.get(i);
            if (tic != null) {
                customViewHolder.layout_map.setVisibility(View.GONE);
                customViewHolder.txtTitle.setText(tic.name);

                customViewHolder.act_date.setText(tic.act_date);


                customViewHolder.txtActivityType.setText(tic.act_type);

                if(tic.date_status.equalsIgnoreCase("1"))
                {
                    customViewHolder.lo_date.setVisibility(View.VISIBLE);
                }
                customViewHolder.lo_reps.setVisibility(View.GONE);
                customViewHolder.lo_count.setVisibility(View.GONE);
                customViewHolder.layout_duration.setVisibility(View.GONE);
                customViewHolder.lo_distance.setVisibility(View.GONE);
                // Both singular and plural spellings are accepted here and in the click handler.
                if (tic.act_target_type.equalsIgnoreCase("Repetitions") || tic.act_target_type.equalsIgnoreCase("Repetition") ) {
                    // ach_weight is treated as pounds: with unit "kg" it goes through hlp.lbsToKg,
                    // otherwise it is shown unchanged with an "lbs" label.
                    if(unit_wt.equalsIgnoreCase("kg"))
                    {
                        customViewHolder.txtWeightUnit.setText("kg");
                        customViewHolder.txtWeight.setText(hlp.lbsToKg(tic.ach_weight));
                    }else {
                        customViewHolder.txtWeightUnit.setText("lbs");
                        customViewHolder.txtWeight.setText(tic.ach_weight);
                    }
                    customViewHolder.txtReps.setText(tic.ach_reps);
                    customViewHolder.txtSets.setText(tic.ach_sets);
                    customViewHolder.txtRest.setText(tic.ach_rest);
                    customViewHolder.lo_reps.setVisibility(View.VISIBLE);
                    customViewHolder.lo_count.setVisibility(View.GONE);
                    customViewHolder.layout_duration.setVisibility(View.GONE);
                    customViewHolder.lo_distance.setVisibility(View.GONE);
                }else if (tic.act_target_type.equalsIgnoreCase("Count") ) {
                    customViewHolder.txtSteps.setText(tic.ach_steps);
                    customViewHolder.txtHops.setText(tic.ach_hops);
                    customViewHolder.txtAerobic.setText(tic.ach_aerobics);
                    customViewHolder.txtLaps.setText(tic.ach_laps);
                    customViewHolder.lo_count.setVisibility(View.VISIBLE);
                    customViewHolder.lo_reps.setVisibility(View.GONE);
                    customViewHolder.layout_duration.setVisibility(View.GONE);
                    customViewHolder.lo_distance.setVisibility(View.GONE);
                } else if (tic.act_target_type.equalsIgnoreCase("Distance")) {

                    // Distance and pace arrive precomputed in both systems, so the unit setting
                    // only picks which fields and labels to show.
                    if(unit_dist.equalsIgnoreCase("km")) {
                        customViewHolder.txtDistUnit.setText("km");
                        customViewHolder.txtPaceUnit.setText("km/hr");
                        customViewHolder.txtDistance.setText(tic.ach_distance_km);
                        customViewHolder.txtAvgPace.setText(tic.pace_km);
                    }else{
                        customViewHolder.txtDistUnit.setText("miles");
                        customViewHolder.txtPaceUnit.setText("miles/hr");
                        customViewHolder.txtDistance.setText(tic.ach_distance_miles);
                        customViewHolder.txtAvgPace.setText(tic.pace_miles);
                    }
                    customViewHolder.txtDuration.setText(hlp.getDuration(tic.ach_duration));
                    customViewHolder.txtCalBurnedDistance.setText(tic.ach_cal);
                    customViewHolder.lo_distance.setVisibility(View.VISIBLE);
                    customViewHolder.layout_duration.setVisibility(View.GONE);
                    customViewHolder.lo_reps.setVisibility(View.GONE);
                    customViewHolder.lo_count.setVisibility(View.GONE);

                    // The map strip is shown and its image loaded only when gps_img_status is "1";
                    // the else branch hides it again.
                    if(tic.gps_img_status.equalsIgnoreCase("1"))
                    {
                        customViewHolder.layout_map.setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(tic.gps_image).centerCrop().into(customViewHolder.gps_map);
                    }else{
                        customViewHolder.layout_map.setVisibility(View.GONE);
                    }

                }else if (tic.act_target_type.equalsIgnoreCase("Duration")) {
                    customViewHolder.txtDurationMain.setText(hlp.getDuration(tic.ach_duration));
                    // The calorie box appears only for a non-empty value other than "0"; for
                    // example ach_cal "0" or "" hides the box while its text is still set.
                    if(tic.ach_cal.isEmpty() == false && tic.ach_cal.equalsIgnoreCase("0") == false) {
                        customViewHolder.DurationCalBox.setVisibility(View.VISIBLE);

                        customViewHolder.txtCalBurnedDuration.setVisibility(View.VISIBLE);
                    }else{
                        customViewHolder.DurationCalBox.setVisibility(View.GONE);
                    }
                    customViewHolder.txtCalBurnedDuration.setText(tic.ach_cal);
                    customViewHolder.layout_duration.setVisibility(View.VISIBLE);
                    customViewHolder.lo_distance.setVisibility(View.GONE);
                    customViewHolder.lo_reps.setVisibility(View.GONE);
                    customViewHolder.lo_count.setVisibility(View.GONE);
                }else if (tic.ex_source.equalsIgnoreCase("random")) {
                    if (tic.gps.equalsIgnoreCase("1")) {
                        if(unit_dist.equalsIgnoreCase("km")) {
                            customViewHolder.txtDistUnit.setText("km");
                            customViewHolder.txtPaceUnit.setText("km/hr");
                            customViewHolder.txtDistance.setText(tic.ach_distance_km);
                            customViewHolder.txtAvgPace.setText(tic.pace_km);
                        }else{
                            customViewHolder.txtDistUnit.setText("miles");
                            customViewHolder.txtPaceUnit.setText("miles/hr");
                            customViewHolder.txtDistance.setText(tic.ach_distance_miles);
                            customViewHolder.txtAvgPace.setText(tic.pace_miles);
                        }
                        customViewHolder.txtDuration.setText(hlp.getDuration(tic.ach_duration));
                        customViewHolder.lo_distance.setVisibility(View.VISIBLE);
                        customViewHolder.layout_duration.setVisibility(View.GONE);
                        customViewHolder.lo_reps.setVisibility(View.GONE);
                        customViewHolder.lo_count.setVisibility(View.GONE);
                        if(tic.gps_img_status.equalsIgnoreCase("1"))
                        {
                            customViewHolder.layout_map.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(tic.gps_image).centerCrop().into(customViewHolder.gps_map);
                        }else{
                            customViewHolder.layout_map.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        customViewHolder.txtDurationMain.setText(hlp.getDuration(tic.ach_duration));
                        customViewHolder.txtCalBurnedDuration.setText(tic.ach_cal);
                        if(tic.ach_cal.isEmpty() == false && tic.ach_cal.equalsIgnoreCase("0") == false) {
                            customViewHolder.DurationCalBox.setVisibility(View.VISIBLE);
                        }else{
                            customViewHolder.DurationCalBox.setVisibility(View.GONE);
                        }
                        customViewHolder.layout_duration.setVisibility(View.VISIBLE);
                        customViewHolder.lo_distance.setVisibility(View.GONE);
                        customViewHolder.lo_reps.setVisibility(View.GONE);
                        customViewHolder.lo_count.setVisibility(View.GONE);
                    }
                }
                // These two images and the user name are set for every row regardless of its type.
                Glide.with(mContext).load(tic.image1).centerCrop().into(customViewHolder.txtImage);

                Glide.with(mContext).load(tic.userimage).centerCrop().into(customViewHolder.txtImageUser);
                customViewHolder.txtUserName.setText(tic.username);

            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than failing.
            return (null != items ? items.size() : 0);
        }

        /**
         * Looks up every card view once at construction so binding only sets values and
         * visibility; the whole card is the click target.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView txtImage;
            private TextView txtTitle,txtWeight,txtUserName;
            private TextView txtReps;
            private TextView txtSets;
            private TextView txtRest;
            private TextView txtDistance,txtDuration,txtWeightUnit;
            private TextView txtSteps,txtLaps;
            private TextView txtAerobic;
            private TextView txtHops;
            private TextView txtActivityType;
            private TextView txtCalBurnedDistance;
            private TextView act_date;
            private TextView txtDurationMain;
            private TextView txtCalBurnedDuration;

            private LinearLayout lo_distance;
            private LinearLayout lo_reps,layout_map,layout_duration,lo_count,lo_date;
            private TextView txtPaceUnit,txtDistUnit,txtAvgPace;
            private ImageView gps_map;
            private ImageView txtImageUser;

            private RelativeLayout DurationCalBox;

            public CustomViewHolder(View view) {
                super(view);
                view.setClickable(true);
                view.setOnClickListener(this);

                this.txtImage = (ImageView) view.findViewById(R.id.txtImage);
                this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);

                this.act_date = (TextView) view.findViewById(R.id.act_date);
                this.lo_date = (LinearLayout) view.findViewById(R.id.lo_date);
                this.txtReps = (TextView) view.findViewById(R.id.txtReps);
                this.txtSets = (TextView) view.findViewById(R.id.txtSets);
                this.txtWeight = (TextView) view.findViewById(R.id.txtWeight);
                this.txtRest = (TextView) view.findViewById(R.id.txtRest);
                this.txtDistance = (TextView) view.findViewById(R.id.txtDistance);

                this.txtSteps = (TextView) view.findViewById(R.id.txtSteps);
                this.txtAerobic = (TextView) view.findViewById(R.id.txtAerobic);
                this.txtHops = (TextView) view.findViewById(R.id.txtHops);
                this.txtActivityType = (TextView) view.findViewById(R.id.txtActivityType);

                this.txtDuration = (TextView) view.findViewById(R.id.txtDuration);
                this.txtPaceUnit = (TextView) view.findViewById(R.id.txtPaceUnit);
                this.txtDistUnit = (TextView) view.findViewById(R.id.txtDistUnit);
                this.txtAvgPace = (TextView) view.findViewById(R.id.txtPace);
                this.txtWeightUnit = (TextView) view.findViewById(R.id.txtWeightUnit);

                this.txtLaps = (TextView) view.findViewById(R.id.txtLaps);

                this.txtDurationMain = (TextView) view.findViewById(R.id.txtDurationMain);
                this.txtCalBurnedDuration = (TextView) view.findViewById(R.id.txtCalBurnedDuration);
                this.txtCalBurnedDistance = (TextView) view.findViewById(R.id.txtCalBurnedDistance);

                this.lo_reps = (LinearLayout) view.findViewById(R.id.layout_reps);
                this.lo_distance = (LinearLayout) view.findViewById(R.id.layout_distance);
                this.lo_count = (LinearLayout) view.findViewById(R.id.layout_count);
                this.layout_map = (LinearLayout) view.findViewById(R.id.layout_map);
                this.layout_duration = (LinearLayout) view.findViewById(R.id.layout_duration);

                this.DurationCalBox = (RelativeLayout) view.findViewById(R.id.DurationCalBox);

                this.gps_map = (ImageView) view.findViewById(R.id.gps_map);
                this.txtUserName = (TextView) view.findViewById(R.id.txtUserName);

                this.txtImageUser = (ImageView) view.findViewById(R.id.txtImageUser);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition can be NO_POSITION (-1) while a layout change is pending; such
                // a tap is ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The position indexes the fragment's itemiList, the same list the adapter binds,
                // so the tapped card and its data match.
                TLSharedActivityDateWiseList lst = itemiList.get(position);
                String acttype = lst.act_target_type;
                // Repetition, count and duration rows all open ActivityDetailsActivity with the
                // row id and source; distance rows open one of two GPS screens keyed by gps_id.
                if (acttype.equalsIgnoreCase("Repetitions") || acttype.equalsIgnoreCase("Repetition")) {
                    Intent i = new Intent(mContext, ActivityDetailsActivity.class);
                    i.putExtra("id", lst.id);
                    i.putExtra("source", lst.ex_source);
                    startActivity(i);
                } else if (acttype.equalsIgnoreCase("distance")) {
                    // gps_count must be an integer string, since Integer.parseInt throws
                    // NumberFormatException otherwise; a count of 0 or less selects the screen
                    // without GPS.
                    int gps_cnt = Integer.parseInt(lst.gps_count);
                    if(gps_cnt>0) {
                        Intent i = new Intent(mContext, ActivityRunningSavedActivity.class);
                        i.putExtra("source", lst.ex_source);
                        i.putExtra("id", lst.gps_id);
                        startActivity(i);
                    }else{
                        Intent i = new Intent(mContext, ActivityRunningSavedNoGPSActivity.class);
                        i.putExtra("source", lst.ex_source);
                        i.putExtra("id", lst.gps_id);
                        startActivity(i);
                    }
                }else if (acttype.equalsIgnoreCase("count")) {
                    Intent i = new Intent(mContext, ActivityDetailsActivity.class);
                    i.putExtra("id", lst.id);
                    i.putExtra("source", lst.ex_source);
                    startActivity(i);
                }else if (acttype.equalsIgnoreCase("duration")) {
                    Intent i = new Intent(mContext, ActivityDetailsActivity.class);
                    i.putExtra("id", lst.id);
                    i.putExtra("source", lst.ex_source);
                    startActivity(i);
                }else if (lst.ex_source.equalsIgnoreCase("random")) {
                    if (lst.gps.equalsIgnoreCase("1")) {
                        int gps_cnt = Integer.parseInt(lst.gps_count);
                        if(gps_cnt>0) {
                            Intent i = new Intent(mContext, ActivityRunningSavedActivity.class);
                            i.putExtra("source", lst.ex_source);
                            i.putExtra("id", lst.id);
                            startActivity(i);
                        }else{
                            Intent i = new Intent(mContext, ActivityRunningSavedNoGPSActivity.class);
                            i.putExtra("source", lst.ex_source);
                            i.putExtra("id", lst.id);
                            startActivity(i);
                        }
                    }
                    else
                    {
                        Intent i = new Intent(mContext, ActivityDetailsActivity.class);
                        i.putExtra("id", lst.id);
                        i.putExtra("source", lst.ex_source);
                        startActivity(i);
                    }
                }
            }
        }
    }
}
