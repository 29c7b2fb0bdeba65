package com.zentavo.zentavo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.zentavo.zentavo.helper.MyAxisValueFormatter;
import com.zentavo.zentavo.helper.MyXAxisValueFormatter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * Trend screen of one biomarker, started with no extras: a line chart of the saved readings from
 * a biomarker_graph.php action, the current goal, "Set Goal" (BMChallengeActivity for this
 * biomarker) and the biomarker footer. The graph answer is {unit, goal, dates[], lines[{label,
 * values[]}]}, a value per date and null where that line has no reading.
 */
public abstract class BMGraphActivity extends AppCompatActivity {
    private static final int[] COLORS = {Color.BLUE, Color.RED, Color.rgb(0, 150, 0), Color.rgb(255, 140, 0)};

    private final String url;
    private final String action;
    private final String title;
    TLHelper hlp;
    TLStorage storage;
    LineChart chart;

    /**
     * @param action the BMChallengeActivity "action" of this biomarker: wt, bp, bg or ch
     */
    BMGraphActivity(String url, String action, String title) {
        this.url = url;
        this.action = action;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bm_graph);
        setTitle(title);
        hlp = new TLHelper(this);
        storage = new TLStorage(this);
        chart = (LineChart) findViewById(R.id.chart);
        loadGraph();
    }

    public void loadGraph() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", storage.getValueString("reg_id"));
        // Weights come in kg when this is "kg", else in lbs.
        params.put("unit", storage.getValueString("unit_weight"));

        new TLHTTPRequest(url, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                try {
                    showGraph(new JSONObject(output));
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.showToast("No Internet Connection");
            }
        }).execute();
    }

    private void showGraph(JSONObject jo) throws JSONException {
        JSONArray dates = jo.getJSONArray("dates");
        JSONArray lines = jo.getJSONArray("lines");
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < dates.length(); i++) {
            xVals.add(dates.getString(i));
        }
        ArrayList<LineDataSet> sets = new ArrayList<>();
        for (int l = 0; l < lines.length(); l++) {
            JSONArray values = lines.getJSONObject(l).getJSONArray("values");
            ArrayList<Entry> entries = new ArrayList<>();
            for (int i = 0; i < values.length(); i++) {
                if (!values.isNull(i)) {
                    entries.add(new Entry((float) values.getDouble(i), i));
                }
            }
            LineDataSet set = new LineDataSet(entries, lines.getJSONObject(l).getString("label"));
            set.setColor(COLORS[l % COLORS.length]);
            set.setCircleColor(COLORS[l % COLORS.length]);
            sets.add(set);
        }
        LineData data = new LineData(xVals, sets);
        data.setValueFormatter(new MyXAxisValueFormatter());
        chart.getAxisLeft().setValueFormatter(new MyAxisValueFormatter(jo.getString("unit")));
        chart.setDescription(xVals.isEmpty() ? "No readings recorded yet" : title + " (" + jo.getString("unit") + ")");
        chart.setData(data);
        chart.invalidate();
        ((TextView) findViewById(R.id.txtGoal)).setText(jo.getString("goal"));
    }

    /**
     * The goal dialog's result, saved or not, reloads the graph and its goal.
     */
    public void setGoal(View v) {
        Intent i = new Intent(this, BMChallengeActivity.class);
        i.putExtra("action", action);
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadGraph();
    }

    public void gotoWeight(View v) {
        open(BMWeightActivity.class);
    }

    public void gotoBP(View v) {
        open(BMBPActivity.class);
    }

    public void gotoBG(View v) {
        open(BMBGActivity.class);
    }

    public void gotoCH(View v) {
        open(BMCHActivity.class);
    }

    /**
     * Like the other biomarker footers: this screen's own item does nothing, another one replaces
     * this screen.
     */
    private void open(Class<?> screen) {
        if (screen != getClass()) {
            startActivity(new Intent(this, screen));
            finish();
        }
    }
}
