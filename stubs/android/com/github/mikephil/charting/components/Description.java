/*
 * Stand-in for com.github.mikephil.charting.components.Description of MPAndroidChart 3.0.x (not served on Maven
 * Central). A plain holder.
 */
package com.github.mikephil.charting.components;

/**
 * The description text of a chart.
 */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
