/*
 * Loads a leaderboard from the server one page at a time and shows the rows in a RecyclerView. The
 * first three rows get trophy icons, each row gets a five-star rating, and the row marked "self"
 * is tinted. A "new" load shows a full-screen loader and falls back to a reload panel on failure;
 * an "append" load is triggered by scrolling to the end and reports problems with toasts. Three
 * fields coordinate paging: page is sent with each request and replaced from each response,
 * loading blocks overlapping appends, and record_over stops requests once the server returns an
 * empty page. Scroll-triggered loads stop once the list holds 100 rows.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.API;
import appconfig.APP;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.EndlessOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityLeaderboard extends AppCompatActivity {

    public View windows;

    public ProgressBar pbr;
    public TextView noreport;

    MenuItem mn_home, mn_notification;

    public LinearLayout lo_date;

    private TLStorage sto;
    private TLHelper hlp;
    public Context mContext;
    private String last_date;
    /**
     * Starts at 1 and is replaced by the "page" value of each successful response, so the server
     * decides which page is requested next.
     */
    private Integer page;

    private int rec_count = 0;
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    /**
     * Set before an append request and cleared when any response or failure arrives;
     * createListView may set it again after an empty page.
     */
    private boolean loading;
    /**
     * Once true, LoadReport sends nothing and only shows a toast.
     */
    private boolean record_over = false;
    private int i;

    /**
     * Shared by reference with the adapter, so rows added by createListView appear after
     * notifyDataSetChanged without any copying.
     */
    public ArrayList<TLLeaderBoardList> itemiList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        ActionBar ab = getSupportActionBar();
        ab.setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));

        mContext =  getApplicationContext();

        noreport = (TextView)findViewById(R.id.report_noreport);
        pbr = (ProgressBar) findViewById(R.id.progressBar1);

        last_date = "";
        page = 1;
        sto = new TLStorage(mContext);
        hlp = new TLHelper(mContext);

        lo_date = (LinearLayout)findViewById(R.id.lo_date);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        loading = false;
        i = 1;
        itemiList = new ArrayList<TLLeaderBoardList>();
        // For a "new" load, createListView builds and attaches a fresh adapter over itemiList, so
        // this adapter and that one both show the same list.
        LoadReport("new");
        adapter = new ItemAdapter(mContext, itemiList);
        mRecyclerView.setAdapter(adapter);

        /**
         * To handle the scrolling till end of list
         */
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerView.addOnScrollListener(new EndlessOnScrollListener(linearLayoutManager) {
            @Override
            public void onScrolledToEnd() {
                // Example: with 100 rows loaded, rec_count is 100, no request is sent and the
                // toast shows; with 20 rows and no request in flight, an append starts.
                rec_count = itemiList.size();
                if (loading == false && rec_count < 100 && record_over == false) {
                    loading = true;
                    LoadReport("append");
                }

                if (rec_count >= 100 || record_over) {
                    hlp.showToast("No more Allies Available");
                }
                // The flag stays set until the callback clears it when the request finishes.

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home =  menu.findItem(R.id.action_home);
        mn_notification =  menu.findItem(R.id.action_notification);

        MenuItemCompat.setActionView(mn_notification,R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout)
                MenuItemCompat.getActionView(mn_notification);
        TextView bg = (TextView)notifCount.findViewById(R.id.badge_count);

        // The count is fixed at "0", so the badge is always hidden on this screen.
        String bg_count = "0";
        if (bg_count.equalsIgnoreCase("0")) {
            bg.setVisibility(View.GONE);
        } else {
            bg.setVisibility(View.VISIBLE);
            bg.setText(bg_count);
        }

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
            return true;
        } else if (id == R.id.action_home) {
            Intent i = new Intent(ActivityLeaderboard.this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

        /**
         * ltype selects the UI path: "new" toggles the full-screen loader and shows the reload
         * panel on failure, while any other value uses toasts. The request carries the device id,
         * device type "A", the stored reg_id and the current page.
         */
        public void LoadReport(final String ltype){
        if (! record_over) {
            if (ltype.equalsIgnoreCase("new")) {
                showLoader();
            }

            // Post data to the server
            HashMap<String, String> req_data = new HashMap<String, String>();
            req_data.put("device_id", hlp.getDeviceID());
            req_data.put("device_type", "A");
            req_data.put("reg_id", sto.getValueString("reg_id"));
            req_data.put("page", Integer.toString(page));
            TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_LEADERBOARD, req_data, new TLHTTPCallback() {

                @Override
                public void processFinish(String response) {
                    Log.e("Debug", response);

                    // Cleared before parsing so that even a malformed response lets the next
                    // scroll-end try again.
                    loading = false;
                    hlp.hideLoader();
                    if (ltype.equalsIgnoreCase("new")) {
                        hideLoader();
                    } else {
                        hlp.showToast("Loading Please Wait... ");
                    }

                    try {
                        JSONObject jObj = new JSONObject(response);

                        JSONArray jarr = jObj.getJSONArray("data");
                        // If "data" or "page" is missing, the JSONException is caught below, no
                        // rows are added and page keeps its previous value.
                        page = jObj.getInt("page");

                        createListView(jarr, ltype);

                    } catch (JSONException e) {
                        hlp.showToast("Unknown Response");
                        Log.e("Response", response);
                        e.printStackTrace();
                    }
                }

                @Override
                public void processFailed(int r, String m) {
                    Log.e("Response Failed", Integer.toString(r) + " - " + m);
                    loading = false;
                    hideLoader();
                    if (ltype.equalsIgnoreCase("new")) {
                        showReload();
                    } else {
                        hlp.showToast("No Internet Found");
                    }
                }
            });

            requestHttp.execute();

        } else {
            hlp.showToast("No more Allies Available");
        }
    }

    /**
     * An empty array marks the end of the data. Otherwise each element becomes a
     * TLLeaderBoardList; an element that fails to parse is skipped while the rest are still added.
     */
    public void createListView(JSONArray sarr, String ltype) {
        if (sarr.length() == 0) {
            record_over = true;
        }

        for(int i = 0; i < sarr.length(); i++) {
            try {
                JSONObject item = sarr.getJSONObject(i);
                itemiList.add(new TLLeaderBoardList(item));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // "new" attaches a fresh adapter over itemiList; "append" only tells the existing adapter
        // that the shared list has grown.
        if (ltype.equalsIgnoreCase("new")) {
            adapter = new ItemAdapter(mContext, itemiList);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // After an empty page loading stays true, so onScrolledToEnd does not start another
        // request; after a non-empty page it is false again.
        loading = (sarr.length() == 0);

        // An empty first load shows the no-report message in place of an empty list.
        if (sarr.length() == 0 && ltype.equalsIgnoreCase("new")) {
            noreport.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Star n is filled when the rating is at least n. For example, "3.5" fills stars 1 to 3 and
     * blanks 4 and 5, while "0" blanks all five. rate must parse as a float, otherwise
     * Float.parseFloat throws NumberFormatException.
     */
    public void setRating(String rate, ImageView rate1, ImageView rate2, ImageView rate3, ImageView rate4, ImageView rate5) {
        float rateval = Float.parseFloat(rate);

        if (rateval < 1) {
            rate1.setImageResource(R.drawable.star_blank);
        } else {
            rate1.setImageResource(R.drawable.star_fill);
        }

        if (rateval < 2) {
            rate2.setImageResource(R.drawable.star_blank);
        } else {
            rate2.setImageResource(R.drawable.star_fill);
        }

        if (rateval < 3) {
            rate3.setImageResource(R.drawable.star_blank);
        } else {
            rate3.setImageResource(R.drawable.star_fill);
        }

        if (rateval < 4) {
            rate4.setImageResource(R.drawable.star_blank);
        } else {
            rate4.setImageResource(R.drawable.star_fill);
        }
        if (rateval < 5) {
            rate5.setImageResource(R.drawable.star_blank);
        } else {
            rate5.setImageResource(R.drawable.star_fill);
        }
    }

    /**
     * Bound from the layout as an onClick handler; it swaps the reload panel back for the data
     * container and retries a "new" load.
     */
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        LoadReport("new");
    }

    /**
     * Hides the data container so that only the reload panel, whose button calls reloadContent, is
     * visible.
     */
    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
        hlp.showToast("Show Reload");
    }

    /**
     * This method and showLoader toggle loaderContainer and mainContainer in opposite directions,
     * so one of the two is visible at a time.
     */
    private void hideLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Binds rows from the list it is given; a row's position in that list is the rank used for the
     * trophies.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private Context mContext;
        private ArrayList<TLLeaderBoardList> items;

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            private TextView txtName, txtRating, txtRelation;
            private LinearLayout layout_bg;
            private LinearLayout relationLayout;
            public ImageView txtImage;
            public ImageView star1, star2, star3, star4, star5;
            public ImageView imgTrophy;
            private TextView txtGender;

            public CustomViewHolder(View view) {
                super(view);
                this.txtName = (TextView) view.findViewById(R.id.txtName);
                this.txtRating = (TextView) view.findViewById(R.id.txtRating);
                this.txtRelation = (TextView) view.findViewById(R.id.txtRelation);
                this.txtGender = (TextView) view.findViewById(R.id.txtGender);
                this.layout_bg = (LinearLayout) view.findViewById(R.id.layout_bg);
                this.relationLayout = (LinearLayout) view.findViewById(R.id.relationLayout);
                this.txtImage = (ImageView) view.findViewById(R.id.txtImage);
                this.imgTrophy = (ImageView) view.findViewById(R.id.imgTrophy);

                star1 = (ImageView)view.findViewById(R.id.star1);
                star2 = (ImageView)view.findViewById(R.id.star2);
                star3 = (ImageView)view.findViewById(R.id.star3);
                star4 = (ImageView)view.findViewById(R.id.star4);
                star5 = (ImageView)view.findViewById(R.id.star5);
              }
        }

        public ItemAdapter(Context context, ArrayList<TLLeaderBoardList> items) {
              this.items = items;
              this.mContext = context;
        }

        @Override
        public ItemAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
              View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_leaderboard, parent, false);
              ItemAdapter.CustomViewHolder viewHolder = new ItemAdapter.CustomViewHolder(view);

              return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
              TLLeaderBoardList tic = items.get(i);

              if (tic != null) {
                  customViewHolder.txtName.setText(tic.name);
                  customViewHolder.txtGender.setText(tic.gender);
                  customViewHolder.txtRating.setText(tic.rating);
                  customViewHolder.txtRelation.setText(tic.relation);

                  // Hidden first because holders are recycled; positions 0, 1 and 2 then get their
                  // trophy image and are made visible, and any later row keeps it hidden.
                  customViewHolder.imgTrophy.setVisibility(View.GONE);
                  if (i == 0) {
                      customViewHolder.imgTrophy.setImageResource(R.drawable.ic_position_one);
                  } else if (i == 1) {
                      customViewHolder.imgTrophy.setImageResource(R.drawable.ic_position_two);
                  } else if (i == 2) {
                      customViewHolder.imgTrophy.setImageResource(R.drawable.ic_position_three);
                  }

                  if (i <= 2) {
                      customViewHolder.imgTrophy.setVisibility(View.VISIBLE);
                  }

                  // The "self" row is tinted and its relation area hidden; other rows get the
                  // layout's white background and a visible relation area back.
                  if (tic.utype.equalsIgnoreCase("self")) {
                      customViewHolder.layout_bg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue_xlight));
                      customViewHolder.relationLayout.setVisibility(View.GONE);
                  } else {
                      customViewHolder.layout_bg.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                      customViewHolder.relationLayout.setVisibility(View.VISIBLE);
                  }

                  // Glide loads tic.image into the row's image view, cropped to fill it.
                  Glide.with(mContext)
                          .load(tic.image)
                          .centerCrop()
                          .into(customViewHolder.txtImage);

                  // tic.rating is both the displayed text and the star count, so it must be a
                  // numeric string.
                  setRating(tic.rating, customViewHolder.star1, customViewHolder.star2, customViewHolder.star3, customViewHolder.star4, customViewHolder.star5);
              }
        }

        @Override
        public int getItemCount() {
            // Null-safe, so an adapter built over a null list reports zero rows.
            return (null != items ? items.size() : 0);
        }
    }

}
