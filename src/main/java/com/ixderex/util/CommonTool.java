/*
 * Bundles UI helpers around the Activity passed to the constructor: toasts, hiding the soft
 * keyboard, a dialog that opens the Bluetooth or Wi-Fi connect screen, and an update check against
 * a server version code. Device connection, command sending and delays are handed as separate
 * tasks to the shared pool in CommonParmUtil, so those calls return at once and the given Handler
 * is passed on to the task. removeListLast trims a string list to 20 entries and drops duplicates.
 */
package com.ixderex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixderex.thread.ConnectDevicesThread;
import com.ixderex.thread.SendDataThread;
import com.ixderex.thread.SleepThread;
import com.ixderex.view.CommonDialog;
import com.ixderex.vivancut1.R;
import com.ixderex.vivancut1.SearchBleActivity;
import com.ixderex.vivancut1.WiFiConnectActivity;

import java.util.ArrayList;
import java.util.List;

public class CommonTool {

    public static final String URL_PATH = "URL_PATH";
    public static final String ID_NAME = "ID_NAME";
    public static final String BACK_POSITION = "IS_BACK_MAIN_POSITION";
    /**
     * Used for toasts, the dialog, the input method service and starting activities.
     */
    private Activity mActivity;

    public CommonTool(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * 连接蓝牙或者WIFI
     * handler
     */
    public void connectDevice(Handler handler) {
        // The pool is cached, so tasks from two quick calls can run at the same time and their
        // order is not fixed.
        CommonParmUtil.mExecutorService.execute(new ConnectDevicesThread(handler));
    }

    /**
     * 发送命令
     *
     * @param cmd
     */
    public void sendCmd(String cmd) {
        CommonParmUtil.mExecutorService.execute(new SendDataThread(cmd));
    }

    /**
     * 延时发送
     *
     * @param handler
     * @param isBle
     */
    public void onDelay(Handler handler, boolean isBle) {
        // The caller does not wait; the Handler and flag go to a SleepThread task on the pool.
        CommonParmUtil.mExecutorService.execute(new SleepThread(handler, isBle));
    }

    /**
     * 提示文字
     *
     * @param text
     */
    public void showText(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 提示是否连接设备
     */
    public void showConnDeviceDialog(final boolean isBle) {
        final CommonDialog dialog = new CommonDialog(mActivity);
        dialog.setMessage(mActivity.getString(R.string.show_state81)).setTitle(mActivity.getString(R.string.tip)).
                setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // The dialog closes before the next screen starts: true opens the
                        // Bluetooth search screen, false the Wi-Fi connect screen.
                        dialog.dismiss();
                        if (isBle) {
                            Intent intent = new Intent(mActivity, SearchBleActivity.class);
                            mActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mActivity, WiFiConnectActivity.class);
                            mActivity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 隐藏软键盘
     */
    public void hideInput() {
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null when the window has no decor view yet, and then nothing is
        // hidden.
        View view = mActivity.getWindow().peekDecorView();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * 根据服务器返回的版本号，判断是否需要更新app
     *
     * @param versonCode 服务器返回的版本号
     * @param context    上下文
     * @return 是否需要更新
     */
    public boolean isNeedUpdate(int versonCode, Context context) {
        // 获取当前版本
        int localCode = 0;
        Log.e("获取到的版本号：", "" + versonCode);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, localCode stays 0, so any server version above 0
            // reports that an update is needed.
            localCode = packageInfo.versionCode;
            Log.e("当前版本号：", String.valueOf(localCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Equal versions return false; only a strictly higher server version asks for an update.
        return localCode < versonCode;
    }


    /***去除集合中后边重复的元素*/
    public List<String> removeListLast(List<String> list) {
        // Returns at most 20 distinct strings. A list of 20 or fewer is copied in order; a longer
        // one gives its last element followed by its first 19, e.g. a0..a24 gives a24, a0..a18.
        // Duplicates are then dropped keeping the first one, so x, y, x becomes x, y, and a null
        // list gives an empty result.
        List<String> temp = new ArrayList<String>();
        List<String> temp2 = new ArrayList<String>();
        temp2.clear();
        temp.clear();
        String temprtu = null;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Fills temp with min(size, 20) placeholders so the set calls below have slots to
                // write to.
                temp.add("1");
                if (i == 19) {
                    break;
                }
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.size() > 20) {
                    if (i == 0) {
                        temprtu = list.get(i);
                        temp.set(i, list.get(list.size() - 1));
                    } else {
                        // Each slot takes the element before it, shifting the first 19 elements
                        // one place right behind the last element.
                        temp.set(i, temprtu);
                        temprtu = list.get(i);
                    }
                    if (i == 19) {
                        break;
                    }
                } else {
                    temp.set(i, list.get(i));
                }

            }
        } else {
            list = new ArrayList<String>();
        }
        // 去除重复元素
        if (!temp.isEmpty()) {
            for (String s : temp) {
                if (!temp2.contains(s)) {
                    temp2.add(s);
                }
            }
        }
        return temp2;
    }
}
