package com.ixderex.vivancut1;

import android.app.Activity;

import org.junit.Test;

/** J22: a circle from its radius. */
public class CircleCutTest extends CustomShapeSteps {

    @Test
    public void cutsACircleAndKeepsItsRadius() throws Exception {
        Activity shape = openShape(R.id.layout_circle);
        enter(shape, R.id.ed_radius, "25", R.id.tv_show_radius, "R = 25 mm");
        forceAndTest(shape);
        String job = cutPaidAndSave(shape, "R=25mm", "coaster");
        cutUnpaid(shape, "R=25mm", job);
        recallAndClear(shape, "coaster", R.id.ed_radius, "25.0");
    }
}
