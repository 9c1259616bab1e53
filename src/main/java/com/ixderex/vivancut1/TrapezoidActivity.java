/*
 * Lets the user enter a trapezoid's top length, bottom length and height, set the cutter force,
 * and send the cut job to a machine over Bluetooth or Wi-Fi. Three text watchers rebuild the PLT
 * text in getPltData whenever all three lengths are filled in. A cut runs as a chain of steps. The
 * confirm dialog sends "GETVER;", a device reply containing "VER:" starts a server PLT request,
 * and a successful reply updates the local statistics files, transforms the PLT, writes file1 and
 * posts message 10, which streams the file to the device. Device text, server replies, the end of
 * a force delay and Bluetooth link changes all arrive as Messages on MyHandler, and the isSetOk
 * flag blocks force changes and cuts while a force delay runs. Finished cuts can be stored as type
 * 4 JSON records in the custom_name file and reloaded from the record dialog.
 */
package com.ixderex.vivancut1;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.ClickSleep;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.PLTFileHandle;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.util.TrapezoidConfig;
import com.ixderex.view.CommonDialog;
import com.ixderex.view.CustomEditTextPassDialog;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Implements CustomAdapt, so screen scaling follows getSizeInDp and isBaseOnWidth, and handles
 * every button click itself through onClick.
 */
