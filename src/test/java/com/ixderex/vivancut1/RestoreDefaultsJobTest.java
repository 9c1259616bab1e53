package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixderex.util.ParmUtil;

import org.junit.Test;

/** J27: restore defaults resets the stored options and the connected cutter's force and speed. */
public class RestoreDefaultsJobTest extends AppDriver {

    @Test
    public void restoreDefaultsResetsOptionsAndTheConnectedCutter() {
        ParmUtil getParam = new ParmUtil();
        getParam.setSharedPreferences(app, "sort", "1");
        getParam.setSharedPreferences(app, "xmirror", "1");
        getParam.setSharedPreferences(app, "a_force", "250");
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        assertTrue(getParam.getSortOutState());

        click(classify, R.id.id_tab_me);
        click(classify.findViewById(R.id.ll_root).findViewWithTag(6));
        click(latestDialog().findViewById(R.id.positiveButton));
        assertTrue(next(classify) instanceof ClassifyActivity);
        assertEquals("0", getParam.getSharedPreferences(app, "sort"));
        assertEquals("0", getParam.getSharedPreferences(app, "xmirror"));
        assertEquals("0", getParam.getSharedPreferences(app, "a_force"));
        assertFalse(getParam.getSortOutState());
        assertEquals("300", getParam.getForceA());
        assertEquals(300, cutter.getMachine().force);
        assertEquals(50, cutter.getMachine().speed);
    }
}
