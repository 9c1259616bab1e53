/*
 * Lets the user cut a circle of a typed radius on the linked cutter. A cut is a chain of
 * asynchronous steps through MyHandler: Cut builds the outline, the connection and confirm checks
 * send GETVER;, the VER: reply triggers the server request, a granted reply writes the transformed
 * outline to file1 and posts SEND_FILE_DATA, and a background thread streams that file. The force
 * controls and the test share the isSetOk lock and a wait dialog, and saved radii are kept as JSON
 * lines in custom_name.
 */
package com.ixderex.vivancut1;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.ixderex.util.ArcConfig;
import com.ixderex.util.ClickSleep;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.PLTFileHandle;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.view.CommonDialog;
import com.ixderex.view.CustomEditTextPassDialog;
import com.ixderex.view.LoadingDialog;
import com.ixderex.view.MyDialog;
import com.ixderex.view.RoundProgressBar;

import java.io.File;
import java.io.FileInputStream;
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
 * Custom circle: the user enters the radius R in mm, ArcConfig makes the outline and the cut
 * follows the other shape screens (RectangleActivity): force, test, the server's authorisation of
 * the fixed DIY product, sending the local PLT, and the saved sizes (record type 1).
 */
@SuppressLint("HandlerLeak")
public class CircleActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    /**
     * Marks this screen's entries in the shared custom_name list, which can also hold entries of
     * other types that clearRecord keeps.
     */
    private static final int RECORD_TYPE = 1;
    private EditText ed_radius, ed_force;
    private TextView tv_show_radius;
    private ParmUtil getParam = new ParmUtil();
    private CommonTool getComm;
    private PLTFileHandle getPlt = new PLTFileHandle();
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private ClickSleep mClickSleep = new ClickSleep();
    /**
     * False while a force change or test waits for its delay; Cut, Test and the force steps send
     * nothing until SLEEP_OVER sets it back.
     */
    private boolean isSetOk = true;
    /**
     * True while the wait dialog of sendForceDelay is up, so repeated presses do not stack a
     * second dialog or delay.
     */
    private boolean isRunning = false;
    /**
     * Cleared in onStop and onDestroy; MyHandler then lets only a few message kinds through.
     */
    private boolean isInpage = true;
    private Dialog proDialog;
    private AlertDialog tempDialog;
    private CustomEditTextPassDialog customDialog;
    private MyHandler mHandler;
    private Thread sendFileThread;
    private String appPathstr;
    /**
     * Uses left, parsed in handleClickCutModel and lowered after a granted cut, but only when
     * getUseVersionState is true.
     */
    private int usableNum = 0;
    // The radius (mm) and the PLT of the cut in progress, fixed when Cut is pressed.
    private double radius;
    private String getPltData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppManager.getAppManager().addActivity(this);
        validateAppStatus();
        setContentView(R.layout.activity_circle);
        // Directory that holds file1 and the list files written by saveList.
        appPathstr = getFilesDir().toString();
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);
        getComm.hideInput();
        initView();
        IntentFilter stateChangeFilter = new IntentFilter();
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // Bluetooth link changes reach the handler as BLE_CONNECTED or BLE_CLOSE; the receiver is
        // unregistered in onDestroy.
        registerReceiver(stateChangeReceiver, stateChangeFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new handler per resume, given to the receiver thread; GETVF; asks for speed and force.
        mHandler = new MyHandler(this);
        isInpage = true;
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            // Only while linked: points the shared receiver thread at this resume's new handler.
            ReceiverDevicesThread.getInstance().setHandler(mHandler);
            getComm.sendCmd("GETVF;");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isInpage is not cleared in onPause, so a partly covered screen still handles every
        // message.
        isInpage = false;
    }

    private void initView() {
        ed_force = findViewById(R.id.ed_force);
        ed_radius = findViewById(R.id.ed_radius);
        tv_show_radius = findViewById(R.id.tv_show_radius);
        findViewById(R.id.layout_back).setOnClickListener(this);
        findViewById(R.id.layout_record).setOnClickListener(this);
        findViewById(R.id.bt_test).setOnClickListener(this);
        findViewById(R.id.bt_force_add).setOnClickListener(this);
        findViewById(R.id.bt_force_less).setOnClickListener(this);
        findViewById(R.id.bt_cut).setOnClickListener(this);
        ed_force.setOnClickListener(this);
        // TYPE_NULL keeps the keyboard away from this field; a tap opens showInputForceDialog
        // instead.
        ed_force.setInputType(InputType.TYPE_NULL);
        ((ImageView) findViewById(R.id.imageView1)).setImageResource(R.mipmap.custom_circle3);
        ed_radius.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Echoes the text as typed, even when it is not a valid number.
                tv_show_radius.setText("R = " + s.toString().trim() + " mm");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // Posting to the handler runs the flag change and toast there, subject to
                // MyHandler's filter after onStop.
                mHandler.sendEmptyMessage(ParmUtil.BLE_CLOSE);
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                mHandler.sendEmptyMessage(ParmUtil.BLE_CONNECTED);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_record:
                showRecordDialog();
                break;
            case R.id.bt_cut:
                String str = ed_radius.getText().toString().trim();
                if (str.length() == 0) {
                    getComm.showText(getString(R.string.tip_input_empty));
                    break;
                }
                // A circle only needs a positive radius; a larger one is cut with the 3 mm
                // offset instead of centred, as the other shapes (handlePLT).
                try {
                    // For example, "25" gives 25.0 mm; the 50 mm diameter is then under 120, so
                    // handlePLT can centre the cut.
                    radius = Double.parseDouble(str);
                } catch (NumberFormatException e) {
                    // Unparseable text becomes 0, so it gets the same message as a zero or
                    // negative radius.
                    radius = 0;
                }
                if (radius > 0) {
                    // The outline and radius are fixed here; later edits to the field do not
                    // change the cut being requested.
                    getPltData = new ArcConfig(radius).arclist();
                    handleClickCutModel();
                } else {
                    getComm.showText(getString(R.string.custom_tip2));
                }
                break;
            case R.id.bt_test:
                // Sends THCT; only when linked and not locked, then locks the controls with the
                // test variant of the delay.
                if ((ParmUtil.isConnectWifi || ParmUtil.isConnectBle) && isSetOk) {
                    getComm.sendCmd("THCT;");
                    isSetOk = false;
                    sendForceDelay(true);
                }
                break;
            case R.id.bt_force_add:
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    changeForce(true);
                }
                break;
            case R.id.bt_force_less:
                if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
                    changeForce(false);
                }
                break;
            case R.id.ed_force:
                showInputForceDialog();
                break;
        }
    }

    /** The saved circles (type 1 in custom_name); picking one fills the radius. */
    private void showRecordDialog() {
        // records and names are filled together and stay index-aligned, so the picked item index
        // finds its JSON entry.
        final List<String> records = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        for (String s : getParam.getCustomNameInfo()) {
            try {
                JSONObject obj = JSONObject.parseObject(s);
                // An entry that is not JSON, or has no type, throws here (a null Integer cannot be
                // unboxed) and is skipped by the catch.
                if (obj.getInteger("type") == RECORD_TYPE) {
                    records.add(s);
                    names.add(obj.getString("name"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (records.isEmpty()) {
            getComm.showText(getString(R.string.no_record));
            return;
        }
        AlertDialog alertDialog1 = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.cut_record))
                .setNegativeButton(getString(R.string.clear_record), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearRecord();
                    }
                })
                .setPositiveButton(getString(R.string.cancel), null)
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getString turns the stored number into text, e.g. 25.0 for a saved
                        // radius of 25.
                        ed_radius.setText(JSONObject.parseObject(records.get(which)).getString("radius"));
                        ed_radius.requestFocus();
                        // Puts the cursor at the end so further digits are appended.
                        ed_radius.setSelection(ed_radius.getText().length());
                    }
                })
                .show();
        // Styled as in the other shape screens.
        WindowManager.LayoutParams p = alertDialog1.getWindow().getAttributes();
        // A fixed height in pixels, applied after show() once the dialog window exists.
        p.height = 1400;
        alertDialog1.getWindow().setAttributes(p);
        // AlertDialog creates its buttons during show(), so styling has to come after it.
        styleRecordButton(alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE));
        styleRecordButton(alertDialog1.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    private void styleRecordButton(Button button) {
        button.setTextSize(14);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        // The same weight on both buttons makes them share the button bar equally.
        params.weight = 10;
        params.setMargins(20, 20, 15, 0);
        button.setBackground(getDrawable(R.drawable.btn2_style));
        button.setTextColor(getResources().getColor(R.color.color_white));
        button.setLayoutParams(params);
    }

    /** Drops the type-1 records and rewrites custom_name (or deletes it when empty). */
    private void clearRecord() {
        List<String> info = getParam.getCustomNameInfo();
        for (int i = 0; i < info.size(); i++) {
            try {
                // Entries that do not parse or have no type throw, are caught, and stay in the
                // list.
                if (JSONObject.parseObject(info.get(i)).getInteger("type") == RECORD_TYPE) {
                    info.remove(i);
                    // Stepping back re-checks the index the next entry has moved into; two
                    // adjacent type-1 entries at 3 and 4 are both removed.
                    i--;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Entries of other types are written back; if none remain, saveList deletes the file.
        saveList("custom_name", info);
    }

    private void showInputForceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.input_force_dialog, null);
        builder.setView(view);
        final EditText ed_in_force = view.findViewById(R.id.ed_in_force);
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tempDialog is assigned before show(), so it is set by the time either button can
                // be pressed.
                tempDialog.dismiss();
            }
        });
        view.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tempDialog.dismiss();
                getComm.hideInput();
                String pp = ed_in_force.getText().toString().trim();
                // Empty input leaves the force field and the cutter unchanged.
                if (pp.length() > 0) {
                    ed_force.setText(pp);
                    sendEditTextForce(pp);
                }
            }
        });
        tempDialog = builder.create();
        // Zero spacing lets the custom layout fill the dialog.
        tempDialog.setView(view, 0, 0, 0, 0);
        ed_in_force.setFocusable(true);
        ed_in_force.setFocusableInTouchMode(true);
        ed_in_force.requestFocus();
        // The keyboard is shown once the dialog window can take focus.
        final Timer timer = new Timer();
        // Runs once after 200 ms on the Timer's own thread; cancel then ends that thread.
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

    /** Stores the typed force as the preset of the current type model (1 and 4: A, 2: B, 3: C) and sends it. */
    private void sendEditTextForce(String p) {
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
            // When locked, nothing is stored or sent, but the delay below is still requested; it
            // adds nothing while its dialog is up.
            if (isSetOk) {
                String force = null;
                if (getParam.getTypeModel() == 1 || getParam.getTypeModel() == 4) {
                    getParam.setForceA(p);
                    force = getParam.getForceA();
                    getParam.setSharedPreferences(this, "a_force", force);
                } else if (getParam.getTypeModel() == 2) {
                    getParam.setForceB(p);
                    force = getParam.getForceB();
                    getParam.setSharedPreferences(this, "b_force", force);
                } else if (getParam.getTypeModel() == 3) {
                    getParam.setForceC(p);
                    force = getParam.getForceC();
                    getParam.setSharedPreferences(this, "c_force", force);
                }
                // A type model outside 1 to 4 leaves force null, so nothing is stored or sent.
                if (force != null) {
                    ed_force.setText(force);
                    ed_force.setSelection(ed_force.length());
                    // nowForce is static, so changeForce and other screens step on from this
                    // value.
                    ParmUtil.nowForce = force;
                    // The command has the form THCF<force>;, e.g. THCF150;.
                    getComm.sendCmd("THCF" + force + ";");
                }
            }
            sendForceDelay(false);
        } else {
            // Without a link the field shows 0 and the stored presets are left as they are.
            ed_force.setText("0");
            ed_force.setSelection(ed_force.length());
            showDisconnected();
        }
    }

    /** Steps the force by 10 within 10..1000. */
    private void changeForce(boolean isBigger) {
        if (isSetOk) {
            // The bound is checked before the step: 150 up gives 160, 10 down stays 10, and 995 up
            // gives 1005.
            int force = Integer.parseInt(ParmUtil.nowForce);
            if (isBigger && force < 1000) {
                force += 10;
            } else if (!isBigger && force > 10) {
                force -= 10;
            }
            ParmUtil.nowForce = String.valueOf(force);
            ed_force.setText(ParmUtil.nowForce);
            ed_force.setSelection(ed_force.length());
            getComm.sendCmd("THCF" + ParmUtil.nowForce + ";");
        }
        // Relocks after every press; a new delay and dialog start only when none is running.
        sendForceDelay(false);
    }

    /** Locks the controls behind a wait dialog until the delay sends SLEEP_OVER. */
    private void sendForceDelay(boolean isTest) {
        if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
            isSetOk = false;
            if (!isRunning) {
                proDialog = LoadingDialog.getLoadingDialog(this, "......", false);
                proDialog.show();
                getComm.onDelay(mHandler, isTest);
                // Set after the delay starts; SLEEP_OVER clears it together with isSetOk.
                isRunning = true;
            }
        }
    }

    private void showDisconnected() {
        if (getParam.getBleState()) {
            getComm.showText(getString(R.string.tip_ble_disconnect));
        } else {
            getComm.showText(getString(R.string.tip_wifi_disconnect));
        }
    }

    /** Link, matched machine, low-balance warning (1 to 10 uses left), then the confirm dialog. */
    private void handleClickCutModel() {
        // While a force delay is running, Cut does nothing and shows no message.
        if (!isSetOk) {
            return;
        }
        if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
            if (ParmUtil.isNowMatchUser) {
                try {
                    // A non-numeric count is swallowed by the empty catch, which skips the warning
                    // and leaves usableNum as it was.
                    usableNum = Integer.parseInt(getParam.getUsable());
                    // For example, 3 uses left shows the warning, while 0 or 25 does not; the
                    // confirm dialog follows either way.
                    if (getParam.getUseVersionState() && usableNum < 11 && usableNum > 0) {
                        getComm.showText(getString(R.string.show_state78) + usableNum + getString(R.string.show_state46));
                    }
                } catch (Exception e) {
                }
                showTipDialog();
            } else {
                getComm.showText(getString(R.string.tip_no_match_machine));
            }
        } else {
            showDisconnected();
            // Offers the connect dialog for the link type chosen in the settings.
            getComm.showConnDeviceDialog(getParam.getBleState());
        }
    }

    /** On confirm sends GETVER; at most once per 5 s; the VER: reply starts the server request. */
    private void showTipDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.custom_tip4) + "\r\n\r\nR=" + ed_radius.getText().toString().trim() + "mm").setTitle(getString(R.string.tip));
        dialog.setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                // A confirm within 5000 ms of the last GETVER; is refused with a message.
                if (!mClickSleep.isRuning()) {
                    // The cutter's reply reaches handleMachineData, whose VER: case calls
                    // requestPltData.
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
        });
        dialog.show();
    }

    /** Asks the server to authorise and charge the cut of the fixed DIY product; reply is 1009. */
    private void requestPltData() {
        // Stays up until handleGetPltDataBackData or a network error message closes it.
        proDialog = LoadingDialog.getLoadingDialog(this, getString(R.string.show_state35) + "...", false);
        proDialog.show();
        // The third argument is "1" when getUseVersionState is true, else "2". The last three are
        // constants, so every circle is requested as the same product whatever its radius.
        getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), getParam.getUseVersionState() ? "1" : "2",
                "其它", "DIY", "150-80-A");
    }

    private void dismissProDialog() {
        // Called from error paths too, so it checks that a dialog exists and is showing.
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
    }

    /**
     * Code 100 with one of the two refusal replies shows it; any other code-100 reply grants the
     * cut: history, date and product are recorded, the count goes down and the local circle is
     * cut. 107: login expired.
     */
    private void handleGetPltDataBackData(String ob) {
        try {
            JSONObject listObj = JSONObject.parseObject(ob);
            int backCode = listObj.getInteger("code");
            if (backCode == 100) {
                String str = listObj.getString("data");
                // The data field is compared as exact text with the two refusal replies; any other
                // text counts as a grant.
                if (str.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")) {
                    dismissProDialog();
                    getComm.showText(getString(R.string.error_model_unexit));
                } else if (str.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")) {
                    dismissProDialog();
                    getComm.showText(getString(R.string.error_insufficient_downloads));
                } else {
                    // The trimmed list from removeListLast is written back into the history list
                    // through clear and addAll.
                    List<String> history = getComm.removeListLast(getParam.getCutHistoryRecode());
                    getParam.getCutHistoryRecode().clear();
                    getParam.getCutHistoryRecode().addAll(history);
                    Calendar cal = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, hence the +1; the parts are not zero-padded.
                    getParam.getCutTime().add(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH));
                    // The product is recorded as the same fixed model as in the request, with a
                    // DIY tag.
                    getParam.getCutProduct().add("150-80-A<DIY>");
                    // Statistics, history and cut dates are saved as three separate files.
                    saveList("statistics", getParam.getCutProduct());
                    saveList("history", getParam.getCutHistoryRecode());
                    saveList("cut_time", getParam.getCutTime());
                    if (getParam.getUseVersionState()) {
                        // Counts down from the value parsed in handleClickCutModel and stores it
                        // as text.
                        usableNum--;
                        getParam.setUsable(String.valueOf(usableNum));
                    }
                    dismissProDialog();
                    // Cuts the outline fixed when Cut was pressed, not whatever the radius field
                    // holds now.
                    handlePLT(getPltData);
                }
            } else if (backCode == 107) {
                dismissProDialog();
                getComm.showText(getString(R.string.login_info_expired));
            } else {
                // Any other code, or a reply that cannot be parsed or has no code (caught below),
                // only closes the wait dialog.
                dismissProDialog();
            }
        } catch (Exception e) {
            dismissProDialog();
        }
    }

    /** Writes the list to files/name, one entry per CRLF line; an empty list deletes the file. */
    private void saveList(String name, List<String> list) {
        // Null or empty deletes files/name, so an emptied list leaves no file behind.
        if (list == null || list.isEmpty()) {
            getParam.deleteFile(appPathstr, name);
            return;
        }
        try {
            // Each call rewrites the whole file; UTF-8 keeps names in any script.
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(appPathstr, name)), "UTF-8");
            for (String s : list) {
                writer.write(s);
                writer.write("\r\n");
            }
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ArcConfig's PLT is already in plotter units (40 per mm); it is moved to the origin, mirrored
     * in X (the net mirror of RectangleActivity.handlePLT), centred when the diameter is under
     * 120 mm (else the 3 mm offset), written to file1 and sent by SEND_FILE_DATA.
     */
    private void handlePLT(String plt) {
        // Each PLTFileHandle step uses static results of the one before, such as iMinX from
        // GetPointMinMax, so the order read, min/max, origin, mirror, then centre or offset
        // matters.
        getPlt.ReadFiletoPoint(plt);
        getPlt.GetPointMinMax();
        getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);
        getPlt.DataMirror(1, 0);
        // For example, radius 25 gives a 50 mm circle that is centred when the centre setting is
        // on, while radius 60 gives 120 mm and takes the 3 mm offset.
        if (getParam.getCentertShowState() && radius * 2 < 120) {
            getPlt.OffsetCenter(PLTFileHandle.MaxXLenght, PLTFileHandle.MaxYLenght, ParmUtil.sizePosition, 1);
        } else {
            getPlt.Offset3mm();
        }
        File file = new File(appPathstr, "file1");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // getBytes uses the platform's default charset.
            fos.write(getPlt.OutputNowPLTData(false).getBytes());
            fos.close();
            // Sending goes through the handler, so the dialog in sendFileToMachine is built on the
            // thread that created mHandler in onResume.
            mHandler.sendEmptyMessage(ParmUtil.SEND_FILE_DATA);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Streams the file to the cutter in 128-byte chunks behind a progress ring. */
    @SuppressLint("InflateParams")
    private void sendFileToMachine(final String path) {
        View sendFileView = getLayoutInflater().inflate(R.layout.send_file_dialog, null);
        final RoundProgressBar mRoundProgressBar = sendFileView.findViewById(R.id.roundProgressBar2);
        final MyDialog mMyDialog = new MyDialog(this, 0, 0, sendFileView, R.style.MyDialogOne);
        // Cancelling the dialog with Back only closes it; the thread goes on sending.
        mMyDialog.setCancelable(true);
        mMyDialog.show();
        sendFileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The link is checked once at the start; without one nothing is sent and the
                // dialog stays open.
                if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
                    InputStream is = null;
                    try {
                        is = new FileInputStream(path);
                        int count;
                        int sentSize = 0;
                        byte[] buffer = new byte[128];
                        // available() on a local file gives its remaining size, used as the ring's
                        // max; e.g. 6400 bytes are sent as 50 chunks of 128.
                        mRoundProgressBar.setMax(is.available());
                        // read returns -1 at the end of the file; the last chunk can be shorter,
                        // hence the count.
                        while ((count = is.read(buffer)) > 0) {
                            // The stream is chosen per chunk from the Bluetooth setting; a null
                            // stream skips the write, yet progress still advances.
                            if (getParam.getBleState()) {
                                if (ParmUtil.bleOs != null) {
                                    ParmUtil.bleOs.write(buffer, 0, count);
                                    ParmUtil.bleOs.flush();
                                }
                            } else if (ParmUtil.wifiOs != null) {
                                ParmUtil.wifiOs.write(buffer, 0, count);
                                ParmUtil.wifiOs.flush();
                            }
                            sentSize += count;
                            // Progress counts bytes, so the ring's percent is bytes sent over file
                            // size.
                            mRoundProgressBar.setProgress(sentSize);
                            // At 50 ms per chunk, the 50 chunks of a 6400-byte file take at least
                            // 2.5 s.
                            Thread.sleep(50);
                        }
                        is.close();
                        mMyDialog.cancel();
                        // Clearing the field leaves onDestroy nothing to interrupt.
                        sendFileThread = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        mMyDialog.cancel();
                    } catch (InterruptedException e) {
                        // An interrupt from onDestroy during the sleep ends the loop here.
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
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
     * Cutter replies: VER: starts the server request; V..;F..; is the force; FAIL shows the failure;
     * the first OK after VER: is the accepted cut, a later OK the finished cut, which offers to
     * save the radius.
     */
    private void handleMachineData(String str) {
        // The checks are separate ifs, so one reply string can match several of them.
        if (str.indexOf("VER:") != -1) {
            // false marks a cut as requested but not yet accepted by the cutter.
            getParam.setIsCutSuccess(false);
            requestPltData();
        }
        if (str.indexOf("V") != -1 && str.indexOf("F") != -1 && str.indexOf(";") != -1) {
            // For example, "V30;F150;" gives speed 30 (from after V up to the first ;) and force
            // 150 (from after F, dropping the last character).
            ParmUtil.nowSpeed = str.substring(str.indexOf("V") + 1, str.indexOf(";"));
            ParmUtil.nowForce = str.substring(str.indexOf("F") + 1, str.length() - 1);
            ed_force.setText(ParmUtil.nowForce);
            ed_force.setSelection(ed_force.length());
        }
        if (str.indexOf("FAIL") != -1) {
            // FAIL sets the flag to true, so a later OK is taken as a finished cut, not as
            // acceptance.
            getParam.setIsCutSuccess(true);
            getComm.showText(getString(R.string.show_state50));
        }
        if (str.indexOf("OK") != -1) {
            if (!getParam.getIsCutSuccess()) {
                getParam.setIsCutSuccess(true);
                getComm.showText(getString(R.string.show_state52));
            } else {
                getComm.showText(getString(R.string.cut_complete));
                saveInputDataDialog();
            }
        }
    }

    private void saveInputDataDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.save_cut_data_tip)).setTitle(getString(R.string.tip));
        dialog.setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                showInputDataDialog();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** Asks a name and saves {"type":1,"name":..,"radius":..} to custom_name. */
    private void showInputDataDialog() {
        customDialog = new CustomEditTextPassDialog(this);
        final EditText editText = (EditText) customDialog.getEditText();
        customDialog.setOnSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                String str = editText.getText().toString().trim();
                if (str.isEmpty()) {
                    getComm.showText(getString(R.string.tip_input_empty));
                    return;
                }
                JSONObject obj = new JSONObject();
                obj.put("type", RECORD_TYPE);
                obj.put("name", str);
                // Saves the radius fixed when Cut was pressed, not the field's current text.
                obj.put("radius", radius);
                // Appended even when the name already exists, so the record list can show
                // duplicate names.
                getParam.getCustomNameInfo().add(obj.toJSONString());
                saveList("custom_name", getParam.getCustomNameInfo());
            }
        });
        customDialog.setOnCanlceListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.setTitle(getString(R.string.input_name_tip));
        customDialog.show();
    }

    /** Holds the activity weakly; messages after onStop are dropped, except the end of the force delay and a cut's (file send, server replies). */
    private static class MyHandler extends Handler {
        private WeakReference<CircleActivity> mWeakReference;

        MyHandler(CircleActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected activity gives null, and the message is dropped.
            CircleActivity a = mWeakReference.get();
            // After onStop, SLEEP_OVER always gets through and releases the lock and the wait
            // dialog; other messages pass only if ParmUtil.isCutMessage accepts them and the
            // activity is not destroyed.
            if (a == null || (!a.isInpage && msg.what != ParmUtil.SLEEP_OVER && (a.isDestroyed()
                    || !ParmUtil.isCutMessage(msg.what)))) {
                return;
            }
            switch (msg.what) {
                case ParmUtil.SEND_FILE_DATA:
                    // The same path that handlePLT wrote.
                    a.sendFileToMachine(a.appPathstr + "/file1");
                    break;
                case ParmUtil.SLEEP_OVER:
                    a.dismissProDialog();
                    // Unlocks the controls and lets the next sendForceDelay show its dialog again.
                    a.isSetOk = true;
                    a.isRunning = false;
                    break;
                case ParmUtil.BLE_CONNECTED:
                    // Updates the shared static link flag that every check on this screen reads.
                    ParmUtil.isConnectBle = true;
                    a.getComm.showText(a.getString(R.string.tip_ble_connected));
                    break;
                case ParmUtil.BLE_CLOSE:
                    ParmUtil.isConnectBle = false;
                    a.getComm.showText(a.getString(R.string.tip_ble_close));
                    break;
                case ParmUtil.ERROR_NETWORK:
                    a.dismissProDialog();
                    a.getComm.showText(a.getString(R.string.error_networt));
                    break;
                case ParmUtil.ERROR_CONNECT_SERVER:
                    a.dismissProDialog();
                    a.getComm.showText(a.getString(R.string.error_connt_server));
                    break;
                case ParmUtil.SOCKET_TIME_OUT:
                    a.dismissProDialog();
                    a.getComm.showText(a.getString(R.string.response_timeout));
                    break;
                case ParmUtil.GET_PLT_DATA:
                    if (msg.obj != null) {
                        a.handleGetPltDataBackData((String) msg.obj);
                    }
                    break;
                case ParmUtil.REC_MACHINE_DATA:
                    if (msg.obj != null) {
                        a.handleMachineData((String) msg.obj);
                    }
                    break;
            }
        }
    }

    private void validateAppStatus() {
        // With no status manager or a status of -1, all activities are closed and the app restarts
        // at SplashActivity; status 1 reloads the language setting.
        if (AppStatusManager.getInstance() == null || AppStatusManager.getInstance().getAppStatus() == -1) {
            AppManager.getAppManager().finishAllActivity();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else if (AppStatusManager.getInstance().getAppStatus() == 1) {
            getParam.initLanguageState(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sendFileThread != null) {
            // An interrupt during the thread's sleep raises InterruptedException there and stops
            // the sending.
            sendFileThread.interrupt();
            sendFileThread = null;
        }
        isInpage = false;
        AppManager.getAppManager().finishActivity(this);
        dismissProDialog();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(stateChangeReceiver);
        if (mHandler != null) {
            // Drops any queued messages, such as a pending SEND_FILE_DATA.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public float getSizeInDp() {
        // For CustomAdapt: with isBaseOnWidth false, the layout is scaled as if the screen were
        // 750 dp high.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
