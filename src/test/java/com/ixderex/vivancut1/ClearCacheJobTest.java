package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** J26: clear cache asks, empties Glide's disk and memory caches and comes back to the Me tab. */
public class ClearCacheJobTest extends AppDriver {

    @Test
    public void clearCacheAsksThenEmptiesGlidesCachesAndReturnsToTheMeTab() throws Exception {
        File cached = new File(Glide.getPhotoCacheDir(app), "seen.0");
        Files.write(cached.toPath(), new byte[2048]);
        LruBitmapPool pool = (LruBitmapPool) Glide.get(app).getBitmapPool();
        pool.put(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        assertTrue(pool.getCurrentSize() > 0);

        Activity classify = loginFromStart("u1", "p1");
        click(classify, R.id.id_tab_me);
        click(classify.findViewById(R.id.ll_root).findViewWithTag(3));
        click(latestDialog().findViewById(R.id.positiveButton));
        Activity again = next(classify);
        assertTrue(again instanceof ClassifyActivity);
        assertFalse(cached.exists());
        assertEquals(0, pool.getCurrentSize());
        assertTrue(again.findViewById(R.id.ll_root).isShown());
        TextView size = again.findViewById(R.id.ll_root).findViewWithTag(3).findViewById(R.id.tv_right_text);
        assertEquals("0B", size.getText().toString());
    }
}
