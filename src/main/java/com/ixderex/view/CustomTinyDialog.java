/*
 * Prompts for a small decimal value in a titled dialog with two buttons that forward to an
 * OnClickBottomListener. Setters store values and return this for chaining. onCreate, which Dialog
 * runs on the first show(), builds the views, applies the stored title once and wires the buttons.
 * So the title must be set before the first show, while getTiny needs the views built and reads
 * the live field rather than any stored value.
 */
package com.ixderex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderex.vivancut1.R;

public class CustomTinyDialog extends Dialog {
    private TextView titleTv;
    private String title;
    private Button negtiveBn;
    private Button positiveBn;
    private String message;
    private String positive;
    private String negtive;
    private String tiny;
    private EditText ed_tiny;
    private int imageResId = -1;
    public CustomTinyDialog.OnClickBottomListener onClickBottomListener;
    private boolean isSingle = false;

    public CustomTinyDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tiny_dialog_layout);
        // Unlike CustomModifiedDialog, tapping outside leaves this dialog open.
        this.setCanceledOnTouchOutside(false);
        this.initView();
        // Runs after initView because it needs titleTv; a null or empty title hides the title view
        // instead of showing blank space.
        this.refreshView();
        this.initEvent();
    }

    private void initEvent() {
        this.positiveBn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(CustomTinyDialog.this.onClickBottomListener != null) {
                    CustomTinyDialog.this.onClickBottomListener.onPositiveClick();
                }

            }
        });
        this.negtiveBn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(CustomTinyDialog.this.onClickBottomListener != null) {
                    CustomTinyDialog.this.onClickBottomListener.onNegtiveClick();
                }

            }
        });
    }

    private void refreshView() {
        if(!TextUtils.isEmpty(this.title)) {
            this.titleTv.setText(this.title);
            this.titleTv.setVisibility(View.VISIBLE);
        } else {
            this.titleTv.setVisibility(View.GONE);
        }

    }

    public void show() {
        super.show();
    }

    private void initView() {
        this.negtiveBn = (Button)this.findViewById(R.id.negativeButton);
        this.positiveBn = (Button)this.findViewById(R.id.positiveButton);
        this.titleTv = (TextView)this.findViewById(androidx.media.R.id.title);
        this.ed_tiny = (EditText)this.findViewById(R.id.ed_tiny);
        ed_tiny.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Allows only digits and '.', so a value like 0.5 can be typed but not a minus sign.
        ed_tiny.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
    }

    public CustomTinyDialog setOnClickBottomListener(CustomTinyDialog.OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }


    public String getTitle() {
        return this.title;
    }

    /**
     * Takes effect only if called before the first show(), because refreshView runs once from
     * onCreate.
     */
    public CustomTinyDialog setTitle(String title) {
        this.title = title;
        return this;
    }



    public String getPositive() {
        return this.positive;
    }

    public CustomTinyDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public String getNegtive() {
        return this.negtive;
    }

    public CustomTinyDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    /**
     * Reads the field's current text with surrounding spaces trimmed, e.g. ' 1.5 ' gives '1.5'. It
     * needs onCreate to have run, since ed_tiny is null before that.
     */
    public String getTiny() {
        return this.ed_tiny.getText().toString().trim();
    }

    public CustomTinyDialog setTiny(String tiny) {
        this.tiny = tiny;
        return this;
    }
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