public class TrapezoidActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    /**
     * Application context, used when force values are written to shared preferences.
     */
    private Context mContext;
    //界面控件
    private LinearLayout layout_back,layout_record;
    private EditText ed_height,ed_buttom,ed_top,ed_force;
    private Button bt_force_add,bt_force_less,bt_test,bt_cut;
    private ImageView imageView;
    private String appPathstr;
    private TextView tv_show_height,tv_show_buttom,tv_show_top;
    /**
     * Last trimmed text of the height, bottom and top fields, kept as strings; they feed the PLT
     * builder, the confirm dialog text, the centring decision in handlePLT and the saved record.
     */
    private String height,buttom,top;
    /**
     * PLT text built from the three lengths; while it is null or empty the cut button only shows
     * the empty-input message.
     */
    private String getPltData;
    private CommonTool getComm;
    private PLTFileHandle getPlt = new PLTFileHandle();
    private ParmUtil getParam =new ParmUtil();
    /**
     * Gate for force changes and cuts: the test button and sendForceDelay set it false, and only
     * the case 9 branch of MyHandler sets it back to true.
     */
    private boolean isSetOk = true;
    /**
     * True while a force-delay loading dialog is up, so repeated force clicks neither start
     * another delay nor stack dialogs; case 9 clears it together with isSetOk.
     */
    private boolean isRunning = false;
    /**
     * Shared by the force-delay dialog and the server-request dialog; whichever was created last
     * is the one later dismissed.
     */
    private Dialog proDialog;
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    /**
     * Scratch list for rebuilding the cut history after a successful PLT download.
     */
    private List<String> ListTemp =  new ArrayList<>();
    /**
     * Remaining uses, parsed from getParam.getUsable() when cut is clicked; on the per-use version
     * it is lowered after a successful download and written back.
     */
    private int usableNum = 0;
    private int forceNum = 0;
    /**
     * Kept in a field because the OK and cancel listeners, created before the dialog exists, have
     * to dismiss it.
     */
    private AlertDialog tempDialog;//弹框
    /**
     * Recreated on every onResume; the broadcast receiver, the device thread, the delay helper and
     * the server requests all post to whichever instance is current.
     */
    private MyHandler mHandler;
    /**
     * Holds off a second "GETVER;" for 5000 ms after a confirm.
     */
    private ClickSleep mClickSleep = new ClickSleep();
    private Thread setDelayTimeThread ;
    private Thread sendFileThread;
    private ServerReturnErrorUtil showError;
    /**
     * Cleared in onStop. MyHandler drops every message except the end of the force delay (9) and
     * a cut's (10 and the server replies) while this is false, so device
     * replies that arrive while the screen is hidden are ignored, not queued.
     */
    private boolean isInpage = true;

    private CustomEditTextPassDialog customDialog;
    /**
     * Parallel lists filled from the same type 4 records, so the item picked at index i in the
     * record dialog is loaded from typeList at that same index.
     */
    private List<String> nameList = new ArrayList<>(),typeList = new ArrayList<>();
    /**
     * Last PLT text written to file1.
     */
    private String pltData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //当软键盘弹出时，让界面上移
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕长亮
        AppManager.getAppManager().addActivity(this);
        // Runs before setContentView, so a bad app status can send the user back to SplashActivity
        // before the layout is built; a status of 1 also applies the language here.
        validateAppStatus();
        setContentView(R.layout.activity_trapezoid);
        initParm();
        initView();
        // Registered once here and unregistered in onDestroy; the receiver posts to mHandler,
        // which is first assigned in onResume.
        registerBoradcastReceiver();
    }
    /**
     * Sets the files directory used for file1, statistics, history, cut_time and custom_name,
     * installs the crash handler and creates the helpers that the rest of the screen calls through
     * getComm and showError.
     */
    private void initParm() {
        appPathstr = getFilesDir().toString();
        //异常如果重启的话执行这段代码
        CrashHandler crashHandler=CrashHandler.getInstance();
        crashHandler.init(getApplicationContext(),this);
        //设置根布局适应系统窗口
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        // 注意该方法要在setContentView方法之后调用，否则可能会扰乱布局
        StatusBarUtil.setTranslucentStatus(this);
        showError = new ServerReturnErrorUtil(this);
        getComm = new CommonTool(this);
        mContext = getApplicationContext();
        getComm.hideInput();//隐藏键盘
    }
    /**
     * Only marks the screen as hidden; MyHandler reads isInpage to decide which messages to drop
     * while the screen is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isInpage = false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The new handler goes to ReceiverDevicesThread only when a link is up, so device replies
        // reach this screen again after it returns to the front; with no link, this handler is not
        // passed to the thread here.
        mHandler = new MyHandler(TrapezoidActivity.this);
        isInpage = true;
        //初始化参数
        if(ParmUtil.isConnectBle ||ParmUtil.isConnectWifi){
           //设置设备数据接收的Handler
            ReceiverDevicesThread.getInstance().setHandler(mHandler);
            //获取压力参数
            getParm();
        }
    }
    /**
     * Asks the device for its current values with "GETVF;"; handleMachineData parses the reply
     * into ParmUtil.nowSpeed, ParmUtil.nowForce and the force field.
     */
    private void getParm() {
        if(ParmUtil.isConnectWifi||ParmUtil.isConnectBle){
            //获取当前压力
            getComm.sendCmd("GETVF;");
        }
    }
    //初始化控件
    private void initView() {
        ed_force = findViewById(R.id.ed_force);
        bt_test = findViewById(R.id.bt_test);
        bt_force_add = findViewById(R.id.bt_force_add);
        bt_force_less = findViewById(R.id.bt_force_less);
        layout_back = findViewById(R.id.layout_back);
        ed_buttom = findViewById(R.id.ed_buttom_lenth);
        ed_top = findViewById(R.id.ed_top_lenth);
        ed_height = findViewById(R.id.ed_height);
        bt_cut = findViewById(R.id.bt_cut);
        tv_show_buttom = findViewById(R.id.tv_show_buttom);
        tv_show_top = findViewById(R.id.tv_show_top);
        tv_show_height = findViewById(R.id.tv_show_height);
        imageView = findViewById(R.id.imageView1);
        layout_record = findViewById(R.id.layout_record);
        layout_record.setOnClickListener(this);
        bt_test.setOnClickListener(this);
        bt_force_add.setOnClickListener(this);
        bt_force_less.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        bt_cut.setOnClickListener(this);
        ed_force.setOnClickListener(this);
        // With TYPE_NULL the soft keyboard does not open on the force field; a tap reaches
        // onClick, which opens showInputForceDialog instead.
        ed_force.setInputType(InputType.TYPE_NULL);

        //加载梯形示意图
        Bitmap resource =  BitmapFactory.decodeResource(getResources(),R.mipmap.custom_trapezoid2);
        imageView.setImageBitmap(resource);
        // The watchers are attached after the views exist and before any text is set, so loading a
        // saved record later also rebuilds the PLT.
        initEditTextState();
    }
    /**
     * Rotates a bitmap by alpha degrees and returns the rotated copy; for example, 90 degrees
     * turns a 100 x 50 image into 50 x 100. Null input returns null.
     */
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // Bitmap.createBitmap can return the same instance when nothing changes, as with a 0
        // degree turn, and recycling it would then destroy the result; so origin is recycled only
        // when a new bitmap was made.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }
    /**
     * All three watchers share one rule. The PLT data is only rebuilt once height, bottom and top
     * are all non-empty. If one fails to parse as a double, the exception is caught and getPltData
     * is left empty.
     */
    private void initEditTextState() {
        ed_height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    height = ed_height.getText().toString().trim();
                    tv_show_height.setText("H = "+height+" mm");
                    // Cleared before the check so an old PLT never outlives an edit that leaves a
                    // field empty or unparsable.
                    getPltData = null;
                    if(height != null && height.length() != 0 && buttom != null && buttom.length()!= 0 && top != null && top.length() != 0){
                        // Arguments go top, bottom, height: top "80", bottom "150" and height
                        // "100" build TrapezoidConfig(80.0, 150.0, 100.0), whose tzlist() text
                        // becomes getPltData.
                        TrapezoidConfig getInfo = new TrapezoidConfig(Double.parseDouble(top),Double.parseDouble(buttom),Double.parseDouble(height));
                        getPltData = getInfo.tzlist();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        ed_top.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Same rule as the height watcher; the label updates even when the text is
                    // empty, for example "TOP_L =  mm".
                    top = ed_top.getText().toString().trim();
                    tv_show_top.setText("TOP_L = "+top+" mm");
                    getPltData = null;
                    if(height != null && height.length() != 0 && buttom != null && buttom.length()!= 0 && top != null && top.length() != 0){
                        TrapezoidConfig getInfo = new TrapezoidConfig(Double.parseDouble(top),Double.parseDouble(buttom),Double.parseDouble(height));
                        getPltData = getInfo.tzlist();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        ed_buttom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Same rule again for the bottom length, which is the second constructor
                    // argument.
                    buttom = ed_buttom.getText().toString().trim();
                    tv_show_buttom.setText("BOT_L = "+buttom+" mm");
                    getPltData = null;
                    if(height != null && height.length() != 0 && buttom != null && buttom.length()!= 0 && top != null && top.length() != 0){
                        TrapezoidConfig getInfo = new TrapezoidConfig(Double.parseDouble(top),Double.parseDouble(buttom),Double.parseDouble(height));
                        getPltData = getInfo.tzlist();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Listens for Bluetooth ACL connect and disconnect so that stateChangeReceiver can post
     * messages 1 and 0 to MyHandler.
     */
    private void registerBoradcastReceiver() {
        IntentFilter stateChangeFilter = new IntentFilter();
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//断开连接
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//连接
        registerReceiver(stateChangeReceiver,stateChangeFilter);
    }
    /**
     * The force buttons and the test button act only while a link is up. The cut button checks
     * getPltData first and leaves the link check to handleClickCutModel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_record://加载记录
                showRecordDialog();
                break;
            case R.id.bt_force_add://力矩增加
                if(ParmUtil.isConnectBle||ParmUtil.isConnectWifi){
                        changeForce(true);
                }

                break;
            case R.id.bt_force_less://力矩减少
                if(ParmUtil.isConnectBle||ParmUtil.isConnectWifi){
                    changeForce(false);
                }
                break;
            case R.id.bt_test://力矩测试
                if(ParmUtil.isConnectBle||ParmUtil.isConnectWifi){
                    // "THCT;" is sent only when no delay is running, and isSetOk is dropped right
                    // away so a quick second tap is ignored.
                    if(isSetOk){
                        getComm.sendCmd("THCT;");
                        isSetOk = false;
                        sendForceDelay(true);
                    }
                }
                break;
            case R.id.ed_force:
                showInputForceDialog(v);
                break;
            case R.id.bt_cut:
                if(getPltData != null && getPltData.length()>0){
                    handleClickCutModel();
                }else{
                    getComm.showText(getString(R.string.tip_input_empty));//输入为空
                }

                break;

        }
    }

    /**
     * Lists saved trapezoid records by name; tapping one fills the three fields, the cancel button
     * does nothing, and the other button deletes every type 4 record.
     */
    private void showRecordDialog() {
        nameList.clear();
        nameList  = getNameList();

        typeList.clear();
        typeList = getTypeList();
        if(typeList != null && typeList.size()>0){
            // nameList and typeList come from the same filter over the same list, so their sizes
            // match and index i lines up.
            String strArr[] = nameList.toArray(new String[nameList.size()]);

            AlertDialog recordDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.cut_record))
                    .setNegativeButton(getString(R.string.clear_record),(DialogInterface.OnClickListener) (dialog, which) -> {
                        //清空自定义记录
                        clearRecord();

                    })
                    .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {

                        }
                    }).setItems(strArr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            try {


                                // Setting each field's text fires its watcher, so getPltData is
                                // rebuilt from the record once the third field is set;
                                // requestFocus and setSelection put the cursor at the end of each
                                // field.
                                JSONObject getInfo = JSONObject.parseObject(typeList.get(i));
                                height = getInfo.getString("height");
                                ed_height.setText(height);
                                ed_height.requestFocus();
                                ed_height.setSelection(ed_height.getText().length());
                                buttom = getInfo.getString("buttom");
                                ed_buttom.setText(buttom);
                                ed_buttom.requestFocus();
                                ed_buttom.setSelection(ed_buttom.getText().length());
                                top = getInfo.getString("top");
                                ed_top.setText(top);
                                ed_top.requestFocus();
                                ed_top.setSelection(ed_top.getText().length());

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).show();
            Button but1 = recordDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button but2 = recordDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            but2.setTextSize(14);
            but1.setTextSize(14);
            WindowManager.LayoutParams p = recordDialog.getWindow().getAttributes();
            // Fixes the dialog window height at 1400 pixels, however many records are listed.
            p.height = 1400;
            recordDialog.getWindow().setAttributes(p);
            // The cast expects the buttons' parent to use LinearLayout.LayoutParams; both buttons
            // get weight 10 so they share the row equally, with the same margins and style.
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) but2.getLayoutParams();
            params2.weight = 10f;
            params2.setMargins(20, 20, 15, 0);
            but2.setBackground(getDrawable(R.drawable.btn2_style));
            but2.setTextColor(getResources().getColor(R.color.color_white));
            but2.setLayoutParams(params2);
            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) but1.getLayoutParams();
            params3.weight = 10f;
            params3.setMargins(20, 20, 15, 0);
            but1.setBackground(getDrawable(R.drawable.btn2_style));
            but1.setTextColor(getResources().getColor(R.color.color_white));
            but1.setLayoutParams(params3);
        }else{
            getComm.showText(getString(R.string.no_record));//没有记录
        }
    }

    //清空自定义记录
    private void clearRecord() {
        // Removes only the type 4 records from the shared list, then rewrites custom_name with
        // what is left, one JSON record per line ending in CRLF, or deletes the file when nothing
        // is left. A null or empty list leaves everything as it is.
        if(getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0){
            for(int i =0;i<getParam.getCustomNameInfo().size();i++){
                try {
                    JSONObject object = JSONObject.parseObject(getParam.getCustomNameInfo().get(i));
                    // A record whose "type" is missing or unreadable throws here, through unboxing
                    // or parsing; the catch keeps that record and moves on.
                    if(object.getInteger("type") ==4 ){
                        getParam.getCustomNameInfo().remove(i);
                        // Stepping back after a removal keeps the next element from being skipped.
                        // With records [A(4), B(4)], A is removed at i = 0, i drops to -1, the
                        // loop raises it to 0, and B is checked next.
                        i--;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            if(getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0){
                try {
                    File log = new File(appPathstr, "custom_name");
                    FileOutputStream fout = new FileOutputStream(log);
                    OutputStreamWriter writer = new OutputStreamWriter(fout, "UTF-8");

                    for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
                        writer.write(getParam.getCustomNameInfo().get(i));
                        writer.write("\r\n");
                    }
                    writer.flush();
                    writer.close();
                    fout.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else {
                getParam.deleteFile(appPathstr,"custom_name");
            }
        }
    }

    //获取自定义的名称列表
    private List<String> getNameList() {
        // Collects the "name" of each type 4 record in list order and skips entries that fail to
        // parse; with no records it returns an empty list.
        List<String> getList = new ArrayList<>();
        getList.clear();
        if(getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0){
            for(int i =0;i<getParam.getCustomNameInfo().size();i++){
                try {
                    JSONObject getInfo = JSONObject.parseObject(getParam.getCustomNameInfo().get(i));
                    if(getInfo.getInteger("type") == 4){
                        getList.add(getInfo.getString("name"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }
        return getList;
    }
    //获取自定义存储的数据列表
    private List<String> getTypeList() {
        // Same filter as getNameList, but keeps each record's whole JSON text, which the record
        // dialog parses again when an item is picked.
        List<String> getList = new ArrayList<>();
        getList.clear();
        if(getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0){
            for(int i =0;i<getParam.getCustomNameInfo().size();i++){
                try {
                    JSONObject getInfo = JSONObject.parseObject(getParam.getCustomNameInfo().get(i));
                    if(getInfo.getInteger("type") == 4){
                        getList.add(getParam.getCustomNameInfo().get(i));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        return getList;
    }

    /**
     * @param v
     * 弹出输入力矩弹框
     */
    private void showInputForceDialog(View v) {
        // Builds a dialog for typing a force value; OK copies non-empty text into the force field
        // and passes it to sendEditTextForce, and empty text is ignored.
        AlertDialog.Builder tempBuilder = new AlertDialog.Builder(this);
        //设置对话框布局
        View inflate = LayoutInflater.from(this).inflate(R.layout.input_force_dialog, null);
        tempBuilder.setView(inflate);


        EditText ed_in_force = inflate.findViewById(R.id.ed_in_force);
        Button bt_cancel = inflate.findViewById(R.id.bt_cancel);
        Button bt_ok = inflate.findViewById(R.id.bt_ok);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
                getComm.hideInput();
                String str = ed_in_force.getText().toString().trim();
                if(str != null && str.length() > 0){
                    ed_force.setText(str);
                    //发送到主控上
                    sendEditTextForce(str);
                }

            }
        });
        tempDialog = tempBuilder.create();
        // Setting the view again with zero spacing removes the dialog's default padding around the
        // custom layout.
        tempDialog.setView(inflate, 0, 0, 0, 0);

        ed_in_force.setFocusable(true);
        ed_in_force.setFocusableInTouchMode(true);
        ed_in_force.requestFocus();
        // The soft keyboard is requested 200 ms later from the timer thread, once the dialog is
        // showing and the field has focus; the timer cancels itself after its single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final InputMethodManager inputManager = (InputMethodManager) ed_in_force.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ed_in_force, 0);
                timer.cancel();
            }
        }, 200);
        tempDialog.show();
    }
    //EditText的力矩发送到主板
    private void sendEditTextForce(String temp) {
        // With no link the field resets to "0", and the message names Bluetooth or Wi-Fi depending
        // on getParam.getBleState().
        if (!ParmUtil.isConnectBle && !ParmUtil.isConnectWifi) {//检测当前蓝牙或者WIFI断开
            ed_force.setText("0");
            ed_force.setSelection(ed_force.length());
            if(getParam.getBleState()){
               getComm.showText(getString(R.string.tip_ble_disconnect));
            }else{
                getComm.showText(getString(R.string.tip_wifi_disconnect));
            }
        } else {
            if (isSetOk) {
                // The value goes into the force slot for the current type model: 1 or 4 use A, 2
                // uses B and 3 uses C. Each sends "THCF" + value + ";", for example "THCF250;",
                // sets ParmUtil.nowForce and saves the value under a_force, b_force or c_force.
                // Any other model sends nothing.
                if(getParam.getTypeModel() == 1 || getParam.getTypeModel()==4){
                    getParam.setForceA(String.valueOf(temp));
                    ed_force.setText(getParam.getForceA());
                    ed_force.setSelection(ed_force.length());
                    String sendCmd = "THCF" + getParam.getForceA() + ";";
                    ParmUtil.nowForce = getParam.getForceA();
                    getComm.sendCmd(sendCmd);
                    getParam.setSharedPreferences(mContext, "a_force", getParam.getForceA());
                }else if(getParam.getTypeModel() == 2){
                    getParam.setForceB(String.valueOf(temp));
                    ed_force.setText(getParam.getForceB());
                    ed_force.setSelection(ed_force.length());
                    String sendCmd = "THCF" + getParam.getForceB() + ";";
                    ParmUtil.nowForce = getParam.getForceB();
                    getComm.sendCmd(sendCmd);
                    getParam.setSharedPreferences(mContext, "b_force", getParam.getForceB());
                }else if(getParam.getTypeModel() == 3){
                    getParam.setForceC(String.valueOf(temp));
                    ed_force.setText(getParam.getForceC());
                    ed_force.setSelection(ed_force.length());
                    String sendCmd = "THCF" + getParam.getForceC() + ";";
                    ParmUtil.nowForce = getParam.getForceC();
                    getComm.sendCmd(sendCmd);
                    getParam.setSharedPreferences(mContext, "c_force", getParam.getForceC());
                }
            }
            // Runs whether or not a command was sent; while a delay is already running, isRunning
            // keeps a second dialog from opening.
            sendForceDelay(false);
        }
    }
    //力矩增减
    private void changeForce(boolean temp) {
        // Steps the force by 10 from ParmUtil.nowForce, which must hold an integer string for
        // parseInt. Raising happens only below 1000 and lowering only above 10. So 200 becomes 210
        // or 190, 1000 stays 1000 on add and 10 stays 10 on subtract, while 995 can still reach
        // 1005 and 15 can reach 5.
        if (isSetOk) {//全局控制,可以修改力矩值
            String getNowForce = ParmUtil.nowForce;
            forceNum  = Integer.parseInt(getNowForce);
            if(temp){
                if(forceNum < 1000){
                    forceNum = forceNum + 10;
                }
            }else{
                if(forceNum > 10){
                    forceNum = forceNum - 10;
                }
            }
            ParmUtil.nowForce = String.valueOf(forceNum);
            ed_force.setText(ParmUtil.nowForce);
            ed_force.setSelection(ed_force.length());
            String sendCmd = "THCF" + ParmUtil.nowForce + ";";
            getComm.sendCmd(sendCmd);
        }
        // Called even when isSetOk was false, so the loading dialog and delay still start if none
        // is running yet.
        sendForceDelay(false);
    }
    //力矩设置时的延迟
    private void sendForceDelay(boolean isTest) {
        // With no link this does nothing. Otherwise it shows a loading dialog and hands mHandler
        // and the isTest flag to getComm.onDelay; isRunning marks the delay as started until case
        // 9 clears it.
        if(ParmUtil.isConnectWifi ||ParmUtil.isConnectBle){
            isSetOk = false;
            if(isRunning == false) {//防止重复加进程
                proDialog = LoadingDialog.getLoadingDialog(TrapezoidActivity.this,"......",false);
                proDialog.show();
                getComm.onDelay(mHandler,isTest);
                isRunning = true;
            }
        }
    }
    //处理点击切割模式
    private void handleClickCutModel() {
        //先判断当前WIFI或者蓝牙是否断开
        if (isSetOk) {
            // With no link, it names the link that is down and offers the connect dialog. With a
            // link, a cut is offered only on a matching machine. On the per-use version a reminder
            // appears when 1 to 10 uses remain, for example 3. A usable value that fails to parse
            // skips the reminder, and the confirm dialog still opens.
            if (!ParmUtil.isConnectWifi && !ParmUtil.isConnectBle) {
                if(getParam.getBleState()){
                    getComm.showText(getString(R.string.tip_ble_disconnect));
                }else{
                    getComm.showText(getString(R.string.tip_wifi_disconnect));
                }
                getComm.showConnDeviceDialog(getParam.getBleState());
            } else {
                //检查是否为配套机型
                if(ParmUtil.isNowMatchUser){
                    try {
                        usableNum = Integer.parseInt(getParam.getUsable());
                        if(getParam.getUseVersionState()){
                            if(usableNum<11 && usableNum>0){
                                getComm.showText(getString(R.string.show_state78)+String.valueOf(usableNum)+getString(R.string.show_state46));
                            }
                        }
                    }catch (Exception e){

                    }
                    //弹出切割确认框
                    showTipDialog();
                }else{
                    getComm.showText(getString(R.string.tip_no_match_machine));
                }

            }
        }else{
            // While a force delay holds isSetOk false, a cut click is only logged.
            Log.e("Force set","setting...");
        }
    }

    /**
     * The message repeats the entered lengths, for example "TOP_L=80mm   BOT_L=150mm" and
     * "H=100mm". Confirming asks the device for its firmware version, and the reply handled in
     * handleMachineData is what starts the server request.
     */
    private void showTipDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.custom_tip4)+"\r\n\r\n"+"TOP_L="+top+"mm"+"   "+"BOT_L="+buttom+"mm"+"\r\n\r\n"+"H="+height+"mm" ).setTitle(getString(R.string.tip)).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                // While mClickSleep is running after a confirm, another confirm shows a message
                // instead of sending "GETVER;" again.
                if(!mClickSleep.isRuning()){
                    //获取当前固件版本
                    getComm.sendCmd("GETVER;");
                    mClickSleep.runWithTime(5000);
                }else{
                    getComm.showText(getString(R.string.show_state80));
                }

            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        }).show();
    }

    //请求返回PLT数据
    private void requestPltData() {
        // Shows a loading dialog and asks the server for PLT data with the stored user and token;
        // the type argument is "1" on the per-use version and "2" otherwise. MyHandler handles the
        // reply as 1009, and handles 1020, 1022 and 1023 as timeout, network and server-connection
        // failures, each of which closes this dialog.
        proDialog = LoadingDialog.getLoadingDialog(TrapezoidActivity.this, getString(R.string.show_state35)+"...", false);
        proDialog.show();
        if(getParam.getUseVersionState()){
            getNewOrder.getPltData(mHandler,getParam.getUser(),getParam.getToken(),"1","\u5176\u5b83","DIY","150-80-A");
        }else{
            getNewOrder.getPltData(mHandler,getParam.getUser(),getParam.getToken(),"2","\u5176\u5b83","DIY","150-80-A");
        }

    }
    //保存本地
    private void saveValueState() {

        // Writes the cut product, history and cut date lists to statistics, history and cut_time,
        // one entry per line ending in CRLF, replacing any old file. A null or empty list deletes
        // its file instead, so the files mirror the lists in memory.
        if (getParam.getCutProduct() != null && getParam.getCutProduct().size() > 0) {
            try {
                File log = new File(appPathstr, "statistics");
                FileOutputStream fout = new FileOutputStream(log);
                OutputStreamWriter writer = new OutputStreamWriter(fout, "UTF-8");
                for (int i = 0; i < getParam.getCutProduct().size(); i++) {
                    writer.write(getParam.getCutProduct().get(i));
                    writer.write("\r\n");
                }
                writer.flush();
                writer.close();
                fout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            getParam.deleteFile(appPathstr,"statistics");
        }
        if (getParam.getCutHistoryRecode() != null && getParam.getCutHistoryRecode().size() > 0) {
            try {
                File log = new File(appPathstr, "history");
                FileOutputStream fout = new FileOutputStream(log);
                OutputStreamWriter writer = new OutputStreamWriter(fout, "UTF-8");
                for (int i = 0; i < getParam.getCutHistoryRecode().size(); i++) {
                    writer.write(getParam.getCutHistoryRecode().get(i));
                    writer.write("\r\n");
                }
                writer.flush();
                writer.close();
                fout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            getParam.deleteFile(appPathstr,"history");
        }
        if (getParam.getCutTime() != null && getParam.getCutTime().size() > 0) {
            try {
                File log = new File(appPathstr, "cut_time");
                FileOutputStream fout = new FileOutputStream(log);
                OutputStreamWriter writer = new OutputStreamWriter(fout, "UTF-8");
                for (int i = 0; i < getParam.getCutTime().size(); i++) {
                    writer.write(getParam.getCutTime().get(i));
                    writer.write("\r\n");
                }
                writer.flush();
                writer.close();
                fout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            getParam.deleteFile(appPathstr,"cut_time");
        }
    }
    //  读取PLT文件
    private void handlePLT(String path) {
        // Runs the PLT text through getPlt: it reads the text into points, finds the minimum,
        // applies OffsetOrigin, DataMirror and ExChangeXY, then reads back the intermediate
        // output. The width and height are taken after that second read, before any centring or
        // margin offset.
        pltData = "";
        getPlt.ReadFiletoPoint(path);
        getPlt.GetPointMinMax();
        getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);
        getPlt.DataMirror(1, 0);//镜面变换
        getPlt.ExChangeXY();//xy变量互换，未进行偏移操作
        //重新读取中间PLT数据
        getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
        //保留平移之前的宽与高
        long getHeight = PLTFileHandle.MaxYLenght;
        long getWidth = PLTFileHandle.MaxXLenght;
        // OffsetCenter is used only when the centre option is on and the height is under 114 mm,
        // for example 100 mm; a height of 114 mm or more, or the option switched off, takes
        // Offset3mm.
        if(getParam.getCentertShowState() && Double.parseDouble(height)<114){
            getPlt.OffsetCenter(getHeight,getWidth,ParmUtil.sizePosition,1);
        }else{
            getPlt.Offset3mm();
        }

        pltData = getPlt.OutputNowPLTData(false);
        //写入PLT文件
        String file2 = appPathstr + "/file1";
        // Any previous file1 is deleted and the new text is written as bytes in the platform
        // default charset; message 10 is posted only after the write succeeds, so the send never
        // starts from a failed file.
        File log2 = new File(file2);
        if (log2.exists()) {
            log2.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(log2);
            out.write(pltData.getBytes());
            out.close();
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
     * Ignores the requested value and always locks the screen to portrait.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Shows a progress dialog and streams the file to the device on a new thread, 128 bytes at a
     * time with a 50 ms pause after each chunk; a 1280-byte file is 10 chunks and takes at least
     * 500 ms. Each chunk goes to ParmUtil.bleOs when getParam.getBleState() is true and to
     * ParmUtil.wifiOs otherwise; a null stream skips the write, but the progress still advances.
     */
    public void sendFileToMachine(String path, Activity currentActivity) {
        LayoutInflater inflater = currentActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.send_file_dialog, null);
        RoundProgressBar mRoundProgressBar = dialogView.findViewById(R.id.roundProgressBar2);
        MyDialog mMyDialog = new MyDialog(currentActivity, 0, 0, dialogView, R.style.MyDialogOne);
        mMyDialog.setCancelable(true);
        mMyDialog.show();

        sendFileThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The link is checked once, before the loop; with neither link up, no bytes are
                // sent.
                if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                    try (InputStream in = new FileInputStream(path)) {
                        // 获取文件字数
                        int rec = in.available();
                        int total = 0;
                        int c;
                        byte[] rec_data = new byte[128];
                        // For a local file, available() gives the bytes still unread, which at
                        // this point is the whole file, so it serves as the progress maximum.
                        mRoundProgressBar.setMax(rec);
                        while ((c = in.read(rec_data)) > 0) {
                            total += c;
                            if(getParam.getBleState()){
                                if (ParmUtil.bleOs != null) {
                                    ParmUtil.bleOs.write(rec_data, 0, c);
                                    ParmUtil.bleOs.flush();
                                }
                            }else{
                                if (ParmUtil.wifiOs != null) {
                                    ParmUtil.wifiOs.write(rec_data, 0, c);
                                    ParmUtil.wifiOs.flush();
                                }
                            }

                            mRoundProgressBar.setProgress(total);
                            Thread.sleep(50);

                        }
                        in.close();
                        mMyDialog.cancel();
                        // The field is cleared once the whole file has gone. On an I/O error the
                        // dialog is cancelled, and an interrupt, such as the one from onDestroy,
                        // ends the loop through the sleep.
                        if (sendFileThread != null) {
                            sendFileThread.interrupt();
                            sendFileThread = null;
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        mMyDialog.cancel();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        sendFileThread.start();
    }

    /**
     * The server answers with a code and a "data" string. With code 100, two exact data texts mean
     * the model file is missing or the download balance is used up, and any other data counts as
     * success. Code 107 means the login has expired. Any other code, a missing code or a parse
     * error only closes the loading dialog, and a null reply does nothing.
     */
    private void handleGetPltDataBackData(String backJson) {
        if (backJson != null) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(backJson);
                int Key = jsonObject.getInteger("code");
                switch (Key) {
                    case 100://请求成功
                        String getRe = jsonObject.getString("data");
                        if (getRe.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")) {
                            if (proDialog != null) {
                                if (proDialog.isShowing()) {
                                    proDialog.dismiss();
                                }
                            }
                            //文件不存在
                            getComm.showText(getString(R.string.error_model_unexit));
                        } else if (getRe.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")) {
                            if (proDialog != null) {
                                if (proDialog.isShowing()) {
                                    proDialog.dismiss();
                                }
                            }
                            //下载次数不足
                            getComm.showText(getString(R.string.error_insufficient_downloads));
                        } else {
                            //更新数据
                            ListTemp.clear();
                            // Replaces the history with the result of getComm.removeListLast, then
                            // records the cut. The date is year-month-day, with Calendar's
                            // zero-based month plus one and no zero padding, and the product is
                            // the fixed text "150-80-A<DIY>". saveValueState then writes all three
                            // lists to disk.
                            ListTemp = getComm.removeListLast(getParam.getCutHistoryRecode());
                            getParam.getCutHistoryRecode().clear();
                            getParam.getCutHistoryRecode().addAll(ListTemp);
                            Calendar getCalendar = Calendar.getInstance();
                            String date = getCalendar.get(Calendar.YEAR) + "-" + (getCalendar.get(Calendar.MONTH) + 1) + "-" + (getCalendar.get(Calendar.DAY_OF_MONTH));
                            getParam.getCutTime().add(date);
                            getParam.getCutProduct().add("150-80-A<" + "DIY" + ">");
                            saveValueState();//保存数据
                            //按次使用的版本扣减可用次数
                            if(getParam.getUseVersionState()){
                                // usableNum still holds the value parsed when cut was clicked, so
                                // each successful download lowers the stored count by one, for
                                // example from 5 to 4.
                                usableNum = usableNum -1;
                                getParam.setUsable(String.valueOf(usableNum));
                            }
                            // handlePLT is then given the PLT text built from the entered lengths,
                            // not the server's data.
                            proDialog.dismiss();
                            //对读取的PLT数据做处理然后发送到机器
                            handlePLT(getPltData);
                        }
                        break;
                    case 107://login has expired
                        if (proDialog != null) {
                            if (proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                        }
                        //登陆过期
                        getComm.showText(getString(R.string.login_info_expired));
                        break;
                    default:
                        if (proDialog != null) {
                            if (proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                if (proDialog != null) {
                    if (proDialog.isShowing()) {
                        proDialog.dismiss();
                    }
                }
            }
        }
    }


    /**
     * 更新返回当前状态
     */
    private void handleMachineData(String getData) {
        // Each reply string goes through every check below in turn, so one string can trigger more
        // than one branch.
        if (getData.equals("BREAK;")) {
            Message message = new Message();
            message.what = 3;
            mHandler.sendMessage(message);
        }
        //固件版本返回
        if (getData.indexOf("VER:") != -1) {
            //检查配套问题
            getParam.setIsCutSuccess(false);
            // Any reply containing "VER:" resets the cut-success flag and starts the server
            // request; this is how the "GETVER;" sent from the confirm dialog leads to a download.
            requestPltData();
        }

        // The force is the text after the first "F" up to the last character. For example,
        // "V30;F200;" gives "200".
        if (getData.indexOf("V") != -1 && getData.indexOf("F") != -1 && getData.indexOf(";") != -1) {
            // Speed is the text between the first "V" and the first ";", so "V30;F200;" gives
            // "30".
            String getsudu = getData.substring(getData.indexOf("V") + 1,
                    getData.indexOf(";"));
            String getLidu = getData.substring(getData.indexOf("F") + 1, getData.length() - 1);
            ParmUtil.nowSpeed = getsudu;
            ParmUtil.nowForce = getLidu;
            ed_force.setText(ParmUtil.nowForce);
            ed_force.setSelection(ed_force.length());
        }

        // Any reply containing "FAIL" marks the cut as finished and shows the failure message; a
        // later "OK" then goes straight to the save prompt.
        if (getData.equals("FAIL;") || getData.indexOf("FAIL") != -1) {
            getParam.setIsCutSuccess(true);//主板返回失败后，更新当前状态
            //收到返回的失败状态
            getComm.showText(getString(R.string.show_state50));
        }

        // Any reply containing "OK" matches. After a "VER:" reply the flag is false, so the first
        // "OK" only sets it and shows one message; a second "OK" shows the completion text and
        // offers to save the lengths.
        if (getData.equals("OK;") || getData.indexOf("OK") != -1) {
            if (!getParam.getIsCutSuccess()) {
                getParam.setIsCutSuccess(true);//防止发送的成功代码重复执行
                //显示切割成功结束问题
                getComm.showText(getString(R.string.show_state52));
            }else{
                getComm.showText(getString(R.string.cut_complete));//dialog提示弹窗
                //是否把切割尺寸保存
                saveInputDataDialog();
            }
        }
    }

    /**
     * 切割保存数据
     */
    private void saveInputDataDialog() {
        //弹出保存数据框
        CommonDialog dialog = new CommonDialog(TrapezoidActivity.this);
        // Asks whether to keep the current lengths; confirming opens the name dialog.
        dialog.setMessage(getString(R.string.save_cut_data_tip)).setTitle(getString(R.string.tip)).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                showInputDataDialog();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        }).show();
    }
    //输入名称弹框
    private void showInputDataDialog() {
        // Saves a type 4 record with the typed name and the three lengths as numbers, appends it
        // to the shared list, and rewrites custom_name with every record, one per line ending in
        // CRLF. An empty name only shows a message, and a length that fails to parse throws before
        // anything is added.
        customDialog = new CustomEditTextPassDialog(this);
        EditText editText = (EditText) customDialog.getEditText();
        customDialog.setOnSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(customDialog != null && customDialog.isShowing()){
                    customDialog.dismiss();
                }
                String  inputStr = editText.getText().toString().trim();
                if(!inputStr.isEmpty()){
                    try {
                        JSONObject putInfo = new JSONObject();
                        putInfo.put("type",4);
                        putInfo.put("name",inputStr);
                        putInfo.put("height",Double.parseDouble(height));
                        putInfo.put("buttom",Double.parseDouble(buttom));
                        putInfo.put("top",Double.parseDouble(top));
                        String getInfoStr = putInfo.toJSONString();
                        getParam.getCustomNameInfo().add(getInfoStr);
                        if(getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size()>0){
                            try {
                                File log = new File(appPathstr, "custom_name");
                                FileOutputStream fout = new FileOutputStream(log);
                                OutputStreamWriter writer = new OutputStreamWriter(fout, "UTF-8");
                                for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
                                    writer.write(getParam.getCustomNameInfo().get(i));
                                    writer.write("\r\n");
                                }
                                writer.flush();
                                writer.close();
                                fout.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }else {
                            getParam.deleteFile(appPathstr,"custom_name");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else{
                    getComm.showText(getString(R.string.tip_input_empty));
                }
            }
        });
        customDialog.setOnCanlceListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(customDialog != null && customDialog.isShowing()){
                    customDialog.dismiss();
                }
            }
        });
        customDialog.setTitle(getString(R.string.input_name_tip));
        customDialog.show();
    }
    /**
     * Static and holding only a weak reference, so pending messages do not keep a finished
     * activity alive; once the activity has been collected, messages are dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<TrapezoidActivity> mWeakReference;
        /**
         * Holds the text of the latest 6 or 1009 message; each new one overwrites it.
         */
        String backData;

        public MyHandler(TrapezoidActivity activity) {
            mWeakReference = new WeakReference<TrapezoidActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }

            final TrapezoidActivity activity = mWeakReference.get();
            if (activity != null) {
                // While the screen is stopped, message 9 always gets through so the force gate
                // reopens. Any other code gets through only if the activity is not destroyed and
                // ParmUtil.isCutMessage accepts the code.
                if(!activity.isInpage && msg.what != 9 && (activity.isDestroyed()
                        || !ParmUtil.isCutMessage(msg.what))){return;}
                // Codes 0 and 1 come from the Bluetooth receiver and set ParmUtil.isConnectBle.
                // Code 6 is device text, 1009 is a server reply, and 1020, 1022 and 1023 are
                // request failures that close the loading dialog. Code 9 ends a force delay, 10
                // starts the file send, and other codes are ignored.
                switch (msg.what) {
                    case 0://关闭
                        ParmUtil.isConnectBle = false;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_close));
                        break;
                    case 1://连接
                        ParmUtil.isConnectBle = true;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
                        break;
                    // Device text is handed to handleMachineData only when the message carries a
                    // string.
                    case 6:
                        backData = (String) msg.obj;
                        if (backData != null) {
                            activity.handleMachineData(backData);
                        }
                        break;
                    case 1009://请求PLT数据返回
                        backData = (String) msg.obj;
                        if (backData != null) {
                            activity.handleGetPltDataBackData(backData);
                        }
                        break;
                    case 1022:
                        if (activity.proDialog != null) {
                            if (activity.proDialog.isShowing()) {
                                activity.proDialog.dismiss();
                            }
                        }
                        activity.getComm.showText(activity.getString(R.string.error_networt));
                        break;
                    case 1023:
                        if (activity.proDialog != null) {
                            if (activity.proDialog.isShowing()) {
                                activity.proDialog.dismiss();
                            }
                        }
                        activity.getComm.showText(activity.getString(R.string.error_connt_server));
                        break;
                    case 1020:
                        if (activity.proDialog != null) {
                            if (activity.proDialog.isShowing()) {
                                activity.proDialog.dismiss();
                            }
                        }
                        activity.getComm.showText(activity.getString(R.string.response_timeout));
                        break;
                    // Closes the delay dialog and reopens the gate; both flags have to be cleared
                    // together, or force changes and cuts stay blocked.
                    case 9://力矩延迟
                        if (activity.proDialog != null) {
                            if (activity.proDialog.isShowing()) {
                                if (activity.proDialog.isShowing()) {
                                    activity.proDialog.dismiss();
                                }
                            }
                        }
                        activity.isSetOk = true;
                        activity.isRunning = false;
                        break;
                    // Posted by handlePLT after file1 has been written.
                    case 10://开始发送PLT文件
                        activity.sendFileToMachine(activity.appPathstr+"/file1",activity);
                        break;
                }
            }
        }
    }

    /**
     * Turns Bluetooth ACL connect and disconnect broadcasts into messages 1 and 0, so the link
     * flag is changed through MyHandler.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {//蓝牙连接状态的广播
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }
    };
    /**
     * Back always finishes this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //验证冻结使用状态
    private void validateAppStatus() {
        // A status of -1, or no AppStatusManager instance, sends the app back to SplashActivity; a
        // status of 1 applies the language setting, and other values change nothing.
        if(AppStatusManager.getInstance() != null){
            int appStatus = AppStatusManager.getInstance().getAppStatus();
            if(appStatus == -1){//未匹配到结果的
                protectApp();
            }else if(appStatus == 1){
                getParam.initLanguageState(this);//设置语言
            }
        }else{//其他一些问题杀死APP重启
            protectApp();
        }
    }
    //用于中断APP,返回初始化界面从新检验
    private void protectApp(){
        // Closes every activity that AppManager tracks, then opens SplashActivity and finishes
        // this one.
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    /**
     * Interrupts a running send, closes the loading dialog, unregisters the receiver and removes
     * every pending message, so nothing posted earlier reaches a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(setDelayTimeThread !=null){
            setDelayTimeThread.interrupt();
            setDelayTimeThread = null;
        }
        if(sendFileThread != null){
            sendFileThread.interrupt();
            sendFileThread = null;
        }
        isInpage = false;
        AppManager.getAppManager().finishActivity(this);
        if(proDialog != null && proDialog.isShowing()){
            proDialog.dismiss();
            proDialog = null;
        }
        if(stateChangeReceiver != null){
            unregisterReceiver(stateChangeReceiver);
        }
        if(mHandler != null ){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * AndroidAutoSize scales this screen against a 750 dp design size, measured along the height
     * because isBaseOnWidth returns false.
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
