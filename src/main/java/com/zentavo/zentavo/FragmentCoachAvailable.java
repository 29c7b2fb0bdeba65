/*
 * Shows a paged list of coaches of one type, fetched from the server, in a RecyclerView with one
 * card per coach. onCreateView reads the type from the arguments, sets up the list and starts a
 * first load. loadServerData posts the type, page number, stored location and current filters, and
 * its callback hands the response's "data" array to renderData. A "new" load restarts at page 1
 * and replaces the list, while an "append" load, triggered by scrolling to the end for the "open"
 * type, adds rows until an empty page sets record_over. The page counter, the loading flag and the
 * shared lstd list tie these steps together.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import appconfig.APP;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.CustomRating;
import com.zentavo.zentavo.helper.EndlessOnScrollListener;
import com.zentavo.zentavo.helper.TLCoachList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentCoachAvailable extends Fragment {
    private static final String TAG = FragmentCoachAvailable.class.getSimpleName();
    /**
     * Stores the coach type in the arguments Bundle under "type", where onCreateView reads it
     * back; a fragment created without this method has no arguments and onCreateView would throw
     * when reading them.
     */
    public static final FragmentCoachAvailable newInstance(String type) {
        FragmentCoachAvailable f = new FragmentCoachAvailable();
        Bundle bdl = new Bundle(2);
        bdl.putString("type", type);
        f.setArguments(bdl);
        return f;
    }

    private ItemAdapter adapter;
    private RecyclerView mRecyclerView;
    /**
     * True while an appended page is being fetched, so the scroll listener does not start a second
     * request for the same page; renderData also leaves it true after an empty page.
     */
    private boolean  loading;
    public Context mContext;


    /**
     * Next page to request; a "new" load resets it to 1 and each server response advances it.
     */
    int page = 1;
    /**
     * Set once the server returns an empty page; append loads return early while it is true, and a
     * "new" load clears it.
     */
    boolean record_over = false;
    /**
     * Backing list shared with ItemAdapter, which binds rows from it by position.
     */
    ArrayList<TLCoachList> lstd;
    private BroadcastReceiver broadcastReceiver;
    private TLStorage sto;
    private TLHelper hlp;
    String coach_type;
    public View windows;
    View noreport;
    LinearLayout serverDataReload;

    /**
     * Overwritten from the stored "UNIT" value in onCreateView; rows show kilometres when it
     * equals "Km" ignoring case, and miles for any other value.
     */
    public String unit_dist = "mile";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        coach_type = getArguments().getString("type");
        Log.e("Coach Type", coach_type);
        windows = inflater.inflate(R.layout.fragment_coach_available, container, false);
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);
        unit_dist = sto.getValueString("UNIT");
        noreport = windows.findViewById(R.id.report_noreport);

        loading = false;
        mRecyclerView = (RecyclerView)windows.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Endless scrolling is attached only for the "open" type; other types show just the first
        // page unless a filter or reload starts another "new" load.
        if(coach_type.equalsIgnoreCase("open")){
            mRecyclerView.addOnScrollListener(new EndlessOnScrollListener(linearLayoutManager) {
                @Override
                public void onScrolledToEnd() {
                    if (!loading) {
                        loading = true;
                        loadServerData("append");
                    }
                }
            });
        }
        // The list must exist before the first response arrives, because renderData adds to it and
        // the adapter reads it.
        lstd = new ArrayList<TLCoachList>();

        initServerData();
        record_over = false;
        return windows;
    }

    /**
     * filter_name, filter_prof_id and filter_city_zip are sent with every request, stay empty
     * until getFilteredResponse sets them, and remain set for later append loads.
     */
    String filter_name = "";
    String filter_prof_id = "";
    String filter_prof_name = "";
    String filter_city_zip = "";

    /**
     * Stores the new filters and restarts from page 1 with a "new" load, so the list is replaced
     * rather than extended.
     */
    public void getFilteredResponse (String filter_name, String filter_prof_id, String filter_city_zip) {
        this.filter_name = filter_name;
        this.filter_prof_id = filter_prof_id;
        this.filter_city_zip = filter_city_zip;
        loadServerData("new");
    }

    /**
     * "new" resets paging and shows the full-screen loader; any other value is treated as an
     * append, which is skipped once record_over is set.
     */
    public void loadServerData(final String ltype) {
        if(ltype.equalsIgnoreCase("new")) {
            page = 1;
            record_over = false;
            showLoader();
        }else{
            if(record_over)
                return;
            hlp.showToast("Please wait...");
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));
        // Sent as text; a "new" load sends 1, and each later append asks for the page after the
        // last response.
        params.put("page", ""+page);
        params.put("type", coach_type);
        params.put("lat", sto.getValueString("last_lat"));
        params.put("long", sto.getValueString("last_long"));
        params.put("filter_city_zip", filter_city_zip);
        params.put("filter_prof_id", filter_prof_id);
        params.put("filter_name", filter_name);

        TLHTTPRequest requestHttp = new TLHTTPRequest(
                API.URL_COACH_AVAILABLE,
                params,
                new TLHTTPCallback() {
                    @Override
                    public void processFinish(String response) {
                        Log.e("Response",response);
                        loading = false;
                        hideLoader();
                        try {
                            // The counter advances before parsing, so it moves on once per
                            // response even when the body cannot be parsed.
                            page ++;
                            JSONObject jObj = new JSONObject(response);
                            // ltype is captured from the outer call so renderData knows whether to
                            // replace or extend the list.
                            renderData(jObj.getJSONArray("data"), ltype);
                        } catch (JSONException e) {
                            hlp.showToast("Unknown Response");
                            Log.e("Response",response);
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void processFailed(int responseCode, String output) {
                        // Clears loading so a later scroll can try again, then swaps the content
                        // for the reload panel.
                        loading = false;
                        Log.e("Response Failed",Integer.toString(responseCode)+" - "+output);
                        hideLoader();
                        showReload();
                    }
                });

        requestHttp.execute();
    }

    JSONArray jData;
    /**
     * Example: an append returning 3 items adds them to lstd and only refreshes the adapter; a
     * "new" load returning an empty array sets record_over, clears lstd and shows the no-results
     * view.
     */
    public  void renderData(JSONArray sarr, String ltype) throws JSONException {
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
        noreport.setVisibility(View.GONE);
        if(sarr.length() == 0)
            record_over = true;
        if(ltype.equalsIgnoreCase("new"))
            lstd.clear();

        // An item that fails to parse is skipped and the remaining items are still added.
        for (int i = 0; i < sarr.length(); i++) {
            try {
                JSONObject item = sarr.getJSONObject(i);
                lstd.add(new TLCoachList(item));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty page leaves loading true, so the scroll listener does not request again.
        loading = (sarr.length() == 0) ? true : false;
        if(ltype.equalsIgnoreCase("new")) {
            // A fresh adapter is set only on "new" loads; appends just notify the adapter set by
            // an earlier "new" load.
            adapter = new ItemAdapter(mContext);
            mRecyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        // The empty view appears only after a "new" load, so an empty append keeps the rows
        // already shown.
        if(lstd.size() == 0 && ltype.equalsIgnoreCase("new"))
            noreport.setVisibility(View.VISIBLE);
    }

    /**
     * Binds one list_coach row per entry of the fragment's lstd, using the fragment's unit_dist
     * and helper for the distance text.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        Context mContext;

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            public View v;
            public CustomViewHolder(View view) {
                super(view);
                v = view;
            }
        }

        public ItemAdapter(Context context) {
            mContext = context;
        }

        @Override
        public ItemAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_coach, parent, false);
            ItemAdapter.CustomViewHolder viewHolder = new ItemAdapter.CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ItemAdapter.CustomViewHolder customViewHolder, int i) {
            final TLCoachList tic = lstd.get(i);
            final View v = customViewHolder.v;

            ImageView img = (ImageView)v.findViewById(R.id.txtImage);
            Glide.with(mContext)
                    .load(tic.image)
                    .centerCrop()
                    .into(img);


            ((TextView)v.findViewById(R.id.txtTitle)).setText(tic.name);
            ((TextView)v.findViewById(R.id.txtEmail)).setText(tic.email);
            ((TextView)v.findViewById(R.id.txtAddress)).setText(tic.address);

            // Distance is hidden when the server sends an empty value or the text "null"; any
            // other value is parsed as a number.
            if(tic.distance.isEmpty() || tic.distance.equalsIgnoreCase("null")) {
                v.findViewById(R.id.txtDistance).setVisibility(View.GONE);
            }else{
                v.findViewById(R.id.txtDistance).setVisibility(View.VISIBLE);
                if(unit_dist.equalsIgnoreCase("Km")){
                    ((TextView)v.findViewById(R.id.txtDistance)).setText("Distance: "+hlp.setRound(Double.parseDouble(tic.distance),2)+" km");
                }else{
                    // Converted with APP.MILES_FACTOR; the plural suffix is added only above 1, so
                    // exactly 1.0 reads "mile" and 1.5 reads "miles".
                    Double distance_d_mile = Double.parseDouble(tic.distance) * APP.MILES_FACTOR;
                    String MILE = "";
                    if(distance_d_mile > 1)
                        MILE = "s";
                    ((TextView)v.findViewById(R.id.txtDistance)).setText("Distance: "+hlp.setRound(distance_d_mile,2)+" mile"+MILE);
                }
            }

            CustomRating starLayout = (CustomRating)v.findViewById(R.id.rating);
            starLayout.setRating(Float.parseFloat(tic.rating));

            try {
                // The speciality, profession and activity fields hold JSON array text; a
                // JSONException in any of them skips the remaining steps in this block, including
                // the coach type label.
                String sp = mergeTags(new JSONArray(tic.specialities));
                if(!sp.isEmpty()) {
                    v.findViewById(R.id.layoutSpeciality).setVisibility(View.GONE);
                    ((TextView) v.findViewById(R.id.txtSpeciality)).setText(sp);
                }else{
                    v.findViewById(R.id.layoutSpeciality).setVisibility(View.GONE);
                }

                String pf = mergeTags(new JSONArray(tic.professions));
                if(!pf.isEmpty()) {
                    v.findViewById(R.id.layoutProfession).setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.txtProfession)).setText(pf);
                }else{
                    v.findViewById(R.id.layoutProfession).setVisibility(View.GONE);
                }

                String ac = mergeTags(new JSONArray(tic.activities));
                if(!ac.isEmpty()) {
                    v.findViewById(R.id.layoutActivities).setVisibility(View.GONE);
                    ((TextView) v.findViewById(R.id.txtActivities)).setText(ac);
                }else{
                    v.findViewById(R.id.layoutActivities).setVisibility(View.GONE);
                }
                // Only these four type values set the label; any other value leaves the text the
                // row already had from its layout or a previous binding.
                if(tic.coach_type.equalsIgnoreCase("institute"))
                    ((TextView) v.findViewById(R.id.txtCoachType)).setText("Institute's Coach");
                if(tic.coach_type.equalsIgnoreCase("open"))
                    ((TextView) v.findViewById(R.id.txtCoachType)).setText("Self Employed Coach");
                if(tic.coach_type.equalsIgnoreCase("tulasi"))
                    ((TextView) v.findViewById(R.id.txtCoachType)).setText("Acme Official Coach");
                if(tic.coach_type.equalsIgnoreCase("employer"))
                    ((TextView) v.findViewById(R.id.txtCoachType)).setText("Employer's Coach");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            v.setClickable(true);
            // tic is final, so the listener opens the profile of the coach bound at this time,
            // passing its id as "coach_id".
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent cp = new Intent(getActivity(), CoachProfile.class);
                    cp.putExtra("coach_id",tic.id);
                    startActivity(cp);
                }

            });

        }

        @Override
        public int getItemCount() {
            return (null != lstd ? lstd.size() : 0);
        }

    }


    /**
     * Starts a first page load that replaces any current rows.
     */
    public void initServerData(){
        loadServerData("new");
    }

    /**
     * Hides the panel shown by showReload and restarts with a "new" load from page 1.
     */
    public void reloadContent(View v){
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }

    public void showReload(){
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * The loader and the main container are toggled as a pair so only one of them is visible.
     */
    private void hideLoader(){
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader(){
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    // Joins the "name" fields of the array's objects with ", "
    public String mergeTags(JSONArray arr) throws JSONException {
        String merge = "";
        JSONObject jo;
        int lengths = arr.length();
        for (int i = 0; i < lengths; i++) {
            jo = arr.getJSONObject(i);
            // The first name is taken alone, so the result never starts with a separator; names
            // "a" and "b" give "a, b", and an empty array gives an empty string, which
            // onBindViewHolder checks with isEmpty.
            merge = ((i == 0) ? merge=jo.getString("name") : merge+", "+jo.getString("name"));
        }
        return merge;
    }
}
