/*
 * Lets the user build one meal's plate as percentages across five food groups: whole grain,
 * refined grain, protein, vegetable and fruit, plus an implied empty share. onCreateView wires the
 * views and calls initServerData, which fetches today's data. renderData then draws a suggested
 * pie, loads the recorded and minimum shares, and hands off to initSeekbar and setTodaysIP. The
 * today_* fields hold the user's plate and are shared by the labels, the seek bar listeners, the
 * second pie and saveIP. Releasing a seek bar redraws that pie, the save button posts the five
 * shares, and an "IP_UPDATE" broadcast refetches for matching meal types.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import appconfig.API;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zentavo.zentavo.helper.TLRecipeList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentIP extends Fragment {

    private static final String TAG = FragmentIP.class.getSimpleName();
    /**
     * Root of the inflated layout; every view lookup in this class goes through it, so it must be
     * set before any fetch or render runs.
     */
    public View windows;
    private TLHelper hlp;
    private TLStorage sto;

    /**
     * Meal code ("bf", "ln", "sn" or "dn" in the branches below), used as the key into the
     * server's "today" object, in the save request and in the broadcast filter.
     */
    String meal_type;

    private RecyclerView mRecyclerView;

    public Context mContext;

    ArrayList<TLRecipeList> lstd;
    JSONArray jData;

    SeekBar sb_wg, sb_rg, sb_pr, sb_vg, sb_fr;
    TextView lblWG, lblRG, lblPR, lblVG, lblFR,btn_save_ip;

    LinearLayout serverDataReload;

    /**
     * The user's own plate chart (pieChartSelf), redrawn by setTodaysIP; renderData draws the
     * suggested plate on a different chart held in a local variable of the same name.
     */
    PieChart pieChart;

    String stype, recipe_id = "", metric_id, meal_id = "";

    Parcelable state;

    /**
     * The user's current plate in whole percent per group; today_empty is always derived as 100
     * minus the other five in setTodaysIP.
     */
    int today_wg = 0, today_rg = 0, today_pr = 0, today_vg = 0, today_fr = 0, today_empty = 0;

    /**
     * Per-group floors from the server; the seek bar listeners snap back to these and renderData
     * raises the recorded shares to at least these.
     */
    int today_wg_min = 0, today_rg_min = 0, today_pr_min = 0, today_vg_min = 0, today_fr_min = 0;

    /**
     * Builds the fragment with its meal code stored under "type", which onCreateView reads back
     * into meal_type; the 2 passed to Bundle is only a capacity hint.
     */
    public static final FragmentIP newInstance(String type) {
        FragmentIP f = new FragmentIP();
        Bundle bdl = new Bundle(2);
        bdl.putString("type", type);
        f.setArguments(bdl);
        return f;
    }

    /**
     * Created fresh on every onCreateView and removed in onDestroyView, so one receiver is live
     * per existing view.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application context outlives the activity; the same object is used later to
        // unregister the receiver.
        mContext = getActivity().getApplicationContext();
        meal_type = getArguments().getString("type");
        Log.e("Meal Type", meal_type);
        windows = inflater.inflate(R.layout.fragment_ip, container, false);

        sb_wg = (SeekBar) windows.findViewById(R.id.seekBarWG);
        sb_rg = (SeekBar) windows.findViewById(R.id.seekBarRG);
        sb_pr = (SeekBar) windows.findViewById(R.id.seekBarPR);
        sb_vg = (SeekBar) windows.findViewById(R.id.seekBarVG);
        sb_fr = (SeekBar) windows.findViewById(R.id.seekBarFR);

        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);

        lblWG = (TextView) windows.findViewById(R.id.lblWG);
        lblRG = (TextView) windows.findViewById(R.id.lblRG);
        lblPR = (TextView) windows.findViewById(R.id.lblPR);
        lblVG = (TextView) windows.findViewById(R.id.lblVG);
        lblFR = (TextView) windows.findViewById(R.id.lblFR);

        btn_save_ip = (TextView) windows.findViewById(R.id.btn_save_ip);
        btn_save_ip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveIP();
            }
        });

        pieChart = (PieChart) windows.findViewById(R.id.pieChartSelf);
        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadContent(view);
            }
        });

        // Refetches only when the broadcast "pos" extra matches this fragment's meal: "0"
        // refetches lunch, "1" snack or breakfast, "2" dinner or lunch, and "3" snack; other
        // values do nothing.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String pos = intent.getExtras().getString("pos");
                if (pos.equalsIgnoreCase("0") && meal_type.equalsIgnoreCase("ln")) {
                    initServerData();
                }
                if (pos.equalsIgnoreCase("1") && (meal_type.equalsIgnoreCase("sn") || meal_type.equalsIgnoreCase("bf"))) {
                    initServerData();
                }
                if (pos.equalsIgnoreCase("2") && (meal_type.equalsIgnoreCase("dn") || meal_type.equalsIgnoreCase("ln"))) {
                    initServerData();
                }
                if (pos.equalsIgnoreCase("3") && meal_type.equalsIgnoreCase("sn")) {
                    initServerData();
                }
            }
        };

        // The receiver is registered on the application context and is unregistered in
        // onDestroyView.
        getActivity().getApplicationContext().registerReceiver(broadcastReceiver, new IntentFilter("IP_UPDATE"));

        // First load; renderData replaces the loader with content once the reply arrives.
        initServerData();

        return windows;
    }

    @Override
    public void onDestroyView() {
        // Each onCreateView registers a new receiver, so skipping this would leave receivers that
        // call initServerData against a view that no longer exists.
        mContext.unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }


    /**
     * Loads today's plate data for this device and registration. A failed request swaps in the
     * reload view; a reply that does not parse is logged and also swaps in the reload view.
     */
    public void initServerData() {
        // Hides the main container until a reply arrives; both callbacks call hideLoader before
        // anything else, so the loader never stays up after a reply or failure.
        showLoader();

        // The server identifies the user by device id plus the stored "reg_id"; the meal is not
        // sent, so the reply carries every meal and renderData picks one with meal_type.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_IP_TODAY, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hideLoader();
                try {
                    JSONObject jObj = new JSONObject(output);
                    // Expects {"data": {...}}; any missing key here or inside renderData raises
                    // JSONException and lands in the reload view below.
                    renderData(jObj.getJSONObject("data"));
                } catch (JSONException e) {
                    Log.e("JSON Failed", e.getMessage());
                    e.printStackTrace();
                    showReload();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // On a transport failure the response code and body are ignored; the user gets the
                // reload view and can tap it to retry.
                hideLoader();
                showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * Fills the header texts, draws the suggested plate from the "today" entry for meal_type, sets
     * each heading, and loads the recorded and minimum shares into the today_* fields before
     * building the seek bars and the user's pie. Any missing key throws before later fields are
     * touched, so a partial reply can leave earlier views updated.
     */
    public void renderData(JSONObject jo) throws JSONException {
        ((TextView) windows.findViewById(R.id.txtCare)).setText("SELF CARE");
        // The label defaults to self care and switches only when "type" is "COACH", ignoring case.
        if (jo.getString("type").equalsIgnoreCase("COACH")) {
            ((TextView) windows.findViewById(R.id.txtCare)).setText("EXPERT CARE");
        }
        // An empty plan string hides the plan line instead of showing "Plan: " with nothing after
        // it.
        if (jo.getString("plan").isEmpty()) {
            ((TextView) windows.findViewById(R.id.txtMetricPlan)).setVisibility(View.GONE);
        } else {
            ((TextView) windows.findViewById(R.id.txtMetricPlan)).setText("Plan: " + jo.getString("plan"));
        }
        ((TextView) windows.findViewById(R.id.txtCoach)).setText(jo.getString("title"));

        ArrayList<Entry> entries = new ArrayList<>();
        JSONObject result = jo.getJSONObject("today");
        JSONObject meal = result.getJSONObject(meal_type);

        ArrayList<String> labels = new ArrayList<String>();
        // Shadows the field on purpose: this draws the suggested plate on R.id.pieChart, while the
        // field pieChart is the user's own chart.
        PieChart pieChart = (PieChart) windows.findViewById(R.id.pieChart);

        // index counts slices actually added, so each Entry's x index and its color slot stay
        // aligned even when groups are skipped.
        int index = 0;
        // Ten slots with at most six used; slot k holds the color of the k-th slice added.
        int[] colors_temp = new int[10];

        // Values arrive as strings and are cut to whole numbers: "33.7" becomes 33, and anything
        // below 1 becomes 0 and gets no slice.
        int wg = (int) (Float.parseFloat(meal.getString("wg")));
        int rg = (int) (Float.parseFloat(meal.getString("rg")));
        int pr = (int) (Float.parseFloat(meal.getString("pr")));
        int vg = (int) (Float.parseFloat(meal.getString("vg")));
        int fr = (int) (Float.parseFloat(meal.getString("fr")));
        int empty = (int) (Float.parseFloat(meal.getString("empty")));

        // Zero groups are left out so the chart draws no empty wedges; with wg 40, pr 0 and vg 60,
        // for example, only two slices appear, at index 0 and 1.
        if (wg > 0) {
            entries.add(new Entry(wg, index));
            labels.add("");
            colors_temp[index] = Color.rgb(214, 112, 29);
            index++;
        }
        if (rg > 0) {
            entries.add(new Entry(rg, index));
            labels.add("");
            colors_temp[index] = Color.rgb(239, 152, 81);
            index++;
        }
        if (pr > 0) {
            entries.add(new Entry(pr, index));
            labels.add("");
            colors_temp[index] = Color.rgb(102, 79, 130);
            index++;
        }
        if (vg > 0) {
            entries.add(new Entry(vg, index));
            labels.add("");
            colors_temp[index] = Color.rgb(80, 180, 50);
            index++;
        }
        if (fr > 0) {
            entries.add(new Entry(fr, index));
            labels.add("");
            colors_temp[index] = Color.rgb(255, 2, 2);
            index++;
        }
        if (empty > 0) {
            entries.add(new Entry(empty, index));
            labels.add("");
            colors_temp[index] = Color.rgb(165, 165, 165);
            index++;
        }


        // The colors follow group order (whole grain, refined grain, protein, vegetable, fruit,
        // empty), and setTodaysIP uses the same palette so the two charts match.
        PieDataSet dataset = new PieDataSet(entries, "");
        dataset.setColors(colors_temp);
        pieChart.getLegend().setEnabled(false);
        //Now I create a PieData that contains my Labels array and my PieDataSet.
        PieData data = new PieData(labels, dataset);
        // Labels are all empty strings, so slices show only the formatted value and no name; the
        // legend is disabled as well.
        pieChart.setData(data);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setRotationEnabled(false);
        pieChart.setDescription("");

        // Shows each slice value floored with a percent sign, so 24.9 is drawn as "24%".
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return String.valueOf((int) (Math.floor(v))) + "%";
            }
        });

        // Sets both headings for the four known meal codes; rc_status "0" means nothing has been
        // recorded yet, giving "Record", and anything else gives "Edit". Any other meal code
        // leaves the headings unchanged.
        if (meal_type.equalsIgnoreCase("bf")) {
            ((TextView) windows.findViewById(R.id.txtHeadSugg)).setText("Suggested Intuitive Plate for Breakfast");
            ((TextView) windows.findViewById(R.id.txtHeadSelf)).setText((meal.getString("rc_status").equalsIgnoreCase("0") ? "Record " : "Edit ") + "Today's Breakfast");
        } else if (meal_type.equalsIgnoreCase("ln")) {
            ((TextView) windows.findViewById(R.id.txtHeadSugg)).setText("Suggested Intuitive Plate for Lunch");
            ((TextView) windows.findViewById(R.id.txtHeadSelf)).setText((meal.getString("rc_status").equalsIgnoreCase("0") ? "Record " : "Edit ") + "Today's Lunch");
        } else if (meal_type.equalsIgnoreCase("sn")) {
            ((TextView) windows.findViewById(R.id.txtHeadSugg)).setText("Suggested Intuitive Plate for Snack");
            ((TextView) windows.findViewById(R.id.txtHeadSelf)).setText((meal.getString("rc_status").equalsIgnoreCase("0") ? "Record " : "Edit ") + "Today's Snack");
        } else if (meal_type.equalsIgnoreCase("dn")) {
            ((TextView) windows.findViewById(R.id.txtHeadSugg)).setText("Suggested Intuitive Plate for Dinner");
            ((TextView) windows.findViewById(R.id.txtHeadSelf)).setText((meal.getString("rc_status").equalsIgnoreCase("0") ? "Record " : "Edit ") + "Today's Dinner");
        }

        // The user's recorded shares, later raised to each minimum, so a recorded 10 against a
        // minimum of 20 starts at 20. If the raised values sum above 100, setTodaysIP gets a
        // negative empty share and leaves out the grey slice.
        today_wg = (int) (Float.parseFloat(meal.getString("rc_wg")));
        today_rg = (int) (Float.parseFloat(meal.getString("rc_rg")));
        today_pr = (int) (Float.parseFloat(meal.getString("rc_pr")));
        today_vg = (int) (Float.parseFloat(meal.getString("rc_vg")));
        today_fr = (int) (Float.parseFloat(meal.getString("rc_fr")));
        today_empty = (int) (Float.parseFloat(meal.getString("rc_empty")));

        today_wg_min = (int) (Float.parseFloat(meal.getString("min_wg")));
        today_rg_min = (int) (Float.parseFloat(meal.getString("min_rg")));
        today_pr_min = (int) (Float.parseFloat(meal.getString("min_pr")));
        today_vg_min = (int) (Float.parseFloat(meal.getString("min_vg")));
        today_fr_min = (int) (Float.parseFloat(meal.getString("min_fr")));
        today_wg = Math.max(today_wg, today_wg_min);
        today_rg = Math.max(today_rg, today_rg_min);
        today_pr = Math.max(today_pr, today_pr_min);
        today_vg = Math.max(today_vg, today_vg_min);
        today_fr = Math.max(today_fr, today_fr_min);
        // The whole grain bar is set here before initSeekbar replaces the listeners; initSeekbar
        // later sets it to today_wg, so the final position is the recorded-or-minimum value.
        sb_wg.setProgress(today_wg_min);

        // Order matters: initSeekbar must set the today_* values on the bars before setTodaysIP
        // draws the chart from those same fields.
        initSeekbar();
        setTodaysIP();

    }

    /**
     * Writes the starting labels, attaches one listener per group, then moves each bar to its
     * today_* value. Every listener follows the same pattern: while dragging it keeps the bar at
     * or above its minimum and updates the label. On release it caps the value so the five groups
     * fit in 100, stores it, and redraws the pie.
     */
    public void initSeekbar() {
        lblWG.setText("Whole Grain (" + today_wg + "%)");
        lblRG.setText("Refined Grain (" + today_rg + "%)");
        lblPR.setText("Protein (" + today_pr + "%)");
        lblVG.setText("Vegetable (" + today_vg + "%)");
        lblFR.setText("Fruits (" + today_fr + "%)");

        sb_wg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Snaps back to the floor while dragging; the setProgress call runs this callback
                // again with the floor value, which then passes the check and updates the label.
                if (i < today_wg_min) {
                    sb_wg.setProgress(today_wg_min);
                }
                lblWG.setText("Whole Grain (" + sb_wg.getProgress() + "%)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Room left after the other four groups. For example, with rg 20, pr 25, vg 30 and
                // fr 10, max_allow is 15, so releasing whole grain at 40 stores 15, moves the bar
                // to 15 and shows "Plate is full".
                int max_allow = (100 - (today_rg + today_pr + today_vg + today_fr));
                int pval = seekBar.getProgress();
                // today_wg changes only on release, not while dragging, so the pie and the saved
                // value lag until the finger lifts.
                today_wg = pval;
                if (pval > max_allow) {
                    today_wg = max_allow;
                    seekBar.setProgress(max_allow);
                    hlp.showToast("Plate is full");
                }
                lblWG.setText("Whole Grain (" + sb_wg.getProgress() + "%)");
                // Redraws the user's pie with the new share and recomputes the empty share.
                setTodaysIP();
            }
        });

        sb_rg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same floor rule as whole grain, applied to refined grain's minimum.
                if (i < today_rg_min) {
                    sb_rg.setProgress(today_rg_min);
                }
                lblRG.setText("Refined Grain (" + sb_rg.getProgress() + "%)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Refined grain's cap is 100 minus whole grain, protein, vegetable and fruit.
                int max_allow = (100 - (today_wg + today_pr + today_vg + today_fr));
                int pval = seekBar.getProgress();
                today_rg = pval;
                if (pval > max_allow) {
                    today_rg = max_allow;
                    seekBar.setProgress(max_allow);
                    hlp.showToast("Plate is full");
                }
                lblRG.setText("Refined Grain (" + sb_rg.getProgress() + "%)");
                setTodaysIP();
            }
        });

        sb_pr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same floor rule, applied to protein's minimum.
                if (i < today_pr_min) {
                    sb_pr.setProgress(today_pr_min);
                }
                lblPR.setText("Protein (" + sb_pr.getProgress() + "%)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Protein's cap is 100 minus the other four groups, stored into today_pr on
                // release.
                int max_allow = (100 - (today_wg + today_rg + today_vg + today_fr));
                int pval = seekBar.getProgress();
                today_pr = pval;
                if (pval > max_allow) {
                    today_pr = max_allow;
                    seekBar.setProgress(max_allow);
                    hlp.showToast("Plate is full");
                }
                lblPR.setText("Protein (" + sb_pr.getProgress() + "%)");
                setTodaysIP();
            }
        });

        sb_vg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same floor rule, applied to vegetable's minimum.
                if (i < today_vg_min) {
                    sb_vg.setProgress(today_vg_min);
                }
                lblVG.setText("Vegetable (" + sb_vg.getProgress() + "%)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Vegetable's cap is 100 minus the other four groups.
                int max_allow = (100 - (today_wg + today_rg + today_pr + today_fr));
                int pval = seekBar.getProgress();
                today_vg = pval;
                if (pval > max_allow) {
                    today_vg = max_allow;
                    seekBar.setProgress(max_allow);
                    hlp.showToast("Plate is full");
                }
                lblVG.setText("Vegetable (" + sb_vg.getProgress() + "%)");
                setTodaysIP();
            }
        });

        sb_fr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same floor rule, applied to fruit's minimum.
                if (i < today_fr_min) {
                    sb_fr.setProgress(today_fr_min);
                }
                lblFR.setText("Fruits (" + sb_fr.getProgress() + "%)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fruit's cap is 100 minus the other four groups; after this the five shares sum
                // to at most 100, as long as they did before.
                int max_allow = (100 - (today_wg + today_rg + today_pr + today_vg));
                int pval = seekBar.getProgress();
                today_fr = pval;
                if (pval > max_allow) {
                    today_fr = max_allow;
                    seekBar.setProgress(max_allow);
                    hlp.showToast("Plate is full");
                }
                lblFR.setText("Fruits (" + sb_fr.getProgress() + "%)");
                setTodaysIP();
            }
        });

        // Setting progress after the listeners are attached runs onProgressChanged, which
        // refreshes the labels.
        sb_wg.setProgress(today_wg);
        // These calls fire onProgressChanged only; onStopTrackingTouch does not run here, so the
        // today_* values are not capped against 100 at this point.
        sb_rg.setProgress(today_rg);
        sb_pr.setProgress(today_pr);
        sb_vg.setProgress(today_vg);
        sb_fr.setProgress(today_fr);

    }

    /**
     * Rebuilds the user's pie from the today_* fields. Whatever is left of 100 becomes a grey
     * empty slice: 20+10+25+30+10 = 95 gives an empty share of 5. Groups at zero or below get no
     * slice.
     */
    public void setTodaysIP() {

        // Computed here rather than stored from the server, so the empty slice always tracks the
        // current seek bar values.
        today_empty = (100 - (today_wg + today_rg + today_pr + today_vg + today_fr));

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<String>();
        // Clears the old data before new data is set, so slices from the previous plate do not
        // linger.
        pieChart.clear();

        // Same slice and color alignment as in renderData: slot k holds the color of the k-th
        // slice actually added.
        int index = 0;
        int[] colors_temp = new int[10];

        if (today_wg > 0) {
            entries.add(new Entry(today_wg, index));
            labels.add("");
            colors_temp[index] = Color.rgb(214, 112, 29);
            index++;
        }
        if (today_rg > 0) {
            entries.add(new Entry(today_rg, index));
            labels.add("");
            colors_temp[index] = Color.rgb(239, 152, 81);
            index++;
        }
        if (today_pr > 0) {
            entries.add(new Entry(today_pr, index));
            labels.add("");
            colors_temp[index] = Color.rgb(102, 79, 130);
            index++;
        }
        if (today_vg > 0) {
            entries.add(new Entry(today_vg, index));
            labels.add("");
            colors_temp[index] = Color.rgb(80, 180, 50);
            index++;
        }
        if (today_fr > 0) {
            entries.add(new Entry(today_fr, index));
            labels.add("");
            colors_temp[index] = Color.rgb(255, 2, 2);
            index++;
        }
        if (today_empty > 0) {
            entries.add(new Entry(today_empty, index));
            labels.add("");
            colors_temp[index] = Color.rgb(165, 165, 165);
            index++;
        }

        // The palette matches renderData, so a group keeps its color in both the suggested and the
        // user's chart.
        PieDataSet dataset = new PieDataSet(entries, "");
        dataset.setColors(colors_temp);
        pieChart.getLegend().setEnabled(false);
        //Now I create a PieData that contains my Labels array and my PieDataSet.
        PieData data = new PieData(labels, dataset);
        pieChart.setData(data);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setRotationEnabled(false);
        pieChart.setDescription("");

        // Same floor-and-percent formatting as the suggested chart: 33.9 is shown as "33%".
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return String.valueOf((int) (Math.floor(v))) + "%";
            }
        });
        pieChart.refreshDrawableState();
    }

    /**
     * Retry path from the reload view; it swaps the data container back in before fetching, and a
     * second failure shows the reload view again.
     */
    public void reloadContent(View v) {
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData();
    }

    /**
     * Used on request failure or an unparseable reply; it shows only the retry panel, and the
     * loader is already hidden by the callbacks.
     */
    public void showReload() {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Paired with showLoader; the two visibility flags are always flipped together so exactly one
     * of loader and main content shows.
     */
    private void hideLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Posts the five group shares and the meal code using the same device and registration ids as
     * the fetch. The empty share is not sent, and the values are whatever the last seek bar
     * release left in the today_* fields. This uses the helper's own loader, not the fragment's
     * loader container.
     */
    public void saveIP() {
        hlp.showLoader("Saving...");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));
        // The ints are turned into strings by concatenation with "", so 25 is sent as "25".
        params.put("today_wg", today_wg + "");
        params.put("today_rg", today_rg + "");
        params.put("today_pr", today_pr + "");
        params.put("today_vg", today_vg + "");
        params.put("today_fr", today_fr + "");
        params.put("meal", meal_type);

        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_IP_TODAY_SAVE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(output);
                    // Only status "1" gives feedback (the server's "msg"); any other status, or a
                    // reply that does not parse, dismisses the loader silently.
                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        hlp.showToast(jObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    Log.e("JSON Failed", e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // On failure the helper's loader is dismissed first, and then its no-connection
                // notice is shown.
                hlp.hideLoader();
                hlp.noConnection();
            }
        });
        requestHttp.execute();
    }
}
