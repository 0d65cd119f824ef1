/*
 * Stand-in for MPAndroidChart's AxisBase: an axis's range, labels, formatter and limit lines.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    /**
     * Stays 0 until set here, while the library computes it from the data.
     */
    public float mAxisMaximum = 0f;
    public float mAxisMinimum = 0f;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private ValueFormatter valueFormatter;
    private int labelCount = 6;
    private boolean drawGridLines = true;
    private float granularity = 1f;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeLimitLine(LimitLine line) {
        limitLines.remove(line);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setLabelCount(int count) {
        this.labelCount = count;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }
}
