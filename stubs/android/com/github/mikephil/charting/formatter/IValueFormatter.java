/*
 * Stand-in for com.github.mikephil.charting.formatter.IValueFormatter of MPAndroidChart 3.0.x (not served on Maven
 * Central). The interface alone.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Gives the text drawn at a data point.
 */
public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
