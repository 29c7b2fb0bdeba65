/*
 * Shows a paged, searchable list of community members fetched from the server, and lets the user
 * send, cancel, accept or deny ally requests from each row. onCreateView wires the views, restores
 * state or starts a first load, and hooks both the search button and an end-of-list scroll
 * listener to LoadReport. Every list or action response goes through createListView, which
 * rebuilds or extends itemiList and refreshes ItemAdapter. page, search_key and itemiList are
 * shared state: each request sends the current page and search key, each successful response
 * replaces page with the server's next_page, and all three are saved and restored when instance
 * state is lost.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.EndlessOnScrollListener;
import com.zentavo.zentavo.helper.TLCommunityAllyList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentCommunitySearchAllies extends Fragment {

    private TLStorage sto;
    private TLHelper hlp;
    /**
     * Application context taken from the host activity; it is used for storage, the helper, the
     * layout managers, the adapters and Glide.
     */
    public Context mContext;

    public LinearLayout serverDataReload;
    public TextView txtCoach;
    public TextView txtSelfPlan;
    public TextView txtMetricPlan;
    /**
     * Root view inflated in onCreateView; the loader, reload and container helpers all look their
     * views up through it, so they must not run before onCreateView.
     */
    public View windows;
    public TextView noreport;
    private static final String TAG = FragmentCommunitySearchAllies.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    /**
     * Backing list shared by reference with ItemAdapter, so changing it and then calling
     * notifyDataSetChanged is enough to refresh the rows; onSaveInstanceState also stores this
     * list.
     */
    public ArrayList<TLCommunityAllyList> itemiList;
    /**
     * Page number sent with the next request; each fresh load resets it to "1", and otherwise it
     * is replaced by the next_page value of the last successful response.
     */
    String page = "1";
    EditText txtSearch;
    LinearLayout btnSearch;
    /**
     * Search text sent with every list and action request; it changes only when the search button
     * is pressed or state is restored, so typing without pressing the button does not affect
     * scrolling loads.
     */
    String search_key = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_community_search, container, false);

        noreport = (TextView) windows.findViewById(R.id.report_noreport);
        sto = new TLStorage(mContext);
        hlp = new TLHelper((mContext));
        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        txtCoach = (TextView) windows.findViewById(R.id.txtCoach);
        txtSelfPlan = (TextView) windows.findViewById(R.id.txtSelfPlan);
        txtMetricPlan = (TextView) windows.findViewById(R.id.txtMetricPlan);
        mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);

        btnSearch = (LinearLayout) windows.findViewById(R.id.btnSearch);
        txtSearch = (EditText) windows.findViewById(R.id.txtSearch);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Relaxes the main thread's StrictMode policy so that disk or network work on that thread
        // is no longer flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        itemiList = new ArrayList<TLCommunityAllyList>();

        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadContent(view);
            }
        });

        // A first creation loads page 1; after recreation the saved list, page and search key are
        // reused, and only an empty saved list triggers a new load.
        if (savedInstanceState == null) {
            LoadReport("new");
        } else {
            itemiList = savedInstanceState.getParcelableArrayList("listdata");
            page = savedInstanceState.getString("page", "1");
            search_key = savedInstanceState.getString("search_key", "");
            if(itemiList.size() == 0) {
                LoadReport("new");
            } else {
                adapter = new ItemAdapter(mContext, itemiList);
                mRecyclerView.setAdapter(adapter);
            }
        }

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_key = txtSearch.getText().toString();
                page = "1";
                LoadReport("new");
            }
        });

        // A new manager replaces the one set earlier; the scroll listener receives this same
        // instance so its position checks match the manager the RecyclerView actually uses.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addOnScrollListener(new EndlessOnScrollListener(linearLayoutManager) {
            @Override
            public void onScrolledToEnd() {
                // Checking and then setting loading keeps a burst of end-of-list callbacks from
                // each starting another append request.
                if(!loading) {
                    LoadReport("append");
                }
                loading = true;
            }
        });

        return windows;
    }

    //This does work to save instance state that is killed by the OS if memory is low
    public void onSaveInstanceState(Bundle savedState)  {
        super.onSaveInstanceState(savedState);
        // These keys must match the ones read back in onCreateView.
        savedState.putParcelableArrayList("listdata", itemiList);
        savedState.putString("page", page);
        savedState.putString("search_key", search_key);
    }

    boolean loading = false;
    /**
     * Generation counter raised by every fresh load. For example, an append for page 3 starts
     * while requestGen is 2, then the user searches and requestGen becomes 3; when the page 3
     * response arrives, its captured gen of 2 differs from 3, so it is discarded instead of being
     * added to the new results.
     */
    int requestGen = 0;
    /**
     * Sends the list request for the current page and search key. With ltype "new" it hides the
     * empty-state label, shows the full-screen loader, restarts at page 1 and starts a new
     * generation; with "append" it keeps the current list and page. The response is passed to
     * createListView with the same ltype.
     */
    public void LoadReport(final String ltype) {

        if(ltype.equalsIgnoreCase("new")) {
            noreport.setVisibility(View.GONE);
            showLoader();
            page = "1";
            requestGen++;
        }
        // Captured so the callback can compare it with the counter as it stands when the response
        // arrives.
        final int gen = requestGen;

        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        req_data.put("page", page);
        req_data.put("search_key", search_key);

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_COMMUNITY_ALLY_SEARCH, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                // Cleared before the stale check, so a discarded response still lets the next
                // scroll request a page.
                loading = false;
                // Only append responses are checked; a late "new" response is still shown.
                if(ltype.equalsIgnoreCase("append") && gen != requestGen) {
                    return;
                }
                Log.e("Debug", response);
                hideLoader();
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jarr = jObj.getJSONArray("data");
                    // The server decides the next page, and storing it here is what moves the
                    // following append forward.
                    page = jObj.getString("next_page");
                    createListView(jarr, ltype);
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hideLoader();
                loading = false;
                // Replaces the content container with the reload panel, whose click runs
                // reloadContent.
                showReload();
            }});
        requestHttp.execute();

    }

    /**
     * Sends one ally action (send, cancel, accept or deny) for one member while the helper's
     * blocking loader is shown. The request also carries the current page and search key. The
     * response's data replaces the whole list through createListView with "change", its next_page
     * updates page, and its msg is shown as a toast.
     */
    public void FriendAction(final String friend_id, String action) {

        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        req_data.put("action", action);
        req_data.put("friend_id", friend_id);
        req_data.put("listtype", "search");
        req_data.put("page", page);
        req_data.put("search_key", search_key);

        hlp.showLoader("Please wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_COMMUNITY_ALLY_ACTION, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                Log.e("Debug", response);
                hlp.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jarr = jObj.getJSONArray("data");
                    page = jObj.getString("next_page");
                    hlp.showToast(jObj.getString("msg"));
                    createListView(jarr, "change");
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hlp.hideLoader();
                // Both the helper's dialog and the in-layout loader are hidden before the reload
                // panel is shown.
                hideLoader();
                showReload();
            }});
        requestHttp.execute();

    }

    /**
     * Applies one response page to itemiList. "new" and "change" clear the list first, while
     * "append" keeps it; each element is parsed into a TLCommunityAllyList, and an element that
     * fails to parse is skipped while the rest are still added.
     */
    public void createListView(JSONArray sarr, String ltype) {

        if(ltype.equalsIgnoreCase("new")) {
            itemiList.clear();
        }
        if(ltype.equalsIgnoreCase("change")) {
            itemiList.clear();
        }

        for (int i=0; i<sarr.length(); i++){

            JSONObject item = null;
            try {
                item = sarr.getJSONObject(i);
                itemiList.add(new TLCommunityAllyList(item));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // "change" and "append" reuse the existing adapter, which sees the updated list because it
        // shares itemiList; "new" and any other type attach a new adapter.
        if(ltype.equalsIgnoreCase("change") || ltype.equalsIgnoreCase("append")) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ItemAdapter(mContext, itemiList);
            mRecyclerView.setAdapter(adapter);
        }
        // The empty-state label follows the list size after the update, so a search with no
        // matches shows it.
        if(itemiList.size() == 0) {
            noreport.setVisibility(View.VISIBLE);
        } else {
            noreport.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the reload panel back to the content container and restarts from a fresh load of the
     * first page with the current search key.
     */
    public void reloadContent(View v) {
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        LoadReport("new");
    }

    /**
     * Hides the content and shows the reload panel; reloadContent undoes this.
     */
    public void showReload() {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * hideLoader and showLoader toggle their own pair of views, loaderContainer and mainContainer,
     * separate from the reload panel pair.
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
     * Binds each TLCommunityAllyList to a row, shows only the action buttons that match the
     * member's ally status, and routes their clicks to FriendAction.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {

        private ArrayList<TLCommunityAllyList> items;
        private Context mContext;

        /**
         * Caches the row's views once per inflated row, so binding does not search the view
         * hierarchy again.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder {
            private TextView txtName;
            private TextView txtEmail;
            private TextView txtAddress;
            private ImageView txtImage;
            private TextView txtRating;
            private View txtShareStatus;
            public View card;
            public View actions;
            public TextView txtAddFriend;
            public TextView txtCancelFriend;
            public TextView txtAcceptFriend;
            public TextView txtDenyFriend;
            public View spacer;
            public View layoutbio;
            public View allymenu;
            public View allyactions;
            public View txtRelation;
            public View viewRelation;

            public CustomViewHolder(View view) {
                super(view);
                this.txtName = (TextView) view.findViewById(R.id.txtName);
                this.txtEmail = (TextView) view.findViewById(R.id.txtEmail);
                this.txtAddress = (TextView) view.findViewById(R.id.txtAddress);
                this.txtImage = (ImageView) view.findViewById(R.id.txtImage);
                this.txtRating = (TextView) view.findViewById(R.id.txtRating);
                this.txtShareStatus = view.findViewById(R.id.txtShareStatus);
                this.card = view.findViewById(R.id.card);
                this.actions = view.findViewById(R.id.actions);
                this.txtAddFriend = (TextView) view.findViewById(R.id.txtAddFriend);
                this.txtCancelFriend = (TextView) view.findViewById(R.id.txtCancelFriend);
                this.txtAcceptFriend = (TextView) view.findViewById(R.id.txtAcceptFriend);
                this.txtDenyFriend = (TextView) view.findViewById(R.id.txtDenyFriend);
                this.spacer = view.findViewById(R.id.spacer);
                this.layoutbio = view.findViewById(R.id.layoutbio);
                this.allymenu = view.findViewById(R.id.allymenu);
                this.allyactions = view.findViewById(R.id.allyactions);
                this.txtRelation = view.findViewById(R.id.txtRelation);
                this.viewRelation = view.findViewById(R.id.viewRelation);
            }
        }

        public ItemAdapter(Context context, ArrayList<TLCommunityAllyList> items) {
            this.items = items;
            this.mContext = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the RecyclerView without attaching, so the row's root layout
            // parameters are applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_community_search_ally, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            final TLCommunityAllyList tic = items.get(i);

            // Rows are recycled, so every optional view is hidden first; otherwise buttons shown
            // for an earlier member would stay visible on this one.
            customViewHolder.actions.setVisibility(View.GONE);
            customViewHolder.txtAddFriend.setVisibility(View.GONE);
            customViewHolder.txtAcceptFriend.setVisibility(View.GONE);
            customViewHolder.txtDenyFriend.setVisibility(View.GONE);
            customViewHolder.txtCancelFriend.setVisibility(View.GONE);
            customViewHolder.layoutbio.setVisibility(View.GONE);
            customViewHolder.allymenu.setVisibility(View.GONE);
            customViewHolder.allyactions.setVisibility(View.GONE);
            customViewHolder.txtRelation.setVisibility(View.GONE);
            customViewHolder.viewRelation.setVisibility(View.GONE);

            // A null entry is left with only this hidden state.
            if(tic != null){
                customViewHolder.txtName.setText(tic.name);
                customViewHolder.txtEmail.setText(tic.email);
                customViewHolder.txtAddress.setText(tic.address);
                customViewHolder.txtRating.setText(tic.rating);
                customViewHolder.txtShareStatus.setVisibility(View.GONE);
                customViewHolder.spacer.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(tic.image).centerCrop().into(customViewHolder.txtImage);

                // AR shows accept and deny, CR shows cancel, and NR shows add; any other status
                // leaves the action row hidden.
                if(tic.ally_status.equalsIgnoreCase("AR")) {
                    customViewHolder.actions.setVisibility(View.VISIBLE);
                    customViewHolder.txtAcceptFriend.setVisibility(View.VISIBLE);
                    customViewHolder.txtDenyFriend.setVisibility(View.VISIBLE);
                } else if(tic.ally_status.equalsIgnoreCase("CR")) {
                    customViewHolder.actions.setVisibility(View.VISIBLE);
                    customViewHolder.txtCancelFriend.setVisibility(View.VISIBLE);
                } else if (tic.ally_status.equalsIgnoreCase("NR")) {
                    customViewHolder.actions.setVisibility(View.VISIBLE);
                    customViewHolder.txtAddFriend.setVisibility(View.VISIBLE);
                }

                // Listeners are set on all four buttons on every bind, whether shown or not, and
                // each captures this row's tic so a click acts on the bound member's id.
                customViewHolder.txtAcceptFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendAction(tic.id, "accept");
                    }
                });

                customViewHolder.txtAddFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendAction(tic.id, "send");
                    }
                });

                customViewHolder.txtDenyFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendAction(tic.id, "deny");
                    }
                });

                customViewHolder.txtCancelFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendAction(tic.id, "cancel");
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return (null != items ? items.size() : 0);
        }

    }

}
