/*
 * Shows one charity's details in a dimmed popup window. onCreate sizes the window, reads
 * "charity_id" from the Intent and requests the details from the server. The response callback
 * parses the JSON, keeps the "data" object in jData and fills the logo, sponsor, text and banner
 * views through renderData. A loader panel covers the content during the request, and a failed
 * request swaps in a reload panel whose handler sends the request again.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zentavo.zentavo.helper.TLCharityList;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;

public class ActivityCharityDetails extends AppCompatActivity {

    private TLHelper hlp;
    TLCharityList tic;

    String charity_id;
    JSONObject jData;
    Context mContext1;

    int width, height;
    Intent ch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /** Remove default title bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window flags and the no-title feature are set before super.onCreate and
        // setContentView, because the window feature must come before any content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        /** Initialize Pop up feature */
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        // The popup takes 90% of the screen width and 85% of its height; a 1080x1920 display gives
        // 972x1632.
        width = (int) (width * .9);
        height = size.y;
        height = (int) (height * .85);
        getWindow().setLayout(width, height);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charity_details);

        mContext1 = this;
        hlp = new TLHelper(mContext1);

        Intent i = getIntent();
        // Throws if the Intent has no extras, so callers must pass "charity_id".
        charity_id = i.getExtras().getString("charity_id");

        getServerData();
    }

    public void closeActivity(View v){
        this.finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean handled = true;

        int id = item.getItemId();

        // The Up arrow closes the popup; other items use the default handling.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else
        {
            handled =  super.onOptionsItemSelected(item);
        }
        return handled;
    }


    public void actionCancel(View v){
        finish();
    }
    public void actionDonate(View v){
        startActivity(ch);
        // Also closes the ChooseCharityBefore screen when its static reference is set, so pressing
        // back does not return to it.
        if(ChooseCharityBefore.self!=null)
            ChooseCharityBefore.self.finish();

        finish();
    }

    /** Server based functions */
    private void getServerData(){
        // Hides the main content until processFinish or processFailed calls hideLoader.
        showLoader();

        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id",hlp.getDeviceID());
        // "A" is sent as the device type, alongside the device id and the requested charity id.
        req_data.put("device_type", "A");
        req_data.put("charity_id", charity_id);

        TLHTTPCallback callback = new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                Log.e("Response", response);
                // The response can arrive after the user has closed the popup; returning here
                // avoids touching its views.
                if (ActivityCharityDetails.this.isFinishing()) {
                    return;
                }
                hideLoader();
                JSONObject jObj;

                try {
                    jObj = new JSONObject(response);

                    // Any status other than "1" leaves the content unrendered with the loader
                    // already hidden. A response that is not valid JSON, or that lacks "status",
                    // shows the toast instead.
                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        jData = jObj.getJSONObject("data");
                        renderData();
                    }

                } catch (JSONException e1) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e1.printStackTrace();
                }
            }
            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode)+" - "+output);
                // The reload panel replaces the content panel; reloadContent reverses this and
                // repeats the request.
                hideLoader();
                showReload();
            }
        };

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_CHARITY_DETAILS, req_data, callback);
        requestHttp.execute();
    }
    /**
     * Reads every field from jData; the first missing key throws JSONException, so the views after
     * it stay unset.
     */
    private void renderData(){
        try {

            Glide.with(mContext1).load(jData.getString("logo"))
                    .centerCrop()
                    .into((ImageView) findViewById(R.id.imgCharity));

            Glide.with(mContext1).load(jData.getString("sponsor_image"))
                    .centerCrop()
                    .into((ImageView) findViewById(R.id.imgSponcer));

            ((TextView) findViewById(R.id.txtTitle)).setText(jData.getString("name"));
            ((TextView) findViewById(R.id.txtMission)).setText(jData.getString("mission"));
            ((TextView) findViewById(R.id.txtSD)).setText(jData.getString("short_desc"));

            ((TextView) findViewById(R.id.txtPleasedBy)).setText("Sponsored by: " + jData.getString("sponsor_name"));
            ((TextView) findViewById(R.id.txtPleasedAmount)).setText("$" +jData.getString("money"));



            //Banner image configuration
            final ImageView iv_ban = (ImageView) findViewById(R.id.imgBanner);
            // An empty banner URL hides the banner view instead of loading it.
            if(!jData.getString("banner_image").isEmpty()){
                Glide.with(this)
                    .load(jData.getString("banner_image"))
                    .asBitmap()
                    .into(new BitmapImageViewTarget(iv_ban) {
                        @Override
                        public void onResourceReady(Bitmap drawable, GlideAnimation anim) {
                            super.onResourceReady(drawable, anim);

                            // Runs once the bitmap is decoded, so the view can be resized to the
                            // image's proportions.
                            setImageBitmap(drawable, iv_ban);
                        }
                    });

            }else{
                iv_ban.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // Sizes the view's height to keep the bitmap's aspect ratio at the view's current width
    private void setImageBitmap(Bitmap bitmap, ImageView imageView){
        int imageWidth = imageView.getWidth();

        // With a view 900 px wide and a 600x300 bitmap, the ratio is 1.5 and the height becomes
        // 450. The result depends on the view already having a measured width.
        float scaledRatio = (float) imageWidth/ (float) bitmap.getWidth();
        float imageHeight = scaledRatio * bitmap.getHeight();
        Log.e("Image SIZE",imageWidth+"---"+imageHeight);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(imageWidth, (int)imageHeight);
        // New LinearLayout params replace the view's existing ones, setting both the width and the
        // height.
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(bitmap);
    }
    public void reloadContent(View v){
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getServerData();
    }
    /**
     * Called from processFailed; reloadContent restores the content panel.
     */
    public void showReload(){
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }
    private void hideLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    private void showLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection after teardown.
        Runtime.getRuntime().gc();
        System.gc();
    }

}
