/*
 * Shows a cut-shape model as editable pen paths and saves the edited copy. On start it loads the
 * model from one of three places: a local edited copy whose path ends in "md.th", the original
 * local file, or the server. For the server, a key request is made first and then a data request.
 * The text is decrypted and parsed into groups of points, shifted to the origin, flipped on Y, and
 * handed to the drawing view and a one-row grid of thumbnails. Tapping a thumbnail toggles that
 * group's selection, and Save writes the drawing view's points back as encrypted plt text, records
 * the path in a "modified_info" list and returns to the calling screen. MyHandler carries every
 * result onto the main thread: 8 starts a local parse, 1031 shows a finished parse, and 1029 and
 * 1030 carry the server key and data.
 */
package com.ixderex.vivancut1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.adapter.HorizontalGridViewPltAdapter;
import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;
import com.ixderex.util.AES;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.Base64Utils;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.EasyAES;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.RedPltFileToPoint;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.CustomTinyDialog;
import com.ixderex.view.DrawPltView;
import com.ixderex.view.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Product 形状文件编辑界面
 */
public class PltEditActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the application context rather than the activity, so dialogs, adapters and inflaters
     * below are given PltEditActivity.this instead.
     */
    private Context mContext;
    /**
     * App-private files directory; the root both for the data/ tree built by getLocalFilePath and
     * for the "modified_info" list file.
     */
    private String appPathstr;
    /**
     * Created in initParm before initData runs, because initData may post message 8 or hand it to
     * server requests straight away.
     */
    private MyHandler mHandler;
    private LinearLayout layout_back, layout_save;
    private GridView plt_gridview;
    private HorizontalGridViewPltAdapter adapter;

    private DrawPltView drawView;//Draw plt data
    /**
     * Kept in fields so onDestroy can interrupt them; each worker sets its own field back to null
     * once its work is done.
     */
    private Thread handlerPltDataThread, saveDataLocalThread;
    /**
     * Issues the model key and model data requests; the handler treats message 1029 as the key
     * reply and 1030 as the data reply.
     */
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private ParmUtil getParam = new ParmUtil();
    private CommonTool getComm;
    private ServerReturnErrorUtil showError;

    /**
     * True from onResume until onStop; MyHandler reads it to decide which messages it still acts
     * on.
     */
    private boolean isInpage = true;

    /**
     * One loading dialog shared by the local load, the download and the save; whichever path shows
     * it is the one that dismisses it later.
     */
    private Dialog proDialog;
    private ArrayList<HashMap<String, String>> downloadList = new ArrayList<>();
    /**
     * Parser whose state (the parsed groups, their min values and their X and Y lengths) is read
     * by drawView.init and showPltGridView after each parse.
     */
    private RedPltFileToPoint redPltFileToPoint1 = new RedPltFileToPoint();
    /**
     * Shape groups currently on screen. Each parse replaces it with the parser's list, while
     * selection and zoom change its elements in place. handlerGetPlt writes it on a worker thread
     * and the main thread reads it only after message 1031.
     */
    private List<SpClassPoint> spClassPoints = new ArrayList<>();

    /**
     * Path of the file being edited. It ends in "md.th" only when an edited copy was found;
     * onClick adds that suffix before saving, so a save targets the edited copy and not the
     * original file.
     */
    private String save_local_path;
    /**
     * True once something savable was loaded, either a local file or a decrypted download; while
     * false, Save only goes back.
     */
    private boolean isExitLocalFile = false;    // 判断本地是否包含该文件
    /**
     * Read from the IS_BACK_MAIN_POSITION extra; 0, 1 and 2 choose which screen backActivity
     * opens, and any other value makes backActivity do nothing.
     */
    private int isBackPosition = 0;         // 标识从哪个界面进来的，用于返回时带上此参数
    /**
     * Kept in a field so each direction button can close the picker before it opens the amount
     * dialog.
     */
    private AlertDialog alertDialog;

    // plt 文本的分隔符
    private final String strEmpty = " ", strEnd = ";", strWarp = "\r\n";

    /**
     * Sets up the window first: the title feature is requested before setContentView, as Android
     * requires. Then the state check, initParm (handler and paths), initView (the views results
     * are drawn into), initData (starts loading) and finally the Bluetooth receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden on entry and pans instead of resizing when it does
        // appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        //去标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //添加Activity到堆栈
        AppManager.getAppManager().addActivity(this);
        //验证当前APP的状态
        validateAppStatus();

        // initParm on the next line must run before initData, since initData needs appPathstr to
        // build paths and mHandler to post messages.
        setContentView(R.layout.activity_plt_edit);
        //初始化变量
        initParm();
        initView();
        initData();
        registerBoradcastReceiver();
    }

    /**
     * 初始化变量
     */
    private void initParm() {
        // Registers the crash handler for this screen before anything else can fail.
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        mContext = getApplicationContext();
        // 获取包名路径
        appPathstr = getFilesDir().toString();
        // The handler holds this activity only weakly; see MyHandler.
        mHandler = new MyHandler(PltEditActivity.this);
        getComm = new CommonTool(PltEditActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped, the handler drops Bluetooth messages 0 and 1 but keeps handling load and
        // download results.
        isInpage = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns on full message handling again when the screen returns.
        isInpage = true;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        layout_back = findViewById(R.id.layout_back);
        layout_save = findViewById(R.id.layout_save);
        plt_gridview = findViewById(R.id.plt_gridview);

        drawView = findViewById(R.id.plt_view);

        layout_save.setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        try {
            // getExtras() is null when no extras were sent, and the resulting exception falls to
            // the catch, giving 0, so Back then opens OtherFilmCuttingActivity.
            isBackPosition = getIntent().getExtras().getInt("IS_BACK_MAIN_POSITION", 0);
        } catch (Exception e) {
            isBackPosition = 0;
        }

        downloadList.clear();
        try {
            // Checks for an edited copy first. The suffix is appended straight onto the model
            // segment with no separator, giving for example
            // appPathstr/data/<cat>/<brand>/<model>md.th.
            save_local_path = getLocalFilePath(ParmUtil.catName, ParmUtil.brandName, ParmUtil.modelName) + "md.th";
            if (new File(save_local_path).exists()) {
                isExitLocalFile = true;
                // 本地存在修改过的文件，直接读本地文件
                proDialog = LoadingDialog.getLoadingDialog(PltEditActivity.this, getString(R.string.show_state35) + "...", true);
                proDialog.show();
                // The file is not parsed here; message 8 makes the handler dismiss the dialog and
                // start the background parse in handlerGetPlt.
                Message msg = mHandler.obtainMessage();
                msg.what = 8;
                msg.obj = save_local_path;
                mHandler.sendMessage(msg);
            } else {
                // 本地不存在修改过的文件，读取原文件
                save_local_path = getLocalFilePath(ParmUtil.catName, ParmUtil.brandName, ParmUtil.modelName);
                // Falls back to the original local file. save_local_path now lacks "md.th", and
                // onClick adds it when saving.
                if (new File(save_local_path).exists()) {
                    isExitLocalFile = true;
                    proDialog = LoadingDialog.getLoadingDialog(PltEditActivity.this, getString(R.string.show_state35) + "...", true);
                    proDialog.show();
                    Message msg = mHandler.obtainMessage();
                    msg.what = 8;
                    msg.obj = save_local_path;
                    mHandler.sendMessage(msg);
                } else {
                    // 无此文件,从云端下载
                    if (getParam.getToken() != null && getParam.getToken().length() > 1) {
                        // Only reached when a token longer than one character exists. The path is
                        // set to the original location, so a later save appends "md.th" to it.
                        save_local_path = getLocalFilePath(ParmUtil.catName, ParmUtil.brandName, ParmUtil.modelName);

                        proDialog = LoadingDialog.getLoadingDialog(PltEditActivity.this, getString(R.string.show_state35) + "...", true);
                        proDialog.show();
                        // The version state picks "1" or "2" as the last request argument;
                        // handlerGetModelKey repeats the same choice for the data request.
                        if (getParam.getUseVersionState()) {
                            getNewOrder.getModelKey(mHandler, getParam.getUser(), getParam.getPass(), getParam.getToken(), ParmUtil.catName, ParmUtil.brandName, ParmUtil.modelName, "1");
                        } else {
                            getNewOrder.getModelKey(mHandler, getParam.getUser(), getParam.getPass(), getParam.getToken(), ParmUtil.catName, ParmUtil.brandName, ParmUtil.modelName, "2");
                        }
                    } else {
                        // Without a usable token nothing loads, and the screen stays empty with
                        // Save leading straight back.
                        getComm.showText(getString(R.string.login_info_expired));
                    }
                }
            }
        } catch (JSONException e) {
            // A failure here leaves the screen empty, and isExitLocalFile keeps whatever value it
            // had reached.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 组装本地路径
     *
     * @param cat
     * @param brand
     * @param md
     * @return
     */
    private String getLocalFilePath(String cat, String brand, String md) {
        // Each of the three names is Base64-encoded and any '/' in the encoded text becomes '_',
        // so each name stays a single directory level. The result has no trailing slash, which is
        // why "md.th" joins onto the model segment.
        String path = appPathstr + "/data/";
        String catPath = Base64Utils.encodeToString2(cat);
        String brandPath = Base64Utils.encodeToString2(brand);
        String mdPath = Base64Utils.encodeToString2(md);
        path = path + (catPath.contains("/") ? catPath.replace("/", "_") : catPath) +
                "/" + (brandPath.contains("/") ? brandPath.replace("/", "_") : brandPath) +
                "/" + (mdPath.contains("/") ? mdPath.replace("/", "_") : mdPath);
        return path;
    }

    /**
     * 处理云端请求模型信息的结果
     */
    private void handlerGetModelData(String resultData) {
        // Dismissed first because this reply ends the download whatever its outcome; exceptions
        // from parsing are then swallowed by the catch below.
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        if (resultData != null) {
            try {
                JSONObject object = JSONObject.parseObject(resultData);
                // The reply's "code" field decides the branch: 100 is success, 1 and 107 mean
                // expired login, and other codes are ignored.
                switch (object.getInteger("code")) {
                    case 100:       //成功
                        // Even with code 100, "data" may carry a server error. Two known error
                        // payloads are matched as exact strings: model missing and insufficient
                        // balance.
                        String stringData = object.getString("data");
                        //数据请求失败: 此模型不存在
                        if (stringData.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")) {
                            getComm.showText(getString(R.string.error_model_unexit));
                        } else if (stringData.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")) {
                            getComm.showText(getString(R.string.error_insufficient_downloads));
                        } else {
                            //正常解密文件
                            String dataString = EasyAES.dencryptStringUser2(stringData, getParam.getUser());
                            // The data is decrypted with the user name passed to EasyAES; a
                            // non-null result marks the model as savable.
                            if (dataString != null) {
                                isExitLocalFile = true;
                            }
                            //把文件转换成画布上的点
                            spClassPoints.clear();
                            // Parse, then setPointMinMax, then OffsetOrigin, then DataMirror(0,1).
                            // The bounds must exist before the shift moves the minimum to 0, and
                            // the flip then mirrors Y within that range. handlerGetPlt runs the
                            // same steps on a worker thread.
                            redPltFileToPoint1.getCuttingString(dataString);
                            // Replaces the list with the parser's own list, so the clear() above
                            // only emptied the previous list object.
                            spClassPoints = redPltFileToPoint1.getSpClassPoints();
                            if (spClassPoints != null && spClassPoints.size() > 0) {
                                // Nothing is drawn when parsing yields no groups.
                                redPltFileToPoint1.setPointMinMax();
                                redPltFileToPoint1.OffsetOrigin(redPltFileToPoint1.getPointMinX(), redPltFileToPoint1.getPointMinY());//偏移0点
                                // Arguments (0, 1) flip Y only; X stays as parsed.
                                redPltFileToPoint1.DataMirror(0, 1);//镜像对称
                                // 传值到自定义的控件中进行绘制
                                drawView.init(PltEditActivity.this, spClassPoints, redPltFileToPoint1.getMaxXLenght(), redPltFileToPoint1.getMaxYLenght());
                                //根据生成的数据刷新界面
                                showPltGridView(spClassPoints, redPltFileToPoint1.getMaxXLenght(), redPltFileToPoint1.getMaxYLenght());
                            }
                        }

                        break;
                    // Codes 1 and 107 both mean the login has expired.
                    case 1:         //登录信息过期
                    case 107:       //登录信息过期
                        getComm.showText(getString(R.string.login_info_expired));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 处理云端请求模型key的结果
     */
    private void handlerGetModelKey(String resultData) {
        // On code 100 the dialog stays open, since getModelData follows and handlerGetModelData
        // dismisses it; every other code dismisses it here. Parse exceptions are swallowed with
        // the dialog left as it was.
        if (resultData != null) {
            try {
                JSONObject object = JSONObject.parseObject(resultData);
                switch (object.getInteger("code")) {
                    case 100:
                        // The key from this reply is the only input to the data request.
                        String key = object.getString("key");
                        if (getParam.getUseVersionState()) {
                            getNewOrder.getModelData(mHandler, key, "1");
                        } else {
                            getNewOrder.getModelData(mHandler, key, "2");
                        }
                        break;
                    case 1:         //登录信息过期
                    case 107:       //登录信息过期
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

            }
        }
    }

    /**
     * 根据文件路径 在线程中异步解析数据进行展示
     *
     * @param pltPath 加密文件的路径
     */
    private void handlerGetPlt(final String pltPath) {
        // Decryption and parsing run off the main thread. The worker writes spClassPoints and the
        // parser state, and the main thread reads them only after message 1031, which is what
        // keeps the two sides in order.
        handlerPltDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (new File(pltPath).exists()) {
                    // Local files hold the AES-encrypted text written by saveDataToLocal; it is
                    // read as text, decrypted and parsed in one step. A missing file or an empty
                    // parse sends no 1031, and the screen stays blank.
                    spClassPoints.clear();
                    // 解析的结果传入到后面的执行中
                    redPltFileToPoint1.getCuttingString(AES.decrypt(getParam.readToText(pltPath)));
                    spClassPoints = redPltFileToPoint1.getSpClassPoints();
                    if (spClassPoints != null && spClassPoints.size() > 0) {
                        redPltFileToPoint1.setPointMinMax();
                        redPltFileToPoint1.OffsetOrigin(redPltFileToPoint1.getPointMinX(), redPltFileToPoint1.getPointMinY());//偏移0点
                        redPltFileToPoint1.DataMirror(0, 1);//镜像对称
                        // Clears the field so onDestroy finds no thread to stop; interrupting the
                        // running thread itself only sets its interrupt flag.
                        if (handlerPltDataThread != null) {
                            handlerPltDataThread.interrupt();
                            handlerPltDataThread = null;
                        }
                        // Message 1031 tells the main thread to draw what this worker just parsed.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1031;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
        handlerPltDataThread.start();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before the cast. Example: density 2.0 and 80
        // dp give 160; density 1.5 and 15 dp give 22.5 + 0.5 = 23.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据生成的数据刷新界面
     */
    private void showPltGridView(final List<SpClassPoint> spClassPoints, int MaxXLenght, int MaxYLenght) {
        int mCellWidth = dip2px(PltEditActivity.this, 80);   //计算每个item的size，单位是dp
        int mCellHeigh = dip2px(PltEditActivity.this, 110);   //计算每个item的size，单位是dp
        int horizontalSpacing = dip2px(PltEditActivity.this, 15);//列表项水平间距
        // One grid column per shape group.
        int itemCount = spClassPoints.size();
        // The grid is sized to fit every item in one row. Example: density 2.0 and 5 groups give
        // (160 + 30) × 5 = 950 px.
        int totalWidth = (mCellWidth + horizontalSpacing) * itemCount;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totalWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        plt_gridview.setLayoutParams(params);
        plt_gridview.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
        plt_gridview.setColumnWidth(mCellWidth); // 设置列表项宽
        plt_gridview.setHorizontalSpacing(horizontalSpacing); // 设置列表项水平间距
        plt_gridview.setStretchMode(GridView.NO_STRETCH);
        // The column count equals the item count, so items never wrap to a second row.
        plt_gridview.setNumColumns(itemCount); // 设置列数量=列表集合数
        // Thumbnails are scaled against the whole model's X and Y lengths, not against each
        // group's own size.
        adapter = new HorizontalGridViewPltAdapter(PltEditActivity.this, spClassPoints, MaxXLenght, MaxYLenght, mCellWidth, mCellHeigh);
        plt_gridview.setAdapter(adapter);
        // 设置 item 点击
        plt_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped group's selection, the flag that zoomSelectPltPoints acts on.
                // The listener uses the list passed in, which is the field's list at the time of
                // the call.
                if (spClassPoints.get(position).getSelect() == false) {
                    spClassPoints.get(position).setSelect(true);
                } else {
                    spClassPoints.get(position).setSelect(false);
                }
                // Re-inits the drawing view with the whole list so the changed selection is
                // redrawn there as well as in the thumbnails.
                drawView.init(PltEditActivity.this, spClassPoints, redPltFileToPoint1.getMaxXLenght(), redPltFileToPoint1.getMaxYLenght());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                backActivity(isBackPosition);
                break;
            case R.id.layout_save:
                // Disabled to block a second save; the save path ends by calling backActivity
                // instead of enabling it again.
                layout_save.setEnabled(false);
                if (isExitLocalFile) {
                    Log.e("save_local_path==", save_local_path);
                    // Makes sure the target is the edited copy. Example: .../<model> becomes
                    // .../<model>md.th, and a path that already holds "md.th" is kept.
                    if (!save_local_path.contains("md.th")) {
                        save_local_path = save_local_path + "md.th";
                    }
                    //保存修改后的数据
                    saveDataToLocal(drawView.getSpClassPoints(), save_local_path);
                } else {
                    // Nothing was loaded, so there is nothing to write.
                    backActivity(isBackPosition);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 对选中的数据进行操作
     *
     * @param isMove true,扩大
     *               false,缩小
     */
    private void showEnterZoomDialog(boolean isMove, int orientation) {
        // Orientation 0 means Y, 1 means X and 2 means both; any other value gives an empty title
        // and is treated as both by zoomSelectPltPoints.
        String orientationTitle = "";
        if (orientation == 0) {
            orientationTitle = "Y"; //Y轴
        } else if (orientation == 1) {
            orientationTitle = "X"; //X轴
        } else if (orientation == 2) {
            orientationTitle = "X&Y"; //X&Y轴
        }
        CustomTinyDialog dialog = new CustomTinyDialog(PltEditActivity.this);
        dialog.setTitle(orientationTitle).setOnClickBottomListener(new CustomTinyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                if (dialog.getTiny() != null && dialog.getTiny().length() > 0) {
                    try {
                        // The typed number is multiplied by 40 and truncated to whole plt units.
                        // Example: "2.5" gives 100 and "0.01" gives 0. Non-numeric input throws
                        // NumberFormatException, which is swallowed, and the dialog closes with
                        // nothing changed.
                        int data = (int) (Float.parseFloat(dialog.getTiny()) * 40.0f);
                        Log.e("moveNum==", "" + data);
                        zoomSelectPltPoints(isMove, orientation, data);
                    } catch (Exception e) {

                    }
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 显示对话框
     */
    private void showZoomDialog(View view, boolean isMove) {
        // Asks for a zoom direction. Each of its three buttons closes this picker and opens the
        // amount dialog with orientation 0, 1 or 2 and the same isMove flag.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(PltEditActivity.this);
        mBuilder.setTitle(getString(R.string.select_zoom_direction));
        View mView = LayoutInflater.from(PltEditActivity.this).inflate(R.layout.select_orientation_dialog, null);
        mBuilder.setView(mView);
        Button bt_up_down = mView.findViewById(R.id.bt_up_down);
        Button bt_left_right = mView.findViewById(R.id.bt_left_right);
        Button bt_all = mView.findViewById(R.id.bt_all);

        bt_up_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog is assigned by mBuilder.show() below before any button can be
                // tapped.
                alertDialog.dismiss();
                showEnterZoomDialog(isMove, 0);
            }
        });

        bt_left_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showEnterZoomDialog(isMove, 1);
            }
        });
        bt_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showEnterZoomDialog(isMove, 2);
            }
        });
        alertDialog = mBuilder.show();
    }

    /**
     * 判断文件夹是否存在
     *
     * @param strFile
     * @return
     */
    boolean isFolderExists(String strFile) {
        // Creates the parent directory of a file path by removing "/" plus the last segment.
        // Example: "/a/b/cmd.th" gives "/a/b". Failures are only logged, and it returns true in
        // every case.
        try {
            String[] names = strFile.split("/");
            String strFolder = strFile;
            if (names != null && names.length > 0) {
                strFolder = strFolder.replace("/" + names[names.length - 1], "");
                File file = new File(strFolder);
                //判断是否存在文件路径
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        } catch (Exception e) {
            Log.e("isFolderExists==", e.toString());
        }
        return true;
    }


    /**
     * 保存数据到本地
     */
    private void saveDataToLocal(final List<SpClassPoint> newSpClassPoints, final String save_local_path) {
        // Shown on the main thread; saveFileInfoLocal dismisses it when the worker ends.
        proDialog = LoadingDialog.getLoadingDialog(PltEditActivity.this, getString(R.string.tip_resource_loading) + "...", false);
        proDialog.show();

        saveDataLocalThread = new Thread(new Runnable() {
            public void run() {
                // Set only after the encrypted text has been written and both streams closed.
                boolean saved = false;
                try {
                    //判断文件夹是否存在
                    isFolderExists(save_local_path);
                    //覆盖写入文件
                    File desFile = new File(save_local_path);
                    //建立一个输出流对象
                    FileOutputStream fos = new FileOutputStream(desFile);
                    // The FileOutputStream above truncates an existing file, so each save replaces
                    // the previous edited copy in full.
                    OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                    // The text starts with "IN;", then gives each group a pen line "SPn;" followed
                    // by one "PUx y;" or "PDx y;" line per point, and ends with "SP0;". Every line
                    // ends in CRLF.
                    String sendString = "IN;" + strWarp;
                    //开始循环写入要操作的plt文件数据,首先比较最大最小的XY的值
                    getMaxMin();
                    DataMirror(0, 1);
                    for (int i = 0; i < newSpClassPoints.size(); i++) {
                        //刀具定义
                        switch (newSpClassPoints.get(i).getType()) {
                            case (0):
                                sendString += "SP0" + strEnd + strWarp;
                                break;
                            case (1):
                                sendString += "SP1" + strEnd + strWarp;
                                break;
                            case (2):
                                sendString += "SP2" + strEnd + strWarp;
                                break;
                            case (3):
                                sendString += "SP3" + strEnd + strWarp;
                                break;
                            case (4):
                                sendString += "SP4" + strEnd + strWarp;
                                break;
                            case (5):
                                sendString += "SP5" + strEnd + strWarp;
                                break;
                            case (6):
                                sendString += "SP6" + strEnd + strWarp;
                                break;
                            case (7):
                                sendString += "SP7" + strEnd + strWarp;
                                break;
                            case (8):
                                sendString += "SP8" + strEnd + strWarp;
                                break;
                            case (9):
                                sendString += "SP9" + strEnd + strWarp;
                                break;
                            default:
                                break;
                        }
                        for (int j = 0; j < newSpClassPoints.get(i).getPointList().size(); j++) {
                            // 'U' gives a pen-up move and any other value a pen-down move.
                            // Example: pen down at (120, 45) is written "PD120 45;".
                            String str = newSpClassPoints.get(i).getPointList().get(j).getPD() == 'U' ? "PU" : "PD";
                            str += newSpClassPoints.get(i).getPointList().get(j).getX();
                            str += strEmpty;
                            str += newSpClassPoints.get(i).getPointList().get(j).getY();
                            str += strEnd;
                            sendString += str + strWarp;
                        }
                    }
                    // Closes the file with pen 0 selected.
                    sendString += "SP0" + strEnd + strWarp;
                    // The whole text is encrypted and written as one string, the form
                    // handlerGetPlt reads back with AES.decrypt.
                    osw.write(AES.encrypt(sendString));
                    //清空缓冲区
                    osw.flush();
                    //关闭
                    osw.close();
                    fos.close();
                    saved = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The worker cannot touch views, so the failure message is posted to the main
                // thread.
                if (!saved) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getComm.showText(getString(R.string.save_failed));
                        }
                    });
                }
                // A failed save is not listed as an edited copy.
                saveFileInfoLocal(saved ? save_local_path : null);
                // The worker clears its own field so onDestroy has nothing left to interrupt.
                if (saveDataLocalThread != null) {
                    saveDataLocalThread.interrupt();
                    saveDataLocalThread = null;
                }
            }
        });
        saveDataLocalThread.start();
    }

    /**
     * 保存已存在本地文件的信息
     *
     * @param savedPath
     */
    private void saveFileInfoLocal(String savedPath) {
        // Runs on the save worker. It adds the saved path to the shared modified-products list
        // unless the path is already there, rewrites "modified_info" from that list, then
        // dismisses the dialog and goes back whether or not the save worked.
        boolean isExistData = false;
        // A path equal to any existing entry is not added again, so each path appears at most
        // once.
        if (savedPath != null && getParam.getModifiedProductInfo() != null && getParam.getModifiedProductInfo().size() > 0) {
            for (int n = 0; n < getParam.getModifiedProductInfo().size(); n++) {
                if (savedPath.equals(getParam.getModifiedProductInfo().get(n))) {
                    isExistData = true;
                    break;
                }
            }
        }

        // A null path is never added.
        if (!isExistData && savedPath != null) {
            getParam.getModifiedProductInfo().add(savedPath);
        }

        // With an empty list the file is not written, and any earlier copy stays as it was.
        if (getParam.getModifiedProductInfo() != null && getParam.getModifiedProductInfo().size() > 0) {
            try {
                // Rewrites the file in full, one path per CRLF-terminated line, in list order.
                File desFile = new File(appPathstr, "modified_info");
                //建立一个输出流对象
                FileOutputStream fos = new FileOutputStream(desFile);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                for (int i = 0; i < getParam.getModifiedProductInfo().size(); i++) {
                    osw.write(getParam.getModifiedProductInfo().get(i));
                    osw.write(strWarp);
                }
                //清空缓冲区
                osw.flush();
                //关闭
                osw.close();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached after both success and failure, so the loading dialog always closes before the
        // screen is left.
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        backActivity(isBackPosition);
    }

    /**
     * plt空间点(X,Y)进行镜像对称
     */
    public void DataMirror(int point_X, int point_Y) {
        // Mirrors every point of the spClassPoints field using the shared MaxXLenght and
        // MaxYLenght, so getMaxMin must run first. Passing 1 flips that axis as new = length −
        // old; with a minimum of 0 this maps [0, L] onto itself. Example: L = 240 turns x 40 into
        // 200.
        if (spClassPoints != null && spClassPoints.size() > 0) {
            for (int i = 0; i < spClassPoints.size(); i++) {
                for (int j = 0; j < spClassPoints.get(i).getPointList().size(); j++) {
                    if (point_X == 1) {
                        //X=(max-min)-oldX
                        int newX = MaxXLenght - spClassPoints.get(i).getPointList().get(j).getX();
                        spClassPoints.get(i).getPointList().get(j).setX(newX);
                    }
                    if (point_Y == 1) {
                        //Y=(max-min)-oldY
                        int newY = MaxYLenght - spClassPoints.get(i).getPointList().get(j).getY();
                        spClassPoints.get(i).getPointList().get(j).setY(newY);
                    }
                }
            }
        }
    }

    /**
     * Bounds shared by getMaxMin and getAreaMaxMin, where -1 means no point seen yet. Each call
     * overwrites all six values, so zoomSelectPltPoints copies them right after each call.
     */
    int areaMaxX = -1, areaMaxY = -1, areaMinY = -1, areaMinX = -1, MaxYLenght = -1, MaxXLenght = -1;//最大值 ,最小值，X/Y轴长度

    /**
     * 获取点的最大最小值
     */
    private void getMaxMin() {
        // The reset ensures the first point seeds the bounds; without it, values from an earlier
        // call would leak into this one.
        areaMinX = -1;
        areaMinY = -1;
        areaMaxY = -1;
        areaMaxX = -1;
        MaxXLenght = -1;
        MaxYLenght = -1;
        if (spClassPoints != null && spClassPoints.size() > 0) {
            for (int i = 0; i < spClassPoints.size(); i++) {
                for (int j = 0; j < spClassPoints.get(i).getPointList().size(); j++) {
                    int X = spClassPoints.get(i).getPointList().get(j).getX();
                    int Y = spClassPoints.get(i).getPointList().get(j).getY();

                    // The first point sets both min and max; after that only Math.max and Math.min
                    // update them.
                    if (areaMaxX == -1 && areaMinX == -1 && areaMaxY == -1 && areaMinY == -1) {
                        areaMinX = areaMaxX = X;
                        areaMinY = areaMaxY = Y;
                    } else {
                        areaMaxX = Math.max(X, areaMaxX);
                        areaMaxY = Math.max(Y, areaMaxY);
                        areaMinX = Math.min(X, areaMinX);
                        areaMinY = Math.min(Y, areaMinY);
                    }
                }
            }
        }
        // Lengths are max − min. Example: x from 10 to 250 gives 240. With no points all bounds
        // stay -1 and both lengths come out 0.
        MaxYLenght = areaMaxY - areaMinY;
        MaxXLenght = areaMaxX - areaMinX;
    }

    /**
     * 根据选中的范围获取区域的最大最小值
     */
    private void getAreaMaxMin(List<PltDataPoint> mPltList) {
        // Same scan as getMaxMin, but over one group's flat point list, so the shared bounds then
        // describe only that group.
        areaMinX = -1;
        areaMinY = -1;
        areaMaxY = -1;
        areaMaxX = -1;
        MaxXLenght = -1;
        MaxYLenght = -1;
        if (mPltList != null && mPltList.size() > 0) {
            for (int i = 0; i < mPltList.size(); i++) {
                if (areaMaxX == -1 && areaMinX == -1 && areaMaxY == -1 && areaMinY == -1) {
                    areaMinX = areaMaxX = mPltList.get(i).getX();
                    areaMinY = areaMaxY = mPltList.get(i).getY();
                } else {
                    areaMaxX = Math.max(mPltList.get(i).getX(), areaMaxX);
                    areaMaxY = Math.max(mPltList.get(i).getY(), areaMaxY);
                    areaMinX = Math.min(mPltList.get(i).getX(), areaMinX);
                    areaMinY = Math.min(mPltList.get(i).getY(), areaMinY);
                }
            }
        }
        MaxYLenght = areaMaxY - areaMinY;
        MaxXLenght = areaMaxX - areaMinX;
    }


    /**
     * 根据选中的X与Y轴的方向进行新的长度计算
     */
    private void zoomSelectPltPoints(Boolean isMove, int orientation, int editNum) {
        // For each selected group: measure its box, work out a scale factor of (length ± editNum)
        // / length, rounded to five decimals, and store it on the group. Every coordinate is then
        // multiplied by that factor and the box is shifted back to its old centre. Example: Y from
        // 100 to 300 with +100 gives 1.5, so Y becomes 150 to 450; the centre moves from 200 to
        // 300, and shifting by 100 gives 50 to 350.
        if (spClassPoints != null && spClassPoints.size() > 0) {
            for (int i = 0; i < spClassPoints.size(); i++) {
                if (spClassPoints.get(i).getSelect()) {
                    getAreaMaxMin(spClassPoints.get(i).getPointList());
                    int areaMaxX_old = areaMaxX;//最大值
                    int areaMaxY_old = areaMaxY;
                    int areaMinY_old = areaMinY;//最小值
                    int areaMinX_old = areaMinX;
                    int MaxYLenght_old = MaxYLenght;//Y轴长度
                    int MaxXLenght_old = MaxXLenght;//X轴长度

                    float zoomNum = 1.0f;
                    // The format rounds the factor to five decimals before it is parsed back to a
                    // float.
                    DecimalFormat df = new DecimalFormat("0.00000");

                    if (orientation == 0) {
                        if (isMove) {
                            //点与点之间的距离比
                            zoomNum = (float) (MaxYLenght_old + editNum) / MaxYLenght_old;
                        } else {
                            //点与点之间的距离比
                            zoomNum = (float) (MaxYLenght_old - editNum) / MaxYLenght_old;
                        }
                        zoomNum = Float.parseFloat(df.format(zoomNum));
                        spClassPoints.get(i).setZoomNumY(zoomNum);
                        // Only Y changes, so the X factor is reset to 1.
                        spClassPoints.get(i).setZoomNumX(1.0f);
                    } else if (orientation == 1) {
                        if (isMove) {
                            //点与点之间的距离比
                            zoomNum = (float) (MaxXLenght_old + editNum) / MaxXLenght_old;
                        } else {
                            //点与点之间的距离比
                            zoomNum = (float) (MaxXLenght_old - editNum) / MaxXLenght_old;
                        }
                        zoomNum = Float.parseFloat(df.format(zoomNum));
                        spClassPoints.get(i).setZoomNumX(zoomNum);
                        // Only X changes, so the Y factor is reset to 1.
                        spClassPoints.get(i).setZoomNumY(1.0f);
                    } else {
                        // Both axes get the same absolute change, so the factors differ unless the
                        // lengths match. Example: X 100 and Y 200 with +50 give X 1.5 and Y 1.25.
                        int newMaxY, newMaxX;
                        if (isMove) {
                            newMaxY = MaxYLenght_old + editNum;
                            newMaxX = MaxXLenght_old + editNum;
                        } else {
                            newMaxY = MaxYLenght_old - editNum;
                            newMaxX = MaxXLenght_old - editNum;
                        }
                        //点与点之间的距离比
                        zoomNum = (float) newMaxY / MaxYLenght_old;
                        zoomNum = Float.parseFloat(df.format(zoomNum));
                        spClassPoints.get(i).setZoomNumY(zoomNum);
                        //点与点之间的距离比
                        zoomNum = (float) newMaxX / MaxXLenght_old;
                        zoomNum = Float.parseFloat(df.format(zoomNum));
                        spClassPoints.get(i).setZoomNumX(zoomNum);
                    }

                    //设置新的点的位置
                    for (int j = 0; j < spClassPoints.get(i).getPointList().size(); j++) {
                        // Uses the shape's stored zoom factors; an axis not changed in this call
                        // has the factor 1.
                        int newX = (int) (spClassPoints.get(i).getPointList().get(j).getX() * spClassPoints.get(i).getZoomNumX());
                        int newY = (int) (spClassPoints.get(i).getPointList().get(j).getY() * spClassPoints.get(i).getZoomNumY());
                        spClassPoints.get(i).getPointList().get(j).setX(newX);
                        spClassPoints.get(i).getPointList().get(j).setY(newY);
                    }

                    //比较与起点的偏移量
                    getAreaMaxMin(spClassPoints.get(i).getPointList());
                    // Bounds measured after scaling, to compare with the copies taken before it.
                    int areaMaxX_new = areaMaxX;//最大值
                    int areaMaxY_new = areaMaxY;
                    int areaMinY_new = areaMinY;//最小值
                    int areaMinX_new = areaMinX;


                    // Centre shift per axis with integer halves. Subtracting it below brings the
                    // group's box centre back to where it was, within one unit of rounding, so the
                    // shape grows or shrinks in place.
                    int areaXpianyi = (areaMaxX_new + areaMinX_new) / 2 - (areaMaxX_old + areaMinX_old) / 2;
                    int areaYpianyi = (areaMaxY_new + areaMinY_new) / 2 - (areaMaxY_old + areaMinY_old) / 2;
                    //设置新的点的位置
                    for (int j = 0; j < spClassPoints.get(i).getPointList().size(); j++) {
                        int newX = spClassPoints.get(i).getPointList().get(j).getX() - areaXpianyi;
                        int newY = spClassPoints.get(i).getPointList().get(j).getY() - areaYpianyi;
                        spClassPoints.get(i).getPointList().get(j).setX(newX);
                        spClassPoints.get(i).getPointList().get(j).setY(newY);
                    }
                }
            }
            // Only the drawing view gets the new points; the thumbnail adapter is not refreshed
            // here.
            drawView.setSpClassPoints(spClassPoints);
        }
    }

    /**
     * 关闭当前的Activity
     *
     * @param isBackPosition
     */
    private void backActivity(int isBackPosition) {
        // Position 0 opens OtherFilmCuttingActivity, 1 opens BackFilmCuttingActivity and 2 opens
        // TearingFoilCuttingActivity, each followed by finish(). Any other value neither opens a
        // screen nor finishes this one.
        switch (isBackPosition) {
            case 0:
                overridePendingTransition(0, 0);
                startActivity(new Intent(PltEditActivity.this, OtherFilmCuttingActivity.class));
                finish();
                break;
            case 1:
                overridePendingTransition(0, 0);
                startActivity(new Intent(PltEditActivity.this, BackFilmCuttingActivity.class));
                finish();
                break;
            case 2:
                overridePendingTransition(0, 0);
                startActivity(new Intent(PltEditActivity.this, TearingFoilCuttingActivity.class));
                finish();
                break;
        }
    }

    /**
     * 注册广播，获得蓝牙连接状态的改变
     */
    private void registerBoradcastReceiver() {
        // Registered in onCreate and unregistered in onDestroy. The receiver turns Bluetooth link
        // drops and links into handler messages 0 and 1.
        IntentFilter stateChangeFilter = new IntentFilter();
        // 蓝牙断开
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//监听
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, stateChangeFilter);
    }

    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Posts 0 for a dropped link and 1 for a new link; the handler updates
            // ParmUtil.isConnectBle from them.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * 验证当前APP的状态
     */
    private void validateAppStatus() {
        // Status -1 or a missing manager restarts the app from SplashActivity; status 1 applies
        // the language setting; other values do nothing.
        if (AppStatusManager.getInstance() != null) {
            int appStatus = AppStatusManager.getInstance().getAppStatus();
            if (appStatus == -1) {
                protectApp();
            } else if (appStatus == 1) {
                getParam.initLanguageState(PltEditActivity.this);
            }
        } else {
            protectApp();
        }
    }

    /**
     * 保护应用程序
     */
    private void protectApp() {
        // Closes every tracked activity before going to the splash screen.
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(PltEditActivity.this, SplashActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through backActivity and returns true, so the system's own finish does not
        // also run.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backActivity(isBackPosition);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting only sets each worker's flag; their run methods do not check it.
        if (handlerPltDataThread != null) {
            handlerPltDataThread.interrupt();
            handlerPltDataThread = null;
        }
        if (saveDataLocalThread != null) {
            saveDataLocalThread.interrupt();
            saveDataLocalThread = null;
        }
        isInpage = false;
        AppManager.getAppManager().finishActivity(this);
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
            proDialog = null;
        }

        // Pairs with registerReceiver in registerBoradcastReceiver.
        if (stateChangeReceiver != null) {
            unregisterReceiver(stateChangeReceiver);
        }

        if (mHandler != null) {
            // Drops queued messages so none run against this destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Handler 引用需要使用弱引用防止内存泄露,
     */
    private static class MyHandler extends Handler {
        //持有弱引用Activity的引用
        private WeakReference<Context> reference;

        /**
         * Holds the activity weakly, so queued messages do not keep a closed screen in memory.
         */
        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected, and any message is then ignored.
            final PltEditActivity activity = (PltEditActivity) reference.get();
            // Messages are dropped once the activity is collected or destroyed. While it is
            // stopped only the Bluetooth ones (0 and 1) are, so a model download still ends.
            if (activity != null && (activity.isInpage || (!activity.isDestroyed() && msg.what != 0 && msg.what != 1))) {
                // Codes 1020, 1022 and 1023 are network failures that close the dialog and show a
                // message. 0 and 1 are Bluetooth state, 1029 and 1030 are server replies, 1031 is
                // a finished local parse and 8 is a local file to load.
                switch (msg.what) {
                    case 1022:      //网络错误
                        if (activity.proDialog != null && activity.proDialog.isShowing()) {
                            activity.proDialog.dismiss();
                        }
                        activity.getComm.showText(activity.getString(R.string.error_networt));
                        break;
                    case 1020://链接超时
                        if (activity.proDialog != null && activity.proDialog.isShowing()) {
                            activity.proDialog.dismiss();
                        }
                        activity.getComm.showText(activity.getString(R.string.response_timeout));
                        break;
                    case 1023:      //连接服务器失败
                        if (activity.proDialog != null && activity.proDialog.isShowing()) {
                            activity.proDialog.dismiss();
                        }
                        activity.getComm.showText(activity.getString(R.string.error_connt_server));
                        break;
                    case 0:        //蓝牙关闭
                        // Bluetooth state is kept in a static ParmUtil field, not in this
                        // activity.
                        ParmUtil.isConnectBle = false;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_close));
                        break;
                    case 1:    //蓝牙连接
                        ParmUtil.isConnectBle = true;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
                        break;
                    // 云端请求,模型文本信息获取之后的请求
                    case 1030:
                        // Null replies are ignored, which leaves the loading dialog open.
                        String getModelDataResult = (String) msg.obj;
                        if (getModelDataResult != null) {
                            activity.handlerGetModelData(getModelDataResult);
                        }
                        break;
                    // 从云端获取模型的key后返回
                    case 1029:
                        String modelkeyResultData = (String) msg.obj;
                        if (modelkeyResultData != null) {
                            activity.handlerGetModelKey(modelkeyResultData);
                        }
                        break;
                    // Reads the parser's lengths as they were after the origin shift and the Y
                    // flip, the same values the drawing view and thumbnails use.
                    case 1031:
                        //处理解密后的数据,进行展示
                        if (activity.proDialog != null && activity.proDialog.isShowing()) {
                            activity.proDialog.dismiss();
                        }
                        //传值到自定义的控件中进行绘制
                        activity.drawView.init(activity, activity.spClassPoints, activity.redPltFileToPoint1.getMaxXLenght(), activity.redPltFileToPoint1.getMaxYLenght());
                        //根据生成的数据刷新界面
                        activity.showPltGridView(activity.spClassPoints, activity.redPltFileToPoint1.getMaxXLenght(), activity.redPltFileToPoint1.getMaxYLenght());
                        break;
                    // 文件存在直接去本地展示
                    case 8:
                        // The dialog closes before the background parse starts, so no loading
                        // indicator shows while parsing runs.
                        if (activity.proDialog != null && activity.proDialog.isShowing()) {
                            activity.proDialog.dismiss();
                        }
                        String localFile = (String) msg.obj;
                        if (localFile != null) {
                            // Starts the worker in handlerGetPlt, which replies with 1031 when it
                            // finds points.
                            activity.handlerGetPlt(localFile);
                        }
                        break;
                }
            }
        }
    }
}
