/*
 * Shows a dialog with two digit-only fields for a length and a width, built in the constructor so
 * both fields and both button listeners can be used before show(). Callers read each field through
 * its own getter and cast it to EditText. The buttons only run whatever listeners are attached.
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

public class CustomEditTextSizeDialog extends Dialog {
	Context mContext;
	private EditText ed_l_size,ed_w_size;
	private Button btnSure;
	private Button btnCancle;

	public CustomEditTextSizeDialog(Context context) {
		super(context, R.style.CustomDialog);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.enter_size_layout, null);
		ed_l_size = (EditText) view.findViewById(R.id.ed_l_size);
		ed_l_size.setInputType(InputType.TYPE_CLASS_NUMBER);

		ed_w_size = (EditText) view.findViewById(R.id.ed_w_size);
		ed_w_size.setInputType(InputType.TYPE_CLASS_NUMBER);

		// Only 0-9 are accepted, so no sign or decimal point can be typed; an empty field still
		// passes, leaving the caller to check it.
		ed_l_size.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		ed_w_size.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

		btnSure = (Button) view.findViewById(R.id.negativeButton);
		btnCancle = (Button) view.findViewById(R.id.positiveButton);
		super.setContentView(view);
	}

	public View getEditTextW() {
		return ed_w_size;
	}

	public View getEditTextL() {
		return ed_l_size;
	}

	public void setOnSureListener(View.OnClickListener listener) {
		btnSure.setOnClickListener(listener);

	}

	public void setOnCanlceListener(View.OnClickListener listener) {
		btnCancle.setOnClickListener(listener);
	}
}
