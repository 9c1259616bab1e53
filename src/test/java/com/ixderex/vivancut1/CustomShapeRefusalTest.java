package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J21, J22: each shape screen tells a size it refuses, and no cut is offered. */
public class CustomShapeRefusalTest extends CustomShapeSteps {

    /** Cut shows the tip and no confirm dialog. */
    private void refused(Activity shape, int tip) {
        Dialog before = latestDialog();
        ShadowToast.reset();
        click(shape, R.id.bt_cut);
        assertEquals(shape.getString(tip), ShadowToast.getTextOfLatestToast());
        assertSame(before, latestDialog());
    }

    @Test
    public void refusedSizesAreTold() {
        Activity custom = openCustom();

        Activity shape = openShape(custom, R.id.layout_rounded_rectangle);
        refused(shape, R.string.tip_input_empty);
        type(shape, R.id.ed_width, "80");
        type(shape, R.id.ed_height, "40");
        type(shape, R.id.ed_radius, "21"); // over half the height
        refused(shape, R.string.custom_tip);
        back(shape, custom);

        shape = openShape(custom, R.id.layout_rectangle);
        type(shape, R.id.ed_width, "70");
        refused(shape, R.string.tip_input_empty);
        back(shape, custom);

        shape = openShape(custom, R.id.layout_trapezoid);
        type(shape, R.id.ed_top_lenth, "40");
        type(shape, R.id.ed_buttom_lenth, "60");
        refused(shape, R.string.tip_input_empty);
        back(shape, custom);

        shape = openShape(custom, R.id.layout_drop_shape);
        type(shape, R.id.ed_width, "70");
        type(shape, R.id.ed_height, "140");
        refused(shape, R.string.tip_input_empty);
        type(shape, R.id.ed_radius, "8");
        type(shape, R.id.ed_notch_width, "4"); // narrower than the two bottom radii
        refused(shape, R.string.custom_tip2);
        back(shape, custom);

        shape = openShape(custom, R.id.layout_bangs);
        type(shape, R.id.ed_width, "70");
        type(shape, R.id.ed_height, "10");
        type(shape, R.id.ed_radius, "8"); // over half the height
        type(shape, R.id.ed_notch_width, "30");
        refused(shape, R.string.custom_tip2);
        back(shape, custom);

        shape = openShape(custom, R.id.layout_circle);
        refused(shape, R.string.tip_input_empty);
        type(shape, R.id.ed_radius, "0");
        refused(shape, R.string.custom_tip2);
    }
}
