// Stand-in for MPAndroidChart 2.1.x's chart base: keeps data, description, axes and legend, and draws a plain placeholder.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    /**
     * Starts empty here, while MPAndroidChart starts with the text "Description".
     */
    private String description = "";
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null is stored here and blanks the chart, while MPAndroidChart logs an error and keeps its
     * old data.
     */
    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data. */
    public void clear() {
        data = null;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public String getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    // Look and gestures: the placeholder has none of them.

    public void animateXY(int durationMillisX, int durationMillisY) {
    }

    public void zoom(float scaleX, float scaleY, float x, float y) {
    }

    public void zoomOut() {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setGridBackgroundColor(int color) {
    }

    public void setNoDataTextDescription(String text) {
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    /** A light rectangle with the description on it. */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.rgb(240, 240, 240));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        canvas.drawText(description, 8, paint.getTextSize() + 8, paint);
    }
}
