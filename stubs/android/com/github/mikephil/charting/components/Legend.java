/*
 * Stand-in for com.github.mikephil.charting.components.Legend of MPAndroidChart 3.0.x (not served on Maven
 * Central). A plain holder.
 */
package com.github.mikephil.charting.components;

/**
 * The legend of a chart.
 */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
