/*
 * A grid view that measures itself tall enough for every row, so the whole grid lays out at full
 * height instead of scrolling inside itself.
 */
package com.ixderex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    /**
     * The height spec is replaced with AT_MOST and Integer.MAX_VALUE >> 2, the largest size that
     * fits in the 30 bits a MeasureSpec keeps below its two mode bits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以尽可能大的高度测量，使所有元素一次显示
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
