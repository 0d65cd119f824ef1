/*
 * Stand-in for MPAndroidChart's BarData: the data sets a bar chart draws, and how their values are
 * written.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

public class BarData {
    private final List<IBarDataSet> dataSets;
    private ValueFormatter valueFormatter;

    public BarData(IBarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    public IBarDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }
}
