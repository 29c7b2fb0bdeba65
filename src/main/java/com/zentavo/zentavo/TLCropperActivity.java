/*
 * onCreate does all the work once: it decodes the file, crops and scales it into the cropped
 * field, and shows it. actionCrop only compresses that field, so it relies on onCreate having
 * reached setContentView.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * Crops the image file named by the "path" extra to the aspectX:aspectY ratio (centred, square
 * by default), at most MAX_SIZE pixels on its longer side, and on "Crop" returns it as JPEG
 * bytes in the "bitmapdata" extra. A missing or unreadable file ends it with RESULT_CANCELED.
 */
public class TLCropperActivity extends AppCompatActivity {

    private static final int MAX_SIZE = 1000;

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        Bitmap bmp = null;
        if (path != null && !path.isEmpty()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first pass only reads the image size into outWidth and outHeight, so the sample
            // size is chosen before any pixels are loaded.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            opts.inSampleSize = 1;
            // The sample size doubles while the decoded longer side would still be at least
            // MAX_SIZE. For a 4000x3000 file, 4000/2 and 4000/4 pass but 4000/8 does not, so the
            // sample size is 4 and the image decodes at 1000x750.
            while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= MAX_SIZE)
                opts.inSampleSize *= 2;
            opts.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(path, opts);
        }
        // A null bitmap covers a missing path and a file that could not be decoded.
        if (bmp == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropped = crop(bmp, getIntent().getIntExtra("aspectX", 1), getIntent().getIntExtra("aspectY", 1));

        setContentView(R.layout.activity_tl_cropper);
        ((ImageView) findViewById(R.id.cropImage)).setImageBitmap(cropped);
    }

    private Bitmap crop(Bitmap bmp, int aspectX, int aspectY) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        // The crop is first as wide as the image, then fitted to its height if too tall. For a
        // 1000x750 image at 1:1, ch=1000 exceeds 750, so the result is 750x750 taken from x=125.
        // The divisions are integer.
        int cw = w, ch = w * aspectY / aspectX;
        if (ch > h) {
            ch = h;
            cw = h * aspectX / aspectY;
        }
        Bitmap out = Bitmap.createBitmap(bmp, (w - cw) / 2, (h - ch) / 2, cw, ch);
        // The scale can only shrink the image. After sampling, the longer side is below
        // 2*MAX_SIZE, so a 1350 square scales by about 0.74 to 1000. Math.max(1, ...) keeps each
        // side at least one pixel.
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(cw, ch));
        if (scale < 1f)
            out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(cw * scale)), Math.max(1, Math.round(ch * scale)), true);
        return out;
    }

    public void actionCrop(View v) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        Intent data = new Intent();
        data.putExtra("bitmapdata", bytes.toByteArray());
        setResult(RESULT_OK, data);
        finish();
    }
}
