/*
 * Screen for calibrating the X and Y scale compensation of a connected machine, talking to it
 * through text commands sent by CommonTool. onResume points ReceiverDevicesThread at a fresh
 * MyHandler and sends GETVER. Each reply reaches handleMachineData, which chains VER to GETSXY,
 * then SXY to GETMODEL, filling the version fields, the base factors and the current compensation.
 * The buttons either compute a new compensation with getScaleComp and send SETSXY, or send the raw
 * lengths with CALSXY. The test button builds PLT data with PLTFileHandle, writes it to file1 and
 * posts message 10 so that the handler sends the file.
 */
package com.ixderex.vivancut1;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.PLTFileHandle;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Handles its own clicks and supplies the AndroidAutoSize design size through CustomAdapt.
 */
public class ScaleSetActivity extends AppCompatActivity implements
        View.OnClickListener, CustomAdapt {

    private Context mContext;
    private String appPathstr;
    private LinearLayout layout_back;
    private Button bt_new_set,bt_test150,bt_x_clear,bt_y_clear;

    private EditText ed_x_theory, ed_x_origin, ed_y_theory, ed_y_origin;
    private EditText ed_sx_origin, ed_sy_origin, ed_sx_new, ed_sy_new;
    private Button bt_set_x_scale, bt_set_y_scale;
    /**
     * Last known compensation per axis, in thousandths added to the base factor. Every SETSXY
     * carries both axes, so changing one axis resends the other from here. The SXY reply and the
     * set and clear buttons update these.
     */
    private int xOringNum = 0, yOringNum = 0;
    private CommonTool getComm;
    private Dialog proDialog;
    private ServerReturnErrorUtil showError;

    /**
     * Base factors used by getScaleComp. handleMachineData resets them from the third version
     * component, and these start values match the ones it picks for "0".
     */
    private double X_PLT_1_base = 7.13590802;
    private double Y_PLT_1_base = 6.2741132;


    private String pltData;
    private ParmUtil getParam = new ParmUtil();
    private PLTFileHandle getPlt = new PLTFileHandle();

    /**
     * Third dot-separated part of the version reply; it keeps its previous value when the reply
     * has fewer than three parts.
     */
    private String nowMachineThirdVesion = "0";
    /**
     * Set to "V9" or "MC" from a MODEL reply.
     */
    private String nowMachineModel = "MC";

    /**
     * Rebuilt on every onResume. The Bluetooth receiver and sendTestData post to it.
     */
    private MyHandler mHandler;
    /**
     * Cleared in onStop and onDestroy; MyHandler drops every message while it is false.
     */
    private boolean isInpage = true;

    /**
     * Major and minor version from the VER reply. Both stay 0 until a reply is parsed, so
     * recalibration reports unsupported before then.
     */
    private int nowMachineSecVesion = 0;
    private int nowMachineFstVesion = 0;

    @Override
    public float getSizeInDp() {
        // Design size is 750 dp measured along the height, since isBaseOnWidth returns false.
        return 750f;
    }
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        AppManager.getAppManager().addActivity(this);//将activity加入activity栈中
        //验证app的身份
        validateAppStatus();
        //渲染布局
        setContentView(R.layout.activity_set_scale);
        initParm();
        initView();
        registerBoradcastReceiver();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new handler is created and registered on each resume, so device replies always go to
        // the current instance. Nothing is queried while disconnected.
        mHandler = new MyHandler(ScaleSetActivity.this);
        isInpage = true;
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            ReceiverDevicesThread.getInstance().setHandler(mHandler);
            getState();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInpage = false;
    }

    private void initParm() {
        // Internal files directory; sendTestData and handler case 10 both build the file1 path
        // from it.
        appPathstr = getFilesDir().toString();
        CrashHandler catchHandler = CrashHandler.getInstance();
        catchHandler.init(getApplicationContext(), ScaleSetActivity.this);
        StatusBarUtil.setRootViewFitsSystemWindows(ScaleSetActivity.this, true);
        StatusBarUtil.setTranslucentStatus(ScaleSetActivity.this);
        showError = new ServerReturnErrorUtil(ScaleSetActivity.this);
        getComm = new CommonTool(ScaleSetActivity.this);
        mContext = getApplicationContext();
    }


    private void initView() {
        ed_x_theory = findViewById(R.id.ed_x_theory);
        ed_x_origin = findViewById(R.id.ed_x_origin);
        ed_sx_origin = findViewById(R.id.ed_sx_origin);
        ed_sx_new = findViewById(R.id.ed_sx_new);
        ed_y_theory = findViewById(R.id.ed_y_theory);
        ed_y_origin = findViewById(R.id.ed_y_origin);
        ed_sy_origin = findViewById(R.id.ed_sy_origin);
        ed_sy_new = findViewById(R.id.ed_sy_new);
        bt_new_set = findViewById(R.id.bt_new_set);
        bt_test150 = findViewById(R.id.bt_test150);

        layout_back=findViewById(R.id.layout_back);

        bt_x_clear=findViewById(R.id.bt_x_clear);
        bt_set_x_scale = findViewById(R.id.bt_set_x_scale);
        bt_y_clear=findViewById(R.id.bt_y_clear);
        bt_set_y_scale = findViewById(R.id.bt_set_y_scale);
        bt_new_set.setOnClickListener(this);
        bt_test150.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        bt_x_clear.setOnClickListener(this);
        bt_set_x_scale.setOnClickListener(this);
        bt_y_clear.setOnClickListener(this);
        bt_set_y_scale.setOnClickListener(this);
    }

    /**
     * 发一条获取数据指令，向机器索取
     */
    private void getState() {
        // Any dialog still showing is dismissed first so loading dialogs do not stack. The new one
        // is cancelled in handleMachineData once the SXY reply arrives, which ends the GETVER,
        // GETSXY, GETMODEL chain.
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }
            proDialog = LoadingDialog.getLoadingDialog(ScaleSetActivity.this,
                    getString(R.string.tip_resource_loading), true);
            proDialog.show();
            getComm.sendCmd("GETVER;");
        }
    }

    /**
     * 点击事件监听回调
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Without a connection this button does nothing, unlike the test button, which opens
            // the connect dialog.
            case R.id.bt_new_set://重新校准
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    //判断版本
                    if (nowMachineFstVesion == 6 || nowMachineFstVesion == 7 ||
                            nowMachineFstVesion == 8 || nowMachineFstVesion == 9) {
                        if (nowMachineSecVesion > 14) {
                            String scaleOX = ed_x_origin.getText().toString().trim();
                            String scaleTX = ed_x_theory.getText().toString().trim();
                            String scaleOY = ed_y_origin.getText().toString().trim();
                            String scaleTY = ed_y_theory.getText().toString().trim();
                            if (scaleOX.isEmpty() || scaleTX.isEmpty() || scaleOY.isEmpty() ||
                                    scaleTY.isEmpty()) {
                                getComm.showText(getString(R.string.tip_input_empty));
                            } else {
                                // Argument order is theory X, theory Y, measured X, measured Y.
                                // The trimmed text is sent unchecked, so only emptiness is tested
                                // here.
                                getComm.sendCmd("CALSXY:" + scaleTX + "," + scaleTY + "," +
                                        scaleOX + "," + scaleOY + ";");
                                // The success message is shown as soon as the command is sent, not
                                // in response to a reply.
                                if (getParam.getEnglishState()) {
                                    getComm.showText("Set success");
                                } else {
                                    getComm.showText("设置成功");
                                }

                                // After 100 ms, GETSXY asks for the resulting compensation. The
                                // SXY reply then refreshes the origin fields and the stored values
                                // through handleMachineData.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        getComm.sendCmd("GETSXY;");
                                    }
                                }, 100);//延时去获取返回值
                            }
                        } else {
                            if (getParam.getEnglishState()) {
                                getComm.showText("This version does not support！");
                            } else {
                                getComm.showText("该版本不支持！");
                            }
                        }
                    } else {
                        if (getParam.getEnglishState()) {
                            getComm.showText("This version does not support！");
                        } else {
                            getComm.showText("该版本不支持！");
                        }
                    }
                }
                break;
            case R.id.bt_test150://打印测试图
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    sendTestData();
                } else {
                    getComm.showConnDeviceDialog(getParam.getBleState());
                }
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.bt_x_clear:
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    // Resets the X fields and sends 0 for X together with the stored Y value, so Y
                    // on the machine is left as it was.
                    ed_x_theory.setText("0.00");
                    ed_x_origin.setText("0.00");
                    ed_sx_origin.setText("0");
                    ed_sx_new.setText("0");
                    xOringNum = 0;
                    getComm.sendCmd("SETSXY:0," + String.valueOf(yOringNum) + ";");
                }
                break;
            case R.id.bt_y_clear:
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    ed_y_theory.setText("0.00");
                    ed_y_origin.setText("0.00");
                    ed_sy_origin.setText("0");
                    ed_sy_new.setText("0");
                    yOringNum = 0;
                    getComm.sendCmd("SETSXY:" + String.valueOf(xOringNum) + ",0;");
                }
                break;
            case R.id.bt_set_x_scale:
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    // On bad input getScaleComp returns xOringNum, so the unchanged value is shown
                    // and resent.
                    int xCompL = getScaleComp(true);
                    ed_sx_new.setText(String.valueOf(xCompL));
                    xOringNum = xCompL;
                    getComm.sendCmd("SETSXY:" + String.valueOf(xCompL) + "," + String.valueOf
                            (yOringNum) + ";");
                }
                break;
            case R.id.bt_set_y_scale:
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    // Mirrors the X case; the stored X value rides along so that only Y changes.
                    int yCompL = getScaleComp(false);
                    ed_sy_new.setText(String.valueOf(yCompL));
                    yOringNum = yCompL;
                    getComm.sendCmd("SETSXY:" + String.valueOf(xOringNum) + "," + String.valueOf
                            (yCompL) + ";");
                }
                break;
        }
    }


    /**
     * 发一张测试数据
     */
    private void sendTestData() {
        // Loads a fixed HPGL pen-up and pen-down path as the test pattern.
        getPlt.ReadFiletoPoint("IN IN PU2,6000 PD3180,6000 PD3194,5994 PD3200," +
                "5980 PD3200,20 PD3194,6 PD3180,0 PD20,0 PD6,6 PD0,20 PD0,5980 PD6,5994 PD20," +
                "6000 PD174,6015");
        // Finds the extents, then shifts the points so the minimum corner sits at the origin
        // before mirroring.
        getPlt.GetPointMinMax();//取值
        getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);//去0归位
        // The X and Y mirror settings are applied independently, so both may be applied.
        if (getParam.getXmirrorState()) {
            getPlt.DataMirror(0, 1);
        }
        if (getParam.getYmirrorState()) {
            getPlt.DataMirror(1, 0);
        }
        // Feeds the normalised, mirrored output back in, so the centring or fixed offset below
        // works on the transformed points.
        getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());//中转
        //中间数据进行偏移
        long Mx = PLTFileHandle.MaxXLenght;
        long My = PLTFileHandle.MaxYLenght;
        if (getParam.getCentertShowState()) {
            //解锁情况
            getPlt.OffsetCenter(Mx, My, ParmUtil.sizePosition, 1);
        } else {
            //没解锁，数据整体偏移3毫米
            getPlt.Offset3mm();
        }
        //编译成plt数据
        pltData = getPlt.OutputNowPLTData(false);
        // Replaces any earlier file1 in internal storage. Handler case 10 rebuilds this same path
        // to send it.
        String filePath = appPathstr + "/" + "file1";
        File mFile = new File(filePath);
        if (mFile.exists()) {
            mFile.delete();
        }
        try {

            FileOutputStream outStream = new FileOutputStream(mFile);
            // Uses the platform default charset.
            byte[] buffer = pltData.getBytes();
            outStream.write(buffer);
            outStream.close();
            // Message 10 is posted only after a successful write. On an IO failure the stack trace
            // is printed and nothing is sent. Because the send goes through the handler, it is
            // dropped if the page is no longer shown.
            Message message = new Message();
            message.what = 10;
            mHandler.sendMessage(message);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * 补偿
     *
     * @param isX
     * @return
     */
    private int getScaleComp(boolean isX) {
        // Returns 0 when either length is zero, and the caller still sends that 0 to the machine
        // as the new compensation; when parsing fails it returns the stored compensation.
        int xComp = 0;
        // The result variable serves both axes despite its name.
        if (isX) {
            String X1L = ed_x_theory.getText().toString().trim();
            String X2L = ed_x_origin.getText().toString().trim();
            String X1C = ed_sx_origin.getText().toString().trim();
            try {
                float x1L = Float.parseFloat(X1L);
                float x2L = Float.parseFloat(X2L);
                int x1C = Integer.parseInt(X1C);
                if ((x2L != 0) && (x1L != 0)) {
                    // Rescales the measured length back to theory at the current compensation.
                    // Example: theory 100, measured 99, current comp 0 gives corL =
                    // 100*7.13590802/99 ≈ 7.20798790; the new comp is
                    // (7.20798790-7.13590802)*1000 ≈ 72.08, rounded to 72.
                    double corL = x1L * (X_PLT_1_base + x1C / 1000.0) / x2L;
                    // Rounds to nearest for both signs, so a negative result (measured longer
                    // than theory) of -3.7 becomes -4.
                    xComp = (int) Math.round(((corL - X_PLT_1_base)) * 1000);
                }
            } catch (NumberFormatException e) {
                // A parse failure in any of the three fields shows the format tip and falls back
                // to the stored compensation for that axis.
                getComm.showText(getString(R.string.tip_format_wrong));
                xComp = xOringNum;
            }
        } else {
            String Y1L = ed_y_theory.getText().toString().trim();
            String Y2L = ed_y_origin.getText().toString().trim();
            String Y1C = ed_sy_origin.getText().toString().trim();
            try {
                float y1L = Float.parseFloat(Y1L);
                float y2L = Float.parseFloat(Y2L);
                int y1C = Integer.parseInt(Y1C);
                if ((y2L != 0) && (y1L != 0)) {
                    // Same formula on the Y base, which becomes 18.6905865 when the third version
                    // part is "2" or "6". The current compensation is folded in, so a correct
                    // measurement keeps it. For example, theory 200, measured 200 and comp 50 give
                    // corL 6.3241132 and a result of 50. With theory 100, measured 101 and comp 0,
                    // the result is about -62.12, rounded to -62.
                    double corL = y1L * (Y_PLT_1_base + y1C / 1000.0) / y2L;
                    xComp = (int) Math.round(((corL - Y_PLT_1_base)) * 1000);
                }
            } catch (NumberFormatException e) {
                getComm.showText(getString(R.string.tip_format_wrong));
                xComp = yOringNum;
            }
        }
        return xComp;
    }


    //处理物理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听用户的返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always finishes this screen and consumes the key.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }


    /**
     * Listens for Bluetooth ACL connect and disconnect broadcasts. The receiver is registered in
     * onCreate and unregistered in onDestroy.
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        //断开连接
        myIntentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        //连接
        myIntentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        // 注册广播
        registerReceiver(stateChangeReceiver, myIntentFilter);
    }

    /**
     * Turns broadcasts into handler messages 0 and 1, so the state change and its toast are
     * handled in MyHandler.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                //蓝牙断开连接
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            } else if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                //蓝牙连接成功
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }

        }
    };

    /**
     * 限制横竖屏
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores the requested value and always forces portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 处理机台返回值
     *
     * @param data
     */
    private void handleMachineData(String data) {
        // Each marker is checked on its own, so one reply string can trigger several branches.
        // Only an exact "BREAK;" marks Wi-Fi as disconnected.
        if (data.equals("BREAK;")) {
            ParmUtil.isConnectWifi = false;
            getComm.showText(getString(R.string.tip_wifi_close));
        }
        //判断连接的是哪种机台
        if (data.indexOf("MODEL:") != -1) {
            //判断是否为V9/A9/M880机型
            if (data.indexOf("V9") != -1 || data.indexOf("A9") != -1 ||
                    data.indexOf("M880") != -1) {
                nowMachineModel = "V9";
            } else {
                nowMachineModel = "MC";
            }
        }

        // Takes the text between the first ':' and the first ',' as X, and between that ',' and
        // the first ';' as Y. For example, "SXY:72,-15;" gives "72" and "-15". The raw text is
        // shown even when parsing fails. If only Y fails, X is still updated and Y keeps its old
        // value.
        if (data.indexOf("SXY:") != -1) {
            if (data.indexOf(",") != -1) {
                if (data.indexOf(";") != -1) {
                    String xOrigin = data.substring(data.indexOf(":") + 1, data.indexOf(","));
                    String yOrigin = data.substring(data.indexOf(",") + 1, data.indexOf(";"));
                    ed_sx_origin.setText(xOrigin);
                    ed_sy_origin.setText(yOrigin);
                    try {
                        xOringNum = Integer.parseInt(xOrigin);
                        yOringNum = Integer.parseInt(yOrigin);
                    } catch (NumberFormatException e) {
                        getComm.showText(getString(R.string.tip_format_wrong));
                    }
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.cancel();
                    }
                    //发起另一个指令，查询机型
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            getComm.sendCmd("GETMODEL;");
                        }
                    }, 50);//延时去获取返回值
                }
            }
        }

        if (data.indexOf("VER:") != -1) {
            //提取版本号，判断版本
            try {
                // For example, "VER:7.15.2;" gives major "7" and minor "15.2;", which is cut at
                // the next '.' to "15". Any exception, such as a missing '.' or non-digits, sets
                // the minor to 46 and the major to 0, and a major of 0 fails the 6 to 9 check in
                // onClick.
                String firstVersion = data.substring(data.indexOf(":") + 1, data.indexOf("."));
                String lastVersion = data.substring(data.indexOf(".") + 1, data.length());
                if (lastVersion.indexOf(".") != -1) {
                    lastVersion = lastVersion.substring(0, lastVersion.indexOf("."));
                } else
                if (lastVersion.indexOf(";") != -1) {
                    lastVersion = lastVersion.substring(0, lastVersion.indexOf(";"));
                }
                nowMachineFstVesion = Integer.parseInt(firstVersion);
                nowMachineSecVesion = Integer.parseInt(lastVersion);
            } catch (Exception e) {
                nowMachineSecVesion = 46;
                nowMachineFstVesion = 0;
            }

            // mVer is the text between ':' and ';', for example "7.15.2". The loop acts only on
            // index 2, so "2" becomes the third version.
            String mVer;
            if (data.indexOf(";") != -1) {
                mVer = data.substring(data.indexOf(":") + 1, data.indexOf(";"));
            } else {
                mVer = data.substring(data.indexOf(":") + 1, data.length());
            }
            if (mVer != null) {
                String[] vers = mVer.split("\\.");

                for (int i = 0; i < vers.length; i++) {
                    switch (i) {
                        case 2:
                            nowMachineThirdVesion = vers[i];
                            break;
                    }
                }
            }
            // Any other third version leaves the base factors as they were.
            if (nowMachineThirdVesion.equals("0")) {
                X_PLT_1_base = 7.13590802;
                Y_PLT_1_base = 6.2741132;
            } else if (nowMachineThirdVesion.equals("2") || nowMachineThirdVesion.equals("6")) {
                X_PLT_1_base = 7.13590802;
                Y_PLT_1_base = 18.6905865;
            }
            // After 50 ms the stored compensation is requested, which continues the query chain.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    getComm.sendCmd("GETSXY;");
                }
            }, 50);//延时去获取返回值
        }
    }


    /**
     * 验证app的状态
     */
    private void validateAppStatus() {
        // A missing manager or status -1 restarts the app through protectApp; status 1 loads the
        // language setting; any other status does nothing.
        if (AppStatusManager.getInstance() != null) {
            int status = AppStatusManager.getInstance().getAppStatus();
            if (status == -1) {
                protectApp();
            } else if (status == 1) {
                //初始化语言状态
                getParam.initLanguageState(ScaleSetActivity.this);
            }
        } else {
            protectApp();
        }
    }

    /**
     * 实施应用自我保护
     */
    private void protectApp() {
        // Finishes every activity tracked by AppManager and relaunches from SplashActivity.
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        // Removes this activity from the AppManager stack, closes the dialog, unregisters the
        // receiver and clears any queued handler messages.
        super.onDestroy();
        isInpage = false;
        AppManager.getAppManager().finishActivity(this);//finish当前activity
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

    /**
     * 自定义Handler消息机制，降低内存泄漏
     */
    private static class MyHandler extends Handler {
        private String backData;

        // 持有弱引用，GC回收时会被回收掉
        private WeakReference<ScaleSetActivity> mWeakReference;

        public MyHandler(ScaleSetActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        /**
         * 接收子线程返回的消息
         *
         * @param msg
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            ScaleSetActivity activity = mWeakReference.get();
            //判断activity是否被销毁
            if (activity != null && activity.isInpage) {
                switch (msg.what) {
                    case 0:
                        //蓝牙断开连接
                        ParmUtil.isConnectBle = false;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_close));
                        break;

                    case 1:
                        //蓝牙连接成功
                        ParmUtil.isConnectBle = true;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
                        break;

                    // Messages with what 6 carry a machine reply as a String in obj; a null reply
                    // is skipped.
                    case 6:
                        //获取机台返回信息
                        String data = (String) msg.obj;
                        if (data != null) {
                            activity.handleMachineData(data);
                        }
                        break;
                    // Rebuilds the file1 path written by sendTestData and hands it to ParmUtil to
                    // send.
                    case 10:
                        String fileName = activity.appPathstr + "/" + "file1";
                        activity.getParam.sendFileToMachine(fileName, activity);
                        break;
                }
            }
        }
    }
}
