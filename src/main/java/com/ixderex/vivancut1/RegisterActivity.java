/*
 * Registration screen: the user fills in six fields, the page asks the server for an image
 * verification code, shows it in a dialog, and then submits the account together with the typed
 * code. Server calls go through ServerDataRequestUtil, and the replies come back as messages to
 * MyHandler, which holds the page by a weak reference. Message 1005 carries the code-request reply
 * and 1006 the registration reply, both as JSON text. The form values are captured in
 * handlerRegister and uid is set from the code reply, so the dialog's submit button depends on
 * that order. Bluetooth link broadcasts and Wi-Fi messages become tips and update the shared
 * connection flags in ParmUtil.
 */
package com.ixderex.vivancut1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

/*
 * 注册页面
 * */
public class RegisterActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    private final String TAG = "Register";
    private LinearLayout layout_back;
    private Context mContext;
    private Button bt_register;
    private Button bt_scan;
    private EditText ed_user;
    private EditText ed_name;
    private EditText ed_phone;
    private EditText ed_key;
    private EditText ed_pass;
    private EditText ed_passok;
    /**
     * Trimmed copies of the form fields, taken on each register tap and sent later in the
     * registration request; user and pass are also stored after a successful registration.
     */
    private String phone;
    private String key;
    private String pass;
    private String passok;
    /**
     * Loading dialog shown while a server request is pending; each request replaces it, and the
     * handler dismisses it when a reply, a timeout or a network error arrives.
     */
    private Dialog proDialog;
    private boolean isClick = false;
    private ParmUtil getParam = new ParmUtil();
    /**
     * True from onResume until onStop; MyHandler reads it to decide whether to act on a message.
     */
    private boolean isInpage = true;
    private String user;
    private String name;
    private CommonTool getComm;
    private MyHandler mHandler;
    /**
     * The verification dialog now on screen; its click listeners dismiss it through this field.
     */
    private AlertDialog alertDialog;
    /**
     * Token from the code-request reply, sent back with the typed code in registerUser.
     */
    private String uid;
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private ServerReturnErrorUtil showError;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window for the keyboard and keeps the keyboard hidden on entry; the screen
        // stays on while this page is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 添加Activity到堆栈
        AppManager.getAppManager().addActivity(this);
        // Runs before setContentView; an abnormal app state closes every activity and restarts
        // from the splash screen.
        validateAppStatus();//判断App状态
        setContentView(R.layout.activity_register);
        // initParm must run before the receiver is registered, because it creates mHandler, which
        // the receiver posts to, and the helpers the click handlers use.
        initParm();
        InitView();
        registerBoradcastReceiver();
    }

    //初始化参数
    private void initParm() {
        // 捕获程序异常
        CrashHandler.getInstance().init(this.getApplicationContext(), this);
        //设置状态栏
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);
        mHandler = new MyHandler(this);
        showError = new ServerReturnErrorUtil(this);
        mContext = this.getApplicationContext();


    }

    @Override
    public void onResume() {
        super.onResume();
        isInpage = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInpage = false;
    }


    //初始化View
    private void InitView() {
        bt_register = (Button) findViewById(R.id.bt_register);
        bt_scan = (Button) findViewById(R.id.bt_scan);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        ed_user = (EditText) findViewById(R.id.ed_user);
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_key = (EditText) findViewById(R.id.ed_key);
        ed_pass = (EditText) findViewById(R.id.ed_pass);
        ed_passok = (EditText) findViewById(R.id.ed_passok);
        bt_register.setOnClickListener(this);
        bt_scan.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }

    private static final int REQUEST_CODE_SCAN = 0;
    /**
     * Fills the key field with the text that the scan screen returns under the "result" extra;
     * other request codes, cancelled results and null data are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("result");
                ed_key.setText(content);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        // Register validates the form and asks for a verification code, scan opens the scanner
        // activity with request code 0, and back closes the page.
        switch (view.getId()) {
            case R.id.bt_register:

                handlerRegister();

                break;

            case R.id.bt_scan:
                intent = new Intent(RegisterActivity.this, com.google.zxing.activity.CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;

            case R.id.layout_back:
                finish();
                break;
        }
    }

//显示验证码输入框
    private void showUidInputDialog(String imagstr) {
        String imgString = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View v = LayoutInflater.from(this).inflate(R.layout.dialog_show_img, null);
        builder.setView(v);

        ImageView imgview = (ImageView) v.findViewById(R.id.ItemImage);
        final EditText edittext = (EditText) v.findViewById(R.id.edittext);
        Button btn_positive = (Button) v.findViewById(R.id.positiveButton);
        Button btn_negative = (Button) v.findViewById(R.id.negativeButton);


        // Strips the PNG data-URI prefix and decodes the base64 payload into a bitmap; a decoding
        // exception is only logged, and the dialog still opens without a usable image.
        try {
            imgString = imagstr.replace("\r\n", "");
            imgString = imagstr.replace("data:image/png;base64,", "");

            byte[] bitmapArray;
            bitmapArray = Base64.decode(imgString, Base64.DEFAULT);
            Bitmap ScodeBipmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            imgview.setImageBitmap(ScodeBipmap);

        } catch (Exception e) {
            Log.e("error==", e.toString() + imgString);
        }


        // Tapping the image closes this dialog and requests a fresh code for the same user; the
        // reply arrives as message 1005 and opens a new dialog with a new uid.
        imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                //重新获取验证码
                proDialog = LoadingDialog.getLoadingDialog(RegisterActivity.this, getString(R.string.show_state35) + "...", true);
                proDialog.show();
                // getUseVersionState selects mode "1" or "2"; every server call on this page makes
                // the same choice.
                if (getParam.getUseVersionState()) {
                    getNewOrder.getRegisterCode(mHandler, user, "1");
                } else {
                    getNewOrder.getRegisterCode(mHandler, user, "2");
                }

            }
        });

        // This button only closes the dialog and hides the keyboard; nothing is sent.
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                getComm.hideInput();
            }
        });

        // This button submits. An empty entry keeps the dialog open and shows a tip. Otherwise the
        // dialog closes and registerUser is sent with uid, the typed code and the fields captured
        // in handlerRegister.
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_Input = edittext.getText().toString().trim();

                if (str_Input == null || str_Input.length() <= 0) {
                    //显示输入为空提示
                    getComm.showText(getString(R.string.tip_input_empty));
                } else {
                    alertDialog.dismiss();
                    getComm.hideInput();
                    //提交注册信息
                    proDialog = LoadingDialog.getLoadingDialog(RegisterActivity.this, getString(R.string.show_state35) + "...", true);
                    proDialog.show();
                    if (getParam.getUseVersionState()) {
                        getNewOrder.registerUser(mHandler, user, "1", uid, str_Input, name, phone, key, pass);
                    } else {
                        getNewOrder.registerUser(mHandler, user, "2", uid, str_Input, name, phone, key, pass);
                    }

                }
            }
        });

        // builder.show() returns the dialog, which is kept in alertDialog so the listeners above
        // can dismiss it.
        alertDialog = builder.show();
    }

//输入注册信息并处理
    private void handlerRegister() {

        // These stored values, not the live text, are what the dialog submits later, so edits made
        // after this tap are sent only if register is tapped again.
        user = ed_user.getText().toString().trim();
        name = ed_name.getText().toString().trim();
        phone = ed_phone.getText().toString().trim();
        key = ed_key.getText().toString().trim();
        pass = ed_pass.getText().toString().trim();
        passok = ed_passok.getText().toString().trim();

        // All six trimmed fields must be non-empty and the two passwords must match, or a tip is
        // shown and no request is sent. For example, pass "abc" with passok "abd" shows
        // show_state70, and a blank phone shows show_state71.
        if(!user.isEmpty() && !name.isEmpty() && !phone.isEmpty() && !key.isEmpty() && !pass.isEmpty() && !passok.isEmpty()) {
            if ( pass.equals(passok)) {

        // The loading dialog stays up until MyHandler receives reply 1005 or a timeout or network
        // message.
        proDialog = LoadingDialog.getLoadingDialog(this, getString(R.string.show_state35) + "...", true);
        proDialog.show();
        if (getParam.getUseVersionState()) {
            getNewOrder.getRegisterCode(mHandler, user, "1");
        } else {
            getNewOrder.getRegisterCode(mHandler, user, "2");
        }

            }else {
                getComm.showText(getString(R.string.show_state70));
           }
        }else {
            getComm.showText(getString(R.string.show_state71));
        }
    }

//设置屏幕方向
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores the requested value and always forces portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

//处理发送后台请求验证码
    private void handlerRegisterCode(String ret) {
        // Parses the code-request reply. Code 100 opens the dialog with the image, code 107 shows
        // the message for errorCode, and other codes do nothing. Malformed JSON or a missing key
        // throws JSONException, which is only printed.
        try {
            JSONObject object = new JSONObject(ret);
            int result = object.getInt("code");
            switch (result) {
                case 100:
                    String imageString =object.getString("image");
                    // Set before the dialog opens, because its submit button sends this uid.
                    uid =object.getString("uid");
                    showUidInputDialog(imageString);
                    break;
                case 107:

                    int errorCode = object.getInt("errorCode");
                    showError.showError(errorCode);
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

//处理注册请求返回数据
    private void handleRegisterUserData(String ret) {
        // Code 100 saves the account in ParmUtil and in shared preferences under "user" and
        // "pass", then closes the page. On code 107, errorCode 3 is a wrong verification code with
        // its own tip. Because the dialog was already dismissed before submitting, the user must
        // tap register again to get a new image.
        try {
            JSONObject object = new JSONObject(ret);
            int result = object.getInt("code");
            switch (result) {
                case 100:
                    //注册成功
                    getComm.showText(getString(R.string.show_state69));
                    getParam.setUser(user);
                    getParam.setPass(pass);
                    getParam.setSharedPreferences(mContext, "user", user);
                    getParam.setSharedPreferences(mContext, "pass", pass);
                    finish();
                    break;
                case 107:
                    int errorCode = object.getInt("errorCode");
                    if (errorCode == 3){
                        getComm.showText(getString(R.string.error_incorrect_verification_code));//验证码错误
                    }else {
                        showError.showError(errorCode);
                    }

                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

//按键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back finishes the page directly and consumes the event.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    //注册广播
    private void registerBoradcastReceiver() {
        // Listens for Bluetooth link connect and disconnect broadcasts for the life of this page;
        // onDestroy unregisters the receiver.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        myIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // 注册广播
        registerReceiver(stateChangeReceiver, myIntentFilter);
    }

    //监听连接状态
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Message msg;
            // A disconnect becomes message 0 and a connect becomes message 1, both handled by
            // MyHandler.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }

        }
    };

    /**
     * A missing AppStatusManager instance or status -1 counts as an abnormal start and goes to
     * protectApp; status 1 reloads the language setting; other values do nothing.
     */
    private void validateAppStatus() {//判断App状态
        //判断App的状态是否非正常状态
        if (AppStatusManager.getInstance() != null) {
            int status = AppStatusManager.getInstance().getAppStatus();
            if (status == -1) {
                protectApp();
            } else if (status == 1) {
                getParam.initLanguageState(this);
            }

        } else {
            protectApp();
        }
    }

    /**
     * Closes every activity tracked by AppManager, opens the splash screen and finishes this page.
     */
    private void protectApp() {
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any pending loading dialog, unregisters the receiver and clears queued
        // messages, so nothing reaches this page after it is destroyed.
        super.onDestroy();
        isInpage = false;
        //activity销毁时，结束掉
        AppManager.getAppManager().finishActivity(this);
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
            proDialog = null;
        }
        if (stateChangeReceiver != null) {
            unregisterReceiver(stateChangeReceiver);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

    }

