/*
 * Shape-picker screen with four tiles (rounded rectangle, rectangle, drop and bangs), each opening
 * that shape's activity over this one. onCreate checks the app status, inflates the layout,
 * creates the CommonTool and handler, then registers a receiver for Bluetooth ACL connect and
 * disconnect broadcasts. The receiver forwards each event to MyHandler as message 0 or 1. The
 * handler sets the static ParmUtil.isConnectBle flag and shows a tip only while isInpage is true,
 * between onResume and onStop. onDestroy unregisters the receiver and clears the handler's queue.
 */
package com.ixderex.vivancut1;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

public class CustomPLT2Activity extends AppCompatActivity implements CustomAdapt,View.OnClickListener{
    private LinearLayout layout_back;
    private LinearLayout layout_rounded_rectangle,layout_rectangle,layout_drop_shape,layout_bangs;
    /**
     * Created in initParm before the receiver is registered, because onReceive sends to it without
     * a null check.
     */
    private MyHandler mHandler;
    /**
     * Gate for MyHandler: true from onResume to onStop. While it is false, Bluetooth events are
     * dropped, and the flag update is dropped with them.
     */
    private boolean isInpage=true;
    private CommonTool getComm;//公共方法类对象
    /**
     * Initialized at field level because validateAppStatus uses it in onCreate before initParm
     * runs.
     */
    private ParmUtil getParam=new ParmUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉信息栏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//设置输入方式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕不休眠
        AppManager.getAppManager().addActivity(CustomPLT2Activity.this);//将Activity加入管理器
        // Runs before setContentView. If it calls protectApp, finish() does not end onCreate, so
        // the layout and receiver are still set up and later released in onDestroy.
        validateAppStatus();//每个Activity都加上该函数用于检测app的合法性，保护机制
        setContentView(R.layout.activity_custom_plt2);
        initParm();//状态栏白色字加载
        initView();//初始化
        registerBoradcastReceiver();//注册蓝色广播跟随启动和销毁
    }

    private void initParm() {
        StatusBarUtil.setRootViewFitsSystemWindows(CustomPLT2Activity.this, true);
        StatusBarUtil.setTranslucentStatus(CustomPLT2Activity.this);
        CrashHandler.getInstance().init(getApplicationContext(),CustomPLT2Activity.this);//全局异常捕获
        getComm=new CommonTool(this);
        mHandler=new MyHandler(CustomPLT2Activity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInpage=false;
    }

    @Override
    public void onResume(){
        super.onResume();
        isInpage=true;
    }

    private void initView() {
        layout_back=findViewById(R.id.layout_back);

        layout_rounded_rectangle=findViewById(R.id.layout_rounded_rectangle);
        layout_rectangle=findViewById(R.id.layout_rectangle);

        layout_drop_shape=findViewById(R.id.layout_drop_shape);
        layout_bangs=findViewById(R.id.layout_bangs);

        // Only these five views get this listener; onClick handles exactly their ids and ignores
        // any other.
        layout_bangs.setOnClickListener(this);
        layout_drop_shape.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        layout_rounded_rectangle.setOnClickListener(this);
        layout_rectangle.setOnClickListener(this);
    }

    /**
     * Returns a rotated copy of origin, turned by alpha degrees and sized to the rotated bounds;
     * null in gives null out. If createBitmap returns the same object, as it may for an unchanged
     * transform such as alpha 0, that object is returned untouched. Otherwise origin is recycled
     * and must not be used by the caller afterwards.
     */
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    /****
     * 监听蓝牙连接状态
     */
    private BroadcastReceiver stateChangeReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions in the filter arrive here. Disconnect maps to what 0 and
            // connect to what 1, the two cases MyHandler handles.
            String action=intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){//蓝牙断开
                Message message = new Message();
                message.what=0;
                // Queued on the main looper, so the handling happens after onReceive returns and
                // can still be discarded in onDestroy.
                mHandler.sendMessage(message);
            }else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){  //蓝牙已连接上
                Message message1 = new Message();
                message1.what=1;
                mHandler.sendMessage(message1);
            }
        }
    };

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        myIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        //注册广播
        registerReceiver(stateChangeReceiver, myIntentFilter);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each shape activity is stacked over this one without finishing it, so leaving a shape
        // screen returns here.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_rounded_rectangle:
                intent = new Intent(CustomPLT2Activity.this, RoundedRectangleActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_rectangle:
                intent = new Intent(CustomPLT2Activity.this, RectangleActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_drop_shape:
                intent = new Intent(CustomPLT2Activity.this, DropShapeActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_bangs:
                intent = new Intent(CustomPLT2Activity.this, BangsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {//禁止横屏
        // The argument is ignored: every call ends up requesting portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, like the layout_back tile; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void validateAppStatus() {//判断应用状态
        if(AppStatusManager.getInstance()!=null){
            int appStatus=AppStatusManager.getInstance().getAppStatus();
            // Status -1 restarts from the splash screen, status 1 applies the stored language, and
            // any other value goes on unchanged. A null manager instance is treated like -1.
            if (appStatus==-1){
                protectApp();
            }else if (appStatus==1){
                getParam.initLanguageState(CustomPLT2Activity.this);//获取给定的语言
            }
        }else{
            protectApp();
        }
    }
    private void protectApp() {
        // Finishes every activity that AppManager tracks, including this one, before
        // SplashActivity starts.
        AppManager.getAppManager().finishAllActivity();
        Intent intent=new Intent(CustomPLT2Activity.this,SplashActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInpage=false;
        // Removes the entry added at the start of onCreate.
        AppManager.getAppManager().finishActivity(CustomPLT2Activity.this);//将Activity退出管理器
        if (stateChangeReceiver!=null)unregisterReceiver(stateChangeReceiver);
        if(mHandler!=null){
            // A null token removes all pending messages, so no queued Bluetooth event reaches a
            // destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public float getSizeInDp() {
        // With isBaseOnWidth false, AutoSize maps the full screen height to 750 design units.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        //主要作用是判断我们适配的尺寸是根据屏幕宽度还是屏幕高度进行适配
        //true为根据宽度进行适配
        //false为根据高度进行适配
        //选false就不用管下面那个getSizeInDp()返回的值是设计图的宽度了 直接写高度的值即可
        return false;
    }

    private static class MyHandler extends Handler {
        /**
         * Weak so that queued messages do not hold a destroyed activity in memory.
         */
        private WeakReference<CustomPLT2Activity> mWeakReference;
        public MyHandler(CustomPLT2Activity activity) {
            mWeakReference=new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get()==null){
                return;
            }
            CustomPLT2Activity activity=mWeakReference.get();
            // Both checks must pass, or the message is dropped and ParmUtil.isConnectBle keeps its
            // previous value.
            if (activity!=null&&activity.isInpage){
                switch (msg.what){
                    case 0://蓝牙断开
                        ParmUtil.isConnectBle=false;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_close));
                        break;
                    case 1:
                        ParmUtil.isConnectBle=true;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
