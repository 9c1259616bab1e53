package com.ixderex.adapter;

import android.content.Context;

import java.util.List;

/**
 * Language names in the language picker: the same one-line rows as ModelListAdapter.
 */
public class LanguageListAdapter extends ModelListAdapter {

    public LanguageListAdapter(Context context, List<String> list) {
        super(context, list);
    }
}
