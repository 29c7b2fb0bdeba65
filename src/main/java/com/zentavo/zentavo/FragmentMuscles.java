/*
 * Fetches the device's activity list from the server and shows its "M" entries in a RecyclerView,
 * opening a detail screen chosen by target type when a row is tapped. onCreateView inflates and
 * wires the views, then either calls LoadReport or rebuilds the adapter from the list saved by
 * onSaveInstanceState. LoadReport posts device identifiers. Its callback parses the JSON, stores
 * the plan type, fills the header and passes the "M" array to createListView, which appends rows
 * to itemiList and attaches a new ItemAdapter. showLoader, hideLoader, showReload and
 * reloadContent swap container visibility around each request.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.TLFragmentMusclesList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentMuscles extends Fragment {
    private final static String TAG = FragmentMuscles.class.getSimpleName();

    /**
     * Rows for the adapter, which is given this same list object. It is saved under "listdata" and
     * read back on restore. The row click handler indexes it by adapter position, so it must stay
     * in step with what the adapter shows.
     */
    public ArrayList<TLFragmentMusclesList> itemiList;
    public Context mContext;
    private TLHelper hlp;
    private TLStorage sto;
    /**
     * Read once when the view is created. onBindViewHolder compares it with "Kg" to choose between
     * the kg and lbs weight fields.
     */
    private String unit_wt;
    public TextView noreport, txtCoach, txtSelfPlan, txtMetricPlan;
    public LinearLayout serverDataReload, lo_expert, lo_self;
    public View windows;
    /**
     * Holds the "C" array from the last response. Only its length is used, in createListView, to
     * choose the empty-list message, so it must be set before createListView runs.
     */
    JSONArray jarr_crd;

    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    private ListView list1;
    public String[] newContent;
    RelativeLayout btnAssocTask;
    Parcelable state;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The application context backs storage, the helper, the layout manager and Glide, so none
        // of them hold a reference to the hosting activity.
        mContext = getActivity().getApplicationContext();

        windows = inflater.inflate(R.layout.fragment_muscles, container, false);
        noreport = (TextView)windows.findViewById(R.id.report_noreport);

        sto = new TLStorage(mContext);
        hlp = new TLHelper(mContext);

        unit_wt = sto.getValueString("unit_weight");

        serverDataReload = (LinearLayout)windows.findViewById(R.id.serverDataReload);
        lo_expert = (LinearLayout) windows.findViewById(R.id.linearLayout_expert);
        lo_self = (LinearLayout) windows.findViewById(R.id.linearLayout_self);
        txtCoach = (TextView) windows.findViewById(R.id.txtCoach);
        txtSelfPlan = (TextView) windows.findViewById(R.id.txtSelfPlan);
        txtMetricPlan = (TextView) windows.findViewById(R.id.txtMetricPlan);
        btnAssocTask = (RelativeLayout) windows.findViewById(R.id.btnAssocTask);

        mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        btnAssocTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity().getApplication(), ActivityAssociated.class));
            }
        });
        // to handle networking on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        itemiList = new ArrayList<>(); //always prepare the array. if restored then the data saved will come in next step

        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadContent(view);
            }
        });

        // A fresh create always loads from the network. A restore reuses the saved rows and avoids
        // a second request.
        if (savedInstanceState == null) {
            //first create run
            LoadReport("new");
        }else{
            //restoring data from background
            itemiList = savedInstanceState.getParcelableArrayList("listdata");
            // An empty restored list, for example after a response with no "M" entries, triggers a
            // new load instead of showing an empty list.
            if (itemiList.size() == 0){
                LoadReport("new");
            }else{
                adapter = new ItemAdapter(mContext, itemiList);
                mRecyclerView.setAdapter(adapter);
            }
        }

        // Hidden on every create. The LoadReport callback shows it again only for a non-metric
        // plan with a non-empty "M" instruction.
        windows.findViewById(R.id.txtInstruction).setVisibility(View.GONE);

        return windows;
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        // putParcelableArrayList needs Parcelable elements, so TLFragmentMusclesList must stay
        // Parcelable for restore to work.
        savedState.putParcelableArrayList("listdata", itemiList);
    }



    /**
     * Reloads without touching the reload and data containers, unlike reloadContent.
     */
    public void reloadMuscles(View v){
        LoadReport("new");
    }


    /**
     * When ltype is "new" (any case), the no-report text is hidden before loading. Any other value
     * leaves it as it is. The loader is shown before the request, and both callbacks hide it.
     */
    public void LoadReport(String ltype) {
        if(ltype.equalsIgnoreCase("new")){
            noreport.setVisibility(View.GONE);
        }
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        //connect to the server and get the activity data
        showLoader();
        // On success the response must contain "type", "coach", "activity" (with "M" and "C"
        // arrays), "plan" (with "title") and "date", plus "instruction" for non-metric types. A
        // missing key throws JSONException and shows the toast, but steps already done stay done,
        // such as the stored "act_from" and any rows already built.
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_LIST, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                Log.e("Debug", response);
                hideLoader();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String type = jObj.getString("type");
                    // The row click handler reads this value back and passes it to the detail
                    // screen as the "act_from" extra.
                    sto.setValueString("act_from", type);

                    String coach = jObj.getString("coach");
                    txtCoach.setText("Today's schedule by Coach: " + coach);

                    JSONObject activity = jObj.getJSONObject("activity");
                    JSONObject plan = jObj.getJSONObject("plan");
                    JSONArray jarr = activity.getJSONArray("M");
                    // Assigned before createListView because that method reads its length when "M"
                    // is empty.
                    jarr_crd = activity.getJSONArray("C");

                    createListView(jarr, plan, type, coach);

                    // "metric" in any case shows the expert header. Every other type shows the
                    // self header and also stores the workout_type label.
                    if (type.equalsIgnoreCase("metric")){
                        lo_expert.setVisibility(View.VISIBLE);
                        lo_self.setVisibility(View.GONE);
                        txtMetricPlan.setText("Plan: "+ plan.getString("title"));
                        ((TextView)windows.findViewById(R.id.txtExpertDate)).setText(jObj.getString("date"));
                    }else{
                        sto.setValueString("workout_type", "Trainer-Designed Workout");
                        txtSelfPlan.setText("Plan: "+ plan.getString("title"));
                        ((TextView)windows.findViewById(R.id.txtExpertDate)).setText(jObj.getString("date"));
                        lo_self.setVisibility(View.VISIBLE);
                        lo_expert.setVisibility(View.GONE);
                        //show the instruction if any
                        JSONObject instructions = jObj.getJSONObject("instruction");
                        // An empty "M" instruction keeps the instruction text hidden, as set in
                        // onCreateView.
                        if (!instructions.getString("M").isEmpty()){
                            ((TextView)windows.findViewById(R.id.txtInstruction)).setText("Instruction: "+ instructions.getString("M"));
                            windows.findViewById(R.id.txtInstruction).setVisibility(View.VISIBLE);
                        }

                    }

                } catch (JSONException e1) {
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
     * Entries are appended to itemiList, not replacing it. An entry that is not a JSON object is
     * skipped with a stack trace, so the list can be shorter than sarr. A new adapter is attached
     * on every call.
     */
    public void createListView(JSONArray sarr, JSONObject plan, String type, String coach){
        for (int i=0; i<sarr.length(); i++) {
            try
            {
                JSONObject item = sarr.getJSONObject(i);
                itemiList.add(new TLFragmentMusclesList(item, plan, type, coach));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        adapter = new ItemAdapter(mContext, itemiList);
        mRecyclerView.setAdapter(adapter);

        // The empty check uses the "M" array length, not the list size. Example: "M" has 0 entries
        // and "C" has 3, so tapping the message moves the pager to page 0. If both have 0,
        // no_activity_msg is shown and tapping does nothing.
        if (sarr.length() == 0){
            mRecyclerView.setVisibility(View.GONE);
            noreport.setVisibility(View.VISIBLE);
            noreport.setClickable(true);
            noreport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //set the current page1 as activity
                    ActivityActivity act = (ActivityActivity)getActivity();
                    act.viewPager.setCurrentItem(0);
                }

            });
            if (jarr_crd.length() == 0){
                noreport.setText(R.string.no_activity_msg);
                // Must come after setOnClickListener, because setting a listener makes the view
                // clickable again.
                noreport.setClickable(false);
            }

        }
    }

    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(50,
                50, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.WHITE;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, 50, 50);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setShadowLayer(5.5f, 6.0f, 6.0f, Color.BLACK);
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();

        return output;
    }

    //start of RecyclerView Adaptor
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLFragmentMusclesList> items;
        private Context mContext;

        public ItemAdapter(Context context, ArrayList<TLFragmentMusclesList> items) {
            this.items = items;
            mContext = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_activity, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            // A null entry leaves the recycled row exactly as its last binding left it.
            TLFragmentMusclesList tic = items.get(i);
            if (tic != null) {
                customViewHolder.txtTitle.setText(tic.name);
                customViewHolder.txtDuration.setText(tic.activity_duration + " minutes");
                customViewHolder.txtActivityDays.setText(tic.days);

                // Every optional section is reset first because holders are recycled. Without
                // this, a Count row could keep the reps layout or hop text from the row it was
                // last used for.
                customViewHolder.layoutReps.setVisibility(View.GONE);
                customViewHolder.layoutRepsRest.setVisibility(View.GONE);
                customViewHolder.layoutCount.setVisibility(View.GONE);
                customViewHolder.layoutDuration.setVisibility(View.GONE);
                customViewHolder.txtGoalSteps.setText("");
                customViewHolder.txtGoalAeroSteps.setText("");
                customViewHolder.txtGoalHopCount.setVisibility(View.GONE);
                customViewHolder.txtGoalLapCount.setVisibility(View.GONE);
                // Target types are matched ignoring case, in the same order as the click handler,
                // so a row opens the screen that matches its layout.
                if (tic.act_target_type.equalsIgnoreCase("Repetitions")){
                    customViewHolder.layoutReps.setVisibility(View.VISIBLE);
                    customViewHolder.txtGoalReps.setText(tic.tar_param_reps + " Repetitions");
                    customViewHolder.txtGoalSets.setText(tic.tar_param_sets + " Sets");

                    // Rest time is shown only when the server gives a value. An empty string
                    // leaves the rest row hidden.
                    if(!tic.tar_param_rest.isEmpty()){
                        customViewHolder.txtGoalRest.setText(tic.tar_param_rest + " seconds");
                        customViewHolder.layoutRepsRest.setVisibility(View.VISIBLE);
                    }


                    // Weight shows only when it is non-empty and not "0". Example: weight "20"
                    // with unit "Kg" gives "20 kg Weights". Any other unit shows
                    // tar_param_weight_lbs with " lbs Weights". The trailing comma on "each" leads
                    // into the weight clause that follows.
                    if(!tic.tar_param_weight.isEmpty() && !tic.tar_param_weight.equalsIgnoreCase("0")){
                        if (unit_wt.equalsIgnoreCase("Kg")) {
                            customViewHolder.txtGoalWeight.setText(tic.tar_param_weight + " kg Weights");
                        }else{
                            customViewHolder.txtGoalWeight.setText(tic.tar_param_weight_lbs + " lbs Weights");
                        }
                        customViewHolder.txtEach.setText("each, ");
                        customViewHolder.txtGoalWeight.setVisibility(View.VISIBLE);
                        customViewHolder.txtWith.setVisibility(View.VISIBLE);
                    }else{
                        //hide with label
                        customViewHolder.txtWith.setVisibility(View.GONE);
                        customViewHolder.txtEach.setText("each");
                        customViewHolder.txtGoalWeight.setVisibility(View.GONE);
                    }
                }else if (tic.act_target_type.equalsIgnoreCase("Count")){
                    // A "0" or empty counter is left blank or hidden, so only the counts that are
                    // set get filled in.
                    if (!tic.tar_count_steps.isEmpty() && !tic.tar_count_steps.equalsIgnoreCase("0")) {
                        customViewHolder.txtGoalSteps.setText("Steps: "+tic.tar_count_steps);
                    }
                    if (!tic.tar_count_asteps.isEmpty() && !tic.tar_count_asteps.equalsIgnoreCase("0")) {
                        customViewHolder.txtGoalAeroSteps.setText("Aerobic Steps: "+tic.tar_count_asteps);
                    }
                    if (!tic.tar_count_hops.isEmpty() && !tic.tar_count_hops.equalsIgnoreCase("0")) {
                        customViewHolder.txtGoalHopCount.setText("Hop Count: "+tic.tar_count_hops);
                        customViewHolder.txtGoalHopCount.setVisibility(View.VISIBLE);
                    }
                    if (!tic.tar_count_laps.isEmpty() && !tic.tar_count_laps.equalsIgnoreCase("0")) {
                        customViewHolder.txtGoalLapCount.setText("Lap Count: "+tic.tar_count_laps);
                        customViewHolder.txtGoalLapCount.setVisibility(View.VISIBLE);
                    }

                    // The count section is shown even when all four counters are empty or "0",
                    // leaving blank step lines.
                    customViewHolder.layoutCount.setVisibility(View.VISIBLE);
                    customViewHolder.layoutDistance.setVisibility(View.GONE);
                    customViewHolder.layoutReps.setVisibility(View.GONE);
                }else if (!tic.act_target_type.equalsIgnoreCase("Distance")) {
                    customViewHolder.layoutDuration.setVisibility(View.VISIBLE);
                }
                // The image loads for every row whatever its type. Glide replaces any request
                // still pending on a recycled ImageView.
                Glide.with(mContext).load(tic.image1).centerCrop().into(customViewHolder.txtImage);
            }
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows instead of throwing.
            return (null != items ? items.size() : 0);
        }

        /**
         * Looks up each child view once per inflated row so binding does not repeat findViewById.
         * It also handles taps on the whole row.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private ImageView txtImage;
            private TextView txtTitle, txtDuration, txtGoalReps, txtGoalSets, txtGoalWeight, txtGoalRest, txtGoalDistance, txtGoalSteps, txtGoalAeroSteps, txtGoalHopCount, txtActivityDays, txtGoalLapCount, txtEach, txtWith;
            private LinearLayout layoutReps, layoutRepsRest, layoutDistance, layoutCount, layoutDuration;


            public CustomViewHolder(View view) {
                super(view);
                view.setClickable(true);
                view.setOnClickListener(this);
                this.txtImage = (ImageView) view.findViewById(R.id.txtImage);
                this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                this.txtDuration = (TextView) view.findViewById(R.id.txtDuration);
                this.txtGoalReps = (TextView) view.findViewById(R.id.txtGoalReps);
                this.txtGoalSets = (TextView) view.findViewById(R.id.txtGoalSets);
                this.txtGoalWeight = (TextView) view.findViewById(R.id.txtGoalWeight);
                this.txtGoalRest = (TextView) view.findViewById(R.id.txtGoalRest);
                this.txtGoalDistance = (TextView) view.findViewById(R.id.txtGoalDistance);
                this.txtGoalSteps = (TextView) view.findViewById(R.id.txtGoalSteps);
                this.txtGoalAeroSteps = (TextView) view.findViewById(R.id.txtGoalAeroSteps);
                this.txtGoalHopCount = (TextView) view.findViewById(R.id.txtGoalHopCount);
                this.txtActivityDays = (TextView) view.findViewById(R.id.txtActivityDays);
                this.txtGoalLapCount = (TextView) view.findViewById(R.id.txtGoalLapCount);
                this.txtEach = (TextView) view.findViewById(R.id.txtEach);
                this.txtWith = (TextView) view.findViewById(R.id.txtWith);

                this.layoutReps = (LinearLayout) view.findViewById(R.id.layoutReps);
                this.layoutRepsRest = (LinearLayout) view.findViewById(R.id.layoutRepsRest);
                this.layoutDistance = (LinearLayout) view.findViewById(R.id.layoutDistance);
                this.layoutCount = (LinearLayout) view.findViewById(R.id.layoutCount);
                this.layoutDuration = (LinearLayout) view.findViewById(R.id.layoutDuration);
            }
            @Override
            public void onClick(View v) {
                // The adapter position indexes itemiList directly, which works because the adapter
                // was built on that same list.
                int position = getAdapterPosition();
                TLFragmentMusclesList lst = itemiList.get(position);
                String acttype = lst.act_target_type;
                Intent i;
                new Intent(mContext, ActivityDurationActivity.class);
                // Any type other than repetitions, distance or count opens the duration screen,
                // matching the bind fallback to the duration layout.
                if(acttype.equalsIgnoreCase("Repetitions")){
                    i = new Intent(mContext, ActivityRepetitionsActivity.class);
                } else if(acttype.equalsIgnoreCase("distance")){
                    i = new Intent(mContext, ActivityDistanceActivity.class);
                } else if(acttype.equalsIgnoreCase("count")){
                    i = new Intent(mContext, ActivityCountActivity.class);
                } else{
                    i = new Intent(mContext, ActivityDurationActivity.class);
                }

                // "act_type" is always "M" here. "act_from" is the type stored by the last
                // successful load, and "data_id" is the row's position in the list.
                i.putExtra("act_type", "M");
                i.putExtra("act_from", sto.getValueString("act_from"));
                i.putExtra("data_obj", lst);
                i.putExtra("data_id", position);
                startActivity(i);

            }
        }
    }

    //ends of RecyclerView Adaptor

    public void reloadContent(View v){
        // Reverses showReload before starting a new load, so the loader and data appear in place
        // of the retry view.
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        LoadReport("new");
    }

    /**
     * Called only from the failure callback. The retry view stays until reloadContent swaps it
     * back.
     */
    public void showReload(){
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    private void hideLoader(){
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the main content while a request runs. hideLoader is called at the start of both the
     * success and failure callbacks.
     */
    private void showLoader(){
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
}
