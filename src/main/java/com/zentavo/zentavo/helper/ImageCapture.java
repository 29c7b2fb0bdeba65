/*
 * Lets an activity get a picture from the camera or the gallery, shrink it, crop it and hand the
 * cropped bytes to a TLImageCallback. getImage stores the activity, target width and callback,
 * then shows a chooser or starts an intent directly. The host activity must forward its
 * onActivityResult here, because each result drives the next step. A camera or gallery result goes
 * to TLImageCompressor, whose output path goes to performCrop, which starts TLCropperActivity; the
 * crop result carries the bytes that callbackPicture delivers. The capture URI, width, dialog,
 * byte array and callback are fields shared across these calls, and each new getImage call
 * overwrites the activity, width and callback.
 */
package com.zentavo.zentavo.helper;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentavo.zentavo.R;
import com.zentavo.zentavo.TLCropperActivity;

import java.io.File;

import toplogic.TLCallback;
import toplogic.TLImageCompressor;

public class ImageCapture {

    /**
     * Request codes that onActivityResult switches on; each request started by getImage or
     * performCrop uses one of them, so its result is routed to the matching step.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;

    /**
     * URI of the MediaStore row made for a camera capture; set in the camera button handler and
     * read when the camera returns and when the crop intent is built.
     */
    private Uri mImageCaptureUri;
    /**
     * Chooser dialog shown by getImage with type 0; both button handlers cancel it after starting
     * their intent.
     */
    private AlertDialog dialog;
    /**
     * Cropped image bytes from the cropper's "bitmapdata" extra; null until a crop result arrives,
     * so a direct callback from an empty compressor path delivers whatever is held.
     */
    private byte[] byteArray;
    private AppCompatActivity mContext;
    /**
     * Target width passed to the compressor as a string; getImage replaces the default "700" with
     * the caller's value.
     */
    private String size_width = "700";

    /**
     * Launcher for types 1 and 2 of getImage; this class never assigns it, so a caller has to set
     * it before using those types.
     */
    Fragment fragment;

    /**
     * Receives the final byte array; set by getImage and called from callbackPicture.
     */
    public TLImageCallback delegate = null;

    /**
     * URI string of the current source image, as passed to the compressor.
     */
    String datas = "";

    /**
     * Request codes used only by startDialog.
     */
    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;

    /**
     * Results other than RESULT_OK, and request codes not listed in the switch, are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppCompatActivity mContext = this.mContext;
        if (resultCode == AppCompatActivity.RESULT_OK) {
            switch (requestCode) {
                case PICK_FROM_FILE:
                    // Camera and gallery both pass the image's URI string to the compressor with
                    // the target width and "1000". The crop step only starts from the compressor's
                    // callback.
                    datas = data.getDataString();
                    TLImageCompressor asyncTask1 = new TLImageCompressor(mContext, new TLCallback() {
                        @Override
                        public void processFinish(String output) {
                            performCrop(output);
                        }
                    });
                    // A gallery result with no data string skips compression, so no crop and no
                    // callback follow.
                    if (datas != null && !datas.isEmpty())
                        asyncTask1.execute(datas,  size_width, "1000");

                    break;
                case PICK_FROM_CAMERA:
                    // Camera results read the stored capture URI instead of the intent, because
                    // with EXTRA_OUTPUT set the camera writes the picture to that URI.
                    datas = mImageCaptureUri.toString();
                    TLImageCompressor asyncTask = new TLImageCompressor(mContext, new TLCallback() {
                        @Override
                        public void processFinish(String output) {
                            performCrop(output);
                        }
                    });
                    // The capture URI set when the camera was launched is used. After a gallery
                    // pick, the crop intent reuses whatever URI an earlier capture left, or null.

                    if (datas != null && !datas.isEmpty())
                        asyncTask.execute(datas, size_width, "1000");
                    break;
                case CROP_FROM_CAMERA:
                    // The bytes are stored before the delegate is called, since callbackPicture
                    // reads them from the field.
                    byteArray = data.getByteArrayExtra("bitmapdata");
                    callbackPicture();
                    break;
            }
        }
    }

    /**
     * Overload that always uses type 0, the camera/gallery chooser dialog.
     */
    public void getImage(final AppCompatActivity c,String size_w,TLImageCallback asyncResponse  ) {
        Log.e("Image Size",size_w);
        getImage(c,0,size_w,asyncResponse);
    }

