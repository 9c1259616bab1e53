package com.ixderex.vivancut1;

import android.app.Activity;

import org.junit.Test;

/** J21: a trapezoid from its top and bottom lengths and its height. */
public class TrapezoidCutTest extends CustomShapeSteps {

    @Test
    public void cutsATrapezoidAndKeepsItsSizes() throws Exception {
        Activity shape = openShape(R.id.layout_trapezoid);
        enter(shape, R.id.ed_top_lenth, "40", R.id.tv_show_top, "TOP_L = 40 mm");
        enter(shape, R.id.ed_buttom_lenth, "60", R.id.tv_show_buttom, "BOT_L = 60 mm");
        enter(shape, R.id.ed_height, "30", R.id.tv_show_height, "H = 30 mm");
        forceAndTest(shape);
        String job = cutPaidAndSave(shape, "TOP_L=40mm   BOT_L=60mm\r\n\r\nH=30mm", "lid");
        cutUnpaid(shape, "H=30mm", job);
        recallAndClear(shape, "lid", R.id.ed_top_lenth, "40.0");
    }
}
