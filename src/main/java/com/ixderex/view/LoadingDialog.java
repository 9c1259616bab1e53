/*
 * Builds a loading dialog from a layout resource, showing an animated image and a message line,
 * and returns it without showing it, so the caller must show and dismiss it.
 */
package com.ixderex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.vivancut1.R;

public class LoadingDialog {

    /**
     * 得到自定义的progressDialog
     */
    public static Dialog getLoadingDialog(Context context, String msg,boolean cancelable) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView img = (ImageView) v.findViewById(R.id.img);
        TextView tipinfo = (TextView) v.findViewById(R.id.tipTextView);// 提示文字

        Animation jumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loadingdialog_anim);

        // 加载动画
        img.startAnimation(jumpAnimation);
        tipinfo.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        // When cancelable is false, the back key does not close the dialog.
        loadingDialog.setCancelable(cancelable);// 是否可以按“返回键”消失
        // The inner dialog_view layout, not the inflated root, becomes the content view, stretched
        // to fill the dialog window styled by loading_dialog.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

    }
}
