/*
 * Loads the appointments for one id, passed in through newInstance's arguments, and lists them in
 * a RecyclerView, with a "No Appointment Available" message when none come back. onCreateView
 * reads the id, prepares the list and calls initServerData, which goes through loadServerData to
 * post the device id, the stored reg_id and that id. The reply's "data" array goes to renderData,
 * which turns each element into a TLCoachAppointmentList and sets a new ItemAdapter that reads the
 * fragment's lstd directly. A failed request shows the reload panel, and reloadContent restores
 * the content container and requests again.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import appconfig.API;

import com.zentavo.zentavo.helper.TLCoachAppointmentList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentCoachAppointment extends Fragment{

	private static final String TAG = FragmentCoachAppointment.class.getSimpleName();
	private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
	public Context mContext;
	public View windows;
	private TLHelper hlp;
	private TLStorage sto;
	ArrayList<TLCoachAppointmentList> lstd;
	LinearLayout serverDataReload;
	View noreport;
    String id;
	JSONArray jData;

    /**
     * Stores id in the arguments Bundle, where onCreateView reads it back; a fragment built
     * without this factory has no arguments for that read.
     */
    public static final FragmentCoachAppointment newInstance(String id){
        FragmentCoachAppointment f = new FragmentCoachAppointment();
        Bundle bdl = new Bundle(2);
        bdl.putString("id", id);
        f.setArguments(bdl);
        return f;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		mContext = getActivity().getApplicationContext();
		windows = inflater.inflate(R.layout.fragment_coach_available, container, false);
        id = getArguments().getString("id");
		hlp = new TLHelper(mContext);
		sto = new TLStorage(mContext);
		// report_noreport must be a TextView, since it is cast to one to set the empty-list
		// message.
		noreport = windows.findViewById(R.id.report_noreport);
		((TextView) noreport).setText("No Appointment Available");

		mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);

		// Created before the first request so the callback's renderData and the adapter always
		// have a list to use.
		lstd = new ArrayList<TLCoachAppointmentList>();
		initServerData();
        return windows;
    }

	public void loadServerData(String ltype){
		showLoader();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id", hlp.getDeviceID());
		params.put("reg_id", sto.getValueString("reg_id"));
        params.put("id", id);

		TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_COACH_APPOINTMENT, params, new TLHTTPCallback() {
			@Override
			public void processFinish(String response){
				Log.e("Response", response);
				hideLoader();
				JSONObject jObj = null;

					// No status field is checked: any reply with a "data" array is rendered, and a
					// reply that can't be parsed or has no "data" key ends in the toast.
					try{
						jObj = new JSONObject(response);
						JSONArray jData = jObj.getJSONArray("data");
						renderData(jData);
					}catch (JSONException e){
						hlp.showToast("Unknown Response");
						Log.e("Response", response);
						e.printStackTrace();
					}
            }

			@Override
			public void processFailed(int responseCode, String output){
				Log.e("Response Failed", Integer.toString(responseCode)+" - "+output);
				hideLoader();
				showReload();
			}
		});
		requestHttp.execute();
	}

	/**
	 * Shows mainContainer and hides the empty message first, then shows the message again only if
	 * no rows were added.
	 */
	public void renderData(JSONArray sarr) throws JSONException{
		windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
		noreport.setVisibility(View.GONE);

		for(int i=0; i<sarr.length(); i++){
			// Each element has its own try, so a bad element is skipped and the rest still load; 3
			// elements with the second malformed give 2 rows.
			try{
				JSONObject item = sarr.getJSONObject(i);
				lstd.add(new TLCoachAppointmentList(item));
			}catch (JSONException e){
				e.printStackTrace();
			}
		}

		adapter = new ItemAdapter(mContext);
        mRecyclerView.setAdapter(adapter);

		// Empty covers both an empty "data" array and one where every element failed to parse.
		if( lstd.size() == 0 ){
			noreport.setVisibility(View.VISIBLE);
		}
	}

	public void initServerData(){
        loadServerData("new");
	}

	/**
	 * Undoes showReload by hiding the reload panel and showing the content container before
	 * requesting again.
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

	private void hideLoader(){
		windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
		windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
	}

	private void showLoader(){
		windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
		windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
	}

	 /**
	  * Keeps no list of its own; binding and the count both read the fragment's lstd.
	  */
	 public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {

        Context adapterContext;

        public ItemAdapter(Context context) {
            this.adapterContext = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_coach_appointment, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);

            return viewHolder;
        }

        /**
         * Each appointment field is shown as the server sent it, with no formatting added.
         */
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

			final TLCoachAppointmentList tic = lstd.get(i);
			View v = customViewHolder.v;

			((TextView) v.findViewById(R.id.txtAptDate)).setText(tic.date);
			((TextView) v.findViewById(R.id.txtAType)).setText(tic.type);
			((TextView) v.findViewById(R.id.txtADuration)).setText(tic.duration);
			((TextView) v.findViewById(R.id.txtAPurpose)).setText(tic.purpose);
			((TextView) v.findViewById(R.id.txtAVenue)).setText(tic.venue);

			v.setClickable(true);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of throwing.
            return lstd!=null ? lstd.size() : 0;
        }

		public class CustomViewHolder extends RecyclerView.ViewHolder{
            public View v;

            public CustomViewHolder(View view) {
                super(view);
                // Unlike the holder in the charity list, v is the whole item view, so the ids
                // looked up in onBindViewHolder are searched from the row's root.
                v = view;
            }
        }
    }
}
