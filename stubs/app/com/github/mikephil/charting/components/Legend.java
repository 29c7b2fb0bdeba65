// Stand-in for MPAndroidChart 2.1.x's Legend: the settings of a chart's legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * Each enum has one constant here, while MPAndroidChart's have several.
     */
    public enum LegendPosition { BELOW_CHART_LEFT }

    public enum LegendForm { SQUARE }

    private LegendPosition position;
    private LegendForm form;
    private float formSize;
    private float xEntrySpace;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setFormSize(float size) {
        this.formSize = size;
    }

    public void setXEntrySpace(float space) {
        this.xEntrySpace = space;
    }
}
