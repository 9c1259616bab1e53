/*
 * Shows a fixed legend of cutting-film codes (A, A+, B, B+, B-, C, DA, DB, DC, UV) in English or
 * Chinese, depending on the saved language state. onCreate runs in a set order: keep the screen on
 * and hide the title, register with AppManager, and check app status, which may send the user back
 * to SplashActivity. It then sets the layout, builds the helpers, binds the views, fills the
 * legend and registers a Bluetooth receiver. Bluetooth ACL connect and disconnect broadcasts
 * become Handler messages 1 and 0. The handler updates ParmUtil.isConnectBle and shows a toast
 * only while the page is visible. The back button and the back key both simply finish the
 * activity.
 */
package com.ixderex.vivancut1;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

public class InstructionsActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    private LinearLayout layout_back;
    private MyHandler mHandler;
    private CommonTool getComm;
    private TextView tv_tip;
    /**
     * True from onResume until onStop; MyHandler checks it, so messages that arrive while the page
     * is hidden change no flag and show no text.
     */
    private boolean isInpage = true;
    private ParmUtil getParam = new ParmUtil();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //activity管理
        AppManager.getAppManager().addActivity(this);

        //检验程序的合法性
        validateAppStatus();
        // requestWindowFeature must come before the content is set, which is why the layout is set
        // only here.
        setContentView(R.layout.activity_instructions);
        // initParm has to run before registerBoradcastReceiver, because the receiver posts to
        // mHandler, which initParm creates; initTipText comes after initView because it writes
        // into tv_tip.
        initParm();
        initView();
        initTipText();
        registerBoradcastReceiver();
    }

    /**
     * 初始化参数
     */
    private void initParm() {
        //初始化全局捕获异常
        CrashHandler.getInstance().init(getApplicationContext(),this);

        //状态栏置透明
        StatusBarUtil.setRootViewFitsSystemWindows(this,true);
        StatusBarUtil.setTranslucentStatus(this);
        // getComm is what MyHandler uses to show its connection messages.
        getComm=new CommonTool(this);
        // The handler holds the activity only through a WeakReference, so a pending message does
        // not keep a destroyed activity reachable.
        mHandler = new MyHandler(this);

    }

    public void onResume() {
        super.onResume();
        isInpage = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop rather than pause, so a page that is only partly covered still reacts to
        // connection changes.
        isInpage = false;
    }

    private void initTipText() {
        String content = "";
        // Both branches build the same legend line for line, each line ending in CRLF, so a change
        // to one language should be mirrored in the other.
        if(getParam.getEnglishState()){
            content = "------------------------------------------------\r\n";
            content += "-A: Front film (full screen)\r\n";
            content += "With cover-A: slightly smaller than A can be set (suitable for UV film, explosion-proof film)\r\n";
            content += "Frosted-A: open sensor hole position (use frosted and frosted anti-peep material)\r\n";
            content += "Frosted-with cover-A: Open the sensing hole position/slightly smaller than A to cover the shell (use frosted material)\r\n";
            content += "-A+: front film is larger than A\r\n";
            content += "------------------------------------------------\r\n";
            content += "-B: back sticker\r\n";
            content += "-B+: Back film fully covered\r\n";
            content += "-B-: Back film half covered\r\n";
            content += "------------------------------------------------\r\n";
            content += "-C: Flat explosion-proof film (curved screen is not recommended)\r\n";
            content += "------------------------------------------------\r\n";
            content += "-DA: full screen edge wrapped front film\r\n";
            content += "-DB: full screen edge  wrapped rear film\r\n";
            content += "-DC: 100% covered film\r\n";
            content += "------------------------------------------------\r\n";
            content += "-UV: UV film\r\n";
            content += "------------------------------------------------\r\n";
        }else{
            content = "------------------------------------------------\r\n";
            content += "-A: 前膜(满屏)\r\n";
            content += "带壳-A: 略小于A可套壳（适用与UV膜、 防爆膜）\r\n";
            content += "磨砂-A: 开感应孔位(使用磨砂和磨砂防窥材质)\r\n";
            content += "磨砂-带壳-A:开感应孔位/略小于A可套壳(使用磨砂材质)\r\n";
            content += "-A+:前膜大于A\r\n";
            content += "------------------------------------------------\r\n";
            content += "-B:背贴\r\n";
            content += "-B+:背膜全包\r\n";
            content += "-B-:背膜半包\r\n";
            content += "------------------------------------------------\r\n";
            content += "-C:平面防爆膜（曲面屏不推荐使用）\r\n";
            content += "------------------------------------------------\r\n";
            content += "-DA: 全屏包边前膜\r\n";
            content += "-DB: 全屏包边后膜\r\n";
            content += "-DC: 全覆盖膜\r\n";
            content += "------------------------------------------------\r\n";
            content += "-UV: UV膜\r\n";
            content += "------------------------------------------------\r\n";
        }
        tv_tip.setText(content);
    }

    private void initView() {
        tv_tip= (TextView) findViewById(R.id.tv_tip);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;

        }
    }

    // 设置屏幕锁定竖屏
    public void setRequestedOrientation(int requestedOrientation) {
        // Whatever value is passed, including from the framework or libraries, the request is
        // replaced with portrait, so this screen cannot be rotated this way.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and closes only this activity; any other key goes to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static class MyHandler extends Handler {
        private WeakReference<InstructionsActivity> mWeakReference;
        public MyHandler(InstructionsActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may already be collected once the weak reference clears, and then the
            // message is dropped.
            if (mWeakReference.get() == null) {
                return;
            }

            InstructionsActivity activity = mWeakReference.get();
            // Messages are acted on only while the page is visible, so the connection flags in
            // ParmUtil are not updated while it is stopped.
            if (activity != null && activity.isInpage) {
                switch (msg.what) {
                    // Sent by stateChangeReceiver on ACTION_ACL_DISCONNECTED; case 1 comes from
                    // ACTION_ACL_CONNECTED.
                    case 0:
                        ParmUtil.isConnectBle=false;
                        String content=activity.getString(R.string.tip_ble_close);
                        activity.getComm.showText(content);
                        break;
                    case 1:
                        //蓝牙连接成功
                        ParmUtil.isConnectBle = true;
                        String contentBle=activity.getString(R.string.tip_ble_connected);
                        activity.getComm.showText(contentBle);
                        break;

                    case 6://WIFI连接断开

                        // For what 6, msg.obj must be a non-null String, since it is cast and
                        // compared directly.
                        String strBuff = (String) msg.obj;

                        // Only the exact text "BREAK;" clears the Wi-Fi flag and shows the tip;
                        // any other string is ignored.
                        if (strBuff.equals("BREAK;")) {
                            ParmUtil.isConnectWifi=false;
                            String contentWifi=activity.getString(R.string.tip_wifi_close);
                            activity.getComm.showText(contentWifi);
                        }
                        break;
                }
            }
        }
    }

    //注册接收广播
    private void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // 接收广播BluetoothDevice.ACTION_ACL_DISCONNECTED
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // Registered once in onCreate and unregistered in onDestroy, so the receiver lives exactly
        // as long as the activity.
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    //广播接收器
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Each broadcast is turned into a handler message instead of being acted on here, so
            // all flag and toast handling goes through MyHandler and its isInpage check.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                //断开设备
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            }
            else if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
                //连接设备
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }
    };

    private void protectApp() {
        // Closes every activity tracked by AppManager and then opens SplashActivity, so the app
        // starts over from the splash screen.
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(InstructionsActivity.this, SplashActivity.class));
        finish();
    }

    //检验程序的合法性
    private void validateAppStatus() {
        // A missing AppStatusManager instance or a status of -1 both lead to protectApp; a status
        // of 1 loads the language setting; any other value does nothing here.
        if (AppStatusManager.getInstance() != null) {
            int appStatus = AppStatusManager.getInstance().getAppStatus();
            if (appStatus == -1) {
                protectApp();
            } else if (appStatus == 1) {
                // Loads the language state that getEnglishState later reads in initTipText, so
                // this must run before the legend text is built.
                getParam.initLanguageState(this);
            }
        } else {
            protectApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInpage = false;
        // Removes this activity from AppManager's tracking, balancing the addActivity call in
        // onCreate.
        AppManager.getAppManager().finishActivity(this);
        if (stateChangeReceiver != null) {
            unregisterReceiver(stateChangeReceiver);
        }
        if (mHandler != null) {
            // Passing null removes every pending message and callback, so no queued Bluetooth
            // event is handled after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    //设置适配的屏幕size
    @Override
    public float getSizeInDp() {
        // Screen-size adaptation uses 750 dp as the design size for this page.
        return 750.0F;
    }

    @Override
    public boolean isBaseOnWidth() {
        // False makes that 750 dp apply to the screen height instead of the width.
        return false;
    }
}
