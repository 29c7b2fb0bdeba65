/*
 * Shows the single charity passed in the charity extra and lets the user either go back or
 * continue to ActivityDistanceActivity with it. onCreate builds the forward intent from its own
 * extras, adding charity_data and charity "1". It then fills the views and loads the banner.
 * actionDonate starts that intent and closes both this screen and the ChooseCharityBefore list
 * through that class's static self.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appconfig.APP;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zentavo.zentavo.helper.TLCharityList;

public class ChooseCharityDetails extends AppCompatActivity {
    Context mContext1;
    TLCharityList tic;
    Intent ch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_charity_details);
        getSupportActionBar().setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));


        Intent i = getIntent();
        Bundle b = i.getExtras();
        // The starting intent must have extras that include a charity parcel; act_type, act_from
        // and data_obj pass through unchanged.
        String act_type = b.getString("act_type");
        String act_source = b.getString("act_from");
        ch = new Intent(this, ActivityDistanceActivity.class);
        ch.putExtra("act_type", act_type);
        ch.putExtra("act_from", act_source);
        ch.putExtra("data_obj", (Parcelable) i.getParcelableExtra("data_obj"));
        ch.putExtra("charity_data", (Parcelable) i.getParcelableExtra("charity"));
        // "1" marks a chosen charity, in contrast to the "0" sent when ChooseCharityBefore is
        // skipped.
        ch.putExtra("charity", "1");
        tic = i.getParcelableExtra("charity");
        mContext1 = this;
        Glide.with(mContext1).load(tic.logo).centerCrop().into((ImageView) findViewById(R.id.imgCharity));
        Glide.with(mContext1).load(tic.sponsor_image).centerCrop().into((ImageView) findViewById(R.id.imgSponcer));
        ((TextView) findViewById(R.id.txtTitle)).setText(tic.name);
        ((TextView) findViewById(R.id.txtMission)).setText(tic.mission);
        ((TextView) findViewById(R.id.txtSD)).setText(tic.short_desc);
        ((TextView) findViewById(R.id.txtPleasedBy)).setText("Sponsored by: " + tic.sponsor_name);
        ((TextView) findViewById(R.id.txtPleasedAmount)).setText("$" + tic.money);

        final ImageView iv_ban = (ImageView) findViewById(R.id.imgBanner);
        // banner_image must be non-null. An empty value hides the banner; otherwise the banner is
        // loaded as a bitmap and the view is resized to its aspect ratio.
        if (!tic.banner_image.isEmpty()) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean val = true;
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else {
            val = super.onOptionsItemSelected(item);
        }
        return val;
    }

    /**
     * Goes back to the list, which is still open underneath.
     */
    public void actionCancel(View v) {
        finish();
    }

    public void actionDonate(View v) {
        startActivity(ch);
        // The list is finished too, so going back from the next screen does not return to it; the
        // null check covers a list that has already been destroyed.
        if (ChooseCharityBefore.self != null) ChooseCharityBefore.self.finish();
        finish();
    }

    /**
     * Keeps the view width and scales the height by the bitmap's ratio. For example, a 720-px view
     * and a 1440x600 bitmap give scale 0.5 and height 300.
     */
    private void setImageBitmap(Bitmap bitmap, ImageView imageView) {
        int imageWidth = imageView.getWidth();
        float scale = (float) imageWidth / (float) bitmap.getWidth();
        float imageHeight = scale * bitmap.getHeight();
        Log.e("Image SIZE", imageWidth + "---" + imageHeight);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, (int) imageHeight));
        imageView.setImageBitmap(bitmap);
    }
}
