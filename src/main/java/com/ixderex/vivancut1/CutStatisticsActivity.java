/*
 * Hosts the cut-statistics screen, where two tabs swap a DayFragment or MoothFragment into
 * R.id.content and the back area or the Back key closes the screen. On create it keeps the screen
 * on, checks AppStatusManager and may restart from SplashActivity, then sets up tools, binds the
 * tab views and registers a receiver for Bluetooth ACL connect and disconnect broadcasts. The
 * receiver turns those broadcasts into messages 0 and 1 for a static MyHandler. The handler
 * updates ParmUtil's connection flags and shows a tip, but only while isInpage is true, which
 * holds between onResume and onStop. onDestroy unregisters the receiver and drops any pending
 * handler messages.
 */
package com.ixderex.vivancut1;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * @类名称：CutStatisticsActivity
 * @类描述：切割统计activity
 */
public class CutStatisticsActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    private CommonTool getComm;// 工具类
    private LinearLayout layout_back;
    private TextView tv_startTime;
    private TextView tv_endTime;
    private Button showdailog;
    private ListView showList;
    private TextView showNum;
    private ParmUtil getParam = new ParmUtil();
    /**
     * Set in onResume and cleared in onStop and onDestroy; MyHandler ignores every message while
     * it is false, so connection tips are not shown while the screen is hidden.
     */
    private boolean isInpage = true;
    private TextView tv_day, tv_mooth;
    private LinearLayout layout_day, layout_mooth, layout_all;
    /**
     * Created in initParm, which runs before registerBoradcastReceiver, so the receiver always has
     * a handler to post to.
     */
    private MyHandler mHandler;// handler集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features have to be requested before setContentView; moving this below the layout
        // call would make the request fail.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);
        // Runs before the layout is set; if it ends in protectApp the activity is already
        // finishing, yet the remaining setup below still executes.
        validateAppStatus();
        setContentView(R.layout.activity_cut_statistics);
        initParm();
        initView();
        registerBoradcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        isInpage = true;
        // Runs on every resume, including the first, and commits a fresh DayFragment, so returning
        // to this screen always shows the day tab again with its default dates.
        showDay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInpage = false;
    }

    private void initParm() {
        CrashHandler.getInstance().init(getApplicationContext(), this);
        // 将主页面显示区域设置到系统状态栏之下而不是覆盖它
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        // 设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);
        mHandler = new MyHandler(this);
    }

    /**
     * 展示按天查询
     */
    private void showDay() {
        // The selected tab gets black text and the other white; only layout_all and layout_day
        // have their backgrounds swapped, and showMooth applies the opposite pair.
        tv_day.setTextColor(Color.parseColor("#000000"));
        tv_mooth.setTextColor(Color.parseColor("#ffffff"));
        layout_all.setBackground(getDrawable(R.drawable.view_day_bg));
        layout_day.setBackground(getDrawable(R.drawable.view_mooth_bg));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DayFragment mDayFragment = new DayFragment();
        // replace removes whatever fragment is in R.id.content, so only one tab's fragment is
        // attached at a time.
        ft.replace(R.id.content, mDayFragment);
        ft.commit();
    }

    /**
     * 展示按月查询
     */
    private void showMooth() {
        tv_day.setTextColor(Color.parseColor("#ffffff"));
        tv_mooth.setTextColor(Color.parseColor("#000000"));
        layout_all.setBackground(getDrawable(R.drawable.view_mooth_bg));
        layout_day.setBackground(getDrawable(R.drawable.view_day_bg));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MoothFragment mDayFragment = new MoothFragment();
        ft.replace(R.id.content, mDayFragment);
        ft.commit();
    }

    /**
     * 初始化共用布局
     */
    private void initView() {
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_mooth = (TextView) findViewById(R.id.tv_mooth);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        layout_day = (LinearLayout) findViewById(R.id.layout_day);
        layout_mooth = (LinearLayout) findViewById(R.id.layout_mooth);
        layout_all = (LinearLayout) findViewById(R.id.layout_all);
        layout_day.setOnClickListener(this);
        layout_mooth.setOnClickListener(this);
        // layout_all gets this listener too, but onClick has no case for its id, so a tap on it
        // changes nothing.
        layout_all.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_day:
                showDay();
                break;
            case R.id.layout_mooth:
                showMooth();
                break;
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * 时间段判断
     *
     * @param now       要判断的时间
     * @param beginTime 时间段开始时间
     * @param endTime   时间段结束时间
     * @return 是否在时间段内（含首尾）
     */
    public static boolean isEffectiveDate(Date now, Date beginTime, Date endTime) {
        // Exact equality with either bound counts as inside, while Calendar after and before are
        // strict; with bounds 10:00 and 12:00, 10:00 and 11:00 give true and 12:01 gives false.
        if (now.getTime() == beginTime.getTime()
                || now.getTime() == endTime.getTime()) {
            return true;
        }

        Calendar date = Calendar.getInstance();
        date.setTime(now);

        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);

        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        if (date.after(begin) && date.before(end)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 没有记录的时候显示错误提示
     */
    private void showNoRecordError() {
        getComm.showText(getString(R.string.show_state40));
    }

    /**
     * 时间段不合法的时候显示错误提示
     */
    private void showTimeError() {
        getComm.showText(getString(R.string.show_state41));
    }

    /**
     * 固定App的方向为手机竖屏
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The argument is ignored and portrait is always requested, so any caller asking for
        // another orientation still gets portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 监听Back键按下事件,重写此方法的目的是：
     * 会根据传入的参数值（即keyCode）来判断。当传入的参数值和我们的Back键对应的keyCode一致时，我们就finish当前Activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true after finish stops the default Back handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 动态注册广播
     */
    private void registerBoradcastReceiver() {
        IntentFilter stateChangeFilter = new IntentFilter();
        // Only these two ACL actions reach mStateChDeviceReceiver.
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        this.registerReceiver(mStateChDeviceReceiver, stateChangeFilter);// 注册广播接收器
    }

    /**
     * 广播接收者对象，接收系统的变化（蓝牙状态变化）
     */
    private BroadcastReceiver mStateChDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An action matching neither constant sends no message.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {// 蓝牙断开连接的状态消息
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);

            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {// 蓝牙连接上的状态消息
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);

            }
        }
    };

    /**
     * 静态内部类Handler,避免内存泄露
     */
    private static class MyHandler extends Handler {
        /**
         * Holding the activity weakly keeps queued messages from keeping a destroyed activity in
         * memory; get() is checked before each use.
         */
        private WeakReference<CutStatisticsActivity> mWeakReference;

        public MyHandler(CutStatisticsActivity activity) {
            mWeakReference = new WeakReference<CutStatisticsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            CutStatisticsActivity activity = mWeakReference.get();
            // Messages that arrive while the screen is not in the foreground are dropped rather
            // than kept for later.
            if (activity != null && activity.isInpage) {
                switch (msg.what) {
                    case 0:
                        // 断开连接的状态消息
                        ParmUtil.isConnectBle = false;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_close));
                        break;
                    case 1:
                        // 连接上的状态消息
                        ParmUtil.isConnectBle = true;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
                        break;
                    // Message 6 must carry a String in obj; only the exact text "BREAK;" clears
                    // ParmUtil.isConnectWifi and shows the Wi-Fi tip, and any other text is
                    // ignored.
                    case 6:
                        String receiv = (String) msg.obj;
                        if (receiv.equals("BREAK;")) {
                            // Wifi状态断开
                            ParmUtil.isConnectWifi = false;
                            activity.getComm.showText(activity.getString(R.string.tip_wifi_close));
                        }
                        break;
                }
            }
        }
    }

    /**
     * 验证项目状态
     */
    private void validateAppStatus() {
        // 获取项目当前的状态
        if (AppStatusManager.getInstance() != null) {
            // Status -1 restarts from the splash screen, status 1 loads the language state, and
            // any other value does nothing.
            int appStatus = AppStatusManager.getInstance().getAppStatus();
            if (appStatus == -1) {
                // 由于项目因内存不足或其他原因导致项目被关闭、杀死,当项目启动时需要重启启动项页面
                protectApp();
            } else if (appStatus == 1) {
                // 初始化参数值
                getParam.initLanguageState(this);
            }
        } else {
            // 由于项目因内存不足或其他原因导致项目被关闭、杀死,当项目启动时需要重启启动项页面
            protectApp();
        }
    }

    /**
     * 启动应用保护 状态异常退出时保护应用不奔溃重启转到开屏界面，并初始化
     **/
    private void protectApp() {
        // 意外情况时保护APP不奔溃
        AppManager.getAppManager().finishAllActivity();
        // Every tracked activity is finished first, then the splash screen is launched and this
        // one is closed, so the app starts again from a single splash activity.
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInpage = false;
        // 移除当前activity
        AppManager.getAppManager().finishActivity(this);
        // The receiver field is assigned at construction, so this check always passes and the
        // receiver registered in onCreate is removed here.
        if (mStateChDeviceReceiver != null)
            unregisterReceiver(mStateChDeviceReceiver);
        // Clearing the queue keeps already-posted connection messages from running after
        // destruction.
        if (mHandler != null) {// 清空handler消息队列
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * @return - 项目设计尺寸宽度
     * @description :告知 AutoSize 适配的设计图 UI 尺寸
     */
    @Override
    public float getSizeInDp() {
        // Because isBaseOnWidth returns false, AutoSize treats this 750 as the design height in
        // dp.
        return 750;
    }

    /**
     * @return - true 已基于设计图的宽度做适配    false 已基于设计图的高度做适配
     * @description :若返回 true, {@link #getSizeInDp()} 代表设计图宽度
     * 若返回 false, {@link #getSizeInDp()} 代表设计图高度
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
