/*
 * Stand-in for MPAndroidChart's IBarDataSet: the bars of one data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.model.GradientColor;

import java.util.List;

public interface IBarDataSet {
    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    List<GradientColor> getGradientColors();
}
