/*
 * Shows and edits stored settings for a device reached over Bluetooth or Wi-Fi: two numeric values
 * capped at 0.5, and four on/off options, all kept in ParmUtil and its shared preferences. A
 * dialog can also send a user reset command. On each resume a fresh MyHandler is handed to
 * ReceiverDevicesThread and the device is asked for its id. The reply chain DEVID, ID, GETUSER,
 * USER fills id and bind_user, which the reset dialog later shows. Device replies and Bluetooth
 * link broadcasts both arrive as Messages on MyHandler, which drops them whenever isInpage is
 * false. The connection flags are static ParmUtil fields, so changes made here are seen
 * process-wide.
 */
package com.ixderex.vivancut1;

import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.util.regex.Pattern;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Acts as the one click listener for every control wired in initView; the dialog buttons use their
 * own anonymous listeners instead.
 */
public class ParmSet2Activity extends AppCompatActivity implements CustomAdapt,OnClickListener {
    private LinearLayout layout_set_scale,layout_reset_user,layout_back;
    private EditText ed_ag,ed_cs;
    private Button bt_ok;
    private Context mContext;
    /**
     * id and bind_user stay null until the device answers with ID: and USER: replies, so a reset
     * dialog opened before that shows them empty.
     */
    private String id,bind_user;

