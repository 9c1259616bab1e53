package com.ixderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixderex.util.BrandSortModel;
import com.ixderex.util.GlideUtil;
import com.ixderex.vivancut1.R;

import java.util.List;

/**
 * Brand cells (logo and name) in index-letter order. The logo URL of a brand is found by its name
 * in the parallel lists names and urls.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private final Context mContext;
    private final List<BrandSortModel> list;
    private final List<String> names;
    private final List<String> urls;

    public SortAdapter(Context context, List<BrandSortModel> list, List<String> names, List<String> urls) {
        this.mContext = context;
        this.list = list;
        this.names = names;
        this.urls = urls;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_brand, parent, false);
        }
        String name = list.get(position).getName();
        // The click listener reads the brand name back from this view
        ((TextView) convertView.findViewById(R.id.ItemText)).setText(name);
        GlideUtil.GlideWithPlaceHolder(mContext, urls.get(names.indexOf(name)), true)
                .into((ImageView) convertView.findViewById(R.id.ItemImage));
        return convertView;
    }

    /** The first position whose index letter is the given character, or -1. */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