    /**
     * Builds a second chooser as a plain AlertDialog, with Gallery as the positive button and
     * Camera as the negative one; Camera writes to temp.jpg in external storage. Its requests use
     * CAMERA_REQUEST and GALLERY_PICTURE.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
                mContext, R.style.confirmdialog);
        myAlertDialog.setTitle("Upload Pictures Option");
        myAlertDialog.setMessage("How do you want to set your picture?");
        myAlertDialog.setPositiveButton("Gallery",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        Intent pictureActionIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        mContext.startActivityForResult(
                                pictureActionIntent,GALLERY_PICTURE);

                    }
                });

        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment
                                        .getExternalStorageDirectory(),
                                        "temp.jpg")));
                       mContext.startActivityForResult(
                               intent, CAMERA_REQUEST);

                    }
                });

        final AlertDialog dialog = myAlertDialog.create();

        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Drawable img =  mContext.getResources().getDrawable(R.drawable.camera);
                // Places the camera icon on the positive button, offset right by half its width: a
                // 40 px wide icon gets left bound 20 and right bound 60.
                img.setBounds((int) (img.getIntrinsicWidth() * 0.5), 0, (int)(img.getIntrinsicWidth()*1.5), img.getIntrinsicHeight());
                b.setCompoundDrawables(img, null, null, null);
            }
        });
        dialog.show();
    }

    /**
     * Type 0 shows the custom chooser layout, 1 opens the camera and 2 opens a content chooser,
     * the last two through the fragment; any other type only stores the settings and starts
     * nothing.
     */
    public void getImage(final AppCompatActivity c,int type, String size_w,TLImageCallback asyncResponse ) {
        Log.e("Image Size",size_w);
        size_width = size_w;

        mContext = c;

        this.delegate = asyncResponse;
        if(type==0){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.confirmdialog);
            View v = LayoutInflater.from(mContext).inflate(R.layout.cameragallery_selector, null);
            final View btnCamera = v.findViewById(R.id.btnCamera);
            btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Clicking", "Camera");
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // An empty MediaStore image row is inserted first so the camera has a target
                    // to write into; its URI is kept for the result and crop steps.
                    mImageCaptureUri = mContext.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    mContext.startActivityForResult(intent, PICK_FROM_CAMERA);
                    // Refers to the dialog field assigned below; the click can only happen after
                    // show, so it is set by then.
                    dialog.cancel();
                }
            });
            final LinearLayout btnGallery = (LinearLayout) v.findViewById(R.id.btnGallery);
            btnGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Clicking", "Gallery");
                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    mContext.startActivityForResult(i, PICK_FROM_FILE);
                    dialog.cancel();
                }
            });

            builder.setView(v);
            dialog = builder.create();
            dialog.show();
        }
        else if(type==1){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The result arrives at the fragment, which has to pass it on to onActivityResult for
            // the chain to continue.
            fragment.startActivityForResult(intent, PICK_FROM_CAMERA);
        }else if(type==2){
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            fragment.startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
        }
    }

    /**
     * Starts TLCropperActivity on the compressed file at Imagepath with a 10:10 aspect; its result
     * returns under CROP_FROM_CAMERA.
     */
    private void performCrop(String Imagepath){
        // An empty path calls the delegate directly and does not launch the cropper.
        if("".equals(Imagepath)){
            callbackPicture();
            return;
        }
        Intent cropIntent = new Intent(mContext, TLCropperActivity.class);
        cropIntent.setDataAndType(mImageCaptureUri, "image/*");
        cropIntent.putExtra("aspectX", 10);
        cropIntent.putExtra("aspectY", 10);
        cropIntent.putExtra("path", Imagepath);
        mContext.startActivityForResult(cropIntent, CROP_FROM_CAMERA);
    }

    /**
     * Needs delegate set by getImage before any result arrives.
     */
    private void callbackPicture() {
        delegate.processFinish(byteArray);
    }
}
