/*
 * Stand-in for com.github.mikephil.charting.data.Entry of MPAndroidChart 3.0.x (not served on Maven
 * Central). A plain holder of one point.
 */
package com.github.mikephil.charting.data;

/**
 * One point of a data set.
 */
public class Entry {
    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