    private String pass;
    /**
     * Holds the most recently shown reset dialog; its two buttons dismiss it through this field.
     */
    private AlertDialog alertDialog;
    private CommonTool getComm;
    /**
     * Replaced by a new instance on every onResume; stateChangeReceiver posts to whichever
     * instance is current.
     */
    private MyHandler mHandler ;
    private boolean isEnterError1 = false,isEnterError2 = false,isEnterError3 = false;
    private ParmUtil getParam = new ParmUtil();
    private CheckBox cb_180center,cb_sort,cb_xmirror,cb_ymirror;
    /**
     * Set true in onResume and false in onStop and onDestroy; MyHandler ignores every message
     * while it is false.
     */
    private boolean isInpage = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden so the numeric fields do not grab input on entry; pan mode
        // keeps the focused field visible once it opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registration lets protectApp's finishAllActivity close this screen; onDestroy removes it
        // again with finishActivity.
        AppManager.getAppManager().addActivity(this);
        //验证App状态
        validateAppStatus();
        setContentView(R.layout.activity_parmset2);
        initParm();
        initView();
        // Registered for the whole create-to-destroy span, so broadcasts still arrive while
        // stopped and are filtered later by isInpage.
        registerBoradcastReceiver();
    }
    private void initParm(){
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);
        // The application context is used for every preference read and write on this screen.
        mContext = getApplicationContext();
    }
    @Override
    protected void onStop() {
        super.onStop();
        isInpage = false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new handler is made on every resume, but it is only handed to ReceiverDevicesThread
        // while one of the link flags is set.
        mHandler = new MyHandler(this);
        isInpage = true;
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            ReceiverDevicesThread.getInstance().setHandler(mHandler);
            getState();
        }
    }
    private void  getState(){
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            // Starts the DEVID, ID, GETUSER, USER exchange that handleMachineData continues.
            getComm.sendCmd("DEVID;");
        }
    }
    private void  initView(){
        //初始化控件
        layout_set_scale = (LinearLayout)findViewById(R.id.layout_set_scale);
        layout_reset_user = (LinearLayout)findViewById(R.id.layout_reset_user);
        bt_ok = (Button)findViewById(R.id.bt_ok);
        layout_back = (LinearLayout)findViewById(R.id.layout_back);
        ed_cs = (EditText) findViewById(R.id.ed_cs);
        ed_ag = (EditText) findViewById(R.id.ed_ag);

        cb_sort = findViewById(R.id.sort);
        cb_xmirror = findViewById(R.id.xmirror);
        cb_ymirror = findViewById(R.id.ymirror);
        cb_180center = findViewById(R.id.cb_cut_center);
        //事件监听
        layout_set_scale.setOnClickListener(this);
        layout_reset_user.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        cb_sort.setOnClickListener(this);
        cb_xmirror.setOnClickListener(this);
        cb_ymirror.setOnClickListener(this);
        cb_180center.setOnClickListener(this);
        //初始化参数
        if (getParam.getSharedPreferences(mContext, "agNum") == null){
            getParam.setAgNum(0.0);
            ed_ag.setText("");
        }else{
            getParam.setAgNum(Double.parseDouble(getParam.getSharedPreferences(mContext, "agNum")));
            ed_ag.setText(getParam.getSharedPreferences(mContext, "agNum"));
        }
        if (getParam.getSharedPreferences(mContext, "csNum") == null){
            getParam.setCsNum(0.0);
            ed_cs.setText("");
        }else{
            getParam.setCsNum(Double.parseDouble(getParam.getSharedPreferences(mContext, "csNum")));
            ed_cs.setText(getParam.getSharedPreferences(mContext, "csNum"));
        }
        // Each checkbox starts from the matching ParmUtil state; onClick keeps the two in step
        // afterwards.
        if (getParam.getSortOutState())
            cb_sort.setChecked(true);
        else
            cb_sort.setChecked(false);
        if (getParam.getXmirrorState())
            cb_xmirror.setChecked(true);
        else
            cb_xmirror.setChecked(false);
        if (getParam.getYmirrorState())
            cb_ymirror.setChecked(true);
        else
            cb_ymirror.setChecked(false);
        if (getParam.getCentertShowState())
            cb_180center.setChecked(true);
        else
            cb_180center.setChecked(false);
    }
    public boolean isDouble(String string){
        //包含正整数,只含2位的小数
        Pattern   pattern   =   Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$");
        return pattern.matcher(string).matches();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_set_scale:
                startActivity(new Intent(ParmSet2Activity.this,ScaleSetActivity.class));
                break;
            case R.id.layout_reset_user:
                showPasswordDialog(v);
                break;
            case R.id.bt_ok:
                // Both inputs are trimmed, so a field holding only spaces counts as empty.
                String str_ag = ed_ag.getText().toString().trim();
                String str_cs = ed_cs.getText().toString().trim();
                handleSetParm(str_ag,str_cs);
                break;
            case R.id.layout_back:
                finish();
                break;
            // By the time onClick runs, a CheckBox has already toggled itself. Each branch below
            // therefore sets the checked state from ParmUtil, so the box always shows the state
            // that was just stored.
            case R.id.cb_cut_center:
                // center_cut is written as "1" when the option turns off and "0" when it turns on.
                // This is the reverse of the sort, xmirror and ymirror keys, which write "1" for
                // on.
                if (getParam.getCentertShowState()){
                    getParam.setSharedPreferences(mContext,"center_cut","1");
                    cb_180center.setChecked(false);
                    getParam.setCentertShowState(false);
                }else{
                    cb_180center.setChecked(true);
                    getParam.setSharedPreferences(mContext,"center_cut","0");
                    getParam.setCentertShowState(true);
                }
                break;
            case R.id.sort:
                if (getParam.getSortOutState()){
                    getParam.setSharedPreferences(mContext,"sort","0");
                    cb_sort.setChecked(false);
                    getParam.setSortOutState(false);
                }else{
                    cb_sort.setChecked(true);
                    getParam.setSharedPreferences(mContext,"sort","1");
                    getParam.setSortOutState(true);
                }
                break;
            case R.id.xmirror:
                if (getParam.getXmirrorState()){
                    getParam.setSharedPreferences(mContext,"xmirror","0");
                    cb_xmirror.setChecked(false);
                    getParam.setXmirrorOutState(false);
                }else{
                    getParam.setSharedPreferences(mContext,"xmirror","1");
                    cb_xmirror.setChecked(true);
                    getParam.setXmirrorOutState(true);
                }
                break;
            case R.id.ymirror:
                if (getParam.getYmirrorState()){
                    getParam.setSharedPreferences(mContext,"ymirror","0");
                    cb_ymirror.setChecked(false);
                    getParam.setYmirrorOutState(false);
                }else{
                    getParam.setSharedPreferences(mContext,"ymirror","1");
                    cb_ymirror.setChecked(true);
                    getParam.setYmirrorOutState(true);
                }
                break;
        }
    }
    /**
     * The two values are handled independently, so an invalid first value shows a toast but the
     * second is still processed. An invalid value leaves the ParmUtil field, the stored preference
     * and the typed text unchanged. For example, "0.75" passes the pattern and parses to 0.75,
     * which is above 0.5, so agNum becomes 0.5, the field shows "0.5" and "0.5" is stored. "0.3"
     * is stored exactly as typed.
     */
    private void handleSetParm(String one,String two){
        if (one.length()>0){
            if (!isDouble(one)){
                isEnterError2 = true;
                getComm.showText(getString(R.string.tip_format_wrong));
            }else{
                isEnterError2 = false;
                getParam.setAgNum(Double.parseDouble(one));
                if (getParam.getAgNum() > 0.5){//大于最大值，以设置的最大值显示
                    getParam.setAgNum(0.5);
                    String str_ag = String.valueOf(getParam.getAgNum());
                    ed_ag.setText(str_ag);
                    getParam.setSharedPreferences(mContext,"agNum",str_ag);
                }else{
                    getParam.setSharedPreferences(mContext,"agNum",one);
                }
            }
        }else{
            getParam.setAgNum(0.0);
            ed_ag.setText("");
            getParam.setSharedPreferences(mContext,"agNum","0");
        }
        // Same rules for the second value: validate, cap at 0.5, or reset to "0" when empty.
        if (two.length()>0){
            if (!isDouble(two)){
                isEnterError3 = true;
                getComm.showText(getString(R.string.tip_format_wrong));
            }else{
                isEnterError3 = false;
                getParam.setCsNum(Double.parseDouble(two));
                if (getParam.getCsNum() > 0.5){//大于最大值，以设置的最大值显示
                    getParam.setCsNum(0.5);
                    String str_cs = String.valueOf(getParam.getCsNum());
                    ed_cs.setText(str_cs);
                    getParam.setSharedPreferences(mContext,"csNum",str_cs);
                }else
                    getParam.setSharedPreferences(mContext,"csNum",two);
            }
        }else{
            getParam.setCsNum(0.0);
            ed_cs.setText("");
            getParam.setSharedPreferences(mContext,"csNum","0");
        }
    }
    private void showPasswordDialog(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(ParmSet2Activity.this); //创建一个AlertDialog的构造器的对象
        // The dialog's views come from reset_user_dialog and are bound here on every call, so each
        // opening reflects the current id, bind_user and account.
        View convertView =  LayoutInflater.from(ParmSet2Activity.this).inflate(R.layout.reset_user_dialog, null);

        builder.setView(convertView);
        //初始化
        TextView tv_u = (TextView)convertView.findViewById(R.id.tv_login_user);
        TextView tv_bind_u = (TextView)convertView.findViewById(R.id.tv_bind_user);
        TextView tv_id = (TextView)convertView.findViewById(R.id.tv_id);
        final EditText ed_pass = (EditText)convertView.findViewById(R.id.ed_pass);
        Button bt_cancel = (Button)convertView.findViewById(R.id.bt_cancel);
        Button bt_ok = (Button)convertView.findViewById(R.id.bt_ok);
        //判断
        if (id != null){
            tv_id.setText("ID:"+id);
        }else{
            tv_id.setText("ID:");
        }
        if (bind_user != null){
            // The literal string "NULL" is treated like a missing bound user, and only the label
            // is shown.
            if (bind_user.equals("NULL")){
                tv_bind_u.setText(getString(R.string.bind_user));
            }else{
                tv_bind_u.setText(getString(R.string.bind_user)+bind_user);
            }
        }else{
            tv_bind_u.setText(getString(R.string.bind_user));
        }
        // An account of "0" is treated as no account, and tv_u keeps its layout text.
        if (!getParam.getUser().equals("0")){
            tv_u.setText(getString(R.string.account)+getParam.getUser());
        }
        //事件监听
        bt_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        bt_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes and the keyboard is hidden before the password is read. An
                // empty password is still sent, as "USERREID:;". With no link flag set, nothing is
                // sent. The answer arrives later in the NO and YES branches of handleMachineData.
                alertDialog.dismiss();
                hideInput();
                pass = ed_pass.getText().toString().trim();
                //发送重置用户和密码
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    getComm.sendCmd("USERREID:"+pass+";");
                }
            }
        });
        // show() builds and displays the dialog in one step; the result is kept so the buttons can
        // dismiss it.
        alertDialog = builder.show();
    }
    protected void hideInput(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window decor has not been created yet, and then there
        // is no keyboard window to hide.
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    @Override
    public boolean isBaseOnWidth() {
        // Returning false makes the autosize library adapt by screen height, using the 750 dp from
        // getSizeInDp as the design size.
        return false;
    }
    @Override
    public float getSizeInDp() {
        return 750;
    }
    /**
     * 设置竖屏
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The argument is ignored, so any call from any caller locks the screen to portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    /**
     * Static, holding the activity only through a WeakReference, so queued messages do not keep a
     * destroyed activity reachable. backData keeps only the last reply received.
     */
    private static class MyHandler extends Handler{
        private WeakReference<ParmSet2Activity> mWeakReference ;
        private String backData;

        public MyHandler(ParmSet2Activity mParmSet2Activity) {
            mWeakReference = new WeakReference<ParmSet2Activity>(mParmSet2Activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null){
                return;
            }
            ParmSet2Activity mActivity = mWeakReference.get();
            if (mActivity != null){
                // While the screen is stopped, the flag updates for codes 0 and 1 are skipped as
                // well as the toasts.
                if (!mActivity.isInpage)
                    return;
                // Codes 0 and 1 come from stateChangeReceiver; code 6 carries a device reply
                // String in obj.
                switch (msg.what){
                    case 0:// ble断开
                        ParmUtil.isConnectBle = false;
                        mActivity.getComm.showText(mActivity.getString(R.string.tip_ble_close));
                        break;
                    case 1:  // BLE仪器连接
                        ParmUtil.isConnectBle = true;
                        mActivity.getComm.showText(mActivity.getString(R.string.tip_ble_connected));
                        break;
                    case 6:// 收到ble返回仪器的数据
                        backData = (String) msg.obj;
                        Log.e("REC_DATA-->", "接收到数据:" + backData);
                        if (backData != null) {
                            mActivity.handleMachineData(backData);
                        }
                        break;

                }
            }
        }}
    /**
     * Each check below is an independent substring test, not an else-if chain, so one reply can
     * match more than one branch.
     */
    private void  handleMachineData(String backData){
        // Only an exact "BREAK;" reply clears the Wi-Fi flag.
        if (backData.equals("BREAK;")) {
            ParmUtil.isConnectWifi = false;
            getComm.showText(getString(R.string.tip_wifi_close));
        }
        if (backData.indexOf("ID:") != -1) {
            // Everything between the first ':' and the first ';' becomes the id, so "ID:A1B2;"
            // gives "A1B2". Without a ';' the rest of the string after the colon is kept. The GETUSER request
            // follows, so the bound user is fetched only after the id is known.
            if (backData.indexOf(";") != -1) {
                id = backData.substring(backData.indexOf(":") + 1, backData.indexOf(";"));
            } else {
                id = backData.substring(backData.indexOf(":") + 1);
            }
            getComm.sendCmd("GETUSER;");
        }
        // The value runs from the first ':' in the whole reply to the first ';', so "USER:abc;"
        // gives "abc". Without a ';' everything after the colon is kept.
        if (backData.indexOf("USER:") != -1) {

            int u = backData.indexOf(";");
            if (u != -1) {

                bind_user = backData.substring(backData.indexOf(":") + 1, backData.indexOf(";"));
            } else {

                bind_user = backData.substring(backData.indexOf(":") + 1, backData.length());
            }
        }
        //重置用户密码
        if (backData.indexOf("NO") != -1){
            getComm.showText(getString(R.string.show_state57));
        }
        if (backData.indexOf("YES") != -1){
            getComm.showText(getString(R.string.show_state58));
            //退回到登录页面
            finish();
            startActivity(new Intent(ParmSet2Activity.this, LoginActivity.class));
            finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity here, and the event is still passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Turns ACL connect and disconnect broadcasts, for any remote Bluetooth device, into codes 1
     * and 0. They then pass through MyHandler's isInpage check like device replies do.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver( ) {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Message msg = new Message();
                msg.what = 0;
                // mHandler is the instance created in the latest onResume.
                mHandler.sendMessage(msg);
            }else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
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
    /**
     * A status of -1, or a missing AppStatusManager instance, restarts through protectApp. A
     * status of 1 applies the saved language; any other value changes nothing.
     */
    private void  validateAppStatus(){
        //验证App状态
        if (AppStatusManager.getInstance() != null){
            int appStatus = AppStatusManager.getInstance().getAppStatus();
            if (appStatus == -1){
                protectApp();
            }else if(appStatus == 1){
                getParam.initLanguageState(this);
            }
        }else{
            protectApp();
        }
    }
    private void protectApp(){
        //如果  AppStatus 被回收  则重新创建 并重新初始化
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate. The field is assigned at construction,
        // so the null check always passes.
        isInpage = false;
        AppManager.getAppManager().finishActivity(this);
        if (stateChangeReceiver != null){
            unregisterReceiver(stateChangeReceiver);
        }
        if (mHandler != null){
            // Passing null clears every pending message and callback on the current handler, so
            // nothing queued reaches the destroyed screen.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
