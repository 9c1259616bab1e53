package com.ixderex.vivancut1;

import android.app.Activity;

import org.junit.Test;

/** J21: a rounded rectangle from its width, height and corner radius. */
public class RoundedRectangleCutTest extends CustomShapeSteps {

    @Test
    public void cutsARoundedRectangleAndKeepsItsSizes() throws Exception {
        Activity shape = openShape(R.id.layout_rounded_rectangle);
        enter(shape, R.id.ed_width, "80", R.id.tv_show_width, "W = 80 mm");
        enter(shape, R.id.ed_height, "40", R.id.tv_show_height, "H = 40 mm");
        enter(shape, R.id.ed_radius, "10", R.id.tv_show_radius, "R = 10 mm");
        forceAndTest(shape);
        String job = cutPaidAndSave(shape, "W=80mm   H=40mm\r\n\r\nR=10mm", "card");
        cutUnpaid(shape, "R=10mm", job);
        recallAndClear(shape, "card", R.id.ed_radius, "10.0");
    }
}
