/*
 * Drives one cutting screen for a single model: it shows the model's size and preview, lets the
 * user pick a blade force, a pre-cut angle, centring and an auto pad option, and sends generated
 * cut data to the connected device over Bluetooth or Wi-Fi. A cut runs as a chain: the cut button
 * sends GETVER;, a device reply containing VER: triggers a server request, MyHandler receives the
 * server data as message 1009, the decrypted data is transformed by RedPltFileToPoint or
 * PLTFileHandle and written to file1, and message 10 streams that file to the device. Device
 * replies, delay ends and Bluetooth broadcasts reach the activity through MyHandler, which is
 * recreated in each onResume and handed to ReceiverDevicesThread. The flags isSetOk and isRunning
 * lock force, test and cut clicks for a short wait after each device command, while static
 * ParmUtil fields hold the model identity, link flags and output streams.
 */
package com.ixderex.vivancut1;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;
import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.AES;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.Base64Utils;
import com.ixderex.util.ClickSleep;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.EasyAES;
import com.ixderex.util.GlideApp;
import com.ixderex.util.PLTFileHandle;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.RedPltFileToPoint;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.CustomModifiedDialog;
import com.ixderex.view.DrawModelPagePltView;
import com.ixderex.view.LoadingDialog;
import com.ixderex.view.MyDialog;
import com.ixderex.view.RoundProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Implements CustomAdapt so the screen adapter uses isBaseOnWidth and getSizeInDp below, and acts
 * as the single click listener for every button and checkbox wired in initView.
 */
