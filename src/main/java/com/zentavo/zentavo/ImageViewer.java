/*
 * Shows one image full screen with zoom and pan. The launching intent's "BitmapImage" extra is
 * read as a string and given to Glide, which decodes it into a Bitmap with both memory and disk
 * caching off. The bitmap is then handed to a SubsamplingScaleImageView. closeActivity ends the
 * screen.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class ImageViewer extends AppCompatActivity {
    ImageView mImage;
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.image_viewer);
        Intent i = getIntent();
        // The extra is a string that Glide's load(String) treats as a path or URL, not a Bitmap
        // object; getExtras() assumes the intent carries extras.
        String bitmap = i.getExtras().getString("BitmapImage");
        Log.e("Image",bitmap);
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
        // asBitmap makes Glide deliver a decoded Bitmap to the SimpleTarget instead of setting a
        // drawable on a view. With both caches skipped, every opening decodes the source again.
        Glide.with(this).load(bitmap)
                .asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        // This is the same R.id.imageView view as imageView above, looked up again
                        // inside the callback.
                        SubsamplingScaleImageView smallImageView = (SubsamplingScaleImageView)findViewById(R.id.imageView);
                        smallImageView.setImage(ImageSource.bitmap(resource));

                    }
                });
    }

    /**
     * The single View parameter matches the signature a layout's onClick attribute needs.
     */
    public void closeActivity(View v){
        finish();

    }


}
