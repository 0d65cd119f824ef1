/*
 * Stand-in for MPAndroidChart's GradientColor: a bar's colour from bottom to top.
 */
package com.github.mikephil.charting.model;

public class GradientColor {
    private final int startColor;
    private final int endColor;

    public GradientColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public int getStartColor() {
        return startColor;
    }
}
