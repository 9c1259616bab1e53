package com.ixderex.util;

/**
 * One point of the month chart; only the list type is used (MoothFragment).
 */
public class ChartBean {
}
