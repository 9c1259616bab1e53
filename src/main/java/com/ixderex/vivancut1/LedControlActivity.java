/*
 * Screen that lets the user set the red, green and blue channels of a connected light, each from 0
 * to 255, over Bluetooth or Wi-Fi through CommonTool. On resume it points ReceiverDevicesThread at
 * a fresh MyHandler and asks the device for its colour with "GETRGB;". Replies arrive as message
 * code 6 and are parsed by handleMachineData into the labels and seek bars. Dragging a bar updates
 * nowR, nowG or nowB after 50 ms, and releasing any bar sends all three in one "SETRGB:r,g,b;"
 * command. Bluetooth ACL broadcasts become messages 0 and 1 on the same handler, and these set or
 * clear the static connection flags in ParmUtil.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 灯控制界面（数字0-255）
 */
public class LedControlActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    private MyHandler mHandler;
    private LinearLayout layout_back;    //返回键
    private TextView  tv_r,tv_g,tv_b;
    private SeekBar sb_r,sb_g,sb_b;

    /**
     * Decimal text of each channel exactly as it goes into the SETRGB command; starting at "0"
     * means a command sent before any reply or drag carries 0 for the untouched channels.
     */
    private String nowR = "0";
    private String nowG = "0";
    private String nowB = "0";
    private int rNum = 0;
    private int gNum = 0;
    private int bNum = 0;

    private CommonTool getComm;
    /**
     * MyHandler drops every message while this is false; onResume sets it and onStop and onDestroy
     * clear it.
     */
    private boolean isInpage = true;    //是否在当前页面
    private ParmUtil getParam = new ParmUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and validateAppStatus also runs
        // before the layout is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);
        this.validateAppStatus();
        setContentView(R.layout.activity_led_control);
        this.initParm();
        this.initView();
        // The receiver stays registered from here until onDestroy, so ACL events are caught even
        // while the screen is stopped; MyHandler then ignores them.
        registerBoradcastReceiver();
    }

    /**
     * 初始化参数
     */
    private void initParm() {
        CrashHandler.getInstance().init(getApplicationContext(), this);//初始化全局异常处理器
        StatusBarUtil.setRootViewFitsSystemWindows(LedControlActivity.this, true);
        StatusBarUtil.setTranslucentStatus(LedControlActivity.this);
        getComm = new CommonTool(LedControlActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mHandler is first assigned here, so anything that posts to it, including
        // stateChangeReceiver, relies on onResume having run; each resume builds a new handler
        // bound weakly to this activity.
        mHandler = new MyHandler(LedControlActivity.this);
        isInpage = true;
        if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
            // Replaces the handler the receiver thread reports to, so device replies reach this
            // screen only while it is in front.
            ReceiverDevicesThread.getInstance().setHandler(mHandler);
            this.getState();    //获取设备当前状态
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInpage = false;
    }

    /**
     * 获取灯的状态
     */
    private void getState() {
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            // The device is expected to reply with text containing "RGB:", a comma and a
            // semicolon, which comes back as message code 6.
            getComm.sendCmd("GETRGB;");
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        layout_back = findViewById(R.id.layout_back);
        tv_r = findViewById(R.id.tv_r);
        tv_g = findViewById(R.id.tv_g);
        tv_b = findViewById(R.id.tv_b);
        sb_r = findViewById(R.id.sb_r);
        sb_g = findViewById(R.id.sb_g);
        sb_b = findViewById(R.id.sb_b);
        layout_back.setOnClickListener(LedControlActivity.this);

        // A 0–255 range lets the progress value be sent as the channel value with no scaling.
        sb_r.setMax(255);
        sb_g.setMax(255);
        sb_b.setMax(255);
        sb_r.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires when handleMachineData calls setProgress, so device replies
                // update the labels the same way a drag does; with no connection the label and
                // nowR stay unchanged.
                if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
                    // The Handler is created on the UI thread, so the update runs on the main
                    // looper 50 ms later; for example a drag to 128 gives rNum 128, nowR "128" and
                    // label "R：128".
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rNum = progress;
                            nowR = String.valueOf(rNum);
                            tv_r.setText("R："+nowR);
                        }
                    }, 50);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Posted with the same 50 ms delay after the last progress update, so it runs
                // after that update and reads the final nowR.
                if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Sends all three channels, not only the one moved; for example R 200,
                            // G 0, B 37 gives "SETRGB:200,0,37;".
                            String cmd_str = "SETRGB:" + nowR + "," + nowG + "," + nowB + ";";
                            getComm.sendCmd(cmd_str);
                        }
                    }, 50);
                }
            }
        });
        // Same pattern as the red bar, writing gNum, nowG and tv_g.
        sb_g.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gNum = progress;
                            nowG = String.valueOf(gNum);
                            tv_g.setText("G："+nowG);
                        }
                    }, 50);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String cmd_str = "SETRGB:" + nowR + "," + nowG + "," + nowB + ";";
                            getComm.sendCmd(cmd_str);
                        }
                    }, 50);
                }
            }
        });
        // Same pattern as the red bar, writing bNum, nowB and tv_b.
        sb_b.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bNum = progress;
                            nowB = String.valueOf(bNum);
                            tv_b.setText("B："+nowB);
                        }
                    }, 50);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String cmd_str = "SETRGB:" + nowR + "," + nowG + "," + nowB + ";";
                            getComm.sendCmd(cmd_str);
                        }
                    }, 50);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back layout is registered here; it closes the screen like the hardware back
        // key.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Static with a WeakReference so queued messages do not keep a closed activity reachable;
     * backData holds the last payload received.
     */
    private static class MyHandler extends Handler{
        private String backData;
        private WeakReference<LedControlActivity> mWeakReference;

        public MyHandler(LedControlActivity activity) {
            mWeakReference = new WeakReference<LedControlActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity has been garbage-collected, so there is nothing to update.
            if(mWeakReference.get() == null){
                return;
            }
            LedControlActivity activity = mWeakReference.get();
            if(activity != null){
                // Messages arriving after onStop are discarded, not queued, so no toast or parse
                // happens for a hidden screen.
                if(activity.isInpage){
                    switch (msg.what) {
                        case 0:
                            // Message 0 comes from the ACL-disconnected broadcast; with the
                            // Bluetooth flag cleared, slider commands go out only if the Wi-Fi
                            // flag is still set.
                            ParmUtil.isConnectBle = false;
                            activity.getComm.showText(activity.getString(R.string.tip_ble_close));
                            break;
                        case 1:
                            ParmUtil.isConnectBle = true;
                            activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
                            break;
                        // Code 6 carries the device data in msg.obj.
                        case 6:
                            // The payload is cast to String; a null payload is logged and skipped.
                            backData = (String) msg.obj;
                            Log.e("REC_DATA-->", "接收到数据:" + backData);
                            if(backData != null){
                                activity.handleMachineData(backData); //数据处理
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 处理机器数据
     * @param backData 设备发来的数据
     */
    private void handleMachineData(String backData) {
        // An exact "BREAK;" clears only the Wi-Fi flag; it has no "RGB:", so the parse below does
        // not run for it.
        if(backData.equals("BREAK;")){
            ParmUtil.isConnectWifi = false;
            getComm.showText(getString(R.string.tip_wifi_close));
        }
        // The checks only prove the markers exist; parsing uses the first ":" and commas in the
        // whole text. Trace for "RGB:12,34,56;": R is "12", the rest is "34,56;", G is "34", the
        // rest is "56;", B is "56".
        if(backData.indexOf("RGB:") != -1 && backData.indexOf(",") != -1 && backData.indexOf(";") != -1){
            try {
            // Each field is stored before it is parsed, so if a later field fails, the earlier
            // channels keep their new values.
            nowR = backData.substring(backData.indexOf(":")+1, backData.indexOf(","));
            tv_r.setText("R:"+nowR);
            rNum = Integer.parseInt(nowR);
            // setProgress fires the seek bar listener, which rewrites nowR and the label 50 ms
            // later when connected.
            sb_r.setProgress(rNum);
            backData = backData.substring(backData.indexOf(",")+1, backData.length());
            nowG = backData.substring(0, backData.indexOf(","));
            tv_g.setText("G:"+nowG);
            gNum = Integer.parseInt(nowG);
            sb_g.setProgress(Integer.parseInt(nowG));
            backData = backData.substring(backData.indexOf(",")+1, backData.length());
            nowB = backData.substring(0, backData.indexOf(";"));
            tv_b.setText("B:"+nowB);
            bNum = Integer.parseInt(nowB);
            sb_b.setProgress(Integer.parseInt(nowB));
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                // Text such as "RGB:a,b;" throws here and is only logged; the bars keep whatever
                // was applied before the failure.
                Log.e("REC_DATA-->", "RGB数据格式错误:" + backData);
            }
        }
    }

    @Override
    public void setRequestedOrientation(int i) {
        // Whatever orientation is requested, portrait is applied.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 按返回键
     * @param keyCode 哪一个键
     * @param event   类型
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and consumes the key so the default handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public float getSizeInDp() {
        // AutoSize scales layouts to a 750 dp design size, measured along the height because
        // isBaseOnWidth returns false.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    /**
     * 注册广播接收器
     */
    private void registerBoradcastReceiver() {
        IntentFilter stateChangeFilter = new IntentFilter();
        // Only ACL link events are listened for; Wi-Fi loss is reported by the device as "BREAK;"
        // data.
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // 注册广播
        registerReceiver(stateChangeReceiver, stateChangeFilter);
    }

    /**
     * 设备连接状态广播接收器
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED)) {//断开连接
                // Disconnect becomes message 0 and connect becomes message 1 on the current
                // mHandler, sharing the isInpage check with device data.
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            } else if (action.equals(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)) {//连接上
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }
    };

    /**
     * 验证app状态
     */
    private void validateAppStatus() {
        if(AppStatusManager.getInstance() != null){
            int appStatus = AppStatusManager.getInstance().getAppStatus();
            // A status of -1, or no AppStatusManager at all, restarts the app; status 1 applies
            // the language setting; any other value does nothing.
            if (appStatus == -1){
                protectApp();
            } else if (appStatus == 1){
                getParam.initLanguageState(LedControlActivity.this);
            }
        } else {
            protectApp();
        }
    }

    /**
     * 保护app
     */
    private void protectApp() {
        // Closes every activity AppManager tracks, then starts SplashActivity and finishes this
        // one.
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(LedControlActivity.this, SplashActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInpage = false;
        // Removes this activity from the list AppManager added it to in onCreate.
        AppManager.getAppManager().finishActivity(LedControlActivity.this);
        if (stateChangeReceiver != null){
            unregisterReceiver(stateChangeReceiver);
        }
        if (mHandler != null){
            // Drops every pending message on mHandler so none is handled after the screen is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
