// Stand-in for MPAndroidChart 2.1.x's PieChart: a placeholder view that keeps its pie data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }
}
