/*
 * Shows today's lunch recipes for the user's diet plan, with a toggle on each row to record
 * whether the recipe was followed. onCreateView sets up the list and the reload panel, then
 * initServerData posts the device id and stored reg_id to the lunch endpoint. On a status "1"
 * reply, renderData fills the plan header and rebuilds the adapter over lstd. A row toggle writes
 * its recipe and meal ids into the shared fields recipe_id and meal_id, then calls saveResponse,
 * which sends them with the stype and metric_id that renderData last stored. Tapping a row opens
 * the recipe details for a result, and a matching result reloads the list.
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
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.TLRecipeList;

import java.util.ArrayList;
import java.util.HashMap;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.honorato.multistatetogglebutton.ToggleButton;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentRecipeLunch extends Fragment {
    private static final String TAG = FragmentRecipeLunch.class.getSimpleName();
    Parcelable state;
    private ItemAdapter adapter;
    public Context mContext;
    public View windows;
    private TLHelper hlp;
    private TLStorage sto;
    LinearLayout serverDataReload;
    /**
     * Backing list shared by the adapter and the row click handler; renderData clears and refills
     * this same instance, so both always index the same items.
     */
    ArrayList<TLRecipeList> lstd;
    /**
     * Holds the "data" array from the last status "1" reply; it must be assigned before renderData
     * runs, because renderData reads its length.
     */
    JSONArray jData;
    private RecyclerView mRecyclerView;
    /**
     * Plan id and type from the last rendered plan; both are empty until the first successful
     * load, so a save made before then sends empty strings.
     */
    String metric_id;

    String stype;
    /**
     * recipe_id and meal_id are written by a row's toggle listener just before it calls
     * saveResponse, so they always describe the most recently toggled row.
     */
    String recipe_id = "";
    String meal_id = "";

    /*
	* Functions
    * public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    * private void initServerData()
    * public void renderData(JSONObject plan) throws JSONException
    * public void saveResponse(int res)
    * public void reloadContent(View v)
    * public void showReload()
    * private void hideLoader()
    * private void showLoader()
	*/

    /*
    * Main Method - onCreateView
    * Execution will Start From Here
	*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context is used for the helper, storage, layout manager, Glide and the
        // details Intent, so none of them hold this fragment's activity.
        mContext = this.getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_recipe, container, false);
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);
        mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadContent(v);
            }
        });

        // Resets the shared state each time the view is recreated, so ids from an earlier view
        // never reach a save request.
        lstd = new ArrayList<>();
        metric_id = "";
        stype = "";
        meal_id = "";
        recipe_id = "";

        // The first load starts as soon as the view exists; its callbacks use windows, which must
        // already be assigned above.
        initServerData();

        return windows;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads only when both the request code and the result code equal
        // RECIPE_RESPONSE; any other result, including a cancel, leaves it unchanged.
        if (requestCode ==  ActivityRecipeMain.RECIPE_RESPONSE) {
            if(resultCode ==  ActivityRecipeMain.RECIPE_RESPONSE){
                initServerData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initServerData(){
        // The loader stays visible, with mainContainer hidden, until one of the two callbacks
        // runs.
        showLoader();

        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id") );

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_RECIPE_LUNCH, req_data,
                new TLHTTPCallback() {
                    @Override
                    public void processFinish(String output) {
                        // The loader is hidden on every completed reply, before parsing, so a body
                        // that fails to parse still leaves mainContainer visible.
                        hideLoader();
                        try {
                            JSONObject jObj = new JSONObject(output);
                            // plan is read before status is checked, so a reply without "plan"
                            // goes to the catch and shows the toast whatever its status.
                            JSONObject plan = jObj.getJSONObject("plan");
                            // Any status other than "1" renders nothing and keeps the previous
                            // list and headers.
                            if(jObj.getString("status").equalsIgnoreCase("1")){
                                jData = jObj.getJSONArray("data");
                                // renderData runs before the empty check, so the header and an
                                // empty adapter are set even when there are no items.
                                renderData(plan);

                                // With zero items, nodata_layout is shown and mainContainer hidden
                                // again, overriding the hideLoader call above; for example,
                                // "data": [] gives the no-data panel.
                                if(jData.length() > 0){
                                    windows.findViewById(R.id.nodata_layout).setVisibility(View.GONE);
                                    windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
                                }else{
                                    windows.findViewById(R.id.nodata_layout).setVisibility(View.VISIBLE);
                                    windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            // Reached on any JSON error while parsing or rendering; renderData may
                            // already have updated part of the header.
                            hlp.showToast("Unknown Response");
                            Log.e("Response", output);
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void processFailed(int responseCode, String output) {
                        Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                        // On failure the loader is hidden and the reload panel replaces
                        // serverDataContainer; tapping it calls reloadContent.
                        hideLoader();
                        showReload();
                    }
                });
        requestHttp.execute();
    }

    /**
     * Requires jData to be set; plan must have type, id, title and date, plus coach when type is
     * M, or a JSONException reaches initServerData's catch.
     */
    public void renderData(JSONObject plan) throws JSONException {
        int datasize = jData.length();
        stype = plan.getString("type");
        metric_id = plan.getString("id");

        // Matching ignores case, so type "m" also shows the coach header; any other type shows the
        // self-plan header.
        if(plan.getString("type").equalsIgnoreCase("M")){
            windows.findViewById(R.id.linearLayout_expert).setVisibility(View.VISIBLE);
            ((TextView) windows.findViewById(R.id.txtMetricPlan)).setText("Plan: " + plan.getString("title"));
            ((TextView) windows.findViewById(R.id.txtCoach)).setText("Today's Diet Plan by Coach: " + plan.getString("coach"));
            ((TextView) windows.findViewById(R.id.txtExpertDate)).setText(plan.getString("date"));

            windows.findViewById(R.id.linearLayout_self).setVisibility(View.GONE);
        }else{
            windows.findViewById(R.id.linearLayout_expert).setVisibility(View.GONE);
            windows.findViewById(R.id.linearLayout_self).setVisibility(View.VISIBLE);
            ((TextView) windows.findViewById(R.id.txtSelfDate)).setText(plan.getString("date"));
            ((TextView) windows.findViewById(R.id.txtSelfPlan)).setText("Today's Diet Plan: " + plan.getString("title"));
        }

        // The list is cleared and refilled in place, and a new adapter is set each time rather
        // than notifying the old one.
        lstd.clear();
        for(int i=0; i<datasize; i++) {
            JSONObject jo = jData.getJSONObject(i);
            TLRecipeList ral = new TLRecipeList(jo);
            lstd.add(ral);
        }
        adapter = new ItemAdapter(mContext, lstd);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * res is the toggle position and must be 0 or 1: 0 sends "Y" and 1 sends "N"; any other value
     * throws ArrayIndexOutOfBoundsException before a request is made.
     */
    public void saveResponse(int res){
        // toggle position 0 = followed, 1 = not followed
        String []res_array = {"Y", "N"};
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id") );
        params.put("rec_id", recipe_id );
        params.put("meal_id", meal_id );
        // "ln" is the same type literal the row click passes to the details screen.
        params.put("type", "ln" );
        params.put("metric_id", metric_id );
        params.put("stype", stype );
        params.put("followed", res_array[res] );

        // This is the helper's own loader, separate from loaderContainer; both callbacks hide it.
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_RECIPE_RECORDING, params,
                new TLHTTPCallback() {
                    // A completed reply is reported as saved only when its status is "1".
                    @Override
                    public void processFinish(String output) {
                        Log.e("Output",output);
                        hlp.hideLoader();
                        if (hlp.responseSaved(output)) {
                            hlp.showToast("Your Response has been Saved Successfully");
                        }
                    }
                    @Override
                    public void processFailed(int responseCode, String output) {
                        hlp.hideLoader();
                        Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                        // Any transport failure always toasts, so the user learns the toggle state
                        // was not stored.
                        hlp.showToast("Your Response could not be Saved");
                    }
                });
        requestHttp.execute();
    }

    public void reloadContent(View v) {
        // Swaps the reload panel back to the data container before fetching again; the next
        // failure swaps them back.
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);

        initServerData();
    }

    public void showReload() {
        // serverDataContainer stays hidden until reloadContent shows it again.
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    private void hideLoader(){
        // hideLoader and showLoader always set mainContainer to the opposite of loaderContainer.
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader(){
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {

        /**
         * This is the fragment's lstd instance, so row clicks that index lstd see the same items.
         */
        private ArrayList<TLRecipeList> items;
        private Context mContext1;

        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView txtImage;
            private TextView txtTitle;
            private TextView txtRecipeDays;
            private TextView txtRserving;
            private TextView txtFoodType;
            public MultiStateToggleButton recepe_taken;
            public View curr_view;

            public CustomViewHolder(View view) {
                super(view);
                // The whole row opens details on tap; the toggle's listener is attached separately
                // in onBindViewHolder.
                view.setClickable(true);
                view.setOnClickListener(this);
                this.txtImage = (ImageView) view.findViewById(R.id.txtImage);
                this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                this.txtRecipeDays = (TextView) view.findViewById(R.id.txtRecipeDays);
                this.txtRserving = (TextView) view.findViewById(R.id.txtRserving);
                this.txtFoodType = (TextView) view.findViewById(R.id.txtFoodType);
                this.recepe_taken = (MultiStateToggleButton) view.findViewById(R.id.recepe_taken);
                this.curr_view = view;
            }

            @Override
            public void onClick(View v) {
                // The adapter position indexes lstd, the list this adapter was built on.
                int position = getAdapterPosition();
                TLRecipeList lst = lstd.get(position);
                Intent i = new Intent(mContext, ActivityRecipeDetails.class);
                i.putExtra("id", lst.id);
                i.putExtra("rec_id", lst.rc_id);
                i.putExtra("meal_id", lst.meal_id);
                // The details screen gets the row's ids, type "ln" and the current plan's stype;
                // returning RECIPE_RESPONSE makes onActivityResult reload this list.
                i.putExtra("type", "ln");
                i.putExtra("stype", stype);
                startActivityForResult(i,ActivityRecipeMain.RECIPE_RESPONSE);
            }
        }

        public ItemAdapter(Context context, ArrayList<TLRecipeList> items) {
            this.items = items;
            this.mContext1 = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent, without attaching, so the root layout's LayoutParams
            // from the XML are applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_recipe, parent, false);
            ItemAdapter.CustomViewHolder viewHolder = new ItemAdapter.CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            // A null entry skips all binding for this row.
            final TLRecipeList tic = items.get(i);
            int selected = -1;

            if(tic != null){
                customViewHolder.txtTitle.setText(tic.name);
                customViewHolder.txtRecipeDays.setText(tic.recipe_days);
                customViewHolder.txtRserving.setText(tic.rserving);
                customViewHolder.txtFoodType.setText(tic.food_type);

                // The image is loaded with the application context and center-cropped into the
                // row's ImageView.
                Glide.with(mContext1)
                        .load(tic.image)
                        .centerCrop()
                        .into(customViewHolder.txtImage);

                // "Y" selects toggle index 0 and "N" index 1, ignoring case, matching res_array in
                // saveResponse; any other value passes -1. For example, "y" gives 0, so tapping
                // index 0 again sends "Y".
                if(tic.recipe_taken.equalsIgnoreCase("Y")){
                    selected = 0;
                } else if(tic.recipe_taken.equalsIgnoreCase("N")){
                    selected = 1;
                }
                customViewHolder.recepe_taken.setElements(R.array.followed_array, selected);

                // Each bind sets a new listener that captures this row's item, so a recycled
                // holder saves for the row it now shows.
                customViewHolder.recepe_taken.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
                    @Override
                    public void onValueChanged(int position) {
                        // The ids must be written before saveResponse, which reads them from the
                        // fragment fields rather than taking them as arguments.
                        recipe_id = tic.rc_id;
                        meal_id = tic.meal_id;
                        saveResponse(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (null != items ? items.size() : 0);
        }
    }
}
