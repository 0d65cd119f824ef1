/*
 * Stand-in for MPAndroidChart's BarChart: keeps its data, axes, limit lines, legend and
 * description, and draws each data set's bars as plain rectangles scaled to the left axis.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private float visibleXRangeMaximum = Float.MAX_VALUE;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setGridBackgroundColor(int color) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    /**
     * Ignored here, while the library turns touch handling on or off.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXRangeMaximum = maxXRange;
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        this.visibleXRangeMaximum = maxXRange;
    }

    public void moveViewToX(float xValue) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        // The library derives this range from the data when none is set. Here both bounds start at
        // 0, so nothing draws until they are set.
        float range = axisLeft.mAxisMaximum - axisLeft.mAxisMinimum;
        int count = 0;
        for (IBarDataSet set : data.getDataSets()) {
            count = Math.max(count, set.getEntryCount());
        }
        count = (int) Math.min(count, visibleXRangeMaximum);
        if (range <= 0 || count == 0) {
            return;
        }
        float slot = getWidth() / (float) count;
        for (IBarDataSet set : data.getDataSets()) {
            paint.setColor(set.getGradientColors().isEmpty() ? Color.BLUE : set.getGradientColors().get(0).getStartColor());
            for (int i = 0; i < Math.min(count, set.getEntryCount()); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float top = getHeight() * (1 - (entry.getY() - axisLeft.mAxisMinimum) / range);
                canvas.drawRect(i * slot + slot * 0.1f, top, (i + 1) * slot - slot * 0.1f, getHeight(), paint);
            }
        }
        for (LimitLine line : axisLeft.getLimitLines()) {
            paint.setColor(line.getLineColor());
            float y = getHeight() * (1 - (line.getLimit() - axisLeft.mAxisMinimum) / range);
            canvas.drawRect(0, y - line.getLineWidth() / 2, getWidth(), y + line.getLineWidth() / 2, paint);
        }
    }
}
