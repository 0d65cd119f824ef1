/*
 * Stand-in for MPAndroidChart's BarDataSet: a labelled list of bars with their colours.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private List<GradientColor> gradientColors = new ArrayList<>();
    private boolean drawValues = true;
    private ValueFormatter valueFormatter;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setGradientColors(List<GradientColor> colors) {
        this.gradientColors = colors;
    }

    @Override
    public List<GradientColor> getGradientColors() {
        return gradientColors;
    }

    /**
     * Stored, but no values are ever drawn, while the library writes each bar's value.
     */
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }
}
