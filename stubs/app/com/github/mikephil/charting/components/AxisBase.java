// Stand-in for MPAndroidChart 2.1.x's AxisBase: what the X and Y axes share.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected float axisLineWidth = 1f;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setAxisLineWidth(float width) {
        this.axisLineWidth = width;
    }
}
