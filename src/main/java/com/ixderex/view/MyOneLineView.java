/*
 * Inflates a settings row layout into this LinearLayout and keeps its four child views. initMine
 * fills them and setOnRootClickListener makes the whole row clickable, and both return this so
 * they can be chained after construction.
 */
package com.ixderex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.vivancut1.R;

/**
 * One settings row: icon, title, text on the right and an optional arrow.
 */
public class MyOneLineView extends LinearLayout {
    private final ImageView ivIcon;
    private final TextView tvText;
    private final TextView tvRightText;
    private final ImageView ivArrow;

    public MyOneLineView(Context context) {
        super(context);
        // attachToRoot true puts the inflated views inside this row, so the findViewById calls
        // below search this row's own children.
        LayoutInflater.from(context).inflate(R.layout.one_line_view, this, true);
        ivIcon = findViewById(R.id.iv_icon);
        tvText = findViewById(R.id.tv_text);
        tvRightText = findViewById(R.id.tv_right_text);
        ivArrow = findViewById(R.id.iv_arrow);
    }

    /**
     * Call after the constructor; showArrow false uses GONE, so the arrow takes no room in the
     * row.
     */
    public MyOneLineView initMine(int iconRes, String text, String rightText, boolean showArrow) {
        ivIcon.setImageResource(iconRes);
        tvText.setText(text);
        tvRightText.setText(rightText);
        ivArrow.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        return this;
    }

    /** The row itself is passed to the listener, with tag stored on it as an Integer. */
    public MyOneLineView setOnRootClickListener(final OnRootClickListener listener, int tag) {
        // Calling this again replaces both the tag and the listener, because a view holds only one
        // of each.
        setTag(tag);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRootClick(v);
            }
        });
        return this;
    }

    public interface OnRootClickListener {
        void onRootClick(View v);
    }
}