//弱引用，以免应用泄露
    private static class MyHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while messages are still queued; each
         * message checks it first.
         */
        private WeakReference<RegisterActivity> mWeakReference;

        public MyHandler(RegisterActivity activity) {
            mWeakReference = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            String tip;
            final RegisterActivity theActivity = mWeakReference.get();
            // Connection messages are dropped while the page is stopped or destroyed. Server
            // replies are still handled while the page is stopped, so the loading dialog is
            // closed by them, and are dropped only once it is destroyed.
            if (theActivity != null && (theActivity.isInpage || (msg.what >= 1005 && !theActivity.isDestroyed()))) {
                // Cases 0, 1 and 6 update the shared connection flags and show a tip. Cases 1005
                // and 1006 close the loading dialog and pass the JSON text on. Cases 1020, 1022
                // and 1023 close it and show a timeout, no-network or server-unreachable tip.
                switch (msg.what) {
                    case 0:
                        ParmUtil.isConnectBle = false;
                        theActivity.getComm.showText(theActivity.getString(R.string.tip_ble_close));
                        break;
                    case 1:
                        ParmUtil.isConnectBle = true;
                        theActivity.getComm.showText(theActivity.getString(R.string.tip_ble_connected));
                        break;
                    case 6:
                        tip = (String) msg.obj;
                        // Only the text "BREAK;" marks a Wi-Fi drop; any other case-6 text is
                        // ignored.
                        if (tip.equals("BREAK;")) {
                            ParmUtil.isConnectWifi = false;
                            theActivity.getComm.showText(theActivity.getString(R.string.tip_wifi_close));
                        }
                        break;
                    case 1005:
                        if (theActivity.proDialog != null && theActivity.proDialog.isShowing()) {
                            theActivity.proDialog.dismiss();
                        }
                        tip = (String) msg.obj;
                        if (tip != null) {
                            theActivity.handlerRegisterCode(tip);
                        }
                        break;

                    case 1006:
                        if (theActivity.proDialog != null && theActivity.proDialog.isShowing()) {
                            theActivity.proDialog.dismiss();
                        }
                        tip = (String) msg.obj;
                        Log.e("REGISTER_USER-->", "接收到数据:" + tip);
                        if (tip != null) {
                            theActivity.handleRegisterUserData(tip);
                        }
                        break;

                    case 1020://服务器响应超时
                        if (theActivity.proDialog != null && theActivity.proDialog.isShowing()) {
                            theActivity.proDialog.dismiss();
                        }
                        theActivity.getComm.showText(theActivity.getString(R.string.response_timeout));
                        break;

                    case 1022://没网络
                        if (theActivity.proDialog != null && theActivity.proDialog.isShowing()) {
                            theActivity.proDialog.dismiss();
                        }
                        theActivity.getComm.showText(theActivity.getString(R.string.error_networt));
                        break;

                    case 1023://无法连接服务器
                        if (theActivity.proDialog != null && theActivity.proDialog.isShowing()) {
                            theActivity.proDialog.dismiss();
                        }
                        theActivity.getComm.showText(theActivity.getString(R.string.error_connt_server));
                        break;

                }
            }

        }
    }

    /**
     * Screen adaptation uses a design size of 750 dp measured along the height, because
     * isBaseOnWidth returns false.
     */
    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }


}
