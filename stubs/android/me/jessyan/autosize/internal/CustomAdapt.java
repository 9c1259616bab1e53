/*
 * Stand-in for me.jessyan.autosize.internal.CustomAdapt of the AndroidAutoSize library (not served
 * on Maven Central). The interface alone: nothing here reads it, so no screen scaling happens.
 */
package me.jessyan.autosize.internal;

/**
 * Implemented by an activity to give its own design size.
 */
public interface CustomAdapt {

    /** True to scale by the screen width, false to scale by the height. */
    boolean isBaseOnWidth();

    /** The design size in dp of the side chosen by isBaseOnWidth(). */
    float getSizeInDp();
}
