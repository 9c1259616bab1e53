package com.ixderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderex.util.GlideUtil;
import com.ixderex.vivancut1.R;

import java.util.List;

/**
 * Model cells: preview image loaded from its URL, model name and grade. The three lists are
 * parallel.
 */
public class ClassModelListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> names;
    private final List<String> urls;
    private final List<String> grades;

    public ClassModelListAdapter(Context context, List<String> names, List<String> urls, List<String> grades) {
        this.mContext = context;
        this.names = names;
        this.urls = urls;
        this.grades = grades;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_class_model, parent, false);
        }
        GlideUtil.GlideWithPlaceHolder(mContext, urls.get(position), true)
                .into((ImageView) convertView.findViewById(R.id.iv_model));
        ((TextView) convertView.findViewById(R.id.tv_model_name)).setText(names.get(position));
        ((TextView) convertView.findViewById(R.id.tv_model_grade)).setText(grades.get(position));
        return convertView;
    }
}
