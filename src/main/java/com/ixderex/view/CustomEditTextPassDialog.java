/*
 * Shows a text-entry dialog with a settable title. Its layout is inflated in the constructor, so
 * setTitle, getEditText and the listener setters all work immediately after construction. Unlike
 * the numeric dialogs, the field keeps whatever input type the layout gives it.
 */
package com.ixderex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderex.vivancut1.R;

public class CustomEditTextPassDialog extends Dialog {
	Context mContext;
	private EditText editText;
	private Button btnSure;
	private Button btnCancle;
	private TextView title;
	public CustomEditTextPassDialog(Context context) {
		super(context, R.style.CustomDialog);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.edit_dialog, null);
		editText = (EditText) view.findViewById(R.id.edittext);
		btnSure = (Button) view.findViewById(R.id.negativeButton);
		btnCancle = (Button) view.findViewById(R.id.positiveButton);
		// The title view is looked up with the androidx.media R id, so the layout must contain a
		// view with that id for setTitle to have something to write to.
		title = (TextView) view.findViewById(androidx.media.R.id.title);
		super.setContentView(view);
	}

	public View getEditText() {
		return editText;
	}
	public void setTitle(String mTitle){
		title.setText(mTitle);
	}
	public void setOnSureListener(View.OnClickListener listener) {
		btnSure.setOnClickListener(listener);

	}
	public void setOnCanlceListener(View.OnClickListener listener) {
		btnCancle.setOnClickListener(listener);
	}
}
