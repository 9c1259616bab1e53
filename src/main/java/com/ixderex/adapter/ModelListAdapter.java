/*
 * Base adapter showing one string per row, and the holder of the context and list that the
 * subclasses read in their own getView. Each row's position also serves as its item id.
 */
package com.ixderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderex.vivancut1.R;

import java.util.List;

/**
 * One line of text per row (sizes, model names, gallery names).
 */
public class ModelListAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final List<String> list;

    /**
     * The list is kept by reference, so changes made to it show once notifyDataSetChanged is
     * called.
     */
    public ModelListAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.list = list;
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
        // item_text_line's root view must be a TextView, since the row is cast to TextView
        // directly below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_text_line, parent, false);
        }
        ((TextView) convertView).setText(list.get(position));
        return convertView;
    }
}
