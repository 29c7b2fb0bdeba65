/*
 * Logs a distance workout entered by hand. The screen shows the chosen activity's goals, prefills
 * duration and distance from the server, keeps the kilometre and mile fields in step, lets the
 * user attach up to four pictures, and posts everything with the images as a JSON array. onCreate
 * reads the activity type and its parcelable from the intent, fills the header through
 * initCardioData or initMSData, wires the unit listeners, and then calls getCountData, which needs
 * the act_id set by that init step. The static lists act_images and act_images_bitmap are
 * parallel: each add or remove touches both before updateImages rebuilds the grid. saveDataProcess
 * validates the form and hands its parameters to saveDistanceData, whose success callback resets
 * the form.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.FlowLayout;
import com.zentavo.zentavo.helper.ImageCapture;
import com.zentavo.zentavo.helper.TLFragmentCardioList;
import com.zentavo.zentavo.helper.TLFragmentMusclesList;
import com.zentavo.zentavo.helper.TLImageCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityDistanceActivityNonGPS extends AppCompatActivity {

    /**
     * Root decor view of the window, used as the anchor for the Snackbars shown when a request
     * fails.
     */
    private View global_view;
    LinearLayout layout_step, layout_astep;
    TextView txtTitle,txtDuration, txtGoalReps, txtGoalSets, txtGoalWeight, txtGoalDistance, txtGoalSteps, txtGoalAeroSteps, txtGoalHopCount, txtGoalRest, txtActivityDays,goal_duration,goal_distance;
    LinearLayout layout_hop;
    TLHelper hlp;

    ImageView txtImage;
    FlowLayout layoutReps, layoutDistance, layoutCount;
    EditText act_distance,act_duration,act_distance_mile;

    public Context mContext;
    private TLStorage sto;

    String act_type, act_from;
    /**
     * Tell which distance field the user is editing. They are set by focus listeners and checked
     * by the text watchers, so only the focused field drives a conversion into the other field.
     */
    boolean mile, km;
    String act_title, act_id;
    /**
     * Filled by getCountData from the server response and sent back unchanged with the save
     * request. It stays null until that response arrives.
     */
    String met_value;

    public GridView imageGrid;
    public ImageCapture ic;
    /**
     * Raw bytes for each attached picture, uploaded by saveDistanceData. Entry i always matches
     * entry i of act_images_bitmap.
     */
    public static ArrayList<byte[]> act_images;
    /**
     * Decoded bitmaps shown in the grid and the viewer. They are kept at the same length and order
     * as act_images.
     */
    public static ArrayList<Bitmap> act_images_bitmap;
    public TextView txtImageCount;
    /**
     * After onCreate, width holds one fifth of the screen width. It sizes the add button and each
     * grid cell.
     */
    public int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_distance_non_gps);
        getSupportActionBar();

        mContext = this;
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        txtImage = (ImageView) findViewById(R.id.txtImage);


        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDuration = (TextView) findViewById(R.id.txtDuration);

        txtGoalReps = (TextView) findViewById(R.id.txtGoalReps);
        txtGoalSets = (TextView) findViewById(R.id.txtGoalSets);
        txtGoalWeight = (TextView) findViewById(R.id.txtGoalWeight);
        txtGoalRest = (TextView) findViewById(R.id.txtGoalRest);

        txtGoalDistance = (TextView) findViewById(R.id.txtGoalDistance);

        txtGoalSteps = (TextView) findViewById(R.id.txtGoalSteps);
        txtGoalAeroSteps = (TextView) findViewById(R.id.txtGoalAeroSteps);
        txtGoalHopCount = (TextView) findViewById(R.id.txtGoalHopCount);

        txtActivityDays = (TextView) findViewById(R.id.txtActivityDays);
        layoutReps = (FlowLayout) findViewById(R.id.layoutReps);
        layoutDistance = (FlowLayout) findViewById(R.id.layoutDistance);
        layoutCount = (FlowLayout) findViewById(R.id.layoutCount);
        layout_hop = (LinearLayout) findViewById(R.id.layout_hop);
        layout_step = (LinearLayout) findViewById(R.id.layout_step);
        layout_astep = (LinearLayout) findViewById(R.id.layout_astep);

        act_duration = (EditText) findViewById(R.id.act_duration);
        goal_duration = (TextView) findViewById(R.id.goal_duration);
        act_distance = (EditText) findViewById(R.id.distance_km);
        act_distance_mile = (EditText) findViewById(R.id.distance_miles);
        goal_distance = (TextView) findViewById(R.id.goal_distance);
        global_view = (ViewGroup) getWindow().getDecorView();


        // getExtras is dereferenced without a check, so the caller must supply act_type, act_from
        // and a data_obj parcelable of the matching type.
        Intent i = getIntent();
        Bundle b = i.getExtras();
        act_type = b.getString("act_type");
        act_from = b.getString("act_from");

        // Both flags start false, so the setText calls made by getCountData don't trigger a
        // conversion through the watchers. That is why the server callback calls kmToMile itself.
        mile = false;
        km = false;

        // "C" (any case) means the parcelable is a TLFragmentCardioList. Any other value is read
        // as a TLFragmentMusclesList, and a mismatch leaves data null.
        if (act_type.equalsIgnoreCase("C")) {
            TLFragmentCardioList data = i.getParcelableExtra("data_obj");
            initCardioData(data);
        }
        else {
            TLFragmentMusclesList data = i.getParcelableExtra("data_obj");
            initMSData(data);
        }

        act_distance_mile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    mile = true;
                    km = false;
                }
            }
        });

        act_distance.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    km = true;
                    mile = false;
                }
            }
        });

        // When the miles field is typed into, kilometres are rewritten. The resulting change in
        // the km field fires its own watcher, but km is false then, so no loop back occurs.
        act_distance_mile.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (mile) mileToKm(act_distance_mile.getText().toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Mirror of the miles watcher: only edits made while the km field holds focus update the
        // miles field.
        act_distance.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (km) kmToMile(act_distance.getText().toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        // Must run after the init call above, because the request sends act_id as exe_id.
        getCountData();

        // Resetting the static lists here clears any pictures left over from an earlier instance
        // of this screen.
        act_images = new ArrayList<byte[]>();
        act_images_bitmap = new ArrayList<Bitmap>();

        ic = new ImageCapture();
        imageGrid = (GridView) findViewById(R.id.imageGrid);
        txtImageCount = (TextView) findViewById(R.id.txtImageCount);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        // Example: on a 1080-pixel-wide screen, width becomes 216, so the add button is 214 by 214
        // and each grid image is 206 by 196.
        width = width / 5;
        ImageView imageView = (ImageView) findViewById(R.id.addImage);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width - 2, width - 2));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        MenuItem action_home = menu.findItem(R.id.action_home);
        MenuItem action_notification = menu.findItem(R.id.action_notification);

        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        int id = item.getItemId();

        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
        } else if (id == R.id.action_home) {
            // CLEAR_TASK together with NEW_TASK starts the dashboard as the root of a fresh task,
            // so pressing back from it won't return here.
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else {
            // Items other than home and notification fall through to the default handling, for
            // example the up button.
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Writes the converted value straight into the km field. With the miles field focused, km is
     * false, so the km watcher does not convert back.
     */
    protected void mileToKm(String miles) {
        act_distance.setText(hlp.mileToKm(miles));
    }

    protected void kmToMile(String km) {
        act_distance_mile.setText(hlp.kmToMile(km));
    }

    /**
     * Fills the header from a muscles-list entry and stores act_title and act_id for the later
     * requests. The distance goal row is shown only when act_target_type equals "Distance" (any
     * case); otherwise it keeps its layout visibility.
     */
    protected void initMSData(TLFragmentMusclesList data) {
        act_title = data.name;
        act_id = data.id;

        txtTitle.setText(data.name);

        txtActivityDays.setText("Activity Days: " + data.days);

        txtDuration.setText("Recommended Duration: " + data.activity_duration + " minutes");

        goal_duration.setText("Duration Goal: " + data.activity_duration + " minutes");

        if (data.act_target_type.equalsIgnoreCase("Distance")) {
            txtGoalDistance.setText("Distance: " + data.tar_dist_km+" km or "+data.tar_dist_mile+" miles");
            layoutDistance.setVisibility(View.VISIBLE);
        }

        Glide.with(mContext)
                .load(data.image1)
                .into(txtImage);
    }

    /**
     * Same steps as initMSData, but for a cardio-list entry; both methods must leave act_id set
     * before getCountData runs.
     */
    protected void initCardioData(TLFragmentCardioList data) {
        act_title = data.name;
        act_id = data.id;

        txtTitle.setText(data.name);

        txtActivityDays.setText("Activity Days: " + data.days);

        txtDuration.setText("Recommended Duration: " + data.activity_duration + " minutes");

        goal_duration.setText("Duration Goal: " + data.activity_duration + " minutes");

        if (data.act_target_type.equalsIgnoreCase("Distance")) {
            txtGoalDistance.setText("Distance: " + data.tar_dist_km+" km or "+data.tar_dist_mile+" miles");
            layoutDistance.setVisibility(View.VISIBLE);
        }

        Glide.with(mContext)
                .load(data.image1)
                .into(txtImage);
    }

    /**
     * Asks the server for stored values for this exercise. If data_status is "1", it prefills the
     * duration and km fields and derives miles. A response without met_value throws before the
     * status check, so nothing is prefilled.
     */
    public void getCountData(){

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("type", (act_from));
        params.put("exe_id", act_id);

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_DETAILS, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output Count Data",output);

                try {
                    JSONObject jObj = new JSONObject(output);

                    met_value = jObj.getString("met_value");

                    if (jObj.getString("data_status").equalsIgnoreCase("1")){
                        JSONObject ex_data = jObj.getJSONObject("exe_data");

                        // Both fields are filled by setText while neither flag is set, so the
                        // explicit kmToMile below is the only thing that fills the miles field.
                        act_duration.setText(ex_data.getString("dur_minute"));
                        act_distance.setText(ex_data.getString("dist_km"));
                        kmToMile(act_distance.getText().toString());
                    }

                } catch (JSONException e) {
                    Log.e("JSON Failed",e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);

                Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        requestHttp.execute();
    }

    /**
     * Converts each stored byte array with hlp.ByteToString into an object holding one "image"
     * key, in attach order. For example, two pictures become [{"image":…},{"image":…}]. It adds
     * this as the "images" parameter, shows the loader and posts. The loader is hidden in both
     * callbacks.
     */
    public void saveDistanceData(HashMap<String, String> params){

        JSONArray jarr3 = new JSONArray();
        long listsize3 = act_images.size();

        for (int l = 0; l < listsize3; l++) {
            JSONObject jobj2 = new JSONObject();

            try {
                // If put fails, the empty object is still added, so the array length always equals
                // the picture count.
                jobj2.put("image", hlp.ByteToString(act_images.get(l)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jarr3.put(jobj2);
        }

        String imagedata = jarr3.toString();

        params.put("images", imagedata);

        hlp.showLoader("Please Wait...");

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_ACTIVITY_DISTANCE_SAVE_NGSM, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output",output);

                hlp.hideLoader();

                try {
                    JSONObject jObj = new JSONObject(output);
                    // A response without a "data" object throws here, before the reset below, so
                    // the form and pictures are kept.
                    JSONObject cal_data = jObj.getJSONObject("data");

                    // Clears the form for the next entry. kmToMile with an empty string also
                    // clears the miles field, whatever the focus flags are.
                    act_duration.setText("");
                    act_distance.setText("");
                    kmToMile("");
                    act_images.clear();
                    act_images_bitmap.clear();
                    updateImages();

                    // The calorie toast appears only when cal_status is "1"; the form is reset
                    // either way.
                    if (cal_data.getString("cal_status").equalsIgnoreCase("1")){
                        hlp.showToast("Calorie Burned: "+cal_data.getString("cal_burned")+" cal.");
                    }

                } catch (JSONException e) {
                    Log.e("JSON Failed",output);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);

                Snackbar.make(global_view, "No Internet Connection", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        requestHttp.execute();

    }

    /**
     * Click handler for the save button. Km distance and duration are required, while the miles
     * value is sent as it stands.
     */
    public void saveDataProcess(View v){

        boolean valid = true;

        View focusView = null;

        String distance = act_distance.getText().toString();
        String duration = act_duration.getText().toString();
        String distance_mile = act_distance_mile.getText().toString();

        act_distance.setError(null);
        act_duration.setError(null);

        if (distance.isEmpty()){
            act_distance.setError("Enter Distance");
            valid = false;
            focusView = act_distance;
        }

        // This check runs last, so when both fields are empty, focus goes to duration while both
        // fields show an error.
        if (duration.isEmpty()){
            act_duration.setError("Enter Duration");
            valid = false;
            focusView = act_duration;
        }

        if (!valid){
            focusView.requestFocus();
        }
        else{
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("device_id", hlp.getDeviceID());
            params.put("device_type", "A");
            params.put("reg_id", sto.getValueString("reg_id"));
            params.put("duration", duration);
            params.put("dist_km", distance);
            params.put("dist_mile", distance_mile);
            params.put("type", act_from);
            params.put("activity_type", act_type);
            // Holds whatever getCountData stored, which is null if that request has not answered
            // yet.
            params.put("met_value", met_value);
            params.put("exe_id", act_id);

            saveDistanceData(params);
        }

    }

    /**
     * Click handler for adding a picture. The limit of four is checked against the bitmap list,
     * which is the same length as the byte list.
     */
    public void addImageToActivity(View v){
        if (act_images_bitmap.size()>= 4){
            hlp.showAlert("Picture limit full", "Max picture limit is 4. Please remove existing picture to add new.");
        }
        else{
            ic.getImage(this, "700", new TLImageCallback() {
                @Override
                public void processFinish(byte[] output) {
                    // A null result is reported to the user. Otherwise the bytes and their decoded
                    // bitmap are appended together, keeping the two lists aligned.
                    if (output != null) {
                        act_images.add(output);
                        act_images_bitmap.add(BitmapFactory.decodeByteArray(output, 0, output.length));
                        updateImages();
                    }else
                    {
                        hlp.showToast("Unable to add image");
                    }
                }

                @Override
                public void processFailed(int responseCode) {

                }
            });
        }
    }

    /**
     * Builds a new adapter on each call instead of notifying the old one, so the positions
     * captured by the click listeners are always current.
     */
    public void updateImages(){
        txtImageCount.setText("(" + act_images.size() + " of 4)");
        imageGrid.setAdapter(new CustomAdapter(this));
    }

    /**
     * Writes the picture to a single shared file, "view.jpg", and passes its path to ImageViewer.
     * Each call overwrites the previous file. The data is PNG despite the .jpg name. If the write
     * fails, the viewer is not started.
     */
    public void showImage(int position) {

        Intent intent = new Intent(this, ImageViewer.class);
        // getFilename also creates the directory if it is missing. If that fails, the stream
        // constructor throws and the catch block returns early.
        String filename = getFilename();

        try {

            FileOutputStream out = new FileOutputStream(filename);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            act_images_bitmap.get(position).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        intent.putExtra("BitmapImage", filename);
        Log.e("Show Image", "Full Mode");
        startActivity(intent);
    }

    /**
     * Always returns the same path, so at most one viewer file exists at a time. The result of
     * mkdirs is not checked.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "tulasi/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/view.jpg";
    }

    /**
     * Forwards every activity result to the ImageCapture instance. Its getImage callback fires
     * only after the picker or camera returns here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ic.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Grid adapter over the attached pictures. Its item count comes from act_images, while the
     * views read act_images_bitmap, so the two lists must stay the same length.
     */
    public class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        Context context;

        public CustomAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            return act_images.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself serves as both item and id; nothing in this screen reads them
            // back.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each call inflates a fresh row and ignores convertView, so no view is recycled. With
            // at most four items the cost stays small.
            final Holder holder = new Holder();

            View rowView;
            rowView = inflater.inflate(R.layout.list_gallery_view_small, null);
            holder.img = (ImageView) rowView.findViewById(R.id.galleryImage);
            holder.img.setImageBitmap(act_images_bitmap.get(position));
            holder.img.setLayoutParams(new LinearLayout.LayoutParams(width - 10, width - 20));

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(position);
                }
            });

            rowView.setLongClickable(true);
            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityDistanceActivityNonGPS.this, R.style.confirmdialog);
                    alertDialog.setTitle("Delete Picture");
                    alertDialog.setMessage("Are you sure you want to delete this picture?");
                    alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the same index from both lists so they stay aligned. The
                            // grid is then rebuilt, which renumbers the remaining rows.
                            act_images_bitmap.remove(position);
                            act_images.remove(position);
                            updateImages();
                        }
                    });
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                    // Returning true consumes the long-press, so no normal click fires after it.
                    return true;
                }
            });
            return rowView;
        }

        public class Holder {
            ImageView img;
        }
    }


}
