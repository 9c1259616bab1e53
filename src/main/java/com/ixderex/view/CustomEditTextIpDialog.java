/*
 * Shows a numeric text-entry dialog that is built fully in the constructor, so callers can read
 * the field and attach button listeners right after creating it, before show(). Neither button
 * dismisses the dialog on its own; the caller's listeners decide what happens.
 */
package com.ixderex.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixderex.vivancut1.R;

public class CustomEditTextIpDialog extends Dialog {
	Context mContext;
	private EditText editText;
	private Button btnSure;
	private Button btnCancle;

	public CustomEditTextIpDialog(Context context) {
		super(context, R.style.CustomDialog);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.enter_ip_layout, null);
		editText = (EditText) view.findViewById(R.id.edittext);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Limits typed characters to digits, '.' and ':', so dotted numbers with a colon-separated
		// suffix can be entered.
		editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.:"));
		btnSure = (Button) view.findViewById(R.id.negativeButton);
		btnCancle = (Button) view.findViewById(R.id.positiveButton);
		super.setContentView(view);
	}

	/**
	 * Typed as View, so callers cast to EditText to read the text.
	 */
	public View getEditText() {
		return editText;
	}

	public void setOnSureListener(View.OnClickListener listener) {
		btnSure.setOnClickListener(listener);

	}

	public void setOnCanlceListener(View.OnClickListener listener) {
		btnCancle.setOnClickListener(listener);
	}
}
