package com.ixderex.view;

import android.app.Dialog;
import android.content.Context;

import com.ixderex.vivancut1.R;

/**
 * Privacy consent dialog. The content view is set in the constructor, because the caller looks up
 * tv_privacy_tips, btn_exit, btn_enter and tv_note and fills them before show(). It cannot be
 * cancelled: the user must agree or exit.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.privacy_dialog);
        setCancelable(false);
    }
}
