/*
 * Fetches the charity list from the server and lets the user pick one charity. The choice is
 * returned to the calling activity as a result; this screen does not start the next one. onCreate
 * shows the list pane and calls LoadReport, whose callback passes the response's data array to
 * createListView. createListView fills itemiList, which the inner ItemAdapter reads by position.
 * Tapping a row calls charityDetails, which fills the details pane in the same activity and
 * remembers the pick in tic_sel; actionCancel swaps back to the list and actionDonate sends
 * tic_sel back with setResult.
 */
package com.zentavo.zentavo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import android.widget.TextView;

import appconfig.API;
import appconfig.APP;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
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

public class ChooseCharityAfter extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private ChooseCharityAfter.ItemAdapter adapter;
    public ArrayList<TLCharityList> itemiList;
    /**
     * Static reference to the most recently created instance; onDestroy clears it only while it
     * still points to that instance.
     */
    public static Activity self;
    private TLStorage sto;
    private TLHelper hlp;
    public Intent ch, act;
    /**
     * Charity last opened in the details pane and returned by actionDonate; it stays null until a
     * row has been tapped.
     */
    TLCharityList tic_sel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_charity_after);
        getSupportActionBar().setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));
        self = this;
        sto = new TLStorage(this);
        hlp = new TLHelper(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemiList = new ArrayList<>();

        // The details pane starts hidden; charityDetails and actionCancel swap the two panes from
        // then on.
        findViewById(R.id.layoutDetails).setVisibility(View.GONE);
        findViewById(R.id.layoutList).setVisibility(View.VISIBLE);

        LoadReport();

    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced self, and clearing only our own reference
        // leaves that newer one in place.
        if (self == this) {
            self = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean val = true;
        // Both the up button and the skip item, relabelled Cancel, close without calling
        // setResult, so the caller receives the default cancelled result.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else if (item.getItemId() == R.id.menu_skip) {
            this.finish();
        } else {
            val = super.onOptionsItemSelected(item);
        }
        return val;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_charity_select, menu);
        // The shared menu resource is reused here, and only the skip item's label changes.
        menu.findItem(R.id.menu_skip).setTitle("Cancel");
        return true;
    }

    /**
     * Shows the loader, then posts device_id, device_type A and the stored reg_id to the charity
     * list endpoint; the callback either builds the list or switches to the reload view.
     */
    public void LoadReport() {
        showLoader();
        TLHTTPCallback callback = new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Debug", output);
                hideLoader();
                try {
                    // The response must be a JSON object whose data member is an array; anything
                    // else lands in the catch and only shows a toast.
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
                // Failure swaps serverDataContainer for serverDataReload, which reloadContent
                // later reverses.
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
     * Button handler for the reload view: restores the data container hidden by showReload and
     * repeats the request.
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
     * Rebuilds itemiList from scratch and attaches a new adapter that reads this list by position.
     * An entry that throws JSONException is logged and skipped, so a 5-element array with one bad
     * entry shows 4 rows.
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
        // The empty view follows the raw array length, not the number of parsed rows.
        if (sarr.length() == 0) {
            findViewById(R.id.report_noreport).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_savedData).setVisibility(View.GONE);
        } else {
            findViewById(R.id.report_noreport).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the details pane from the chosen charity and records it in tic_sel for actionDonate.
     * The list pane is only hidden, so actionCancel can show it again without another request.
     */
    public void charityDetails(TLCharityList tic) {
        findViewById(R.id.layoutList).setVisibility(View.GONE);
        findViewById(R.id.layoutDetails).setVisibility(View.VISIBLE);
        tic_sel = tic;

        Glide.with(this).load(tic.logo).centerCrop().into((ImageView) findViewById(R.id.imgCharity2));
        Glide.with(this).load(tic.sponsor_image).centerCrop().into((ImageView) findViewById(R.id.imgSponcer2));
        ((TextView) findViewById(R.id.txtTitle2)).setText(tic.name);
        ((TextView) findViewById(R.id.txtMission2)).setText(tic.mission);
        ((TextView) findViewById(R.id.txtSD2)).setText(tic.short_desc);
        ((TextView) findViewById(R.id.txtPleasedBy2)).setText("Pledged by: " + tic.sponsor_name);
        ((TextView) findViewById(R.id.txtPleasedAmount2)).setText("$" + tic.money);
        final ImageView iv_ban = (ImageView) findViewById(R.id.imgBanner);
        // banner_image must be non-null, and an empty value hides the banner.
        if (!tic.banner_image.isEmpty()) {
            // the banner may have been hidden by a previously shown charity
            iv_ban.setVisibility(View.VISIBLE);
            // Loaded as a bitmap so its pixel size is known on arrival; onResourceReady lets the
            // base target set the image, then resizes the view to the bitmap's aspect ratio.
            Glide.with(this).load(tic.banner_image).asBitmap().into(new BitmapImageViewTarget(iv_ban) {
                @Override
                public void onResourceReady(Bitmap drawable, GlideAnimation anim) {
                    super.onResourceReady(drawable, anim);
                    setImageBitmap(drawable, iv_ban);
                }
            });
        } else {
            iv_ban.setVisibility(View.GONE);
        }
    }

    public void actionCancel(View v) {
        findViewById(R.id.layoutDetails).setVisibility(View.GONE);
        findViewById(R.id.layoutList).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the selected charity to the caller with charity_status 1 and result code 1. This
     * needs charityDetails to have run first, since tic_sel is null until then.
     */
    public void actionDonate(View v) {
        Intent intent = new Intent();
        intent.putExtra("charity_status", "1");
        intent.putExtra("charity_data", tic_sel);
        setResult(1, intent);
        finish();//finishing activity
    }

    /**
     * Keeps the view's current width and derives its height from the bitmap's aspect ratio. For
     * example, a 1080-px-wide view showing a 540x300 bitmap gets scale 2.0 and height 600. The new
     * params are LinearLayout ones and replace those set in the layout.
     */
    private void setImageBitmap(Bitmap bitmap, ImageView imageView) {
        int imageWidth = imageView.getWidth();
        float scale = (float) imageWidth / (float) bitmap.getWidth();
        float imageHeight = scale * bitmap.getHeight();
        Log.e("Image SIZE", imageWidth + "---" + imageHeight);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, (int) imageHeight));
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Binds itemiList rows to list_charity views without copying the list, so it must be recreated
     * or notified whenever createListView changes that list.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ChooseCharityAfter.ItemAdapter.CustomViewHolder> {
        Context mContext1;

        public ItemAdapter(Context context) {this.mContext1 = context;}

        @Override
        public ChooseCharityAfter.ItemAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_charity, viewGroup, false);
            ChooseCharityAfter.ItemAdapter.CustomViewHolder viewHolder = new ChooseCharityAfter.ItemAdapter.CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ChooseCharityAfter.ItemAdapter.CustomViewHolder customViewHolder, int i) {
            final TLCharityList tic = itemiList.get(i);

            View v = customViewHolder.v;
            Glide.with(mContext1).load(tic.logo).centerCrop().into((ImageView) v.findViewById(R.id.imgCharity));
            Glide.with(mContext1).load(tic.sponsor_image).centerCrop().into((ImageView) v.findViewById(R.id.imgSponcer));
            ((TextView) v.findViewById(R.id.txtTitle)).setText(tic.name);
            ((TextView) v.findViewById(R.id.txtSD)).setText(tic.short_desc);
            ((TextView) v.findViewById(R.id.txtPleasedBy)).setText("Pledged by: " + tic.sponsor_name);
            ((TextView) v.findViewById(R.id.txtPleasedAmount)).setText("$" + tic.money);

            v.setClickable(true);
            // A fresh listener is attached on every bind, so a recycled row view opens the charity
            // at its current position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {charityDetails(tic);}
            });
        }

        @Override
        public int getItemCount() {
            // The null check covers a call made before onCreate has set itemiList.
            return (null != itemiList ? itemiList.size() : 0);
        }

        /**
         * Keeps only the row's root view; child views are looked up again on each bind.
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
