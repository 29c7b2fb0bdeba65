/*
 * Fetches today's cardio schedule from the server and shows it as a plan header plus a list of
 * activity rows. LoadReport posts the device id, device type "A" and stored reg id; the callback
 * shows either the coach header (type "metric") or the self-plan header, then createListView turns
 * the "C" activity array into rows for ItemAdapter. itemiList is shared by the fragment, the
 * adapter and each row's click handler, and is saved in the instance state so a restored fragment
 * can rebind without a request. TLStorage carries the display units read at view creation and the
 * "act_from" type written by each response and read when a row is tapped. Two view pairs are
 * toggled: loader versus main container while a request runs, and data container versus reload
 * panel after a failure.
 */
package com.zentavo.zentavo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zentavo.zentavo.helper.TLFragmentCardioList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentCardio extends Fragment {

    private static final String TAG = FragmentCardio.class.getSimpleName();
    public TextView txtCoach,txtSelfPlan,txtMetricPlan,noreport;
    public LinearLayout lo_expert;
    public LinearLayout lo_self;
    public LinearLayout serverDataReload;
    private ListView list1;
    private ItemAdapter adapter;
    /**
     * Rows on screen; the same list object is handed to ItemAdapter and indexed by the row click
     * handler, so it must stay in step with the adapter's positions.
     */
    public ArrayList<TLFragmentCardioList> itemiList;
    public String[] newContent;
    private TLStorage sto;
    private TLHelper hlp;
    public Context mContext;
    Parcelable state;
    /**
     * Read once in onCreateView from the "unit_weight" and "UNIT" keys; rows bound later use these
     * copies, so a unit change in storage shows only after the view is recreated.
     */
    private String unit_wt,unit_dist;
    public View windows;
    private RecyclerView mRecyclerView;
    /**
     * The "M" activity array from the last response; only its length is used, in createListView,
     * so it has to be assigned before that call runs.
     */
    JSONArray jarr_ms;
    RelativeLayout btnAssocTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The application context is used for storage, the helper, the layout manager and the
        // adapter, so none of them keep a reference to the activity.
        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_cardio, container, false);
        noreport = (TextView) windows.findViewById(R.id.report_noreport);
        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);

        lo_expert = (LinearLayout) windows.findViewById(R.id.linearLayout_expert);
        lo_self = (LinearLayout) windows.findViewById(R.id.linearLayout_self);
        txtCoach = (TextView) windows.findViewById(R.id.txtCoach);
        txtSelfPlan = (TextView) windows.findViewById(R.id.txtSelfPlan);
        txtMetricPlan = (TextView) windows.findViewById(R.id.txtMetricPlan);
        btnAssocTask = (RelativeLayout) windows.findViewById(R.id.btnAssocTask);
        mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
        // RecyclerView lays out nothing without a layout manager; this one gives a single vertical
        // list.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        sto = new TLStorage(mContext);
        hlp = new TLHelper(mContext);
        unit_wt = sto.getValueString("unit_weight");
        unit_dist = sto.getValueString("UNIT");

        btnAssocTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity().getApplication(), ActivityAssociated.class);
                startActivity(i);
            }
        });

        // Starts empty on every view creation; createListView only appends to this list, and a
        // restore below replaces it with the saved one.
        itemiList = new ArrayList<>();
        AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View container, int position, long id) {

                TLFragmentCardioList list = itemiList.get(position);
            }
        };

        serverDataReload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                reloadContent(view);
            }
        });

        // A first creation always requests data. On a restore the saved list is rebound without a
        // request, unless it is empty, in which case the request runs as on a first start.
        if (savedInstanceState == null) {
            LoadReport("new");
        } else {
            itemiList = savedInstanceState.getParcelableArrayList("listdata");
            if(itemiList.size() == 0){
                LoadReport("new");
            }else{
                adapter = new ItemAdapter(mContext,itemiList);
                mRecyclerView.setAdapter(adapter);
            }
        }
        // The instruction line starts hidden each time; only a self-plan response with a non-empty
        // "C" instruction shows it.
        windows.findViewById(R.id.txtInstruction).setVisibility(View.GONE);
        return windows;

    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Stores the current rows under "listdata", the key onCreateView reads back;
        // TLFragmentCardioList must be Parcelable for this call.
        savedState.putParcelableArrayList("listdata",itemiList);
    }

    /**
     * With ltype "new" (any case) the no-report message is hidden before the request; any other
     * value leaves it as it is. The loader is shown here and hidden again by whichever callback
     * runs.
     */
    public void LoadReport(String ltype){
        if(ltype.equalsIgnoreCase("new")){
            noreport.setVisibility(View.GONE);
        }
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));

        showLoader();

        // Exactly one of processFinish or processFailed handles the outcome; both start by hiding
        // the loader.
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_LIST, req_data, new TLHTTPCallback() {

            @Override
            public void processFinish(String response) {
                Log.e("Debug", response);
                hideLoader();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String type = jObj.getString("type");
                    // The plan type is stored as "act_from" so a tapped row can pass it on to the
                    // activity screen it opens.
                    sto.setValueString("act_from",type);

                    // Plan and coach are read before the branch because both are passed into every
                    // row by createListView. A missing key here or below throws JSONException,
                    // which is caught at the end so no rows are added.
                    JSONObject plan = jObj.getJSONObject("plan");
                    String coach = jObj.getString("coach");
                    // Type "metric" (any case) selects the coach layout and stores the coach name;
                    // every other type selects the self-plan layout.
                    if(type.equalsIgnoreCase("metric")){
                        lo_expert.setVisibility(LinearLayout.VISIBLE);
                        lo_self.setVisibility(LinearLayout.GONE);
                        sto.setValueString("Coach", coach);
                        txtCoach.setText("Today's schedule by Coach: " + coach);
                        txtMetricPlan.setText("Plan: "+plan.getString("title"));
                        ((TextView) windows.findViewById(R.id.txtExpertDate)).setText(jObj.getString("date"));
                        ((TextView) windows.findViewById(R.id.txtMetDuration)).setText("Total Cardio: "+jObj.getString("cduration")+" minutes");
                    }else{
                        sto.setValueString("workout_type","Trainer-Designed Workout");
                        ((TextView) windows.findViewById(R.id.txtSelfDuration)).setText("Total Cardio: "+jObj.getString("cduration")+" minutes");
                        ((TextView) windows.findViewById(R.id.txtSelfDate)).setText( jObj.getString("date") );
                        txtSelfPlan.setText("Plan: "+plan.getString("title"));
                        lo_expert.setVisibility(LinearLayout.GONE);
                        lo_self.setVisibility(LinearLayout.VISIBLE);

                        Log.e("INS",jObj.getString("instruction")+"---");

                        // The "instruction" value must be a JSON object; its "C" string is the
                        // cardio instruction, shown only when non-empty.
                        JSONObject instructions = jObj.getJSONObject("instruction");
                        if(!instructions.getString("C").isEmpty()){
                            ((TextView) windows.findViewById(R.id.txtInstruction)).setText("Instruction: "+instructions.getString("C"));
                            windows.findViewById(R.id.txtInstruction).setVisibility(View.VISIBLE);
                            Log.e("INS STATUS","Visible");
                        }
                    }
                    // A "cduration" of "0" or empty hides the self-plan duration line, whichever
                    // layout was chosen above.
                    if( (jObj.getString("cduration").equalsIgnoreCase("0")) || (jObj.getString("cduration").isEmpty()) )
                        windows.findViewById(R.id.txtSelfDuration).setVisibility(View.GONE);

                    // The "activity" object holds the "C" array that becomes list rows and the "M"
                    // array kept only to pick the empty-list message.
                    JSONObject activity = jObj.getJSONObject("activity");
                    JSONArray jarr = activity.getJSONArray("C");
                    jarr_ms = activity.getJSONArray("M");
                    createListView(jarr,plan,type,coach);

                } catch (JSONException e1) {
                    // On a parse failure the loader is already hidden, a toast is shown and the
                    // list is left unchanged.
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e1.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hideLoader();
                showReload();
            }
        });
        requestHttp.execute();

    }

    /**
     * Each element of sarr becomes one row; an element that is not a JSON object is logged and
     * skipped while the rest continue. For example, three elements whose second is a string give
     * two rows. A new adapter is then set over the whole list.
     */
    public void createListView(JSONArray sarr,JSONObject plan, String type, String coach){
        for (int i=0;i < sarr.length(); i++){
            try {
                JSONObject item = sarr.getJSONObject(i);
                itemiList.add( new TLFragmentCardioList(item,plan,type,coach) );
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter = new ItemAdapter(mContext,itemiList);
        mRecyclerView.setAdapter(adapter);
        // With no cardio rows the list is hidden and the no-report text is shown and made
        // tappable; if the "M" array is empty too, the text is replaced and tapping is turned off
        // again.
        if(sarr.length()==0){
            noreport.setVisibility(View.VISIBLE);
            noreport.setClickable(true);
            mRecyclerView.setVisibility(View.GONE);
            noreport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host activity must be ActivityActivity, or this cast throws; the tap
                    // moves its pager to page index 1.
                    ActivityActivity act = (ActivityActivity) getActivity();
                    act.viewPager.setCurrentItem(1);
                }
            });
            if(jarr_ms.length()==0){
                noreport.setText(R.string.no_activity_msg);
                noreport.setClickable(false);
            }
        }
    }

    /**
     * Hides the reload panel, brings back the data container and requests again as "new", so the
     * no-report message is hidden first.
     */
    public void reloadContent(View v) {
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        LoadReport("new");
    }

    /**
     * Pairs with reloadContent: after a failed request the data container is replaced by the
     * reload panel.
     */
    public void showReload() {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }
    /**
     * The loader and main container are always switched together, so exactly one of them is
     * visible after this or showLoader.
     */
    private void hideLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    private void showLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }


    // ---------- Recycler view Adapter ---------------
    public class ItemAdapter extends  RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        /**
         * Holds the list passed in, not a copy; the fragment passes itemiList, so rows added to it
         * are the rows shown.
         */
        private ArrayList<TLFragmentCardioList> items;
        private Context mContext;

        /**
         * Caches every view of a row once, at creation, and acts as the click listener for the
         * whole row.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView txtImage;
            private TextView txtTitle;
            private TextView txtDuration,txtGoalReps,txtGoalSets,txtGoalWeight,txtGoalRest,txtGoalDistance,txtGoalSteps,txtGoalAeroSteps,txtGoalHopCount,txtActivityDays,txtGoalLapCount;
            private LinearLayout layoutReps,layoutRepsRest,layoutDistance,layoutCount,layoutDuration;


            public CustomViewHolder(View view) {
                super(view);

                view.setClickable(true);
                view.setOnClickListener(this);

                txtImage = (ImageView) view.findViewById(R.id.txtImage);
                txtTitle = (TextView) view.findViewById(R.id.txtTitle);

                txtDuration = (TextView) view.findViewById(R.id.txtDuration);
                txtGoalReps = (TextView) view.findViewById(R.id.txtGoalReps);
                txtGoalSets = (TextView) view.findViewById(R.id.txtGoalSets);
                txtGoalWeight = (TextView) view.findViewById(R.id.txtGoalWeight);
                txtGoalRest = (TextView) view.findViewById(R.id.txtGoalRest);
                txtGoalDistance = (TextView) view.findViewById(R.id.txtGoalDistance);
                txtGoalSteps = (TextView) view.findViewById(R.id.txtGoalSteps);
                txtGoalAeroSteps = (TextView) view.findViewById(R.id.txtGoalAeroSteps);
                txtGoalHopCount = (TextView) view.findViewById(R.id.txtGoalHopCount);
                txtActivityDays = (TextView) view.findViewById(R.id.txtActivityDays);
                txtGoalLapCount = (TextView) view.findViewById(R.id.txtGoalLapCount);

                layoutReps = (LinearLayout) view.findViewById(R.id.layoutReps);
                layoutRepsRest = (LinearLayout) view.findViewById(R.id.layoutRepsRest);
                layoutDistance = (LinearLayout) view.findViewById(R.id.layoutDistance);
                layoutCount = (LinearLayout) view.findViewById(R.id.layoutCount);
                layoutDuration = (LinearLayout) view.findViewById(R.id.layoutDuration);

            }

            @Override
            public void onClick(View v) {

                // The holder's current adapter position indexes itemiList, which is the same list
                // the adapter binds from.
                int position = getAdapterPosition();
                TLFragmentCardioList lst = itemiList.get(position);
                String acttype = lst.act_target_type;

                Intent i;

                // The row's target type picks the screen: "Repetitions", "distance" and "count"
                // (any case) have their own screens, and any other value opens the duration
                // screen.
                if(acttype.equalsIgnoreCase("Repetitions")){
                    i =  new Intent( mContext, ActivityRepetitionsActivity.class);
                }else if(acttype.equalsIgnoreCase("distance")){
                    i =  new Intent(mContext, ActivityDistanceActivity.class);
                } else if(acttype.equalsIgnoreCase("count")){
                    i =  new Intent(mContext, ActivityCountActivity.class);
                } else {
                    i =  new Intent(mContext, ActivityDurationActivity.class);
                }
                // Every screen gets the activity kind "C", the "act_from" type stored by the last
                // response, and the row object itself.
                i.putExtra("act_type", "C");
                i.putExtra("act_from", sto.getValueString("act_from"));
                i.putExtra("data_obj", lst);

                // Play services availability is checked on every tap but only blocks distance
                // rows: other types always start, and a distance row with services unavailable
                // shows the services error dialog with request code 100.
                int servicetype = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

                if( (servicetype == ConnectionResult.SUCCESS) || (!acttype.equalsIgnoreCase("distance")) ){
                    startActivity(i);
                }else{
                    Dialog dialog =   GooglePlayServicesUtil.getErrorDialog(servicetype, getActivity(), 100);
                    dialog.show();
                }
            }
        }

        /**
         * Keeps the given list and context as they are; getItemCount treats a null list as empty.
         */
        public ItemAdapter(Context context, ArrayList<TLFragmentCardioList> items) {
            this.items = items;
            this.mContext = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches row views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_activity, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            //Getting the particular item from the list
            TLFragmentCardioList tic =  items.get(i);
            // Rows are recycled, so the goal blocks and the optional goal lines are reset first.
            // For example, the weight, steps and hop lines are only set when their value is
            // non-empty and not "0".
            if(tic!=null) {
                customViewHolder.txtTitle.setText( tic.name );
                // The duration line is set on every row, whatever the target type.
                customViewHolder.txtDuration.setText( tic.activity_duration+" minutes" );
                customViewHolder.txtActivityDays.setText(tic.days);
                // The four goal blocks are hidden first, so a recycled row shows only its own.
                customViewHolder.layoutReps.setVisibility(View.GONE);
                customViewHolder.layoutCount.setVisibility(View.GONE);
                customViewHolder.layoutDistance.setVisibility(View.GONE);
                customViewHolder.layoutDuration.setVisibility(View.GONE);
                customViewHolder.txtGoalWeight.setText("");
                customViewHolder.txtGoalSteps.setText("");
                customViewHolder.txtGoalAeroSteps.setText("");
                customViewHolder.txtGoalHopCount.setVisibility(View.GONE);
                customViewHolder.txtGoalLapCount.setVisibility(View.GONE);

                if( tic.act_target_type.equalsIgnoreCase("Repetitions") ){
                    customViewHolder.layoutReps.setVisibility(View.VISIBLE);
                    // Reps and sets are shown as given, so an empty value gives text like "
                    // Repetitions".
                    customViewHolder.txtGoalReps.setText( tic.tar_param_reps +" Repetitions" );
                    customViewHolder.txtGoalSets.setText( tic.tar_param_sets +" Sets" );

                    // The rest line is reset in both branches, so a recycled row never keeps
                    // another row's rest time.
                    if(!tic.tar_param_rest.isEmpty()){
                        customViewHolder.txtGoalRest.setText( tic.tar_param_rest +" seconds" );
                        customViewHolder.layoutRepsRest.setVisibility(View.VISIBLE);
                    }else {
                        customViewHolder.layoutRepsRest.setVisibility(View.GONE);
                    }

                    // A weight of "" or "0" leaves the weight line blank. Otherwise the stored
                    // unit "Kg" (any case) picks the kg value, and any other unit picks the lbs
                    // field.
                    if( (!tic.tar_param_weight.isEmpty()) && (!tic.tar_param_weight.equalsIgnoreCase("0")) ) {
                       if(unit_wt.equalsIgnoreCase("Kg"))
                           customViewHolder.txtGoalWeight.setText(tic.tar_param_weight + " kg Weights");
                       else
                           customViewHolder.txtGoalWeight.setText(tic.tar_param_weight_lbs + " lbs Weights");
                    }
                }else if( tic.act_target_type.equalsIgnoreCase("Count") ){
                    if( (!tic.tar_count_steps.isEmpty()) && (!tic.tar_count_steps.equalsIgnoreCase("0")) )
                        customViewHolder.txtGoalSteps.setText("Steps: "+tic.tar_count_steps);

                    if( (!tic.tar_count_asteps.isEmpty()) && (!tic.tar_count_asteps.equalsIgnoreCase("0")) )
                        customViewHolder.txtGoalAeroSteps.setText("Aerobic Steps: "+tic.tar_count_asteps);

                    if( (!tic.tar_count_hops.isEmpty()) && (!tic.tar_count_hops.equalsIgnoreCase("0")) ) {
                        customViewHolder.txtGoalHopCount.setText("Hop Count: " + tic.tar_count_hops);
                        customViewHolder.txtGoalHopCount.setVisibility(View.VISIBLE);
                    }

                    // The lap line follows the same rule as the hop line: set and made visible
                    // only for a non-empty value other than "0".
                    if( (!tic.tar_count_laps.isEmpty()) && (!tic.tar_count_laps.equalsIgnoreCase("0")) ) {
                        customViewHolder.txtGoalLapCount.setText("Lap Count: " + tic.tar_count_laps);
                        customViewHolder.txtGoalLapCount.setVisibility(View.VISIBLE);
                    }

                    customViewHolder.layoutCount.setVisibility(View.VISIBLE);
                    customViewHolder.layoutDistance.setVisibility(View.GONE);
                    customViewHolder.layoutReps.setVisibility(View.GONE);
                }else if( tic.act_target_type.equalsIgnoreCase("Distance") ){
                    // A stored distance unit of "km" (any case) shows the kilometre value; any
                    // other stored value shows the miles value.
                    if(unit_dist.equalsIgnoreCase("km")) {
                        customViewHolder.txtGoalDistance.setText("Distance: "+tic.tar_dist_km + " km");
                    }else {
                        customViewHolder.txtGoalDistance.setText("Distance: "+tic.tar_dist_mile + " miles");
                    }
                    customViewHolder.layoutDistance.setVisibility(View.VISIBLE);
                    customViewHolder.layoutCount.setVisibility(View.GONE);
                    customViewHolder.layoutReps.setVisibility(View.GONE);
                }else {
                    // Rows of any other type show the duration block.
                    customViewHolder.layoutDuration.setVisibility(View.VISIBLE);
                }
                BitmapFactory.decodeFile(tic.image1);
                // Glide loads image1 into the row's image, center-cropped, using the adapter's
                // application context.
                Glide.with(mContext).load(tic.image1).centerCrop().into(customViewHolder.txtImage);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of throwing.
            return (null != items ? items.size() : 0);
        }

    }

}
