/*
 * Product-type chooser: two text buttons, captioned from the phone, watch and camera strings and
 * from the ipad and car strings. Each button stores a product type code through ParmUtil and then
 * opens CustomPLT1Activity. It follows the same lifecycle as the shape screens: a status and
 * language check in onCreate, and a Bluetooth ACL receiver registered there and removed in
 * onDestroy. A weak-reference handler turns connect and disconnect events into the static
 * ParmUtil.isConnectBle flag and a tip while isInpage is true.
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

public class CustomTypeActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    private TextView tv_ipad,tv_phone;
    private LinearLayout layout_back;
    /**
     * Created in initParm before the receiver is registered, since onReceive sends to it with no
     * null check.
     */
    private MyHandler mHandler;
    /**
     * True between onResume and onStop; MyHandler drops messages while it is false.
     */
    private boolean isInpage=true;
    private CommonTool getComm;
    /**
     * Used by validateAppStatus and onClick. It is field-initialized because validateAppStatus
     * runs before initParm.
     */
    private ParmUtil getParam=new ParmUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉信息栏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//设置输入方式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕不休眠
        AppManager.getAppManager().addActivity(CustomTypeActivity.this);//将Activity加入管理器
        // Runs before the layout is set. If protectApp is reached, finish() does not stop
        // onCreate, so views and the receiver are still created and then released in onDestroy.
        validateAppStatus();//每个Activity都加上该函数用于检测app的合法性，保护机制
        setContentView(R.layout.activity_custom_type);
        initParm();//状态栏白色字加载
        initView();//初始化
        registerBoradcastReceiver();//注册蓝色广播跟随启动和销毁
    }

    private void initParm() {
        StatusBarUtil.setRootViewFitsSystemWindows(CustomTypeActivity.this, true);
        StatusBarUtil.setTranslucentStatus(CustomTypeActivity.this);
        CrashHandler.getInstance().init(getApplicationContext(),CustomTypeActivity.this);//全局异常捕获
        getComm=new CommonTool(this);
        mHandler=new MyHandler(CustomTypeActivity.this);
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

        tv_phone=findViewById(R.id.tv_phone);
        tv_ipad=findViewById(R.id.tv_ipad);

        // Captions are joined at runtime from separate string resources with "/" between them,
        // three parts for tv_phone and two for tv_ipad, so each part follows the current language.
        tv_phone.setText(getString(R.string.phone)+"/"+getString(R.string.watch)+"/"+getString(R.string.camera));
        tv_ipad.setText(getString(R.string.ipad)+"/"+getString(R.string.car));

        tv_phone.setOnClickListener(this);
        tv_ipad.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }

    /****
     * 监听蓝牙连接状态
     */
    private BroadcastReceiver stateChangeReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){//蓝牙断开
                Message message = new Message();
                message.what=0;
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
        switch (v.getId()){
            case R.id.tv_phone:
                // The type code is stored through getParam before the next screen starts: 100 for
                // tv_phone and 102 for tv_ipad. CustomPLT1Activity opens in both cases and this
                // screen stays underneath.
                getParam.setTypeProduct(100);
                startActivity(new Intent(CustomTypeActivity.this,CustomPLT1Activity.class));
                break;
            case R.id.tv_ipad:
                getParam.setTypeProduct(102);
                startActivity(new Intent(CustomTypeActivity.this,CustomPLT1Activity.class));
                break;
            case R.id.layout_back:
                // Only the back tile and the back key close this screen; choosing a type leaves it
                // on the stack.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {//禁止横屏
        // The argument is discarded: any call requests portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, the same as layout_back; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void validateAppStatus() {//判断应用状态
        if(AppStatusManager.getInstance()!=null){
            int appStatus=AppStatusManager.getInstance().getAppStatus();
            // Status -1 restarts from the splash screen and status 1 applies the stored language;
            // other values continue with no action. A null manager instance is treated like -1.
            if (appStatus==-1){
                protectApp();
            }else if (appStatus==1){
                getParam.initLanguageState(CustomTypeActivity.this);//获取给定的语言
            }
        }else{
            protectApp();
        }
    }
    private void protectApp() {
        // Finishes every activity that AppManager tracks, this one included, before SplashActivity
        // starts.
        AppManager.getAppManager().finishAllActivity();
        Intent intent=new Intent(CustomTypeActivity.this,SplashActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInpage=false;
        AppManager.getAppManager().finishActivity(CustomTypeActivity.this);//将Activity退出管理器
        if (stateChangeReceiver!=null)unregisterReceiver(stateChangeReceiver);
        if(mHandler!=null){
            // A null token removes every queued message, so no Bluetooth event is handled after
            // destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public float getSizeInDp() {
        // With isBaseOnWidth false, AutoSize scales the layout so that the screen height equals
        // 750 design units.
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
         * Weak so that queued messages do not keep a destroyed activity alive.
         */
        private WeakReference<CustomTypeActivity> mWeakReference;
        public MyHandler(CustomTypeActivity activity) {
            mWeakReference=new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get()==null){
                return;
            }
            CustomTypeActivity activity=mWeakReference.get();
            // A message is handled only while the activity is reachable and in the foreground.
            // Otherwise it is dropped and the ParmUtil flags are left as they were.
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
                    case 6:
                        String result6=(String)msg.obj;
                        // Only the exact string "BREAK;" in obj clears ParmUtil.isConnectWifi and
                        // shows the Wi-Fi tip; any other string is ignored.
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
