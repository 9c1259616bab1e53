/*
 * Gives the grid one DrawSmallPltView per pen group. Each cell gets the whole group list as well
 * as its own group, so it can draw every group and tell its own apart. Views are built in code at
 * a fixed cell size and reused, and each getView call inits them again with the current group and
 * its select flag, so a changed flag reaches the cell the next time it is bound.
 */
package com.ixderex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ixderex.data.SpClassPoint;
import com.ixderex.view.DrawSmallPltView;

import java.util.List;

/**
 * One cell per pen group: a small drawing of the whole outline with this group in red and its
 * selection mark.
 */
public class HorizontalGridViewPltAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SpClassPoint> list;
    /**
     * The extents of the whole outline, passed unchanged to every cell.
     */
    private final int maxX;
    private final int maxY;
    private final int cellWidth;
    private final int cellHeight;

    public HorizontalGridViewPltAdapter(Context context, List<SpClassPoint> list, int maxX, int maxY,
                                        int cellWidth, int cellHeight) {
        this.mContext = context;
        this.list = list;
        this.maxX = maxX;
        this.maxY = maxY;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever returns DrawSmallPltView, so any recycled
        // view it gets back is one.
        DrawSmallPltView view = (DrawSmallPltView) convertView;
        if (view == null) {
            view = new DrawSmallPltView(mContext);
            view.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
        }
        SpClassPoint item = list.get(position);
        view.init(list, item, maxX, maxY, cellWidth, cellHeight, item.getSelect());
        return view;
    }
}
