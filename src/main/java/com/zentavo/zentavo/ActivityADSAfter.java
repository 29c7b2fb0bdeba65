/*
 * Shows one advertisement image for the charity passed in the launching intent, and lets the user
 * close the screen. onCreate reads the charity_data extra and hands it to displayAds. displayAds
 * parses the ads string as a JSON array and loads the first entry's large_image into the image
 * view with Glide, or hides the ad layout when the array is empty.
 */
package com.zentavo.zentavo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.TLCharityList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityADSAfter extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adsafter);
        TLCharityList charityList = getIntent().getParcelableExtra("charity_data");
        displayAds(charityList);
    }

    public void displayAds(TLCharityList chl) {
        String ads = chl.ads;
        try {
            // A malformed ads string throws JSONException, which is only printed, so the layout
            // stays as inflated. Entries after index 0 are ignored.
            JSONArray jsonArray = new JSONArray(ads);
            if (jsonArray.length() > 0) {
                JSONObject jAds = jsonArray.getJSONObject(0);
                ImageView iv = (ImageView)findViewById(R.id.imgAds);
                Glide.with(this).load(jAds.getString("large_image")).into(iv);
            }
            else
                findViewById(R.id.layoutAds).setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void closeAds(View v) {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        Runtime.getRuntime().gc();
        System.gc();
    }
}
