/*
 * Stand-in for MPAndroidChart's LimitLine: a labelled horizontal line at a value.
 */
package com.github.mikephil.charting.components;

public class LimitLine extends ComponentBase {
    private final float limit;
    private final String label;
    private int lineColor = 0xFFED5B5B;
    private float lineWidth = 2f;
    private float textSize = 10f;
    private float dashLength;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    /**
     * Stores the length only, so lines stay solid, unlike the library's dashed ones.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        this.dashLength = lineLength;
    }
}
