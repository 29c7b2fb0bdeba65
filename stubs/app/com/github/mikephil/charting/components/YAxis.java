// Stand-in for MPAndroidChart 2.1.x's YAxis: the settings and label formatter of a chart's Y axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {
    private int labelCount;
    private boolean startAtZero = true;
    private float axisMinValue;
    private YAxisValueFormatter valueFormatter;

    /**
     * The force flag is ignored here, while MPAndroidChart keeps it.
     */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setAxisMinValue(float min) {
        this.axisMinValue = min;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
