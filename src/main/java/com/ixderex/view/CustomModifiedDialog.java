/*
 * Presents a two-choice menu dialog whose two text items forward clicks to one
 * OnClickBottomListener. Views are resolved in onCreate, which Dialog runs on the first show(), so
 * the view fields stay null until then. The listener may be set before or after showing, because
 * each click reads the field at click time. Tapping outside the dialog cancels it.
 */
package com.ixderex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixderex.vivancut1.R;

public class CustomModifiedDialog extends Dialog {
    public OnClickBottomListener onClickBottomListener;
    private TextView tv_modify,tv_clear_data;
    public CustomModifiedDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since findViewById searches the content view.
        setContentView(R.layout.modify_dialog_layout);
        this.setCanceledOnTouchOutside(true);
        initView();
        initEvent();
    }

    private void initEvent() {
        tv_modify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A null listener makes the click a no-op, and the dialog stays open either way.
                if(CustomModifiedDialog.this.onClickBottomListener != null) {
                    CustomModifiedDialog.this.onClickBottomListener.onPositiveClick();
                }

            }
        });
        tv_clear_data.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(CustomModifiedDialog.this.onClickBottomListener != null) {
                    CustomModifiedDialog.this.onClickBottomListener.onNegtiveClick();
                }

            }
        });
    }


    public void show() {
        super.show();
    }

    private void initView() {
        this.tv_modify = (TextView)this.findViewById(R.id.tv_modify);
        this.tv_clear_data = (TextView)this.findViewById(R.id.tv_clear_data);
    }

    public CustomModifiedDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
