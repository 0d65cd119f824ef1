/*
 * Stand-in for MPAndroidChart's XAxis: where the labels sit and how far they turn.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;
    private float labelRotationAngle;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setLabelRotationAngle(float angle) {
        this.labelRotationAngle = angle;
    }
}
