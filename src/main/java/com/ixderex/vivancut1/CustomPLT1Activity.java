/*
 * Shape-picker screen: it shows tiles for rounded rectangle, rectangle, circle, trapezoid, drop
 * and bangs shapes, and each tile click opens that shape's activity over this one, with the
 * trapezoid tile preselected and captioned. onCreate checks the app status, builds the views,
 * creates the CommonTool and handler, and then registers a receiver for Bluetooth ACL connect and
 * disconnect broadcasts. The receiver forwards each event to MyHandler as message 0 or 1. The
 * handler updates the static ParmUtil flags and shows a tip only while isInpage is true, which
 * onResume sets and onStop clears. onDestroy unregisters the receiver and drops queued messages.
 */
package com.ixderex.vivancut1;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class CustomPLT1Activity extends AppCompatActivity implements CustomAdapt,View.OnClickListener {
    private LinearLayout layout_back;
    private LinearLayout layout_rounded_rectangle,layout_rectangle,layout_circle,layout_trapezoid,layout_drop_shape,
            layout_bangs;
    private ImageView iv_rounded_rectangle,iv_rectangle,iv_trapezoid,iv_drop_shape,iv_bangs;
    private TextView textView4;//选中框的文字
    /**
     * Created in initParm, which runs before registerBoradcastReceiver; the receiver sends to this
     * field without a null check, so that order must hold.
     */
    private MyHandler mHandler;
    /**
     * True from onResume to onStop. While it is false, MyHandler drops every message, so a
     * disconnect while another screen covers this one neither shows a tip nor changes
     * ParmUtil.isConnectBle here.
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
        AppManager.getAppManager().addActivity(CustomPLT1Activity.this);//将Activity加入管理器
        // Runs before the layout is set. If it reaches protectApp, finish() only schedules the
        // close, so the rest of onCreate still inflates views and registers the receiver, and
        // onDestroy later undoes that.
        validateAppStatus();//每个Activity都加上该函数用于检测app的合法性，保护机制
        setContentView(R.layout.activity_custom_plt1);
        initParm();//状态栏白色字加载
        initView();//初始化
        // The receiver stays registered until onDestroy, so broadcasts also arrive while the
        // activity is stopped; isInpage filters them in the handler.
        registerBoradcastReceiver();//注册蓝色广播跟随启动和销毁
    }

    private void initParm() {
        StatusBarUtil.setRootViewFitsSystemWindows(CustomPLT1Activity.this, true);
        StatusBarUtil.setTranslucentStatus(CustomPLT1Activity.this);
        CrashHandler.getInstance().init(getApplicationContext(),CustomPLT1Activity.this);//全局异常捕获
        getComm=new CommonTool(this);
        mHandler=new MyHandler(CustomPLT1Activity.this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-opens the handler gate when the user comes back from a shape screen started by
        // onClick.
        isInpage=true;
    }

    private void initView() {
        layout_back=findViewById(R.id.layout_back);

        layout_rounded_rectangle=findViewById(R.id.layout_rounded_rectangle);
        layout_rectangle=findViewById(R.id.layout_rectangle);
        layout_circle=findViewById(R.id.layout_circle);

        layout_trapezoid=findViewById(R.id.layout_trapezoid);
        layout_drop_shape=findViewById(R.id.layout_drop_shape);
        layout_bangs=findViewById(R.id.layout_bangs);

        iv_rounded_rectangle=findViewById(R.id.iv_rounded_rectangle);
        iv_rectangle=findViewById(R.id.iv_rectangle);
        iv_trapezoid=findViewById(R.id.iv_trapezoid);
        iv_drop_shape=findViewById(R.id.iv_drop_shape);
        iv_bangs=findViewById(R.id.iv_bangs);

        textView4=findViewById(R.id.textView4);

        layout_bangs.setOnClickListener(this);
        layout_drop_shape.setOnClickListener(this);
        layout_trapezoid.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        layout_rounded_rectangle.setOnClickListener(this);
        layout_rectangle.setOnClickListener(this);
        layout_circle.setOnClickListener(this);

        // Only the trapezoid tile is marked as selected here: its image is made visible, the tile
        // is enabled and the caption gets the trapezoid name. The other image views keep whatever
        // visibility the layout gives them.
        iv_trapezoid.setVisibility(View.VISIBLE);
        layout_trapezoid.setEnabled(true);
        textView4.setText(getString(R.string.trapezoid));

        // Each tile image is decoded at full resource size from mipmap. The circle tile has no
        // ImageView field, so it gets no bitmap here.
        iv_rounded_rectangle.setImageBitmap(BitmapFactory.decodeResource(CustomPLT1Activity.this.getResources(),
                R.mipmap.custom_rounded_rectangle1));
        iv_rectangle.setImageBitmap(BitmapFactory.decodeResource(CustomPLT1Activity.this.getResources(),
                R.mipmap.custom_rectangle1));
        iv_trapezoid.setImageBitmap(BitmapFactory.decodeResource(CustomPLT1Activity.this.getResources(),
                R.mipmap.custom_trapezoid1));
        iv_drop_shape.setImageBitmap(BitmapFactory.decodeResource(CustomPLT1Activity.this.getResources(),
                R.mipmap.custom_water_drop_screen1));
        iv_bangs.setImageBitmap(BitmapFactory.decodeResource(CustomPLT1Activity.this.getResources(),
                R.mipmap.custom_bangs_screen1));
    }

    /**
     * Returns a copy of origin rotated by alpha degrees, sized to the rotated bounds; a null input
     * gives null. If createBitmap hands back the same object, as it may when the transform changes
     * nothing (alpha 0), that object is returned untouched. Otherwise origin is recycled, so
     * callers must not use origin after the call.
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
            // Only the two ACL actions added in registerBoradcastReceiver reach here. Disconnect
            // becomes what 0 and connect becomes what 1, matching the first two cases in
            // MyHandler.handleMessage.
            String action=intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){//蓝牙断开
                Message message = new Message();
                message.what=0;
                // sendMessage queues the message on the main looper, so the flag change and the
                // tip run after onReceive returns, and onDestroy can still discard them.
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
        // Each shape tile starts its activity on top of this one without finishing it, so backing
        // out of a shape screen returns here. Unknown ids fall to default and do nothing.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_rounded_rectangle:
                intent = new Intent(CustomPLT1Activity.this, RoundedRectangleActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_rectangle:
                intent = new Intent(CustomPLT1Activity.this, RectangleActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_circle:
                intent = new Intent(CustomPLT1Activity.this, CircleActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_trapezoid:
                intent = new Intent(CustomPLT1Activity.this, TrapezoidActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_drop_shape:
                intent = new Intent(CustomPLT1Activity.this, DropShapeActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_bangs:
                intent = new Intent(CustomPLT1Activity.this, BangsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {//禁止横屏
        // The argument is discarded: any call to this method, from any caller, requests portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, the same as the layout_back tile; other keys get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause, so tips still appear while the activity is partly
        // covered but visible.
        isInpage=false;
    }

    private void validateAppStatus() {//判断应用状态
        if(AppStatusManager.getInstance()!=null){
            int appStatus=AppStatusManager.getInstance().getAppStatus();
            // Status -1 restarts from the splash screen and status 1 applies the stored language;
            // any other value continues with no action. A null AppStatusManager instance is
            // treated like -1.
            if (appStatus==-1){
                protectApp();
            }else if (appStatus==1){
                getParam.initLanguageState(CustomPLT1Activity.this);//获取给定的语言
            }
        }else{
            protectApp();
        }
    }
    private void protectApp() {
        // Every activity tracked by AppManager is finished, this one included, before
        // SplashActivity starts, so the back stack is rebuilt from the splash screen.
        AppManager.getAppManager().finishAllActivity();
        Intent intent=new Intent(CustomPLT1Activity.this,SplashActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInpage=false;
        // Removes the entry added at the start of onCreate so AppManager no longer tracks this
        // destroyed instance.
        AppManager.getAppManager().finishActivity(CustomPLT1Activity.this);//将Activity退出管理器
        if (stateChangeReceiver!=null)unregisterReceiver(stateChangeReceiver);
        if(mHandler!=null){
            // A null token removes every pending callback and message, so a Bluetooth event queued
            // just before destruction never runs.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public float getSizeInDp() {
        // With isBaseOnWidth returning false, AutoSize scales this screen so that its full height
        // equals 750 design units.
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
         * Held weakly so that messages waiting in the queue do not keep a destroyed activity in
         * memory.
         */
        private WeakReference<CustomPLT1Activity> mWeakReference;
        public MyHandler(CustomPLT1Activity activity) {
            mWeakReference=new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get()==null){
                return;
            }
            CustomPLT1Activity activity=mWeakReference.get();
            // A message passes only if the activity is still reachable and isInpage is true;
            // otherwise it is dropped and the ParmUtil flags keep their old values.
            if (activity!=null&&activity.isInpage){
                switch (msg.what){
                    case 0://蓝牙断开
                        // isConnectBle is a static field on ParmUtil, so this change is visible to
                        // every class that reads it, not just this screen.
                        ParmUtil.isConnectBle=false;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_close));
                        break;
                    case 1:
                        ParmUtil.isConnectBle=true;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
                        break;
                    case 6:
                        // Case 6 expects a String in obj. Only the exact text "BREAK;" clears
                        // ParmUtil.isConnectWifi and shows the Wi-Fi tip; any other string leaves
                        // the flag alone.
                        String result6=(String)msg.obj;
                        if (result6.equals("BREAK;")){
                            ParmUtil.isConnectWifi=false;
                            activity.getComm.showText(activity.getString(R.string.tip_wifi_close));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
