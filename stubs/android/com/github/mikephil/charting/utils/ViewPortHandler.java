/*
 * Stand-in for com.github.mikephil.charting.utils.ViewPortHandler of MPAndroidChart 3.0.x (not served on Maven
 * Central). Only a parameter type of IValueFormatter here: it holds nothing.
 */
package com.github.mikephil.charting.utils;

/**
 * The chart's drawing area, handed to value formatters.
 */
public class ViewPortHandler {
}