public class TearingFoilCuttingActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    private final String TAG = "ModelImage";

    /**
     * Six force presets; each sends its own fixed device value through setButtonForce, and
     * showButtonState highlights at most one of them by matching that same value string.
     */
    private Button bt_force200,bt_force250,bt_force300,bt_force350,bt_force400,bt_force450;

    private Context mContext;

    /**
     * ItemImage holds the server preview image; ItemImage1 to ItemImage4 are visible only while
     * the auto pad option is both available and checked, both at start and after each checkbox
     * click.
     */
    private ImageView ItemImage,ItemImage1,ItemImage2,ItemImage3,ItemImage4;
    private TextView tv_name;
    private LinearLayout LinearLayout_back;
    private Button bt_cut,bt_peep_parm,bt_test;

    /**
     * Internal files directory set in initParm; the output file file1, the modified_info,
     * statistics, history and cut_time lists and the data/ tree of local models all live under it.
     */
    private String appPathstr;
    /**
     * Background thread streaming file1 to the device; it clears this field itself at the end of a
     * send, and onDestroy interrupts it if still set.
     */
    private Thread sendFileThread;

    private CommonTool getComm;
    private ServerReturnErrorUtil showError;

    private String brandEnName;

    /**
     * Output of the last cut-data generation, written to file1 just before message 10 triggers the
     * send.
     */
    private String pltData,packagePath;
    /**
     * Set by selectCBox: true when the model exceeds the small limits, which also swaps the order
     * of the W and L labels.
     */
    private boolean isBigSize;
    /**
     * Model extents in device units parsed from ParmUtil, the size class selectCBox derives from
     * them, and the remaining download count; selectId stays 0 when no class range matches.
     */
    private int xSizeNum, ySizeNum,selectId,usableNum;
    private String strDataLen;
    private String modelShowName,catName,brandName,modelName;

    private Bitmap bitmap;

    private TextView tv_show_size;

    private AlertDialog alertDialog,tempDialog;
    /**
     * Pre-cut angle from the input dialog; only values above zero are applied, and only by the
     * next generated cut, which then resets it to 0.0.
     */
    private Double rotateNum = 0.0;

    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    /**
     * Single slot for the current loading dialog; requestPltData, sendForceDelay and the handler's
     * delay and error cases all show or dismiss whatever dialog it holds at that moment.
     */
    private Dialog proDialog;
    private boolean isClickBack = false;
    private int failNum = 0;
    private CheckBox cb_cut_center, cb_auto_pad_past;
    /**
     * Scratch list used by saveValueState to rebuild the cut history.
     */
    private List<String> ListTemp = new ArrayList<>();
    private Thread saveDataLocalThread;
    /**
     * isSetOk is false from a force or test command until message 9 ends the wait, and blocks
     * further force, test and cut clicks; isRunning keeps a second wait dialog and thread from
     * starting meanwhile.
     */
    private boolean isSetOk = true,isRunning = false;
    private ImageView iv_modified;
    private boolean isCutSmall = true;
    private ParmUtil getParam = new ParmUtil();
    /**
     * Path of the locally edited version of this model, ending in md.th; computed in showPng and
     * deleted when the user discards the edit.
     */
    private String modifiedPath;
    /**
     * Shared path processor reused across every stage of handlerNormalFilmData; its extents are
     * read from static PLTFileHandle fields, so each read must follow the GetPointMinMax call that
     * sets them.
     */
    private PLTFileHandle getPlt = new PLTFileHandle();
    /**
     * Recreated on each onResume and handed to ReceiverDevicesThread so device replies reach the
     * current instance.
     */
    private MyHandler mHandler;
    private boolean isCanSend = false;
    /**
     * isInpage is true between onResume and onStop and lets MyHandler drop device replies while
     * hidden; isModified is set by showPng when modifiedPath is listed among edited products.
     */
    private boolean isInpage = true,isModified = false;
    private DrawModelPagePltView plt_view;
    /**
     * Throttle for the cut button, started for 5000 ms each time GETVER; is sent.
     */
    private ClickSleep mClickSleep = new ClickSleep();

    /**
     * Offsets of the product relative to its frame, set by getActualOffsetNum and read only in the
     * auto pad branch; they keep their previous values when no frame is found.
     */
    private int need_offset_x=0,need_offset_y=0;
    /**
     * Thread that sleeps through the force or test wait and then posts message 9.
     */
    private Thread setDelayTimeThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: validateAppStatus may redirect to the splash screen before any layout
        // work, initParm must create getComm and appPathstr before initView and getState use them,
        // and setForceState must copy catName, brandName and modelName before showPng builds the
        // local file path from them.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 防止键盘会自动弹出来,adjustPan模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕常亮
        // Registered so AppManager can finish it together with the rest of the app; onDestroy
        // removes it again.
        AppManager.getAppManager().addActivity(this);
        validateAppStatus();
        setContentView(R.layout.activity_tearing_foil_cutting);

        initParm();
        initView();

        // Asks the device for its current speed and force; handleMachineData parses the reply and
        // resends force 280 if the device reports anything else.
        getState();

        selectCBox();//尺寸显示，尺寸分类
        setForceState();//型号信息
        // Paired with unregisterReceiver in onDestroy.
        registerBoradcastReceiver();
        showPng();
    }

    //獲取狀態
    private void getState() {
        // Sends only while a Bluetooth or Wi-Fi link is flagged as connected; otherwise no state
        // request is made at start.
        if( ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
            getComm.sendCmd("GETVF;");
        }
    }

    private void initView() {
        cb_cut_center = findViewById(R.id.cb_cut_center);
        cb_auto_pad_past = findViewById(R.id.cb_auto_pad_past);
        tv_name = findViewById(R.id.tv_model);
        tv_show_size = findViewById(R.id.tv_show_size);

        LinearLayout_back = findViewById(R.id.layout_back);
        bt_cut = findViewById(R.id.bt_cut);
        bt_test = findViewById(R.id.bt_test);
        ItemImage = findViewById(R.id.ItemImage);
        ItemImage1 = findViewById(R.id.ItemImage1);
        ItemImage2 = findViewById(R.id.ItemImage2);
        ItemImage3 = findViewById(R.id.ItemImage3);
        ItemImage4 = findViewById(R.id.ItemImage4);
        bt_peep_parm = findViewById(R.id.bt_peep_parm);

        plt_view = findViewById(R.id.plt_view);
        iv_modified = findViewById(R.id.iv_modified);

        bt_force200 = findViewById(R.id.bt_force200);
        bt_force250 = findViewById(R.id.bt_force250);
        bt_force300 = findViewById(R.id.bt_force300);
        bt_force350 = findViewById(R.id.bt_force350);
        bt_force400 = findViewById(R.id.bt_force400);
        bt_force450 = findViewById(R.id.bt_force450);


        bt_force200.setOnClickListener(this);
        bt_force250.setOnClickListener(this);
        bt_force300.setOnClickListener(this);
        bt_force350.setOnClickListener(this);
        bt_force400.setOnClickListener(this);
        bt_force450.setOnClickListener(this);

        bt_force200.setText(getString(R.string.force)+"200");
        bt_force250.setText(getString(R.string.force)+"250");
        bt_force300.setText(getString(R.string.force)+"300");
        bt_force350.setText(getString(R.string.force)+"350");
        bt_force400.setText(getString(R.string.force)+"400");
        bt_force450.setText(getString(R.string.force)+"450");

        iv_modified.setOnClickListener(this);
        bt_peep_parm.setOnClickListener(this);
        LinearLayout_back.setOnClickListener(this);
        bt_cut.setOnClickListener(this);
        cb_cut_center.setOnClickListener(this);
        bt_test.setOnClickListener(this);
        cb_auto_pad_past.setOnClickListener(this);

        // Three display states: auto option unavailable hides the checkbox and the pad images;
        // available and checked shows all of them; available and unchecked shows only the
        // checkbox.
        if (getParam.getAutoState()) {
            cb_auto_pad_past.setEnabled(true);
            cb_auto_pad_past.setVisibility(View.VISIBLE);
            if (getParam.getAutoCutCircleState()) {
                cb_auto_pad_past.setChecked(true);
                ItemImage1.setVisibility(View.VISIBLE);
                ItemImage2.setVisibility(View.VISIBLE);
                ItemImage3.setVisibility(View.VISIBLE);
                ItemImage4.setVisibility(View.VISIBLE);
            } else {
                cb_auto_pad_past.setChecked(false);
                ItemImage1.setVisibility(View.GONE);
                ItemImage2.setVisibility(View.GONE);
                ItemImage3.setVisibility(View.GONE);
                ItemImage4.setVisibility(View.GONE);
            }
        } else {
            cb_auto_pad_past.setEnabled(false);
            cb_auto_pad_past.setVisibility(View.GONE);
            ItemImage1.setVisibility(View.GONE);
            ItemImage2.setVisibility(View.GONE);
            ItemImage3.setVisibility(View.GONE);
            ItemImage4.setVisibility(View.GONE);
        }
    }


    private void initParm() {
        // Root for every file this screen reads or writes.
        appPathstr = this.getFilesDir().toString();
        //程序异常
        CrashHandler.getInstance().init(getApplicationContext(), TearingFoilCuttingActivity.this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);

        getComm = new CommonTool(this);
        // Replaces the instance created at field initialisation, so every later getParam call in
        // this activity uses this one.
        getParam = new ParmUtil();
        mContext = TearingFoilCuttingActivity.this.getApplicationContext();

        showError = new ServerReturnErrorUtil(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh handler per resume; it holds the activity through its own weak reference.
        mHandler = new MyHandler(this);
        isInpage = true;

        //WIFI BLE
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            // The receiving thread is rebound only while a link is flagged; otherwise device
            // replies are not routed to this screen.
            ReceiverDevicesThread.getInstance().setHandler(mHandler);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here MyHandler drops every message except 9 and the codes ParmUtil.isCutMessage
        // accepts, until onResume sets the flag again.
        isInpage = false;
    }

    //尺寸顯示、尺寸分類
    private void selectCBox() {

        // Extents are divided by 40 for display with at most two decimals. Example: width 4000 and
        // length 6000 give 100 and 150, both under the small limits 5001 and 7601, so the label
        // reads W:100 L:150; width 6000 and length 4000 make the model big and the label puts the
        // Y value first, W:100 L:150.
        try {
            xSizeNum = Integer.parseInt(ParmUtil.modelSizeX);
            ySizeNum = Integer.parseInt(ParmUtil.modelSizeY);

            //保留2位
            String fSizeY = "", fSizeX = "";
            NumberFormat nFormat = NumberFormat.getInstance();
            nFormat.setMaximumFractionDigits(2);
            fSizeY = nFormat.format(ySizeNum / 40f);

            nFormat.setMaximumFractionDigits(2);
            fSizeX = nFormat.format(xSizeNum / 40f);

            if (xSizeNum < 5001) {
                if (ySizeNum < 7601) {
                    isBigSize = false;
                    tv_show_size.setText("W:" + fSizeX + "   L:" + fSizeY);
                } else {
                    isBigSize = true;
                    tv_show_size.setText("W:" + fSizeY + "   L:" + fSizeX);
                }
            } else {
                isBigSize = true;
                tv_show_size.setText("W:" + fSizeY + "   L:" + fSizeX);
            }

        } catch (Exception e) {
            // Reached when a size string does not parse; the fields keep whatever they held before
            // and are shown unformatted, so on first entry with an unparsable width both are still
            // 0 and the label reads W:0.0 L:0.0.
            String fSizeY = "", fSizeX = "";
            fSizeY = String.valueOf(ySizeNum / 40f);
            fSizeX = String.valueOf(xSizeNum / 40f);

            tv_show_size.setText("");
            if (xSizeNum < 5001) {
                if (ySizeNum < 7601) {
                    isBigSize = false;
                    tv_show_size.setText("W:" + fSizeX + "   L:" + fSizeY);
                } else {
                    isBigSize = true;
                    tv_show_size.setText("W:" + fSizeY + "   L:" + fSizeX);
                }
            } else {
                isBigSize = true;
                tv_show_size.setText("W:" + fSizeY + "   L:" + fSizeX);
            }
        }

        // Size class from the same extents: big models fall into 3 to 6 by width band and a
        // matching length cap, e.g. 10000 by 7000 gives 4, and a big model outside every band
        // keeps 0. Small models get 1 when under 3840 wide and 7040 long, and 2 otherwise,
        // including exactly 3840 wide.
        selectId = 0;
        if (isBigSize) {
            //大
            if (xSizeNum < 9201 && ySizeNum < 7321) {
                selectId = 3;
            } else if (9200 < xSizeNum && xSizeNum < 11201 && ySizeNum < 7521) {
                selectId = 4;
            } else if (11200 < xSizeNum && xSizeNum < 12601 && ySizeNum < 9321) {
                selectId = 5;
            } else if (12600 < xSizeNum && xSizeNum < 16001 && ySizeNum < 11121) {
                selectId = 6;
            }
        } else {
            //小
            if (3840 > xSizeNum && 7040 > ySizeNum) {
                selectId = 1;
            } else if (3840 < xSizeNum && xSizeNum < 4241) {
                selectId = 2;
            } else {
                selectId = 2;
            }
        }

        // Restores the centre checkbox from the saved setting; the click handler keeps the two in
        // step afterwards.
        if (getParam.getCentertShowState()) {
            cb_cut_center.setChecked(true);
        } else {
            cb_cut_center.setChecked(false);
        }
    }

    private void setForceState() {

        if (ParmUtil.modelShowName != null) {
            tv_name.setText(ParmUtil.modelShowName);
        }

        // Copies the model identity; catName, brandName and modelName feed the server request and
        // the local paths, so a missing one sends the user back to the splash screen. brandEnName
        // may be null, which makes saveValueState skip adding history entries.
        modelShowName = ParmUtil.modelShowName;
        catName = ParmUtil.catName;
        brandName = ParmUtil.brandName;
        brandEnName = ParmUtil.brandEnName;
        modelName = ParmUtil.modelName;

        if (catName == null || brandName == null || modelName == null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
    }


    //输入裁前参数
    private void showInputPeepParmDialog(final View view) {
        // Builds the pre-cut angle dialog; tempDialog is assigned before show, and the button
        // listeners read that field when clicked, so they dismiss this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View layout = LayoutInflater.from(this).inflate(R.layout.input_rotate_dialog, null);
        builder.setView(layout);

        TextView tv_title = layout.findViewById(R.id.tv_title);
        final EditText ed_in_force = layout.findViewById(R.id.ed_in_force);
        Button bt_cancel = layout.findViewById(R.id.bt_cancel);
        Button bt_ok = layout.findViewById(R.id.bt_ok);

        tv_title.setText(getString(R.string.peep_parm_tip));

        ed_in_force.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Cancel discards any earlier value, so no angle is applied to the next cut.
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tempDialog.dismiss();
                rotateNum = 0.0;
                bt_peep_parm.setBackground(getDrawable(R.drawable.btn2_style));
            }
        });

        // Parses the entry as a decimal. Example: 1.5 is stored and highlights the button; -2 is
        // stored but keeps the plain style and is never applied, since only values above 0.0 are
        // used; text that does not parse resets it to 0.0.
        bt_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tempDialog.dismiss();
                //隐藏键盘
                hideInput();
                try {
                    String strNum = ed_in_force.getText().toString().trim();
                    rotateNum = Double.parseDouble(strNum);

                    if (rotateNum > 0.0) {
                        bt_peep_parm.setBackground(getDrawable(R.drawable.btn_inputed_style));
                    } else {
                        bt_peep_parm.setBackground(getDrawable(R.drawable.btn2_style));
                    }
                } catch (Exception e) {
                    rotateNum = 0.0;
                    bt_peep_parm.setBackground(getDrawable(R.drawable.btn2_style));
                }
            }
        });
        tempDialog = builder.create();
        //去掉对话框边距
        tempDialog.setView(layout, 0, 0, 0, 0);

        //显示时默认弹出键盘
        ed_in_force.setFocusable(true);
        ed_in_force.setFocusableInTouchMode(true);
        ed_in_force.requestFocus();
        // The keyboard is requested 200 ms later on the timer's own thread, after the dialog has
        // had time to appear; the timer cancels itself after that single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 自动呼出键盘
                InputMethodManager inputManager = (InputMethodManager) ed_in_force.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ed_in_force, 0);
                timer.cancel();
            }
        }, 200);

        tempDialog.show();
    }

    //隐藏软键盘
    protected void hideInput() {
        // peekDecorView returns null while the window has no decor yet, in which case nothing is
        // hidden.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (null != v) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    //设置后等待
    private void sendForceDelay(final boolean isTest) {
        // Locks the controls for a fixed wait after a device command: 3000 ms after a test, 1800
        // ms after a force change. Nothing happens while no link is flagged. If a wait is already
        // running, only isSetOk is cleared and the running thread's message 9 reopens the
        // controls.
        if( ParmUtil.isConnectWifi || ParmUtil.isConnectBle ){
            isSetOk = false;

            //加载框
            if (!isRunning) {
                String strTip = "......";
                proDialog = LoadingDialog.getLoadingDialog(this, strTip, false);
                // The dialog and the isRunning flag are set together and both undone by message 9.
                proDialog.show();
                isRunning = true;

                //延时结束
                setDelayTimeThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (isTest) {
                                Thread.sleep(3000);
                            } else {
                                Thread.sleep(1800);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Posted through whichever handler mHandler holds when the sleep ends;
                        // case 9 there clears the lock and dismisses the dialog.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 9;
                        mHandler.sendMessage(msg);
                    }
                });
                setDelayTimeThread.start();
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.bt_test:
                // The test command is sent only while no other wait is running, and then holds the
                // lock for the longer 3000 ms wait.
                if( ParmUtil.isConnectWifi || ParmUtil.isConnectBle ) {
                    if (isSetOk) {
                        getComm.sendCmd("THCT;");

                        isSetOk = false;
                        sendForceDelay(true);
                    }
                }

                break;
            // Each force button sends a fixed value that differs from its label: 200 sends 248,
            // 250 sends 249, 300 sends 280 and so on; showButtonState must test the same strings
            // to highlight the right button.
            case R.id.bt_force200:
                setButtonForce("248");
                break;

            case R.id.bt_force250:
                setButtonForce("249");
                break;

            case R.id.bt_force300:
                setButtonForce("280");
                break;

            case R.id.bt_force350:
                setButtonForce("330");
                break;

            case R.id.bt_force400:
                setButtonForce("380");
                break;

            case R.id.bt_force450:
                setButtonForce("430");
                break;

            case R.id.bt_cut:
                handleClickCutModel();
                break;

            case R.id.bt_peep_parm:
                //裁前
                showInputPeepParmDialog(v);
                break;

            // Flips the saved centring setting; center_cut is stored as 1 when centring is turned
            // off and 0 when turned on, unlike open_auto below, which stores 1 for on.
            case R.id.cb_cut_center:
                if (getParam.getCentertShowState()) {
                    getParam.setSharedPreferences(mContext, "center_cut", "1");
                    cb_cut_center.setChecked(false);
                    getParam.setCentertShowState(false);
                } else {
                    cb_cut_center.setChecked(true);
                    getParam.setSharedPreferences(mContext, "center_cut", "0");
                    getParam.setCentertShowState(true);
                }
                break;
            // Flips the auto pad option and the four pad images together, storing open_auto as 1
            // for on and 0 for off.
            case R.id.cb_auto_pad_past:
                if (getParam.getAutoCutCircleState()) {
                    getParam.setSharedPreferences(mContext, "open_auto", "0");
                    cb_auto_pad_past.setChecked(false);
                    getParam.setAutoCutCircleState(false);
                    ItemImage1.setVisibility(View.GONE);
                    ItemImage2.setVisibility(View.GONE);
                    ItemImage3.setVisibility(View.GONE);
                    ItemImage4.setVisibility(View.GONE);
                } else {
                    getParam.setSharedPreferences(mContext, "open_auto", "1");
                    cb_auto_pad_past.setChecked(true);
                    getParam.setAutoCutCircleState(true);
                    ItemImage1.setVisibility(View.VISIBLE);
                    ItemImage2.setVisibility(View.VISIBLE);
                    ItemImage3.setVisibility(View.VISIBLE);
                    ItemImage4.setVisibility(View.VISIBLE);
                }
                break;
            // With a local edit present the user must confirm in showModifiedDialog first;
            // otherwise the editor opens at once. Either way this screen finishes, and the zero
            // transitions suppress the animation.
            case R.id.iv_modified:
                if (isModified) {
                    showModifiedDialog();
                } else {
                    overridePendingTransition(0, 0);
                    Intent intent = new Intent(this, PltEditActivity.class);
                    intent.putExtra("IS_BACK_MAIN_POSITION", 2);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
                break;
        }
    }

    /**
     * Positive opens the editor exactly as onClick does; negative discards the edit and redraws
     * the original preview and size.
     */
    private void showModifiedDialog() {
        final CustomModifiedDialog dialog = new CustomModifiedDialog(this);
        dialog.setOnClickBottomListener(new CustomModifiedDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                overridePendingTransition(0, 0);
                Intent intent = new Intent(TearingFoilCuttingActivity.this, PltEditActivity.class);
                intent.putExtra("IS_BACK_MAIN_POSITION", 2);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
                // showPng only ever sets isModified to true, so it must be cleared here before the
                // redraw.
                isModified = false;
                ItemImage.setVisibility(View.VISIBLE);
                plt_view.setVisibility(View.GONE);
                // The edited file and its list entry are removed before showPng checks the list
                // again.
                deleteFileInfoLocal(modifiedPath);
                selectCBox();//重新设置尺寸显示
                showPng();
            }
        }).show();
    }

    //删除本地数据文件和list里的文件信息
    private void deleteFileInfoLocal(String path) {
        // Removes the file if present, then the first list entry equal to path, and rewrites
        // modified_info as one path per line with CRLF endings; when the list ends up empty the
        // file is deleted instead of being written empty.
        File fileDelete = new File(path);
        //判断文件是否存在
        if (fileDelete.exists()) {
            fileDelete.delete();
        }

        if (getParam.getModifiedProductInfo() != null && getParam.getModifiedProductInfo().size() > 0 && path != null) {
            for (int i = 0; i < getParam.getModifiedProductInfo().size(); i++) {
                if (path.equals(getParam.getModifiedProductInfo().get(i))) {
                    getParam.getModifiedProductInfo().remove(i);
                    break;
                }
            }
        }

        if (getParam.getModifiedProductInfo() != null && getParam.getModifiedProductInfo().size() > 0) {
            String fName = "modified_info";
            try {
                File file = new File(appPathstr, fName);
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter outw = new OutputStreamWriter(fos, "UTF-8");

                for (int j = 0; j < getParam.getModifiedProductInfo().size(); j++) {
                    outw.write(getParam.getModifiedProductInfo().get(j));
                    outw.write("\r\n");
                }

                outw.flush();
                outw.close();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            getParam.deleteFile(appPathstr, "modified_info");
        }
    }


    //加工
    private void handleClickCutModel() {

        // A pending force or test wait blocks the cut entirely; the click only logs.
        if (!isSetOk) {
            Log.e("Force set", "setting...");
            return;
        }

        if( ParmUtil.isConnectWifi || ParmUtil.isConnectBle ) {

            // Cutting needs both a flagged link and a matched machine; the link is checked first,
            // then the match.
            if (ParmUtil.isNowMatchUser) {
                try {
                    // The remaining count only produces a warning, shown for 1 to 10 when counted
                    // use is on; a count that does not parse is ignored and the cut continues.
                    usableNum = Integer.parseInt(getParam.getUsable());

                    if( getParam.getUseVersionState() ){
                        if( usableNum < 11 && usableNum > 0 ){
                            getComm.showText(getString(R.string.show_state78)+String.valueOf(usableNum)+getString(R.string.show_state46));//剩余次数n 适当时间充值
                        }
                    }

                } catch (Exception e) {
                }
                // Sending GETVER; does not start the cut itself: the device reply containing VER:
                // triggers requestPltData. The throttle stops a second request within the 5000 ms
                // window.
                if (!mClickSleep.isRuning()) {
                    getComm.sendCmd("GETVER;");
                    mClickSleep.runWithTime(5000);
                } else {
                    getComm.showText(getString(R.string.show_state80));
                }
            } else {
                getComm.showText(getString(R.string.tip_no_match_machine));//厂家不匹配
            }
        }else{
            //获取真实状态
            if( getParam.getBleState() ){
                getComm.showText(getString(R.string.tip_ble_disconnect));
            }else {
                getComm.showText(getString(R.string.tip_wifi_disconnect));
            }

            getComm.showConnDeviceDialog(getParam.getBleState());
        }
    }

    //切换力量值
    private void setButtonForce(String num) {
        // Highlights first, then sends THCF followed by the value, e.g. 280 becomes THCF280;, and
        // starts the 1800 ms lock. While a wait is running the click is dropped silently; without
        // a link the connect dialog appears instead.
        if( ParmUtil.isConnectWifi || ParmUtil.isConnectBle ) {
            //刀实时设置
            if (isSetOk) {
                showButtonState(num);
                String cmd = "THCF"+num+";";
                getComm.sendCmd(cmd);
                sendForceDelay(false);
            }
        }else{
            getComm.showConnDeviceDialog(getParam.getBleState());
        }
    }

    /**
     * Clears all six highlights before setting one, so a value matching none of the presets leaves
     * every button plain.
     */
    private void showButtonState(String num) {
        bt_force200.setBackgroundResource(R.drawable.btn7_style);
        bt_force250.setBackgroundResource(R.drawable.btn7_style);
        bt_force300.setBackgroundResource(R.drawable.btn7_style);
        bt_force350.setBackgroundResource(R.drawable.btn7_style);
        bt_force400.setBackgroundResource(R.drawable.btn7_style);
        bt_force450.setBackgroundResource(R.drawable.btn7_style);

        if (num.equals("248")) {
            bt_force200.setBackgroundResource(R.drawable.btn2_style);
        }

        if (num.equals("249")) {
            bt_force250.setBackgroundResource(R.drawable.btn2_style);
        }

        if (num.equals("280")) {
            bt_force300.setBackgroundResource(R.drawable.btn2_style);
        }

        if (num.equals("330")) {
            bt_force350.setBackgroundResource(R.drawable.btn2_style);
        }

        if (num.equals("380")) {
            bt_force400.setBackgroundResource(R.drawable.btn2_style);
        }

        if (num.equals("430")) {
            bt_force450.setBackgroundResource(R.drawable.btn2_style);
        }
    }

    //处理设备返回数据
    private void handleMachineData(String strData) {

        // The checks below are separate ifs, not a chain, so a reply matching more than one
        // pattern runs every matching branch.
        if (strData.equals("BREAK;")) {
            Message msg = new Message();
            msg.what = 3;
            mHandler.sendMessage(msg);
        }

        //打印机版本
        if( strData.indexOf("VER:") != -1 ){

            // Clears the cut-success flag before the new job so the first OK or FAIL that follows
            // is reported as this job's result.
            getParam.setIsCutSuccess(false);
            requestPltData();

        }

        // State reply to GETVF;: the force is the text after F up to the last character. Example:
        // a reply ending in F250; gives force 250, which differs from 280, so the standard force
        // is sent again; a reply ending in F280; only highlights the matching button.
        if( strData.indexOf("V") != -1 && strData.indexOf("F") != -1 && strData.indexOf(";") != -1 ){
            String nowSpeed = strData.substring(strData.indexOf("V") + 1,strData.indexOf(";"));

            String nowForce = strData.substring(strData.indexOf("F") + 1,strData.length()-1);

            ParmUtil.nowForce = nowForce;
            ParmUtil.nowSpeed = nowSpeed;

            //设置标准
            if( !nowForce.equals("280") ){
                setButtonForce("280");
            }else {
                showButtonState(nowForce);
            }
        }

        // A failure marks the job as finished, so a later OK shows the completion text rather than
        // the success text.
        if (strData.equals("FAIL;") || strData.indexOf("FAIL") != -1 ) {
            getParam.setIsCutSuccess(true);
            getComm.showText(getString(R.string.show_state50));
        }

        // The first OK after VER: shows the success text and marks the job; each further OK shows
        // the completion text.
        if (strData.equals("OK;") || strData.indexOf("OK") != -1) {
            if (!getParam.getIsCutSuccess()) {
                getParam.setIsCutSuccess(true);
                getComm.showText(getString(R.string.show_state52));
            }else{
                getComm.showText(getString(R.string.cut_complete));
            }
        }
    }

    private void requestPltData() {
        // Shows the loading dialog that the server-reply paths dismiss; the request type is 1 with
        // counted use and 2 otherwise. MyHandler handles the data under 1009 and failures under
        // 1020, 1022 and 1023.
        String strTip = getString(R.string.show_state35)+"...";
        proDialog = LoadingDialog.getLoadingDialog(this, strTip,false);
        proDialog.show();

        if( getParam.getUseVersionState() ){
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(),"1",catName,brandName,modelName);
        }else {
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(),"2",catName,brandName,modelName);
        }
    }

    //产品图片
    private void showPng() {
        // A modelUrl without brand= is treated as a local file path and its edit sits beside it as
        // modelUrl plus md.th; otherwise the edit sits under the data tree built from the model
        // names.
        if (!ParmUtil.modelUrl.contains("brand=")) {
            modifiedPath = ParmUtil.modelUrl + "md.th";
        } else {
            modifiedPath = getLocalFilePath(catName,brandName,modelName) + "md.th";
        }

        // isModified becomes true only if that exact path is listed among edited products.
        if( getParam.getModifiedProductInfo() != null && getParam.getModifiedProductInfo().size() > 0 ){
            for (int i = 0; i < getParam.getModifiedProductInfo().size(); i++) {
                if( modifiedPath.equals( getParam.getModifiedProductInfo().get(i) ) ){
                    isModified = true;
                    break;
                }
            }
        }

        // Local models are always drawn from file; remote ones draw the edit if one exists, else
        // load the server image with a placeholder.
        if (!ParmUtil.modelUrl.contains("brand=")) {
            showLocatPathDataToView(isModified);
        }
        else{
            if (isModified) {
                showLocatPathDataToView(true);
            }else{
                plt_view.setVisibility(View.GONE);
                ItemImage.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).load(ParmUtil.modelUrl).
                        apply(new RequestOptions().placeholder(R.mipmap.no_preview2).dontAnimate()).into(ItemImage);
            }
        }
    }

    //从本地文件显示
    private void showLocatPathDataToView(boolean isModified) {
        // The parameter shadows the field and picks the source file, edited or original; both are
        // read as AES-encrypted text and parsed into strokes.
        plt_view.setVisibility(View.VISIBLE);
        ItemImage.setVisibility(View.GONE);
        List<SpClassPoint> pltPointList;

        try {
            List<String> pltDataList = new ArrayList<>();
            RedPltFileToPoint fileToPoint = new RedPltFileToPoint();

            String strCut;
            if (isModified) {
                strCut = AES.decrypt(getParam.readToText(modifiedPath));
            }else{
                strCut = AES.decrypt(getParam.readToText(ParmUtil.modelUrl));
            }

            fileToPoint.getCuttingString(strCut);
            pltPointList = fileToPoint.getSpClassPoints();

            // Empty data leaves the path view blank; any exception is only printed, with the path
            // view already shown and the image hidden.
            if (pltPointList != null && pltPointList.size() > 0) {
                fileToPoint.setPointMinMax();
                //后移处理
                fileToPoint.OffsetOrigin(fileToPoint.getPointMinX(), fileToPoint.getPointMinY());
                //预览镜像
                fileToPoint.DataMirror(0, 1);

                // Orientation follows the extents: up to 125*40 by 190*40 units stays upright.
                // Example: 4000 by 6000 shows W:100 L:150; 6000 by 4000 is rotated and shown as
                // W:100 L:150 with the Y value first.
                int angle = 0;
                if( fileToPoint.getMaxXLenght() < (125*40+1) && fileToPoint.getMaxYLenght() < (190*40+1) ){
                    angle = 0;
                }else{
                    angle = 1;
                }
                //保留2位
                NumberFormat nFormat = NumberFormat.getInstance();
                String fSizeY = "",fSizeX="";
                nFormat.setMaximumFractionDigits(2);
                fSizeY = nFormat.format(fileToPoint.getMaxYLenght() / 40f);

                nFormat.setMaximumFractionDigits(2);
                fSizeX = nFormat.format(fileToPoint.getMaxXLenght() / 40f);

                if( angle != 0 ){
                    tv_show_size.setText("W:" + fSizeY + "   L:" + fSizeX);

                    // After rotating, the extents are recomputed and the preview mirror applied
                    // again before drawing.
                    fileToPoint.Rotate();
                    //后移处理
                    fileToPoint.setPointMinMax();
                    fileToPoint.DataMirror(0,1);
                }else {
                    tv_show_size.setText("W:" + fSizeX + "   L:" + fSizeY);
                }

                plt_view.initFilmView(mContext, pltPointList, fileToPoint.getMaxXLenght(), fileToPoint.getMaxYLenght(),false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds appPathstr/data/category/brand/model from the Base64 forms of the names; a slash
     * inside an encoded name would otherwise add a directory level, so it becomes an underscore.
     */
    private String getLocalFilePath(String catName,String brandName,String modelName) {
        String filePath = "";
        filePath = appPathstr + "/data/"+
                //把字段中的斜杠替换为下划线
                Base64Utils.encodeToString2(catName).replace("/","_")+"/"+
                Base64Utils.encodeToString2(brandName).replace("/","_")+"/"+
                Base64Utils.encodeToString2(modelName).replace("/","_");
        return filePath;
    }


    //网络请求返回
    private void handleGetPltDataBackData(String data) {
        // A null reply is skipped. Code 100 can still carry one of two refusal texts in data,
        // which are shown instead of cutting; any other data is treated as the encrypted cut file.
        if( data != null ){
            try {
                String rv = "";
                JSONObject mJsonObect = JSONObject.parseObject(data);
                int code = mJsonObect.getInteger("code");
                switch (code) {
                    case 100://成功
                        rv = mJsonObect.getString("data");
                        if( rv.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}") ){
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                            getComm.showText(getString(R.string.error_model_unexit));
                        }else if( rv.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}") ){
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                            getComm.showText(getString(R.string.error_insufficient_downloads));
                        }else{
                            // Under counted use the local count drops by one per successful
                            // download, and the history is saved before the cut data is built.
                            if( getParam.getUseVersionState() ){
                                usableNum--;
                                getParam.setUsable( String.valueOf(usableNum) );
                            }

                            saveValueState();//保存数据

                            // With a local edit, the server data only counts the download; the cut
                            // is built from the edited file instead.
                            if( isModified ){
                                handlerModifiedFilmData(AES.decrypt(getParam.readToText(modifiedPath)));
                            }else{
                                handlerNormalFilmData(EasyAES.dencryptStringOld(rv));
                            }
                        }
                        break;

                    case 107://login expire
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.dismiss();
                        }
                        getComm.showText(getString(R.string.login_info_expired));
                        break;

                    // Other codes close the dialog without a message.
                    default:
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.dismiss();
                        }
                        break;
                }
            } catch (Exception e) {
                // A JSON parse failure, a missing code or a processing error all end here with the
                // generic call-failure message.
                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.dismiss();
                }
                getComm.showText(getString(R.string.error_call_fails));
            }
        }
    }

    /**
     * Builds the output from an edited model in a fixed order: pre-cut angle, extents, mirrors,
     * axis swap, placement, -DA offset. Every step changes the same point data, so reordering
     * changes the result.
     */
    private void handlerModifiedFilmData(final String strCut){
        pltData = "";
        RedPltFileToPoint fileToPoint = null;
        try {
            fileToPoint = new RedPltFileToPoint();
            fileToPoint.getCuttingString(strCut);

            // The angle applies to this one job and is then reset, with the button style restored
            // on the UI thread.
            if( rotateNum > 0.0 ){
                //对刀处理
                fileToPoint.PeepParmAngle(rotateNum);
                //生成路径后 默认0
                rotateNum = 0.0;
                runOnUiThread(new Runnable() {
                    public void run() {
                        bt_peep_parm.setBackground(getDrawable(R.drawable.btn2_style));
                    }
                });
            }

            fileToPoint.setPointMinMax();

            if (getParam.getXmirrorState()) {
                fileToPoint.DataMirror(0, 1);
            }

            if (getParam.getYmirrorState()) {
                fileToPoint.DataMirror(1, 0);
            }

            long temp;
            long xSize, ySize;

            // Sizes for placement: with the swap on, xSize and ySize are the X and Y extents read
            // before swapping; with it off they are crossed. Example: extents 3000 by 5000 give
            // 3000 and 5000 with the swap, 5000 and 3000 without.
            if (getParam.getExchangeOutState()) {
                temp = fileToPoint.getMaxXLenght();
                ySize = fileToPoint.getMaxYLenght();

                fileToPoint.ExChangeXY();

                xSize = temp;
            } else {
                xSize = fileToPoint.getMaxYLenght();
                ySize = fileToPoint.getMaxXLenght();
            }

            // Centring uses the saved size position and model type; otherwise the data moves to
            // the fixed corner offset.
            if (getParam.getCentertShowState()) {
                //居中
                fileToPoint.OffsetCenter(xSize, ySize, ParmUtil.sizePosition, getParam.getTypePreModel());
            } else {
                fileToPoint.Offset3mm();//偏移左下角3.0mm
            }

            // Here the -DA test uses the display name, whereas the normal path tests modelName.
            if (ParmUtil.modelShowName != null) {
                if( ParmUtil.modelShowName.lastIndexOf("-DA") != -1 ){
                    fileToPoint.OffsetDA();
                }
            }

            pltData = fileToPoint.OutputNowPLTData();

            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }

            // Any older file1 is removed before the new data is written, and message 10 then sends
            // it.
            String path = appPathstr + "/file1";
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream outputStream = new FileOutputStream(f);
            outputStream.write(pltData.getBytes());
            outputStream.close();

            Message message = new Message();
            message.what = 10;
            mHandler.sendMessage(message);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Other errors close the dialog and show the failure text; I/O errors above are only
            // printed.
            e.printStackTrace();
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }
            getComm.showText(getString(R.string.show_state50));
        }
    }

    //online data
    private void handlerNormalFilmData(final String strCut) {

        // Two ways to build output from server data: the auto pad layout, taken only when the auto
        // option is available and checked and the product type is 100 or 105, and the ordinary
        // path in the else branch. Both end by writing file1 and posting message 10.
        pltData = "";
        RedPltFileToPoint fileToPoint = null;

        try {
            pltData = "";
            if( getParam.getAutoState() && getParam.getAutoCutCircleState() && (getParam.getTypeProduct() == 100||getParam.getTypeProduct() == 105) ){
                List<SpClassPoint> pltPointList;

                List<String> pltDataList = new ArrayList<>();
                fileToPoint = new RedPltFileToPoint();

                fileToPoint.getCuttingString(strCut);
                pltPointList = fileToPoint.getSpClassPoints();
                fileToPoint.setPointMinMax();

                //根据框计算需要偏移的坐标值
                getActualOffsetNum(pltPointList,fileToPoint.getPointMaxX(),fileToPoint.getPointMinX(),fileToPoint.getPointMaxY(),fileToPoint.getPointMinY());

                // Frame size for the pads: with centring, custom classes 7 and 8 read wSize and
                // lSize from the custom size list, times 40, minus 800 on the length, e.g. 100 and
                // 200 give 4000 and 7200; other classes use 8000 by 3600, and without centring
                // 7807 by 3406.
                int w_size = 3841;
                int l_size = 1441;

                if( getParam.getCentertShowState() ){
                    if (selectId == 7 || selectId == 8) {
                        if( selectId == 7 ){
                            w_size = Integer.parseInt( ParmUtil.customSizeMapList.get(0).get("wSize") )*40;
                            l_size = Integer.parseInt( ParmUtil.customSizeMapList.get(0).get("lSize") )*40-800;
                        }else{
                            w_size = Integer.parseInt( ParmUtil.customSizeMapList.get(1).get("wSize") )*40;
                            l_size = Integer.parseInt( ParmUtil.customSizeMapList.get(1).get("lSize") )*40-800;
                        }
                    }else{
                        w_size = 8000;
                        l_size = 3600;
                    }
                }else{
                    w_size = 7807;
                    l_size = 3406;
                }
                //上裁后中 --start
                //默认写死
                getPlt.ReadFiletoPoint("IN;\nVS32,1;\nVS32,2;\nVS32,3;\nVS32,4;\nVS32,5;\nVS32,6;\nVS32,7;\nVS32,8;\nWU0;\nPW0.350,1;\nPW0.350,2;\nPW0.350,3;\nPW0.350,4;\nPW0.350,5;\nPW0.350,6;\nPW0.350,7;\nPW0.350,8;\nLT;\nSP1;\nPU-7702 2599;\nPD-7661 2648;\nPD-7585 2648;\nPD-7441 2648;\nPD-7418 2644;\nPD-7398 2631;\nPD-7385 2611;\nPD-7381 2588;\nPD-7381 2588;\nPD-7385 2564;\nPD-7398 2545;\nPD-7418 2532;\nPD-7441 2527;\nPD-7772 2527;\nPD-7795 2532;\nPD-7815 2545;\nPD-7828 2564;\nPD-7833 2588;\nPD-7833 2588;\nPD-7828 2611;\nPD-7815 2631;\nPD-7795 2644;\nPD-7772 2648;\nPD-7633 2648;\nPD-7593 2594;\nSP0;");
                //flipping
                getPlt.ExChangeXY();

                //校正了 左
                getPlt.GetPointMinMax();
                //数据后移
                getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);

                //框偏移
                getPlt.OffsetSmallRoundedRectangle(w_size,l_size);

                //上孔输出
                String strPorePosition = getPlt.GetPorePositionData();
                // The pore positions from the placed template are reloaded and swapped back, then
                // the middle-line data is reloaded so OutputNowPorePositionData returns this pad's
                // positions.
                getPlt.ReadFiletoPoint(strPorePosition);
                getPlt.GetPointMinMax();
                //flipping
                getPlt.ExChangeXY();

                getPlt.ReadFiletoPoint(getPlt.OutputMiddleRoundedRectangleData());

                // getPlt is reused for the lower pad next, so the upper pad's output must be taken
                // now, before the next ReadFiletoPoint.
                String smallPoreString = getPlt.OutputNowPorePositionData();
                //上裁后中 --end

                //下裁后中 --start
                //默认写死
                getPlt.ReadFiletoPoint("IN;\nVS32,1;\nVS32,2;\nVS32,3;\nVS32,4;\nVS32,5;\nVS32,6;\nVS32,7;\nVS32,8;\nWU0;\nPW0.350,1;\nPW0.350,2;\nPW0.350,3;\nPW0.350,4;\nPW0.350,5;\nPW0.350,6;\nPW0.350,7;\nPW0.350,8;\nLT;\nSP1;\nPU-7586 2841;\nPD-7530 2894;\nPD-7320 2894;\nPD-7297 2889;\nPD-7278 2876;\nPD-7265 2857;\nPD-7260 2834;\nPD-7260 2834;\nPD-7265 2810;\nPD-7278 2791;\nPD-7297 2778;\nPD-7320 2773;\nPD-7811 2773;\nPD-7835 2778;\nPD-7854 2791;\nPD-7867 2810;\nPD-7872 2834;\nPD-7872 2834;\nPD-7867 2857;\nPD-7854 2876;\nPD-7835 2889;\nPD-7811 2894;\nPD-7621 2894;\nPD-7491 2894;\nPD-7464 2844;\nSP0;");
                //flipping
                getPlt.ExChangeXY();

                //校正了 左
                getPlt.GetPointMinMax();
                //数据后移
                getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);

                //框偏移
                getPlt.OffsetBigRoundedRectangle(w_size,l_size);

                //下孔输出
                strPorePosition = getPlt.GetPorePositionData();
                // The lower pad repeats the upper sequence but is placed with
                // OffsetBigRoundedRectangle.
                getPlt.ReadFiletoPoint(strPorePosition);
                getPlt.GetPointMinMax();
                //flipping
                getPlt.ExChangeXY();

                //需要取中间线，然后得到孔位绝对值
                getPlt.ReadFiletoPoint(getPlt.OutputMiddleRoundedRectangleData());

                String bigPoreString = getPlt.OutputNowPorePositionData();
                //下裁后中 --end

                //产品数据
                getPlt.ReadFiletoPoint(strCut);
                //校正了 左
                getPlt.GetPointMinMax();
                //数据后移
                getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);

                // Extents are read from the static fields right after GetPointMinMax on the
                // product and before ExChangeXY, so they describe the unswapped product.
                long MaxXLenght, MaxYLenght;

                MaxXLenght = PLTFileHandle.MaxXLenght;
                MaxYLenght = PLTFileHandle.MaxYLenght;

                getPlt.ExChangeXY();

                // Places the product on the frame from its extents, the frame size and the offsets
                // found by getActualOffsetNum.
                getPlt.CustomOffset4RoundedRectangleCenter(MaxXLenght, MaxYLenght,w_size,l_size,need_offset_x,need_offset_y);

                getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());

                // The job is one block of upper pad, lower pad, then product. Example: if strData
                // is 1003 characters the result starts DSZ:1000; since the header carries the
                // length less 3.
                String strData = "WOKE;IN;" + smallPoreString + bigPoreString + getPlt.OutputNowPLTData(true) + "@";
                pltData = "DSZ:" + String.valueOf(strData.length() - 3) + ";" + strData;

            }else{
                // Ordinary path: angle, extents, origin, mirrors, axis swap, middle data,
                // placement, -DA offset, sorting, then output with optional corner treatment; each
                // step acts on getPlt's current data.
                getPlt.ReadFiletoPoint(strCut);

                if( rotateNum > 0.0 ){
                    //对刀处理
                    getPlt.Rotate(rotateNum);
                    //生成路径后 默认0
                    rotateNum = 0.0;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            bt_peep_parm.setBackground(getDrawable(R.drawable.btn2_style));
                        }
                    });
                }

                getPlt.GetPointMinMax();

                // Uses the minimum set by the GetPointMinMax call just before it.
                getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);

                if (getParam.getXmirrorState()) {
                    getPlt.DataMirror(0, 1);
                }

                if (getParam.getYmirrorState()) {
                    getPlt.DataMirror(1, 0);
                }

                long temp;
                long xSize, ySize;

                // Same size pairing as in handlerModifiedFilmData, read from the static extents.
                if (getParam.getExchangeOutState()) {
                    temp = PLTFileHandle.MaxXLenght;
                    ySize = PLTFileHandle.MaxYLenght;

                    getPlt.ExChangeXY();

                    xSize = temp;
                } else {
                    xSize = PLTFileHandle.MaxYLenght;
                    ySize = PLTFileHandle.MaxXLenght;
                }

                // Reloads getPlt from its own middle-line output before placement.
                getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());

                if (getParam.getCentertShowState()) {
                    //居中
                    getPlt.OffsetCenter(xSize, ySize, ParmUtil.sizePosition, getParam.getTypePreModel());
                } else {
                    getPlt.Offset3mm();//偏移左下角3.0mm
                }

                // Opened from the library, any modelName containing -DA gets the offset; otherwise
                // the saved model type must also be 4.
                if (ParmUtil.isClickHistory) {
                    //在线库点击的才添加
                    if (modelName.lastIndexOf("-DA") != -1) {
                        getPlt.OffsetDA(PLTFileHandle.MaxXLenght);
                    }
                } else {
                    //实时修改的数据也添加
                    if (modelName.lastIndexOf("-DA") != -1
                            && getParam.getTypeModel() == 4) {
                        getPlt.OffsetDA(PLTFileHandle.MaxXLenght);
                    }
                }

                //排序
                if( getParam.getSortOutState() ){
                    getPlt.Sort();
                }

                // Corner treatment runs when either value is above 0.1; the other, if 0.1 or less,
                // is saved as 0. Example: 0.5 and 0.05 give angle 20 and vertical 0, each value
                // multiplied by 40 and truncated.
                if (getParam.getAgNum() > 0.1 || getParam.getCsNum() > 0.1) {
                    //角度开口闭合
                    if (getParam.getAgNum() <= 0.1) {
                        getParam.setAgNum( 0.0 );
                    }

                    if (getParam.getCsNum() <= 0.1) {
                        getParam.setCsNum( 0.0 );
                    }

                    int angle, vertical;
                    //数学计算，角度
                    angle = (int) (getParam.getAgNum() * 40f);
                    //数学计算，垂直距离
                    vertical = (int) (getParam.getCsNum() * 40f);

                    pltData = getPlt.ProcAngleClosed(angle, vertical);
                } else {
                    pltData = getPlt.OutputNowPLTData(false);
                }
            }

            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }

            // Same hand-off as the edited path: replace file1, then message 10 streams it.
            String path = appPathstr + "/file1";
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream outputStream = new FileOutputStream(f);
            outputStream.write(pltData.getBytes());
            outputStream.close();

            Message message = new Message();
            message.what = 10;
            mHandler.sendMessage(message);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }
            getComm.showText(getString(R.string.show_state50));
        }
    }

    /**
     * 根据框在产品数据中的位置,计算产品需要的偏移
     * pltPointList 分类的数据
     * pointMaxX 最大X
     * pointMinX 最小X
     * pointMaxY 最大Y
     * pointMinY 最小Y
     */
    private void getActualOffsetNum(List<SpClassPoint> pltPointList,int pointMaxX,int pointMinX,int pointMaxY,int pointMinY){
        // Finds the frame stroke, measures it from its long straight edges and sets need_offset_x
        // and need_offset_y to shift the product toward the frame's centre; with empty input or no
        // frame found the previous offsets remain.
        if( pltPointList != null && pltPointList.size() > 0 ){
            int sizeX = pointMaxX-pointMinX;//整体尺寸X
            int sizeY = pointMaxY-pointMinY;//整体尺寸Y

            //取到框的序号
            int max_w_i = getMaxPosition(pltPointList,sizeX,sizeY);
            //边框
            if( max_w_i > -1 ){
                // Points are scanned in consecutive pairs, so a frame stroke with fewer than two
                // points yields no edges.
                List<PltDataPoint> framePoints = pltPointList.get(max_w_i).getPointList();

                //水平边(Y不变,X相差大于161)的Y最大,最小值
                int w_min_y=-1,w_max_y=-1;
                // Horizontal edges are consecutive points at most 9 apart in Y and more than 161
                // apart in X; their Y values give the frame's bottom and top, with -1 marking the
                // range as not yet set.
                for( int j=0;j<framePoints.size()-1;j++ ){
                    int x = framePoints.get(j).getX();
                    int x1 = framePoints.get(j+1).getX();
                    int y = framePoints.get(j).getY();
                    int y1 = framePoints.get(j+1).getY();
                    if( (y == y1 || Math.abs(y-y1) < 10) && Math.abs(x1-x) > 161 ){
                        if( w_min_y == -1 && w_max_y == -1 ){
                            w_min_y = y;
                            w_max_y = w_min_y;
                        }else{
                            w_max_y = Math.max(y,w_max_y);
                            w_min_y = Math.min(y,w_min_y);
                        }
                    }
                }

                //垂直边(X不变,Y相差大于161)的X最大,最小值
                int w_max_x=-1,w_min_x=-1;
                // Vertical edges use the same test with X and Y exchanged.
                for( int j=0;j<framePoints.size()-1;j++ ){
                    int x = framePoints.get(j).getX();
                    int x1 = framePoints.get(j+1).getX();
                    int y = framePoints.get(j).getY();
                    int y1 = framePoints.get(j+1).getY();
                    if( (x == x1 || Math.abs(x-x1) < 10) && Math.abs(y1-y) > 161 ){
                        if( w_min_x == -1 && w_max_x == -1 ){
                            w_max_x = x;
                            w_min_x = w_max_x;
                        }else{
                            w_max_x = Math.max(x,w_max_x);
                            w_min_x = Math.min(x,w_min_x);
                        }
                    }
                }

                //框的尺寸
                int frameSizeY = w_max_y-w_min_y;
                int frameSizeX = w_max_x-w_min_x;

                //X方向:框靠左或靠右
                if( pointMinX == w_min_x || (Math.abs(pointMinX-w_min_x) < 10 && pointMaxX > w_max_x) ){
                    this.need_offset_x = (sizeX - frameSizeX) / 2;
                }else if( pointMaxX == w_max_x || (Math.abs(pointMaxX-w_max_x) < 10 && w_min_x > pointMinX) ){
                    this.need_offset_x = (frameSizeX - sizeX) / 2;
                }else{
                    this.need_offset_x = 0;
                }

                //Y方向:框靠下或靠上,或离边1mm/2mm
                int topGap = pointMaxY - w_max_y;
                int bottomGap = w_min_y - pointMinY;
                if( pointMinY == w_min_y || (Math.abs(pointMinY-w_min_y) < 10 && pointMaxY > w_max_y) ){
                    this.need_offset_y = (sizeY - frameSizeY) / 2;
                }else if( pointMaxY == w_max_y || (Math.abs(topGap) < 10 && w_min_y > pointMinY) ){
                    this.need_offset_y = (frameSizeY - sizeY) / 2;
                }else if( (bottomGap == 40 || bottomGap == 80) && pointMaxY > w_max_y ){
                    int restSize = sizeY - (frameSizeY + bottomGap);
                    if( bottomGap > restSize ){
                        this.need_offset_y = (restSize - bottomGap) / 2;
                    }else{
                        this.need_offset_y = (bottomGap - restSize) / 2;
                    }
                }else if( (topGap == 40 || topGap == 80) && w_min_y > pointMinY ){
                    int restSize = sizeY - (frameSizeY + topGap);
                    if( topGap > restSize ){
                        this.need_offset_y = (restSize - topGap) / 2;
                    }else{
                        this.need_offset_y = (topGap - restSize) / 2;
                    }
                }else{
                    this.need_offset_y = 0;
                }
            }
        }
    }

    //获取累计外框尺寸与整体尺寸相同时的那一刀的下标
    private int getMaxPosition( List<SpClassPoint> pltPointList,int sizeX,int sizeY ){

        // Grows one bounding box over the strokes in order, never resetting it, and returns the
        // first index at which that running box equals the overall size, or -1 if it never does.
        // Example: a small stroke 0 inside a frame stroke 1 spanning everything returns 1; a frame
        // drawn first returns 0.
        int w_max_y = -1, w_min_y = -1, w_max_x = -1, w_min_x = -1;
        int max_w_i = -1;

        for( int w_i=0;w_i<pltPointList.size();w_i++ ) {

            //每一刀数据
            for (int j = 0; j < pltPointList.get( w_i ).getPointList().size(); j++) {
                int x = pltPointList.get( w_i ).getPointList().get( j ).getX();
                int y = pltPointList.get( w_i ).getPointList().get( j ).getY();
                if( w_max_x == -1 && w_min_x == -1 && w_min_y == -1 && w_max_y == -1 ){
                    w_max_x = x;
                    w_max_y = y;
                    w_min_x = w_max_x;
                    w_min_y = w_max_y;
                }else{
                    w_max_x = Math.max(x,w_max_x);
                    w_max_y = Math.max(y,w_max_y);
                    w_min_x = Math.min(x,w_min_x);
                    w_min_y = Math.min(y,w_min_y);
                }
            }

            // Exact equality is required here, unlike the 10-unit tolerances used on the frame
            // edges.
            if( sizeY == (w_max_y - w_min_y) && sizeX == (w_max_x - w_min_x) )
            {
                max_w_i = w_i;
                break;
            }
        }
        return max_w_i;
    }

    public static void logE(String tag, String msg){
        // A null or empty tag or message logs nothing. Example: a 7000-character message logs as
        // 3072, 3072 and a final 856 characters.
        if( tag == null || tag.length() == 0
                || msg == null || msg.length() == 0 )
            return;
        int segmentSize = 1024*3;
        long length = msg.length();
        if(length<=segmentSize){
            Log.e(tag, msg);
        }else {
            // Long messages are logged in chunks of 3072 characters, each dropped from the front
            // once it is logged.
            while (msg.length() > segmentSize ){
                String logContent = msg.substring(0, segmentSize );
                msg = msg.substring(segmentSize);
                Log.e(tag, logContent);
            }
            Log.e(tag, msg);
        }

    }

    /**
     * The handler holds the activity weakly. Once the activity is stopped (isInpage false) it
     * ignores device replies, but still handles the delay end and server results.
     */
    private static class MyHandler extends Handler {
        /**
         * Payload of the current message, reused across cases.
         */
        private String backData;
        private WeakReference<TearingFoilCuttingActivity> mWeakReference;

        public MyHandler(TearingFoilCuttingActivity activity) {
            mWeakReference = new WeakReference<TearingFoilCuttingActivity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            TearingFoilCuttingActivity theActivity = mWeakReference.get();
            if ( theActivity == null || theActivity.isDestroyed() || (!theActivity.isInpage && msg.what != 9
                    && !ParmUtil.isCutMessage(msg.what))) {
                return;
            }

            //handle response
            switch (msg.what) {
                // Bluetooth link events from the broadcast receiver update the shared flag that
                // every send path checks.
                case 0:
                    ParmUtil.isConnectBle = false;
                    theActivity.getComm.showText(theActivity.getString(R.string.tip_ble_close));//断开
                    break;

                    //连接成功
                case 1:
                    ParmUtil.isConnectBle = true;
                    theActivity.getComm.showText(theActivity.getString(R.string.tip_ble_connected));//连接
                    break;


                // Server data for the cut request; a null payload is ignored.
                case 1009:
                    backData = (String) msg.obj;
                    if( backData != null ){
                        theActivity.handleGetPltDataBackData(backData);
                    }
                    break;

                // Server failures: each closes the loading dialog and shows its own message.
                case 1020:
                    if( theActivity.proDialog != null && theActivity.proDialog.isShowing() ){
                        theActivity.proDialog.dismiss();
                    }
                    theActivity.getComm.showText(theActivity.getString( R.string.response_timeout ));
                    break;

                case 1022:
                    if( theActivity.proDialog != null && theActivity.proDialog.isShowing() ){
                        theActivity.proDialog.dismiss();
                    }
                    theActivity.getComm.showText(theActivity.getString(R.string.error_networt));
                    break;

                case 1023:
                    if( theActivity.proDialog != null && theActivity.proDialog.isShowing() ){
                        theActivity.proDialog.dismiss();
                    }
                    theActivity.getComm.showText(theActivity.getString(R.string.error_connt_server));
                    break;

                // Device reply routed by ReceiverDevicesThread once onResume has set this handler.
                case 6:
                    //设备返回数据
                    backData = (String) msg.obj;
                    if( backData != null ){
                        theActivity.handleMachineData(backData);
                    }
                    break;

                    //发往设备
                case 10:
                    // Posted after file1 is written; starts the streaming thread with the progress
                    // dialog.
                    theActivity.sendFileToMachine(theActivity.appPathstr + "/file1", theActivity);
                    break;

                    //延时结束
                case 9:
                    // Ends the force or test wait: stops the timer thread if still set and reopens
                    // the controls.
                    if( theActivity.setDelayTimeThread != null ){
                        theActivity.setDelayTimeThread.interrupt();
                        theActivity.setDelayTimeThread = null;
                    }

                    if( theActivity.proDialog != null && theActivity.proDialog.isShowing() ){
                        theActivity.proDialog.dismiss();
                    }
                    theActivity.isSetOk = true;
                    theActivity.isRunning = false;
                    break;



                default:
                    break;
            }
        }
    }


    //保存裁切记录
    private void saveValueState() {
        // Adds this model to the cut history and to the parallel product and date lists, only when
        // brandEnName is known; entries show both brand names unless they are equal, as
        // model<brand en> or model<brand>.
        if (brandEnName != null) {
            if (!brandEnName.equals(brandName)) {
                getParam.getCutHistoryRecode().add(modelShowName + "<" + brandName + " " + brandEnName + ">");
            } else {
                getParam.getCutHistoryRecode().add(modelShowName + "<" + brandName + ">");
            }

            ListTemp.clear();
            // The rebuilt history is copied back into the list object getParam returns rather than
            // replacing it.
            ListTemp = getComm.removeListLast(getParam.getCutHistoryRecode());
            getParam.getCutHistoryRecode().clear();
            getParam.getCutHistoryRecode().addAll(ListTemp);

            //裁切日期
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence the +1; parts are not zero-padded, so the
            // first day of a month is written as 1.
            int year = calendar.get(Calendar.YEAR);//年
            int month = calendar.get(Calendar.MONTH) + 1;//月
            int day = calendar.get(Calendar.DAY_OF_MONTH);//日
            String strDate = year + "-" + month + "-" + day;
            getParam.getCutTime().add(strDate);

            //（料号 品牌 ）---保存--start
            if (!brandEnName.equals(brandName)) {
                getParam.getCutProduct().add(modelShowName + "<" + brandName + " " + brandEnName + ">");
            } else {
                getParam.getCutProduct().add(modelShowName + "<" + brandName + ">");
            }

            // The date and product lists must stay the same length; if they differ both are
            // cleared rather than left misaligned.
            if( getParam.getCutProduct() != null && getParam.getCutTime() != null && (getParam.getCutTime().size() != getParam.getCutProduct().size() ) ){
                getParam.getCutTime().clear();
                getParam.getCutProduct().clear();
            }
            //（料号 品牌 ）---保存--end
        }

        // Each list goes to its own file, one entry per line with CRLF; an empty list deletes its
        // file. These writes run even when brandEnName is null.
        if (getParam.getCutProduct() != null && getParam.getCutProduct().size() > 0 ) {
            String fName = "statistics";
            try {
                File file = new File(appPathstr, fName);
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter outw = new OutputStreamWriter(fos, "UTF-8");

                for (int j = 0; j < getParam.getCutProduct().size(); j++) {
                    outw.write(getParam.getCutProduct().get(j));
                    outw.write("\r\n");
                }

                outw.flush();
                outw.close();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            getParam.deleteFile(appPathstr, "statistics");
        }

        if (getParam.getCutHistoryRecode() != null && getParam.getCutHistoryRecode().size() > 0) {
            String fName = "history";
            try {
                File file = new File(appPathstr, fName);
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter outw = new OutputStreamWriter(fos, "UTF-8");
                for (int j = 0; j < getParam.getCutHistoryRecode().size(); j++) {
                    outw.write(getParam.getCutHistoryRecode().get(j));
                    outw.write("\r\n");
                }

                outw.flush();
                outw.close();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            getParam.deleteFile(appPathstr, "history");
        }

        if (getParam.getCutTime() != null && getParam.getCutTime().size() > 0) {
            String fName = "cut_time";
            try {
                File file = new File(appPathstr, fName);
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter outw = new OutputStreamWriter(fos, "UTF-8");
                for (int j = 0; j < getParam.getCutTime().size(); j++) {
                    outw.write(getParam.getCutTime().get(j));
                    outw.write("\r\n");
                }

                outw.flush();
                outw.close();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            getParam.deleteFile(appPathstr, "cut_time");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the screen directly, the same as the back layout.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //监听设备连接事件
    private void registerBoradcastReceiver() {
        // Bluetooth link events become handler messages 0 and 1, so the handler's filtering
        // applies to them.
        IntentFilter stateChangeFilter = new IntentFilter();
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, stateChangeFilter);
    }

    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // These strings are the values of BluetoothDevice's ACL action constants.
            String action = intent.getAction();
            //此条广播包含事件BluetoothDevice.ACTION_ACL_DISCONNECTED
            if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            }
            //此条广播包含BluetoothDevice.ACTION_ACL_CONNECTED
            else if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }
    };

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Ignores the requested value and always locks portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    //通过 WiFi 或蓝牙发送至设备
    public void sendFileToMachine(final String path,final Activity activity){
        //加载框
        LayoutInflater inflater = activity.getLayoutInflater();
        // Shows a progress dialog, then a background thread streams the file in 128-byte chunks to
        // the Bluetooth stream when the saved preference says Bluetooth, else to the Wi-Fi stream,
        // pausing 50 ms after each chunk. Example: a 1000-byte file goes as 7 full chunks and one
        // of 104 bytes, with about 400 ms of pauses.
        View dialogView = inflater.inflate(R.layout.send_file_dialog, null);

        final RoundProgressBar mRoundProgressBar = dialogView.findViewById(R.id.roundProgressBar2);
        MyDialog mMyDialog = new MyDialog(activity, 0, 0, dialogView, R.style.MyDialogOne);
        mMyDialog.setCancelable(true);//whether or not judging back key
        mMyDialog.show();

        // 处理耗时操作
        sendFileThread = new Thread( new Runnable() {
            public void run() {
                if( ParmUtil.isConnectWifi || ParmUtil.isConnectBle ){
                    InputStream inTxtFile = null;
                    try {
                        inTxtFile = new FileInputStream(path);//文件输入流

                        if(inTxtFile != null){
                            // available() is taken as the file size for the progress maximum.
                            int nFileSize = inTxtFile.available();//返回此输入流下一个方法调用可以不受阻塞地从此输入流读取的字节数。

                            byte[] c= new byte[128];
                            int len;
                            int count=0;

                            mRoundProgressBar.setMax(nFileSize);

                            //读取到的字节数赋给len
                            while((len = inTxtFile.read(c)) > 0){
                                count=count+len;

                                // A null stream skips the write but still advances the progress
                                // count.
                                if( getParam.getBleState() ){
                                    if( ParmUtil.bleOs != null ){
                                        ParmUtil.bleOs.write(c,0,len);
                                        ParmUtil.bleOs.flush();
                                    }
                                }else{
                                    if( ParmUtil.wifiOs != null ){
                                        ParmUtil.wifiOs.write(c,0,len);
                                        ParmUtil.wifiOs.flush(); //清空缓冲区
                                    }
                                }

                                mRoundProgressBar.setProgress(count);
                                Thread.sleep(50);
                            }

                            inTxtFile.close();
                        }

                        // cancel progress bar
                        mMyDialog.cancel();
                        // The thread clears its own reference after closing the dialog, so
                        // onDestroy then finds nothing to interrupt.
                        if( sendFileThread != null ){
                            sendFileThread.interrupt();
                            sendFileThread = null;
                        }
                    } catch (IOException e) {
                        // A read or write error stops the send and closes the dialog.
                        e.printStackTrace();
                        mMyDialog.cancel();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        if( inTxtFile != null ){
                            try {
                                inTxtFile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        sendFileThread.start();
    }

    //自定义适配
    @Override
    public boolean isBaseOnWidth() {
        // Screen adaptation is based on height, with 750 dp as the design size.
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    protected void onDestroy(){
        // Stops every helper thread, drops queued handler messages so no pending 9, 10 or 1009
        // runs after destruction, and undoes the registrations made in onCreate.
        super.onDestroy();

        if( saveDataLocalThread != null ){
            saveDataLocalThread.interrupt();
            saveDataLocalThread = null;
        }

        if( setDelayTimeThread != null ){
            setDelayTimeThread.interrupt();
            setDelayTimeThread = null;
        }

        if( sendFileThread != null ){
            sendFileThread.interrupt();
            sendFileThread = null;
        }

        isInpage = false;
        AppManager.getAppManager().finishActivity(this);

        if(proDialog != null && proDialog.isShowing()){
            proDialog.dismiss();
            proDialog = null;
        }

        if( stateChangeReceiver != null){
            unregisterReceiver(stateChangeReceiver);
        }

        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);//防止内存泄露
        }
    }

    /**
     * 验证应用状态，并做相应处理
     */
    private void validateAppStatus(){
        // Status -1 restarts from the splash screen, as does a missing manager; status 1 applies
        // the saved language; any other status does nothing.
        if( AppStatusManager.getInstance() != null ){
            int appStatus = AppStatusManager.getInstance().getAppStatus();
            if( appStatus == -1 ){
                protectApp();
            }else if( appStatus == 1 ){
                //初始化语言
                getParam.initLanguageState(this);
            }
        }else{
            protectApp();
        }
    }

    private void protectApp(){
        // Finishes every registered activity, then starts the splash screen and finishes this one.
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(this,SplashActivity.class));
        finish();
    }
}
