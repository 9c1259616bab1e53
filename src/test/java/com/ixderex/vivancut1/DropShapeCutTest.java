package com.ixderex.vivancut1;

import android.app.Activity;

import org.junit.Test;

/** J21: a drop-notch screen shape from its outline, corner radius and notch sizes. */
public class DropShapeCutTest extends CustomShapeSteps {

    @Test
    public void cutsADropShapeAndKeepsItsSizes() throws Exception {
        Activity shape = openShape(R.id.layout_drop_shape);
        enter(shape, R.id.ed_width, "70", R.id.tv_width, "W2 = 70 mm");
        enter(shape, R.id.ed_height, "140", R.id.tv_height, "H2 = 140 mm");
        enter(shape, R.id.ed_radius, "8", R.id.tv_radius, "R = 8 mm");
        enter(shape, R.id.ed_notch_width, "10", R.id.tv_notch_width, "W1 = 10 mm");
        forceAndTest(shape);
        String job = cutPaidAndSave(shape, "W1=10mm   H1=6mm\r\n\r\nW2=70mm   H2=140mm\r\n\r\nR=8mm", "drop");
        cutUnpaid(shape, "R=8mm", job);
        recallAndClear(shape, "drop", R.id.ed_width, "70.0");
    }
}
