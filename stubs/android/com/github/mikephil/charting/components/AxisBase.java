/*
 * Stand-in for com.github.mikephil.charting.components.AxisBase of MPAndroidChart 3.0.x (not served on Maven
 * Central). A plain holder of what both axes share.
 */
package com.github.mikephil.charting.components;

/**
 * What the x and y axes share.
 */
public class AxisBase {
    private boolean enabled = true;
    private boolean drawGridLines = true;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    /** Label text size in dp. */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }
}
