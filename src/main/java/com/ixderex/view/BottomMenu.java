package com.ixderex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixderex.vivancut1.R;

/**
 * Menu at the bottom of the screen with two choices (ids btn1, btn2) and Cancel. Any button
 * closes the menu; a click on btn1 or btn2 is then passed to the caller's listener.
 */
public class BottomMenu extends Dialog implements View.OnClickListener {
    private final View.OnClickListener listener;

    public BottomMenu(Context context, View.OnClickListener listener) {
        super(context, R.style.BottomDialog);
        this.listener = listener;
        setContentView(R.layout.bottom_menu);
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() != R.id.btn_cancel) {
            listener.onClick(v);
        }
    }
}
