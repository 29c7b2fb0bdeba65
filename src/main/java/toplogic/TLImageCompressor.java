package toplogic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Decodes an image URI (content:// or file://) scaled to fit within maxW x maxH, writes it as a
 * JPEG file in the cache directory and hands that file's path to the callback on the main thread.
 * On any failure the callback gets the literal "".
 */
public class TLImageCompressor {

    private Context context;
    private TLCallback callback;

    public TLImageCompressor(Context context, TLCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void execute(final String uri, final String maxW, final String maxH) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path;
                try {
                    path = compress(uri, Integer.parseInt(maxW), Integer.parseInt(maxH));
                } catch (Exception e) {
                    path = "";
                }
                final String result = path;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.processFinish(result);
                    }
                });
            }
        }).start();
    }

    private String compress(String uri, int maxW, int maxH) throws Exception {
        Uri u = Uri.parse(uri);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(u);
        BitmapFactory.decodeStream(in, null, opts);
        in.close();
        if (opts.outWidth <= 0 || opts.outHeight <= 0)
            return "";

        // Power-of-two subsampling first, so a large photo is never decoded at full size.
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= maxW || opts.outHeight / (sample * 2) >= maxH)
            sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(u);
        Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
        in.close();
        if (bmp == null)
            return "";

        float scale = Math.min(1f, Math.min((float) maxW / bmp.getWidth(), (float) maxH / bmp.getHeight()));
        if (scale < 1f)
            bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                    Math.max(1, Math.round(bmp.getHeight() * scale)), true);

        File file = new File(context.getCacheDir(), "tl_image_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        out.close();
        return file.getAbsolutePath();
    }
}
