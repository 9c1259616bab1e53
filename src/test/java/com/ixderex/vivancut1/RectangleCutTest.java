package com.ixderex.vivancut1;

import android.app.Activity;

import org.junit.Test;

/** J21: a rectangle from its width and height. */
public class RectangleCutTest extends CustomShapeSteps {

    @Test
    public void cutsARectangleAndKeepsItsSizes() throws Exception {
        Activity shape = openShape(R.id.layout_rectangle);
        enter(shape, R.id.ed_width, "70", R.id.tv_show_width, "W = 70 mm");
        enter(shape, R.id.ed_height, "50", R.id.tv_show_height, "H = 50 mm");
        forceAndTest(shape);
        String job = cutPaidAndSave(shape, "W=70mm   H=50mm", "label");
        cutUnpaid(shape, "W=70mm", job);
        recallAndClear(shape, "label", R.id.ed_height, "50.0");
    }
}
