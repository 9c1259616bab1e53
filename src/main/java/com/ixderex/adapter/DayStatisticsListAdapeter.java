/*
 * Fills one statistics row per brand by reusing a scrolled-off row or inflating
 * item_day_statistics, then setting brand, model and count from the same index. Row count and
 * items come from the brand list kept by ModelListAdapter.
 */
package com.ixderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixderex.vivancut1.R;

import java.util.List;

/**
 * Cut statistics rows: brand, model and how many times it was cut. The three lists are parallel;
 * the rows are the brands.
 */
public class DayStatisticsListAdapeter extends ModelListAdapter {
    private final List<String> models;
    private final List<String> counts;

    /**
     * models and counts need at least as many entries as brands, or getView throws for the later
     * rows; counts are shown as given.
     */
    public DayStatisticsListAdapeter(Context context, List<String> brands, List<String> models, List<String> counts) {
        super(context, brands);
        this.models = models;
        this.counts = counts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_day_statistics, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_brand)).setText(list.get(position));
        ((TextView) convertView.findViewById(R.id.tv_model)).setText(models.get(position));
        ((TextView) convertView.findViewById(R.id.tv_count)).setText(counts.get(position));
        return convertView;
    }
}
