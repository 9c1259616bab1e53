/*
 * Runs a cutting-machine screen for a drop-shaped outline whose seven millimetre sizes are typed
 * into edit boxes, copied into string fields by text watchers, checked, and turned by NotchConfig
 * into plot data. A confirmed cut sends "GETVER;" to the Bluetooth or Wi-Fi machine. A reply
 * containing "VER:" starts a server request, and a successful server reply logs the cut, reshapes
 * the plot data through PLTFileHandle, writes it to file1 and streams it out on a worker thread.
 * Machine, server, delay and Bluetooth events all return through MyHandler. isSetOk and isRunning
 * block force commands until MSG_DELAY arrives.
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
import com.ixderex.util.NotchConfig;
import com.ixderex.util.PLTFileHandle;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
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
 * One onClick serves every clickable view, and the CustomAdapt methods at the end set this
 * screen's AutoSize scaling.
 */
public class DropShapeActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    private Context mContext;
    private Button bt_force_add, bt_force_less,bt_cut,bt_test;
    private TextView tv_btm_radius, tv_top_radius, tv_notch_width, tv_notch_height, tv_width, tv_height, tv_radius;
    private LinearLayout layout_back;
    /**
     * The seven size strings are written only by their text watchers or by a restored record, so
     * each stays null until its box first changes. cutHandler, showTipDialog and
     * showInputDataDialog read these fields rather than the boxes. getPltData keeps the
     * NotchConfig output from the cut check until the server reply. pltData holds the reshaped
     * output written to file1.
     */
    private String width, radius, height, notch_width, notch_height, btm_radius, top_radius, pltData, getPltData;
    private EditText ed_width, ed_height, ed_radius, ed_notch_width, ed_notch_height, ed_btm_radius, ed_top_radius, ed_force;
    private ImageView imageView;
    private String appPathstr;
    /**
     * handlePLT reads this handler's results back through static PLTFileHandle fields (iMinX,
     * iMinY, MaxXLenght, MaxYLenght), so the order of calls on it matters.
     */
    private PLTFileHandle getPlt = new PLTFileHandle();
    private CommonTool getComm;
    private ParmUtil getParam = new ParmUtil();
    private Dialog proDialog;
    private CustomEditTextPassDialog customDialog;
    private LinearLayout layout_record;
    /**
     * isSetOk is false while a force or test command waits for MSG_DELAY. Force changes, test cuts
     * and handleClickCutModel do nothing during that time. isRunning stops sendForceDelay from
     * opening a second loading dialog and starting a second delay while one is pending.
     */
    private boolean isSetOk = true, isRunning = false;
    private ServerReturnErrorUtil showError;
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private List<String> ListTemp = new ArrayList<>();
    /**
     * usableNum is parsed from ParmUtil in handleClickCutModel and decremented after a successful
     * server reply. forceNum is only scratch space for changeForce.
     */
    private int usableNum = 0, forceNum = 0;
    private ClickSleep mClickSleep = new ClickSleep();
    /**
     * Both threads are interrupted and cleared in onDestroy. sendFileThread also clears itself
     * when a transfer ends normally.
     */
    private Thread setDelayTimeThread, sendFileThread;
    /**
     * Replaced on every onResume and handed to ReceiverDevicesThread, so the current instance is
     * the one that receives machine replies.
     */
    private MyHandler mHandler;
    /**
     * True from onResume until onStop. MyHandler uses it to drop most messages while the screen is
     * not visible.
     */
    private boolean isInpage = true;
    /**
     * Rebuilt on every open of the record dialog. Both lists filter the same stored entries in the
     * same order, so position i in each refers to the same record.
     */
    private List<String> nameList = new ArrayList<>();
    private List<String> typeList = new ArrayList<>();
    /**
     * Kept in a field because the dialog's button listeners are created before builder.create()
     * and need the built dialog to dismiss it.
     */
    private AlertDialog tempDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android rejects it once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppManager.getAppManager().addActivity(this);
        // Runs before any layout is set, so a process restored after being reclaimed is sent back
        // to the splash screen instead of building this one.
        validateAppStatus();

        setContentView(R.layout.activity_drop_shape);
        // initParm must precede initView because the text watchers installed there call getComm,
        // and setting the default notch values fires them at once.
        initParm();
        initView();
        // The receiver posts to mHandler, which is only created in onResume.
        registerBoradcastReceiver();// 注册接收断开连接广播
    }

    /**
     * 初始化参数
     */
    private void initParm() {
        //获取app存放路径
        appPathstr = this.getFilesDir().toString();
        //防闪退
        CrashHandler.getInstance().init(this.getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        showError = new ServerReturnErrorUtil(this);
        getComm = new CommonTool(this);
        mContext = this.getApplicationContext();
        getComm.hideInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh handler is registered with ReceiverDevicesThread on each resume so replies from
        // the shared connection reach this screen. "GETVF;" is then sent so the force box can be
        // refreshed from the reply parsed in handleMachineData.
        mHandler = new MyHandler(this);
        isInpage = true;
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            ReceiverDevicesThread.getInstance().setHandler(mHandler);
            getParm();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInpage = false;
    }

    private void getParm() {
        if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
            // Only sent while one of the two links is flagged as connected. The command string
            // ends with a semicolon, like every command this screen sends.
            getComm.sendCmd("GETVF;");
        }
    }

    /**
     * 主UI
     */
    private void initView() {
        ed_force = (EditText) findViewById(R.id.ed_force);
        bt_test = (Button) findViewById(R.id.bt_test);

        bt_force_add = (Button) findViewById(R.id.bt_force_add);
        bt_force_less = (Button) findViewById(R.id.bt_force_less);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        bt_cut = (Button) findViewById(R.id.bt_cut);

        tv_btm_radius = (TextView) findViewById(R.id.tv_btm_radius);
        tv_top_radius = (TextView) findViewById(R.id.tv_top_radius);
        tv_radius = (TextView) findViewById(R.id.tv_radius);
        tv_height = (TextView) findViewById(R.id.tv_height);
        tv_width = (TextView) findViewById(R.id.tv_width);
        tv_notch_height = (TextView) findViewById(R.id.tv_notch_height);
        tv_notch_width = (TextView) findViewById(R.id.tv_notch_width);

        ed_btm_radius = (EditText) findViewById(R.id.ed_btm_radius);
        ed_top_radius = (EditText) findViewById(R.id.ed_top_radius);
        ed_radius = (EditText) findViewById(R.id.ed_radius);
        ed_height = (EditText) findViewById(R.id.ed_height);
        ed_width = (EditText) findViewById(R.id.ed_width);
        ed_notch_height = (EditText) findViewById(R.id.ed_notch_height);
        ed_notch_width = (EditText) findViewById(R.id.ed_notch_width);

        imageView = (ImageView) findViewById(R.id.imageView1);
        layout_record = (LinearLayout) findViewById(R.id.layout_record);

        layout_record.setOnClickListener(this);
        bt_test.setOnClickListener(this);
        bt_force_add.setOnClickListener(this);
        bt_force_less.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        bt_cut.setOnClickListener(this);
        ed_force.setOnClickListener(this);

        // With no input type the box never opens a keyboard. Tapping it goes to onClick, which
        // opens showInputForceDialog instead.
        ed_force.setInputType(InputType.TYPE_NULL);
        // The decoded resource is shown as-is. rotateBitmap is not applied to it here.
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_water_drop_screen3));//设置图片

        initEditTextState();


    }


    /**
     * 旋转Bitmap
     *
     * @param bitmap 图片
     * @param orientationDegree 旋转角度
     * @return 旋转后的图片
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float orientationDegree) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(orientationDegree);
        // Bitmap.createBitmap may return the source object itself when no transform is needed,
        // which the equality check below detects.
        Bitmap rotate = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        if (rotate.equals(bitmap)){
            return rotate;
        }
        // The source is recycled only when a new bitmap was made. After that, callers must use
        // only the returned bitmap, never the argument.
        bitmap.recycle();
        return rotate;

    }

    private void initEditTextState() {

        // The labels start at fixed defaults. Only the four notch boxes are given matching values
        // below; the W2, H2 and R boxes are not filled here, so width, height and radius stay null
        // until typed or restored.
        tv_top_radius.setText("TOP_R = 3 mm");
        tv_btm_radius.setText("BOT_R = 3 mm");
        tv_notch_width.setText("W1 = 6 mm");
        tv_notch_height.setText("H1 = 6 mm");
        tv_width.setText("W2 = 50 mm");
        tv_height.setText("H2 = 100 mm");
        tv_radius.setText("R = 5 mm");

        //画面输入框监听
        ed_radius.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The label is updated before the range check, so even an empty or unparsable
                    // entry is shown as typed.
                    radius = ed_radius.getText().toString().trim();
                    tv_radius.setText("R = " + radius + " mm");
                    if (radius != null && radius.length() > 0) {
                        height = ed_height.getText().toString().trim();
                        if (height != null && height.length() > 0) {
                            // Parsing is inside the try, so a non-numeric entry just skips the
                            // warning, and the stack trace is printed.
                            Double height_tmp = Double.parseDouble(height);
                            Double radius_tmp = Double.parseDouble(radius);
                            // Warns when the outline height is under twice R, for example H2 = 8
                            // and R = 5 gives 8 < 10 and shows custom_tip2. Typing is not blocked;
                            // cutHandler repeats the check and refuses the cut.
                            if (height_tmp < radius_tmp * 2) {
                                getComm.showText(getString(R.string.custom_tip2));
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ed_width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Width has no range check of its own; it only feeds the label and the width
                // field.
                width = ed_width.getText().toString().trim();
                tv_width.setText("W2 = " + width + " mm");

            }
        });
        ed_height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                height = ed_height.getText().toString().trim();
                tv_height.setText("H2 = " + height + " mm");

            }
        });
        ed_btm_radius.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btm_radius = ed_btm_radius.getText().toString().trim();
                tv_btm_radius.setText("BOT_R = " + btm_radius + " mm");

            }
        });
        ed_top_radius.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                top_radius = ed_top_radius.getText().toString().trim();
                tv_top_radius.setText("TOP_R = " + top_radius + " mm");

            }
        });
        ed_notch_height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {

                    // This watcher also refreshes btm_radius and top_radius from their boxes, so
                    // the check uses current values even if those fields were never set.
                    notch_height = ed_notch_height.getText().toString().trim();
                    tv_notch_height.setText("H1 = " + notch_height + " mm");
                    if (notch_height != null && notch_height.length() > 0) {
                        btm_radius = ed_btm_radius.getText().toString().trim();
                        top_radius = ed_top_radius.getText().toString().trim();
                        if (btm_radius != null && btm_radius.length() > 0 && top_radius != null && top_radius.length() > 0) {
                            Double height_tmp = Double.parseDouble(notch_height);
                            Double btm_tmp = Double.parseDouble(btm_radius);
                            Double top_tmp = Double.parseDouble(top_radius);
                            // Warns when H1 minus both radii falls below -1. The defaults 6 - 3 -
                            // 3 = 0 pass, while H1 = 4 gives -2 and warns. Parse failures are
                            // swallowed silently here.
                            if (height_tmp - top_tmp - btm_tmp < -1) {
                                getComm.showText(getString(R.string.custom_tip2));
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        ed_notch_width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    notch_width = ed_notch_width.getText().toString().trim();
                    tv_notch_width.setText("W1 = " + notch_width + " mm");
                    if (notch_width != null && notch_width.length() > 0) {
                        btm_radius = ed_btm_radius.getText().toString().trim();
                        if (btm_radius != null && btm_radius.length() > 0) {
                            Double width_tmp = Double.parseDouble(notch_width);
                            Double btm_tmp = Double.parseDouble(btm_radius);
                            // Warns when W1 is under twice the bottom radius. The default 6 < 6 is
                            // false, so no warning shows; W1 = 5 would warn.
                            if (width_tmp < btm_tmp * 2) {
                                getComm.showText(getString(R.string.custom_tip2));
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }
        });
        // The radii are set before the notch sizes, so when the notch watchers fire they already
        // find both radius boxes filled and run their checks on 3, 3, 6, 6.
        ed_btm_radius.setText("3");
        ed_top_radius.setText("3");
        ed_notch_width.setText("6");
        ed_notch_height.setText("6");
    }

    /**
     * 注册接收通道断开广播
     */
    private void registerBoradcastReceiver() {
        IntentFilter stateChangeFilter = new IntentFilter();
        // ACL broadcasts come from any remote Bluetooth device, not just the cutter. The receiver
        // only turns them into handler messages.
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, stateChangeFilter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_cut:
                cutHandler();
                break;
            case R.id.bt_force_add://压力+，点底部+
                // Force buttons are ignored while neither link is flagged as connected.
                // changeForce itself also respects isSetOk.
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    changeForce(true);
                }
                break;
            case R.id.bt_force_less://压力-，点底部-
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    changeForce(false);
                }
                break;
            case R.id.bt_test://切图，点底部三角形
                if ((ParmUtil.isConnectWifi || ParmUtil.isConnectBle) && isSetOk) {
                    // The test cut sends "THCT;" and locks further force and test commands through
                    // sendForceDelay(true) until MSG_DELAY resets isSetOk.
                    getComm.sendCmd("THCT;");
                    isSetOk = false;
                    sendForceDelay(true);
                }
                break;
            case R.id.ed_force:
                // ed_force has no input type, so this dialog is the only way to type a force
                // value.
                showInputForceDialog(v);
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_record:
                showRecordDialog();
                break;
        }
    }

    /**
     * 切割记录
     */
    private void showRecordDialog() {
        // The fields are replaced by new lists, so the clear calls only empty the previous
        // objects.
        nameList.clear();
        nameList = getNameList();
        typeList.clear();
        typeList = getTypeList();
        // The dialog opens only if at least one stored entry has type 6. Otherwise the no_record
        // tip is shown.
        if (typeList != null && typeList.size() > 0) {
            String[] items = nameList.toArray(new String[nameList.size()]);
            AlertDialog alertDialog = null;
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.cut_record))
                    .setNegativeButton(getString(R.string.clear_record), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            clearRecord();
                        }
                    })
                    .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {

                        }
                    })
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            try {
                                // Restoring calls setText on every box, which fires each watcher.
                                // That updates the labels and fields and shows any range warning.
                                // Each box takes focus in turn, so the top radius box ends up
                                // focused with the cursor at its end.
                                JSONObject jsonObj = JSONObject.parseObject(typeList.get(i));

                                height = jsonObj.getString("height");
                                ed_height.setText(height);
                                ed_height.requestFocus();//获取焦点 光标出现
                                ed_height.setSelection(ed_height.getText().length());
                                width = jsonObj.getString("width");
                                ed_width.setText(width);
                                ed_width.requestFocus();//获取焦点 光标出现
                                ed_width.setSelection(ed_width.getText().length());
                                radius = jsonObj.getString("radius");
                                ed_radius.setText(radius);
                                ed_radius.requestFocus();//获取焦点 光标出现
                                ed_radius.setSelection(ed_radius.getText().length());
                                notch_height = jsonObj.getString("notch_height");
                                ed_notch_height.setText(notch_height);
                                ed_notch_height.requestFocus();//获取焦点 光标出现
                                ed_notch_height.setSelection(ed_notch_height.getText().length());

                                notch_width = jsonObj.getString("notch_width");
                                ed_notch_width.setText(notch_width);
                                ed_notch_width.requestFocus();//获取焦点 光标出现
                                ed_notch_width.setSelection(ed_notch_width.getText().length());
                                btm_radius = jsonObj.getString("btm_radius");
                                ed_btm_radius.setText(btm_radius);
                                ed_btm_radius.requestFocus();//获取焦点 光标出现
                                ed_btm_radius.setSelection(ed_btm_radius.getText().length());
                                top_radius = jsonObj.getString("top_radius");
                                ed_top_radius.setText(top_radius);
                                ed_top_radius.requestFocus();//获取焦点 光标出现
                                ed_top_radius.setSelection(ed_top_radius.getText().length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }).show();

            // The buttons exist only once show() has run, which is why they are styled after the
            // chained show() call.
            Button nButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button pButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            pButton.setTextSize(14);
            nButton.setTextSize(14);

            WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
            //设置对话框的大小
            attributes.height = 1400;
            alertDialog.getWindow().setAttributes(attributes);


            LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) pButton.getLayoutParams();
            positiveButtonLL.weight = 10;
            positiveButtonLL.setMargins(20, 20, 15, 0);
            pButton.setBackground(this.getDrawable(R.drawable.btn2_style));
            pButton.setTextColor(getResources().getColor(R.color.color_white));
            pButton.setLayoutParams(positiveButtonLL);

            LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) nButton.getLayoutParams();
            negativeButtonLL.weight = 10;
            negativeButtonLL.setMargins(20, 20, 15, 0);
            nButton.setBackground(this.getDrawable(R.drawable.btn2_style));
            nButton.setTextColor(getResources().getColor(R.color.color_white));
            nButton.setLayoutParams(negativeButtonLL);
        } else {
            getComm.showText(getString(R.string.no_record));
        }
    }

    /**
     * 清除切割记录
     */
    private void clearRecord() {
        // Removes every type 6 entry from the shared list and then persists the rest. If the list
        // is empty or null from the start, nothing is written or deleted.
        if (getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0) {
            for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
                try {

                    JSONObject jsonObj = JSONObject.parseObject(getParam.getCustomNameInfo().get(i));
                    // An entry without a "type" key fails when unboxed to int; the exception is
                    // caught and that entry is kept.
                    int type = jsonObj.getInteger("type");
                    if (type == 6) {
                        // Stepping i back after a removal makes the loop re-examine the entry that
                        // moved into slot i, so consecutive type 6 entries are all removed.
                        getParam.getCustomNameInfo().remove(i);
                        //删除后下一项前移，索引回退
                        i--;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The whole file is rewritten as one JSON entry per CRLF-terminated line. If nothing
            // remains, the file is deleted instead.
            if (getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0) {
                try {
                    File file = new File(appPathstr, "custom_name");
                    FileOutputStream fos = new FileOutputStream(file);
                    OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                    for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
                        osw.write(getParam.getCustomNameInfo().get(i));
                        osw.write("\r\n");
                    }
                    osw.flush();
                    osw.close();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                getParam.deleteFile(appPathstr, "custom_name");
            }
        }
    }

    /**
     * 获得名称列表
     */
    private List<String> getNameList() {
        // Returns the "name" of each type 6 entry, in stored order. Entries that fail to parse are
        // skipped, exactly as in getTypeList, which keeps the two lists aligned by index.
        List<String> temp = new ArrayList<>();
        temp.clear();
        if (getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0) {
            for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
                try {

                    JSONObject jsonObj = JSONObject.parseObject(getParam.getCustomNameInfo().get(i));
                    int type = jsonObj.getInteger("type");
                    if (type == 6) {
                        String name = jsonObj.getString("name");
                        temp.add(name);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return temp;
    }

    /**
     * 获得数据列表
     */
    private List<String> getTypeList() {
        // Returns whole JSON strings, not names, so a click in the record dialog can restore all
        // seven sizes from the chosen entry.
        List<String> temp = new ArrayList<>();
        temp.clear();
        if (getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0) {
            for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
                try {

                    JSONObject jsonObj = JSONObject.parseObject(getParam.getCustomNameInfo().get(i));
                    int type = jsonObj.getInteger("type");
                    if (type == 6) {
                        temp.add(getParam.getCustomNameInfo().get(i));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return temp;
    }


    /**
     * 切割处理
     */
    private void cutHandler() {
        // Uses the fields, not the boxes, so any of the seven that has never been typed or
        // restored counts as empty and the cut stops here.
        if (width == null || width.length() == 0 || height == null || height.length() == 0 || radius == null || radius.length() == 0 ||
                top_radius == null || top_radius.length() == 0 || btm_radius == null || btm_radius.length() == 0 || notch_height == null
                || notch_height.length() == 0 || notch_width == null || notch_width.length() == 0) {
            getComm.showText(getString(R.string.tip_input_empty));

        } else {
            try {


                // A non-numeric entry throws here and the whole cut is skipped; the catch
                // shows a tip.
                NotchConfig provide = new NotchConfig(Double.parseDouble(radius), Double.parseDouble(btm_radius),
                        Double.parseDouble(top_radius), Double.parseDouble(width), Double.parseDouble(height),
                        Double.parseDouble(notch_width), Double.parseDouble(notch_height));

                // The plot text is kept in getPltData and only used later, when the server reply
                // succeeds and handlePLT runs.
                getPltData = provide.nlist();

                if (getPltData != null && getPltData.length() > 0) {
                    // The boxes are read again here, and the checks below use these fresh values
                    // rather than the fields.
                    String topRadiusStrTmp = ed_top_radius.getText().toString().trim();
                    String notchWidthStrTmp = ed_notch_width.getText().toString().trim();
                    String btmRadiusStrTmp = ed_btm_radius.getText().toString().trim();
                    String notchHeightStrTmp = ed_notch_height.getText().toString().trim();
                    String radiusStrTmp = ed_radius.getText().toString().trim();
                    String heightStrTmp = ed_height.getText().toString().trim();

                    if (topRadiusStrTmp != null && topRadiusStrTmp.length() > 0 && notchWidthStrTmp != null && notchWidthStrTmp.length() > 0
                            && btmRadiusStrTmp != null && btmRadiusStrTmp.length() > 0 && notchHeightStrTmp != null && notchHeightStrTmp.length() > 0
                            && radiusStrTmp != null && radiusStrTmp.length() > 0 && heightStrTmp != null && heightStrTmp.length() > 0) {

                        Double width_tmp = Double.parseDouble(notchWidthStrTmp);
                        Double height_tmp = Double.parseDouble(notchHeightStrTmp);
                        Double btm_tmp = Double.parseDouble(btmRadiusStrTmp);
                        Double top_tmp = Double.parseDouble(topRadiusStrTmp);
                        Double radius_tmp = Double.parseDouble(radiusStrTmp);
                        Double height_h_tmp = Double.parseDouble(heightStrTmp);
                        // These are the same three rules the watchers warn about, but here they
                        // block the cut. For example W1 = 5 with BOT_R = 3 stops at the first
                        // rule, since 5 < 6.
                        if (width_tmp < btm_tmp * 2) {
                            getComm.showText(getString(R.string.custom_tip2));
                        } else if (height_tmp - top_tmp - btm_tmp < -1) {
                            getComm.showText(getString(R.string.custom_tip2));
                        } else if (height_h_tmp < radius_tmp * 2) {
                            getComm.showText(getString(R.string.custom_tip2));
                        } else {
                            // handleClickCutModel runs only when all three rules pass.
                            handleClickCutModel();
                        }
                    }

                }
            } catch (Exception e) {
                getComm.showText(getString(R.string.custom_tip2));
            }
        }
    }


    private void showInputForceDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.input_force_dialog, null);
        builder.setView(view);
        EditText ed_in_force = (EditText) view.findViewById(R.id.ed_in_force);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is trimmed, and an empty entry is ignored, so cancelling or confirming
                // a blank box sends nothing.
                tempDialog.dismiss();
                getComm.hideInput();
                String fe_value = ed_in_force.getText().toString().trim();
                if (fe_value != null && fe_value.length() > 0) {
                    ed_force.setText(fe_value);
                    sendEditTextForce(fe_value);
                }
            }
        });
        tempDialog = builder.create();
        // Re-setting the view with zero spacing removes the dialog's default padding around the
        // inflated layout.
        tempDialog.setView(view, 0, 0, 0, 0);
        //拿到ed获取焦点
        ed_in_force.setFocusable(true);
        ed_in_force.setFocusableInTouchMode(true);
        ed_in_force.requestFocus();
        // The keyboard is requested 200 ms later on a Timer thread, after the dialog has had time
        // to appear. The timer cancels itself after its single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) ed_in_force.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ed_in_force, 0);
                timer.cancel();
            }

        }, 200);
        tempDialog.show();

    }

    /**
     * 压力输入框变化
     *
     * @param fe_value
     */
    private void sendEditTextForce(String fe_value) {
        // When neither link is connected, the box is reset to 0 and the message names whichever
        // link type getBleState selects.
        if (!(ParmUtil.isConnectBle) && !(ParmUtil.isConnectWifi)) {
            ed_force.setText("0");//压力
            ed_force.setSelection(ed_force.length());
            if (getParam.getBleState()) {
                getComm.showText(getString(R.string.tip_ble_disconnect));
            } else {
                getComm.showText(getString(R.string.tip_wifi_disconnect));
            }
        } else {
            if (isSetOk) {
                String cmdStr;
                // The force is stored per cutting model: models 1 and 4 share force A, 2 uses B
                // and 3 uses C. Each is also saved to shared preferences under its key. Any other
                // model sends nothing. For a value 120 the command is "THCF120;".
                if (getParam.getTypeModel() == 1 || getParam.getTypeModel() == 4) {
                    getParam.setForceA(String.valueOf(fe_value));
                    ed_force.setText(getParam.getForceA());
                    ed_force.setSelection(ed_force.length());
                    cmdStr = "THCF" + getParam.getForceA() + ";";
                    ParmUtil.nowForce = getParam.getForceA();
                    getComm.sendCmd(cmdStr);
                    getParam.setSharedPreferences(mContext, "a_force", getParam.getForceA());
                } else if (getParam.getTypeModel() == 2) {
                    getParam.setForceB(String.valueOf(fe_value));
                    ed_force.setText(getParam.getForceB());
                    ed_force.setSelection(ed_force.length());
                    cmdStr = "THCF" + getParam.getForceB() + ";";
                    ParmUtil.nowForce = getParam.getForceB();
                    getComm.sendCmd(cmdStr);
                    getParam.setSharedPreferences(mContext, "b_force", getParam.getForceB());
                } else if (getParam.getTypeModel() == 3) {
                    getParam.setForceC(String.valueOf(fe_value));
                    ed_force.setText(getParam.getForceC());
                    ed_force.setSelection(ed_force.length());
                    cmdStr = "THCF" + getParam.getForceC() + ";";
                    ParmUtil.nowForce = getParam.getForceC();
                    getComm.sendCmd(cmdStr);
                    getParam.setSharedPreferences(mContext, "c_force", getParam.getForceC());
                }
            }
            // Called even when isSetOk was false, but sendForceDelay only shows a dialog and
            // starts the delay if none is running.
            sendForceDelay(false);
        }
    }


    /**
     * 压力加减，点底部+、-
     *
     * @param isAdd
     */
    private void changeForce(boolean isAdd) {
        String cmdStr;
        if (isSetOk) {
            // The current force is taken from ParmUtil.nowForce, which handleMachineData also
            // updates from machine replies.
            forceNum = Integer.parseInt(ParmUtil.nowForce);
            if (isAdd) {//加压，点底部+
                // Steps are 10, limited only by checking before the step: 995 becomes 1005, and
                // 1000 stays. Going down, 15 becomes 5, and 10 stays.
                if (forceNum < 1000) {
                    forceNum += 10;
                }
            } else {//减压，点底部-
                if (forceNum > 10) {
                    forceNum -= 10;
                }
            }
            ParmUtil.nowForce = String.valueOf(forceNum);
            ed_force.setText(ParmUtil.nowForce);
            ed_force.setSelection(ed_force.length());
            cmdStr = "THCF" + ParmUtil.nowForce + ";";
            getComm.sendCmd(cmdStr);
        }
        sendForceDelay(false);
    }

    /**
     * 指令发送后延迟
     *
     * @param isTest 是否切图
     */
    private void sendForceDelay(boolean isTest) {
        if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
            // Sets isSetOk false even when the delay is already running. Only the MSG_DELAY case
            // in MyHandler sets it back to true.
            isSetOk = false;
            if (!isRunning) {
                // While isRunning is set, repeated calls neither show another loading dialog nor
                // call onDelay again.
                proDialog = LoadingDialog.getLoadingDialog(this, "......", false);
                proDialog.show();
                getComm.onDelay(mHandler, isTest);
                isRunning = true;
            }
        }
    }

    /**
     * 点击切割模式的处理
     */
    private void handleClickCutModel() {

        // While a force command waits for MSG_DELAY, the click only writes a log line.
        if (isSetOk) {
            if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                if (ParmUtil.isNowMatchUser) {
                    try {
                        // Shows a remaining-uses warning when the count is between 1 and 10, for
                        // example 5. A count that fails to parse is ignored, and the confirm
                        // dialog still opens.
                        usableNum = Integer.parseInt(getParam.getUsable());
                        if (getParam.getUseVersionState()) {
                            if (usableNum < 11 && usableNum > 0) {
                                getComm.showText(getString(R.string.show_state78) + String.valueOf(usableNum) + getString(R.string.show_state46));
                            }
                        }
                    } catch (Exception e) {
                    }

                    showTipDialog();
                } else {
                    // The cut needs the machine to be matched to the logged-in user, as
                    // ParmUtil.isNowMatchUser reports.
                    getComm.showText(getString(R.string.tip_no_match_machine));
                }
            } else {
                if (getParam.getBleState()) {
                    getComm.showText(getString(R.string.tip_ble_disconnect));
                } else {
                    getComm.showText(getString(R.string.tip_wifi_disconnect));
                }
                // When disconnected, the message names the link type from getBleState, and a
                // connect dialog for that type is opened.
                getComm.showConnDeviceDialog(getParam.getBleState());
            }
        } else {
            Log.e("Force set", "setting...");
        }
    }

    private void showTipDialog() {
        CommonDialog dialog = new CommonDialog(this);
        // The confirmation lists all seven sizes from the fields, so it shows exactly the values
        // the cut and any saved record will use.
        dialog.setMessage(getString(R.string.custom_tip4) + "\r\n\r\n" + "TOP_R=" + top_radius + "mm" + "   " + "BOP_R=" + btm_radius + "mm" + "\r\n\r\n" +
                "W1=" + notch_width + "mm" + "   " + "H1=" + notch_height + "mm" + "\r\n\r\n" + "W2=" + width + "mm" + "   " + "H2=" + height + "mm" + "\r\n\r\n" +
                "R=" + radius + "mm")

                .setTitle(getString(R.string.tip))
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        // mClickSleep acts as a time window started by runWithTime(5000). While it
                        // reports running, a second confirm only shows show_state80 instead of
                        // sending "GETVER;" again.
                        if (!mClickSleep.isRuning()) {//判断切割标识符 切割过程中 限制用户再次发送切割指令
                            getComm.sendCmd("GETVER;");
                            mClickSleep.runWithTime(5000);
                        } else {
                            getComm.showText(getString(R.string.show_state80));
                        }
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 请求plt数据
     */
    private void requestPltData() {
        // The loading dialog stays until handleGetPltDataBackData or one of the network-error
        // cases in MyHandler dismisses it.
        proDialog = LoadingDialog.getLoadingDialog(this, getString(R.string.show_state35) + "...", false);
        proDialog.show();
        // The only difference between the two requests is the fourth argument, "1" or "2", chosen
        // by getUseVersionState. The reply is handled in the MSG_GET_PLT_DATA case.
        if (getParam.getUseVersionState()) {
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "1", "\u5176\u5b83", "DIY", "150-80-A");
        } else {
            getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "2", "\u5176\u5b83", "DIY", "150-80-A");
        }
    }


    /**
     * 本地记录数据保存
     */
    private void saveValueState() {
        // Each of the three lists is written to its own file as one entry per CRLF-terminated
        // line, replacing the old contents. A list that is empty or null has its file deleted
        // instead.
        if (getParam.getCutProduct() != null && getParam.getCutProduct().size() > 0) {
            try {
                File file = new File(appPathstr, "statistics");
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                for (int i = 0; i < getParam.getCutProduct().size(); i++) {
                    osw.write(getParam.getCutProduct().get(i));
                    osw.write("\r\n");
                }
                osw.flush();
                osw.close();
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
            try {
                File file = new File(appPathstr, "history");
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                for (int i = 0; i < getParam.getCutHistoryRecode().size(); i++) {
                    osw.write(getParam.getCutHistoryRecode().get(i));
                    osw.write("\r\n");
                }
                osw.flush();
                osw.close();
                fos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            getParam.deleteFile(appPathstr, "history");
        }
        //将切割时间保存到本地
        if (getParam.getCutTime() != null && getParam.getCutTime().size() > 0) {
            try {
                File file = new File(appPathstr, "cut_time");
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                for (int i = 0; i < getParam.getCutTime().size(); i++) {
                    osw.write(getParam.getCutTime().get(i));
                    osw.write("\r\n");
                }
                osw.flush();
                osw.close();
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


    /**
     * 处理Plt数据，转为hpgl数据，发送到机器自带存储空间
     *
     * @param plt_data
     */
    private void handlePLT(String plt_data) {
        // Order matters: min/max must be computed before OffsetOrigin moves the points to that
        // minimum, and the mirror and centring work on the moved data.
        pltData = "";
        getPlt.ReadFiletoPoint(plt_data);
        getPlt.GetPointMinMax();
        getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);
        getPlt.DataMirror(0, 1);
        // The extents are captured after the mirror and passed to OffsetCenter when the part is
        // centred.
        long lenghtX_tmp = PLTFileHandle.MaxXLenght, lenghtY_tmp = PLTFileHandle.MaxYLenght;
        // Centring applies only when the setting is on and the part is under 173 by 120. For
        // example H2 = 150 and W2 = 100 is centred, while H2 = 180 gets Offset3mm instead.
        if (getParam.getCentertShowState() && Double.parseDouble(height) < 173 && Double.parseDouble(width) < 120) {//产品尺寸在画面展示范围内也居中切割
            getPlt.OffsetCenter(lenghtX_tmp, lenghtY_tmp, ParmUtil.sizePosition, 1);
        } else {
            getPlt.Offset3mm();
        }
        pltData = getPlt.OutputNowPLTData(false);//矢量数据转打印数据
        String savePath = appPathstr + "/file1";
        File file2 = new File(savePath);
        // Any earlier file1 is deleted so the new plot data fully replaces it.
        if (file2.exists()) {
            file2.delete();
        }
        FileOutputStream fos2;
        byte[] byteArray2;
        try {
            byteArray2 = pltData.getBytes();
            fos2 = new FileOutputStream(file2);
            fos2.write(byteArray2);
            fos2.close();

            // MSG_SEND_FILE is posted only after the file is closed, so the sender reads the
            // complete data. If writing fails, nothing is sent.
            Message msg = new Message();
            msg.what = MSG_SEND_FILE;
            mHandler.sendMessage(msg);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        //限制横竖屏切换，固定竖屏
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 发送文件到机器
     *
     * @param fileName
     * @param activity
     */
    public void sendFileToMachine(final String fileName, final Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.send_file_dialog, null);
        final RoundProgressBar mRoundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar2);
        final MyDialog mMyDialog = new MyDialog(activity, 0, 0, view, R.style.MyDialogOne);
        mMyDialog.setCancelable(true);
        mMyDialog.show();

        // The transfer runs on its own thread and pushes bytes straight to the shared BLE or Wi-Fi
        // output stream in ParmUtil.
        sendFileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                    InputStream in = null;
                    try {
                        in = new FileInputStream(fileName);
                        // available() on a file stream gives its size here and sets the progress
                        // maximum. Progress then adds up the bytes actually read.
                        int total = in.available();// 得到数据大小
                        byte[] buf = new byte[128];// 一次读取128个字节
                        int len = -1;
                        int process = 0;
                        mRoundProgressBar.setMax(total);
                        // Data goes out in 128-byte chunks with a 50 ms pause after each one. A
                        // 12,800-byte file is 100 chunks, about 5 seconds of pauses.
                        while (((len = in.read(buf)) > 0)) {
                            process += len;
                            // The stream is chosen per chunk by getBleState. If that stream is
                            // null, the chunk is skipped but progress still advances.
                            if (getParam.getBleState()) {
                                if (ParmUtil.bleOs != null) {
                                    ParmUtil.bleOs.write(buf, 0, len);
                                    ParmUtil.bleOs.flush();
                                }
                            } else {
                                if (ParmUtil.wifiOs != null) {
                                    ParmUtil.wifiOs.write(buf, 0, len);
                                    ParmUtil.wifiOs.flush();
                                }
                            }
                            mRoundProgressBar.setProgress(process);
                            Thread.sleep(50);
                        }
                        in.close();
                        mMyDialog.cancel();
                        // On normal completion the thread clears its own field, so onDestroy has
                        // nothing left to interrupt.
                        if (sendFileThread != null) {
                            sendFileThread.interrupt();
                            sendFileThread = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On an I/O error the progress dialog is closed. An interrupt leaves it
                        // open, and finally still closes the input file.
                        mMyDialog.cancel();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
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

    /**
     * 获取plt返回数据
     *
     * @param backDataStr
     */
    private void handleGetPltDataBackData(String backDataStr) {
        if (backDataStr != null) {
            try {
                JSONObject jsonObj = JSONObject.parseObject(backDataStr);

                // Code 100 is a success, 107 is an expired login, and any other code only closes
                // the loading dialog.
                int backCode = jsonObj.getInteger("code");
                switch (backCode) {
                    case 100://成功返回
                        String backData;
                        backData = jsonObj.getString("data");
                        // Inside a success reply, the data is compared to two literal JSON replies
                        // for a missing model and too few downloads. Anything else counts as
                        // approval.
                        if (backData.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")) {
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                            getComm.showText(getString(R.string.error_model_unexit));
                        } else if (backData.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")) {
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.dismiss();
                            }
                            getComm.showText(getString(R.string.error_insufficient_downloads));
                        } else {
                            ListTemp.clear();
                            // The history list is replaced in place by what removeListLast returns
                            // for it, so other holders of that list object see the change.
                            ListTemp = getComm.removeListLast(getParam.getCutHistoryRecode());
                            getParam.getCutHistoryRecode().clear();
                            getParam.getCutHistoryRecode().addAll(ListTemp);
                            //判断生成本地日志文件
                            Calendar mCalendar = Calendar.getInstance();
                            // Calendar months start at 0, so 1 is added. The parts are joined
                            // without zero padding.
                            String cutTime = mCalendar.get(Calendar.YEAR) + "-" + (mCalendar.get(Calendar.MONTH) + 1) + "-" + mCalendar.get(Calendar.DAY_OF_MONTH);
                            getParam.getCutTime().add(cutTime);
                            getParam.getCutProduct().add("150-80-A" + "<" + "DIY" + ">");
                            saveValueState();
                            if (getParam.getUseVersionState()) {
                                // Only counts down when getUseVersionState is on; usableNum still
                                // holds the value parsed in handleClickCutModel.
                                usableNum--;
                                getParam.setUsable(String.valueOf(usableNum));
                            }

                            proDialog.dismiss();
                            // The plot sent is the getPltData built in cutHandler. The server's
                            // data field is only checked against the two refusal replies.
                            handlePLT(getPltData);
                        }
                        break;
                    case 107://token失效
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.dismiss();
                        }
                        getComm.showText(getString(R.string.login_info_expired));
                        break;
                    default:
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.dismiss();
                        }
                        break;
                }
            } catch (Exception e) {
                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.dismiss();
                }
            }
        }
    }

    /**
     * 机器回复数据
     *
     * @param backData
     */
    private void handleMachineData(String backData) {
        // The checks are separate ifs rather than else branches, so one reply can match several of
        // them.
        if (backData.equals("BREAK;")) {
            //检测到断开
            Message msg = new Message();
            msg.what = MSG_BREAK;
            mHandler.sendMessage(msg);
        }
        // A reply containing "VER:" answers the "GETVER;" sent on confirm. It clears the success
        // flag so the next "OK" is handled as an acknowledgement, then asks the server for
        // approval.
        if (backData.indexOf("VER:") != -1) {
            getParam.setIsCutSuccess(false);
            requestPltData();
        }
        //切割数字回复
        if (backData.indexOf("V") != -1) {
            if (backData.indexOf("F") != -1 && backData.indexOf(";") != -1) {
                String nowSpeed_tmp = backData.substring(backData.indexOf("V") + 1, backData.indexOf(";"));
                String nowForce_tmp = backData.substring(backData.indexOf("F") + 1, backData.length() - 1);
                ParmUtil.nowSpeed = nowSpeed_tmp;
                ParmUtil.nowForce = nowForce_tmp;//底部压力
                ed_force.setText(nowForce_tmp);
                ed_force.setSelection(ed_force.length());
            }
        }
        //切割失败
        if (backData.equals("FAIL;") || backData.indexOf("FAIL") != -1) {
            getParam.setIsCutSuccess(true);
            getComm.showText(getString(R.string.show_state50));
        }
        //切割完成
        if (backData.equals("OK;") || backData.indexOf("OK") != -1) {
            // After "VER:" the flag is false, so the first "OK" only sets it and shows
            // show_state52. An "OK" while the flag is true shows cut_complete and offers to save
            // the sizes.
            if (!getParam.getIsCutSuccess()) {
                getParam.setIsCutSuccess(true);
                getComm.showText(getString(R.string.show_state52));
            } else {
                getComm.showText(getString(R.string.cut_complete));
                saveInputDataDialog();
            }
        }
    }

    /**
     * 询问是否保存切割数据
     */
    private void saveInputDataDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.save_cut_data_tip))
                .setTitle(getString(R.string.tip))
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        // Saying yes opens the name prompt; the record is built from the current
                        // fields.
                        showInputDataDialog();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();

    }

    private void showInputDataDialog() {
        customDialog = new CustomEditTextPassDialog(this);
        EditText editText = (EditText) customDialog.getEditText();
        customDialog.setOnSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                }
                String customNameStr = editText.getText().toString().trim();
                // An empty name only shows the tip; nothing is saved.
                if (!customNameStr.isEmpty()) {

                    try {
                        // Stored sizes are parsed to numbers, and records are marked type 6 so the
                        // record dialog and clearRecord can pick them out. If any size fails to
                        // parse, the catch skips the add, so nothing is stored.
                        JSONObject jsonObji = new JSONObject();
                        jsonObji.put("type", 6);
                        jsonObji.put("name", customNameStr);
                        jsonObji.put("height", Double.parseDouble(height));
                        jsonObji.put("width", Double.parseDouble(width));
                        jsonObji.put("radius", Double.parseDouble(radius));
                        jsonObji.put("notch_height", Double.parseDouble(notch_height));
                        jsonObji.put("notch_width", Double.parseDouble(notch_width));
                        jsonObji.put("btm_radius", Double.parseDouble(btm_radius));
                        jsonObji.put("top_radius", Double.parseDouble(top_radius));
                        String dataJson = jsonObji.toJSONString();
                        getParam.getCustomNameInfo().add(dataJson);

                        // The whole shared list, including entries of other types, is rewritten to
                        // custom_name, one JSON entry per CRLF-terminated line.
                        if (getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0) {
                            try {
                                File file = new File(appPathstr, "custom_name");
                                FileOutputStream fos = new FileOutputStream(file);
                                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                                for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
                                    osw.write(getParam.getCustomNameInfo().get(i));
                                    osw.write("\r\n");
                                }
                                osw.flush();
                                osw.close();
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            getParam.deleteFile(appPathstr, "custom_name");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    getComm.showText(getString(R.string.tip_input_empty));
                }
            }
        });
        customDialog.setOnCanlceListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //对话框消失
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                }
            }
        });
        customDialog.setTitle(getString(R.string.input_name_tip));
        customDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the screen and the key is consumed, so the default back handling
                // never runs.
                finish();
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 验证app的状态
     */
    private void validateAppStatus() {
        if (null != AppStatusManager.getInstance()) {
            int appStatus_tmp = AppStatusManager.getInstance().getAppStatus();
            // Status -1, or no manager instance at all, sends the app through protectApp. Status 1
            // reapplies the language setting. Other values do nothing.
            if (appStatus_tmp == -1) {
                protectApp();//重启app
            } else if (appStatus_tmp == 1) {
                getParam.initLanguageState(this);
            }
        } else {//被回收
            protectApp();//重启app
        }
    }

    /**
     * 保护app
     */
    private void protectApp() {
        // Every tracked activity is finished and the splash screen is started fresh.
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    /**
     * 自定义适配尺寸单位
     */
    @Override
    public boolean isBaseOnWidth() {
        // Returning false makes AutoSize scale this screen by height, against a design height of
        // 750 dp from getSizeInDp.
        return false;
    }


    @Override
    public float getSizeInDp() {
        return 750;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting only signals the threads. The file sender notices only during its sleep and
        // exits through its InterruptedException catch.
        if (setDelayTimeThread != null) {
            setDelayTimeThread.interrupt();
            setDelayTimeThread = null;
        }
        if (sendFileThread != null) {
            sendFileThread.interrupt();
            sendFileThread = null;
        }
        isInpage = false;
        AppManager.getAppManager().finishActivity(this);
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
            proDialog = null;
        }
        // Pairs with registerReceiver in onCreate. Pending handler messages are removed so none
        // reach this finished activity.
        if (stateChangeReceiver != null) {
            unregisterReceiver(stateChangeReceiver);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * 蓝牙广播
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Connection changes are posted as messages so the flag update and the toast run in
            // MyHandler.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Message msg = new Message();
                msg.what = MSG_BLE_CLOSE;
                mHandler.sendMessage(msg);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Message msg = new Message();
                msg.what = MSG_BLE_CONNECTED;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * The class itself posts only MSG_BLE_CLOSE, MSG_BLE_CONNECTED, MSG_BREAK and MSG_SEND_FILE.
     * The other codes are only received here, so they must match the values used by whatever posts
     * to mHandler.
     */
    private final static int MSG_BLE_CLOSE = 0;
    private final static int MSG_BLE_CONNECTED = 1;
    private final static int MSG_BREAK = 3;
    private static final int MSG_SEND_OK = 6;
    private static final int MSG_SEND_FILE = 10;
    private static final int MSG_NOT_NETWORK = 1022;
    private static final int MSG_NET_FAIL = 1023;
    private static final int MSG_AIR_TIMEOUT = 1020;
    private static final int MSG_DELAY = 9;//发送指令后延迟
    private static final int MSG_GET_PLT_DATA = 1009;//请求plt数据返回


    /**
     * Static, with only a weak reference, so queued messages do not keep a finished activity
     * alive. Messages for a collected activity are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<DropShapeActivity> mWeakReference;

        public MyHandler(DropShapeActivity activity) {
            mWeakReference = new WeakReference<DropShapeActivity>(activity);
        }

        /**
         * Shared scratch for the reply string of the current message; it is reassigned in each
         * case that uses it.
         */
        String backData;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            final DropShapeActivity activity = mWeakReference.get();
            // Messages other than MSG_DELAY, the cut file request and the cut's server reply are
            // dropped while the activity is stopped, so machine replies that arrive then are lost
            // rather than handled later.
            if (activity == null || (!activity.isInpage && msg.what != MSG_DELAY && (activity.isDestroyed()
                    || !ParmUtil.isCutMessage(msg.what)))){
                return;
            }
            switch (msg.what) {
                case MSG_BLE_CLOSE://蓝牙断开
                    // Only the connection flag is cleared and a toast shown; the pending delay and
                    // transfer state are left as they are.
                    ParmUtil.isConnectBle = false;
                    activity.getComm.showText(activity.getString(R.string.tip_ble_close));
                    break;
                case MSG_BLE_CONNECTED:
                    ParmUtil.isConnectBle = true;
                    activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
                    break;
                case MSG_AIR_TIMEOUT:
                    if (activity.proDialog != null && activity.proDialog.isShowing()) {
                        activity.proDialog.dismiss();
                    }
                    activity.getComm.showText(activity.getString(R.string.response_timeout));
                    break;
                // Machine replies arrive as strings in msg.obj. Null replies are ignored.
                case MSG_SEND_OK:
                    //机器回复
                    backData = (String) msg.obj;
                    if (backData != null) {
                        activity.handleMachineData(backData);
                    }
                    break;
                case MSG_BREAK:
                    // A break reply is acknowledged without any action on this screen.
                    break;
                case MSG_SEND_FILE:
                    // Streams the file1 just written by handlePLT.
                    activity.sendFileToMachine(activity.appPathstr + "/file1", activity);
                    break;
                case MSG_NOT_NETWORK:
                    if (activity.proDialog != null && activity.proDialog.isShowing()) {
                        activity.proDialog.dismiss();
                    }
                    activity.getComm.showText(activity.getString(R.string.error_networt));
                    break;
                case MSG_NET_FAIL:
                    if (activity.proDialog != null && activity.proDialog.isShowing()) {
                        activity.proDialog.dismiss();
                    }
                    activity.getComm.showText(activity.getString(R.string.error_connt_server));
                    break;
                case MSG_DELAY:
                    // This is the only place that unlocks isSetOk and isRunning, so until
                    // MSG_DELAY arrives, force and cut clicks stay blocked.
                    if (activity.proDialog != null && activity.proDialog.isShowing()) {
                        if (activity.proDialog.isShowing()) {
                            activity.proDialog.dismiss();
                        }
                    }
                    activity.isSetOk = true;
                    activity.isRunning = false;
                    break;
                case MSG_GET_PLT_DATA:
                    // The server reply string goes to handleGetPltDataBackData, which dismisses or
                    // keeps the loading dialog according to its code.
                    backData = (String) msg.obj;
                    if (backData != null) {
                        activity.handleGetPltDataBackData(backData);
                    }
                    break;
            }
        }
    }
}
