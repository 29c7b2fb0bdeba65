/*
 * Formats Y-axis values with up to two fraction digits, no trailing zeros and the constructor's
 * unit after a space, so 7.0 with unit kg gives "7 kg" and 3.5 gives "3.5 kg".
 */
package com.zentavo.zentavo.helper;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public  class MyAxisValueFormatter implements YAxisValueFormatter {
    private String funit;
    public  MyAxisValueFormatter( String unit){
        funit = unit;
    }
    @Override
    public String getFormattedValue(float v, YAxis yAxis) {
        DecimalFormat mFormat = new DecimalFormat("##.##");
        return mFormat.format(v) + " "+ funit;
    }
}
