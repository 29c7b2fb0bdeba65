// Stand-in for MPAndroidChart 2.1.x's BarEntry: a bar's value at an x index, with optional attached data.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private final Object data;

    public BarEntry(float val, int xIndex) {
        this(val, xIndex, null);
    }

    public BarEntry(float val, int xIndex, Object data) {
        super(val, xIndex);
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
