/*
 * Runs the three-tab main screen and handles the device link and server traffic behind it. A
 * static MyHandler is rebuilt on every onResume and passed to the connection, request and
 * device-reader code, so it receives every result: connection events (0 to 5), device replies (6),
 * server replies (1001, 1008, 1010, 1011), error codes and timer ticks. handleMachineData turns
 * device replies into a query chain, sending GETVF;, GETPSC;, USERID:…; and GETHOMEDIST; one after
 * another as each answer arrives. When a data sync is pending, getAccountMenory recreates
 * zxData2.db, getAllClassData requests every category, and each reply is decrypted and parsed on
 * its own thread before going to DatabaseInsertManager. Shared state lives in ParmUtil statics and
 * in isInpage, which silences most handler messages while the activity is stopped.
 */
package com.ixderex.vivancut1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.ixderex.data.ResponseData;
import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.update.DownloadTask;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.DBOpenHelper;
import com.ixderex.util.DatabaseInsertManager;
import com.ixderex.util.EasyAES;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    private String TAG = "ClassifyActivity";

    private Context mContext;

    private LinearLayout mTabHome;
    private LinearLayout mTabSet;
    private LinearLayout mTabMe;
    private ImageButton mTabHomeImg;
    private ImageButton mTabSetImg;
    private ImageButton mTabMeImg;

    private Fragment tab1;
    private Fragment tab2;
    private Fragment tab3;

    /**
     * Set by the first Back press and cleared by message -1 two seconds later; a second press
     * while it is true exits the app.
     */
    private boolean isExit = false;

    private CommonTool getComm;
    /**
     * Server request helper; every call is given mHandler, and its replies are handled there by
     * message code.
     */
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private ServerReturnErrorUtil showError;
    private ParmUtil getParam = new ParmUtil();

    private MyHandler mHandler;

    /**
     * True from onResume until onStop or onDestroy; while false, MyHandler drops every message
     * except category data (1008), so late replies don't touch the UI.
     */
    private boolean isInpage = true;

    /**
     * Loading dialog shown during a reconnect; it is cancelled by any connection result (0 to 5)
     * or by message 9 from cancelDialogDelay three seconds later, whichever arrives first.
     */
    private Dialog proDialog;
    /**
     * Timer thread from cancelDialogDelay; interrupted and cleared by message 9 and by onDestroy.
     */
    private Thread setDelayTimeThread;

    private String appPathstr;
    private BluetoothAdapter bluetoothAdapter;
    private TextView show_top, show_state;

    /**
     * Category names requested during a sync; getAccountMenory clears it and refills it with
     * twelve entries each time a sync starts.
     */
    private ArrayList<String> catNameList = new ArrayList<String>();
    /**
     * Held by writeDataLocalDb for its whole insert transaction, so only one category's rows are
     * written at a time.
     */
    private ReentrantReadWriteLock dbDatabaseLock = new ReentrantReadWriteLock();
    private Thread updateNewDbDataThread;

    // 监听蓝牙断开广播
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACL disconnects are registered, but the action is still checked; a disconnect
            // becomes message 0, which MyHandler handles on the UI thread.
            if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            }
        }
    };

    /**
     * Order matters: window flags and requestWindowFeature must come before setContentView,
     * validateAppStatus may send the app back to the splash screen before any view work, and
     * initView must run before restImg and setSelect because both use the tab image buttons. The
     * intent extra "id" picks the first tab; without it the value is 0, the home tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);
        //validate app status
        validateAppStatus();
        setContentView(R.layout.activity_classify);
        initParm();
        initView();
        initEvent();
        int id = getIntent().getIntExtra("id", 0);
        restImg();
        setSelect(id);
        // Registered here and unregistered in onDestroy, so disconnects are caught for the whole
        // activity lifetime, not only while it is visible.
        registerBoradcastReceiver();
    }

    /**
     * A new MyHandler is built on every resume and must exist before checkConnState, getState and
     * getMachineForce, since each passes mHandler on to connection or request code.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mHandler = new MyHandler(ClassifyActivity.this);
        isInpage = true;
        checkConnState();
        getState();
        // Label rules, shared with initView: connected with a known device shows the device name
        // only in BLE mode; connected with no device means a Wi-Fi link; disconnected shows the
        // message for the selected mode.
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            // Points the device reader at the new handler so device replies arrive here as message
            // 6.
            ReceiverDevicesThread.getInstance().setHandler(mHandler);
            if (ParmUtil.device != null) {
                if (getParam.getBleState()) {
                    show_state.setText(getString(R.string.ble_stat_connect)
                            + ParmUtil.device.getName());
                }
            } else {
                show_state.setText(getString(R.string.wifi_stat_connect));
            }
            // Opens the device query chain that handleMachineData continues.
            getMachineForce();
        } else {
            if (getParam.getBleState()) {
                show_state.setText(getString(R.string.ble_stat_disconnect));
            } else {
                show_state.setText(getString(R.string.wifi_stat_disconnect));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Until the next onResume, MyHandler ignores everything but category data.
        isInpage = false;
    }

    /**
     * Sets up crash handling, the translucent status bar and the helper objects; runs before
     * initView, which reads getParam.
     */
    private void initParm() {
        appPathstr = getFilesDir().toString();
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        mContext = getApplicationContext();
        getComm = new CommonTool(this);
        getParam = new ParmUtil();
        showError = new ServerReturnErrorUtil(ClassifyActivity.this);
    }

    // 静态类不持有外部类的对象，所以你的Activity可以随意被回收
    private static class MyHandler extends Handler {
        // 定义弱引用实例
        private WeakReference<ClassifyActivity> mWeakReference;

        public MyHandler(ClassifyActivity mBaseActivity) {
            // 初始化弱引用对象指向ClassifyActivity
            mWeakReference =
                    new WeakReference<ClassifyActivity>(mBaseActivity);
        }

        /**
         * Holds the activity only weakly, so queued messages don't keep a destroyed activity
         * alive; a null referent ends handling at once.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            ClassifyActivity mBaseActivity =
                    mWeakReference.get();                 // 获取弱引用指向的 ClassifyActivity 实例
            if (mBaseActivity != null) {                    // 判断 Activity 引用未被释放
                // Category data is handled before the isInpage check so a sync keeps writing while
                // the activity is stopped; it is accepted only while a sync is running, and
                // msg.arg1 is turned into a category name by getCatName, which gives null outside
                // 0 to 11.
                if (mBaseActivity.getParam.getIsSynchronizeing() && msg.what == 1008) {// 获取到匹配的数据
                    String backData = (String) msg.obj;
                    if (backData != null) {
                        mBaseActivity.handleGetCalssDataBackData(backData, mBaseActivity.getCatName(msg.arg1));
                    }
                }
                // Every other message, including timer message 9 and exit reset -1, is dropped
                // while the activity is not in front.
                if (!mBaseActivity.isInpage) {
                    return;
                }
                switch (msg.what) {
                    // A BLE disconnect: the label changes only in BLE mode, and one automatic
                    // reconnect to the remembered device is made when isChangeReconnect is set,
                    // clearing it first so a further disconnect doesn't retry again.
                    case 0:     //接收 BLE 断开通知
                        if (mBaseActivity.proDialog != null && mBaseActivity.proDialog.isShowing()) {
                            mBaseActivity.proDialog.cancel();
                        }
                        ParmUtil.isConnectBle = false;
                        mBaseActivity.getComm.showText(mBaseActivity.getString(R.string.tip_ble_close));
                        if (mBaseActivity.getParam.getBleState()) {
                            mBaseActivity.show_state.setText(mBaseActivity.getString(R.string.ble_stat_disconnect));
                            if (ParmUtil.isChangeReconnect) {
                                ParmUtil.isChangeReconnect = false;
                                if (ParmUtil.device != null) {
                                    mBaseActivity.getComm.connectDevice(mBaseActivity.mHandler);
                                }
                            }
                        }
                        break;
                    // On connect the device reader is rebound to this handler and GETVF; starts
                    // the query chain.
                    case 1:     //接收 BLE 连接成功通知
                        if (mBaseActivity.proDialog != null && mBaseActivity.proDialog.isShowing()) {
                            mBaseActivity.proDialog.cancel();
                        }
                        ReceiverDevicesThread.getInstance().setHandler(mBaseActivity.mHandler);
                        ParmUtil.isConnectBle = true;
                        mBaseActivity.getComm.showText(mBaseActivity.getString(R.string.tip_ble_connected));
                        if (ParmUtil.device != null) {
                            mBaseActivity.show_state.setText(mBaseActivity.getString(R.string.ble_stat_connect)
                                    + ParmUtil.device.getName());
                        }
                        mBaseActivity.getComm.sendCmd("GETVF;");
                        break;
                    case 2:     //接收 BLE 连接失败
                        if (mBaseActivity.proDialog != null && mBaseActivity.proDialog.isShowing()) {
                            mBaseActivity.proDialog.cancel();
                        }
                        ParmUtil.isConnectBle = false;
                        mBaseActivity.getComm.showText(mBaseActivity.getString(R.string.tip_ble_connect_faile));
                        mBaseActivity.show_state.setText(mBaseActivity.getString(R.string.ble_stat_disconnect));
                        break;
                    // Wi-Fi disconnect, also raised by handleMachineData on a BREAK; reply; the
                    // label changes only when Wi-Fi is the selected mode.
                    case 3:     //接收 WIFI 断开通知
                        if (mBaseActivity.proDialog != null && mBaseActivity.proDialog.isShowing()) {
                            mBaseActivity.proDialog.cancel();
                        }
                        ParmUtil.isConnectWifi = false;
                        mBaseActivity.getComm.showText(mBaseActivity.getString(R.string.tip_wifi_close));
                        if (!mBaseActivity.getParam.getBleState()) {
                            mBaseActivity.show_state.setText(mBaseActivity.getString(R.string.wifi_stat_disconnect));
                        }

                        break;
                    // Wi-Fi connect mirrors BLE connect: flag set, label updated and GETVF; sent
                    // to start the query chain.
                    case 4:     //接收 WIFI 连接成功通知
                        if (mBaseActivity.proDialog != null && mBaseActivity.proDialog.isShowing()) {
                            mBaseActivity.proDialog.cancel();
                        }
                        ParmUtil.isConnectWifi = true;
                        mBaseActivity.getComm.showText(mBaseActivity.getString(R.string.tip_wifi_connected));
                        mBaseActivity.show_state.setText(mBaseActivity.getString(R.string.wifi_stat_connect));
                        mBaseActivity.getComm.sendCmd("GETVF;");
                        break;
                    case 5:     //接收 WIFI 连接失败
                        if (mBaseActivity.proDialog != null && mBaseActivity.proDialog.isShowing()) {
                            mBaseActivity.proDialog.cancel();
                        }
                        ParmUtil.isConnectWifi = false;
                        mBaseActivity.getComm.showText(mBaseActivity.getString(R.string.tip_wifi_connect_faile));
                        mBaseActivity.show_state.setText(mBaseActivity.getString(R.string.wifi_stat_disconnect));
                        break;
                    case 6:     //获取接收数据
                        String Receive_data = (String) msg.obj;
                        Log.e("REC_DATA-->", "接收到数据:" + Receive_data);
                        if (Receive_data != null) {
                            mBaseActivity.handleMachineData(Receive_data);
                        }
                        break;
                    // Server replies: 1001 is the balance (its handler then requests the total
                    // count, which returns as 1011), 1010 is the update check.
                    case 1001:
                        String backData = (String) msg.obj;
                        Log.i(mBaseActivity.TAG, "backData--->" + backData);
                        mBaseActivity.handleGetUsableData(backData);
                        break;
                    case 1010:
                        String upBackData = (String) msg.obj;
                        Log.i(mBaseActivity.TAG, "backData--->" + upBackData);
                        mBaseActivity.handleCheckUpdate(upBackData, mBaseActivity.mContext);
                        break;
                    case 1011:
                        String numbackData = (String) msg.obj;
                        Log.i(mBaseActivity.TAG, "backData--->" + numbackData);
                        mBaseActivity.handleGetAllNum(numbackData);
                        break;
                    // Request errors only show a message; no retry is made here.
                    case 1020:      //超时
                        mBaseActivity.getComm.showText(mBaseActivity.getString(R.string.response_timeout));
                        break;
                    case 1022:      //无网络连接
                        mBaseActivity.getComm.showText(mBaseActivity.getString(R.string.error_networt));
                        break;
                    case 1023:    //连接服务器失败
                        mBaseActivity.getComm.showText(mBaseActivity.getString(R.string.error_connt_server));
                        break;
                    // Three-second timeout from cancelDialogDelay; closes the loading dialog if no
                    // connection result has done so already.
                    case 9:
                        if (mBaseActivity.setDelayTimeThread != null) {
                            mBaseActivity.setDelayTimeThread.interrupt();
                            mBaseActivity.setDelayTimeThread = null;
                        }
                        if (mBaseActivity.proDialog != null && mBaseActivity.proDialog.isShowing()) {
                            mBaseActivity.proDialog.cancel();
                        }
                        break;
                    // Arrives two seconds after the first Back press and ends the window for a
                    // second press.
                    case -1:
                        mBaseActivity.isExit = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Both steps guard themselves with ParmUtil flags, so running this on every resume doesn't
     * repeat finished work.
     */
    private void getState() {
        checkApkUpdate();
        getAccountMenory();
    }

    private void getMachineForce() {
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            getComm.sendCmd("GETVF;");
        }
    }

    /**
     * When a sync is wanted and none is running, this marks a sync as running, rebuilds zxData2.db
     * and requests every category, then calls itself; with the running flag now set the first
     * branch no longer matches, so the call goes on to the balance request. Without a pending sync
     * the balance is requested until one succeeds. With no user the running flag stays set and
     * nothing is requested.
     */
    private void getAccountMenory() {
        if (getParam.getNeedSynchronizeData() && !getParam.getIsSynchronizeing()) {
            getParam.setIsSynchronizeing(true);
            if (getParam.getUser() != null) {
                // The helper's handle is closed and the file deleted so getAllClassData can use
                // plain CREATE TABLE statements, which would fail on tables that already exist.
                DBOpenHelper.getInstance2(ClassifyActivity.this).getWritableDatabase().close();
                String dbPathFile = getDatabasePath("zxData2.db").getPath();
                File deleteFile = new File(dbPathFile);
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
                DatabaseInsertManager.getNum = 0;
                catNameList.clear();
                // Twelve categories are added; the last one is the category writeDataLocalDb
                // treats as the end of a sync.
                catNameList.add("POS机");
                catNameList.add("音响");
                catNameList.add("耳机");
                catNameList.add("汽车");
                catNameList.add("相机");
                catNameList.add("其它");
                catNameList.add("游戏机");
                catNameList.add("电子烟");
                catNameList.add("手表");
                catNameList.add("电脑");
                catNameList.add("平板");
                catNameList.add("手机");
                Log.e("start==", "------getData----");
                getAllClassData(catNameList);
                getAccountMenory();
            }
        } else if (!ParmUtil.isGetAccoutSucc) {        //获取账号余额
            // The version state picks "1" or "2" as the request's mode argument; getAllClassData
            // makes the same choice.
            if (getParam.getUseVersionState()) {
                getNewOrder.getUserUsable(mHandler, getParam.getUser(), getParam.getToken(), "1");
            } else {
                getNewOrder.getUserUsable(mHandler, getParam.getUser(), getParam.getToken(), "2");
            }
        }
    }

    /**
     * Creates the brand and model tables in the fresh zxData2.db and closes it before any request
     * goes out, then sends one request per category; replies return as message 1008 in whatever
     * order the server answers. The cmf_model columns match, in order, the eleven values
     * writeDataLocalDb builds per model.
     */
    private void getAllClassData(ArrayList<String> catList) {
        SQLiteDatabase sqLiteDatabase = this.openOrCreateDatabase("zxData2.db", MODE_PRIVATE, null);
        // Keeps the file out of write-ahead mode, so committed data sits in the .db file itself
        // rather than a separate -wal file when it is later copied.
        sqLiteDatabase.disableWriteAheadLogging();
        String sql2 = "Create table cmf_brand (" +
                "id integer primary key autoincrement," +
                "catName varchar," +
                "brandChName varchar," +
                "brandEnName varchar" + ")";
        String sql1 = "Create table cmf_model (" +
                "id integer primary key autoincrement," +
                "catName varchar," +
                "brandChName varchar," +
                "brandEnName varchar," +
                "modelChName varchar," +
                "modelEnName varchar," +
                "modelTime varchar," +
                "sizeX varchar," +
                "sizeY varchar," +
                "sort varchar," +
                "grade varchar," +
                "actualSize varchar" + ")";
        sqLiteDatabase.execSQL(sql2);
        sqLiteDatabase.execSQL(sql1);
        sqLiteDatabase.close();
        for (int i = 0; i < catList.size(); i++) {
            if (getParam.getUseVersionState()) {
                getNewOrder.getClassData(mHandler, getParam.getUser(), getParam.getToken(), "1", catList.get(i));
            } else {
                getNewOrder.getClassData(mHandler, getParam.getUser(), getParam.getToken(), "2", catList.get(i));
            }
        }
    }

    /**
     * Sends the update check only while the check-update flag reads false, setting it first so
     * later resumes skip it; the reply arrives as 1010.
     */
    private void checkApkUpdate() {
        if (!getParam.getCheckUpdate()) {
            getParam.setCheckUpdate(true);
            getNewOrder.checkUpdateApp(mHandler, "http://updates.example/app/wook/VivanCut1.txt");
        }
    }

    private void initView() {
        show_top = (TextView) findViewById(R.id.show_top);

        show_state = (TextView) findViewById(R.id.show_state);
        mTabHome = (LinearLayout) findViewById(R.id.id_tab_home);
        mTabSet = (LinearLayout) findViewById(R.id.id_tab_set);
        mTabMe = (LinearLayout) findViewById(R.id.id_tab_me);

        mTabHomeImg = (ImageButton) findViewById(R.id.id_tab_home_img);
        mTabSetImg = (ImageButton) findViewById(R.id.id_tab_set_img);
        mTabMeImg = (ImageButton) findViewById(R.id.id_tab_me_img);
        // Same label rules as onResume, applied once when the screen is built.
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            if (ParmUtil.device != null) {
                if (getParam.getBleState()) {
                    show_state.setText(getString(R.string.ble_stat_connect)
                            + ParmUtil.device.getName());
                }
            } else {
                show_state.setText(getString(R.string.wifi_stat_connect));
            }
        } else {
            if (getParam.getBleState()) {
                show_state.setText(getString(R.string.ble_stat_disconnect));
            } else {
                show_state.setText(getString(R.string.wifi_stat_disconnect));
            }
        }

        // Clears the shared brand and model search text each time this screen is created.
        ParmUtil.searchBrandStr = "";
        ParmUtil.searchModelStr = "";
    }

    private void initEvent() {
        mTabHome.setOnClickListener(this);
        mTabSet.setOnClickListener(this);
        mTabMe.setOnClickListener(this);
    }

    /**
     * Fragments are created on first selection and afterwards only hidden and shown, so each keeps
     * its state across tab switches; every existing tab is hidden first so at most one is visible,
     * and an index outside 0 to 2 leaves all hidden.
     */
    @SuppressWarnings("ResourceType")
    private void setSelect(int j) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragment(transaction);
        switch (j) {
            case 0:
                if (tab1 == null) {
                    tab1 = new HomeFragment();
                    mTabHomeImg.setImageResource(R.mipmap.home_press);
                    transaction.add(R.id.id_content, tab1);
                } else {
                    transaction.show(tab1);
                }
                break;
            case 1:
                if (tab2 == null) {
                    tab2 = new ParmSetFragment();
                    mTabSetImg.setImageResource(R.mipmap.set_press);
                    transaction.add(R.id.id_content, tab2);
                } else {
                    transaction.show(tab2);
                }
                break;
            case 2:
                if (tab3 == null) {
                    tab3 = new MeFragment();
                    mTabMeImg.setImageResource(R.mipmap.me_press);
                    transaction.add(R.id.id_content, tab3);
                } else {
                    transaction.show(tab3);
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (tab1 != null) {
            transaction.hide(tab1);
        }
        if (tab2 != null) {
            transaction.hide(tab2);
        }
        if (tab3 != null) {
            transaction.hide(tab3);
        }

    }

    /**
     * restImg resets all three icons first, then the chosen tab's icon and title are set; the
     * title is set only here, not for the first selection made in onCreate.
     */
    @Override
    public void onClick(View v) {
        restImg();
        switch (v.getId()) {
            case R.id.id_tab_home:
                setSelect(0);
                mTabHomeImg.setImageResource(R.mipmap.home_press);
                show_top.setText(R.string.home);
                break;
            case R.id.id_tab_set:
                setSelect(1);
                mTabSetImg.setImageResource(R.mipmap.set_press);
                show_top.setText(R.string.setting);
                break;
            case R.id.id_tab_me:
                setSelect(2);
                mTabMeImg.setImageResource(R.mipmap.me_press);
                show_top.setText(R.string.my_account);
                break;
        }
    }

    private void restImg() {
        mTabHomeImg.setImageResource(R.mipmap.home_normal);
        mTabSetImg.setImageResource(R.mipmap.set_normal);
        mTabMeImg.setImageResource(R.mipmap.me_normal);
    }

    /**
     * Runs on each resume. BLE mode reconnects when disconnected, a reconnect was requested and a
     * saved address longer than two characters exists; Wi-Fi mode needs an IP longer than five
     * characters and isNeedReconnect. Each request flag is cleared before trying, so a failed
     * attempt isn't repeated on the next resume.
     */
    private void checkConnState() {
//if the machine conn state is  changed
        if (getParam.getBleState()) {
            if (!ParmUtil.isConnectBle && ParmUtil.isChangeReconnect && getParam.getDeviceAddress() != null && getParam.getDeviceAddress().length() > 2) {
                ParmUtil.isChangeReconnect = false;
                reconnectBLE(mContext);
            }
        } else {
            if (!ParmUtil.isConnectWifi) {
                if (getParam.getIP() != null && getParam.getIP().length() > 5 && ParmUtil.isNeedReconnect) {
                    // The timer starts first, so the dialog shown next is closed after three
                    // seconds even if no connection result ever arrives.
                    cancelDialogDelay();
                    ParmUtil.isNeedReconnect = false;
                    getComm.showText(getString(R.string.tip_connect_device) + "...");
                    proDialog = LoadingDialog.getLoadingDialog(ClassifyActivity.this, getString(R.string.tip_connect_device) + "...", false);
                    proDialog.show();
                    getComm.connectDevice(mHandler);
                }
            }
        }
    }

    /**
     * 重连蓝牙
     *
     * @param context
     */
    private void reconnectBLE(Context context) {
        // 获取蓝牙适配器
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // 若当前蓝牙是关闭的，则打开蓝牙
            if (!bluetoothAdapter.isEnabled()) {
                // When Bluetooth is off it is only switched on; no connection is tried in this
                // call, and the caller has already cleared isChangeReconnect.
                turnOnBluetooth();
            } else {
                if (getParam.getDeviceAddress() != null && getParam.getDeviceAddress().length() > 2) {
                    if (bluetoothAdapter != null) {
                        // A scan already in progress ends the attempt without connecting.
                        if (bluetoothAdapter.isDiscovering()) {
                            return;
                        }
                        bluetoothAdapter.startDiscovery();// 自动开启新的搜索
                    }
                    Set<BluetoothDevice> devices = bluetoothAdapter
                            .getBondedDevices();
                    // Only bonded devices are searched; a match needs both the saved address and
                    // the saved name, and the first match is stored in ParmUtil.device before
                    // connectDevice is called.
                    if (devices.size() > 0) {
                        for (Iterator<BluetoothDevice> iterator = devices
                                .iterator(); iterator.hasNext(); ) {
                            BluetoothDevice device = iterator.next();
                            String address = device.getAddress();
                            String strName = device.getName();
                            if (address.equals(getParam.getDeviceAddress()) && strName.equals(getParam.getDeviceName())) {
                                cancelDialogDelay();
                                ParmUtil.device = device;
                                proDialog = LoadingDialog.getLoadingDialog(ClassifyActivity.this, getString(R.string.tip_connect_device) + "...", false);
                                proDialog.show();
                                getComm.connectDevice(mHandler);
                                break;
                            }
                        }
                    }
                    // Discovery started above is stopped whether or not a device matched.
                    if (bluetoothAdapter != null) {
                        bluetoothAdapter.cancelDiscovery();// 关闭蓝牙搜索
                    }
                }
            }
        }
    }

    /**
     * Parses one device reply and sends the next command in the chain; commands are sent only
     * while a link is up. The tests are not exclusive, so every one is tried against the same
     * string.
     */
    private void handleMachineData(String backData) {
        if (backData.equals("BREAK;")) {
            Message message = new Message();
            message.what = 3;
            mHandler.sendMessage(message);
        }

        // Speed is the text between the first V and the first semicolon, force the text after the
        // first F without the last character; "V10;F80;" gives speed "10" and force "80".
        if (backData.indexOf("V") != -1 && backData.indexOf("F") != -1 && backData.indexOf(";") != -1) {
            String getSpeed = backData.substring(backData.indexOf("V") + 1, backData.indexOf(";"));
            String getForce = backData.substring(backData.indexOf("F") + 1, backData.length() - 1);
            ParmUtil.nowForce = getForce;
            ParmUtil.nowSpeed = getSpeed;
            if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                getComm.sendCmd("GETPSC;");
            }
        }

        // "PSC:1,25;" gives state "1" and value "25"; the value is stored only when the state is
        // "1". The user id is sent next unless the user is null or "0".
        if (backData.indexOf("PSC:") != -1 && backData.indexOf(",") != -1) {
            String reactionStat = backData.substring(backData.indexOf(":") + 1,
                    backData.indexOf(","));
            String PSC = backData.substring(backData.indexOf(",") + 1, backData.length() - 1);
            if (reactionStat.equals("1")) {
                ParmUtil.nowPsc = PSC;
                getParam.setReactionState(true);
            } else {
                getParam.setReactionState(false);
            }
            if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                if (getParam.getUser() != null && !getParam.getUser().equals("0")) {
                    getComm.sendCmd("USERID:" + getParam.getUser() + ";");
                }
            }
        }

        // The device answers the user id with NO or YES; both continue with GETHOMEDIST;, and NO
        // also shows a no-match warning.
        if (backData.equals("NO")) {
            ParmUtil.isNowMatchUser = false;
            getComm.showText(getString(R.string.tip_no_match_machine));
            if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                getComm.sendCmd("GETHOMEDIST;");
            }
        }
        if (backData.equals("YES")) {
            ParmUtil.isNowMatchUser = true;
            if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                getComm.sendCmd("GETHOMEDIST;");
            }
        }
        // "HOMEDIST:30;" stores a back distance of "30".
        if (backData.indexOf("HOMEDIST:") != -1
                && backData.indexOf(";") != -1) {
            String te_homedist = backData
                    .substring(backData.indexOf(":") + 1, backData.indexOf(";"));
            getParam.setBackDistance(te_homedist);
        }
    }

    /**
     * The thread sleeps three seconds and then posts message 9; an interrupt only cuts the sleep
     * short, and the message is still posted.
     */
    private void cancelDialogDelay() {
        setDelayTimeThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = mHandler.obtainMessage();
                msg.what = 9;
                mHandler.sendMessage(msg);
            }
        });
        setDelayTimeThread.start();
    }

    /**
     * Reads versionCode, versionName and two note fields; eFunUpdate is used when English is
     * selected, cFunUpdate otherwise, split on CRLF into ParmUtil.updateList.
     * CommonTool.isNeedUpdate decides from versionCode whether to offer the update; bad JSON or a
     * missing field is logged and nothing is shown.
     */
    private void handleCheckUpdate(String backData, Context mContext) {
        try {
            JSONObject jsonObj = new JSONObject(backData);
            int version = jsonObj.getInt("versionCode");
            String newVersion = jsonObj.getString("versionName");
            String cFunUpdate = jsonObj.getString("cFunUpdate");
            String eFunUpdate = jsonObj.getString("eFunUpdate");
            ParmUtil.updateList.clear();
            if (getParam.getEnglishState()) {
                String[] allList = eFunUpdate.split("\r\n");
                for (int i = 0; i < allList.length; i++) {
                    ParmUtil.updateList.add(allList[i]);
                }
            } else {
                String[] allList = cFunUpdate.split("\r\n");
                for (int i = 0; i < allList.length; i++) {
                    ParmUtil.updateList.add(allList[i]);
                }
            }
            if (getComm.isNeedUpdate(version, this)) {
                if (ParmUtil.updateList != null) {
                    // Each note line is followed by a blank line: "a\r\nb" becomes "a\n\nb\n\n".
                    String funcContent = "";
                    for (int j = 0; j < ParmUtil.updateList.size(); j++) {
                        funcContent += ParmUtil.updateList.get(j) + "\n";
                        funcContent += "\n";
                    }
                    ShowDialog(newVersion, funcContent, "http://updates.example/app/wook/VivanCut1.apk");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button starts a DownloadTask on the given address; the negative button only
     * closes the dialog.
     */
    private void ShowDialog(String newVersion, String funcContent,
                            final String upAppUrl) {
        new AlertDialog.Builder(ClassifyActivity.this).setTitle(getString(R.string.tip_version_update)
                + " V:" + newVersion)
                .setMessage(funcContent)
                .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DownloadTask downtask = new DownloadTask(
                                ClassifyActivity.this);
                        downtask.execute(upAppUrl);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).show();

    }

    /**
     * First press shows a hint and schedules message -1 in 2000 ms to clear isExit; a second press
     * before then calls AppExit.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            getComm.showText(getString(R.string.tip_exit_app));
            mHandler.sendEmptyMessageDelayed(-1, 2000);
        } else {
            AppManager.getAppManager().AppExit(mContext);
        }
    }

    /**
     * super.onKeyDown isn't called for Back, so the default finish doesn't run; exit() decides
     * instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 打开蓝牙
     *
     * @return
     */
    public static boolean turnOnBluetooth() {
        // Returns false when there is no Bluetooth adapter; otherwise whatever enable() returns,
        // which only starts switching it on.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.enable();
        }
        return false;
    }

    private void registerBoradcastReceiver() {
        IntentFilter stateChangeFilter = new IntentFilter();
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//bluetooth is disconnected
        registerReceiver(stateChangeReceiver, stateChangeFilter);
    }

    /**
     * AutoSize scales layouts against a 750 dp design height, since isBaseOnWidth returns false.
     */
    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Any requested orientation is replaced with portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
    }

    /**
     * Code 100 stores the balance from "money" and marks it fetched so later resumes stop asking;
     * 107 clears that mark; other codes change nothing. The total-count request is sent in every
     * case, even for a null or unparsable reply.
     */
    private void handleGetUsableData(String backData) {
        if (backData != null) {
            try {
                JSONObject jsonObj = new JSONObject(backData);
                int code = jsonObj.getInt("code");
                switch (code) {
                    case 100:

                        String because = jsonObj.getString("money");
                        getParam.setUsable(because);
                        ParmUtil.isGetAccoutSucc = true;
                        break;

                    case 107:
                        ParmUtil.isGetAccoutSucc = false;
                        break;

                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        getNewOrder.getAllNum(mHandler, "http://updates.example/app/teneth/num.txt");
    }

    /**
     * A null or unparsable reply leaves the stored total unchanged.
     */
    private void handleGetAllNum(String backData) {
        if (backData != null) {
            try {
                JSONObject jsonObj = new JSONObject(backData);
                String getnum = jsonObj.getString("getNum");
                getParam.setAllNum(getnum);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each reply gets its own thread so decryption, Gson parsing and inserts stay off the UI
     * thread; only the error display returns to it through runOnUiThread. Code 100 hands the brand
     * list, the per-brand model map and the category name to DatabaseInsertManager; any exception
     * is logged and that reply is dropped.
     */
    private void handleGetCalssDataBackData(String backData, String catName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String decryptData = EasyAES.dencryptStringNew(backData);
                    ResponseData responseData = new Gson().fromJson(decryptData, ResponseData.class);
                    if (responseData.getCode() == 100) {
                        List<List<String>> brandList = responseData.getBrandList();
                        Map<String, List<List<String>>> responseData1 = responseData.getData();
                        DatabaseInsertManager.getInstance().insertData(ClassifyActivity.this, brandList, responseData1, catName);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError.showError(responseData.getErrorCode());
                            }
                        });
                    }
                } catch (com.alibaba.fastjson.JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Flattens one category's reply into rows and inserts them in one transaction while holding
     * the write lock. allData is keyed by each brand's first entry, so a brand with no key in the
     * map still gets a brand row but no model rows.
     */
    private void writeDataLocalDb(List<List<String>> brandList, Map<String, List<List<String>>> allData, String catName) {
        dbDatabaseLock.writeLock().lock();
        List<List<String>> allModel = new ArrayList<List<String>>();
        allModel.clear();

        for (List<String> item : brandList) {
            //写入Model
            List<List<String>> modelItem = allData.get(item.get(0));
            if (modelItem != null) {
                for (List<String> modelItems : modelItem) {
                    List<String> oneModel = new ArrayList<String>();
                    oneModel.clear();
                    // Row order matches the cmf_model columns: brand ["A","a"] with model
                    // ["X.plt","x.plt","t","10","20","1","g","s"] becomes
                    // [catName,"A","a","X","x","t","10","20","1","g","s"]; each model list needs
                    // at least eight entries.
                    oneModel.add(catName);
                    oneModel.add(item.get(0));
                    oneModel.add(item.get(1));
                    oneModel.add(modelItems.get(0).replace(".plt", ""));
                    oneModel.add(modelItems.get(1).replace(".plt", ""));
                    oneModel.add(modelItems.get(2));
                    oneModel.add(modelItems.get(3));
                    oneModel.add(modelItems.get(4));
                    oneModel.add(modelItems.get(5));
                    oneModel.add(modelItems.get(6));
                    oneModel.add(modelItems.get(7));
                    allModel.add(oneModel);
                }
            }


        }

        DBOpenHelper.getInstance2(mContext).getWritableDatabase().disableWriteAheadLogging();
        DBOpenHelper.getInstance2(mContext).getWritableDatabase().beginTransaction();
        try {
            SQLiteStatement stat;
            stat =
                    DBOpenHelper.getInstance2(mContext).getWritableDatabase().compileStatement("insert into cmf_brand(catName,brandChName,brandEnName) values(?,?,?)");
            for (
                    List<String> brand : brandList) {
                String brandChName = "";
                String brandEnName = "";
                // A brand row that fails to bind or insert is skipped without a log, and the rest
                // of the batch still commits.
                try {
                    brandChName = brand.get(0);
                    brandEnName = brand.get(1);
                    stat.bindString(1, catName);
                    stat.bindString(2, brandChName);
                    stat.bindString(3, brandEnName);
                    stat.executeInsert();
                } catch (Exception e) {
                }
            }
            stat =
                    DBOpenHelper.getInstance2(mContext).getWritableDatabase().compileStatement("insert into cmf_model(catName,brandChName,brandEnName,"
                            + "modelChName,modelEnName,modelTime,sizeX,sizeY,sort,grade,actualSize) values(?,?,?,?,?,?,?,?,?,?,?)");
            for (
                    List<String> model : allModel) {
                // A model row that fails is logged and skipped; it doesn't roll back the others.
                try {
                    String brandChName = "";
                    String brandEnName = "";
                    String modelChName = "";
                    String modelEnName = "";
                    String modelTime = "";
                    String sizeX = "";
                    String sizeY = "";
                    String sort = "";
                    String grade = "";
                    String actualSize = "";
                    stat.bindString(1, model.get(0));
                    brandChName = model.get(1);
                    stat.bindString(2, brandChName);
                    brandEnName = model.get(2);
                    stat.bindString(3, brandEnName);
                    modelChName = model.get(3);
                    stat.bindString(4, modelChName);
                    modelEnName = model.get(4);
                    stat.bindString(5, modelEnName);
                    modelTime = model.get(5);
                    stat.bindString(6, modelTime);
                    sizeX = model.get(6);
                    stat.bindString(7, sizeX);
                    sizeY = model.get(7);
                    stat.bindString(8, sizeY);
                    sort = model.get(8);
                    stat.bindString(9, sort);
                    grade = model.get(9);
                    stat.bindString(10, grade);
                    actualSize = model.get(10);
                    stat.bindString(11, actualSize);
                    stat.executeInsert();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Marking success commits every row that did insert.
            DBOpenHelper.getInstance2(this)
                    .getWritableDatabase().setTransactionSuccessful();
        } finally {
            DBOpenHelper.getInstance2(this)
                    .getWritableDatabase().endTransaction();
            // The lock is released even when the transaction fails.
            dbDatabaseLock.writeLock().unlock();
            // Sync completion is keyed on this one category, the last one added to catNameList:
            // zxData2.db is copied over zxData1.db, copyFile deletes the source, and both sync
            // flags are cleared so the next resume goes on to the balance request.
            if (catName.equals("手机")) {
                String dbPathFile = getDatabasePath("zxData1.db").getPath();
                String dbPathFileReal = getDatabasePath("zxData2.db").getPath();
                copyFile(dbPathFileReal, dbPathFile);
                Log.e("成功", "复制完毕");
                getParam.setIsSynchronizeing(false);
                getParam.setNeedSynchronizeData(false);
            }
        }
    }

    /**
     * 复制单个文件，复制完成后删除原文件
     *
     * @param oldPath$Name String 原文件路径+文件名 如：data/user/0/com.test/files/abc.txt
     * @param newPath$Name String 复制后路径+文件名 如：data/user/0/com.test/cache/abc.txt
     */
    private void copyFile(String oldPath$Name, String newPath$Name) {
        // The destination is deleted before the source is checked, so a missing or unreadable
        // source leaves no file at the destination. Copying runs in 1 KB chunks; on any I/O error
        // the error is logged and the source is kept.
        try {
            File delataFile = new File(newPath$Name);
            if (delataFile.exists()) {
                delataFile.delete();
            }
            File oldFile = new File(oldPath$Name);
            if (!oldFile.exists()) {
                Log.e("copyFile", "copyFile:  oldFile not exist.");
                return;
            } else if (!oldFile.isFile()) {
                Log.e("copyFile", "copyFile:  oldFile not file.");
                return;
            } else if (!oldFile.canRead()) {
                Log.e("copyFile", "copyFile:  oldFile cannot read.");
                return;
            }

            FileInputStream fileInputStream = new FileInputStream(oldPath$Name);
            FileOutputStream fileOutputStream = new FileOutputStream(newPath$Name);
            byte[] buffer = new byte[1024];
            int byteRead;
            while (-1 != (byteRead = fileInputStream.read(buffer))) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            oldFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status -1, or no AppStatusManager instance, restarts from SplashActivity; status 1 loads the
     * language setting; any other status does nothing.
     */
    private void validateAppStatus() {
        if (null != AppStatusManager.getInstance()) {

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
     * Finishes every tracked activity, this one included, and opens the splash screen.
     */
    private void protectApp() {
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    /**
     * Tears down what onCreate and the timer started: the dialog, the timer thread, the receiver
     * and any queued handler messages, so pending -1 or 9 messages don't run after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInpage = false;
        AppManager.getAppManager().finishActivity(this);
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
            proDialog = null;
        }
        if (setDelayTimeThread != null) {
            setDelayTimeThread.interrupt();
            setDelayTimeThread = null;
        }
        if (stateChangeReceiver != null) {
            unregisterReceiver(stateChangeReceiver);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Maps msg.arg1 of a category reply to its name; the order differs from catNameList, index 0
     * is the category that ends a sync, and values outside 0 to 11 give null.
     */
    private String getCatName(int which) {
        String catName = null;
        switch (which) {
            case 0:
                catName = "手机";
                break;
            case 1:
                catName = "平板";
                break;
            case 2:
                catName = "手表";
                break;
            case 3:
                catName = "电子烟";
                break;
            case 4:
                catName = "电脑";
                break;
            case 5:
                catName = "游戏机";
                break;
            case 6:
                catName = "POS机";
                break;
            case 7:
                catName = "音响";
                break;
            case 8:
                catName = "耳机";
                break;
            case 9:
                catName = "汽车";
                break;
            case 10:
                catName = "相机";
                break;
            case 11:
                catName = "其它";
                break;
        }
        return catName;
    }

}
