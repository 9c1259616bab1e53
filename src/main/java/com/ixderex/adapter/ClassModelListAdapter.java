/*
 * Fills each model row by reusing a scrolled-off row or inflating item_class_model, then setting
 * its picture, name and grade from the same position in the three lists. Row count and items come
 * from ModelListAdapter, which holds the names.
 */
package com.ixderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderex.util.GlideUtil;
import com.ixderex.vivancut1.R;

import java.util.List;

/**
 * Model cells: preview image loaded from its URL, model name and grade. The three lists are
 * parallel; the rows are the names.
 */
public class ClassModelListAdapter extends ModelListAdapter {
    private final List<String> urls;
    private final List<String> grades;

    /**
     * urls and grades need at least as many entries as names, because getView indexes them with
     * every row position; a shorter list throws IndexOutOfBoundsException.
     */
    public ClassModelListAdapter(Context context, List<String> names, List<String> urls, List<String> grades) {
        super(context, names);
        this.urls = urls;
        this.grades = grades;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows the previous row's content, and each of its fields is
        // overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_class_model, parent, false);
        }
        GlideUtil.GlideWithPlaceHolder(mContext, urls.get(position), true)
                .into((ImageView) convertView.findViewById(R.id.iv_model));
        ((TextView) convertView.findViewById(R.id.tv_model_name)).setText(list.get(position));
        ((TextView) convertView.findViewById(R.id.tv_model_grade)).setText(grades.get(position));
        return convertView;
    }
}
