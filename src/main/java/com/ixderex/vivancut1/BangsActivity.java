/*
 * Lets the user enter the seven dimensions of a notched screen outline (top and bottom notch
 * radii, notch width and height, overall width, height and corner radius), checks them against
 * simple geometric rules, and drives a cutting machine over Bluetooth or Wi-Fi. Text watchers copy
 * each input into a string field and a label. The cut button builds a NotchConfig from those
 * strings, asks the user to confirm and sends "GETVER;". The machine's "VER:" reply starts a
 * server request, and on success the outline becomes a PLT file that a background thread streams
 * to the machine. Machine replies, server replies, Bluetooth broadcasts and the force-delay timer
 * all reach the UI through MyHandler by message code, while isSetOk and isRunning block new
 * commands until the current delay window ends.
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

public class BangsActivity  extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    /**
     * PLT parser that turns the outline text into points and back. handlePLT also reads its static
     * bounds (iMinX, iMinY, MaxXLenght, MaxYLenght) between calls, so those calls must stay in
     * their current order.
     */
    private PLTFileHandle getPlt = new PLTFileHandle();
    /**
     * Instance used for stored settings and the shared record lists. The connection flags and the
     * current force and speed are static on ParmUtil, so they are shared with other screens.
     */
    private ParmUtil getParam = new ParmUtil();
    private ImageView imageView;
    /**
     * Final PLT text written to "file1" by handlePLT before the file is streamed to the machine.
     */
    private String pltData;
    /**
     * App-private files directory. It is the root for "custom_name", "statistics", "history",
     * "cut_time" and "file1".
     */
    private String appPathstr;
    private Context mContext;
    /**
     * Outline text from NotchConfig.nlist(), kept from the cut click until the server reply
     * succeeds, when handlePLT consumes it.
     */
    private String getPltData;
    private CustomEditTextPassDialog customDialog;
    private Thread sendFileThread;
    private LinearLayout layout_back;
    private LinearLayout layout_record;
    /**
     * Recreated on every onResume. The broadcast receiver, the delay thread and the file handler
     * always post to whichever instance this field holds at that moment.
     */
    private MyHandler mHandler;
    /**
     * Loading dialog shared by the force-delay window and the server request. Whichever finishes
     * first may cancel the one that is showing.
     */
    private Dialog proDialog;
    private Thread setDelayTimeThread;
    /**
     * False while a force or test delay window is open. Force changes, test cuts and the cut flow
     * are refused until message 9 sets it back to true.
     */
    private boolean isSetOk = true;
    /**
     * True while a delay thread is sleeping, so a second click cannot start another thread or
     * another loading dialog.
     */
    private boolean isRunning = false;

    private EditText ed_btm_radius;
    private EditText ed_top_radius;
    private EditText ed_notch_height;
    private EditText ed_notch_width;
    private EditText ed_height;
    private EditText ed_radius;
    private EditText ed_width;

    private TextView tv_btm_radius;
    private TextView tv_top_radius;
    private TextView tv_notch_height;
    private TextView tv_notch_width;
    private TextView tv_height;
    private TextView tv_width;
    private TextView tv_radius;

    /**
     * These seven strings cache the inputs and are what cutHandler, showTipDialog,
     * showInputDataDialog and handlePLT read. Width, height, radius and notch width stay null
     * until the user types them or loads a record, so the cut shows the empty-input tip until
     * then.
     */
    private String width;
    private String top_radius;
    private String radius;
    private String height;
    private String notch_width;
    private String notch_height;
    private String btm_radius;

    private Button bt_cut;
    private EditText ed_force;
    private Button bt_test;
    private Button bt_force_add;
    private Button bt_force_less;
    /**
     * Force-input dialog. Its own buttons dismiss it through this field, which is assigned before
     * the dialog is shown.
     */
    private AlertDialog tempDialog;
    private CommonTool getComm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registration comes before validateAppStatus because protectApp closes every activity
        // through AppManager, this one included.
        AppManager.getAppManager().addActivity(this);
        validateAppStatus();
        setContentView(R.layout.activity_bangs);
        initParm();
        initView();
        // Receiver for Bluetooth link changes. It is unregistered in onDestroy.
        registerBoradcastReceiver();
    }

    private void initParm() {
        appPathstr = this.getFilesDir().toString();
        // The crash handler is given this activity as well as the application context.
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        showError    = new ServerReturnErrorUtil(this);
        getComm      = new CommonTool(this);
        // Application context, used later to write the force values to shared preferences without
        // holding the activity.
        mContext     = getApplicationContext();
        getComm.hideInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh handler per resume. The device thread gets it only while a link is up, so
        // machine replies are routed to this screen.
        mHandler  = new MyHandler(this);
        // Lets MyHandler process every message code again after onStop had limited it.
        isInpage  = true;
        if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            ReceiverDevicesThread.getInstance().setHandler(mHandler);
            // Asks the machine for its speed and force. The reply is parsed by the V/F branch of
            // handleMachineData, which fills ed_force and ParmUtil.nowForce.
            getParm();
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        // From now on MyHandler only handles the delay end and cut-related messages.
        isInpage = false;
    }


    private  void getParm() {
        if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
            // Sends the query only while a link is up. onResume already checks this before
            // calling.
            getComm.sendCmd("GETVF;");
        }
    }

    private void initView() {
        ed_force = findViewById(R.id.ed_force);
        bt_test  = findViewById(R.id.bt_test);
        bt_force_add = findViewById(R.id.bt_force_add);
        bt_force_less = findViewById(R.id.bt_force_less);
        layout_back = findViewById(R.id.layout_back);
        bt_cut      = findViewById(R.id.bt_cut);
        tv_btm_radius = findViewById(R.id.tv_btm_radius);
        tv_top_radius = findViewById(R.id.tv_top_radius);
        tv_radius = findViewById(R.id.tv_radius);
        tv_height = findViewById(R.id.tv_height);
        tv_width = findViewById(R.id.tv_width);
        tv_notch_height = findViewById(R.id.tv_notch_height);
        tv_notch_width = findViewById(R.id.tv_notch_width);
        ed_btm_radius = findViewById(R.id.ed_btm_radius);
        ed_top_radius = findViewById(R.id.ed_top_radius);
        ed_radius = findViewById(R.id.ed_radius);
        ed_height = findViewById(R.id.ed_height);
        ed_width = findViewById(R.id.ed_width);
        ed_notch_height = findViewById(R.id.ed_notch_height);
        ed_notch_width = findViewById(R.id.ed_notch_width);
        imageView   = findViewById(R.id.imageView1);
        layout_record = findViewById(R.id.layout_record);
        layout_record.setOnClickListener(this);
        bt_test.setOnClickListener(this);
        bt_force_add.setOnClickListener(this);
        bt_force_less.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        bt_cut.setOnClickListener(this);
        ed_force.setOnClickListener(this);
        // TYPE_NULL keeps the soft keyboard from opening on this field. A tap opens
        // showInputForceDialog instead, so every force change goes through sendEditTextForce.
        ed_force.setInputType(InputType.TYPE_NULL);
        // Static illustration of the notch shape whose dimensions the fields describe.
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_bangs_screen3));
        // Runs last because the watchers and default values it installs need every view found
        // above.
        initEditTextState();
    }

    /**
     * 图像进行旋转
     */
    private Bitmap rotateBitmap(Bitmap bmp, float degrees) {
        // A null input returns null without touching any Bitmap API.
        if(null == bmp){
            return null;
        }
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        Bitmap rotateBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,matrix,false);
        // Bitmap.createBitmap can return the source itself when the transform changes nothing. The
        // source is recycled only when a new bitmap was made, otherwise the returned bitmap would
        // be recycled too.
        if(rotateBmp.equals(bmp)){
            return rotateBmp;
        } else {
            bmp.recycle();
            return rotateBmp;
        }
    }

    private void initEditTextState() {
        // Starting labels. Later updates to these labels come from the watchers installed below.
        tv_top_radius.setText("TOP_R = 1 mm");
        tv_btm_radius.setText("BOT_R = 3 mm");
        tv_notch_width.setText("W1 =  mm");
        tv_notch_height.setText("H1 = 6 mm");
        tv_width.setText("W2 = 50 mm");
        tv_height.setText("H2 = 100 mm");
        tv_radius.setText("R = 5 mm");
        // Besides mirroring the radius, this watcher warns when H2 is less than 2R. For example,
        // H2 = 8 and R = 5 gives 8 < 10, so the tip appears. Text that does not parse, such as
        // ".", is caught and only printed.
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
                    radius = ed_radius.getText().toString().trim();
                    tv_radius.setText("R = " + radius + " mm");
                    if (radius != null && radius.length() > 0) {
                        height = ed_height.getText().toString().trim();
                        if (height != null && height.length() > 0) {
                            Double mHeight = Double.parseDouble(height);
                            Double mRadius = Double.parseDouble(radius);
                            if (mHeight < mRadius * 2) {
                                getComm.showText(getString(R.string.custom_tip2));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Mirrors width into the field and label with no check. W2 is not part of any of the three
        // validation rules.
        ed_width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                width = ed_width.getText().toString().trim();
                tv_width.setText("W2 = " + width + " mm");
            }
        });

        // Only mirrors height. The H2 ≥ 2R warning runs in the radius watcher, so editing height
        // alone gives no warning, but cutHandler checks again before cutting.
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

        // Only mirrors the bottom radius. The checks that use it run in the notch height and notch
        // width watchers and in cutHandler.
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

        // Warns when H1 − TOP_R − BOT_R is below −1. With the defaults H1 = 6, TOP_R = 1 and BOT_R
        // = 3 the result is 2, so there is no tip. With H1 = 2 the result is −2, so the tip
        // appears.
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
                    notch_height = ed_notch_height.getText().toString().trim();
                    tv_notch_height.setText("H1 = " + notch_height + " mm");
               // The check needs all three values. If either radius is empty, only the label is
               // updated.
               if (notch_height != null && notch_height.length() > 0) {
                    btm_radius = ed_btm_radius.getText().toString().trim();
                    top_radius = ed_top_radius.getText().toString().trim();
                    if (btm_radius != null && btm_radius.length() > 0 && top_radius != null && top_radius.length() > 0) {
                        Double mNotch_Height = Double.parseDouble(notch_height);
                        Double mBtm_radius = Double.parseDouble(btm_radius);
                        Double mTop_radius = Double.parseDouble(top_radius);
                        if (mNotch_Height - mTop_radius - mBtm_radius < -1.0) {
                            getComm.showText(getString(R.string.custom_tip2));
                        }
                    }
                }
               } catch (Exception e) {
               }
            }
        });

        // Warns when W1 is less than twice BOT_R. For example, W1 = 5 and BOT_R = 3 gives 5 < 6,
        // so the tip appears. Parse failures are ignored silently.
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
                            Double mNotch_Width = Double.parseDouble(notch_width);
                            Double mBtm__radius = Double.parseDouble(btm_radius);
                            if (mNotch_Width < mBtm__radius * 2) {
                                getComm.showText(getString(R.string.custom_tip2));
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        // Setting these texts fires the watchers installed above, which fill btm_radius,
        // top_radius and notch_height. The bottom and top radii are set first so the notch-height
        // check sees them: 6 − 1 − 3 = 2, so no tip appears at start.
        ed_btm_radius.setText("3");
        ed_top_radius.setText("1");
        ed_notch_height.setText("6");
    }


    /**
     * Bluetooth link events are turned into handler messages: 1 when a link connects and 0 when it
     * drops.
     */
    private void registerBoradcastReceiver() {
        IntentFilter stateChangeFilter = new IntentFilter();
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, stateChangeFilter);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's resource id. Any other view does nothing.
        switch (view.getId()) {
            case R.id.bt_cut:
                cutHandler();
                break;
            case R.id.ed_force:
                showInputForceDialog(view);
                break;
            case R.id.bt_force_add:
                // With no link, the step buttons do nothing and show no message.
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    changeForce(true);
                }
                break;
            case R.id.bt_force_less:
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    changeForce(false);
                }
                break;
            case R.id.bt_test:
                // Sends the test command only when no delay window is open, then blocks further
                // commands for the 3-second test window.
                if ((ParmUtil.isConnectWifi || ParmUtil.isConnectBle) && isSetOk) {
                    getComm.sendCmd("THCT;");
                    isSetOk = false;
                    sendForceDelay(true);
                }
                break;
            case R.id.layout_record:
                showRecordDialog();
                break;
            case R.id.layout_back:
                this.finish();
                break;
            default:
                break;
        }

    }

    /**
     * Parallel lists: entry i of nameList is the name of the JSON record at typeList index i,
     * because both are built with the same type-5 filter over the same source.
     */
    private List<String> nameList = new ArrayList<>();
    private List<String> typeList = new ArrayList<>();

    private void showRecordDialog() {
        nameList.clear();
        // The cleared lists are replaced by new ones, so the clear calls only empty the old
        // objects.
        nameList = getNameList();
        typeList.clear();
        typeList = getTypeList();
        // With no saved type-5 record, only the "no record" tip is shown.
        if (typeList != null && typeList.size() > 0) {
            String mStr[] = nameList.toArray(new String[nameList.size()]);
            final AlertDialog dialogCom = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.cut_record))
                    .setNegativeButton(getString(R.string.clear_record), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            clearRecord();
                        }
                    })
                    .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setItems(mStr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // whichButton is the position of the tapped item, and typeList has
                                // the same order as the names shown.
                                String number_str = typeList.get(whichButton);
                                JSONObject jsonObjectData = JSONObject.parseObject(number_str);
                                // Each setText below fires that field's watcher, which sets the
                                // cached string again and may show a warning. Focus and cursor
                                // then move to the end of each field in turn, so the top radius
                                // field ends up focused.
                                height = jsonObjectData.getString("height");
                                ed_height.setText(height);
                                ed_height.requestFocus();
                                ed_height.setSelection(ed_height.getText().length());
                                width = jsonObjectData.getString("width");
                                ed_width.setText(width);
                                ed_width.requestFocus();
                                ed_width.setSelection(ed_width.getText().length());
                                radius = jsonObjectData.getString("radius");
                                ed_radius.setText(radius);
                                ed_radius.requestFocus();
                                ed_radius.setSelection(ed_radius.getText().length());
                                notch_height = jsonObjectData.getString("notch_height");
                                ed_notch_height.setText(notch_height);
                                ed_notch_height.requestFocus();
                                ed_notch_height.setSelection(ed_notch_height.getText().length());
                                notch_width = jsonObjectData.getString("notch_width");
                                ed_notch_width.setText(notch_width);
                                ed_notch_width.requestFocus();
                                ed_notch_width.setSelection(ed_notch_width.getText().length());
                                btm_radius = jsonObjectData.getString("btm_radius");
                                ed_btm_radius.setText(btm_radius);
                                ed_btm_radius.requestFocus();
                                ed_btm_radius.setSelection(ed_btm_radius.getText().length());
                                top_radius = jsonObjectData.getString("top_radius");
                                ed_top_radius.setText(top_radius);
                                ed_top_radius.requestFocus();
                                ed_top_radius.setSelection(ed_top_radius.getText().length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .show();
            // AlertDialog only creates its buttons once shown, so styling happens after show().
            Button button2 = dialogCom.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button btnPositive = dialogCom.getButton(DialogInterface.BUTTON_POSITIVE);
            btnPositive.setTextSize(14);
            button2.setTextSize(14);
            android.view.WindowManager.LayoutParams wl = dialogCom.getWindow().getAttributes();
            // Fixed window height in pixels, applied whatever the screen density.
            wl.height = 1400;
            dialogCom.getWindow().setAttributes((android.view.WindowManager.LayoutParams) wl);
            LinearLayout.LayoutParams buttonLP = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
            buttonLP.weight = 10;
            buttonLP.setMargins(20, 20, 15, 0);
            btnPositive.setBackground(getDrawable(R.drawable.btn2_style));
            btnPositive.setTextColor(getResources().getColor(R.color.color_white));
            btnPositive.setLayoutParams(buttonLP);
            LinearLayout.LayoutParams buttonLP2 = (LinearLayout.LayoutParams) button2.getLayoutParams();
            buttonLP2.weight = 10;
            buttonLP2.setMargins(20, 20, 15, 0);
            button2.setBackground(getDrawable(R.drawable.btn2_style));
            button2.setTextColor(getResources().getColor(R.color.color_white));
            button2.setLayoutParams(buttonLP2);
        } else {
            getComm.showText(getString(R.string.no_record));
        }
    }


    /**
     * Removes every type-5 record from the shared list, then rewrites "custom_name" with the
     * remaining entries, or deletes the file if none remain. Records of other types are kept.
     */
    private void clearRecord() {
        if (getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0) {
            for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
                try {
                    String number_str = getParam.getCustomNameInfo().get(i);
                    JSONObject jsonObjectData = JSONObject.parseObject(number_str);
                    int stateInt = jsonObjectData.getInteger("type");
                    if (stateInt == 5) {
                        // An entry whose JSON or "type" field fails to parse throws before this
                        // line, so it is never removed.
                        getParam.getCustomNameInfo().remove(i);
                        // stay on the same index, the next entry has shifted into it
                        i--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each record is written as one JSON string per line, ending in CRLF. The whole file
            // is replaced.
            if (getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0) {
                try {
                    File file = new File(appPathstr, "custom_name");
                    FileOutputStream outputStream = new FileOutputStream(file);
                    OutputStreamWriter outWriter = new OutputStreamWriter(outputStream, "UTF-8");
                    for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
                        outWriter.write(getParam.getCustomNameInfo().get(i));
                        outWriter.write("\r\n");
                    }
                    outWriter.flush();
                    outWriter.close();
                    outputStream.close();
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
     * Names of the type-5 records in list order. Entries without a readable "type" throw when the
     * value is unboxed and are skipped, exactly as in getTypeList, so the two lists stay aligned.
     */
    private List<String> getNameList() {
        List<String> tempList = new ArrayList<>();
        tempList.clear();
        if (getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0) {
            for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
                try {
                    String number_str = getParam.getCustomNameInfo().get(i);
                    JSONObject jsonObjectData = JSONObject.parseObject(number_str);
                    int stateInt = jsonObjectData.getInteger("type");
                    if (stateInt == 5) {
                        tempList.add(jsonObjectData.getString("name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return tempList;
    }

    /**
     * Raw JSON strings of the type-5 records, in the same order as getNameList.
     */
    private List<String> getTypeList() {
        List<String> tempList = new ArrayList<>();
        tempList.clear();
        if (getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0) {
            for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
                try {
                    String number_str = getParam.getCustomNameInfo().get(i);
                    JSONObject jsonObjectData = JSONObject.parseObject(number_str);
                    int stateInt = jsonObjectData.getInteger("type");
                    if (stateInt == 5) {
                        tempList.add(getParam.getCustomNameInfo().get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return tempList;
    }

    private void cutHandler() {
        // All seven cached strings must be non-empty, otherwise only the empty-input tip is shown.
        if (width != null && width.length() != 0 && height != null && height.length() != 0 && radius != null && radius.length() != 0 &&
                top_radius != null && top_radius.length() != 0 && btm_radius != null && btm_radius.length() != 0 && notch_height != null && notch_height.length() != 0 && notch_width != null && notch_width.length() != 0) {
           try {
               // NotchConfig is built from the cached strings first. A parse failure here is
               // caught by the outer catch, which shows a message.
               NotchConfig nc = new NotchConfig(Double.parseDouble(radius), Double.parseDouble(btm_radius), Double.parseDouble(top_radius), Double.parseDouble(width), Double.parseDouble(height), Double.parseDouble(notch_width), Double.parseDouble(notch_height));
               // When the outline comes back empty, nothing further happens and no message is
               // shown.
               getPltData = nc.nlist();
               if (getPltData != null && getPltData.length() > 0) {
                   // The rules are checked on the current EditText contents. The watchers normally
                   // keep these equal to the cached strings used for NotchConfig.
                   String strTop_radius = ed_top_radius.getText().toString().trim();
                   String strNotch_width = ed_notch_width.getText().toString().trim();
                   String strBtm_radius = ed_btm_radius.getText().toString().trim();
                   String strNotch_height = ed_notch_height.getText().toString().trim();
                   String strRadius = ed_radius.getText().toString().trim();
                   String strHeight = ed_height.getText().toString().trim();
                   try {
                       if (strTop_radius != null && strTop_radius.length() > 0 && strNotch_width != null && strNotch_width.length() > 0 && strBtm_radius != null &&
                               strBtm_radius.length() > 0 && strNotch_height != null && strNotch_height.length() > 0 &&
                               strRadius != null && strRadius.length() > 0 && strHeight != null && strHeight.length() > 0) {
                           Double mNotch_Width = Double.parseDouble(strNotch_width);
                           Double mNotch_Height = Double.parseDouble(strNotch_height);
                           Double mBtm_radius = Double.parseDouble(strBtm_radius);
                           Double mTop_radius = Double.parseDouble(strTop_radius);
                           Double mRadius = Double.parseDouble(strRadius);
                           Double mHeight = Double.parseDouble(strHeight);
                           // The three rules are W1 ≥ 2·BOT_R, H1 − BOT_R − TOP_R ≥ −1 and H2 ≥
                           // 2R. For example, BOT_R = 3, TOP_R = 1, H1 = 6, W1 = 8, R = 5 and H2 =
                           // 100 passes, since 8 ≥ 6, 2 ≥ −1 and 100 ≥ 10.
                           if (mNotch_Width >= mBtm_radius * 2 && mNotch_Height - mBtm_radius - mTop_radius >= -1.0 && mHeight >= mRadius * 2) {
                               handleClickCutModel();
                               // Returning here skips the tip below, which is shown only when a
                               // rule fails.
                               return;
                           }
                           getComm.showText(getString(R.string.custom_tip2));
                       }
                   } catch (Exception e) {
                       e.printStackTrace();
                       getComm.showText(getString(R.string.custom_tip2));
                   }
               }
           } catch (Exception e) {
               getComm.showText(getString(R.string.custom_tip2));
           }
        }  else {
            getComm.showText(getString(R.string.tip_input_empty));
        }
    }

    /**
     * Dialog for typing a force value directly. OK copies the trimmed text into ed_force and sends
     * it. Empty text is ignored.
     */
    private void showInputForceDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view1 = LayoutInflater.from(this).inflate(R.layout.input_force_dialog, null);
        builder.setView(view1);
        final EditText ed_in_force = view1.findViewById(R.id.ed_in_force);
        Button button_cancel = view1.findViewById(R.id.bt_cancel);
        Button button_OK = view1.findViewById(R.id.bt_ok);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
            }
        });
        button_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempDialog.dismiss();
                // Hides the keyboard that the timer below opened for the dialog field.
                getComm.hideInput();
                String strData = ed_in_force.getText().toString().trim();
                if (strData != null && strData.length() > 0) {
                    ed_force.setText(strData);
                    sendEditTextForce(strData);
                }
            }
        });
        tempDialog = builder.create();
        // Zero spacing lets the custom layout fill the dialog window.
        tempDialog.setView(view1, 0, 0, 0, 0);
        ed_in_force.setFocusable(true);
        ed_in_force.setFocusableInTouchMode(true);
        ed_in_force.requestFocus();
        // A 200 ms delay lets the dialog attach its field before the keyboard is requested. The
        // timer runs on its own thread and cancels itself after one run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) ed_in_force.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ed_in_force, 0);
                timer.cancel();
            }
        }, 200);
        tempDialog.show();
    }


    /**
     * Stores the typed force in the slot for the current machine model, sends it as "THCF<force>;"
     * and makes it the value that the step buttons start from.
     */
    private void sendEditTextForce(String text) {
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            if (isSetOk) {
                    // Models 1 and 4 share slot A, model 2 uses B and model 3 uses C. Any other
                    // model sends nothing and saves nothing.
                    if (getParam.getTypeModel() == 1 || getParam.getTypeModel() == 4) {
                        getParam.setForceA(String.valueOf(text));
                        ed_force.setText(getParam.getForceA());
                        ed_force.setSelection(ed_force.length());
                        String str = "THCF" + getParam.getForceA() + ";";
                        ParmUtil.nowForce = getParam.getForceA();
                        getComm.sendCmd(str);
                        getParam.setSharedPreferences(mContext, "a_force", getParam.getForceA());
                    } else if (getParam.getTypeModel() == 2) {
                        getParam.setForceB(String.valueOf(text));
                        ed_force.setText(getParam.getForceB());
                        ed_force.setSelection(ed_force.length());
                        String str = "THCF" + getParam.getForceB() + ";";
                        ParmUtil.nowForce = getParam.getForceB();
                        getComm.sendCmd(str);
                        getParam.setSharedPreferences(mContext, "b_force", getParam.getForceB());
                    } else if (getParam.getTypeModel() == 3) {
                        getParam.setForceC(String.valueOf(text));
                        ed_force.setText(getParam.getForceC());
                        ed_force.setSelection(ed_force.length());
                        String str = "THCF" + getParam.getForceC() + ";";
                        ParmUtil.nowForce = getParam.getForceC();
                        getComm.sendCmd(str);
                        getParam.setSharedPreferences(mContext, "c_force", getParam.getForceC());
                    }
            }
            // Opens a 1.8-second window after the send. If a window is already running, this has
            // no further effect.
            sendForceDelay(false);
        } else {
            // With no link, the field shows 0 and the tip names the stored link type (Bluetooth or
            // Wi-Fi).
            ed_force.setText("0");
            ed_force.setSelection(ed_force.length());
            if (getParam.getBleState()) {
                getComm.showText(getString(R.string.tip_ble_disconnect));
            } else {
                getComm.showText(getString(R.string.tip_wifi_disconnect));
            }
        }
    }

    private int force;
    /**
     * Force moves in steps of 10. It is only raised while below 1000 and only lowered while above
     * 10. For example, 990 goes up to 1000 and then stays there, and 20 goes down to 10 and then
     * stays there. The value comes from ParmUtil.nowForce, which the machine's V/F reply or the
     * input dialog fills in.
     */
    private void changeForce(boolean isAdd) {
        if (isSetOk) {
            // ParmUtil.nowForce must hold an integer string here. It is set by the V/F reply, the
            // input dialog or a previous step.
            force = Integer.parseInt(ParmUtil.nowForce);
            if (isAdd) {
                if (force < 1000) {
                    force = force + 10;
                }
            } else {
                if (force > 10) {
                    force = force - 10;
                }
            }
            ParmUtil.nowForce = String.valueOf(force);
            ed_force.setText(ParmUtil.nowForce);
            ed_force.setSelection(ed_force.length());
            // The new force is sent in the same THCF form that sendEditTextForce uses.
            String str = "THCF"+ParmUtil.nowForce+";";
            getComm.sendCmd(str);
        }
        // Blocks further steps for 1.8 s, so repeated taps cannot flood the machine.
        sendForceDelay(false);
    }

    private void sendForceDelay(boolean isTest) {
        if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
            // Cleared even when a window is already running, so the gate stays closed until that
            // window's message 9.
            isSetOk = false;
            if (!isRunning) {
                proDialog = LoadingDialog.getLoadingDialog(this, "......", false);
                proDialog.show();
                isRunning = true;
                // Sleeps 3000 ms for a test cut and 1800 ms otherwise, then posts message 9.
                // MyHandler handles message 9 even after onStop, so the gate cannot stay closed.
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
                        // Uses the handler held in the field when the sleep ends, which is the one
                        // from the latest onResume.
                        Message m = mHandler.obtainMessage();
                        m.what = 9;
                        mHandler.sendMessage(m);
                    }
                });
                setDelayTimeThread.start();
            }
        }
    }


    /**
     * Created in initParm.
     */
    private ServerReturnErrorUtil showError;
    /**
     * Performs the outline download request. Its reply reaches this screen through mHandler.
     */
    private ServerDataRequestUtil getNewOrder  = new ServerDataRequestUtil();
    /**
     * Temporary list used to rebuild the cut history after a successful download.
     */
    private List<String> ListTemp = new ArrayList<>();
    /**
     * Remaining usable count parsed in handleClickCutModel. It is decreased by one after each
     * successful download when getUseVersionState is true.
     */
    private int usableNum = 0;


    /**
     * Shows all seven values for confirmation. Confirming sends "GETVER;", whose "VER:" reply
     * starts the download in handleMachineData.
     */
    private void showTipDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.custom_tip4) + "\r\n\r\n" +
                "TOP_R=" + top_radius + "mm" + "   " + "BOP_R=" + btm_radius + "mm" + "\r\n\r\n"
                + "W1=" + notch_width + "mm" + "   " + "H1=" + notch_height + "mm" + "\r\n\r\n" + "W2="
                + width + "mm" + "   " + "H2=" + height + "mm" + "\r\n\r\n" + "R=" + radius + "mm")
                .setTitle(getString(R.string.tip)).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                // ClickSleep keeps a second GETVER from being sent within 5000 ms. A click during
                // that time only shows a tip.
                if (!mClickSleep.isRuning()) {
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

    private  void handleClickCutModel() {
        // While a force or test window is open, the cut is refused and only logged.
        if (isSetOk) {
            if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
              // The cut also needs a machine matched to the current user. Otherwise only a tip is
              // shown.
              if (ParmUtil.isNowMatchUser) {
                  try {
                      // Warns when 1 to 10 uses are left. A usable value that fails to parse skips
                      // the warning, but the confirmation still appears.
                      usableNum = Integer.parseInt(getParam.getUsable());
                      if (getParam.getUseVersionState() && usableNum < 11 && usableNum > 0) {
                          getComm.showText(getString(R.string.show_state78) + String.valueOf(usableNum) + getString(R.string.show_state46));
                      }
                  } catch (Exception e) {

                  }
                  showTipDialog();
              } else {
                  getComm.showText(getString(R.string.tip_no_match_machine));
              }
            } else {
                if (getParam.getBleState()) {
                    getComm.showText(getString(R.string.tip_ble_disconnect));
                } else {
                    getComm.showText(getString(R.string.tip_wifi_disconnect));
                }
                // With no link, a dialog to connect the device is offered after the tip.
                getComm.showConnDeviceDialog(getParam.getBleState());
            }
        } else {
            Log.e("Force set","setting...");
        }
    }

    /**
     * Shows a loading dialog and asks the server for the outline. The only argument that changes
     * between the two calls is "1" or "2", chosen by getUseVersionState.
     */
    private void requestPltData() {
        proDialog = LoadingDialog.getLoadingDialog(this, getString(R.string.show_state35)+ "..." , false);
        proDialog.show();
        if (getParam.getUseVersionState()) {
            getNewOrder.getPltData(mHandler,getParam.getUser(), getParam.getToken(),"1", "其它", "DIY", "150-80-A");
        } else {
            getNewOrder.getPltData(mHandler,getParam.getUser(), getParam.getToken(),"2", "其它", "DIY", "150-80-A");
        }
    }

    private ClickSleep mClickSleep  = new ClickSleep();

    /**
     * Saves the three statistics lists to their own files, one entry per CRLF-terminated line.
     * Each file is rewritten whole, or deleted when its list is empty.
     */
    private void saveValueState() {
        if (getParam.getCutProduct() != null && getParam.getCutProduct().size() > 0) {
            try {
                File file = new File(appPathstr, "statistics");
                FileOutputStream outputStream = new FileOutputStream(file);
                OutputStreamWriter outWriter = new OutputStreamWriter(outputStream, "UTF-8");
                for (int i = 0; i < getParam.getCutProduct().size(); i++) {
                    outWriter.write(getParam.getCutProduct().get(i));
                    outWriter.write("\r\n");
                }
                outWriter.flush();
                outWriter.close();
                outputStream.close();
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
                File file2 = new File(appPathstr, "history");
                FileOutputStream outputStream2 = new FileOutputStream(file2);
                OutputStreamWriter outWriter2 = new OutputStreamWriter(outputStream2, "UTF-8");
                for (int i = 0; i < getParam.getCutHistoryRecode().size(); i++) {
                    outWriter2.write(getParam.getCutHistoryRecode().get(i));
                    outWriter2.write("\r\n");
                }
                outWriter2.flush();
                outWriter2.close();
                outputStream2.close();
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
                File file3 = new File(appPathstr, "cut_time");
                FileOutputStream outputStream3 = new FileOutputStream(file3);
                OutputStreamWriter outWriter3 = new OutputStreamWriter(outputStream3, "UTF-8");
                for (int i = 0; i < getParam.getCutTime().size(); i++) {
                    outWriter3.write(getParam.getCutTime().get(i));
                    outWriter3.write("\r\n");
                }
                outWriter3.flush();
                outWriter3.close();
                outputStream3.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            getParam.deleteFile(appPathstr,"cut_time");
        }
    }

    /**
     * Parses the outline into points, finds their bounds, moves the minimum corner to the origin
     * and mirrors the data, then either centres it or applies the fixed offset before writing
     * "file1".
     */
    private void handlePLT(String temp_str) {
        pltData = "";
        getPlt.ReadFiletoPoint(temp_str);
        getPlt.GetPointMinMax();
        getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);
        getPlt.DataMirror(0, 1);
        long x = PLTFileHandle.MaxXLenght;
        long y = PLTFileHandle.MaxYLenght;
        // Centring happens only when the setting is on and the piece is under 173 mm high and 120
        // mm wide. For example, H2 = 100 and W2 = 50 is centred, while H2 = 180 gets Offset3mm.
        if (getParam.getCentertShowState() && Double.parseDouble(height) < 173 && Double.parseDouble(width) < 120) {
            getPlt.OffsetCenter(x, y, ParmUtil.sizePosition,1);
        } else {
            getPlt.Offset3mm();
        }
        pltData = getPlt.OutputNowPLTData(false);
        String strFile = appPathstr + "/" + "file1";
        File file = new File(strFile);
        // Any old file is removed first so the new data replaces it.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(pltData.getBytes());
            fos.close();
            Message msg = new Message();
            msg.what = 10;
            // Message 10 is sent only after a successful write. MyHandler then streams "file1" to
            // the machine.
            mHandler.sendMessage(msg);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The requested value is ignored and portrait is always used.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Handles the server reply to requestPltData. Code 100 carries a data string in which two
     * exact replies mean errors. Any other code-100 data counts as success: it updates the
     * statistics, decreases the usable count and generates and sends the PLT file.
     */
    private void handleGetPltDataBackData(String backData) {
        if (backData != null) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(backData);
                int statecode = jsonObject.getInteger("code");
                switch (statecode) {
                    case 100:
                        String strData = jsonObject.getString("data");
                        if (strData.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")) {
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.cancel();
                            }
                            getComm.showText(getString(R.string.error_model_unexit));
                        } else if (strData.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")) {
                            if (proDialog != null && proDialog.isShowing()) {
                                proDialog.cancel();
                            }
                            getComm.showText(getString(R.string.error_insufficient_downloads));
                        } else {
                            ListTemp.clear();
                            // The history list is rebuilt in place from removeListLast's result,
                            // so other holders of the same list object see the change.
                            ListTemp = getComm.removeListLast(getParam.getCutHistoryRecode());
                            getParam.getCutHistoryRecode().clear();
                            getParam.getCutHistoryRecode().addAll(ListTemp);
                            Calendar now = Calendar.getInstance();
                            // Calendar months start at 0, so 1 is added to give the calendar
                            // month. Day and month are not zero-padded.
                            String str_data = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
                            getParam.getCutTime().add(str_data);
                            // Each successful download is counted under the same fixed product
                            // label, which matches the model name sent in requestPltData.
                            getParam.getCutProduct().add("150-80-A" + "<" + "DIY" + ">");
                            saveValueState();
                            if (getParam.getUseVersionState()) {
                                usableNum = usableNum - 1;
                                getParam.setUsable(String.valueOf(usableNum));
                            }
                            proDialog.dismiss();
                            // Uses the outline stored by cutHandler at the time of the click.
                            handlePLT(getPltData);
                        }
                        break;
                    // Code 107 means the login has expired. Like any other code, it closes the
                    // loading dialog.
                    case 107:
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.cancel();
                        }
                        getComm.showText(getString(R.string.login_info_expired));
                        break;
                    default:
                        if (proDialog != null && proDialog.isShowing()) {
                            proDialog.cancel();
                        }
                        break;
                }
            } catch (Exception e) {
                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.cancel();
                }
            }
        }
    }

    /**
     * Streams the file at pltPath in 128-byte chunks with a 50 ms pause between writes, showing
     * progress in a dialog. Bluetooth or Wi-Fi is chosen by getBleState and checked again for each
     * chunk.
     */
    public void sendFileToMachine(String pltPath, Activity mThis) {
        View dialogView = mThis.getLayoutInflater().inflate(R.layout.send_file_dialog, null);
        RoundProgressBar mRoundProgressBar = dialogView.findViewById(R.id.roundProgressBar2);
        MyDialog mMyDialog = new MyDialog(mThis, 0, 0, dialogView, R.style.MyDialogOne);
        mMyDialog.setCancelable(true);
        mMyDialog.show();
        sendFileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                    InputStream bais = null;
                    try {
                        bais = new FileInputStream(pltPath);
                        // The total for the progress bar is taken from available(), which for a
                        // local file gives its length.
                        int sumCount = bais.available();
                        byte[] readBuffer = new byte[128];
                        mRoundProgressBar.setMax(sumCount);
                        int sendCount = 0;
                        while (true) {
                            int readCount = bais.read(readBuffer);
                            // Added before the end check, but the loop breaks before progress is
                            // updated. For a 300-byte file the progress goes 128, 256, 300, and
                            // then read returns −1.
                            sendCount += readCount;
                            if (readCount <= 0) {
                                break;
                            }
                            if (getParam.getBleState()) {
                                if (ParmUtil.bleOs != null) {
                                    ParmUtil.bleOs.write(readBuffer, 0, readCount);
                                    ParmUtil.bleOs.flush();
                                }
                            } else {
                                if (ParmUtil.wifiOs != null) {
                                    ParmUtil.wifiOs.write(readBuffer, 0, readCount);
                                    ParmUtil.wifiOs.flush();
                                }
                            }
                            mRoundProgressBar.setProgress(sendCount);
                            Thread.sleep(50);
                        }
                        bais.close();
                        // The field is cleared only after a complete send, which lets onDestroy
                        // skip this thread.
                        mMyDialog.cancel();
                        if (sendFileThread != null) {
                            sendFileThread.interrupt();
                            sendFileThread = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        mMyDialog.cancel();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the stream again on every exit path, including an interrupted
                        // sleep.
                        if (bais != null) {
                            try {
                                bais.close();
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
     * True while the screen is between onResume and onStop. MyHandler checks it to decide which
     * messages to handle.
     */
    private boolean isInpage = true;


    /**
     * Checks each machine reply against several patterns. The checks are independent, so one reply
     * can match more than one branch.
     */
    private void handleMachineData(String backData) {
        // "BREAK;" becomes message 3, which marks Wi-Fi as disconnected.
        if (backData.equals("BREAK;")) {
            Message msg = new Message();
            msg.what = 3;
            mHandler.sendMessage(msg);
        }
        if(backData.indexOf("VER:") != -1) {
            // Clearing the success flag before the download lets the OK branch tell the first OK
            // apart from the one that ends the cut.
            getParam.setIsCutSuccess(false);
            requestPltData();
        }
        // Speed is the text between the first V and the first ';', and force runs from after the
        // first F up to the last character. For example, "V20;F150;" gives speed "20" and force
        // "150".
        if(backData.indexOf("V") != -1 && backData.indexOf("F") != -1 && backData.indexOf(";") != -1) {
            String speed     = backData.substring(backData.indexOf("V")+1,backData.indexOf(";"));
            String force     = backData.substring(backData.indexOf("F")+1, backData.length()-1);
            ParmUtil.nowForce= force;
            ParmUtil.nowSpeed= speed;
            ed_force.setText(force);
            ed_force.setSelection(ed_force.length());
        }
        // Any reply containing FAIL sets the flag, so the next OK is treated as a finished cut.
        if (backData.equals("FAIL;") || backData.indexOf("FAIL") != -1) {
            getParam.setIsCutSuccess(true);
            getComm.showText(getString(R.string.show_state50));
        }
        // After "VER:", the first OK only sets the flag and shows a status tip. The next OK means
        // the cut is done and offers to save the parameters.
        if (backData.equals("OK;") || backData.indexOf("OK") != -1) {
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
     * Asks whether to save the finished cut's parameters. Yes opens the naming dialog.
     */
    private void saveInputDataDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.save_cut_data_tip)).setTitle(getString(R.string.tip))
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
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








    /**
     * Saves the seven cached values under a user-given name as a type-5 JSON record, the type that
     * the record dialog lists and clearRecord removes. The whole "custom_name" file is then
     * rewritten.
     */
    private void showInputDataDialog() {
        customDialog = new CustomEditTextPassDialog(this);
        EditText editText = (EditText) customDialog.getEditText();
        customDialog.setOnSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                }
                String strName = editText.getText().toString().trim();
                // An empty name saves nothing and shows the empty-input tip.
                if (!strName.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", 5);
                        jsonObject.put("name", strName);
                        // Values are stored as numbers parsed from the cached strings. If any
                        // value fails to parse, the record is not added at all.
                        jsonObject.put("height", Double.parseDouble(height));
                        jsonObject.put("width", Double.parseDouble(width));
                        jsonObject.put("radius", Double.parseDouble(radius));
                        jsonObject.put("notch_height",Double.parseDouble(notch_height));
                        jsonObject.put("notch_width",Double.parseDouble(notch_width));
                        jsonObject.put("btm_radius",Double.parseDouble(btm_radius));
                        jsonObject.put("top_radius",Double.parseDouble(top_radius));
                        String strTemp = jsonObject.toJSONString();
                        // Appended to the shared list that getNameList and getTypeList read, so
                        // the record appears the next time the record dialog opens.
                        getParam.getCustomNameInfo().add(strTemp);
                        if (getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0) {
                            try {
                                File file = new File(appPathstr, "custom_name");
                                FileOutputStream outputStream = new FileOutputStream(file);
                                OutputStreamWriter outWriter = new OutputStreamWriter(outputStream, "UTF-8");
                                for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
                                    outWriter.write(getParam.getCustomNameInfo().get(i));
                                    outWriter.write("\r\n");
                                }
                                outWriter.flush();
                                outWriter.close();
                                outputStream.close();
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
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                }
            }
        });
        customDialog.setTitle(getString(R.string.input_name_tip));
        customDialog.show();
    }


    /**
     * Holding the activity through a weak reference lets it be collected while messages are still
     * queued. Messages are dropped once the activity is gone, or once it has stopped (isInpage
     * false) unless they end the force delay or belong to a cut (10 and the server replies).
     */
    private static class MyHandler extends Handler {
        /**
         * Weak link to the screen. It may be cleared, in which case every message is dropped.
         */
        private WeakReference<BangsActivity> mWeakReference;
        public MyHandler(BangsActivity mThis) {
            super();
            mWeakReference = new WeakReference<>(mThis);
        }

        String backData;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            BangsActivity mThis = mWeakReference.get();
            // Replies that arrive after onStop are ignored, including download results, but the end
            // of the force delay, the cut file request and its server reply are still handled.
            if (mThis != null && (mThis.isInpage || msg.what == 9 || (!mThis.isDestroyed()
                    && ParmUtil.isCutMessage(msg.what)))) {
                // Message codes: 10 sends the PLT file, 3 and 0 mark Wi-Fi and Bluetooth as down,
                // 1 marks Bluetooth as up, 6 carries a machine reply, 1009 a server reply, 9 ends
                // the delay window and 1020 reports a timeout.
                switch (msg.what) {
                    case 10:
                        mThis.sendFileToMachine(mThis.appPathstr + "/" + "file1", mThis);
                        break;
                    case 3:
                        ParmUtil.isConnectWifi   = false;
                        mThis.getComm.showText(mThis.getString(R.string.tip_wifi_close));
                        break;
                    case 6:
                        // Codes 6 and 1009 carry their text in obj. A null obj is ignored.
                        backData = (String) msg.obj;
                        if (backData != null) {
                            mThis.handleMachineData(backData);
                        }
                        break;
                    case 1009:
                        backData = (String) msg.obj;
                        if (backData != null) {
                            mThis.handleGetPltDataBackData(backData);
                        }
                        break;
                    case 9:
                        // The thread has already finished sleeping by the time it posts 9, so the
                        // interrupt only drops the reference.
                        if (mThis.setDelayTimeThread != null)
                        {
                            mThis.setDelayTimeThread.interrupt();
                            mThis.setDelayTimeThread = null;
                        }
                        if (mThis.proDialog != null && mThis.proDialog.isShowing()) {
                            mThis.proDialog.cancel();
                        }
                        // Reopens the gate for force changes, tests and cuts, and allows a new
                        // delay thread.
                        mThis.isSetOk = true;
                        mThis.isRunning = false;
                        break;
                    case 0:
                        ParmUtil.isConnectBle   = false;
                        mThis.getComm.showText(mThis.getString(R.string.tip_ble_close));
                        break;
                    case 1:
                        ParmUtil.isConnectBle   = true;
                        mThis.getComm.showText(mThis.getString(R.string.tip_ble_connected));
                        break;
                    case 1020:
                        // On timeout the loading dialog closes and a tip is shown. No retry is
                        // made.
                        if (mThis.proDialog != null && mThis.proDialog.isShowing()) {
                            mThis.proDialog.cancel();
                        }
                        mThis.getComm.showText(mThis.getString(R.string.response_timeout));
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Converts Bluetooth link broadcasts into handler messages so the flag update and tip happen
     * in MyHandler.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Message msg = new Message();
                msg.what    = 0;
                mHandler.sendMessage(msg);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
                Message msg = new Message();
                msg.what    = 1;
                mHandler.sendMessage(msg);
            }
        }
    };


    // 监听退出事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and marks the key as handled. Other keys use the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A missing manager or status −1 sends the app back to the splash screen. Status 1 initialises
     * the language. Any other status does nothing.
     */
    private void validateAppStatus() {
        if(AppStatusManager.getInstance() != null) {
            int appStatus = AppStatusManager.getInstance().getAppStatus();
            if(appStatus == -1) {
                protectApp();
            } else if(appStatus == 1) {
                getParam.initLanguageState(this);
            }
        } else {
            protectApp();
        }
    }

    /**
     * Closes every registered activity, starts SplashActivity, then finishes this one.
     */
    private void protectApp() {
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(this,SplashActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Interrupts both worker threads, closes the loading dialog, unregisters the Bluetooth
        // receiver and drops queued messages, so no message reaches this activity after
        // destruction.
        super.onDestroy();
        if (setDelayTimeThread != null)
        {
            setDelayTimeThread.interrupt();
            setDelayTimeThread = null;
        }
        if (sendFileThread != null)
        {
            sendFileThread.interrupt();
            sendFileThread = null;
        }
        isInpage = false;
        AppManager.getAppManager().finishActivity(this);
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
            proDialog = null;
        }
        if (stateChangeReceiver != null) {
            unregisterReceiver(stateChangeReceiver);
        }
        if (mHandler != null) {
            // A null token removes every pending message and callback on this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Returning false tells AutoSize to scale this screen by height instead of width.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    /**
     * Design size in dp that AutoSize maps onto the screen height for this activity.
     */
    @Override
    public float getSizeInDp() {
        return 750F;
    }

}
