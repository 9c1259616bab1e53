/*
 * Password-change screen: the two entered passwords must match after trimming and must not be
 * empty. A valid pair shows a loading dialog and goes to ServerDataRequestUtil, which reports back
 * through MyHandler. The handler treats message 1003 as the server reply, parsed by
 * handleChangePass, and 1020, 1022 and 1023 as timeout, network and server-connection errors; all
 * four cancel the loading dialog. A broadcast receiver turns Bluetooth ACL connect and disconnect
 * events into messages 1 and 0, which set ParmUtil's static Bluetooth flag and show a toast. While
 * the screen is stopped, isInpage makes the handler drop every message except 1003.
 */
package com.ixderex.vivancut1;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.LoadingDialog;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassActivity extends AppCompatActivity implements View.OnClickListener, CustomAdapt {

    private final String TAG="ChangePass";

    private CommonTool getComm;

    /**
     * Created in initParm and handed to both the server request and the Bluetooth receiver;
     * onDestroy clears its pending messages.
     */
    private MyHandler mHandler;
    private Dialog proDialog;

    private EditText ed_pass;
    private EditText ed_pass_ok;
    private LinearLayout layout_back;
    private Button bt_ok;

    /**
     * Trimmed copies of the fields, kept after sending because the success case stores pass only
     * once the reply arrives.
     */
    private String pass;
    private String passok;

    private Context mContext;

    private ServerDataRequestUtil getNewOrder=new ServerDataRequestUtil();
    private ParmUtil getParam=new ParmUtil();
    private ServerReturnErrorUtil showError;
    /**
     * True from onResume to onStop; MyHandler reads it to ignore most messages while the screen is
     * not visible.
     */
    private boolean isInpage=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard pans the window instead of resizing it and stays hidden until a field is
        // tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕一直亮

        // Must be called before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);
        // If protectApp fires here, finish() does not end onCreate, so the layout and the rest of
        // setup still run.
        validateAppStatus();

        setContentView(R.layout.activity_change_pass);

        initParm();
        initView();

        registerBoradcastReceiver();
    }

    private void initParm() {
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(ChangePassActivity.this, true);
        StatusBarUtil.setTranslucentStatus(ChangePassActivity.this);

        getComm = new CommonTool(ChangePassActivity.this);
        mHandler=new MyHandler(this);

        showError=new ServerReturnErrorUtil(ChangePassActivity.this);
        // handleChangePass uses the application context for its shared-preference writes.
        mContext=getApplicationContext();

    }

    @Override
    public void onResume() {
        super.onResume();
        isInpage=true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInpage=false;
    }

    private void initView() {
        bt_ok=(Button)findViewById(R.id.bt_ok);
        layout_back=(LinearLayout)findViewById(R.id.layout_back);

        ed_pass=(EditText)findViewById(R.id.ed_change_pass);
        ed_pass_ok=(EditText)findViewById(R.id.ed_change_passok);

        bt_ok.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_ok:
                handlerChangePass();
                break;

            case R.id.layout_back:
                finish();

                break;

        }
    }

    /**
     * For example, "abc " and "abc" both trim to "abc" and are sent. Two empty fields are equal
     * but fail the length check, so show_state70 is shown. The fourth argument is "1" when
     * ParmUtil reports the newer server and "2" otherwise.
     */
    private void handlerChangePass(){
        pass=ed_pass.getText().toString().trim();
        passok=ed_pass_ok.getText().toString().trim();

        if((pass.equals(passok))&&(pass.length()>0))
        {
            proDialog=LoadingDialog.getLoadingDialog(ChangePassActivity.this,getString(R.string.show_state35)+"...",true);
            proDialog.show();

            if(getParam.getUseVersionState()) {//新版服务器
                getNewOrder.setUserPass(mHandler, getParam.getUser(), getParam.getToken(), "1", pass);
            }
            else {//旧版服务器
                getNewOrder.setUserPass(mHandler, getParam.getUser(), getParam.getToken(), "2", pass);
            }

        }
        else
        {
            getComm.showText(getString(R.string.show_state70));
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Any requested orientation is replaced by portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Handles the JSON reply. Code 100 stores the new password in ParmUtil and in the "pass"
     * preference, resets the "token" and "ytoken" preferences to "0" and empties both fields. Code
     * 107 passes errorCode to ServerReturnErrorUtil, and any other code is ignored. A reply that
     * is not JSON or lacks "code" throws JSONException and shows show_state77.
     */
    private void handleChangePass(String str) {

        try {
            JSONObject responseJson=new JSONObject(str);
            int code=responseJson.getInt("code");

            switch (code) {
                case 100: //成功

                    // The static ParmUtil flag is cleared only when the change succeeds.
                    ParmUtil.isSendAccoutSucc=false;

                    //存入密码
                    getParam.setPass(pass);
                    getParam.setSharedPreferences(mContext,"pass",pass);

                    getComm.showText(getString(R.string.show_state76));//显示修改成功
                    //清除token
                    getParam.setSharedPreferences(mContext,"token","0");
                    getParam.setSharedPreferences(mContext,"ytoken","0");



                    //清空编辑框
                    ed_pass.setText("");
                    ed_pass_ok.setText("");
                    break;

                case 107://错误信息提示
                    int errorCode=responseJson.getInt("errorCode");
                    showError.showError(errorCode);

                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            getComm.showText(getString(R.string.show_state77));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes this screen and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends only message numbers; the handler decides what to do with them.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Message msg=new Message();
                msg.what=0;
                mHandler.sendMessage(msg);
            }
            else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED))
            {
                Message msg=new Message();
                msg.what=1;
                mHandler.sendMessage(msg);

            }

        }
    };

    private void registerBoradcastReceiver() {
        IntentFilter stateChangeFilter = new IntentFilter();

        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);


        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        registerReceiver(stateChangeReceiver, stateChangeFilter);
    }

    /**
     * Same decision as in BaseActivity: no manager or status -1 restarts from SplashActivity,
     * status 1 sets up the language through ParmUtil, and other values do nothing.
     */
    private void validateAppStatus(){
        if(AppStatusManager.getInstance()!=null){
            int res=AppStatusManager.getInstance().getAppStatus();
            if(res==-1){
                protectApp();
            }else if(res==1){
                getParam.initLanguageState(ChangePassActivity.this);
            }
        }else{
            protectApp();
        }
    }

    private void protectApp(){
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInpage=false;

        AppManager.getAppManager().finishActivity(this);

        // The dialog reference is cleared only if the dialog was still showing.
        if(proDialog!=null)
        {
            if(proDialog.isShowing())
            {
                proDialog.dismiss();
                proDialog = null;
            }
        }

        if(stateChangeReceiver != null ){
            unregisterReceiver(stateChangeReceiver);
        }

        // Drops queued messages so that none reach handleMessage after destruction.
        if(mHandler!=null)
            mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Static, with a WeakReference, so a queued message does not keep a finished activity
     * reachable; messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<ChangePassActivity> mWeakReference;
        /**
         * Holds the latest string payload from msg.obj for cases 6 and 1003.
         */
        private String backData;


        public MyHandler(ChangePassActivity activity) {
            mWeakReference=new WeakReference<ChangePassActivity>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            else{

                ChangePassActivity mAct=mWeakReference.get();

                if(mAct!=null) {

                    // Message 1003 passes even when the screen is stopped, so a reply that arrives
                    // in the background still saves the new password; error and Bluetooth messages
                    // are skipped then.
                    if(!mAct.isInpage && msg.what!=1003)
                        return;

                    switch (msg.what){

                        case 1022:
                            if(mAct.proDialog!=null) {
                                if(mAct.proDialog.isShowing()) {
                                    mAct.proDialog.cancel();
                                }
                            }
                            mAct.getComm.showText(mAct.getString(R.string.error_networt));
                            break;

                        case 6:
                            backData= (String) msg.obj;

                            // Only the exact payload "BREAK;" clears the Wi-Fi flag; any other
                            // payload is ignored.
                            if(backData.equals("BREAK;"))
                            {
                                //关闭WIFI连接
                                ParmUtil.isConnectWifi=false;
                                mAct.getComm.showText(mAct.getString(R.string.tip_wifi_close));
                            }
                            break;

                        case 1:

                            //蓝牙连接
                            ParmUtil.isConnectBle=true;
                            mAct.getComm.showText(mAct.getString(R.string.tip_ble_connected));

                            break;

                        case 0:

                            //关闭蓝牙连接
                            ParmUtil.isConnectBle=false;
                            mAct.getComm.showText(mAct.getString(R.string.tip_ble_close));

                            break;


                        case 1003:

                            if(mAct.proDialog!=null) {
                                if(mAct.proDialog.isShowing()) {
                                    mAct.proDialog.cancel();
                                }
                            }

                            backData = (String) msg.obj;
                            // A null payload skips parsing, although the dialog has already been
                            // cancelled above.
                            if(backData!=null) {
                                Log.i("SET_USER_PASS-->", backData);
                                mAct.handleChangePass(backData);
                            }

                            break;

                        case 1023://与服务器连接错误
                            if(mAct.proDialog!=null) {
                                if(mAct.proDialog.isShowing()) {
                                    mAct.proDialog.cancel();
                                }
                            }
                            mAct.getComm.showText(mAct.getString(R.string.error_connt_server));
                            break;

                        case 1020://接口响应超时
                            if(mAct.proDialog!=null) {
                                if(mAct.proDialog.isShowing()) {
                                    mAct.proDialog.cancel();
                                }
                            }
                            mAct.getComm.showText(mAct.getString(R.string.response_timeout));
                            break;

                    }

                }
            }
        }
    }

    /**
     * 屏幕适配
     */
    @Override
    public float getSizeInDp() {
        // Because isBaseOnWidth returns false, the AutoSize library scales layouts against a
        // design height of 750 dp.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        // Returning false makes getSizeInDp describe the screen height rather than the width.
        return false;
    }

}
