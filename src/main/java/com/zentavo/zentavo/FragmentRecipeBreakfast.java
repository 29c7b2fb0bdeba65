/*
 * Loads today's breakfast plan and its recipes from the server, lists them, and records whether
 * the user followed each recipe. onCreateView builds the view, clears per-plan state and calls
 * initServerData. Its success callback stores the data array in jData and hands the plan object to
 * renderData, which fills the header and rebuilds lstd and the adapter. Changing a row's toggle
 * copies that row's ids into recipe_id and meal_id and calls saveResponse, which also sends the
 * stype and metric_id set by the last renderData. Tapping a row opens the details screen for a
 * result, and a matching result starts a fresh load.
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

public class FragmentRecipeBreakfast extends Fragment {
    public Context mContext;
    public View windows;
    /**
     * Recipe rows built by renderData; the current adapter is given this same list object, and row
     * clicks read positions from it directly.
     */
    ArrayList <TLRecipeList> lstd;
    private TLHelper hlp;
    private TLStorage sto;
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    Parcelable state;
    /**
     * Data array from the last successful response; it must be assigned before renderData runs,
     * since renderData reads its length and entries.
     */
    JSONArray jData;
    private final static String TAG = FragmentRecipeBreakfast.class.getSimpleName();
    LinearLayout serverDataReload;
    /**
     * Plan type and id from the last rendered plan, empty until the first successful load;
     * saveResponse sends both, and row clicks pass stype to the details screen.
     */
    String metric_id,stype;
    /**
     * Ids of the recipe whose toggle changed last; the row listener writes them just before
     * saveResponse reads them.
     */
    String recipe_id = "", meal_id = "";

    /**
     * Builds the fragment with the given title stored under the argument key "type".
     */
    public static final FragmentRecipeBreakfast newInstance(String title){
        FragmentRecipeBreakfast f = new FragmentRecipeBreakfast();

        // Supply non-default values as an argument
        Bundle bdl = new Bundle(2);
        bdl.putString("type", title);

        f.setArguments(bdl);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater el, ViewGroup vg, Bundle sis) {
        // The application context is what the helpers, the layout manager, the adapter and Glide
        // all receive below.
        mContext = getActivity().getApplicationContext();
        windows = el.inflate(R.layout.fragment_recipe,vg,false);

        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        serverDataReload = (LinearLayout)windows.findViewById(R.id.serverDataReload);
        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadContent(view);
            }
        });

        // Per-plan state is reset on every view creation, so a rebuilt view sends no ids left over
        // from an earlier load.
        lstd = new ArrayList <>();
        metric_id = "";
        stype = "";
        meal_id = "";
        recipe_id = "";

        // The load starts only after windows is inflated, because every callback shows or hides
        // views through it.
        initServerData();
        return windows;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        if (requestCode == ActivityRecipeMain.RECIPE_RESPONSE && resultCode == ActivityRecipeMain.RECIPE_RESPONSE) {
            initServerData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the device id, device type "A" and the stored reg_id to the breakfast endpoint. A
     * status of "1" renders the plan and chooses between the list and the no-data panel. Any other
     * status only hides the loader. Unparsable JSON or a missing key shows "Unknown Response", and
     * a transport failure swaps in the reload panel.
     */
    public void initServerData() {
        showLoader();
        HashMap <String, String> req_data = new HashMap<>();
        req_data.put("device_id",hlp.getDeviceID());
        req_data.put("device_type","A");
        req_data.put("reg_id",sto.getValueString("reg_id"));

        TLHTTPRequest requestHttp=new TLHTTPRequest(API.URL_GET_RECIPE_BREAKFAST, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Response", output);
                JSONObject jObj,plan;
                // Hide Progress Bar
                hideLoader();
                try {
                    jObj = new JSONObject(output);

                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        plan = jObj.getJSONObject("plan");
                        jData = jObj.getJSONArray("data");

                        // jData is assigned on the line above first, because renderData reads it.
                        renderData(plan);

                        // An empty data array shows nodata_layout and hides mainContainer; one or
                        // more entries do the reverse.
                        if (jData.length() > 0) {
                            windows.findViewById(R.id.nodata_layout).setVisibility(View.GONE);
                            windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
                        } else {
                            windows.findViewById(R.id.nodata_layout).setVisibility(View.VISIBLE);
                            windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", output);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int response_code, String output) {
                Log.e("Response Failed",Integer.toString(response_code)+" - "+output);

                hideLoader();
                showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * Throws JSONException if any plan field it reads is missing, which leaves the caller to show
     * its toast. Plan type "M" (any case) fills the coach header, so title "Keto" becomes "Plan:
     * Keto"; any other type fills the self header with "Today's Diet Plan: Keto". Each data entry
     * becomes one TLRecipeList, and a new adapter is attached on every call.
     */
    public void renderData(JSONObject plan) throws JSONException {
        int datasize = jData.length();

        stype = plan.getString("type");
        metric_id = plan.getString("id");

        if (plan.getString("type").equalsIgnoreCase("M")) {
            windows.findViewById(R.id.linearLayout_expert).setVisibility(View.VISIBLE);
            ((TextView) windows.findViewById(R.id.txtMetricPlan)).setText("Plan: "+plan.getString("title"));
            ((TextView) windows.findViewById(R.id.txtCoach)).setText("Today's Diet Plan by Coach: "+plan.getString("coach"));
            ((TextView) windows.findViewById(R.id.txtExpertDate)).setText(plan.getString("date"));
            windows.findViewById(R.id.linearLayout_self).setVisibility(View.GONE);
        } else {
            windows.findViewById(R.id.linearLayout_expert).setVisibility(View.GONE);
            ((TextView) windows.findViewById(R.id.txtSelfDate)).setText(plan.getString("date"));
            windows.findViewById(R.id.linearLayout_self).setVisibility(View.VISIBLE);
            ((TextView) windows.findViewById(R.id.txtSelfPlan)).setText("Today's Diet Plan: "+plan.getString("title"));
        }

        // The list is cleared before it is refilled, so a reload replaces the rows instead of
        // appending duplicates.
        lstd.clear();
        for (int i = 0; i < datasize; i++) {
            JSONObject jo = jData.getJSONObject(i);

            TLRecipeList ral = new TLRecipeList(jo);

            // adding recipe to recipe list
            lstd.add(ral);
        }

        adapter = new ItemAdapter(mContext,lstd);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * res indexes {"Y","N"}: 0 sends "Y" and 1 sends "N", matching how onBindViewHolder maps a
     * stored "Y" to 0 and "N" to 1. Any other index throws ArrayIndexOutOfBoundsException before a
     * request is made. The meal type is fixed at "bf".
     */
    public void saveResponse(int res) {
        String res_array[] = {"Y", "N"};
        HashMap <String,String> params = new HashMap<>();

        params.put("device_id",hlp.getDeviceID());
        params.put("device_type","A");
        params.put("reg_id",sto.getValueString("reg_id"));
        params.put("rec_id",recipe_id);
        params.put("meal_id",meal_id);
        params.put("type","bf");
        params.put("stype",stype);
        params.put("metric_id",metric_id);
        params.put("followed",res_array[res]);

        // This blocking loader belongs to the helper, not the fragment's loaderContainer, and both
        // callbacks hide it.
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp=new TLHTTPRequest(API.URL_RECIPE_RECORDING, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();

                // Shown only when the body reports status "1".
                if (hlp.responseSaved(output)) {
                    hlp.showToast("Your Response has been Saved Successfully");
                }
            }

            @Override
            public void processFailed(int response_code, String output) {
                hlp.hideLoader();
                Log.e("Response Failed",Integer.toString(response_code)+" - "+output);
                hlp.showToast("Your Response could not be Saved. Please try again.");
            }
        });
        requestHttp.execute();
    }

    /**
     * Undoes showReload by putting the data container back before fetching again.
     */
    public void reloadContent(View v) {
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);

        initServerData();
    }

    /**
     * Shown after a failed load; the panel's click handler calls reloadContent.
     */
    public void showReload() {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * This method and showLoader always set loaderContainer and mainContainer to opposite
     * visibility.
     */
    private void hideLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Binds each TLRecipeList to a list_view_recipe row; items is the list object that renderData
     * passes in from lstd.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {

        private ArrayList<TLRecipeList> items;
        private Context mContext;

        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private ImageView txtImage;
            private TextView txtTitle,txtRecipeDays,txtRserving,txtFoodType;
            public MultiStateToggleButton recepe_taken;
            public View curr_view;

            /**
             * The whole row is made clickable with the holder as its listener, and the child views
             * are looked up once here, so binding does not search for them again.
             */
            public CustomViewHolder(View view) {
                super(view);
                view.setClickable(true);
                view.setOnClickListener(this);

                this.txtImage =(ImageView)view.findViewById(R.id.txtImage);
                this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                this.txtRecipeDays = (TextView) view.findViewById(R.id.txtRecipeDays);
                this.txtRserving = (TextView) view.findViewById(R.id.txtRserving);
                this.txtFoodType = (TextView) view.findViewById(R.id.txtFoodType);
                this.recepe_taken = (MultiStateToggleButton) view.findViewById(R.id.recepe_taken);

                curr_view = view;
            }

            @Override
            public void onClick(View v) {
                int position;
                position = this.getAdapterPosition();

                // Reads from the fragment's lstd, which renderData also passed to this adapter as
                // items, so the adapter position indexes the same rows.
                TLRecipeList lst = lstd.get(position);

                // Open the recipe details screen
                Intent i = new Intent(mContext, ActivityRecipeDetails.class);
                i.putExtra("rec_id",lst.rc_id);
                i.putExtra("meal_id",lst.meal_id);
                i.putExtra("type", "bf");
                i.putExtra("stype", stype);
                // Called on the enclosing fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(i, ActivityRecipeMain.RECIPE_RESPONSE);
            }
        }

        public ItemAdapter(Context context, ArrayList<TLRecipeList> items) {
            this.items = items;
            this.mContext = context;
        }


        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated against the parent, without attaching, so root layout params from the item
            // layout are applied.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_view_recipe, viewGroup, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            //Setting text view title
            final TLRecipeList tic = items.get(i);
            if (tic != null) {
                customViewHolder.txtTitle.setText(tic.name);
                customViewHolder.txtRecipeDays.setText(tic.recipe_days);
                customViewHolder.txtRserving.setText(tic.rserving);
                customViewHolder.txtFoodType.setText(tic.food_type);

                //Loading image from url
                Glide.with(mContext).load(tic.image).centerCrop().into(customViewHolder.txtImage);

                // A stored "Y" selects element 0 and "N" selects element 1, ignoring case;
                // anything else, such as an empty string, passes -1.
                int selected = -1;
                if (tic.recipe_taken.equalsIgnoreCase("Y"))
                    selected = 0;
                else if (tic.recipe_taken.equalsIgnoreCase("N"))
                    selected = 1;

                // Element order in followed_array must match res_array in saveResponse, because
                // the toggle's position is sent as that index.
                customViewHolder.recepe_taken.setElements(R.array.followed_array, selected);
                // A new listener is set on each bind, so a recycled holder saves the recipe it
                // currently shows through the captured tic.
                customViewHolder.recepe_taken.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
                    @Override
                    public void onValueChanged(int position) {
                        // These shared fields carry the ids into saveResponse, which receives only
                        // the position.
                        recipe_id = tic.rc_id;
                        meal_id = tic.meal_id;
                        saveResponse(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when items is null.
            return (null != items ? items.size() : 0);
        }

    }
}
