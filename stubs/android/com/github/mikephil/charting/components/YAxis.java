/*
 * Stand-in for com.github.mikephil.charting.components.YAxis of MPAndroidChart 3.0.x (not served on Maven
 * Central). A plain holder; LineChart reads its maximum.
 */
package com.github.mikephil.charting.components;

/**
 * A y axis of a chart.
 */
public class YAxis extends AxisBase {
    private int textColor;
    private float axisMaximum = Float.NaN;
    private boolean startAtZero;

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** Fixes the top of the axis; points above it are drawn past the top. */
    public void setAxisMaxValue(float max) {
        axisMaximum = max;
    }

    /** The fixed top of the axis, NaN when not set. */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }
}
