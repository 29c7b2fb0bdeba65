package com.zentavo.zentavo.helper;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Value labels with up to two decimals and no trailing zeros, for example 5.0 gives "5" and
 * 3.14159 gives "3.14".
 */
public class MyXAxisValueFormatter implements ValueFormatter {
    @Override
    public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
        DecimalFormat mFormat = new DecimalFormat("##.##");
        return mFormat.format(v);
    }

}
